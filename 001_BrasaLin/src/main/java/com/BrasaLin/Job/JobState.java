/*
 * Lists the stages of a job, from waiting through working to one of three endings.
 */
package com.BrasaLin.Job;

/// \brief Where a job stands: waiting to start, working, or finished by success, failure or halt
public enum JobState
{
	Waiting,
	Working,
	FinishedSuccess,
	FinishedFailure,
	FinishedHalted
}
