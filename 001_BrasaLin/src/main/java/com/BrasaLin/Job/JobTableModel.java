/*
 * Supplies a Swing table of the jobs held by JobManager, with one row per job name and ten fixed
 * columns. The row list is a snapshot of job names taken by reload. Reload runs at construction,
 * after removals, and whenever the manager reports a change through jobChanged. Each cell then
 * fetches the current Job by name, so state, progress and elapsed time are read live, while the
 * set of rows changes only on reload. Exceptions go to ExceptionMonitor instead of reaching the
 * table.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class JobTableModel extends AbstractTableModel implements JobListener {
	/**
	 * Gives the row order: row r shows the job named jobNames.get(r). Reload replaces the whole
	 * list.
	 */
	ArrayList<String> jobNames = new ArrayList<String>();
	/**
	 * Holds the column headers and message prefixes, filled once by the static block and read by
	 * index.
	 */
	private static final String[] labels;
	
	// Decodes the label table: length-prefixed chunks, each character XOR-masked by position
	static {
		String[] decoded = new String[18];
		int count = 0;
		String[] parts = { "", "" };
		char[] firstLengths = { 8, 12 };
		int[] keys = { 30, 70 };
		for (int part = 0; part < parts.length; part++) {
			String s = parts[part];
			char chunkLength = firstLengths[part];
			int pos = -1;
			while (true) {
				pos++;
				if (pos + chunkLength > s.length()) break;
				char[] chars = s.substring(pos, pos + chunkLength).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					int mask;
					switch (j % 7) {
					case 0:
						mask = 83;
						break;
					case 1:
						mask = 38;
						break;
					case 2:
						mask = 107;
						break;
					case 3:
						mask = 57;
						break;
					case 4:
						mask = 24;
						break;
					case 5:
						mask = 51;
						break;
					default:
						mask = 49;
						break;
					}
					chars[j] = (char) (chars[j] ^ (keys[part] ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= s.length())
					break;
				chunkLength = s.charAt(pos);
			}
		}
		labels = decoded;
	}
	
	/**
	 * Registers before the first reload, so changes the manager reports after that point trigger a
	 * refresh.
	 */
	public JobTableModel() {
		try {
			JobManager.getInstance().addJobListener("", this);
			reload();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Swaps in the manager's current name list and tells listening views that every row may have
	 * changed. Without the fire call, a view keeps its old row count.
	 */
	public void reload() {
		try {
			jobNames = JobManager.getInstance().getJobNames();
			fireTableDataChanged();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public int getRowCount() {
		return jobNames.size();
	}

	public int getColumnCount() {
		return 10;
	}
	
	/**
	 * Maps each of the ten columns to a fixed label slot; any other index gets an empty header.
	 */
	public String getColumnName(int column) {
		if (column == 0) return JobTableModel.labels[14];
		if (column == 1) return JobTableModel.labels[10];
		if (column == 2) return JobTableModel.labels[17];
		if (column == 3) return JobTableModel.labels[15];
		if (column == 4) return JobTableModel.labels[4];
		if (column == 5) return JobTableModel.labels[3];
		if (column == 6) return JobTableModel.labels[2];
		if (column == 7) return JobTableModel.labels[16];
		if (column == 8) return JobTableModel.labels[8];
		if (column == 9) return JobTableModel.labels[0];
		return "";
	}

	/**
	 * Column 3 reports primitive int to match the truncated progress that getValueAt returns.
	 * Column 9 carries the Job object itself.
	 */
	public Class<?> getColumnClass(int column) {
		if (column == 0) return String.class;
		if (column == 1) return String.class;
		if (column == 2) return String.class;
		if (column == 3) return Integer.TYPE;
		if (column == 4) return String.class;
		if (column == 5) return String.class;
		if (column == 6) return String.class;
		if (column == 7) return String.class;
		if (column == 8) return String.class;
		if (column == 9) return Job.class;
		return String.class;
    }
	
	/**
	 * Only column 9, which holds the Job, accepts editing.
	 */
	public boolean isCellEditable(int row, int column) {
		if (column == 9)
			return true;
		return false;
	}
	
	public Object getValueAt(int row, int column) {
		try {
			// Looks the job up by name on every call, so a job removed since the last reload gives
			// null and the guarded columns show blanks.
			String jobName = jobNames.get(row);
			Job job = JobManager.getInstance().getJob(jobName);
			if (column == 0) {
				if (job == null) return "";
				return job.getName();
			}
			if (column == 1) {
				if (job == null) return "";
				return job.getState().toString();
			}
			if (column == 2) {
				if (job == null) return 0;
				if (job.getState() == JobState.Working)
					return job.getStatusMessage();
				if (job.getState() == JobState.FinishedFailure) {
					Exception e = job.getException();
					if (e != null)
						return JobTableModel.labels[13] + e.getMessage();
				}
				return "";
			}
			if (column == 3) {
				if (job == null) return "";
				double p = job.getProgress();
				// Truncates progress instead of rounding it, so 99.9 shows as 99.
				return (int)p;
			}
			if (column == 4) {
				if (job == null) return "";
				Date creationDate = job.getCreationDate();
				// Treats a time of zero epoch milliseconds as unset and shows it blank; the start
				// and completion columns below follow the same rule.
				if (creationDate.getTime() == 0) return "";
				return creationDate.toString();
			}
			if (column == 5) {
				if (job == null) return "";
				Date startDate = job.getStartDate();
				if (startDate.getTime() == 0) return "";
				return startDate.toString();
			}
			if (column == 6) {
				if (job == null) return "";
				Date completionDate = job.getCompletionDate();
				if (completionDate.getTime() == 0) return "";
				return completionDate.toString();
			}
			if (column == 7) {
				// A working job is measured from its start to its current time. A finished job
				// (failure, halted or success) is measured from start to completion. Any other
				// state shows nothing.
				if (job.getState() == JobState.Working) {
					Date start = job.getStartDate();
					Date now = job.getCurrentDate();
					return formatDuration(start, now);
				} else if ((job.getState() == JobState.FinishedFailure) || (job.getState() == JobState.FinishedHalted) || (job.getState() == JobState.FinishedSuccess)) {
					Date start = job.getStartDate();
					Date end = job.getCompletionDate();
					return formatDuration(start, end);
				} else {
					return "";
				}
			}
			if (column == 8) {
				// Estimates remaining time only while the job is working.
				if (job.getState() != JobState.Working) return "";
				Date start = job.getStartDate();
				Date now = job.getCurrentDate();
				double percentComplete = job.getProgress();
				return formatRemaining(start, now, percentComplete);
			}
			if (column == 9) {
				return job;
			}
			return "";
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return "";
		}
	}
    
	public void setValueAt(Object value, int row, int column) {
		
	}
	
	/**
	 * Treats selectedRows as indexes into jobNames and collects all names before calling the
	 * manager. It then reloads so that row indexes match the smaller set.
	 */
	public void removeJobs(int[] selectedRows) {
		try {
			ArrayList<String> names = new ArrayList<String>();
			if (selectedRows == null) return;
			for (int r : selectedRows) {
				names.add(jobNames.get(r));
			}
			JobManager.getInstance().removeJobs(names);
			reload();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void jobChanged(String jobName, Job oldJob, Job newJob) {
		try {
			reload();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Extrapolates linearly from elapsed time and percent done. With 120 s elapsed at 40%, 120 /
	 * 40 * 60 gives 180 s, shown as 0 hours, 3 minutes, 0 seconds. At 100% or more a fixed label
	 * is returned instead.
	 */
	String formatRemaining(Date startDate, Date now, double percentComplete) {
		try {
			if (startDate == null) return "";
			if (now == null) return "";
			// Converts milliseconds to whole seconds, truncating.
			long elapsed = (now.getTime() - startDate.getTime()) / 1000;
			double fractionLeft = 100 - percentComplete;
			if (fractionLeft <= 0) return JobTableModel.labels[5];
			long secondsLeft = (long) (((double)elapsed) / percentComplete * fractionLeft);
			long hours = secondsLeft / 3600;
			long minutes;
			secondsLeft -= hours * 3600;
			minutes = secondsLeft / 60;
			secondsLeft -= minutes * 60;
			return JobTableModel.labels[11] + Long.toString(hours) + JobTableModel.labels[6] + Long.toString(minutes) + JobTableModel.labels[12] + Long.toString(secondsLeft);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return "";
	}

	/**
	 * Splits the whole-second difference into hours, minutes and seconds between label pieces. For
	 * example, 3725 s gives 1 hour with 125 s left over, which becomes 2 minutes and 5 seconds. A
	 * null date gives an empty string.
	 */
	String formatDuration(Date startDate, Date endDate) {
		try {
			if (startDate == null) return "";
			if (endDate == null) return "";
			long elapsed = (endDate.getTime() - startDate.getTime()) / 1000;
			long hours = elapsed / 3600;
			long minutes;
			long seconds;
			elapsed -= hours * 3600;
			minutes = elapsed / 60;
			elapsed -= minutes * 60;
			seconds = elapsed;
			return JobTableModel.labels[9] + Long.toString(hours) + JobTableModel.labels[1] + Long.toString(minutes) + JobTableModel.labels[7] + Long.toString(seconds);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return "";
	}
}
