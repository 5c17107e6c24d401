/*
 * Keeps the program's single job registry, created on first use, and calls the matching listeners
 * whenever a job is put, updated or removed. The map and the listener lists are read and written
 * under the instance's lock, while listeners are called after that lock is released, on the
 * calling thread.
 */
package com.BrasaLin.Job;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/// \brief The program's jobs by name, in the order they were added, and the listeners told of their changes
/// A listener added under "" hears every job; one added under a job's name hears only that job.
public class JobManager
{
	protected static JobManager instance;

	protected final LinkedHashMap<String, Job> jobs = new LinkedHashMap<String, Job>();
	/**
	 * listenerNames and listeners are parallel lists: entry i of one belongs to entry i of the
	 * other, so they are only ever appended together.
	 */
	protected final ArrayList<String> listenerNames = new ArrayList<String>();
	protected final ArrayList<JobListener> listeners = new ArrayList<JobListener>();

	public static synchronized JobManager getInstance()
	{
		if (instance == null)
			instance = new JobManager();
		return instance;
	}

	/// \param jobName : the job to hear, "" for all
	public synchronized void addJobListener(String jobName, JobListener listener)
	{
		// There is no check for repeats, so a listener added twice, or added under "" and under a
		// job's name, is told twice.
		listenerNames.add(jobName);
		listeners.add(listener);
	}

	/// \brief Add a job, or replace the one of its name, and tell the listeners
	public void putJob(Job job)
	{
		Job old;
		synchronized (this)
		{
			// put returns the replaced job, or null when there was none, and listeners receive it
			// as oldJob.
			old = jobs.put(job.getName(), job);
		}
		fireJobChanged(job.getName(), old, job);
	}

	/// \brief Tell the listeners that a job held here changed (its state or progress)
	public void jobUpdated(Job job)
	{
		// The same object is passed as old and new because the job changed in place, so its
		// earlier state is not available.
		fireJobChanged(job.getName(), job, job);
	}

	public synchronized ArrayList<String> getJobNames()
	{
		return new ArrayList<String>(jobs.keySet());
	}

	/// \return the job of that name, null when there is none
	public synchronized Job getJob(String jobName)
	{
		return jobs.get(jobName);
	}

	/// \brief Remove the jobs of those names, telling the listeners of each
	public void removeJobs(ArrayList<String> jobNames)
	{
		for (String jobName : jobNames)
		{
			Job old;
			synchronized (this)
			{
				old = jobs.remove(jobName);
			}
			// Names with no job are skipped without telling anyone.
			if (old != null)
				fireJobChanged(jobName, old, null);
		}
	}

	protected void fireJobChanged(String jobName, Job oldJob, Job newJob)
	{
		// Matching listeners are copied under the lock and called outside it, so a listener can
		// add jobs or listeners, or block, without holding up the manager's other callers.
		ArrayList<JobListener> told = new ArrayList<JobListener>();
		synchronized (this)
		{
			for (int i = 0; i < listeners.size(); i++)
				if (listenerNames.get(i).length() == 0 || listenerNames.get(i).equals(jobName))
					told.add(listeners.get(i));
		}
		for (JobListener listener : told)
			listener.jobChanged(jobName, oldJob, newJob);
	}
}
