package com.jaltalor.soda.common.project;

/**
 * Interface for the components of a project.
 */
public interface ProjectComponent
{
	/**
	 * Component type values
	 */
	public static final int VARIABLE_DEFINITIONS_COMPONENT = 1;
	/**
	 * Component type constants returned by getComponentType.
	 */
	public static final int CATEGORIES_COMPONENT = 2;
	public static final int USER_INTERFACE_COMPONENT = 3;
	
	/**
	 * @return the component type of this ProjectComponent
	 */
	public int getComponentType();
	
	/**
	 * @return the task ID of this ProjectComponent
	 */
	public int getTaskID();

	/**
	 * @return the component ID of this ProjectComponent
	 */
	public int getComponentID();
}
