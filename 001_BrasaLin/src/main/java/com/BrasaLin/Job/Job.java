/*
 * Holds the state of one background job for others to read: a name, a JobState, a percent from 0
 * to 100, a status message, the exception it failed with, and three dates. setState stamps the
 * dates as the state moves, and fail records the exception before it ends the job. No listener is
 * called from here, so a change is only announced when a caller reports it to
 * JobManager.jobUpdated.
 */
package com.BrasaLin.Job;

import java.util.Date;

/// \brief A named piece of work run in the background: its state, progress (percent), status message, failure and dates
/// Dates not reached yet are the time 0.
public class Job
{
	protected String name;
	protected JobState state = JobState.Waiting;
	protected double progress = 0.0;
	protected String statusMessage = "";
	protected Exception exception = null;
	protected Date creationDate = new Date();
	protected Date startDate = new Date(0);
	protected Date completionDate = new Date(0);

	public Job(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public JobState getState()
	{
		return state;
	}

	/// \brief Move the job to a state: working stamps the start date, a finished state the completion date (and 100 % on success)
	public void setState(JobState state)
	{
		this.state = state;
		// Waiting changes only the state; Working stamps a new start date each time it is set, and
		// every other state stamps the completion date.
		if (state == JobState.Working)
			startDate = new Date();
		else if (state != JobState.Waiting)
		{
			completionDate = new Date();
			if (state == JobState.FinishedSuccess)
				progress = 100.0;
		}
	}

	/// \return the percent done, 0 to 100
	public double getProgress()
	{
		return progress;
	}

	/// \brief Set the percent done and what the job is doing
	public void setProgress(double percent, String message)
	{
		// Out-of-range percents are clamped: 150 gives 100 and -5 gives 0.
		progress = Math.max(0.0, Math.min(100.0, percent));
		statusMessage = message;
	}

	public String getStatusMessage()
	{
		return statusMessage;
	}

	/// \return the exception the job failed with, null when it did not fail
	public Exception getException()
	{
		return exception;
	}

	/// \brief End the job as failed by that exception
	public void fail(Exception e)
	{
		exception = e;
		setState(JobState.FinishedFailure);
	}

	public Date getCreationDate()
	{
		return creationDate;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public Date getCompletionDate()
	{
		return completionDate;
	}

	/// \return now, the end of the time a working job has run so far
	public Date getCurrentDate()
	{
		// Example: a running job's elapsed time is getCurrentDate minus getStartDate.
		return new Date();
	}
}
