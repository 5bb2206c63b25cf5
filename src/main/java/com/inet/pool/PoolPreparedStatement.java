/*
 * Wraps a driver PreparedStatement for a pooled PoolConnection and keeps enough state to rebuild
 * it after failover. Each index-based setter checks the proxy connection, forwards to the
 * delegate, then stores the value in parameters. PoolConnection.reconnect replays those values
 * with setObject(i + 1, value) on a statement prepared again from sql. The execute methods push
 * the lease forward by queryTimeout and set the connection's executing flag while they run. On
 * SQLException they let handleSqlException report whether a reconnect happened, and if so they run
 * once more.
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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

/** 
 * The PoolPreparedStatement is the pooled implementation of the 
 * {@link java.sql.PreparedStatement}.
 */

public class PoolPreparedStatement extends PoolStatementBase implements PreparedStatement {
    /**
     * One slot per 1-based parameter at index-1. Unset gaps and setNull calls both appear as null.
     * Values are stored by reference, streams and readers included.
     */
    Vector parameters = new Vector(2);
    /**
     * The SQL text used to prepare the statement again on reconnect; PoolCallableStatement
     * inherits it for prepareCall.
     */
    String sql;
    
    // remembers the value bound to the 1-based parameter index
    private void storeParameter(Object value, int paramIndex) {
        // Example: paramIndex 3 on an empty vector becomes slot 2. Since size 0 <= 2, setSize(3)
        // adds null slots 0 and 1, and slot 2 receives the value. A later call for index 1 fits
        // without growing the vector.
        paramIndex--;
        if(parameters.size()<=paramIndex) parameters.setSize(paramIndex+1);
        parameters.set(paramIndex, value);
    }
    
    /**
     * The base class takes the proxy connection and inner statement; sql is kept here for the
     * replay.
     */
    public PoolPreparedStatement(PoolConnection con,PreparedStatement ps,String sql) {
        super(con,ps);
        this.sql=sql;
    }

    /**
     * Batched parameter sets are not recorded; parameters holds only the latest value for each
     * index.
     */
    public void addBatch() throws SQLException {
        // Every setter and batch call checks the connection before touching the wrapped statement.
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).addBatch();
    }

    /**
     * Only the inner statement's bindings are cleared. The values in parameters stay, and a
     * reconnect would still replay them.
     */
    public void clearParameters() throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).clearParameters();
    }

    /**
     * Example: with queryTimeout 30, extendLease checks the connection and moves lastUsed 30000 ms
     * past now. A value of 0 leaves lastUsed at the time checkOpen just set.
     */
    public boolean execute() throws SQLException {
		// extendLease runs outside the try, so if it throws, the executing flag is never set and the
		// finally does not reset it.
		proxyConnection.extendLease(queryTimeout);
        try{
            // While this flag is true, PoolConnection.close will not return the connection to the
            // pool: it discards it and throws.
            proxyConnection.executing=true;
			try {
				return ((PreparedStatement)delegate).execute();
			} catch(SQLException e){
				// One retry only: if handleSqlException accepts the error, the same statement object runs
				// again, and a second failure propagates with no further recovery.
				if(proxyConnection.handleSqlException(e)){
					// The delegate field is read again. After a successful reconnect it holds the
					// new statement, with the recorded parameters already replayed on it.
					return ((PreparedStatement)delegate).execute();
				}
				// Reached when handleSqlException returned false. Without failover listeners it
				// has already marked the connection broken for states S1T00 and 08S01, so a later
				// close discards it.
				throw e;
			}
        } finally {
            // Reset on every exit path, including the rethrow, so the connection never stays marked as
            // executing.
            proxyConnection.executing=false;
        }
    }

    /**
     * Same single-retry pattern as execute, but the raw result set is wrapped so it stays tied to
     * the connection and this statement.
     */
    public ResultSet executeQuery() throws SQLException {
		proxyConnection.extendLease(queryTimeout);
		try {
			try{
	            // The flag is set inside the inner try here, but the outer finally still clears it
	            // on every exit.
	            proxyConnection.executing=true;
	            ResultSet res=((PreparedStatement)delegate).executeQuery();
		        // The factory wrapper keeps the result set linked to this proxy connection and
		        // statement instead of exposing the driver's object.
		        return PoolDriver.factory.createPoolResultSet(proxyConnection, this, res);
			}catch(SQLException e){
				if(proxyConnection.handleSqlException(e)){
		            // The retried query is wrapped the same way, so the caller gets the same kind
		            // of object whether or not a reconnect took place.
		            final ResultSet res=((PreparedStatement)delegate).executeQuery();
			        return PoolDriver.factory.createPoolResultSet(proxyConnection, this, res);
				}
				throw e;
			}
		} finally {
            proxyConnection.executing=false;
        }
    }

    public int executeUpdate() throws SQLException {
		proxyConnection.extendLease(queryTimeout);
		try {
	        proxyConnection.executing=true;
	        return ((PreparedStatement)delegate).executeUpdate();
		}catch(SQLException e){
			// True means a listener-driven reconnect replaced the delegate, and the update runs
			// once on the new statement. The returned count is that of the second run.
			if(proxyConnection.handleSqlException(e)){
	            return ((PreparedStatement)delegate).executeUpdate();
			}
			throw e;
		} finally {
	        proxyConnection.executing=false;
	    } 
    }

    /**
     * Metadata is wrapped with the connection instead of being returned raw.
     */
    @Override
	public ResultSetMetaData getMetaData() throws SQLException {
        proxyConnection.checkOpen();
        // The driver may return null when it cannot describe the columns before execution; the
        // value goes to the factory as returned.
        ResultSetMetaData rsmd = ((PreparedStatement)delegate).getMetaData();
        return PoolDriver.factory.createPoolResultSetMetaData(proxyConnection, rsmd);
    }

    public void setArray(int i, Array x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setArray(i, x);
        // Recorded after the driver accepted the value, so a binding rejected with an exception
        // leaves the previous record in place.
        storeParameter(x,i);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setAsciiStream(parameterIndex, x, length);
        // Only the stream is stored, not the length, so a replay through setObject binds the
        // stream without it.
        storeParameter(x,parameterIndex);
    }

    @Override
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setBigDecimal(parameterIndex, x);
        storeParameter(x,parameterIndex);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setBinaryStream(parameterIndex, x, length);
        storeParameter(x,parameterIndex);
    }

    public void setBlob(int i, Blob x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setBlob(i, x);
        storeParameter(x,i);
    }

    @Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setBoolean(parameterIndex, x);
        // Primitives are boxed because the vector holds objects; the replay binds the boxed value
        // through setObject.
        storeParameter(new Boolean(x),parameterIndex);
    }

    @Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setByte(parameterIndex, x);
        storeParameter(new Byte(x),parameterIndex);
    }

    @Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setBytes(parameterIndex, x);
        storeParameter(x,parameterIndex);
    }

    public void setCharacterStream(int parameterIndex, Reader reader,int length) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setCharacterStream(parameterIndex, reader, length);
        storeParameter(reader,parameterIndex);
    }

    public void setClob(int i, Clob x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setClob(i, x);
        storeParameter(x,i);
    }

    @Override
	public void setDate(int parameterIndex, Date x, Calendar cal)
            throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setDate(parameterIndex, x, cal);
        // The Calendar is not kept, so a replay binds the bare Date through setObject.
        storeParameter(x,parameterIndex);
    }

    @Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setDate(parameterIndex, x);
        storeParameter(x,parameterIndex);
    }

    @Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setDouble(parameterIndex, x);
        storeParameter(new Double(x),parameterIndex);
    }

    @Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setFloat(parameterIndex, x);
        storeParameter(new Float(x),parameterIndex);
    }

    @Override
	public void setInt(int parameterIndex, int x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setInt(parameterIndex, x);
        storeParameter(new Integer(x),parameterIndex);
    }

    @Override
	public void setLong(int parameterIndex, long x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setLong(parameterIndex, x);
        storeParameter(new Long(x),parameterIndex);
    }

    @Override
	public void setNull(int parameterIndex, int jdbcType, String typeName)
    throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setNull(parameterIndex, jdbcType, typeName);
        // The SQL type and type name are not kept. The slot holds null, which the replay binds
        // with setObject(i + 1, null), just as it treats a gap that was never set.
        storeParameter(null,parameterIndex);
    }

    public void setNull(int parameterIndex, int jdbcType) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setNull(parameterIndex, jdbcType);
        storeParameter(null,parameterIndex);
    }

    public void setObject(int parameterIndex, Object x, int targetJdbcType)
    throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setObject(parameterIndex, x,targetJdbcType);
        // The target JDBC type is dropped; only the object is kept for replay.
        storeParameter(x,parameterIndex);
    }

    public void setObject(int parameterIndex, Object x)
            throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setObject(parameterIndex, x);
        storeParameter(x,parameterIndex);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setObject(parameterIndex, x,targetSqlType, scale);
        // Neither the target type nor the scale is kept; the replay sees only the object.
        storeParameter(x,parameterIndex);
    }

    public void setRef(int i, Ref x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setRef(i, x);
        storeParameter(x,i);
    }

    @Override
	public void setShort(int parameterIndex, short x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setShort(parameterIndex, x);
        storeParameter(new Short(x),parameterIndex);
    }

    @Override
	public void setString(int parameterIndex, String x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setString(parameterIndex, x);
        storeParameter(x,parameterIndex);
    }

    @Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setTime(parameterIndex, x);
        storeParameter(x,parameterIndex);
    }

    @Override
	public void setTime(int parameterIndex, Time x, Calendar cal)
            throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setTime(parameterIndex, x, cal);
        storeParameter(x,parameterIndex);
    }

    @Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
            throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setTimestamp(parameterIndex, x, cal);
        // As with setDate, the Calendar is not stored alongside the Timestamp.
        storeParameter(x,parameterIndex);
    }

    @Override
	public void setTimestamp(int parameterIndex, Timestamp x)
            throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setTimestamp(parameterIndex, x);
        storeParameter(x,parameterIndex);
    }

	/**
	 * The deprecated stream setter is still forwarded, and its stream is recorded like the others.
	 */
	@SuppressWarnings("deprecation")
	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
            throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setUnicodeStream(parameterIndex, x, length);
        storeParameter(x,parameterIndex);
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        proxyConnection.checkOpen();
        // Unlike getMetaData, the parameter metadata comes back as the driver returns it, with no
        // pool wrapper.
        return ((PreparedStatement)delegate).getParameterMetaData();
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setAsciiStream(parameterIndex, x);
        storeParameter(x,parameterIndex);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setAsciiStream(parameterIndex, x, length);
        storeParameter(x,parameterIndex);
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setBinaryStream(parameterIndex, x);
        storeParameter(x,parameterIndex);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setBinaryStream(parameterIndex, x, length);
        storeParameter(x,parameterIndex);
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setBlob(parameterIndex, inputStream);
        // For InputStream and Reader setters, the stored object is the same stream the driver was
        // given, not a copy.
        storeParameter(inputStream,parameterIndex);
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setBlob(parameterIndex, inputStream, length);
        storeParameter(inputStream,parameterIndex);
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setCharacterStream(parameterIndex, reader);
        storeParameter(reader,parameterIndex);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setCharacterStream(parameterIndex, reader, length);
        storeParameter(reader,parameterIndex);
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setClob(parameterIndex, reader);
        storeParameter(reader,parameterIndex);
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setClob(parameterIndex, reader, length);
        storeParameter(reader,parameterIndex);
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setNCharacterStream(parameterIndex, value);
        storeParameter(value,parameterIndex);
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setNCharacterStream(parameterIndex, value, length);
        storeParameter(value,parameterIndex);
    }

    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setNClob(parameterIndex, value);
        storeParameter(value,parameterIndex);
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setNClob(parameterIndex, reader);
        storeParameter(reader,parameterIndex);
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setNClob(parameterIndex, reader, length);
        storeParameter(reader,parameterIndex);
    }

    public void setNString(int parameterIndex, String value) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setNString(parameterIndex, value);
        // Strings given through setNString are replayed with setObject, which does not mark them
        // as national character data.
        storeParameter(value,parameterIndex);
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setRowId(parameterIndex, x);
        storeParameter(x,parameterIndex);
    }

    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setSQLXML(parameterIndex, xmlObject);
        storeParameter(xmlObject,parameterIndex);
    }

    public void setURL(int parameterIndex, URL x) throws SQLException {
        proxyConnection.checkOpen();
        ((PreparedStatement)delegate).setURL(parameterIndex, x);
        // Each setter follows the same three steps. storeParameter comes after the forward so the
        // record matches what the driver accepted.
        storeParameter(x,parameterIndex);
    }
}
