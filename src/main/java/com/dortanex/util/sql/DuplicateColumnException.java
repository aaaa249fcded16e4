/*
 * Checked exception that carries the name of a column registered twice.
 */
package com.dortanex.util.sql;

public class DuplicateColumnException extends Exception {

	public DuplicateColumnException(String name) {
		super(name);
	}
	
}
