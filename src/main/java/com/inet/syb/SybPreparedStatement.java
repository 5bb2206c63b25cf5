package com.inet.syb;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

/**
 * Prepared statement that keeps the SQL split into text slots and marker slots; each set call
 * fills one marker slot, and every execution sends all slots.
 */
public class SybPreparedStatement extends SybStatement implements PreparedStatement {

    /**
     * The name of the stored procedure if the statement is a plain procedure call.
     */
    private String procName;
    /**
     * The sql as passed by the caller. The translated sql is in lastSql.
     */
    private String sql;
    private int paramBytes;
    /**
     * 1 for SQL without markers; parseParameters switches it to 15 once there is any marker or a
     * procedure call.
     */
    byte commandType = 1;

    /**
     * Constructor for the SybPreparedStatement object
     * @param connection a Connection
     * @param sql an SQL query
     * @exception java.sql.SQLException
     */
    SybPreparedStatement(SybConnection connection, String sql) throws java.sql.SQLException {
        this(connection, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }
    /**
     * @param resultSetType the resultSetType of the query
     * @param resultSetConcurrency the resultSetConcurrency of the query
     */
    SybPreparedStatement(SybConnection connection, String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
        super(connection, resultSetType, resultSetConcurrency);
        this.sql = sql;
        // Markers are searched in the translated text, so parseParameters must run after
        // translation.
        lastSql = connection.processEscapes(sql, this, resultSetType == ResultSet.TYPE_FORWARD_ONLY && resultSetConcurrency == ResultSet.CONCUR_READ_ONLY);
        parseParameters();
    }
    /**
     * Separates the parameters in the query and replaces them with markers that
     * can later be substituted with real values.
     */
    private void parseParameters() {
        // Example: "select * from t where a = ? and b = ?" becomes {"select * from t where a = ",
        // null, " and b = ", null}. Each marker is preceded by its text, which may be "", so text
        // sits at even indexes and parameter n at index 2n-1.
        char[] chars = lastSql.toCharArray();
        int i;
        // Holds the quote character of the open literal, or 0 outside one, so a '?' inside quotes
        // stays text. A doubled quote closes and reopens the literal, which leaves the state
        // unchanged.
        char instring = 0;
        Vector v = new Vector();
        int start = 0;
        int parameters = 0;
        for (i = 0; i < chars.length; i++) {
            switch (chars[i]) {
            case '"':
            case '\'':
                if (instring == 0)
                    instring = chars[i];
                else if (instring == chars[i])
                    instring = 0;
                break;
            case '?':
                if (instring == 0) {
                    parameters++;
                    v.addElement(lastSql.substring(start, i));
                    start = i + 1;
                    v.addElement(null);
                }
                break;
            }
        }
        // Trailing text is kept only if it is not blank, so a statement ending in a marker has a
        // marker as its last slot.
        String sub = lastSql.substring(start, i);
        if (sub.trim().length() > 0)
            v.addElement(sub);
        // A blank lastSql leaves v empty, and the read of parameters[0] below then throws.
        // Otherwise element 0 is always text, so psize > 1 means at least one marker.
        int psize = v.size();
        if (psize > 1)
            commandType = 15;

        this.parameters = new Object[psize];
        v.copyInto(this.parameters);
        parameterLengths = new int[psize];
        parameterTypes = new int[psize];
        encodedParameterNames = new byte[psize][];
        parameterNames = new String[psize];
        parameterFlags = new boolean[psize];
        // filled by setReturnStatus and addOutputValue
        outputValues = new Object[psize];
        outputTypes = new int[psize];
        outputLengths = new int[psize];

        // Decides whether the text is a bare stored procedure call. Only then do markers get no @p
        // names, and text segments stay Strings instead of bytes.
        boolean isProcedure = true;
        int sqlIndex = 0;
        String exeString = ((String)this.parameters[0]).trim();
        // With a pending return status, slot 0 must be just "exec" or "execute", slot 2 carries
        // the procedure name, and argument separators start at slot 4.
        if (returnStatusPending) {
            if (this.parameters.length > 2 && ("exec".equalsIgnoreCase(exeString) || "execute".equalsIgnoreCase(exeString))) {
                exeString = ((String)this.parameters[2]).trim();
            } else
                isProcedure = false;
            sqlIndex = 4;
        } else {
            // The keyword must be followed by more text; what remains after it, trimmed, is taken
            // as the procedure name.
            if (exeString.length() > 5 && "exec ".equalsIgnoreCase(exeString.substring(0, 5))) {
                exeString = exeString.substring(5).trim();
            } else if (exeString.length() > 8 && "execute ".equalsIgnoreCase(exeString.substring(0, 8))) {
                exeString = exeString.substring(8).trim();
            } else
                isProcedure = false;
            sqlIndex = 2;
        }
        if (isProcedure) {
            // A space left in the name means the arguments are written inline, e.g. "p @a = 1", so
            // the text is handled as plain SQL.
            if (exeString.indexOf(' ') > 0) {
                isProcedure = false;
            } else {
                // the parameters of a procedure call must be separated by commas only
                for (int i1 = sqlIndex; i1 < psize; i1 += 2) {
                    // "exec p ?, ?" passes, while "exec p ?, 5" fails because its last segment is
                    // ", 5".
                    String par = ((String)this.parameters[i1]).trim();
                    if (!",".equals(par)) {
                        isProcedure = false;
                        break;
                    }
                }
            }
        }
        int psCount = 0;
        // On the plain SQL path, markers get the names @p0, @p1, ... in order, and text segments
        // are encoded to bytes; both add to paramBytes. On the procedure path, slots keep their
        // values and paramBytes stays 0.
        for (int i1 = 0; i1 < psize; i1++) {
            if (this.parameters[i1] == null) {
                if (!isProcedure) {
                    // The name depends only on the SQL, so encodedParameterNames and parameterNames are left alone
                    // by clearParameters.
                    encodedParameterNames[i1] = connection.stringToBytes(parameterNames[i1] = "@p" + (psCount++));
                    paramBytes += encodedParameterNames[i1].length;
                }
                // -12345 marks a marker slot without a value; clearParameters restores the same
                // code.
                parameterTypes[i1] = -12345;
            } else {
                if (!isProcedure) {
                    this.parameters[i1] = connection.stringToBytes((String)this.parameters[i1]);
                    // -12343 marks an encoded text segment on the plain SQL path.
                    parameterTypes[i1] = -12343;
                    paramBytes += ((byte[])this.parameters[i1]).length;
                } else {
                    if (stateFlag && this.parameters[i1] instanceof Exception) {
                        this.parameters[i1] = parameterNames[i1] = ((Exception)this.parameters[i1]).getMessage();
                        encodedParameterNames[i1] = connection.stringToBytes(parameterNames[i1]);
                        parameterTypes[i1] = -12345;
                    } else
                        parameterTypes[i1] = -12346;
                }
            }
        }
        // Slot 0 is replaced by the bare procedure name, and commandType is 15 even for a call
        // without arguments.
        if (isProcedure) {
            procName = exeString;
            commandType = 15;
            this.parameters[0] = procName;
            // -12350 is used when the call has no argument markers (none at all, or only the
            // return status marker), and -12352 otherwise.
            parameterTypes[0] = ((!returnStatusPending && psize==1) || (returnStatusPending && psize==3)) ? -12350 : -12352;
        }
    }

    /**
     * Maps the 1-based parameterIndex to slot 2n-1, e.g. index 1 to slot 1 and index 3 to slot 5.
     * Index 0, and any index past the last marker, fall outside the array and raise S1093.
     */
    private void setParameter(int parameterIndex, Object parameter, int lengthOrScale, int type) throws java.sql.SQLException {
        int p = parameterIndex*2 - 1;
        if (p >= parameters.length || p < 0) {
            throw new java.sql.SQLException("[SybDriver] Parameter index out of range: " +  parameterIndex, "S1093");
        }
        parameters[p] = parameter;
        parameterLengths[p] = lengthOrScale;
        parameterTypes[p] = type;
        if (connection.logger.isLogging())
            connection.logger.log("param " + parameterIndex + " = " + parameter);
    }
    /**
     * Sets a short parameter
     * @param parameterIndex the parameter index, starting at 1
     * @param param the new short value
     * @exception java.sql.SQLException
     */
    public void setShort(int parameterIndex, short param) throws java.sql.SQLException {
        setParameter(parameterIndex, new Short(param), 0, java.sql.Types.SMALLINT);
    }
    /**
     * Sets a parameter to null
     * @param parameterIndex the parameter index, starting at 1
     * @param sqlType the SQL type of the parameter
     * @exception java.sql.SQLException
     */
    public void setNull(int parameterIndex, int sqlType) throws java.sql.SQLException {
        setParameter(parameterIndex, null, 0, sqlType);
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setNull(int, int, java.lang.String)
     */
    public void setNull(int parameterIndex, int sqlType, String typeName) throws java.sql.SQLException {
        setParameter(parameterIndex, null, 0, sqlType);
    }
    /**
     * Sets a long parameter
     * @param parameterIndex the parameter index, starting at 1
     * @param param the new long value
     * @exception java.sql.SQLException
     */
    public void setLong(int parameterIndex, long param) throws java.sql.SQLException {
        setParameter(parameterIndex, new Long(param), 0, java.sql.Types.BIGINT);
    }
    /**
     * Sets an int parameter
     * @param parameterIndex the parameter index, starting at 1
     * @param param the new int value
     * @exception java.sql.SQLException
     */
    public void setInt(int parameterIndex, int param) throws java.sql.SQLException {
        setParameter(parameterIndex, new Integer(param), 0, java.sql.Types.INTEGER);
    }
    /**
     * Sets a float parameter
     * @param parameterIndex the parameter index, starting at 1
     * @param param the new float value
     * @exception java.sql.SQLException
     */
    public void setFloat(int parameterIndex, float param) throws java.sql.SQLException {
        setParameter(parameterIndex, new Float(param), 0, java.sql.Types.REAL);
    }
    /**
     * Sets a double parameter
     * @param parameterIndex the parameter index, starting at 1
     * @param param the new double value
     * @exception java.sql.SQLException
     */
    public void setDouble(int parameterIndex, double param) throws java.sql.SQLException {
        setParameter(parameterIndex, new Double(param), 0, java.sql.Types.DOUBLE);
    }
    /**
     * Sets a byte array parameter
     * @param parameterIndex the parameter index, starting at 1
     * @param param the new bytes value
     * @exception java.sql.SQLException
     */
    public void setBytes(int parameterIndex, byte[] param) throws java.sql.SQLException {
        try {
            // A null array records length 0; any Throwable, including the range error, goes
            // through SybDriver.createSQLException.
            setParameter(parameterIndex, param, param == null ? 0 : param.length, java.sql.Types.BINARY);
        } catch (Throwable e) {
            throw SybDriver.createSQLException(e);
        }
    }
    /**
     * Sets a byte parameter
     * @param parameterIndex the parameter index, starting at 1
     * @param param the new byte value
     * @exception java.sql.SQLException
     */
    public void setByte(int parameterIndex, byte param) throws java.sql.SQLException {
        setParameter(parameterIndex, new Byte(param), 0, java.sql.Types.TINYINT);
    }
    /**
     * Sets a boolean parameter
     * @param parameterIndex the parameter index, starting at 1
     * @param param the new boolean value
     * @exception java.sql.SQLException
     */
    public void setBoolean(int parameterIndex, boolean param) throws java.sql.SQLException {
        setParameter(parameterIndex, new Boolean(param), 0, java.sql.Types.BIT);
    }
    /**
     * Sets a BigDecimal parameter; a scale above 38 is truncated with a warning
     * @param parameterIndex the parameter index, starting at 1
     * @param x the new BigDecimal value
     * @exception java.sql.SQLException
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws java.sql.SQLException {
        // Scale 4 is recorded for a null value.
        int scale = 4;
        if (x != null) {
            scale = x.scale();
            if (scale > 38) {
                // A scale above 38 is rounded half-even to 38 and a warning is chained; a negative
                // scale passes unchanged.
                warnings = SybDriver.chainWarning(
                warnings, new SQLWarning("[SybDriver] Scale value will be truncated to 38.", "S1000"));
                x = x.setScale(38, BigDecimal.ROUND_HALF_EVEN);
                scale = 38;
            }
        }
        setParameter(parameterIndex, x, scale, java.sql.Types.DECIMAL);
    }
    /**
     * Not supported
     * @param parameterIndex the parameter index, starting at 1
     * @param x the array value
     * @exception java.sql.SQLException always
     */
    public void setArray(int parameterIndex, Array x) throws java.sql.SQLException {
        throw new java.sql.SQLException("[SybDriver] Function not supported" , "IM001");
    }
    /**
     * Not supported
     * @param parameterIndex - the parameter index, starting at 1
     * @param x - the ref value
     * @exception java.sql.SQLException always
     */
    public void setRef(int parameterIndex, Ref x ) throws java.sql.SQLException {
        throw new java.sql.SQLException("[SybDriver] Function not supported" , "IM001");
    }
    /**
     * Sets an ASCII stream parameter
     * @param parameterIndex the parameter index, starting at 1
     * @param x the new asciiStream value
     * @param length the number of bytes in the stream
     * @exception java.sql.SQLException
     */
    public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws java.sql.SQLException {
        // The length is the caller's count and is not checked against the stream here.
        setParameter(parameterIndex, x, length, java.sql.Types.LONGVARCHAR);
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setClob(int, java.sql.Clob)
     */
    public void setClob(int parameterIndex, Clob x) throws java.sql.SQLException {
        // A null Clob throws NullPointerException, and a length above Integer.MAX_VALUE wraps in
        // the int cast.
        setAsciiStream(parameterIndex, x.getAsciiStream(), (int)x.length());
    }

    /**
     * Sets a binary stream parameter
     * @param parameterIndex the parameter index, starting at 1
     * @param x the new binaryStream value
     * @param length the number of bytes in the stream
     * @exception java.sql.SQLException
     */
    public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws java.sql.SQLException {
        setParameter(parameterIndex, x, length, java.sql.Types.LONGVARBINARY);
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setBlob(int, java.sql.Blob)
     */
    public void setBlob(int parameterIndex, Blob x) throws java.sql.SQLException {
        // A null Blob throws NullPointerException, and a length above Integer.MAX_VALUE wraps in
        // the int cast.
        setBinaryStream(parameterIndex, x.getBinaryStream(), (int)x.length());
    }

    /**
     * Sets a unicode stream parameter
     * @param parameterIndex the parameter index, starting at 1
     * @param x the new unicodeStream value
     * @param length the number of bytes in the stream
     * @exception java.sql.SQLException
     * @deprecated
     */
    public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws java.sql.SQLException {
        // -12347, like -12348 in setCharacterStream, is a driver code outside java.sql.Types that
        // keeps these streams apart from ASCII and binary ones.
        setParameter(parameterIndex, x, length, -12347);
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader, int)
     */
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws java.sql.SQLException {
        setParameter(parameterIndex, reader, length, -12348);
    }

    /**
     * Sets a parameter, deriving the SQL type from the class of the object
     * @param parameterIndex the parameter index, starting at 1
     * @param x the new object value
     * @exception java.sql.SQLException
     */
    public void setObject(int parameterIndex, Object x) throws java.sql.SQLException {
        try {
            // Order matters: java.sql.Timestamp, Date and Time extend java.util.Date, so they are
            // tested before the java.util.Date branch. All four are sent as TIMESTAMP.
            if (x instanceof String) {
                setParameter(parameterIndex, x, ((String)x).length(), java.sql.Types.VARCHAR);
            } else {
                if (x instanceof Double) {
                    setParameter(parameterIndex, x, 0, java.sql.Types.DOUBLE);
                } else if (x instanceof Float) {
                    setParameter(parameterIndex, x, 0, java.sql.Types.FLOAT);
                } else if (x instanceof Integer) {
                    setParameter(parameterIndex, x, 0,  java.sql.Types.INTEGER);
                } else if (x instanceof Long || x instanceof BigInteger) {
                    // BigInteger is passed unconverted under the BIGINT code.
                    setParameter(parameterIndex, x, 0, java.sql.Types.BIGINT);
                } else if (x instanceof Short) {
                    setParameter(parameterIndex, x, 0, java.sql.Types.SMALLINT);
                } else if (x instanceof Byte) {
                    setParameter(parameterIndex, x, 0, java.sql.Types.TINYINT);
                } else if (x instanceof Timestamp || x instanceof Date || x instanceof Time) {
                    setParameter(parameterIndex, x, 0, java.sql.Types.TIMESTAMP);
                } else if (x instanceof java.util.Date) {
                    setParameter(parameterIndex, new Timestamp(((java.util.Date)x).getTime()), 0, java.sql.Types.TIMESTAMP);
                } else if (x instanceof Boolean) {
                    setParameter(parameterIndex, x, 0, java.sql.Types.BIT);
                } else if (x instanceof BigDecimal) {
                    // Routed through setBigDecimal so that the 38 scale limit and its warning
                    // apply.
                    setBigDecimal(parameterIndex, (BigDecimal)x);
                } else if (x == null) {
                    setParameter(parameterIndex, null, 0, java.sql.Types.NULL);
                } else if (x instanceof byte[]) {
                    setParameter(parameterIndex, x, ((byte[])x).length, java.sql.Types.BINARY);
                } else if (x instanceof java.io.InputStream) {
                    // available() counts only the bytes readable without blocking, so it can be
                    // below the stream's full length.
                    setParameter(parameterIndex, x, ((java.io.InputStream)x).available(), java.sql.Types.LONGVARBINARY);
                } else if (x instanceof Clob) {
                    setClob(parameterIndex, (Clob)x);
                } else if (x instanceof Blob) {
                    setBlob(parameterIndex, (Blob)x);
                } else {
                    throw new java.sql.SQLException("[SybDriver] Driver does not support this function. setObject(" + parameterIndex +
                    "," + x.getClass() + ')', "IM001");
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including the IM001 exception above, is passed through
            // SybDriver.createSQLException.
            throw SybDriver.createSQLException(e);
        }
    }
    /**
     * Sets a string parameter
     * @param parameterIndex the parameter index, starting at 1
     * @param param the new string value
     * @exception java.sql.SQLException
     */
    public void setString(int parameterIndex, String param) throws java.sql.SQLException {
        // A null string records length 0.
        setParameter(parameterIndex, param, param == null ? 0 : param.length(), java.sql.Types.VARCHAR);
    }
    /**
     * Sets a date parameter
     * @param parameterIndex the parameter index, starting at 1
     * @param x the new date value
     * @exception java.sql.SQLException
     */
    public void setDate(int parameterIndex, Date x) throws java.sql.SQLException {
        setParameter(parameterIndex, x, 0, java.sql.Types.DATE);
    }
    /**
     * Sets a time parameter
     * @param parameterIndex the parameter index, starting at 1
     * @param x the new time value
     * @exception java.sql.SQLException
     */
    public void setTime(int parameterIndex, Time x) throws java.sql.SQLException {
        setParameter(parameterIndex, x, 0, java.sql.Types.TIME);
    }
    /**
     * Sets a timestamp parameter
     * @param parameterIndex the parameter index, starting at 1
     * @param x the new timestamp value
     * @exception java.sql.SQLException
     */
    public void setTimestamp(int parameterIndex, Timestamp x) throws java.sql.SQLException {
        setParameter(parameterIndex, x, 0, java.sql.Types.TIMESTAMP);
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setDate(int, java.sql.Date, java.util.Calendar)
     */
    public void setDate(int parameterIndex, Date x, Calendar cal) throws java.sql.SQLException {
        if (x != null) {
            // The clone leaves the caller's object unchanged; the value is shifted by the offset
            // SybConnection.timezoneOffset gives for cal, as in setTime and setTimestamp.
            x = (Date)x.clone();
            x.setTime(x.getTime() - SybConnection.timezoneOffset(x, cal));
        }
        setParameter(parameterIndex, x, 0, java.sql.Types.DATE);
    }

    /* (non-Javadoc)
    * @see java.sql.PreparedStatement#setTime(int, java.sql.Time, java.util.Calendar)
    */
    public void setTime(int parameterIndex, Time x, Calendar cal) throws java.sql.SQLException {
        if (x != null) {
            x = (Time)x.clone();
            x.setTime(x.getTime() - SybConnection.timezoneOffset(x, cal));
        }
        setParameter(parameterIndex, x, 0, java.sql.Types.TIME);
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp, java.util.Calendar)
     */
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws java.sql.SQLException {
        if (x != null) {
            x = (Timestamp)x.clone();
            x.setTime(x.getTime() - SybConnection.timezoneOffset(x, cal));
        }
        setParameter(parameterIndex, x, 0, java.sql.Types.TIMESTAMP);
    }

    /**
     * Sets a parameter, converting the object to the target SQL type
     * @param parameterIndex the parameter index, starting at 1
     * @param x the new object value
     * @param targetSqlType the SQL type to send
     * @param scale the scale for numeric types
     * @exception java.sql.SQLException
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws java.sql.SQLException {
        try {
            if (x == null) {
                if (connection.logger.isLogging())
                    connection.logger.log("setObject:" + parameterIndex + ",null," + targetSqlType);
                setParameter(parameterIndex, null, 0, targetSqlType);
                return;
            } else {
                if (connection.logger.isLogging())
                    connection.logger.log("setObject:" + parameterIndex + ',' + x.getClass().getName() + ',' + targetSqlType);
                switch (targetSqlType) {
                // -150 falls back to typing by the object's class.
                case -150:
                    setObject(parameterIndex, x);
                    return;
                case java.sql.Types.REAL:
                case java.sql.Types.DOUBLE:
                case java.sql.Types.FLOAT:
                case java.sql.Types.BIGINT:
                case java.sql.Types.SMALLINT:
                case java.sql.Types.INTEGER:
                case java.sql.Types.TINYINT:
                    // A Number is stored as it is, without conversion to the target type, e.g. a
                    // Double under INTEGER keeps its fraction.
                    if (x instanceof Number) {
                        setParameter(parameterIndex, x, scale, targetSqlType);
                        return;
                    } else if (x instanceof String) {
                        // Strings are parsed into the target's wrapper; a malformed one throws
                        // NumberFormatException, which is turned into an SQLException below.
                        switch (targetSqlType) {
                        case java.sql.Types.REAL:
                            setParameter(parameterIndex, new Float((String)x), scale, targetSqlType);
                            return;
                        case java.sql.Types.DOUBLE:
                        case java.sql.Types.FLOAT:
                            setParameter(parameterIndex, new Double((String)x), scale, targetSqlType);
                            return;
                        case java.sql.Types.BIGINT:
                            setParameter(parameterIndex, new Long((String)x), scale, targetSqlType);
                            return;
                        case java.sql.Types.INTEGER:
                            setParameter(parameterIndex, new Integer((String)x), scale, targetSqlType);
                            return;
                        case java.sql.Types.SMALLINT:
                            setParameter(parameterIndex, new Short((String)x), scale, targetSqlType);
                            return;
                        case java.sql.Types.TINYINT:
                            setParameter(parameterIndex, new Byte((String)x), scale, targetSqlType);
                            return;
                        }
                    } else if (x instanceof Boolean) {
                        // Booleans become SybStatement.ONE_MARKER or ZERO_MARKER.
                        setParameter(parameterIndex, ((Boolean)x).booleanValue() ?
                        SybStatement.ONE_MARKER : SybStatement.ZERO_MARKER, scale, targetSqlType);
                        return;
                    }
                    break;
                case java.sql.Types.DECIMAL:
                case java.sql.Types.NUMERIC:
                    if (!(x instanceof BigDecimal)) {
                        if (x instanceof Long || x instanceof BigInteger) {
                            // Whole numbers go by their digits, so none is lost to a double.
                            x = new BigDecimal(x.toString());
                        } else if (x instanceof Number) {
                            // new BigDecimal(double) keeps the exact binary value, e.g. 0.1
                            // becomes 0.1000000000000000055511151231257827021181583404541015625,
                            // and the scale step below then rounds it.
                            x = new BigDecimal(((Number)x).doubleValue());
                        } else if (x instanceof String) {
                            x = new BigDecimal((String)x);
                        } else if(x instanceof Boolean) {
                            // Gives 1 or 0 with scale 0.
                            x = new BigDecimal(((Boolean)x).booleanValue() ? 1.0 : 0.0);
                        } else {
                            break;
                        }
                    }
                    // The requested scale is clamped to 0..38.
                    if (scale < 0) {
                        scale = 0;
                    } else if (scale > 38) {
                        scale = 38;
                    }
                    // The scale is only ever lowered: 1.5 with scale 4 keeps scale 1, while 1.25
                    // with scale 1 rounds half-down to 1.2.
                    if (((BigDecimal)x).scale() <= scale) {
                        scale = ((BigDecimal)x).scale();
                    } else {
                        x = ((BigDecimal)x).setScale(scale, BigDecimal.ROUND_HALF_DOWN);
                    }
                    setParameter(parameterIndex, x, scale, targetSqlType);
                    return;
                case -11:
                case -10:
                case -9:
                case -8:
                case java.sql.Types.CHAR:
                case java.sql.Types.LONGVARCHAR:
                case java.sql.Types.VARCHAR:
                    // Every character target is sent as VARCHAR text from toString, or as
                    // LONGVARCHAR with available() as the length when the object is a stream.
                    if (x instanceof InputStream) {
                        setParameter(parameterIndex, x, ((InputStream)x).available(), java.sql.Types.LONGVARCHAR);
                    } else {
                        String s = x.toString();
                        setParameter(parameterIndex, s, s.length(), java.sql.Types.VARCHAR);
                    }
                    return;
                case java.sql.Types.TIMESTAMP:
                case java.sql.Types.TIME:
                case java.sql.Types.DATE:
                    // The object keeps its own class but is tagged with the requested target type.
                    if (x instanceof Timestamp || x instanceof Time || x instanceof Date) {
                        setParameter(parameterIndex, x, 0, targetSqlType);
                        return;
                    } else if (x instanceof java.util.Date) {
                        setParameter(parameterIndex, new Timestamp(((java.util.Date)x).getTime()), 0, targetSqlType);
                        return;
                    } else if (x instanceof String) {
                        // valueOf accepts only the JDBC escape formats and throws
                        // IllegalArgumentException otherwise; all three results are tagged
                        // TIMESTAMP.
                        switch (targetSqlType) {
                        case java.sql.Types.TIMESTAMP:
                            setParameter(parameterIndex, Timestamp.valueOf((String)x), 0, java.sql.Types.TIMESTAMP);
                            return;
                        case java.sql.Types.TIME:
                            setParameter(parameterIndex, Time.valueOf((String)x), 0, java.sql.Types.TIMESTAMP);
                            return;
                        case java.sql.Types.DATE:
                            setParameter(parameterIndex, Date.valueOf((String)x), 0, java.sql.Types.TIMESTAMP);
                            return;
                        }
                    }
                    break;
                case java.sql.Types.VARBINARY:
                case java.sql.Types.LONGVARBINARY:
                case java.sql.Types.BINARY:
                    if (x instanceof java.io.InputStream) {
                        setParameter(parameterIndex, x, ((java.io.InputStream)x).available(), java.sql.Types.LONGVARBINARY);
                    } else if (x instanceof byte[]) {
                        setParameter(parameterIndex, x, ((byte[])x).length, java.sql.Types.BINARY);
                    } else {
                        // Other objects are sent as the bytes connection.stringToBytes gives for their
                        // toString.
                        byte[] data = connection.stringToBytes(x.toString());
                        setParameter(parameterIndex, data, data.length, java.sql.Types.BINARY);
                    }
                    return;
                // Without a Clob, control falls into the BLOB case: a Blob goes to setBlob, and
                // any other object is typed by its class.
                case java.sql.Types.CLOB:
                    if (x instanceof Clob) {
                        setClob(parameterIndex, (Clob)x);
                        return;
                    }
                case java.sql.Types.BLOB:
                    if (x instanceof Blob) {
                        setBlob(parameterIndex, (Blob)x);
                        return;
                    }
                    setObject(parameterIndex, x);
                    return;
                case java.sql.Types.BIT:
                    if (x instanceof String) {
                        try {
                            // Integer strings are true unless zero. Other strings go through new
                            // Boolean, which is true only for "true" in any case, so "1.0" gives
                            // false. Numbers are cut by intValue, so 0.5 and 4294967296L give
                            // false.
                            x = Integer.parseInt((String)x) == 0 ? Boolean.FALSE : Boolean.TRUE;
                        } catch (Exception e) {
                            x = new Boolean((String)x);
                        }
                    } else if (x instanceof Number) {
                        x = ((Number)x).intValue() == 0 ? Boolean.FALSE : Boolean.TRUE;
                    }
                    if (x instanceof Boolean) {
                        setParameter(parameterIndex, x, 0, java.sql.Types.BIT);
                        return;
                    }
                }
                // Reached by objects that match no branch, and by any target type without a case.
                throw new java.sql.SQLException("[SybDriver] Parameter " + parameterIndex + ": the passed object of type '"
                + x.getClass().getName() + "' does not match with the target type " + targetSqlType);
            }
        } catch (Throwable e) {
            throw SybDriver.createSQLException(e);
        }
    }
    /**
     * Sets a parameter, converting the object to the target SQL type with scale 0
     * @param parameterIndex the parameter index, starting at 1
     * @param x the new object value
     * @param targetSqlType the SQL type to send
     * @exception java.sql.SQLException
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws java.sql.SQLException {
        // Scale 0 rounds DECIMAL and NUMERIC values to whole numbers, e.g. 2.5 is sent as 2.
        setObject(parameterIndex, x, targetSqlType, 0);
    }
    /**
     * Clears the current parameter values
     * @exception java.sql.SQLException
     */
    public void clearParameters() throws java.sql.SQLException {
        // Only the odd marker slots are cleared; text segments, the procedure name, encodedParameterNames and
        // parameterLengths stay as they are.
        for (int i = 1; i < parameters.length; i+=2) {
            parameters[ i ]        = null;
            parameterTypes[ i ] = -12345;
            parameterFlags[ i ]  = false;
        }
    }
    /**
     * Executes the statement. If the statement is an update, use executeUpdate
     * @return TRUE if a result set was produced, FALSE otherwise.
     * @exception java.sql.SQLException
     * @see             #executeUpdate
     * @see             #executeQuery
     */
    public boolean execute() throws java.sql.SQLException {
        resetState();
        sendRequest();
        // A null result means the first result is an update count or nothing. A result set is
        // given the caller's SQL, not the translated lastSql.
        ResultSet result = getResultSet();
        if (result==null)
            return false;
        ((SybResultSet)result).sql = sql;
        return true;
    }
    /**
     * Executes the statement as a query. A server cursor is used unless the
     * statement is forward only and read only with no fetch size set.
     * @return the result set of the query
     * @exception java.sql.SQLException if no result set was produced
     */
    public ResultSet executeQuery() throws java.sql.SQLException {
        SybResultSet result=null;
        resetState();
        // useCursor forces an updatable cursor with fetch size 1; these settings stay on the
        // statement for later executions.
        if (useCursor) {
            // A name is made once and reused by later executions of this statement.
            if (cursorName == null)
                cursorName = 'C'+Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(new Object().hashCode());
            resultSetConcurrency = ResultSet.CONCUR_UPDATABLE;
            fetchSize = 1;
        }
        // The direct path is used only for a forward-only, read-only statement with
        // fetch size 0, no cursor name and cursors not disabled on the
        // connection. Everything else opens a cursor.
        if (cursorName != null ||
        (connection.alwaysUseCursor == true) ||
        !(fetchSize == 0 &&
        resultSetType == ResultSet.TYPE_FORWARD_ONLY &&
        resultSetConcurrency == ResultSet.CONCUR_READ_ONLY)) {
            if (cursorName == null)
                cursorName = 'C'+Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(new Object().hashCode());
            result = (SybResultSet)openCursor(connection.buildParameterRequest(parameters, parameterLengths, parameterTypes, parameterFlags));
        } else {
            sendRequest();
            // Update counts that come before the first result set are skipped. If no result set
            // arrives, S1000 is thrown.
            do {
                result = (SybResultSet)getResultSet();
            } while (result == null && (getMoreResults() || getUpdateCount()!=-1));
            if (result == null) {
                throw new java.sql.SQLException("[SybDriver] No result sets were produced by '" + lastSql + '\'', "S1000");
            }
        }
        // Only the cursor path can reach this with null.
        if (result==null)
            return null;
        result.sql = sql;
        return result;
    }
    /**
     * Executes the statement. If the statement is a query execution, use
     * executeQuery
     * @return The number of rows changed.
     * @exception java.sql.SQLException
     * @see             #executeQuery
     * @see             #executeUpdate
     */
    public int executeUpdate() throws java.sql.SQLException {
        resetState();
        sendRequest();
        // A negative count means there is no update count. A pending result set then raises an
        // exception; otherwise 0 is returned, e.g. for a statement that neither updates nor
        // selects.
        int result = getUpdateCount();
        if (result >= 0)
            return result;
        if (results != null && results.size() > currentResultIndex)
            throw new java.sql.SQLException("[SybDriver] A ResultSet was produced by '" + lastSql + '\'');
        return 0;
    }
    /**
     * Sends the statement with its parameters and reads the results.
     * On error 257 the request is sent again with the last flag set to false.
     * @exception java.sql.SQLException
     */
    private void sendRequest() throws java.sql.SQLException {
        // The lock keeps the requests and replies of statements sharing this connection from
        // interleaving.
        synchronized(connection) {
            try {
                // The limit is switched off in finally, so it is also undone after a failure.
                setRowCountLimit(true);
                connection.logger.log(lastSql);
                try {
                    connection.sendRpc(commandType, parameters, encodedParameterNames, parameterLengths, parameterTypes, parameterFlags, parameters.length, paramBytes, true);
                    connection.readResponse(this, null, null);
                } catch (java.sql.SQLException e) {
                    // Error 257 gets exactly one resend with the last flag false; a failure of
                    // that resend propagates.
                    if (e.getErrorCode() == 257) {
                        connection.sendRpc(commandType, parameters, encodedParameterNames, parameterLengths, parameterTypes, parameterFlags, parameters.length, paramBytes, false);
                        connection.readResponse(this, null, null);
                    } else
                        throw e;
                }
                // Reset only after the results have been read.
                currentResultIndex = 0;
            } finally {
                setRowCountLimit(false);
            }
        }
    }

    /**
     * Gets the meta data of the current result or, if there is none, of the
     * statement run with FMTONLY ON.
     * @return the meta data, or null; exceptions other than SQLExceptions also give null
     * @exception java.sql.SQLException
     */
    public ResultSetMetaData getMetaData() throws java.sql.SQLException {
        try {
            ResultSet result = getResultSet();
            if (result != null)
                return result.getMetaData();
            // Procedure calls, and statements that already hold results but no current result set,
            // get null instead of an extra round trip.
            if (procName != null)
                return null;
            if (results != null && results.size() > 0)
                return null;
            // SET FMTONLY ON makes the server describe the columns without running the statement
            // or returning rows.
            StringBuffer newSql = new StringBuffer("SET FMTONLY ON ");
            char[]     chars     = lastSql.toCharArray();
            char       instring  = 0;
            // The quote tracking must match parseParameters so that the same '?' are treated as
            // markers. Each marker becomes null, e.g. "where a = ? and b = '?'" turns into "where
            // a = null and b = '?'".
            for (int i=0; i < chars.length; i++) {
                char c = chars[i];
                switch (c) {
                case '"':
                case '\'':
                    if (instring == 0)
                        instring = c;
                    else if (instring == c)
                        instring = 0;
                    break;
                case '?':
                    if (instring == 0) {
                        newSql.append("null");
                        continue;
                    }
                }
                newSql.append(c);
            }
            newSql.append(" SET FMTONLY OFF");
            String tempSql = newSql.toString();
            synchronized(connection) {
                connection.sendString((byte) 1, tempSql);
                connection.logger.log(tempSql);
                connection.readResponse(this, null, null);
            }
            result = getResultSet();
            // Clears the FMTONLY results so that they are not taken as results of the statement.
            resetState();
            if (result != null)
                return result.getMetaData();
        } catch (java.sql.SQLException ex) {
            // SQLExceptions propagate; any other exception ends in a null return.
            throw ex;
        } catch (Exception ex) {
            // other failures yield no meta data
        }
        return null;
    }

    /**
     * Not supported (JDBC 3.0)
     * @exception java.sql.SQLException always
     */
    public void setURL(int parameterIndex, java.net.URL x) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    public java.sql.ParameterMetaData getParameterMetaData() throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    /**
     * Not supported (JDBC 4.0)
     * @exception java.sql.SQLException always
     */
    public void setRowId(int parameterIndex, java.sql.RowId x) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    public void setNString(int parameterIndex, String value) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    public void setNClob(int parameterIndex, java.sql.NClob value) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    public void setClob(int parameterIndex, Reader reader) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }

    public void setNClob(int parameterIndex, Reader reader) throws java.sql.SQLException {
        throw SybDriver.notSupported();
    }
}
