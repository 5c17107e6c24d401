package com.BrasaLin.Job;

/// \brief Told by the JobManager when a job is added, changed or removed
public interface JobListener
{
	/// \param oldJob : the job before the change, null when it was added
	/// \param newJob : the job after the change, null when it was removed
	public void jobChanged(String jobName, Job oldJob, Job newJob);
}
