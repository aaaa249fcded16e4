/*
 * Presents a result set's column metadata as if some native columns were hidden and extra computed
 * columns were appended after the remaining ones. The constructor resolves each masked name to its
 * native position and records the extensions in a ColumnMap. After that, every per-column call
 * goes through whereIsColumn, which turns a public 1-based index into either a native index for
 * the delegate or a 1-based extension index. Native columns are answered by the delegate;
 * extensions get fixed values or values derived from the type their ColumnValueProducer declares.
 * The native column count is read from the delegate on each call rather than stored.
 */
package com.dortanex.util.sql.resultset.decoration;

import com.dortanex.util.sql.DuplicateColumnException;
import com.dortanex.util.sql.resultset.util.MetaDataUtility;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A MetaData 'View' on a ResultSet that can allow for certain columns of the ResultSet to
 * masked, or columns to be added that are not reported by the ResultSet.
 * 
 * It does not change the ResultSet in any way. It is entirely illusionary, which is
 * the cause for some interesting execution contexts for the wrapped ResultSet.
 * 
 * Instances of this MetaData object should not be used to as factories for ResultSet instances,
 * unless you know exactly what you're doing. An instance of this class will always
 * operate in the context of the ResultSet that it is decorating, so that means working with the
 * knowledge of exactly where and when the ResultSet has moved to.
 * 
 * You should never assume that this or the decorated ResultSet MetaData is cached by an given 
 * instance of ResultSet. Almost all of the methods on this class do not rely on caching things.
 */
public class MappedResultSetMetaDataDecorator implements ResultSetMetaData {

	/**
	 * Source of all native metadata; it is also queried for its column count and labels whenever
	 * positions are computed.
	 */
	private ResultSetMetaData delegate;
	
	/**
	 * Built once in the constructor; it holds the masks keyed by native position and the
	 * extensions in declaration order.
	 */
	private ColumnMap columnMap;
	
	/**
	 * Masks and extensions are validated immediately, so a bad name or a duplicate fails here with
	 * an SQLException instead of failing on a later metadata call.
	 */
	public MappedResultSetMetaDataDecorator(ResultSetMetaData delegate, Collection<String> maskedColumns, Collection<MappedResultSetDecorator.ColumnExtension> extraColums) throws SQLException  {
		this.delegate = delegate;
		this.columnMap = buildColumnMap(maskedColumns, extraColums, delegate);
	}

	/**
	 * Masks are registered first, each resolved to its native position; a missing name or a name
	 * masked twice raises an SQLException. Extensions follow, in the iteration order of the
	 * collection, which becomes their public order after the visible native columns.
	 */
	private ColumnMap buildColumnMap(Collection<String> maskedColumns, Collection<MappedResultSetDecorator.ColumnExtension> extraColums, ResultSetMetaData delegate) throws SQLException {
		ColumnMap colMap = new ColumnMap();
		if(maskedColumns != null) {
			for(String maskedName : maskedColumns) {
				int pos = MetaDataUtility.getColumnPosition(delegate, maskedName);
				if(pos == -1) {
					throw new SQLException("Cannot mask non-existent column: " + maskedName);
				} else {
					try {
						colMap.addMask(maskedName, pos);
					} catch (DuplicateColumnException e) {
						throw new SQLException("Column is already masked: " + maskedName, e);
					}
				}
			}
		}
		// Duplicates are detected only among extension names; an extension that shares a name with
		// a native column is not rejected by addExtension.
		if(extraColums != null) {
			for(MappedResultSetDecorator.ColumnExtension extra : extraColums) {
				try {
					colMap.addExtension(extra.getColumnName(), extra.getValueProducer());
				} catch (DuplicateColumnException e) {
					throw new SQLException("Extension column '" + extra.getColumnName() + "' duplicates existing column with same name", e);
				}
			}
		}
		return colMap;
	}

	@Override
	public int getColumnCount() throws SQLException {
		// Example: 5 native columns, 2 masked and 1 extension give 5 - 2 + 1 = 4 public columns.
		return delegate.getColumnCount() - columnMap.getMaskedColumns().size() + columnMap.getExtendedColumns().size();
	}

	@Override
	public boolean isAutoIncrement(int column) throws SQLException {
		// Every indexed method below follows the same dispatch: resolve the public index, ask the
		// delegate at the native position, or answer for an extension. The final branch is reached
		// only if the coordinate is null or has neither classification.
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.isAutoIncrement(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			return false;
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}

	
	@Override
	public String getSchemaName(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.getSchemaName(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			return "";
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}

	@Override
	public int getColumnDisplaySize(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.getColumnDisplaySize(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			// Extensions have no database-defined width, so a fixed display size of 64 is
			// reported.
			return 64;
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}

	@Override
	public String getColumnLabel(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.getColumnLabel(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			// For an extension the label and the name are the same, namely the key it was
			// registered under.
			return columnMap.getExtendedColumnName(coord.getPosition());
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}

	/**
	 * Unwrapping and isWrapperFor go straight to the delegate, so the unwrapped object knows
	 * nothing of masks or extensions.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return delegate.unwrap(iface);
	}

	@Override
	public boolean isSigned(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.isSigned(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			// The produced class must match exactly: Integer or BigDecimal counts as signed, while
			// a subclass of Number that is not listed, or String, does not.
			return SIGNED_NUMBER_TYPES.contains(columnMap.getValueProducer(coord.getPosition()).getProducedValueType());
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}

	@Override
	public boolean isSearchable(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.isSearchable(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			return false;
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}

	@Override
	public boolean isDefinitelyWritable(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.isDefinitelyWritable(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			return false;
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}
	
	@Override
	public int getPrecision(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.getPrecision(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			return 0;
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}

	@Override
	public int getScale(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.getScale(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			return 0;
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}
	
	@Override
	public String getColumnClassName(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.getColumnClassName(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			return columnMap.getValueProducer(coord.getPosition()).getProducedValueType().getName();
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}
	
	@Override
	public boolean isCaseSensitive(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.isCaseSensitive(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			// Only String-typed extensions are reported as case sensitive; every other produced
			// type gives false.
			return String.class.equals(columnMap.getValueProducer(coord.getPosition()).getProducedValueType());
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}
	
	@Override
	public int isNullable(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.isNullable(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			// Nothing about a producer's nullability is declared, so the JDBC "unknown" constant
			// is returned.
			return ResultSetMetaData.columnNullableUnknown;
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}
	
	@Override
	public boolean isWritable(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.isWritable(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			return false;
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}
	
	
	@Override
	public boolean isCurrency(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.isCurrency(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			return false;
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}

	
	@Override
	public String getCatalogName(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.getCatalogName(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			return "";
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}
	
	@Override
	public String getTableName(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.getTableName(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			return "";
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}
	
	@Override
	public String getColumnName(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.getColumnName(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			return columnMap.getExtendedColumnName(coord.getPosition());
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.getColumnTypeName(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			// Extensions have no SQL type name, so the fully qualified Java class name of the
			// produced type is returned in its place.
			return columnMap.getValueProducer(coord.getPosition()).getProducedValueType().getName();
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return delegate.isWrapperFor(iface);
	}

	@Override
	public boolean isReadOnly(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.isReadOnly(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			return true;
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}


	@Override
	public int getColumnType(int column) throws SQLException {
		ColumnCoordinate coord = whereIsColumn(column);
		
		if (coord != null && ColumnClassification.Native.equals(coord.getType())) {
			return delegate.getColumnType(coord.getPosition());
		} else if (coord != null && ColumnClassification.Extended.equals(coord.getType())) {
			// Extensions are reported generically as Java objects, because no SQL type code is
			// declared for them.
			return Types.JAVA_OBJECT;
		} else {
			throw new SQLException("Unable to determine internal position of column " + column);
		}
	}
	
	/**
	 * Inverse of whereIsColumn, working by name. Native labels are scanned in order, and only
	 * unmasked ones count toward the public position. The extensions are then counted after them.
	 * Example: with native labels A, B, C, B masked and one extension X, A gives 1, C gives 2 and
	 * X gives 3. A masked name is never matched in the native loop, and it can match only if an
	 * extension reuses that name.
	 */
	public int findExternalPosition(String columnName) throws SQLException {
		int position = 0;
		
		//check all the native columns
		for(int i = 1; i <= delegate.getColumnCount(); i++) {
			String name = delegate.getColumnLabel(i);
			
			// Only unmasked columns advance the public position, and only they can match.
			if(columnMap.getMaskedColumnIndex(name) == null) {
				position++;
				if(columnName.equals(name)) {
					return position;
				}
			}
		}
		
		//now check the extended columns
		for(Map.Entry<String, ColumnValueProducer> extended : columnMap.getExtendedColumns().entrySet()) {
			position++;
			if(columnName.equals(extended.getKey())) {
				return position;
			}			
		}
		
		// Reached for unknown names, for masked names and for a null-safe miss; a null columnName
		// instead throws NullPointerException as soon as an unmasked native column is compared.
		throw new SQLException("Column '" + columnName + "' does not exist in this result set");
		
	}
	
	/**
	 * Maps a 1-based public index to where the column really lives. Indices past the visible
	 * native columns become 1-based extension indices; the rest are shifted right past every
	 * masked native position.
	 */
	public ColumnCoordinate whereIsColumn(int publicIndex) throws SQLException {
		int nativeColumnCount = delegate.getColumnCount();
		int maskedColumnCount = columnMap.getMaskedColumns().size();
		int visibleNativeColumnCount = nativeColumnCount - maskedColumnCount;


		// Example: 5 native columns with 2 and 4 masked leave 3 visible. Public 4 gives extension
		// 1, and public 5 gives extension 2. No upper bound is checked here; the ColumnMap
		// accessors reject a bad extension index.
		if (publicIndex > visibleNativeColumnCount) {
			//look in the extended pile
			int extIndex = publicIndex - visibleNativeColumnCount;
			return new ColumnCoordinate(extIndex, ColumnClassification.Extended);
		}

		//for the public column index, here is where the native wants it
		//but you need to realise that for all important bits of metadata stuff,
		//we need to pick up all the columns of the native delegate
		
		//so basically, if you pick a public column index of 1, then the native
		//number is actually 1+ the total number of masked columns before <pos>...
		//becasuse pos one of the public view wants the first column of those unmasked
		int nativeIndex = publicIndex;
		// The keys come out in ascending order from the TreeMap, which makes a single pass
		// correct. With 2 and 4 masked, public 2 starts at 2; 2 <= 2 bumps it to 3, and 4 > 3
		// stops there, giving native 3. Public 3 goes 3 to 4, then 4 <= 4 bumps it to native 5.
		// Iterating in any other order could skip a mask that a later bump moves past.
		for (Integer maskedPosition : columnMap.getMaskedColumns().keySet()) {
			if (maskedPosition <= nativeIndex) {
				nativeIndex++;
			}
		}
		return new ColumnCoordinate(nativeIndex, ColumnClassification.Native);
	}
	
	public ColumnMap getColumnMap() {
		return columnMap;
	}
	/**
	 * Native means the position is a delegate column index; Extended means it is a 1-based index
	 * into the extension list.
	 */
	public static enum ColumnClassification { Native, Extended };
	
	/**
	 * A mutable pair that whereIsColumn returns freshly on each call, so changing one does not
	 * affect the decorator.
	 */
	public static class ColumnCoordinate {
		private int position; private ColumnClassification type;
		public ColumnCoordinate(int position, ColumnClassification type) {
			super();
			this.position = position;
			this.type = type;
		}
		public int getPosition() {
			return position;
		}
		public void setPosition(int position) {
			this.position = position;
		}
		public ColumnClassification getType() {
			return type;
		}
		public void setType(ColumnClassification type) {
			this.type = type;
		}

	}

	/**
	 * Bookkeeping shared by the decorator's index translation. Masks are stored by native position
	 * and extensions by name, in insertion order.
	 */
	static class ColumnMap {
		/**
		 * The TreeMap keeps the positions sorted ascending, which whereIsColumn depends on;
		 * findExternalPosition looks entries up by the name stored as the value.
		 */
		private SortedMap<Integer, String> maskedColumns = new TreeMap<Integer, String>();
		/**
		 * Insertion order defines the public order of the extensions, and the getters below count
		 * through it from 1.
		 */
		private LinkedHashMap<String, ColumnValueProducer> extendedColumns = new LinkedHashMap<String, ColumnValueProducer>();
		
		/**
		 * Duplicates are checked by name through a linear scan of the masks; the position key
		 * itself is not checked.
		 */
		void addMask(String columnName, Integer position) throws DuplicateColumnException {
			if(getMaskedColumnIndex(columnName) != null) {
				throw new DuplicateColumnException(columnName);
			} else {
				maskedColumns.put(position, columnName);
			}
		}

		void addExtension(String columnName, ColumnValueProducer producer) throws DuplicateColumnException {
			if (extendedColumns.containsKey(columnName)) {
				throw new DuplicateColumnException(columnName);
			} else {
				extendedColumns.put(columnName, producer);
			}
		}
		
		/**
		 * Linear search over the masks by exact, case-sensitive name; null means the column is not
		 * masked.
		 */
		Integer getMaskedColumnIndex(String columnName) {
			for(Map.Entry<Integer, String> maskedColumn : maskedColumns.entrySet()) {
				if(columnName.equals(maskedColumn.getValue())) {
					return maskedColumn.getKey();
				}
			}
			return null;
		}
		SortedMap<Integer, String> getMaskedColumns() {
			return maskedColumns;
		}

		LinkedHashMap<String, ColumnValueProducer> getExtendedColumns() {
			return extendedColumns;
		}
		
		/**
		 * 1-based and checked against the extension count before scanning in insertion order.
		 * Index 0, a negative index or an index past the end throws SQLException. The trailing
		 * null cannot be reached while the bounds check holds.
		 */
		public ColumnValueProducer getValueProducer(int index) throws SQLException {
			if(index < 1 || index > extendedColumns.size()) {
				throw new SQLException("No extended column exists at index " + index);
			} else {
				int i = 1;
				for(Map.Entry<String, ColumnValueProducer> producerEntry : extendedColumns.entrySet()) {
					if(i++ == index) {
						return producerEntry.getValue();
					}
				}
				return null;
			}
		}
		
		/**
		 * Same bounds and ordering rules as getValueProducer, but it returns the registered name
		 * instead of the producer.
		 */
		public String getExtendedColumnName(int index) throws SQLException {
			if(index < 1 || index > extendedColumns.size()) {
				throw new SQLException("No extended column exists at index " + index);
			} else {
				int i = 1;
				for(Map.Entry<String, ColumnValueProducer> producerEntry : extendedColumns.entrySet()) {
					if(i++ == index) {
						return producerEntry.getKey();
					}
				}
				return null;
			}
		}
	}
	
	/**
	 * Exact-class lookup set used by isSigned for extensions. The double-brace initialiser builds
	 * an anonymous HashSet subclass, which is why the serial warning is suppressed.
	 */
	@SuppressWarnings("serial")
	private static Set<Class> SIGNED_NUMBER_TYPES = new HashSet<Class>() {{
		add(Integer.class);
		add(Long.class);
		add(Short.class);
		add(Byte.class);
		add(Double.class);
		add(Float.class);
		add(BigDecimal.class);
		add(BigInteger.class);
	}};
}
