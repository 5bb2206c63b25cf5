/*
 * Adds output-parameter reading to the prepared statement. registerOutParameter sets a flag at the
 * marker's slot in parameterFlags. After execution, the getters read outputValues, outputTypes and
 * outputLengths at that same slot. Each supported numbered getter goes through getOutput, which
 * maps the index with slot, decodes raw bytes and records wasNull, and then converts the decoded
 * object to the requested Java type or throws SQLState 22018. The numeric getters share getNumber
 * and turn NULL into 0 or false. Methods that take a parameter name, the Calendar variants, LOBs,
 * refs, arrays, RowId, SQLXML, national-character and stream reads throw SybDriver.notSupported().
 */
package com.inet.syb;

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
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Callable statement: a prepared statement whose markers can be registered as output
 * parameters. The return status of "{? = call p(?)}" and the output values that the server sends
 * are kept by SybStatement (setReturnStatus, addOutputValue) as raw bytes with their TDS datatype;
 * the getters decode them. Parameter n reads slot 2n-1, the slot of its marker; with a return
 * status, parameter 1 is the return status.
 */
public class SybCallableStatement extends SybPreparedStatement implements CallableStatement {

    /**
     * true if the last output value read was NULL.
     */
    private boolean lastWasNull;

    /**
     * Constructor for the SybCallableStatement object
     * @param connection a Connection
     * @param sql a procedure call, e.g. "{? = call p(?, ?)}"
     * @exception java.sql.SQLException
     */
    SybCallableStatement(SybConnection connection, String sql) throws SQLException {
        // Defaults to a forward-only, read-only result, the same settings a plain createStatement
        // uses in JDBC.
        this(connection, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * @param resultSetType the resultSetType of the results
     * @param resultSetConcurrency the resultSetConcurrency of the results
     */
    SybCallableStatement(SybConnection connection, String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        super(connection, sql, resultSetType, resultSetConcurrency);
    }

    /**
     * The slot of parameter n, 2n-1; S1093 outside the markers.
     */
    private int slot(int parameterIndex) throws SQLException {
        // Maps a parameter number to its marker slot: parameter 1 gives slot 1, and parameter 3
        // gives slot 5. Index 0 or a negative index gives a slot below 1. An index so large that
        // doubling it overflows wraps negative (Integer.MAX_VALUE gives -3). Both cases fail the
        // range check.
        int p = parameterIndex * 2 - 1;
        if (p < 1 || p >= parameters.length)
            throw new SQLException("[SybDriver] Parameter index out of range: " + parameterIndex, "S1093");
        return p;
    }

    /**
     * The decoded output value of a parameter, null for NULL; sets wasNull.
     */
    private Object getOutput(int parameterIndex) throws SQLException {
        // The range is checked first, so a bad index throws S1093 before outputValues is read.
        int p = slot(parameterIndex);
        Object value = outputValues[p];
        // wasNull is updated on every read, even when the calling getter then throws a conversion
        // error for the value.
        lastWasNull = value == null;
        // outputLengths holds the scale of a DECN / NUMN value
        return value instanceof byte[] ? SybResultSet.decode((byte[])value, outputTypes[p], outputLengths[p]) : value;
    }

    /**
     * SQLState 22018 marks an invalid character value for cast, and the message carries both the
     * value and the parameter number.
     */
    private SQLException conversionError(int parameterIndex, Object value, String target) {
        return new SQLException("[SybDriver] Cannot convert the value '" + value + "' of parameter " + parameterIndex
        + " to " + target + '.', "22018");
    }

    /**
     * The output value as a number (SybResultSet.toNumber); null for NULL.
     */
    private Number getNumber(int parameterIndex, String target) throws SQLException {
        Object value = getOutput(parameterIndex);
        try {
            // Only a NumberFormatException is turned into 22018. Any other exception from toNumber
            // reaches the caller unchanged.
            return SybResultSet.toNumber(value);
        } catch (NumberFormatException e) {
            throw conversionError(parameterIndex, value, target);
        }
    }

    //------------------------------------------------------------------------
    // JDBC 1.1 methods
    //------------------------------------------------------------------------

    /**
     * Marks a parameter as output parameter; its value is sent as well, so an INOUT parameter
     * is set with a setXXX method too.
     * @param parameterIndex the parameter index, starting at 1
     * @param sqlType the SQL type of the parameter
     * @exception java.sql.SQLException
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        // Only the flag at the marker's slot is set and sqlType is not kept. Decoding uses the TDS
        // datatype stored with the value in outputTypes.
        parameterFlags[slot(parameterIndex)] = true;
    }

    /**
     * Marks a parameter as output parameter
     * @param parameterIndex the parameter index, starting at 1
     * @param sqlType the SQL type of the parameter
     * @param scale the scale of a DECIMAL or NUMERIC value
     * @exception java.sql.SQLException
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        // Same as the two-argument form. The scale of a DECIMAL output is taken from what the
        // server returns with the value, not from this argument.
        registerOutParameter(parameterIndex, sqlType);
    }

    /**
     * Marks a parameter as output parameter
     * @param parameterIndex the parameter index, starting at 1
     * @param sqlType the SQL type of the parameter
     * @param typeName the name of a user type
     * @exception java.sql.SQLException
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        // Same as the two-argument form; typeName is not kept.
        registerOutParameter(parameterIndex, sqlType);
    }

    /**
     * @return true if the last output value read was NULL
     */
    public boolean wasNull() throws SQLException {
        // Reflects only the most recent getOutput call, which every supported numbered getter
        // makes. Before any getter has run, this returns false.
        return lastWasNull;
    }

    public String getString(int parameterIndex) throws SQLException {
        Object value = getOutput(parameterIndex);
        // Binary values that stay undecoded are shown as hex through SybStatement.encodeHex.
        if (value instanceof byte[])
            return SybStatement.encodeHex((byte[])value);
        // toPlainString avoids exponent notation: a BigDecimal of 1E+3 gives 1000, not 1E+3.
        if (value instanceof BigDecimal)
            return ((BigDecimal)value).toPlainString();
        // Every other type uses its own toString, and NULL gives null.
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        // The value is read once for the Boolean case. For other types, getNumber reads and
        // decodes it a second time.
        Object value = getOutput(parameterIndex);
        if (value instanceof Boolean)
            return ((Boolean)value).booleanValue();
        // A value that cannot be parsed as a number throws 22018 naming boolean as the target.
        Number number = getNumber(parameterIndex, "boolean");
        // Any nonzero number is true, for example 0.5 or -1, and NULL is false.
        return number != null && number.doubleValue() != 0;
    }

    public byte getByte(int parameterIndex) throws SQLException {
        Number number = getNumber(parameterIndex, "byte");
        // NULL reads as 0, and wasNull tells it apart from a real 0. byteValue keeps the low 8
        // bits, so 300 gives 44 and 200 gives -56.
        return number == null ? 0 : number.byteValue();
    }

    public short getShort(int parameterIndex) throws SQLException {
        Number number = getNumber(parameterIndex, "short");
        // shortValue keeps the low 16 bits, so 40000 gives -25536.
        return number == null ? 0 : number.shortValue();
    }

    public int getInt(int parameterIndex) throws SQLException {
        Number number = getNumber(parameterIndex, "int");
        // A fractional value is cut toward zero: 2.9 gives 2 and -2.9 gives -2.
        return number == null ? 0 : number.intValue();
    }

    public long getLong(int parameterIndex) throws SQLException {
        Number number = getNumber(parameterIndex, "long");
        // longValue also drops any fraction, and NULL reads as 0.
        return number == null ? 0 : number.longValue();
    }

    public float getFloat(int parameterIndex) throws SQLException {
        Number number = getNumber(parameterIndex, "float");
        // floatValue can lose digits: 16777217 becomes 16777216.
        return number == null ? 0 : number.floatValue();
    }

    public double getDouble(int parameterIndex) throws SQLException {
        Number number = getNumber(parameterIndex, "double");
        // NULL reads as 0.0, and wasNull tells it apart from a stored zero.
        return number == null ? 0 : number.doubleValue();
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        Number number = getNumber(parameterIndex, "BigDecimal");
        // A decoded BigDecimal is returned as it is, keeping its scale.
        if (number == null || number instanceof BigDecimal)
            return (BigDecimal)number;
        // Float and Double go through toString so the short decimal form is kept: 0.1 gives 0.1,
        // not the binary expansion that new BigDecimal(double) would give. All other numbers go
        // through longValue, so Integer 7 gives 7.
        return number instanceof Double || number instanceof Float ? new BigDecimal(number.toString()) : BigDecimal.valueOf(number.longValue());
    }

    /**
     * @deprecated
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        // Conversion and NULL handling come from getBigDecimal(int); only the scale is applied
        // here.
        BigDecimal value = getBigDecimal(parameterIndex);
        // Rounds half up: 2.345 at scale 2 gives 2.35 and 2.344 gives 2.34. A larger scale pads
        // with zeros, so 2.5 at scale 3 gives 2.500.
        return value == null ? null : value.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        Object value = getOutput(parameterIndex);
        // Only NULL or a raw byte array is accepted. Any other decoded type is refused with 22018.
        if (value == null || value instanceof byte[])
            return (byte[])value;
        throw conversionError(parameterIndex, value, "byte[]");
    }

    public Date getDate(int parameterIndex) throws SQLException {
        Object value = getOutput(parameterIndex);
        if (value == null || value instanceof Date)
            return (Date)value;
        // A Timestamp keeps only its date part, taken from its local date-time fields.
        if (value instanceof Timestamp)
            return Date.valueOf(((Timestamp)value).toLocalDateTime().toLocalDate());
        throw conversionError(parameterIndex, value, "Date");
    }

    public Time getTime(int parameterIndex) throws SQLException {
        Object value = getOutput(parameterIndex);
        if (value == null || value instanceof Time)
            return (Time)value;
        // A Timestamp keeps only its time of day, which SybResultSet.toTime turns into a Time.
        if (value instanceof Timestamp)
            return SybResultSet.toTime(((Timestamp)value).toLocalDateTime().toLocalTime());
        throw conversionError(parameterIndex, value, "Time");
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        Object value = getOutput(parameterIndex);
        if (value == null || value instanceof Timestamp)
            return (Timestamp)value;
        // Any other java.util.Date, which includes java.sql.Date and java.sql.Time, keeps its
        // millisecond value.
        if (value instanceof java.util.Date)
            return new Timestamp(((java.util.Date)value).getTime());
        throw conversionError(parameterIndex, value, "Timestamp");
    }

    public Object getObject(int parameterIndex) throws SQLException {
        // Returns what getOutput gives: the decoded value for raw bytes, any other stored object
        // unchanged, and null for NULL.
        return getOutput(parameterIndex);
    }

    //------------------------------------------------------------------------
    // JDBC 2.0 methods
    //------------------------------------------------------------------------

    public Object getObject(int parameterIndex, Map map) throws SQLException {
        // The throw comes before slot is called, so the index is not even range-checked.
        throw SybDriver.notSupported();
    }

    /**
     * Ref, Blob, Clob and Array reads all throw without touching the slot, so wasNull keeps the
     * result of the last supported getter.
     */
    public Ref getRef(int parameterIndex) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Blob getBlob(int parameterIndex) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Clob getClob(int parameterIndex) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Array getArray(int parameterIndex) throws SQLException {
        throw SybDriver.notSupported();
    }

    /**
     * The Calendar variants throw rather than falling back to the getters without a Calendar.
     */
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        throw SybDriver.notSupported();
    }

    //------------------------------------------------------------------------
    // JDBC 3.0 methods: named parameters are not supported
    //------------------------------------------------------------------------

    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        // Addressing by name throws here and in every method below that takes a parameterName.
        // Only the numbered forms reach a slot.
        throw SybDriver.notSupported();
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        throw SybDriver.notSupported();
    }

    /**
     * getURL throws even for a stored character value; getString reads such a value as text.
     */
    public URL getURL(int parameterIndex) throws SQLException {
        throw SybDriver.notSupported();
    }

    /**
     * Setters by name throw as well, so an INOUT value is set with the numbered setter of
     * SybPreparedStatement.
     */
    public void setURL(String parameterName, URL val) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setNull(String parameterName, int sqlType) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setShort(String parameterName, short x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setInt(String parameterName, int x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setLong(String parameterName, long x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setString(String parameterName, String x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setDate(String parameterName, Date x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setTime(String parameterName, Time x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setObject(String parameterName, Object x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public String getString(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public byte getByte(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public short getShort(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public int getInt(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public long getLong(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public float getFloat(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public double getDouble(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Date getDate(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Time getTime(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Object getObject(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Object getObject(String parameterName, Map map) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Ref getRef(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Blob getBlob(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Clob getClob(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Array getArray(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        throw SybDriver.notSupported();
    }

    public URL getURL(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    //------------------------------------------------------------------------
    // JDBC 4.0 and 4.1 methods
    //------------------------------------------------------------------------

    public RowId getRowId(int parameterIndex) throws SQLException {
        // RowId is refused by number as well as by name.
        throw SybDriver.notSupported();
    }

    public RowId getRowId(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setRowId(String parameterName, RowId x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setNString(String parameterName, String value) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setNClob(String parameterName, NClob value) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        throw SybDriver.notSupported();
    }

    /**
     * National-character reads throw, while getString reads character output values.
     */
    public NClob getNClob(int parameterIndex) throws SQLException {
        throw SybDriver.notSupported();
    }

    public NClob getNClob(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
        throw SybDriver.notSupported();
    }

    /**
     * SQLXML cannot be read by number or by name.
     */
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw SybDriver.notSupported();
    }

    public SQLXML getSQLXML(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public String getNString(int parameterIndex) throws SQLException {
        throw SybDriver.notSupported();
    }

    public String getNString(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    /**
     * No stream getters are offered; a character output value is read whole with getString.
     */
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        throw SybDriver.notSupported();
    }

    /**
     * Blob and Clob setters by name throw, just like their stream forms above.
     */
    public void setBlob(String parameterName, Blob x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setClob(String parameterName, Reader reader) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        throw SybDriver.notSupported();
    }

    public void setNClob(String parameterName, Reader reader) throws SQLException {
        throw SybDriver.notSupported();
    }

    /**
     * The typed getObject throws; getObject(int) gives the decoded value, whose class the caller
     * can test.
     */
    public Object getObject(int parameterIndex, Class type) throws SQLException {
        throw SybDriver.notSupported();
    }

    public Object getObject(String parameterName, Class type) throws SQLException {
        throw SybDriver.notSupported();
    }
}
