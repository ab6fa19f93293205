/*
 * Checked exception that carries only a message string.
 */
package com.jaltalor.soda.common;

public class OverQuotaException extends Exception {

	public OverQuotaException(String msg) {
		super(msg);
	}
}
