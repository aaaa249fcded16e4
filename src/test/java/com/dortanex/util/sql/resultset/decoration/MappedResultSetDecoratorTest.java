/*
 * Tests MappedResultSetDecorator against a small in-memory table whose masked columns sit between
 * visible ones, so positions in the decorated view differ from positions in the underlying result
 * set. Each test gets a fresh database from createTable and releases it in close. The helper
 * decorate builds a scrollable query with two computed columns appended. The tests cover column
 * count, labels, types and lookup by name, reading by index and by label, backward scrolling, an
 * empty result, and a typed getter on an added column.
 */
package com.dortanex.util.sql.resultset.decoration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortanex.util.sql.resultset.decoration.MappedResultSetDecorator.ColumnExtension;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class MappedResultSetDecoratorTest {

	/**
	 * One connection per test; closing it in close drops the unnamed in-memory database, so no
	 * test sees another test's rows.
	 */
	private Connection connection;

	@BeforeEach
	public void createTable() throws SQLException {
		connection = DriverManager.getConnection("jdbc:h2:mem:");
		// SECRET and PW sit at positions 2 and 4, so masking both moves FIRST_NAME from 3 to 2 and
		// LAST_NAME from 5 to 3.
		connection.createStatement().execute("CREATE TABLE PERSON(ID INT, SECRET VARCHAR(20), FIRST_NAME VARCHAR(20), PW VARCHAR(20), LAST_NAME VARCHAR(20))");
		PreparedStatement insert = connection.prepareStatement("INSERT INTO PERSON VALUES(?, ?, ?, ?, ?)");
		String[][] people = { { "s1", "Ada", "p1", "Lovelace" }, { "s2", "Alan", "p2", "Turing" } };
		for (int i = 0; i < people.length; i++) {
			insert.setInt(1, i + 1);
			// Parameter 1 is the id, so the four strings go to parameters 2 to 5.
			for (int j = 0; j < 4; j++) {
				insert.setString(j + 2, people[i][j]);
			}
			insert.executeUpdate();
		}
	}

	@AfterEach
	public void close() throws SQLException {
		connection.close();
	}

	/**
	 * Returns a view of the rows with an ID of at least minId, hides the named columns, and
	 * appends FULL_NAME and then NAME_LENGTH; a minId of 3 selects no rows.
	 */
	private MappedResultSetDecorator decorate(int minId, String... masked) throws SQLException {
		// Scroll-insensitive, so the view can be moved with afterLast, previous and first, which a
		// forward-only result set would not allow.
		PreparedStatement query = connection.prepareStatement("SELECT * FROM PERSON WHERE ID >= ? ORDER BY ID",
				ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		query.setInt(1, minId);
		ResultSet rs = query.executeQuery();
		List<ColumnExtension> extensions = new ArrayList<ColumnExtension>();
		extensions.add(new ColumnExtension(new ColumnValueProducer<String>() {
			public String produceValueInContextOfRow(ResultSet row) throws SQLException {
				return row.getString("FIRST_NAME") + " " + row.getString("LAST_NAME");
			}
			public Class<String> getProducedValueType() {
				return String.class;
			}
		}, "FULL_NAME"));
		extensions.add(new ColumnExtension(new ColumnValueProducer<Integer>() {
			public Integer produceValueInContextOfRow(ResultSet row) throws SQLException {
				// Reads LAST_NAME from the current row, so the value tracks the cursor as it
				// moves.
				return row.getString("LAST_NAME").length();
			}
			public Class<Integer> getProducedValueType() {
				return Integer.class;
			}
		}, "NAME_LENGTH"));
		return new MappedResultSetDecorator(rs, Arrays.asList(masked), extensions);
	}

	@Test
	public void masksColumnsAndAddsExtensions() throws SQLException {
		MappedResultSetDecorator view = decorate(1, "SECRET", "PW");
		ResultSetMetaData metaData = view.getMetaData();
		// Five underlying columns, minus two masked, plus two extensions gives five.
		assertEquals(5, metaData.getColumnCount());
		List<String> labels = new ArrayList<String>();
		for (int i = 1; i <= 5; i++) {
			labels.add(metaData.getColumnLabel(i));
		}
		assertEquals(Arrays.asList("ID", "FIRST_NAME", "LAST_NAME", "FULL_NAME", "NAME_LENGTH"), labels);
		// Position 5 is NAME_LENGTH, and its class name comes from the type the producer declares.
		assertEquals(Integer.class.getName(), metaData.getColumnClassName(5));
		// findColumn gives the position in the view, 3, not LAST_NAME's underlying position 5.
		assertEquals(3, view.findColumn("LAST_NAME"));

		assertTrue(view.next());
		assertEquals(1, view.getInt(1));
		assertEquals("Ada", view.getString(2));
		assertEquals("Lovelace", view.getString(3));
		assertEquals("Ada Lovelace", view.getString(4));
		// Lookup by label also works for an added column; 8 is the length of the first row's last
		// name.
		assertEquals(8, view.getInt("NAME_LENGTH"));
		assertTrue(view.next());
		assertEquals(2, view.getInt(1));
		assertEquals("Turing", view.getString(3));
		assertEquals("Alan Turing", view.getString(4));
		assertEquals(6, view.getInt(5));

		// Masking a name that the query does not return fails when the decorator is built, not
		// later when a row is read.
		assertThrows(SQLException.class, () -> decorate(1, "NO_SUCH_COLUMN"));
	}

	@Test
	public void maskedNameIsNotFound() throws SQLException {
		MappedResultSetDecorator view = decorate(1, "SECRET", "PW");
		// A masked column cannot be found by name, so its values cannot be reached through the
		// view.
		assertThrows(SQLException.class, () -> view.findColumn("SECRET"));
		assertThrows(SQLException.class, () -> view.findColumn("PW"));
	}

	@Test
	public void cursorMovesOffTheRowsReturnFalse() throws SQLException {
		MappedResultSetDecorator view = decorate(1, "SECRET");
		// Moves past the last row so that the first call to previous lands on the final row.
		view.afterLast();
		List<String> visited = new ArrayList<String>();
		while (view.previous()) {
			visited.add(view.getString("FULL_NAME"));
		}
		// Rows come back in reverse id order, and the computed column is evaluated again on each
		// row visited.
		assertEquals(Arrays.asList("Alan Turing", "Ada Lovelace"), visited);

		// With no row at id 3 or above, first returns false rather than throwing.
		assertFalse(decorate(3).first());
	}

	@Test
	public void rowIdByIndexIsMapped() throws SQLException {
		// A lambda works here because getBytes is RowId's only abstract method.
		RowId id = () -> new byte[] { 7 };
		// A plain forward-only query, since only next is used in this test.
		ResultSet rs = connection.createStatement().executeQuery("SELECT * FROM PERSON");
		MappedResultSetDecorator view = new MappedResultSetDecorator(rs, Arrays.asList("SECRET"), Arrays.asList(new ColumnExtension(new ColumnValueProducer<RowId>() {
			public RowId produceValueInContextOfRow(ResultSet row) {
				return id;
			}
			public Class<RowId> getProducedValueType() {
				return RowId.class;
			}
		}, "ROW_REF")));
		assertTrue(view.next());
		// With SECRET masked, four columns remain, so position 5 is the extension, and getRowId by
		// index returns the producer's own object.
		assertSame(id, view.getRowId(5));
	}
}
