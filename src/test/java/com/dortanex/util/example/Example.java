/*
 * Builds an in-memory table of people, queries it, and wraps the result in
 * MappedResultSetDecorator. The decorator hides the password column and appends a FULL_NAME column
 * that is computed for each row. The code then prints the visible column labels and every row
 * through the decorator's metadata and getObject, so callers index the decorated columns as if
 * they were ordinary ones.
 */
package com.dortanex.util.example;

import com.dortanex.util.sql.resultset.decoration.ColumnValueProducer;
import com.dortanex.util.sql.resultset.decoration.MappedResultSetDecorator;
import com.dortanex.util.sql.resultset.decoration.MappedResultSetDecorator.ColumnExtension;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/**
 * Masks the PASSWORD column of an H2 in-memory table and adds a computed FULL_NAME column.
 * Run with: mvn -q test-compile exec:java
 */
public class Example {

	public static void main(String[] args) throws SQLException {
		// An unnamed in-memory database lasts only as long as this connection, so closing it in
		// the try-with-resources also discards the table.
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:")) {
			connection.createStatement().execute("CREATE TABLE PERSON(ID INT, PASSWORD VARCHAR(20), FIRST_NAME VARCHAR(20), LAST_NAME VARCHAR(20))");
			PreparedStatement insert = connection.prepareStatement("INSERT INTO PERSON VALUES(?, ?, ?, ?)");
			String[][] people = { { "hunter2", "Ada", "Lovelace" }, { "swordfish", "Alan", "Turing" }, { "letmein", "Grace", "Hopper" } };
			for (int i = 0; i < people.length; i++) {
				// IDs start at 1 and follow the array order, which the ORDER BY in the query then
				// reproduces.
				insert.setInt(1, i + 1);
				insert.setString(2, people[i][0]);
				insert.setString(3, people[i][1]);
				insert.setString(4, people[i][2]);
				insert.executeUpdate();
			}

			// Called with the current row and reads the two name columns by label; string
			// concatenation would render a null name as the text null.
			ColumnValueProducer<String> fullName = new ColumnValueProducer<String>() {
				public String produceValueInContextOfRow(ResultSet row) throws SQLException {
					return row.getString("FIRST_NAME") + " " + row.getString("LAST_NAME");
				}
				// Declares the type of the produced value, which the decorator can report in its
				// metadata for the added column.
				public Class<String> getProducedValueType() {
					return String.class;
				}
			};
			List<ColumnExtension> extensions = Arrays.asList(new ColumnExtension(fullName, "FULL_NAME"));

			// Names in the second argument are masked, and the extensions are appended after the
			// columns that remain.
			ResultSet view = new MappedResultSetDecorator(connection.createStatement().executeQuery("SELECT * FROM PERSON ORDER BY ID"),
					Arrays.asList("PASSWORD"), extensions);
			ResultSetMetaData metaData = view.getMetaData();
			StringBuilder labels = new StringBuilder();
			// The metadata comes from the decorator, so the count and labels already leave out
			// PASSWORD and include FULL_NAME; here that gives four 1-based columns, ID,
			// FIRST_NAME, LAST_NAME and FULL_NAME.
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				labels.append(i > 1 ? " | " : "").append(metaData.getColumnLabel(i));
			}
			System.out.println(labels);
			while (view.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					row.append(i > 1 ? " | " : "").append(view.getObject(i));
				}
				System.out.println(row);
			}
		}
	}
}
