/*
 * Tests the jobs table model against the JobManager singleton it observes. Changes reach the model
 * only through manager calls such as putJob and jobUpdated. The manager is shared by every test,
 * so row counts are compared with the count taken first, and jobs are found by name, each name
 * carrying the test class as prefix.
 */
package com.BrasaLin.Job;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;

/// The jobs table: it lists the manager's jobs with their state and progress, follows their changes and removes them
class JobTableModelTest
{
	/**
	 * Column 0 holds the job name; -1 means no row has it.
	 */
	int rowOf(JobTableModel model, String name)
	{
		for (int row = 0; row < model.getRowCount(); row++)
			if (name.equals(model.getValueAt(row, 0)))
				return row;
		return -1;
	}

	@Test
	void listsJobsFollowsTheirChangesAndRemovesThem()
	{
		JobManager manager = JobManager.getInstance();
		JobTableModel model = new JobTableModel();
		int before = model.getRowCount();

		Job job = new Job("JobTableModelTest.import");
		manager.putJob(job);
		assertEquals(before + 1, model.getRowCount());
		int row = rowOf(model, job.getName());
		// A new job shows Waiting in column 1 and blank columns 5 and 7; column 9 holds the Job
		// itself and is editable, while column 1 is not.
		assertEquals("Waiting", model.getValueAt(row, 1));
		assertEquals("", model.getValueAt(row, 5));
		assertEquals("", model.getValueAt(row, 7));
		assertSame(job, model.getValueAt(row, 9));
		assertTrue(model.isCellEditable(row, 9));
		assertFalse(model.isCellEditable(row, 1));

		job.setState(JobState.Working);
		job.setProgress(42.7, "reading");
		// Changes on the job reach the model only after the manager is told.
		manager.jobUpdated(job);
		assertEquals("Working", model.getValueAt(row, 1));
		assertEquals("reading", model.getValueAt(row, 2));
		// A progress of 42.7 shows as 42, the fraction cut off.
		assertEquals(42, model.getValueAt(row, 3));
		assertNotEquals("", model.getValueAt(row, 5));

		job.fail(new Exception("disk full"));
		manager.jobUpdated(job);
		assertEquals("FinishedFailure", model.getValueAt(row, 1));
		assertTrue(((String) model.getValueAt(row, 2)).endsWith("disk full"));
		// Column 8 is blank after the failure.
		assertEquals("", model.getValueAt(row, 8));

		// Takes model row indices and removes the jobs from the manager as well.
		model.removeJobs(new int[] { row });
		assertEquals(before, model.getRowCount());
		assertEquals(-1, rowOf(model, job.getName()));
		assertNull(manager.getJob(job.getName()));
	}

	@Test
	void durationsAndTimeLeftCountHoursMinutesAndSeconds()
	{
		JobTableModel model = new JobTableModel();
		java.util.Date start = new java.util.Date(0L);
		// 1 h 2 min 5 s
		String duration = model.formatDuration(start, new java.util.Date(3725000L));
		// 3725000 ms = 3600 + 120 + 5 s; only the digits are compared, so the unit words do not
		// matter.
		assertEquals("1 2 5", duration.replaceAll("\\D+", " ").trim());
		// half done after 100 s: 100 s left
		String left = model.formatRemaining(start, new java.util.Date(100000L), 50.0);
		// Half done after 100 s leaves 100 s more: 0 h 1 min 40 s.
		assertEquals("0 1 40", left.replaceAll("\\D+", " ").trim());
		// No start time gives an empty text.
		assertEquals("", model.formatRemaining(null, start, 10.0));
	}

	@Test
	void listenersHearOnlyTheJobTheyAreAddedFor()
	{
		JobManager manager = JobManager.getInstance();
		ArrayList<String> heard = new ArrayList<>();
		manager.addJobListener("JobTableModelTest.one", (name, oldJob, newJob) -> heard.add(name));
		manager.putJob(new Job("JobTableModelTest.one"));
		manager.putJob(new Job("JobTableModelTest.two"));
		ArrayList<String> names = new ArrayList<>();
		names.add("JobTableModelTest.one");
		names.add("JobTableModelTest.two");
		manager.removeJobs(names);
		// Only job one is heard, twice: once when it is put and once when it is removed.
		assertEquals(java.util.List.of("JobTableModelTest.one", "JobTableModelTest.one"), heard);
	}
}
