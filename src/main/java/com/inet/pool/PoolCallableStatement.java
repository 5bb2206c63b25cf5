/*
 * Wraps a driver CallableStatement so that a pooled PoolConnection can hand it out. Every getter,
 * setter and OUT registration first calls the owning proxy's checkOpen. That call throws an 08S01
 * SQLException on a closed proxy and otherwise refreshes its last-used time. The call then goes to
 * the current delegate, cast to CallableStatement. Index-based OUT registrations are also recorded
 * in outParameters, next to the IN values the parent records. PoolConnection.reconnect can then
 * prepare the same SQL on a new connection and replay both by position. Calls that name a
 * parameter are forwarded but leave no record.
 */
package com.inet.pool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

/**
 * Wrapper on a CallableStatement of a pooled connection. Every call checks
 * the connection first and is then passed to the inner CallableStatement.
 */
public class PoolCallableStatement extends PoolPreparedStatement implements CallableStatement {

	/**
	 * The SQL text goes to the parent, where it is kept because a failover reconnect passes it to
	 * prepareCall again. The inner statement arrives already prepared, so this class never
	 * prepares one itself.
	 */
	public PoolCallableStatement( PoolConnection connection, CallableStatement statement, String sql ) {
		super( connection, statement, sql );
	}

	/**
	 * The OUT registrations at 0-based index, each as { sqlType, scale or type name or null }, so a
	 * failover reconnect can register them again on the new inner statement.
	 */
	Vector outParameters = new Vector( 2 );

	/**
	 * Records one index-based OUT registration. It is called only after the inner statement
	 * accepted the registration, so a registration the driver rejects with an exception is never
	 * stored.
	 */
	private void storeOutParameter( int parameterIndex, int sqlType, Object scaleOrTypeName ) {
		// The vector grows only up to the highest index seen, and the gaps stay null slots that
		// the reconnect replay skips. Example: registering index 3 first on an empty vector makes
		// the size 3. Slots 0 and 1 stay null and slot 2 gets the entry.
		if( outParameters.size() < parameterIndex ) outParameters.setSize( parameterIndex );
		// The 1-based index maps to slot index-1, and sqlType is boxed to Integer. The second
		// element is null, a boxed Integer scale or a String type name, and reconnect uses exactly
		// that to choose among the three registerOutParameter forms. Registering the same index
		// again overwrites the slot, so only the latest form is replayed.
		outParameters.set( parameterIndex - 1, new Object[] { sqlType, scaleOrTypeName } );
	}

	/**
	 * The cast is redone on every call instead of being cached. Reconnect assigns a new inner
	 * statement to delegate, so each later call reaches the replacement. No SQLException is caught
	 * here; failover retries exist only in the inherited execute methods.
	 */
	public Array getArray( int i ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getArray( i );
	}

	public BigDecimal getBigDecimal( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getBigDecimal( parameterIndex );
	}

	/**
	 * The scale-taking overload is forwarded as is; the scale is applied by the driver, not by
	 * this wrapper.
	 */
	public BigDecimal getBigDecimal( int parameterIndex, int scale ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getBigDecimal( parameterIndex, scale );
	}

	public Blob getBlob( int i ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getBlob( i );
	}

	public boolean getBoolean( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getBoolean( parameterIndex );
	}

	public byte getByte( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getByte( parameterIndex );
	}

	public byte[] getBytes( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getBytes( parameterIndex );
	}

	public Clob getClob( int i ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getClob( i );
	}

	public Date getDate( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getDate( parameterIndex );
	}

	/**
	 * The Calendar is passed through untouched so the driver can use its time zone when building
	 * the Date. The getTime and getTimestamp overloads that take a Calendar work the same way.
	 */
	public Date getDate( int parameterIndex, Calendar calendar ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getDate( parameterIndex, calendar );
	}

	public double getDouble( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getDouble( parameterIndex );
	}

	public float getFloat( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getFloat( parameterIndex );
	}

	public int getInt( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getInt( parameterIndex );
	}

	public long getLong( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getLong( parameterIndex );
	}

	/**
	 * The raw Map is the caller's type map for user-defined types and is forwarded without looking
	 * at its entries.
	 */
	public Object getObject( int i, Map map ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getObject( i, map );
	}

	public Object getObject( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getObject( parameterIndex );
	}

	/**
	 * Ref, Blob, Clob and Array results come straight from the inner statement, so they are the
	 * driver's objects, not pool wrappers.
	 */
	public Ref getRef( int i ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getRef( i );
	}

	public short getShort( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getShort( parameterIndex );
	}

	public String getString( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getString( parameterIndex );
	}

	public Time getTime( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getTime( parameterIndex );
	}

	public Time getTime( int parameterIndex, Calendar calendar ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getTime( parameterIndex, calendar );
	}

	public Timestamp getTimestamp( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getTimestamp( parameterIndex );
	}

	public Timestamp getTimestamp( int parameterIndex, Calendar calendar ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getTimestamp( parameterIndex, calendar );
	}

	/**
	 * Registration goes straight to the inner statement, so the later getter calls read from the
	 * same inner object that knows the registered types; it is remembered for a failover reconnect.
	 */
	public void registerOutParameter( int parameterIndex, int sqlType, int scale ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).registerOutParameter( parameterIndex, sqlType, scale );
		// Recorded only after the inner call returned normally. Example: registerOutParameter(2,
		// Types.NUMERIC, 4) stores NUMERIC with scale 4 in slot 1. A reconnect then calls
		// registerOutParameter(2, NUMERIC, 4) on the new statement.
		storeOutParameter( parameterIndex, sqlType, scale );
	}

	public void registerOutParameter( int parameterIndex, int sqlType ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).registerOutParameter( parameterIndex, sqlType );
		// A null second element marks the two-argument form, so the replay registers only the SQL
		// type for this index.
		storeOutParameter( parameterIndex, sqlType, null );
	}

	public void registerOutParameter( int paramIndex, int sqlType, String typeName ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).registerOutParameter( paramIndex, sqlType, typeName );
		// A String second element marks the type-name form; the replay passes the same name back
		// with the same sqlType.
		storeOutParameter( paramIndex, sqlType, typeName );
	}

	/**
	 * Reports on the last value read from the inner statement. Every getter here reads from that
	 * same delegate, so the wrapper adds no state of its own to this answer.
	 */
	public boolean wasNull() throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).wasNull();
	}

	/**
	 * From here on, getters address OUT parameters by name. They check and forward exactly like
	 * the index-based ones, and none of them depends on what outParameters holds.
	 */
	public Array getArray( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getArray( parameterName );
	}

	public BigDecimal getBigDecimal( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getBigDecimal( parameterName );
	}

	public Blob getBlob( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getBlob( parameterName );
	}

	public boolean getBoolean( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getBoolean( parameterName );
	}

	public byte getByte( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getByte( parameterName );
	}

	public byte[] getBytes( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getBytes( parameterName );
	}

	public Reader getCharacterStream( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getCharacterStream( parameterName );
	}

	/**
	 * Reader and stream results belong to the inner statement and its connection, not to this
	 * wrapper.
	 */
	public Reader getCharacterStream( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getCharacterStream( parameterIndex );
	}

	public Clob getClob( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getClob( parameterName );
	}

	public Date getDate( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getDate( parameterName );
	}

	public Date getDate( String parameterName, Calendar cal ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getDate( parameterName, cal );
	}

	public double getDouble( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getDouble( parameterName );
	}

	public float getFloat( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getFloat( parameterName );
	}

	public int getInt( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getInt( parameterName );
	}

	public long getLong( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getLong( parameterName );
	}

	public Reader getNCharacterStream( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getNCharacterStream( parameterName );
	}

	public Reader getNCharacterStream( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getNCharacterStream( parameterIndex );
	}

	public NClob getNClob( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getNClob( parameterName );
	}

	public NClob getNClob( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getNClob( parameterIndex );
	}

	public String getNString( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getNString( parameterName );
	}

	public String getNString( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getNString( parameterIndex );
	}

	public Object getObject( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getObject( parameterName );
	}

	/**
	 * The typed getObject overloads leave the conversion to the requested class to the driver; the
	 * class argument is forwarded unchanged.
	 */
	public <T> T getObject( String parameterName, Class<T> type ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getObject( parameterName, type );
	}

	public Object getObject( String parameterName, Map<String,Class<?>> map ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getObject( parameterName, map );
	}

	public <T> T getObject( int parameterIndex, Class<T> type ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getObject( parameterIndex, type );
	}

	public Ref getRef( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getRef( parameterName );
	}

	/**
	 * RowId and SQLXML values are returned as the driver produces them, by name or by index alike.
	 */
	public RowId getRowId( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getRowId( parameterName );
	}

	public RowId getRowId( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getRowId( parameterIndex );
	}

	public SQLXML getSQLXML( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getSQLXML( parameterName );
	}

	public SQLXML getSQLXML( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getSQLXML( parameterIndex );
	}

	public short getShort( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getShort( parameterName );
	}

	public String getString( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getString( parameterName );
	}

	public Time getTime( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getTime( parameterName );
	}

	public Time getTime( String parameterName, Calendar cal ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getTime( parameterName, cal );
	}

	public Timestamp getTimestamp( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getTimestamp( parameterName );
	}

	public Timestamp getTimestamp( String parameterName, Calendar cal ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getTimestamp( parameterName, cal );
	}

	public URL getURL( String parameterName ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getURL( parameterName );
	}

	public URL getURL( int parameterIndex ) throws SQLException {
		proxyConnection.checkOpen();
		return ( (CallableStatement)delegate ).getURL( parameterIndex );
	}

	/**
	 * Name-based registrations reach the inner statement but are not stored in outParameters,
	 * whose slots are by position. A failover reconnect therefore does not register them again on
	 * the new statement.
	 */
	public void registerOutParameter( String parameterName, int sqlType ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).registerOutParameter( parameterName, sqlType );
	}

	/**
	 * Same as the other named forms: forwarded, with no entry kept for replay.
	 */
	public void registerOutParameter( String parameterName, int sqlType, String typeName ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).registerOutParameter( parameterName, sqlType, typeName );
	}

	/**
	 * The scale is forwarded to the driver only; nothing about this registration survives a
	 * reconnect.
	 */
	public void registerOutParameter( String parameterName, int sqlType, int scale ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).registerOutParameter( parameterName, sqlType, scale );
	}

	/**
	 * Setters by parameter name are forwarded only. Unlike the inherited index-based setters, they
	 * do not call storeParameter, so their values are not in the parameters vector that reconnect
	 * replays by position.
	 */
	public void setAsciiStream( String parameterName, InputStream x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setAsciiStream( parameterName, x );
	}

	/**
	 * The int and long length overloads stay separate so each call reaches the matching driver
	 * overload; the length is not checked here.
	 */
	public void setAsciiStream( String parameterName, InputStream x, int length ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setAsciiStream( parameterName, x, length );
	}

	public void setAsciiStream( String parameterName, InputStream x, long length ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setAsciiStream( parameterName, x, length );
	}

	public void setBigDecimal( String parameterName, BigDecimal x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setBigDecimal( parameterName, x );
	}

	public void setBinaryStream( String parameterName, InputStream x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setBinaryStream( parameterName, x );
	}

	public void setBinaryStream( String parameterName, InputStream x, int length ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setBinaryStream( parameterName, x, length );
	}

	public void setBinaryStream( String parameterName, InputStream x, long length ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setBinaryStream( parameterName, x, length );
	}

	public void setBlob( String parameterName, Blob x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setBlob( parameterName, x );
	}

	/**
	 * When a Blob is given as an InputStream, the stream is read by the driver, not by this
	 * wrapper.
	 */
	public void setBlob( String parameterName, InputStream inputStream ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setBlob( parameterName, inputStream );
	}

	public void setBlob( String parameterName, InputStream inputStream, long length ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setBlob( parameterName, inputStream, length );
	}

	/**
	 * Primitive named setters forward the primitive directly; no boxing happens because nothing is
	 * stored.
	 */
	public void setBoolean( String parameterName, boolean x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setBoolean( parameterName, x );
	}

	public void setByte( String parameterName, byte x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setByte( parameterName, x );
	}

	public void setBytes( String parameterName, byte[] x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setBytes( parameterName, x );
	}

	public void setCharacterStream( String parameterName, Reader reader ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setCharacterStream( parameterName, reader );
	}

	public void setCharacterStream( String parameterName, Reader reader, int length ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setCharacterStream( parameterName, reader, length );
	}

	public void setCharacterStream( String parameterName, Reader reader, long length ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setCharacterStream( parameterName, reader, length );
	}

	public void setClob( String parameterName, Clob x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setClob( parameterName, x );
	}

	public void setClob( String parameterName, Reader reader ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setClob( parameterName, reader );
	}

	public void setClob( String parameterName, Reader reader, long length ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setClob( parameterName, reader, length );
	}

	public void setDate( String parameterName, Date x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setDate( parameterName, x );
	}

	public void setDate( String parameterName, Date x, Calendar cal ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setDate( parameterName, x, cal );
	}

	public void setDouble( String parameterName, double x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setDouble( parameterName, x );
	}

	public void setFloat( String parameterName, float x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setFloat( parameterName, x );
	}

	public void setInt( String parameterName, int x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setInt( parameterName, x );
	}

	public void setLong( String parameterName, long x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setLong( parameterName, x );
	}

	public void setNCharacterStream( String parameterName, Reader value ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setNCharacterStream( parameterName, value );
	}

	public void setNCharacterStream( String parameterName, Reader value, long length ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setNCharacterStream( parameterName, value, length );
	}

	/**
	 * NClob and Reader variants behave like the Clob ones: forwarded by name, nothing recorded.
	 */
	public void setNClob( String parameterName, NClob value ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setNClob( parameterName, value );
	}

	public void setNClob( String parameterName, Reader reader ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setNClob( parameterName, reader );
	}

	public void setNClob( String parameterName, Reader reader, long length ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setNClob( parameterName, reader, length );
	}

	public void setNString( String parameterName, String value ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setNString( parameterName, value );
	}

	/**
	 * The SQL type reaches the driver but is not kept anywhere in the wrapper.
	 */
	public void setNull( String parameterName, int sqlType ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setNull( parameterName, sqlType );
	}

	public void setNull( String parameterName, int sqlType, String typeName ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setNull( parameterName, sqlType, typeName );
	}

	/**
	 * Without a target type, how the object is mapped is left to the driver.
	 */
	public void setObject( String parameterName, Object x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setObject( parameterName, x );
	}

	public void setObject( String parameterName, Object x, int targetSqlType ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setObject( parameterName, x, targetSqlType );
	}

	/**
	 * Target type and scale are forwarded together; neither is recorded.
	 */
	public void setObject( String parameterName, Object x, int targetSqlType, int scale ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setObject( parameterName, x, targetSqlType, scale );
	}

	public void setRowId( String parameterName, RowId x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setRowId( parameterName, x );
	}

	public void setSQLXML( String parameterName, SQLXML xmlObject ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setSQLXML( parameterName, xmlObject );
	}

	public void setShort( String parameterName, short x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setShort( parameterName, x );
	}

	/**
	 * After a reconnect this call goes to the new delegate, but a value set by name before the
	 * failure is not set there again.
	 */
	public void setString( String parameterName, String x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setString( parameterName, x );
	}

	public void setTime( String parameterName, Time x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setTime( parameterName, x );
	}

	public void setTime( String parameterName, Time x, Calendar cal ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setTime( parameterName, x, cal );
	}

	public void setTimestamp( String parameterName, Timestamp x ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setTimestamp( parameterName, x );
	}

	public void setTimestamp( String parameterName, Timestamp x, Calendar cal ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setTimestamp( parameterName, x, cal );
	}

	/**
	 * Like every other method here, this throws from checkOpen before it touches the delegate when
	 * the proxy is closed, has been closed by the pool, or has lost its connection.
	 */
	public void setURL( String parameterName, URL val ) throws SQLException {
		proxyConnection.checkOpen();
		( (CallableStatement)delegate ).setURL( parameterName, val );
	}
}
