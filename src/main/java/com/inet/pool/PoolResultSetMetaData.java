/*
 * Guards the column metadata of a pooled connection's result set. Each method first calls
 * checkOpen on the PoolConnection and only then passes the same arguments to the inner metadata,
 * returning its answer unchanged. If checkOpen throws, the inner metadata is never reached. The
 * wrapper keeps no state of its own beyond the two references set in the constructor.
 */
package com.inet.pool;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Wrapper on a ResultSetMetaData of a pooled connection. Every call checks the
 * connection first and is then passed to the inner metadata.
 */
class PoolResultSetMetaData implements ResultSetMetaData {

	/**
	 * Every method checks this connection before it touches the inner metadata.
	 */
	PoolConnection connection;

	/**
	 * The inner metadata.
	 */
	ResultSetMetaData metaData;

	/**
	 * PoolDriver.createPoolResultSetMetaData returns null itself for null metadata, so a wrapper
	 * created there always holds a non-null inner metadata.
	 */
	PoolResultSetMetaData( PoolConnection connection, ResultSetMetaData metaData ) {
		this.connection = connection;
		this.metaData = metaData;
	}

	public String getCatalogName( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.getCatalogName( column );
	}

	public String getColumnClassName( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.getColumnClassName( column );
	}

	/**
	 * Column indexes are not checked in this class, here or in the other methods; the inner
	 * metadata decides what is out of range.
	 */
	public int getColumnCount() throws SQLException {
		connection.checkOpen();
		return metaData.getColumnCount();
	}

	public int getColumnDisplaySize( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.getColumnDisplaySize( column );
	}

	public String getColumnLabel( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.getColumnLabel( column );
	}

	public String getColumnName( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.getColumnName( column );
	}

	public int getColumnType( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.getColumnType( column );
	}

	public String getColumnTypeName( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.getColumnTypeName( column );
	}

	public int getPrecision( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.getPrecision( column );
	}

	public int getScale( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.getScale( column );
	}

	public String getSchemaName( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.getSchemaName( column );
	}

	public String getTableName( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.getTableName( column );
	}

	public boolean isAutoIncrement( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.isAutoIncrement( column );
	}

	public boolean isCaseSensitive( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.isCaseSensitive( column );
	}

	public boolean isCurrency( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.isCurrency( column );
	}

	public boolean isDefinitelyWritable( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.isDefinitelyWritable( column );
	}

	/**
	 * Passes through the inner int code, one of ResultSetMetaData.columnNoNulls, columnNullable or
	 * columnNullableUnknown.
	 */
	public int isNullable( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.isNullable( column );
	}

	public boolean isReadOnly( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.isReadOnly( column );
	}

	public boolean isSearchable( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.isSearchable( column );
	}

	public boolean isSigned( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.isSigned( column );
	}

	public boolean isWritable( int column ) throws SQLException {
		connection.checkOpen();
		return metaData.isWritable( column );
	}

	/**
	 * Only the inner metadata is asked, so the answer concerns the driver's object beneath and not
	 * this wrapper's own class.
	 */
	public boolean isWrapperFor( Class<?> iface ) throws SQLException {
		connection.checkOpen();
		return metaData.isWrapperFor( iface );
	}

	/**
	 * Delegated as is, so an object unwrapped here comes from the inner metadata and is not
	 * wrapped by the pool.
	 */
	public <T> T unwrap( Class<T> iface ) throws SQLException {
		connection.checkOpen();
		return metaData.unwrap( iface );
	}
}
