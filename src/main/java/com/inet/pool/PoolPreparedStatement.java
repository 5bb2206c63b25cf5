package com.inet.pool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

/** 
 * The PoolPreparedStatement is the pooled implementation of the 
 * {@link java.sql.PreparedStatement}.
 */

public abstract class PoolPreparedStatement extends PoolStatementBase implements PreparedStatement {
    /**
     * Values bound so far, kept at 0-based index (JDBC index minus one); slots never set stay
     * null, so null means either "not set" or "set to SQL NULL".
     */
    Vector parameters = new Vector(2);
    String sql;
    
    // remembers the value bound to the 1-based parameter index
    private void storeParameter(Object value, int paramIndex) {
        // JDBC parameter indexes are 1-based; storage is 0-based, so index 3 lands in slot 2.
        paramIndex--;
        // Grows the vector with null padding so a parameter can be set out of order, e.g. setting
        // index 5 first gives size 5 with slots 0 to 3 null. Index 0 or less makes the set call
        // below fail.
        if(parameters.size()<=paramIndex) parameters.setSize(paramIndex+1);
        parameters.set(paramIndex, value);
    }
    
    /**
     * The sql text is kept alongside the wrapped statement; the parameter list starts empty.
     */
    public PoolPreparedStatement(PoolConnection2 con,PreparedStatement ps,String sql) {
        super(con,ps);
        this.sql=sql;
    }

    public void addBatch() throws SQLException {
        // Every setter and batch call checks the guard before touching the wrapped statement.
        guard.check();
        ((PreparedStatement)statement).addBatch();
    }

    public void clearParameters() throws SQLException {
        // Only the wrapped statement is cleared; values already in parameters stay as they were.
        guard.check();
        ((PreparedStatement)statement).clearParameters();
    }

    public boolean execute() throws SQLException {
		// begin runs outside the try, so if it throws, the executing flag is never set and the
		// finally does not reset it.
		guard.begin(context);
        try{
            guard.executing=true;
			try {
				return ((PreparedStatement)statement).execute();
			} catch(SQLException e){
				// One retry only: if recover accepts the error, the same statement object runs
				// again, and a second failure propagates with no further recovery.
				if(guard.recover(e)){
					return ((PreparedStatement)statement).execute();
				}
				throw e;
			}
        } finally {
            // Reset on every exit path, including the rethrow, so the guard never stays marked as
            // executing.
            guard.executing=false;
        }
    }

    /**
     * Same single-retry pattern as execute, but the raw result set is wrapped so it stays tied to
     * the guard and this statement.
     */
    public ResultSet executeQuery() throws SQLException {
		guard.begin(context);
		try {
			try{
	            guard.executing=true;
	            ResultSet res=((PreparedStatement)statement).executeQuery();
		        return PoolDriver.factory.createPoolResulTset(guard, this, res);
			}catch(SQLException e){
				if(guard.recover(e)){
		            final ResultSet res=((PreparedStatement)statement).executeQuery();
			        return PoolDriver.factory.createPoolResulTset(guard, this, res);
				}
				throw e;
			}
		} finally {
            guard.executing=false;
        }
    }

    /**
     * Here the executing flag is set inside the try that catches SQLException; the single-retry
     * rule is the same as execute.
     */
    public int executeUpdate() throws SQLException {
		guard.begin(context);
		try {
	        guard.executing=true;
	        return ((PreparedStatement)statement).executeUpdate();
		}catch(SQLException e){
			if(guard.recover(e)){
	            return ((PreparedStatement)statement).executeUpdate();
			}
			throw e;
		} finally {
	        guard.executing=false;
	    } 
    }

    /**
     * Metadata is wrapped with the guard instead of being returned raw.
     */
    @Override
	public ResultSetMetaData getMetaData() throws SQLException {
        guard.check();
        // May be null, depending on the driver, when metadata is unavailable before execution.
        ResultSetMetaData rsmd = ((PreparedStatement)statement).getMetaData();
        return PoolDriver.factory.createPoolResultSetMetaData(guard, rsmd);
    }

    public void setArray(int i, Array x) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setArray(i, x);
        // Storing runs only after the driver accepts the value; if the driver throws, the stored
        // list is unchanged.
        storeParameter(x,i);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setAsciiStream(parameterIndex, x, length);
        // The stream object itself is stored, not its content; length is not kept.
        storeParameter(x,parameterIndex);
    }

    @Override
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setBigDecimal(parameterIndex, x);
        storeParameter(x,parameterIndex);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setBinaryStream(parameterIndex, x, length);
        storeParameter(x,parameterIndex);
    }

    public void setBlob(int i, Blob x) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setBlob(i, x);
        storeParameter(x,i);
    }

    @Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setBoolean(parameterIndex, x);
        // Primitives are boxed so they fit in the Object vector.
        storeParameter(new Boolean(x),parameterIndex);
    }

    @Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setByte(parameterIndex, x);
        storeParameter(new Byte(x),parameterIndex);
    }

    @Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setBytes(parameterIndex, x);
        storeParameter(x,parameterIndex);
    }

    public void setCharacterStream(int parameterIndex, Reader reader,int length) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setCharacterStream(parameterIndex, reader, length);
        storeParameter(reader,parameterIndex);
    }

    public void setClob(int i, Clob x) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setClob(i, x);
        storeParameter(x,i);
    }

    @Override
	public void setDate(int parameterIndex, Date x, Calendar cal)
            throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setDate(parameterIndex, x, cal);
        storeParameter(x,parameterIndex);
    }

    @Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setDate(parameterIndex, x);
        storeParameter(x,parameterIndex);
    }

    @Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setDouble(parameterIndex, x);
        storeParameter(new Double(x),parameterIndex);
    }

    @Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setFloat(parameterIndex, x);
        storeParameter(new Float(x),parameterIndex);
    }

    @Override
	public void setInt(int parameterIndex, int x) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setInt(parameterIndex, x);
        storeParameter(new Integer(x),parameterIndex);
    }

    @Override
	public void setLong(int parameterIndex, long x) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setLong(parameterIndex, x);
        storeParameter(new Long(x),parameterIndex);
    }

    @Override
	public void setNull(int parameterIndex, int jdbcType, String typeName)
    throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setNull(parameterIndex, jdbcType, typeName);
        // SQL NULL is stored as null; the jdbcType and typeName are not kept.
        storeParameter(null,parameterIndex);
    }

    public void setNull(int parameterIndex, int jdbcType) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setNull(parameterIndex, jdbcType);
        storeParameter(null,parameterIndex);
    }

    public void setObject(int parameterIndex, Object x, int targetJdbcType)
    throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setObject(parameterIndex, x,targetJdbcType);
        // Only the value is kept; the target type is dropped.
        storeParameter(x,parameterIndex);
    }

    public void setObject(int parameterIndex, Object x)
            throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setObject(parameterIndex, x);
        storeParameter(x,parameterIndex);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setObject(parameterIndex, x,targetSqlType, scale);
        // Only the value is kept; the target type and scale are dropped.
        storeParameter(x,parameterIndex);
    }

    public void setRef(int i, Ref x) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setRef(i, x);
        storeParameter(x,i);
    }

    @Override
	public void setShort(int parameterIndex, short x) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setShort(parameterIndex, x);
        storeParameter(new Short(x),parameterIndex);
    }

    @Override
	public void setString(int parameterIndex, String x) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setString(parameterIndex, x);
        storeParameter(x,parameterIndex);
    }

    @Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setTime(parameterIndex, x);
        storeParameter(x,parameterIndex);
    }

    @Override
	public void setTime(int parameterIndex, Time x, Calendar cal)
            throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setTime(parameterIndex, x, cal);
        storeParameter(x,parameterIndex);
    }

    @Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
            throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setTimestamp(parameterIndex, x, cal);
        storeParameter(x,parameterIndex);
    }

    @Override
	public void setTimestamp(int parameterIndex, Timestamp x)
            throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setTimestamp(parameterIndex, x);
        storeParameter(x,parameterIndex);
    }

	@SuppressWarnings("deprecation")
	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
            throws SQLException {
        guard.check();
        ((PreparedStatement)statement).setUnicodeStream(parameterIndex, x, length);
        storeParameter(x,parameterIndex);
    }

}
