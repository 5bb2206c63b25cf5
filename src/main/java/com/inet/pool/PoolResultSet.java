package com.inet.pool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Wrapper on every ResultSet produced by a Statement of a pooled connection.
 * <br>
 * Every call checks the connection first and is then passed to the inner
 * ResultSet.
 */
public abstract class PoolResultSet implements ResultSet {

	/**
	 * Every method checks this connection before it touches the inner result set.
	 */
	PoolConnection2 connection;
	/**
	 * The wrapper that produced this result set; getStatement returns it in place of the inner
	 * statement, so callers never reach the raw driver statement.
	 */
	PoolStatementBase statement;
	/**
	 * The inner result set, public and not final, so code in and out of the package can read or
	 * replace it.
	 */
	public ResultSet	resultSet;

	/**
	 * All three references are kept as given, without null checks; a null connection or result set
	 * fails on the first call.
	 */
	PoolResultSet( PoolConnection2 connection, PoolStatementBase statement, ResultSet rs ) {
		this.connection = connection;
		this.statement = statement;
		this.resultSet = rs;
	}

	public boolean absolute( int row ) throws SQLException {
		connection.checkClosed();
		return resultSet.absolute( row );
	}

	public void afterLast() throws SQLException {
		connection.checkClosed();
		resultSet.afterLast();
	}

	public void beforeFirst() throws SQLException {
		connection.checkClosed();
		resultSet.beforeFirst();
	}

	public void cancelRowUpdates() throws SQLException {
		connection.checkClosed();
		resultSet.cancelRowUpdates();
	}

	public void clearWarnings() throws SQLException {
		connection.checkClosed();
		resultSet.clearWarnings();
	}

	/**
	 * Closing checks the connection first, so on a closed connection this throws and the inner
	 * result set is not closed by this call.
	 */
	public void close() throws SQLException {
		connection.checkClosed();
		resultSet.close();
	}

	public void deleteRow() throws SQLException {
		connection.checkClosed();
		resultSet.deleteRow();
	}

	public int findColumn( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.findColumn( columnName );
	}

	public boolean first() throws SQLException {
		connection.checkClosed();
		return resultSet.first();
	}

	public Array getArray( int i ) throws SQLException {
		connection.checkClosed();
		return resultSet.getArray( i );
	}

	public Array getArray( String colName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getArray( colName );
	}

	public InputStream getAsciiStream( int columnIndex ) throws SQLException {
		connection.checkClosed();
		return resultSet.getAsciiStream( columnIndex );
	}

	public InputStream getAsciiStream( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getAsciiStream( columnName );
	}

	public BigDecimal getBigDecimal( int columnIndex ) throws SQLException {
		connection.checkClosed();
		return resultSet.getBigDecimal( columnIndex );
	}

	/**
	 * The scale is passed through unchanged; any rounding is done by the inner driver.
	 */
	public BigDecimal getBigDecimal( String columnName, int scale ) throws SQLException {
		connection.checkClosed();
		return resultSet.getBigDecimal( columnName, scale );
	}

	public BigDecimal getBigDecimal( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getBigDecimal( columnName );
	}

	public BigDecimal getBigDecimal( int columnIndex, int scale ) throws SQLException {
		connection.checkClosed();
		return resultSet.getBigDecimal( columnIndex, scale );
	}

	public InputStream getBinaryStream( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getBinaryStream( columnName );
	}

	public InputStream getBinaryStream( int columnIndex ) throws SQLException {
		connection.checkClosed();
		return resultSet.getBinaryStream( columnIndex );
	}

	public Blob getBlob( String colName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getBlob( colName );
	}

	public Blob getBlob( int i ) throws SQLException {
		connection.checkClosed();
		return resultSet.getBlob( i );
	}

	public boolean getBoolean( int columnIndex ) throws SQLException {
		connection.checkClosed();
		return resultSet.getBoolean( columnIndex );
	}

	public boolean getBoolean( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getBoolean( columnName );
	}

	public byte getByte( int columnIndex ) throws SQLException {
		connection.checkClosed();
		return resultSet.getByte( columnIndex );
	}

	public byte getByte( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getByte( columnName );
	}

	public byte[] getBytes( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getBytes( columnName );
	}

	public byte[] getBytes( int columnIndex ) throws SQLException {
		connection.checkClosed();
		return resultSet.getBytes( columnIndex );
	}

	public Reader getCharacterStream( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getCharacterStream( columnName );
	}

	public Reader getCharacterStream( int columnIndex ) throws SQLException {
		connection.checkClosed();
		return resultSet.getCharacterStream( columnIndex );
	}

	public Clob getClob( String colName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getClob( colName );
	}

	public Clob getClob( int i ) throws SQLException {
		connection.checkClosed();
		return resultSet.getClob( i );
	}

	public int getConcurrency() throws SQLException {
		connection.checkClosed();
		return resultSet.getConcurrency();
	}

	public String getCursorName() throws SQLException {
		connection.checkClosed();
		return resultSet.getCursorName();
	}

	/**
	 * The calendar goes through unchanged, and the inner result set applies it when it builds the
	 * date.
	 */
	public Date getDate( String columnName, Calendar cal ) throws SQLException {
		connection.checkClosed();
		return resultSet.getDate( columnName, cal );
	}

	public Date getDate( int columnIndex, Calendar cal ) throws SQLException {
		connection.checkClosed();
		return resultSet.getDate( columnIndex, cal );
	}

	public Date getDate( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getDate( columnName );
	}

	public Date getDate( int columnIndex ) throws SQLException {
		connection.checkClosed();
		return resultSet.getDate( columnIndex );
	}

	public double getDouble( int columnIndex ) throws SQLException {
		connection.checkClosed();
		return resultSet.getDouble( columnIndex );
	}

	public double getDouble( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getDouble( columnName );
	}

	public int getFetchDirection() throws SQLException {
		connection.checkClosed();
		return resultSet.getFetchDirection();
	}

	public int getFetchSize() throws SQLException {
		connection.checkClosed();
		return resultSet.getFetchSize();
	}

	public float getFloat( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getFloat( columnName );
	}

	public float getFloat( int columnIndex ) throws SQLException {
		connection.checkClosed();
		return resultSet.getFloat( columnIndex );
	}

	public int getInt( int columnIndex ) throws SQLException {
		connection.checkClosed();
		return resultSet.getInt( columnIndex );
	}

	public int getInt( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getInt( columnName );
	}

	public long getLong( int columnIndex ) throws SQLException {
		connection.checkClosed();
		return resultSet.getLong( columnIndex );
	}

	public long getLong( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getLong( columnName );
	}

	/**
	 * The inner metadata is wrapped through the factory with this connection, so its calls are
	 * checked against the same connection as this result set.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		connection.checkClosed();
		ResultSetMetaData r = resultSet.getMetaData();
		return PoolDriver.factory.createPoolResultSetMetaData( connection, r );
	}

	public Object getObject( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getObject( columnName );
	}

	/**
	 * The type map goes through as given to the inner result set.
	 */
	public Object getObject( String colName, Map map ) throws SQLException {
		connection.checkClosed();
		return resultSet.getObject( colName, map );
	}

	public Object getObject( int i, Map map ) throws SQLException {
		connection.checkClosed();
		return resultSet.getObject( i, map );
	}

	public Object getObject( int columnIndex ) throws SQLException {
		connection.checkClosed();
		return resultSet.getObject( columnIndex );
	}

	public Ref getRef( int i ) throws SQLException {
		connection.checkClosed();
		return resultSet.getRef( i );
	}

	public Ref getRef( String colName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getRef( colName );
	}

	public int getRow() throws SQLException {
		connection.checkClosed();
		return resultSet.getRow();
	}

	public short getShort( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getShort( columnName );
	}

	public short getShort( int columnIndex ) throws SQLException {
		connection.checkClosed();
		return resultSet.getShort( columnIndex );
	}

	/**
	 * Returns the pooled wrapper held in the statement field rather than asking the inner result
	 * set, whose own statement belongs to the raw connection.
	 */
	public Statement getStatement() throws SQLException {
		connection.checkClosed();
		return statement;
	}

	public String getString( int columnIndex ) throws SQLException {
		connection.checkClosed();
		return resultSet.getString( columnIndex );
	}

	public String getString( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getString( columnName );
	}

	public Time getTime( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getTime( columnName );
	}

	public Time getTime( int columnIndex, Calendar cal ) throws SQLException {
		connection.checkClosed();
		return resultSet.getTime( columnIndex, cal );
	}

	public Time getTime( int columnIndex ) throws SQLException {
		connection.checkClosed();
		return resultSet.getTime( columnIndex );
	}

	public Time getTime( String columnName, Calendar cal ) throws SQLException {
		connection.checkClosed();
		return resultSet.getTime( columnName, cal );
	}

	public Timestamp getTimestamp( String columnName, Calendar cal ) throws SQLException {
		connection.checkClosed();
		return resultSet.getTimestamp( columnName, cal );
	}

	public Timestamp getTimestamp( int columnIndex, Calendar cal ) throws SQLException {
		connection.checkClosed();
		return resultSet.getTimestamp( columnIndex, cal );
	}

	public Timestamp getTimestamp( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getTimestamp( columnName );
	}

	public Timestamp getTimestamp( int columnIndex ) throws SQLException {
		connection.checkClosed();
		return resultSet.getTimestamp( columnIndex );
	}

	public int getType() throws SQLException {
		connection.checkClosed();
		return resultSet.getType();
	}

	/**
	 * Forwarded like every other getter; the stream returned is the inner driver's own object and
	 * is not wrapped.
	 */
	public InputStream getUnicodeStream( int columnIndex ) throws SQLException {
		connection.checkClosed();
		return resultSet.getUnicodeStream( columnIndex );
	}

	public InputStream getUnicodeStream( String columnName ) throws SQLException {
		connection.checkClosed();
		return resultSet.getUnicodeStream( columnName );
	}

	public SQLWarning getWarnings() throws SQLException {
		connection.checkClosed();
		return resultSet.getWarnings();
	}

	public void insertRow() throws SQLException {
		connection.checkClosed();
		resultSet.insertRow();
	}

	public boolean isAfterLast() throws SQLException {
		connection.checkClosed();
		return resultSet.isAfterLast();
	}

	public boolean isBeforeFirst() throws SQLException {
		connection.checkClosed();
		return resultSet.isBeforeFirst();
	}

	public boolean isFirst() throws SQLException {
		connection.checkClosed();
		return resultSet.isFirst();
	}

	public boolean isLast() throws SQLException {
		connection.checkClosed();
		return resultSet.isLast();
	}

	public boolean last() throws SQLException {
		connection.checkClosed();
		return resultSet.last();
	}

	public void moveToCurrentRow() throws SQLException {
		connection.checkClosed();
		resultSet.moveToCurrentRow();
	}

	public void moveToInsertRow() throws SQLException {
		connection.checkClosed();
		resultSet.moveToInsertRow();
	}

	/**
	 * Row movement and all reads share the inner cursor, so the order of calls on this wrapper is
	 * the order seen by the driver.
	 */
	public boolean next() throws SQLException {
		connection.checkClosed();
		return resultSet.next();
	}

	public boolean previous() throws SQLException {
		connection.checkClosed();
		return resultSet.previous();
	}

	public void refreshRow() throws SQLException {
		connection.checkClosed();
		resultSet.refreshRow();
	}

	public boolean relative( int rows ) throws SQLException {
		connection.checkClosed();
		return resultSet.relative( rows );
	}

	public boolean rowDeleted() throws SQLException {
		connection.checkClosed();
		return resultSet.rowDeleted();
	}

	public boolean rowInserted() throws SQLException {
		connection.checkClosed();
		return resultSet.rowInserted();
	}

	public boolean rowUpdated() throws SQLException {
		connection.checkClosed();
		return resultSet.rowUpdated();
	}

	public void setFetchDirection( int direction ) throws SQLException {
		connection.checkClosed();
		resultSet.setFetchDirection( direction );
	}

	public void setFetchSize( int rows ) throws SQLException {
		connection.checkClosed();
		resultSet.setFetchSize( rows );
	}

	/**
	 * The length is passed through unchanged, and the stream is read by the inner driver, not by
	 * this wrapper.
	 */
	public void updateAsciiStream( int columnIndex, InputStream x, int length ) throws SQLException {
		connection.checkClosed();
		resultSet.updateAsciiStream( columnIndex, x, length );
	}

	public void updateAsciiStream( String columnName, InputStream x, int length ) throws SQLException {
		connection.checkClosed();
		resultSet.updateAsciiStream( columnName, x, length );
	}

	public void updateBigDecimal( int columnIndex, BigDecimal x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateBigDecimal( columnIndex, x );
	}

	public void updateBigDecimal( String columnName, BigDecimal x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateBigDecimal( columnName, x );
	}

	public void updateBinaryStream( String columnName, InputStream x, int length ) throws SQLException {
		connection.checkClosed();
		resultSet.updateBinaryStream( columnName, x, length );
	}

	public void updateBinaryStream( int columnIndex, InputStream x, int length ) throws SQLException {
		connection.checkClosed();
		resultSet.updateBinaryStream( columnIndex, x, length );
	}

	public void updateBoolean( int columnIndex, boolean x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateBoolean( columnIndex, x );
	}

	public void updateBoolean( String columnName, boolean x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateBoolean( columnName, x );
	}

	public void updateByte( String columnName, byte x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateByte( columnName, x );
	}

	public void updateByte( int columnIndex, byte x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateByte( columnIndex, x );
	}

	public void updateBytes( String columnName, byte[] x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateBytes( columnName, x );
	}

	public void updateBytes( int columnIndex, byte[] x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateBytes( columnIndex, x );
	}

	public void updateCharacterStream( String columnName, Reader reader, int length ) throws SQLException {
		connection.checkClosed();
		resultSet.updateCharacterStream( columnName, reader, length );
	}

	public void updateCharacterStream( int columnIndex, Reader x, int length ) throws SQLException {
		connection.checkClosed();
		resultSet.updateCharacterStream( columnIndex, x, length );
	}

	public void updateDate( String columnName, Date x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateDate( columnName, x );
	}

	public void updateDate( int columnIndex, Date x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateDate( columnIndex, x );
	}

	public void updateDouble( int columnIndex, double x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateDouble( columnIndex, x );
	}

	public void updateDouble( String columnName, double x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateDouble( columnName, x );
	}

	public void updateFloat( int columnIndex, float x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateFloat( columnIndex, x );
	}

	public void updateFloat( String columnName, float x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateFloat( columnName, x );
	}

	public void updateInt( int columnIndex, int x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateInt( columnIndex, x );
	}

	public void updateInt( String columnName, int x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateInt( columnName, x );
	}

	public void updateLong( int columnIndex, long x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateLong( columnIndex, x );
	}

	public void updateLong( String columnName, long x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateLong( columnName, x );
	}

	public void updateNull( String columnName ) throws SQLException {
		connection.checkClosed();
		resultSet.updateNull( columnName );
	}

	public void updateNull( int columnIndex ) throws SQLException {
		connection.checkClosed();
		resultSet.updateNull( columnIndex );
	}

	/**
	 * The scale goes through unchanged to the inner updateObject.
	 */
	public void updateObject( int columnIndex, Object x, int scale ) throws SQLException {
		connection.checkClosed();
		resultSet.updateObject( columnIndex, x, scale );
	}

	public void updateObject( String columnName, Object x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateObject( columnName, x );
	}

	public void updateObject( String columnName, Object x, int scale ) throws SQLException {
		connection.checkClosed();
		resultSet.updateObject( columnName, x, scale );
	}

	public void updateObject( int columnIndex, Object x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateObject( columnIndex, x );
	}

	/**
	 * Pending column updates are held by the inner result set; this call only forwards the commit
	 * of that row.
	 */
	public void updateRow() throws SQLException {
		connection.checkClosed();
		resultSet.updateRow();
	}

	public void updateShort( int columnIndex, short x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateShort( columnIndex, x );
	}

	public void updateShort( String columnName, short x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateShort( columnName, x );
	}

	public void updateString( String columnName, String x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateString( columnName, x );
	}

	public void updateString( int columnIndex, String x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateString( columnIndex, x );
	}

	public void updateTime( int columnIndex, Time x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateTime( columnIndex, x );
	}

	public void updateTime( String columnName, Time x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateTime( columnName, x );
	}

	public void updateTimestamp( int columnIndex, Timestamp x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateTimestamp( columnIndex, x );
	}

	public void updateTimestamp( String columnName, Timestamp x ) throws SQLException {
		connection.checkClosed();
		resultSet.updateTimestamp( columnName, x );
	}

	/**
	 * Reflects the last getter, and that getter read from the same inner result set, so the answer
	 * matches.
	 */
	public boolean wasNull() throws SQLException {
		connection.checkClosed();
		return resultSet.wasNull();
	}
}
