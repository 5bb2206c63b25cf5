/*
 * Gives JDBC callers a ResultSet whose behaviour is the driver's own, except that each call first
 * asks the owning pooled connection to confirm it is usable. No cursor, row or column state is
 * kept here: reads, cursor moves and staged updates all act on the single inner result set. Two
 * results are swapped for pool objects. getStatement hands back the pool's statement wrapper, and
 * getMetaData builds a metadata wrapper through the driver factory. Every other getter returns the
 * driver's own object, such as a Blob, stream or Array, without a wrapper.
 */
package com.inet.pool;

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
import java.util.Map;

/**
 * Wrapper on every ResultSet produced by a Statement of a pooled connection.
 * <br>
 * Every call checks the connection first and is then passed to the inner
 * ResultSet.
 */
public class PoolResultSet implements ResultSet {

	/**
	 * Owning pooled connection. Each method calls its checkOpen before touching resultSet, so an
	 * exception from that check ends the call before the inner result set sees it. getMetaData
	 * also passes it on to the factory.
	 */
	PoolConnection connection;
	/**
	 * Pool-side statement that produced this result set. It is returned as is by getStatement, so
	 * callers navigating back from a row get the pool wrapper rather than the driver's statement.
	 */
	PoolStatementBase statement;
	/**
	 * Public, so pool code can reach the driver's result set directly. Calls made through this
	 * field skip the checkOpen step that the wrapper methods perform.
	 */
	public ResultSet	resultSet;

	/**
	 * Package-private, so only pool code creates these, for example a statement wrapper handing
	 * over what its driver statement returned. The three references are stored as given without
	 * checks. A null rs would first show up as a NullPointerException in the first method called
	 * after checkOpen passes.
	 */
	PoolResultSet( PoolConnection connection, PoolStatementBase statement, ResultSet rs ) {
		this.connection = connection;
		this.statement = statement;
		this.resultSet = rs;
	}

	/**
	 * The cursor position lives only in the inner result set, and row is forwarded unchanged.
	 * absolute(-1) moves to the last row exactly as the driver would, and its boolean result tells
	 * whether the cursor now sits on a row.
	 */
	public boolean absolute( int row ) throws SQLException {
		connection.checkOpen();
		return resultSet.absolute( row );
	}

	/**
	 * afterLast and beforeFirst move the inner cursor off the rows. A following next() or
	 * previous() then starts from that end, because no position is cached here.
	 */
	public void afterLast() throws SQLException {
		connection.checkOpen();
		resultSet.afterLast();
	}

	public void beforeFirst() throws SQLException {
		connection.checkOpen();
		resultSet.beforeFirst();
	}

	/**
	 * Values staged by the update methods below are held by the inner result set. This call
	 * discards them there, and nothing here needs resetting.
	 */
	public void cancelRowUpdates() throws SQLException {
		connection.checkOpen();
		resultSet.cancelRowUpdates();
	}

	/**
	 * Clears the warning chain of the inner result set. getWarnings reads that same chain, so
	 * after this call it reflects only warnings raised afterwards.
	 */
	public void clearWarnings() throws SQLException {
		connection.checkOpen();
		resultSet.clearWarnings();
	}

	/**
	 * Closes only the inner result set. The statement and connection fields are left untouched,
	 * and since checkOpen runs first, the close is forwarded only once that check has returned
	 * normally.
	 */
	public void close() throws SQLException {
		connection.checkOpen();
		resultSet.close();
	}

	public void deleteRow() throws SQLException {
		connection.checkOpen();
		resultSet.deleteRow();
	}

	/**
	 * The name-to-index lookup, including how the name is matched, is done entirely by the driver.
	 * The index it returns can be used with the int overloads of this class.
	 */
	public int findColumn( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.findColumn( columnName );
	}

	public boolean first() throws SQLException {
		connection.checkOpen();
		return resultSet.first();
	}

	public Array getArray( int i ) throws SQLException {
		connection.checkOpen();
		return resultSet.getArray( i );
	}

	public Array getArray( String colName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getArray( colName );
	}

	public InputStream getAsciiStream( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getAsciiStream( columnIndex );
	}

	public InputStream getAsciiStream( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getAsciiStream( columnName );
	}

	/**
	 * The one-argument and two-argument getBigDecimal overloads each forward to the overload with
	 * the same parameters. The scale given is passed unchanged, so getBigDecimal(1, 2) asks the
	 * driver for column 1 at scale 2.
	 */
	public BigDecimal getBigDecimal( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getBigDecimal( columnIndex );
	}

	public BigDecimal getBigDecimal( String columnName, int scale ) throws SQLException {
		connection.checkOpen();
		return resultSet.getBigDecimal( columnName, scale );
	}

	public BigDecimal getBigDecimal( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getBigDecimal( columnName );
	}

	public BigDecimal getBigDecimal( int columnIndex, int scale ) throws SQLException {
		connection.checkOpen();
		return resultSet.getBigDecimal( columnIndex, scale );
	}

	public InputStream getBinaryStream( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getBinaryStream( columnName );
	}

	public InputStream getBinaryStream( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getBinaryStream( columnIndex );
	}

	/**
	 * The Blob comes straight from the driver and is not wrapped. Later calls on it do not go
	 * through checkOpen. The same holds for the Clob, Array, Ref and stream getters.
	 */
	public Blob getBlob( String colName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getBlob( colName );
	}

	public Blob getBlob( int i ) throws SQLException {
		connection.checkOpen();
		return resultSet.getBlob( i );
	}

	/**
	 * Typed getters such as this one leave type conversion to the driver. A later wasNull call
	 * reports on whichever getter last reached the inner result set.
	 */
	public boolean getBoolean( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getBoolean( columnIndex );
	}

	public boolean getBoolean( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getBoolean( columnName );
	}

	public byte getByte( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getByte( columnIndex );
	}

	public byte getByte( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getByte( columnName );
	}

	public byte[] getBytes( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getBytes( columnName );
	}

	public byte[] getBytes( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getBytes( columnIndex );
	}

	public Reader getCharacterStream( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getCharacterStream( columnName );
	}

	public Reader getCharacterStream( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getCharacterStream( columnIndex );
	}

	public Clob getClob( String colName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getClob( colName );
	}

	public Clob getClob( int i ) throws SQLException {
		connection.checkOpen();
		return resultSet.getClob( i );
	}

	/**
	 * Concurrency, type, holdability, cursor name and fetch settings are all read from the inner
	 * result set. This wrapper stores none of them.
	 */
	public int getConcurrency() throws SQLException {
		connection.checkOpen();
		return resultSet.getConcurrency();
	}

	public String getCursorName() throws SQLException {
		connection.checkOpen();
		return resultSet.getCursorName();
	}

	/**
	 * Calendar-taking date, time and timestamp getters pass cal through unchanged, so the driver
	 * alone decides how the zone in cal shapes the returned value.
	 */
	public Date getDate( String columnName, Calendar cal ) throws SQLException {
		connection.checkOpen();
		return resultSet.getDate( columnName, cal );
	}

	public Date getDate( int columnIndex, Calendar cal ) throws SQLException {
		connection.checkOpen();
		return resultSet.getDate( columnIndex, cal );
	}

	public Date getDate( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getDate( columnName );
	}

	public Date getDate( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getDate( columnIndex );
	}

	public double getDouble( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getDouble( columnIndex );
	}

	public double getDouble( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getDouble( columnName );
	}

	public int getFetchDirection() throws SQLException {
		connection.checkOpen();
		return resultSet.getFetchDirection();
	}

	public int getFetchSize() throws SQLException {
		connection.checkOpen();
		return resultSet.getFetchSize();
	}

	public float getFloat( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getFloat( columnName );
	}

	public float getFloat( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getFloat( columnIndex );
	}

	public int getInt( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getInt( columnIndex );
	}

	public int getInt( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getInt( columnName );
	}

	public long getLong( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getLong( columnIndex );
	}

	public long getLong( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getLong( columnName );
	}

	/**
	 * Unlike the other getters, this one wraps its result. The driver's metadata and this
	 * wrapper's connection go to PoolDriver.factory, and whatever object the factory builds is
	 * returned.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		connection.checkOpen();
		return PoolDriver.factory.createPoolResultSetMetaData( connection, resultSet.getMetaData() );
	}

	public Object getObject( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getObject( columnName );
	}

	/**
	 * The Map is a raw type. Both name and index forms pass it unchanged, so the type-mapping
	 * rules are those of the driver.
	 */
	public Object getObject( String colName, Map map ) throws SQLException {
		connection.checkOpen();
		return resultSet.getObject( colName, map );
	}

	public Object getObject( int i, Map map ) throws SQLException {
		connection.checkOpen();
		return resultSet.getObject( i, map );
	}

	public Object getObject( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getObject( columnIndex );
	}

	public Ref getRef( int i ) throws SQLException {
		connection.checkOpen();
		return resultSet.getRef( i );
	}

	public Ref getRef( String colName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getRef( colName );
	}

	/**
	 * Row numbers come from the inner cursor. Since every cursor move in this class is forwarded,
	 * getRow matches what the driver would report for the same sequence of calls.
	 */
	public int getRow() throws SQLException {
		connection.checkOpen();
		return resultSet.getRow();
	}

	public short getShort( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getShort( columnName );
	}

	public short getShort( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getShort( columnIndex );
	}

	/**
	 * Returns the stored pool statement instead of calling resultSet.getStatement(). A caller that
	 * closes or reuses the returned statement therefore goes through the pool wrapper.
	 */
	public Statement getStatement() throws SQLException {
		connection.checkOpen();
		return statement;
	}

	public String getString( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getString( columnIndex );
	}

	public String getString( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getString( columnName );
	}

	public Time getTime( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getTime( columnName );
	}

	public Time getTime( int columnIndex, Calendar cal ) throws SQLException {
		connection.checkOpen();
		return resultSet.getTime( columnIndex, cal );
	}

	public Time getTime( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getTime( columnIndex );
	}

	public Time getTime( String columnName, Calendar cal ) throws SQLException {
		connection.checkOpen();
		return resultSet.getTime( columnName, cal );
	}

	public Timestamp getTimestamp( String columnName, Calendar cal ) throws SQLException {
		connection.checkOpen();
		return resultSet.getTimestamp( columnName, cal );
	}

	public Timestamp getTimestamp( int columnIndex, Calendar cal ) throws SQLException {
		connection.checkOpen();
		return resultSet.getTimestamp( columnIndex, cal );
	}

	public Timestamp getTimestamp( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getTimestamp( columnName );
	}

	public Timestamp getTimestamp( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getTimestamp( columnIndex );
	}

	public int getType() throws SQLException {
		connection.checkOpen();
		return resultSet.getType();
	}

	/**
	 * Forwarded like the other stream getters. The InputStream is the driver's own, so reading it
	 * depends on the inner result set still being usable.
	 */
	public InputStream getUnicodeStream( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getUnicodeStream( columnIndex );
	}

	public InputStream getUnicodeStream( String columnName ) throws SQLException {
		connection.checkOpen();
		return resultSet.getUnicodeStream( columnName );
	}

	/**
	 * The warning chain is the inner result set's own object. Walking it with getNextWarning does
	 * not pass through this wrapper.
	 */
	public SQLWarning getWarnings() throws SQLException {
		connection.checkOpen();
		return resultSet.getWarnings();
	}

	/**
	 * insertRow writes the row built on the insert row. The usual order is moveToInsertRow, then
	 * update calls, then insertRow, then moveToCurrentRow, and each step is forwarded in turn to
	 * the same inner result set.
	 */
	public void insertRow() throws SQLException {
		connection.checkOpen();
		resultSet.insertRow();
	}

	public boolean isAfterLast() throws SQLException {
		connection.checkOpen();
		return resultSet.isAfterLast();
	}

	public boolean isBeforeFirst() throws SQLException {
		connection.checkOpen();
		return resultSet.isBeforeFirst();
	}

	public boolean isFirst() throws SQLException {
		connection.checkOpen();
		return resultSet.isFirst();
	}

	public boolean isLast() throws SQLException {
		connection.checkOpen();
		return resultSet.isLast();
	}

	public boolean last() throws SQLException {
		connection.checkOpen();
		return resultSet.last();
	}

	public void moveToCurrentRow() throws SQLException {
		connection.checkOpen();
		resultSet.moveToCurrentRow();
	}

	/**
	 * Switching to the insert row and back is handled by the inner result set. Values staged there
	 * are not seen by this class.
	 */
	public void moveToInsertRow() throws SQLException {
		connection.checkOpen();
		resultSet.moveToInsertRow();
	}

	/**
	 * Each call to next repeats the connection check, so a loop over many rows runs checkOpen once
	 * per row. Once the rows run out, next returns whatever the inner result set returns.
	 */
	public boolean next() throws SQLException {
		connection.checkOpen();
		return resultSet.next();
	}

	public boolean previous() throws SQLException {
		connection.checkOpen();
		return resultSet.previous();
	}

	/**
	 * Re-reads the current row in the inner result set. Any cached values involved belong to the
	 * driver, not to this wrapper.
	 */
	public void refreshRow() throws SQLException {
		connection.checkOpen();
		resultSet.refreshRow();
	}

	/**
	 * rows is relative to the inner cursor. If the cursor is on row 5, relative(-2) moves it to
	 * row 3 and relative(0) leaves it there.
	 */
	public boolean relative( int rows ) throws SQLException {
		connection.checkOpen();
		return resultSet.relative( rows );
	}

	/**
	 * rowDeleted, rowInserted and rowUpdated report what the inner result set detected for the
	 * current row. Their answers depend on the driver alone.
	 */
	public boolean rowDeleted() throws SQLException {
		connection.checkOpen();
		return resultSet.rowDeleted();
	}

	public boolean rowInserted() throws SQLException {
		connection.checkOpen();
		return resultSet.rowInserted();
	}

	public boolean rowUpdated() throws SQLException {
		connection.checkOpen();
		return resultSet.rowUpdated();
	}

	/**
	 * Fetch hints are only forwarded. A later getFetchDirection or getFetchSize returns whatever
	 * the driver kept, which need not be the value set here.
	 */
	public void setFetchDirection( int direction ) throws SQLException {
		connection.checkOpen();
		resultSet.setFetchDirection( direction );
	}

	public void setFetchSize( int rows ) throws SQLException {
		connection.checkOpen();
		resultSet.setFetchSize( rows );
	}

	/**
	 * The int-length stream updates forward to the driver's int-length methods, and the
	 * long-length ones further down forward to its long-length methods. No length is converted
	 * along the way.
	 */
	public void updateAsciiStream( int columnIndex, InputStream x, int length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateAsciiStream( columnIndex, x, length );
	}

	public void updateAsciiStream( String columnName, InputStream x, int length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateAsciiStream( columnName, x, length );
	}

	public void updateBigDecimal( int columnIndex, BigDecimal x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateBigDecimal( columnIndex, x );
	}

	public void updateBigDecimal( String columnName, BigDecimal x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateBigDecimal( columnName, x );
	}

	public void updateBinaryStream( String columnName, InputStream x, int length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateBinaryStream( columnName, x, length );
	}

	public void updateBinaryStream( int columnIndex, InputStream x, int length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateBinaryStream( columnIndex, x, length );
	}

	public void updateBoolean( int columnIndex, boolean x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateBoolean( columnIndex, x );
	}

	public void updateBoolean( String columnName, boolean x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateBoolean( columnName, x );
	}

	public void updateByte( String columnName, byte x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateByte( columnName, x );
	}

	public void updateByte( int columnIndex, byte x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateByte( columnIndex, x );
	}

	public void updateBytes( String columnName, byte[] x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateBytes( columnName, x );
	}

	public void updateBytes( int columnIndex, byte[] x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateBytes( columnIndex, x );
	}

	public void updateCharacterStream( String columnName, Reader reader, int length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateCharacterStream( columnName, reader, length );
	}

	public void updateCharacterStream( int columnIndex, Reader x, int length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateCharacterStream( columnIndex, x, length );
	}

	public void updateDate( String columnName, Date x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateDate( columnName, x );
	}

	public void updateDate( int columnIndex, Date x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateDate( columnIndex, x );
	}

	public void updateDouble( int columnIndex, double x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateDouble( columnIndex, x );
	}

	public void updateDouble( String columnName, double x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateDouble( columnName, x );
	}

	public void updateFloat( int columnIndex, float x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateFloat( columnIndex, x );
	}

	public void updateFloat( String columnName, float x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateFloat( columnName, x );
	}

	public void updateInt( int columnIndex, int x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateInt( columnIndex, x );
	}

	public void updateInt( String columnName, int x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateInt( columnName, x );
	}

	public void updateLong( int columnIndex, long x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateLong( columnIndex, x );
	}

	public void updateLong( String columnName, long x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateLong( columnName, x );
	}

	/**
	 * Stages an SQL NULL in the inner result set. The value reaches the database only through
	 * updateRow or insertRow.
	 */
	public void updateNull( String columnName ) throws SQLException {
		connection.checkOpen();
		resultSet.updateNull( columnName );
	}

	public void updateNull( int columnIndex ) throws SQLException {
		connection.checkOpen();
		resultSet.updateNull( columnIndex );
	}

	/**
	 * The scale overloads of updateObject forward scale unchanged, so updateObject(2, value, 4)
	 * asks the driver to use scale 4 for column 2.
	 */
	public void updateObject( int columnIndex, Object x, int scale ) throws SQLException {
		connection.checkOpen();
		resultSet.updateObject( columnIndex, x, scale );
	}

	public void updateObject( String columnName, Object x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateObject( columnName, x );
	}

	public void updateObject( String columnName, Object x, int scale ) throws SQLException {
		connection.checkOpen();
		resultSet.updateObject( columnName, x, scale );
	}

	public void updateObject( int columnIndex, Object x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateObject( columnIndex, x );
	}

	/**
	 * Sends the values staged for the current row by the inner result set to the database. If the
	 * driver rejects them, the SQLException passes straight through to the caller.
	 */
	public void updateRow() throws SQLException {
		connection.checkOpen();
		resultSet.updateRow();
	}

	public void updateShort( int columnIndex, short x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateShort( columnIndex, x );
	}

	public void updateShort( String columnName, short x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateShort( columnName, x );
	}

	public void updateString( String columnName, String x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateString( columnName, x );
	}

	public void updateString( int columnIndex, String x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateString( columnIndex, x );
	}

	public void updateTime( int columnIndex, Time x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateTime( columnIndex, x );
	}

	public void updateTime( String columnName, Time x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateTime( columnName, x );
	}

	public void updateTimestamp( int columnIndex, Timestamp x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateTimestamp( columnIndex, x );
	}

	public void updateTimestamp( String columnName, Timestamp x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateTimestamp( columnName, x );
	}

	/**
	 * Answers for the last value read from the inner result set. Because every getter here reads
	 * from that same object, the pairing of a getter with wasNull behaves exactly as on the
	 * driver.
	 */
	public boolean wasNull() throws SQLException {
		connection.checkOpen();
		return resultSet.wasNull();
	}

	/**
	 * Methods from this point on, such as the N-string, RowId, SQLXML and URL accessors and the
	 * long-length and lengthless updates, follow the same check-then-forward pattern as the
	 * methods above.
	 */
	public int getHoldability() throws SQLException {
		connection.checkOpen();
		return resultSet.getHoldability();
	}

	public Reader getNCharacterStream( String columnLabel ) throws SQLException {
		connection.checkOpen();
		return resultSet.getNCharacterStream( columnLabel );
	}

	public Reader getNCharacterStream( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getNCharacterStream( columnIndex );
	}

	public NClob getNClob( String columnLabel ) throws SQLException {
		connection.checkOpen();
		return resultSet.getNClob( columnLabel );
	}

	public NClob getNClob( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getNClob( columnIndex );
	}

	public String getNString( String columnLabel ) throws SQLException {
		connection.checkOpen();
		return resultSet.getNString( columnLabel );
	}

	public String getNString( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getNString( columnIndex );
	}

	/**
	 * The requested Class is passed through, so both the conversion and the returned T come from
	 * the driver. A type it cannot supply ends in its SQLException.
	 */
	public <T> T getObject( String columnLabel, Class<T> type ) throws SQLException {
		connection.checkOpen();
		return resultSet.getObject( columnLabel, type );
	}

	public <T> T getObject( int columnIndex, Class<T> type ) throws SQLException {
		connection.checkOpen();
		return resultSet.getObject( columnIndex, type );
	}

	public RowId getRowId( String columnLabel ) throws SQLException {
		connection.checkOpen();
		return resultSet.getRowId( columnLabel );
	}

	public RowId getRowId( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getRowId( columnIndex );
	}

	public SQLXML getSQLXML( String columnLabel ) throws SQLException {
		connection.checkOpen();
		return resultSet.getSQLXML( columnLabel );
	}

	public SQLXML getSQLXML( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getSQLXML( columnIndex );
	}

	public URL getURL( String columnLabel ) throws SQLException {
		connection.checkOpen();
		return resultSet.getURL( columnLabel );
	}

	public URL getURL( int columnIndex ) throws SQLException {
		connection.checkOpen();
		return resultSet.getURL( columnIndex );
	}

	/**
	 * Reports whether the inner result set is closed. Because checkOpen runs first, this answer is
	 * reached only when the connection check returns normally.
	 */
	public boolean isClosed() throws SQLException {
		connection.checkOpen();
		return resultSet.isClosed();
	}

	public void updateArray( String columnLabel, Array x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateArray( columnLabel, x );
	}

	public void updateArray( int columnIndex, Array x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateArray( columnIndex, x );
	}

	public void updateAsciiStream( String columnLabel, InputStream x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateAsciiStream( columnLabel, x );
	}

	/**
	 * The long length is forwarded to the driver's long overload without narrowing. A length of
	 * 3000000000L stays 3000000000L instead of being squeezed into an int.
	 */
	public void updateAsciiStream( String columnLabel, InputStream x, long length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateAsciiStream( columnLabel, x, length );
	}

	public void updateAsciiStream( int columnIndex, InputStream x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateAsciiStream( columnIndex, x );
	}

	public void updateAsciiStream( int columnIndex, InputStream x, long length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateAsciiStream( columnIndex, x, length );
	}

	public void updateBinaryStream( String columnLabel, InputStream x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateBinaryStream( columnLabel, x );
	}

	public void updateBinaryStream( String columnLabel, InputStream x, long length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateBinaryStream( columnLabel, x, length );
	}

	public void updateBinaryStream( int columnIndex, InputStream x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateBinaryStream( columnIndex, x );
	}

	public void updateBinaryStream( int columnIndex, InputStream x, long length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateBinaryStream( columnIndex, x, length );
	}

	/**
	 * The Blob, InputStream and InputStream-with-length variants each forward to the matching
	 * driver overload. Which one is called decides whether a length is sent at all.
	 */
	public void updateBlob( String columnLabel, Blob x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateBlob( columnLabel, x );
	}

	public void updateBlob( String columnLabel, InputStream inputStream ) throws SQLException {
		connection.checkOpen();
		resultSet.updateBlob( columnLabel, inputStream );
	}

	public void updateBlob( String columnLabel, InputStream inputStream, long length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateBlob( columnLabel, inputStream, length );
	}

	public void updateBlob( int columnIndex, Blob x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateBlob( columnIndex, x );
	}

	public void updateBlob( int columnIndex, InputStream inputStream ) throws SQLException {
		connection.checkOpen();
		resultSet.updateBlob( columnIndex, inputStream );
	}

	public void updateBlob( int columnIndex, InputStream inputStream, long length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateBlob( columnIndex, inputStream, length );
	}

	public void updateCharacterStream( String columnLabel, Reader reader ) throws SQLException {
		connection.checkOpen();
		resultSet.updateCharacterStream( columnLabel, reader );
	}

	public void updateCharacterStream( String columnLabel, Reader reader, long length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateCharacterStream( columnLabel, reader, length );
	}

	public void updateCharacterStream( int columnIndex, Reader x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateCharacterStream( columnIndex, x );
	}

	public void updateCharacterStream( int columnIndex, Reader x, long length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateCharacterStream( columnIndex, x, length );
	}

	public void updateClob( String columnLabel, Clob x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateClob( columnLabel, x );
	}

	public void updateClob( String columnLabel, Reader reader ) throws SQLException {
		connection.checkOpen();
		resultSet.updateClob( columnLabel, reader );
	}

	public void updateClob( String columnLabel, Reader reader, long length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateClob( columnLabel, reader, length );
	}

	public void updateClob( int columnIndex, Clob x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateClob( columnIndex, x );
	}

	public void updateClob( int columnIndex, Reader reader ) throws SQLException {
		connection.checkOpen();
		resultSet.updateClob( columnIndex, reader );
	}

	public void updateClob( int columnIndex, Reader reader, long length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateClob( columnIndex, reader, length );
	}

	/**
	 * The lengthless reader variants leave it to the driver to read the Reader until it ends.
	 * Those taking a long length pass that length through.
	 */
	public void updateNCharacterStream( String columnLabel, Reader reader ) throws SQLException {
		connection.checkOpen();
		resultSet.updateNCharacterStream( columnLabel, reader );
	}

	public void updateNCharacterStream( String columnLabel, Reader reader, long length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateNCharacterStream( columnLabel, reader, length );
	}

	public void updateNCharacterStream( int columnIndex, Reader x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateNCharacterStream( columnIndex, x );
	}

	public void updateNCharacterStream( int columnIndex, Reader x, long length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateNCharacterStream( columnIndex, x, length );
	}

	public void updateNClob( String columnLabel, NClob nClob ) throws SQLException {
		connection.checkOpen();
		resultSet.updateNClob( columnLabel, nClob );
	}

	public void updateNClob( String columnLabel, Reader reader ) throws SQLException {
		connection.checkOpen();
		resultSet.updateNClob( columnLabel, reader );
	}

	public void updateNClob( String columnLabel, Reader reader, long length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateNClob( columnLabel, reader, length );
	}

	public void updateNClob( int columnIndex, NClob nClob ) throws SQLException {
		connection.checkOpen();
		resultSet.updateNClob( columnIndex, nClob );
	}

	public void updateNClob( int columnIndex, Reader reader ) throws SQLException {
		connection.checkOpen();
		resultSet.updateNClob( columnIndex, reader );
	}

	public void updateNClob( int columnIndex, Reader reader, long length ) throws SQLException {
		connection.checkOpen();
		resultSet.updateNClob( columnIndex, reader, length );
	}

	/**
	 * Stages a national-character string in the inner result set, like updateString above.
	 * Committing it still needs updateRow or insertRow.
	 */
	public void updateNString( String columnLabel, String nString ) throws SQLException {
		connection.checkOpen();
		resultSet.updateNString( columnLabel, nString );
	}

	public void updateNString( int columnIndex, String nString ) throws SQLException {
		connection.checkOpen();
		resultSet.updateNString( columnIndex, nString );
	}

	public void updateRef( String columnLabel, Ref x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateRef( columnLabel, x );
	}

	public void updateRef( int columnIndex, Ref x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateRef( columnIndex, x );
	}

	public void updateRowId( String columnLabel, RowId x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateRowId( columnLabel, x );
	}

	public void updateRowId( int columnIndex, RowId x ) throws SQLException {
		connection.checkOpen();
		resultSet.updateRowId( columnIndex, x );
	}

	public void updateSQLXML( String columnLabel, SQLXML xmlObject ) throws SQLException {
		connection.checkOpen();
		resultSet.updateSQLXML( columnLabel, xmlObject );
	}

	public void updateSQLXML( int columnIndex, SQLXML xmlObject ) throws SQLException {
		connection.checkOpen();
		resultSet.updateSQLXML( columnIndex, xmlObject );
	}

	/**
	 * The question is answered by the inner result set alone. This wrapper's own class and
	 * interfaces play no part in the answer.
	 */
	public boolean isWrapperFor( Class<?> iface ) throws SQLException {
		connection.checkOpen();
		return resultSet.isWrapperFor( iface );
	}

	/**
	 * Unwrapping is done by the inner result set, so the object returned comes from the driver.
	 * Calls on it do not go through checkOpen.
	 */
	public <T> T unwrap( Class<T> iface ) throws SQLException {
		connection.checkOpen();
		return resultSet.unwrap( iface );
	}
}
