/*
 * Wraps a ResultSet as a read-only view that changes its column layout and adds computed columns.
 * The constructor passes the delegate's metadata, a set of masked column names and the extra
 * columns to MappedResultSetMetaDataDecorator. That decorator maps each outward column index to a
 * coordinate: either a delegate position or an ordinal among the extended columns. Each cursor
 * move that lands on a row rebuilds an ordered cache by asking every extended column's
 * ColumnValueProducer for a value. Index getters route through the coordinate, while label getters
 * check the cache by name before asking the delegate. Update and row-changing calls throw, and
 * navigation and state queries are forwarded to the delegate.
 */
package com.dortanex.util.sql.resultset.decoration;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.dortanex.util.sql.resultset.decoration.MappedResultSetMetaDataDecorator.ColumnClassification;
import com.dortanex.util.sql.resultset.decoration.MappedResultSetMetaDataDecorator.ColumnCoordinate;

/**
 * Implements java.sql.ResultSet directly, so every interface method appears here. Getters come in
 * pairs, one by outward index and one by label, and the two forms resolve columns in different
 * ways.
 */
public class MappedResultSetDecorator implements ResultSet {

	/**
	 * The delegate's metadata is read once, here, so the column layout stays fixed for the life of
	 * the decorator. The cache stays empty until the first cursor move that lands on a row. An
	 * SQLException from getMetaData propagates out of the constructor.
	 */
	public MappedResultSetDecorator(ResultSet delegate,
			Collection<String> maskedColumns, Collection<ColumnExtension> extraColums) throws SQLException {
		// Never replaced after construction; every forwarded call and close() use this same
		// object.
		this.delegate = delegate;
		// extraValueCache is already an empty map at this point, because field initializers run
		// before the rest of the constructor body.
		metaData = new MappedResultSetMetaDataDecorator(this.delegate.getMetaData(), maskedColumns, extraColums);
	}

	/**
	 * Supplies cursor movement, cursor state and the value of every column that is not extended.
	 */
	private ResultSet delegate;
	
	/**
	 * Single source of column layout: index getters ask it where a column lives,
	 * refreshExtraValuesCache asks it which extended columns exist and in what order, findColumn
	 * asks it for positions, and getMetaData hands it to callers.
	 */
	private MappedResultSetMetaDataDecorator metaData;
	
	/**
	 * The delegate is advanced first, so producers run against the new row. When the delegate
	 * reports no further row, the cache is left untouched.
	 */
	@Override
	public boolean next() throws SQLException {
		boolean hasNext = delegate.next();
		if (hasNext) {
			refreshExtraValuesCache();
		}
		return hasNext;
	}
	
	/**
	 * Iterating getExtendedColumns fixes the order of insertion, and because the cache is a
	 * LinkedHashMap that order becomes the ordinal getExtendedValueAt counts. Producers receive
	 * this decorator rather than the delegate, so their reads go through the same routing as any
	 * caller's.
	 */
	private void refreshExtraValuesCache () throws SQLException {
		// Because the cache is cleared first, a producer that throws leaves only the values
		// computed before it. The SQLException then leaves the cursor method that started the
		// rebuild, after the delegate has already moved.
		extraValueCache.clear();
		for (Map.Entry<String, ColumnValueProducer> extraColumnProducer : metaData.getColumnMap().getExtendedColumns().entrySet()) {
			// The cache fills one entry at a time. A producer that reads an earlier extended
			// column by label gets its fresh value. A later column is not cached yet, so a label
			// read of it falls through to the delegate and an index read of it throws. Example:
			// with extended columns A then B, B's producer can read A, but A's producer cannot see
			// B.
			extraValueCache.put(extraColumnProducer.getKey(), extraColumnProducer.getValue().produceValueInContextOfRow(this));
		}
	}

	/**
	 * The cache is emptied before the move, so no row's computed values remain while the cursor
	 * sits before the first row. Until a move lands on a row, label reads of extended names go to
	 * the delegate and index reads of extended columns throw.
	 */
	@Override
	public void beforeFirst() throws SQLException {
		extraValueCache.clear();
		delegate.beforeFirst();
	}

	/**
	 * All update methods share this shape: the write throws before the delegate is touched. This
	 * matches the CONCUR_READ_ONLY value that getConcurrency reports.
	 */
	@Override
	public void updateCharacterStream(int columnIndex, Reader x, long length)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBoolean(String columnLabel, boolean x)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	/**
	 * Label getters share this shape: an exact, case-sensitive key match in the cache wins, and
	 * otherwise the label goes unchanged to the delegate. This path never consults metaData, so
	 * labels are not translated the way indexes are.
	 */
	@Override
	public short getShort(String columnLabel) throws SQLException {
		// The cached value is cast to Short and unboxed. A producer for a column read this way has
		// to return a Short: null fails with NullPointerException on unboxing, and an Integer
		// fails with ClassCastException.
		return extraValueCache.containsKey(columnLabel) ? (Short) extraValueCache.get(columnLabel) : delegate.getShort(columnLabel);
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream, long length)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateObject(String columnLabel, Object x, int scaleOrLength)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	/**
	 * Index getters share this shape: metaData turns the caller's outward index into a coordinate,
	 * and the coordinate's type picks which source supplies the value.
	 */
	@Override
	public short getShort(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		// For an extended column, the position is the ordinal in the cache and is resolved by
		// getExtendedValueAt. Otherwise the position goes to the delegate as its own column index,
		// which is why the caller's index is never passed through directly.
		return ColumnClassification.Extended.equals(coord.getType()) ? (Short) getExtendedValueAt(coord.getPosition()) : delegate.getShort(coord.getPosition());
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	/**
	 * Mirrors beforeFirst: the cache is emptied before the delegate moves past the last row.
	 */
	@Override
	public void afterLast() throws SQLException {
		extraValueCache.clear();
		delegate.afterLast();
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, long length)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public Array getArray(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (Array) getExtendedValueAt(coord.getPosition()) : delegate.getArray(coord.getPosition());
	}

	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public Clob getClob(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (Clob) getExtendedValueAt(coord.getPosition()) : delegate.getClob(coord.getPosition());
	}

	/**
	 * An extended SQLXML value is returned as the same object the producer stored, so every read
	 * on one row shares it.
	 */
	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (SQLXML) getExtendedValueAt(coord.getPosition()) : delegate.getSQLXML(coord.getPosition());
	}

	/**
	 * A boxed Long is required. An Integer from the producer fails the cast even when its value
	 * would fit in a long.
	 */
	@Override
	public long getLong(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (Long) getExtendedValueAt(coord.getPosition()) : delegate.getLong(coord.getPosition());
	}

	/**
	 * Holdability, type, fetch size, fetch direction and cursor name all come from the delegate
	 * unchanged.
	 */
	@Override
	public int getHoldability() throws SQLException {
		return delegate.getHoldability();
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (BigDecimal) getExtendedValueAt(coord.getPosition()) : delegate.getBigDecimal(coord.getPosition());
	}

	@Override
	public void updateBlob(String columnLabel, InputStream inputStream,
			long length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (InputStream) extraValueCache.get(columnLabel) : delegate.getUnicodeStream(columnLabel);
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public Blob getBlob(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (Blob) getExtendedValueAt(coord.getPosition()) : delegate.getBlob(coord.getPosition());
	}

	@Override
	public void updateObject(String columnLabel, Object x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public int getInt(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (Integer) extraValueCache.get(columnLabel) : delegate.getInt(columnLabel);
	}

	@Override
	public void updateTime(String columnLabel, Time x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateByte(String columnLabel, byte x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	/**
	 * A cached URL is returned as stored. Unlike the delegate path, nothing here parses or checks
	 * the value.
	 */
	@Override
	public URL getURL(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (URL) extraValueCache.get(columnLabel) : delegate.getURL(columnLabel);
	}

	/**
	 * Cursor position queries go to the delegate, so they describe its cursor even though extended
	 * values come from the cache.
	 */
	@Override
	public boolean isBeforeFirst() throws SQLException {
		return delegate.isBeforeFirst();
	}

	@Override
	public byte getByte(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (Byte) extraValueCache.get(columnLabel) : delegate.getByte(columnLabel);
	}

	@Override
	public boolean isFirst() throws SQLException {
		return delegate.isFirst();
	}

	@Override
	public void updateLong(String columnLabel, long x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	/**
	 * The delegate row is re-read before the cache is rebuilt, so producers see the refreshed data
	 * through this decorator. Unlike next(), the rebuild does not depend on a returned flag.
	 */
	@Override
	public void refreshRow() throws SQLException {
		delegate.refreshRow();
		refreshExtraValuesCache();
	}

	/**
	 * Returns the metadata decorator built in the constructor, so callers see the same column
	 * layout that whereIsColumn and findExternalPosition use.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return metaData;
	}

	@Override
	public boolean rowInserted() throws SQLException {
		return delegate.rowInserted();
	}

	@Override
	public void updateShort(int columnIndex, short x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	/**
	 * Producers run against the insert row right after the move. Because every update call throws,
	 * nothing in that row can be set through this decorator.
	 */
	@Override
	public void moveToInsertRow() throws SQLException {
		delegate.moveToInsertRow();
		refreshExtraValuesCache();
	}

	/**
	 * A cached Reader is the same object on each call, so a second read on the same row continues
	 * from where the first one stopped.
	 */
	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (Reader) getExtendedValueAt(coord.getPosition()) : delegate.getCharacterStream(coord.getPosition());	
	}

	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (Boolean) getExtendedValueAt(coord.getPosition()) : delegate.getBoolean(coord.getPosition());
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader,
			long length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader, long length)
			throws SQLException {
		throw new SQLException("Update not supported");
	}
	
	/**
	 * Reports the delegate's state. close() leaves the cache as it is, so the two are independent.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		return delegate.isClosed();
	}

	@Override
	public Timestamp getTimestamp(String columnLabel, Calendar cal)
			throws SQLException {
		// For an extended column the Calendar is ignored and the cached Timestamp is returned
		// exactly as its producer made it. cal reaches only the delegate; the same applies to
		// every getDate and getTime that takes a Calendar.
		return extraValueCache.containsKey(columnLabel) ? (Timestamp) extraValueCache.get(columnLabel) : delegate.getTimestamp(columnLabel, cal);
	}

	@Override
	public Array getArray(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (Array) extraValueCache.get(columnLabel) : delegate.getArray(columnLabel);
	}

	/**
	 * unwrap and isWrapperFor are answered by the delegate alone. An object obtained this way
	 * comes from the delegate, so reads through it skip this decorator's column routing and
	 * extended columns.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return delegate.unwrap(iface);
	}

	@Override
	public int getFetchSize() throws SQLException {
		return delegate.getFetchSize();
	}

	@Override
	public void updateDate(String columnLabel, Date x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public boolean isLast() throws SQLException {
		return delegate.isLast();
	}

	@Override
	public void updateDouble(String columnLabel, double x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateObject(int columnIndex, Object x, int scaleOrLength)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateTime(int columnIndex, Time x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public Time getTime(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (Time) extraValueCache.get(columnLabel) : delegate.getTime(columnLabel);
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public double getDouble(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (Double) extraValueCache.get(columnLabel) : delegate.getDouble(columnLabel);
	}

	/**
	 * scale applies only on the delegate path. An extended value keeps the scale its producer gave
	 * it. Example: a producer returning 1.5 still yields 1.5 when scale 3 is requested, not 1.500.
	 */
	@Override
	public BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (BigDecimal) getExtendedValueAt(coord.getPosition()) : delegate.getBigDecimal(coord.getPosition(), scale);
	}

	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (Time) getExtendedValueAt(coord.getPosition()) : delegate.getTime(coord.getPosition(), cal);
	}

	@Override
	public Clob getClob(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (Clob) extraValueCache.get(columnLabel) : delegate.getClob(columnLabel);
	}

	/**
	 * A label is resolved through metaData instead of the delegate, so the number returned is an
	 * outward index meant for this class's index getters, not a delegate column index.
	 */
	@Override
	public int findColumn(String columnLabel) throws SQLException {
		return metaData.findExternalPosition(columnLabel);
	}

	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (Timestamp) extraValueCache.get(columnLabel) : delegate.getTimestamp(columnLabel);
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	/**
	 * The type map reaches only the delegate. Extended values come back without any mapping.
	 */
	@Override
	public Object getObject(int columnIndex, Map<String, Class<?>> map)
			throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? getExtendedValueAt(coord.getPosition()) : delegate.getObject(coord.getPosition(), map);
	}

	@Override
	public void updateNull(String columnLabel) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public Blob getBlob(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (Blob) extraValueCache.get(columnLabel) : delegate.getBlob(columnLabel);
	}

	@Override
	public String getString(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (String) extraValueCache.get(columnLabel) : delegate.getString(columnLabel);
	}

	/**
	 * Returned as a constant instead of asking the delegate, in line with every update call
	 * throwing.
	 */
	@Override
	public int getConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY; 
	}

	@Override
	public void updateLong(int columnIndex, long x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader,
			int length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public int getType() throws SQLException {
		return delegate.getType();
	}

	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (Reader) getExtendedValueAt(coord.getPosition()) : delegate.getNCharacterStream(coord.getPosition());
	}

	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void clearWarnings() throws SQLException {
		delegate.clearWarnings();
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader,
			long length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		return delegate.isAfterLast();
	}

	@Override
	public void updateBigDecimal(String columnLabel, BigDecimal x)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	/**
	 * The cast to T is unchecked and erased at runtime, so an extended value of the wrong type
	 * passes through here. It fails with ClassCastException where the caller assigns it. type is
	 * used only on the delegate path.
	 */
	@Override
	public <T> T getObject(String columnLabel, Class<T> type)
			throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (T) extraValueCache.get(columnLabel) : delegate.getObject(columnLabel, type);
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public RowId getRowId(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (RowId) getExtendedValueAt(coord.getPosition()) : delegate.getRowId(coord.getPosition());
	}

	/**
	 * Answered by the delegate, so it reflects the delegate's last read only. Reading an extended
	 * value does not change what it reports.
	 */
	@Override
	public boolean wasNull() throws SQLException {
		return delegate.wasNull();
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		return delegate.rowUpdated();
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (Byte) getExtendedValueAt(coord.getPosition()) : delegate.getByte(coord.getPosition());
	}

	@Override
	public void updateFloat(String columnLabel, float x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateRef(String columnLabel, Ref x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	/**
	 * Leaves the insert row and rebuilds the cache, so extended values again match the row the
	 * cursor held before moveToInsertRow.
	 */
	@Override
	public void moveToCurrentRow() throws SQLException {
		delegate.moveToCurrentRow();
		refreshExtraValuesCache();
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML xmlObject)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateTimestamp(String columnLabel, Timestamp x)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	/**
	 * The cached value is cast to String. No national-character handling is applied to extended
	 * columns.
	 */
	@Override
	public String getNString(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (String) getExtendedValueAt(coord.getPosition()) : delegate.getNString(coord.getPosition());
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (Double) getExtendedValueAt(coord.getPosition()) : delegate.getDouble(coord.getPosition());
	}

	/**
	 * As in next(), the cache is rebuilt only when the cursor lands on a row, so producers never
	 * run on an empty result. The same pattern is used in relative, previous, last and absolute.
	 */
	@Override
	public boolean first() throws SQLException {
		// The delegate's boolean decides whether producers run. false means an empty result, and
		// the old cache is kept.
		boolean res = delegate.first();
		if (res) {
			refreshExtraValuesCache();
		}
		return res;
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (InputStream) getExtendedValueAt(coord.getPosition()) : delegate.getUnicodeStream(coord.getPosition());
	}

	/**
	 * rows may be negative or zero; the cache is rebuilt when the move lands on a row.
	 */
	@Override
	public boolean relative(int rows) throws SQLException {
		boolean res = delegate.relative(rows);
		if (res) {
			refreshExtraValuesCache();
		}
		return res;
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateClob(int columnIndex, Reader reader, long length)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public float getFloat(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (Float) extraValueCache.get(columnLabel) : delegate.getFloat(columnLabel);
	}

	@Override
	public void updateBlob(String columnLabel, InputStream inputStream)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (Timestamp) getExtendedValueAt(coord.getPosition()) : delegate.getTimestamp(coord.getPosition());
	}

	@Override
	public void updateString(String columnLabel, String x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x, long length)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	/**
	 * The cached value is returned with no cast, so this is the one label read that accepts a
	 * producer value of any type, including null.
	 */
	@Override
	public Object getObject(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ?  extraValueCache.get(columnLabel) : delegate.getObject(columnLabel);
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, int length)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (Timestamp) getExtendedValueAt(coord.getPosition()) : delegate.getTimestamp(coord.getPosition(), cal);
	}

	@Override
	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public int getInt(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (Integer) getExtendedValueAt(coord.getPosition()) : delegate.getInt(coord.getPosition());
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (NClob) getExtendedValueAt(coord.getPosition()) : delegate.getNClob(coord.getPosition());
	}

	/**
	 * Not rebuilt when the cursor moves before the first row.
	 */
	@Override
	public boolean previous() throws SQLException {
		boolean res = delegate.previous();
		if (res) {
			refreshExtraValuesCache();
		}
		return res;
	}

	@Override
	public Date getDate(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (Date) extraValueCache.get(columnLabel) : delegate.getDate(columnLabel);
	}

	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (Date) extraValueCache.get(columnLabel) : delegate.getDate(columnLabel, cal);
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x,
			long length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return delegate.isWrapperFor(iface);
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	/**
	 * Closes only the delegate. The cache and metadata decorator stay in memory until this object
	 * is discarded.
	 */
	@Override
	public void close() throws SQLException {
		delegate.close();
	}

	/**
	 * Rebuilt only when last() reports a row, like first().
	 */
	@Override
	public boolean last() throws SQLException {
		boolean res = delegate.last();
		if (res) {
			refreshExtraValuesCache();
		}
		return res;
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (BigDecimal) extraValueCache.get(columnLabel) : delegate.getBigDecimal(columnLabel);
	}

	/**
	 * Row numbers come from the delegate. Extended columns add values to a row, not rows, so the
	 * numbering is the delegate's own.
	 */
	@Override
	public int getRow() throws SQLException {
		return delegate.getRow();
	}

	@Override
	public void updateClob(String columnLabel, Reader reader)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (Date) getExtendedValueAt(coord.getPosition()) : delegate.getDate(coord.getPosition(), cal);
	}

	/**
	 * The unchecked cast to T covers both branches. For an extended column type is ignored, and
	 * for a delegate column any conversion to type is left to the delegate.
	 */
	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return (T) (ColumnClassification.Extended.equals(coord.getType()) ? getExtendedValueAt(coord.getPosition()) : delegate.getObject(coord.getPosition(), type));
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, int length)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (Reader) extraValueCache.get(columnLabel) : delegate.getCharacterStream(columnLabel);
	}

	@Override
	public long getLong(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (Long) extraValueCache.get(columnLabel) : delegate.getLong(columnLabel);
	}

	@Override
	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (Time) extraValueCache.get(columnLabel) : delegate.getTime(columnLabel, cal);
	}

	@Override
	public void updateTimestamp(int columnIndex, Timestamp x)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNString(String columnLabel, String nString)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public Statement getStatement() throws SQLException {
		return delegate.getStatement();
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader, long length)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateDate(int columnIndex, Date x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	/**
	 * row may be negative (counted from the end) or zero; the cache is rebuilt when the move
	 * lands on a row.
	 */
	@Override
	public boolean absolute(int row) throws SQLException {
		boolean res = delegate.absolute(row);
		if (res) {
			refreshExtraValuesCache();
		}
		return res;
	}

	@Override
	public Date getDate(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (Date) getExtendedValueAt(coord.getPosition()) : delegate.getDate(coord.getPosition());
	}

	@Override
	public boolean getBoolean(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (Boolean) extraValueCache.get(columnLabel) : delegate.getBoolean(columnLabel);
	}

	@Override
	public String getNString(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (String) extraValueCache.get(columnLabel) : delegate.getNString(columnLabel);
	}

	@Override
	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (InputStream) extraValueCache.get(columnLabel) : delegate.getAsciiStream(columnLabel);
	}

	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public Ref getRef(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (Ref) getExtendedValueAt(coord.getPosition()) : delegate.getRef(coord.getPosition());
	}

	@Override
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public Time getTime(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (Time) getExtendedValueAt(coord.getPosition()) : delegate.getTime(coord.getPosition());
	}

	/**
	 * The cached array is returned by reference, not copied. A caller that changes its contents
	 * changes what later reads on the same row return, until the next rebuild.
	 */
	@Override
	public byte[] getBytes(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (byte[]) extraValueCache.get(columnLabel) : delegate.getBytes(columnLabel);
	}

	@Override
	public void updateShort(String columnLabel, short x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (InputStream) getExtendedValueAt(coord.getPosition()) : delegate.getAsciiStream(coord.getPosition());
	}

	@Override
	public Object getObject(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? getExtendedValueAt(coord.getPosition()) : delegate.getObject(coord.getPosition());
	}

	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (Reader) extraValueCache.get(columnLabel) : delegate.getNCharacterStream(columnLabel);
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (byte[]) getExtendedValueAt(coord.getPosition()) : delegate.getBytes(coord.getPosition());
	}

	/**
	 * Unlike the other label getters, this one skips the cache and asks the delegate directly,
	 * even for a name that matches an extended column.
	 */
	@Override
	public RowId getRowId(String columnLabel) throws SQLException {
		return delegate.getRowId(columnLabel);
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, int length)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	/**
	 * A cached InputStream is the same object on every call for the row, so bytes read once are
	 * not returned again by a second call.
	 */
	@Override
	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (InputStream) extraValueCache.get(columnLabel) : delegate.getBinaryStream(columnLabel);
	}

	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public String getCursorName() throws SQLException {
		return delegate.getCursorName();
	}

	/**
	 * Fetch settings are passed through. The cache is rebuilt per landing row however the delegate
	 * fetches underneath.
	 */
	@Override
	public void setFetchSize(int rows) throws SQLException {
		delegate.setFetchSize(rows);
	}

	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateClob(String columnLabel, Clob x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateRow() throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public URL getURL(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (URL) getExtendedValueAt(coord.getPosition()) : delegate.getURL(coord.getPosition());
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateSQLXML(String columnLabel, SQLXML xmlObject)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel, int scale)
			throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (BigDecimal) extraValueCache.get(columnLabel) : delegate.getBigDecimal(columnLabel, scale);
	}

	@Override
	public NClob getNClob(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (NClob) extraValueCache.get(columnLabel) : delegate.getNClob(columnLabel);
	}

	@Override
	public Ref getRef(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (Ref) extraValueCache.get(columnLabel) : delegate.getRef(columnLabel);
	}

	/**
	 * moveToInsertRow is forwarded but insertRow throws, so the insert row can be visited but
	 * never written through this decorator.
	 */
	@Override
	public void insertRow() throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return extraValueCache.containsKey(columnLabel) ? (SQLXML) extraValueCache.get(columnLabel) : delegate.getSQLXML(columnLabel);
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNString(int columnIndex, String nString)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	/**
	 * As with the index form, map reaches only the delegate. An extended value is returned uncast
	 * and unmapped.
	 */
	@Override
	public Object getObject(String columnLabel, Map<String, Class<?>> map)
			throws SQLException {
		return extraValueCache.containsKey(columnLabel) ?  extraValueCache.get(columnLabel) : delegate.getObject(columnLabel, map);
	}

	@Override
	public void updateClob(String columnLabel, Reader reader, long length)
			throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateInt(int columnIndex, int x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void deleteRow() throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return delegate.getWarnings();
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return delegate.getFetchDirection();
	}

	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (InputStream) getExtendedValueAt(coord.getPosition()) : delegate.getBinaryStream(coord.getPosition());
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		delegate.setFetchDirection(direction);
	}

	@Override
	public void updateArray(String columnLabel, Array x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateInt(String columnLabel, int x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (Float) getExtendedValueAt(coord.getPosition()) : delegate.getFloat(coord.getPosition());
	}

	/**
	 * A producer value of another type, such as Integer, is not turned into text; the String cast
	 * throws ClassCastException. The delegate path leaves any conversion to the delegate.
	 */
	@Override
	public String getString(int columnIndex) throws SQLException {
		ColumnCoordinate coord = metaData.whereIsColumn(columnIndex);
		return ColumnClassification.Extended.equals(coord.getType()) ? (String) getExtendedValueAt(coord.getPosition()) : delegate.getString(coord.getPosition());
	}
	
	/**
	 * Walks the cache in insertion order, counting from 1, until the counter reaches position, so
	 * the cost grows with the number of extended columns. Example: with entries for A, B and C,
	 * position 2 returns B's value, and positions 0 and 4 throw. A stored null is returned as
	 * null, and the unboxing getters then fail on it with NullPointerException.
	 */
	private Object getExtendedValueAt(int position) throws SQLException{
		// Positions are 1 based
		int i = 1;
		for (Map.Entry<String, Object> extraValue : extraValueCache.entrySet()) {
			// The post-increment compares the current count before advancing it, so the first
			// entry matches position 1.
			if (i++ == position) {
				return extraValue.getValue();
			}
		}
		// Reached when position is below 1 or past the cache size. This also covers an empty
		// cache, as after beforeFirst, afterLast or before any move has landed on a row.
		throw new SQLException("There is no extended column value at position " + position);
	}
	
	// Values of the extended columns for the current row, in column order
	private LinkedHashMap<String, Object> extraValueCache = new LinkedHashMap<String, Object>();
	
	/**
	 * Pairs a column name with the producer of its values. The decorator's constructor hands a
	 * collection of these to MappedResultSetMetaDataDecorator, and this class keeps no other
	 * reference to them.
	 */
	public static class ColumnExtension {
	
		/**
		 * Leaves both fields null until the setters are called.
		 */
		public ColumnExtension() {
		}
		
		/**
		 * Assigns through the setters, so both ways of constructing end in the same state.
		 */
		public ColumnExtension (ColumnValueProducer valueProducer, String columnName) {
			setValueProducer(valueProducer);
			setColumnName(columnName);
		}
		
		private String columnName;
		private ColumnValueProducer valueProducer;
		
		public String getColumnName() {
			return columnName;
		}
		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}
		public ColumnValueProducer getValueProducer() {
			return valueProducer;
		}
		public void setValueProducer(ColumnValueProducer valueProducer) {
			this.valueProducer = valueProducer;
		}
	}
}
