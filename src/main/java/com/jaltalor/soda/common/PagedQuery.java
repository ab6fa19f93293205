/*
 * Holds paging and ordering settings for a query: offset, page size, sort field and direction.
 * Offset, page size and sort field may be null.
 */
package com.jaltalor.soda.common;

public class PagedQuery {
	protected Integer offset;
	protected Integer pageSize;
	protected String orderField;
	protected boolean orderAsc;
	

	/**
	 * The no-argument form leaves offset, page size and order field null and sets the direction to
	 * descending.
	 */
	public PagedQuery() {
		this.offset = null;
		this.pageSize = null;
		this.orderAsc = false;
	}
	
	/**
	 * Parameters arrive as pageSize, orderField, offset, orderAsc, which differs from the field
	 * order, so take care with positional calls.
	 */
	public PagedQuery(Integer pageSize, String orderField, Integer offset, boolean orderAsc) {
		this.pageSize = pageSize;
		this.orderField = orderField;
		this.offset = offset;
		this.orderAsc = orderAsc;
	}	
	
	public Integer getOffset() {
		return offset;
	}
	public Integer getPageSize() {
		return pageSize;
	}
	public String getOrderField() {
		return orderField;
	}
	public boolean isOrderAsc() {
		return orderAsc;
	}
	public void setOffset(Integer offset) {
		this.offset = offset;
	}
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	public void setOrderField(String orderField) {
		this.orderField = orderField;
	}
	public void setOrderAsc(boolean orderAsc) {
		this.orderAsc = orderAsc;
	}

}
