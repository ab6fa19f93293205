/*
 * Integer role codes: negative values for banned, blocked and removed accounts, and positive
 * values for active roles.
 */
package com.jaltalor.soda.common;

public class Role {

	/**
	 * Negative codes mark accounts that are banned, blocked or removed.
	 */
	public static final int ROLE_BANNED               = -1;
	public static final int ROLE_BLOCK                = -2;
	public static final int ROLE_REMOVED              = -3;
	public static final int ROLE_ADMIN                = 100;
	public static final int ROLE_PROJECT_MANAGE       = 200;
	public static final int ROLE_PROJECT_DESIGN       = 300;
	public static final int ROLE_MANAGED_USER         = 450;
	public static final int ROLE_PROJECT_TEST         = 500;  
	public static final int ROLE_PROJECT_RESPOND      = 600;	
	/**
	 * DATA_VIEW is 710, numerically above DATA_MANAGE at 700.
	 */
	public static final int ROLE_PROJECT_DATA_VIEW    = 710;
	public static final int ROLE_PROJECT_DATA_MANAGE  = 700;
	

	
	
	/**
	 * Holds no state; the class serves only as a holder for the codes above.
	 */
	public Role() {
		
	}
}
