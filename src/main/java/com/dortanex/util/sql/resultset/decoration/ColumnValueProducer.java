/*
 * Computes an extra column's value from the current row and declares the Java type of that value.
 */
package com.dortanex.util.sql.resultset.decoration;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ColumnValueProducer<T> {

	public T produceValueInContextOfRow(ResultSet contextRow) throws SQLException;	
	
	public Class<T> getProducedValueType();
}
