/*
 * Takes a task's progress percentage and two levels of status message.
 */
package com.SoldeBex.Windows.Shared;

/// \brief Receives the progress of a running task
public interface IProgressMonitor
{
    void setPercentDone(double percent);

    void setMessage_Level1(String message);

    void setMessage_Level2(String message);
}
