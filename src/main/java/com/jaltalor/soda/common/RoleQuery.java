/*
 * Extends the paged query with one flag per role code, plus a username and a single role value
 * used as filters. The flags convert to and from arrays of Role codes, and two predicates report
 * whether all or any flags are set. The removed flag is handled differently from the others: only
 * getRoleTypes reads it, and setRoleTypes never changes it. The username starts as "" and the role
 * as null.
 */
package com.jaltalor.soda.common;

public class RoleQuery extends PagedQuery {
	/**
	 * One flag per Role code. There is no flag for ROLE_PROJECT_DATA_MANAGE.
	 */
	private boolean banned;
	private boolean blocked;
	private boolean removed;
	private boolean admin;
	private boolean design;
	private boolean pm;
	private boolean managed;
	private boolean dataview;
	private boolean test;
	private boolean respond;
	private String username;
	private Integer role;
	
	public RoleQuery() {
		this.banned = false;
		this.blocked = false;
		this.removed = false;
		this.admin = false;
		this.pm = false;
		this.design = false;
		this.dataview = false;
		this.managed = false;
		this.test = false;
		this.respond = false;
		this.username = "";
	}
	
	/**
	 * Sets every flag except removed, so allRoleTypes() returns true for the result and
	 * getRoleTypes() omits ROLE_REMOVED.
	 */
	public static RoleQuery allRolesQuery() {
		RoleQuery query = new RoleQuery();
		
		query.banned = true;
		query.blocked = true;
		query.admin = true;
		query.pm = true;
		query.design = true;
		query.dataview = true;
		query.managed = true;
		query.test = true;
		query.respond = true;
		
		return query;
	}
	

	
	

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public boolean isBanned() {
		return banned;
	}

	public void setBanned(boolean banned) {
		this.banned = banned;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}		
	
	

	

	public boolean isDesign() {
		return design;
	}

	public void setDesign(boolean design) {
		this.design = design;
	}

	public boolean isPm() {
		return pm;
	}

	public void setPm(boolean pm) {
		this.pm = pm;
	}

	public boolean isManaged() {
		return managed;
	}

	public void setManaged(boolean managed) {
		this.managed = managed;
	}


	

	public boolean isRespond() {
		return respond;
	}

	public void setRespond(boolean respond) {
		this.respond = respond;
	}

	public boolean isTest() {
		return test;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	/**
	 * The removed flag is not part of this test, so a query can satisfy it with removed still
	 * false.
	 */
	public boolean allRoleTypes() {
		return this.banned && this.blocked && this.admin && this.pm
				&& this.design && this.managed && this.dataview && this.test && this.respond;
	}

	/**
	 * The removed flag is not considered here either, so a query with only removed set returns
	 * false.
	 */
	public boolean hasRoleTypes() {
		return this.banned || this.blocked || this.admin || this.pm
				|| this.design || this.managed || this.dataview || this.test || this.respond;
	}

	/**
	 * Collects codes in a fixed order: banned, blocked, removed, admin, pm, design, managed,
	 * dataview, test, respond. For example, admin and test give {100, 500}. The buffer of 10
	 * covers one slot per flag.
	 */
	public int[] getRoleTypes() {
		int[] temp = new int[10]; // max entries
		int index = 0;

		if (this.banned) {
			temp[index++] = Role.ROLE_BANNED;
		}

		if (this.blocked) {
			temp[index++] = Role.ROLE_BLOCK;
		}

		if (this.removed) {
			temp[index++] = Role.ROLE_REMOVED;
		}

		if (this.admin) {
			temp[index++] = Role.ROLE_ADMIN;
		}

		if (this.pm) {
			temp[index++] = Role.ROLE_PROJECT_MANAGE;
		}

		if (this.design) {
			temp[index++] = Role.ROLE_PROJECT_DESIGN;
		}

		if (this.managed) {
			temp[index++] = Role.ROLE_MANAGED_USER;
		}

		if (this.dataview) {
			temp[index++] = Role.ROLE_PROJECT_DATA_VIEW;
		}

		if (this.test) {
			temp[index++] = Role.ROLE_PROJECT_TEST;
		}
		
		if (this.respond) {
			temp[index++] = Role.ROLE_PROJECT_RESPOND;
		}		
		

		// The result is trimmed to the number of flags set, and is empty when none are.
		int[] r = new int[index];

		if (index > 0) {
			System.arraycopy(temp, 0, r, 0, index);
		}

		return r;
	}

	/**
	 * Clears every flag except removed, then sets one per recognised code. ROLE_REMOVED and
	 * ROLE_PROJECT_DATA_MANAGE have no case, so they are ignored, and removed keeps its earlier
	 * value. A null array just leaves the other flags cleared.
	 */
	public void setRoleTypes(int[] roleTypes) {
		this.banned = false;
		this.blocked = false;
		this.admin = false;
		this.pm = false;
		this.design = false;
		this.managed = false;
		this.dataview = false;
		this.test = false;
		this.respond = false;
		
		if (roleTypes != null) {
			for (int x = 0; x < roleTypes.length; x++) {
				switch (roleTypes[x]) {
				case Role.ROLE_ADMIN: {
					this.admin = true;
					break;
				}
				case Role.ROLE_BANNED: {
					this.banned = true;
					break;
				}
				case Role.ROLE_PROJECT_MANAGE: {
					this.pm = true;
					break;
				}
				case Role.ROLE_PROJECT_DESIGN: {
					this.design = true;
					break;
				}
				case Role.ROLE_MANAGED_USER: {
					this.managed = true;
					break;
				}
				case Role.ROLE_PROJECT_DATA_VIEW: {
					this.dataview = true;
					break;
				}
				case Role.ROLE_PROJECT_TEST: {
					this.test = true;
					break;
				}
				case Role.ROLE_BLOCK: {
					this.blocked = true;
					break;
				}
				case Role.ROLE_PROJECT_RESPOND: {
					this.respond = true;
					break;
				}				
				}
			}
		}
	}

	public boolean isDataview() {
		return dataview;
	}

	public void setDataview(boolean dataview) {
		this.dataview = dataview;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}


	


	/**
	 * Single role value kept separately from the flags above; it is null unless set.
	 */
	public Integer getRole() {
		return role;
	}

	public void setRole(Integer role) {
		this.role = role;
	}
	
	
}
