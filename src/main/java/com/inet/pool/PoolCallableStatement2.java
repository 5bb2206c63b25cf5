package com.inet.pool;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Wrapper on a CallableStatement of a pooled connection. Every call checks
 * the connection first and is then passed to the inner CallableStatement.
 */
public abstract class PoolCallableStatement2 extends PoolPreparedStatement implements CallableStatement {

	/**
	 * The inner statement must be a CallableStatement, because every method below casts the
	 * inherited statement field to it and would otherwise throw a ClassCastException.
	 */
	public PoolCallableStatement2( PoolConnection2 connection, CallableStatement statement, String sql ) {
		super( connection, statement, sql );
	}

	public Array getArray( int i ) throws SQLException {
		// The check runs before the cast and the call, so a closed connection is reported before
		// the inner statement is touched.
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getArray( i );
	}

	public BigDecimal getBigDecimal( int parameterIndex ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getBigDecimal( parameterIndex );
	}

	/**
	 * Scale is passed through unchanged; the inner driver decides how values are rounded.
	 */
	public BigDecimal getBigDecimal( int parameterIndex, int scale ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getBigDecimal( parameterIndex, scale );
	}

	public Blob getBlob( int i ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getBlob( i );
	}

	public boolean getBoolean( int parameterIndex ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getBoolean( parameterIndex );
	}

	public byte getByte( int parameterIndex ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getByte( parameterIndex );
	}

	public byte[] getBytes( int parameterIndex ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getBytes( parameterIndex );
	}

	public Clob getClob( int i ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getClob( i );
	}

	public Date getDate( int parameterIndex ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getDate( parameterIndex );
	}

	/**
	 * The calendar is handed through to the inner statement, which does any time zone conversion.
	 */
	public Date getDate( int parameterIndex, Calendar calendar ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getDate( parameterIndex, calendar );
	}

	public double getDouble( int parameterIndex ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getDouble( parameterIndex );
	}

	public float getFloat( int parameterIndex ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getFloat( parameterIndex );
	}

	public int getInt( int parameterIndex ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getInt( parameterIndex );
	}

	public long getLong( int parameterIndex ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getLong( parameterIndex );
	}

	/**
	 * The type map goes through as given, with no copy or check.
	 */
	public Object getObject( int i, Map map ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getObject( i, map );
	}

	public Object getObject( int parameterIndex ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getObject( parameterIndex );
	}

	public Ref getRef( int i ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getRef( i );
	}

	public short getShort( int parameterIndex ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getShort( parameterIndex );
	}

	public String getString( int parameterIndex ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getString( parameterIndex );
	}

	public Time getTime( int parameterIndex ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getTime( parameterIndex );
	}

	public Time getTime( int parameterIndex, Calendar calendar ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getTime( parameterIndex, calendar );
	}

	public Timestamp getTimestamp( int parameterIndex ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getTimestamp( parameterIndex );
	}

	public Timestamp getTimestamp( int parameterIndex, Calendar calendar ) throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).getTimestamp( parameterIndex, calendar );
	}

	/**
	 * Registration goes straight to the inner statement, so the later getter calls read from the
	 * same inner object that knows the registered types.
	 */
	public void registerOutParameter( int parameterIndex, int sqlType, int scale ) throws SQLException {
		ConnectionGuard.checkClosed();
		( (CallableStatement)statement ).registerOutParameter( parameterIndex, sqlType, scale );
	}

	public void registerOutParameter( int parameterIndex, int sqlType ) throws SQLException {
		ConnectionGuard.checkClosed();
		( (CallableStatement)statement ).registerOutParameter( parameterIndex, sqlType );
	}

	/**
	 * The type name form of registration is forwarded like the other two forms, after the same
	 * closed check.
	 */
	public void registerOutParameter( int paramIndex, int sqlType, String typeName ) throws SQLException {
		ConnectionGuard.checkClosed();
		( (CallableStatement)statement ).registerOutParameter( paramIndex, sqlType, typeName );
	}

	/**
	 * This must be asked of the same inner statement that served the last getter, which it is,
	 * since every getter here reads from that one field.
	 */
	public boolean wasNull() throws SQLException {
		ConnectionGuard.checkClosed();
		return ( (CallableStatement)statement ).wasNull();
	}
}
