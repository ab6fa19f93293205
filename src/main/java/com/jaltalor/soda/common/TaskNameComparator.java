package com.jaltalor.soda.common;

public class TaskNameComparator implements GeneralUtils.Comparator {

	public TaskNameComparator() {
	}

	/**
	 * Compares two tasks case-insensitively by name, falling back to the
	 * project name when a task has no name. Returns a negative integer,
	 * zero, or a positive integer as the first argument is less than, equal
	 * to, or greater than the second.
	 */
	public int compare(Object o1, Object o2) {
		Task ta1 = (Task)o1;
		Task ta2 = (Task)o2;
		String name1 = ta1.getName();
		String name2 = ta2.getName();

		// check if the task contains a name, if not use project name as default if project exists
		if (name1.length()==0 && ta1.getProject() != null) {
			name1 = ta1.getProject().getProjectName();
		} 
		if (name2.length()==0 && ta2.getProject() != null) {
			name2 = ta2.getProject().getProjectName();
		}
		return name1.toLowerCase().compareTo(name2.toLowerCase());
	}

}
