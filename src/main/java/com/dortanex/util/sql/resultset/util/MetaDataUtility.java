package com.dortanex.util.sql.resultset.util;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Lookups on ResultSet metadata.
 */
public class MetaDataUtility {

	/**
	 * Returns the 1-based position of the first column whose label equals columnName exactly
	 * (case-sensitive), or -1 when no column has that label.
	 */
	public static int getColumnPosition(ResultSetMetaData metaData, String columnName) throws SQLException {
		for(int i = 1; i <= metaData.getColumnCount(); i++) {
			if(metaData.getColumnLabel(i).equals(columnName)) {
				return i;
			}
		}
		return -1;
	}
}
