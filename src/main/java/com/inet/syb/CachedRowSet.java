/*
 * Keeps a query result in memory as a scrollable, updatable row set and writes its pending changes
 * back to one table. Each cell is looked up in three layers: pending values in currentRows, values
 * already written by acceptChanges in originalRows (reached through mapRowIndex), and the raw
 * cells of the driver's SybResultSet, positioned by setting its currentRow. Rows come from
 * execute, which runs command with the stored parameters, or from populate, and reads of column
 * values need them. acceptChanges turns updated, deleted and inserted rows into SQL run in one
 * transaction, while listeners hear of cursor and row changes.
 */
package com.inet.syb;

import com.inet.pool.PoolPreparedStatement;
import com.inet.pool.PoolResultSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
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
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

@SuppressWarnings("unchecked")
public class CachedRowSet implements RowSet, Serializable, Cloneable {
  /**
   * Event codes for fireRowSetEvent, which maps them to cursorMoved, rowChanged and rowSetChanged.
   * Its switch has no default branch, so any other value calls no listener.
   */
  private static final int CURSOR_MOVED = 1;
  private static final int ROW_CHANGED = 2;
  private static final int ROW_SET_CHANGED = 3;


  /**
   * The parameter list
   */
  private transient Vector params = new Vector();
  /**
   * Serialized copy of params, taken by execute each time it runs a prepared command. params
   * itself is transient, so after deserialization savedParams holds the parameters while params
   * starts empty. setCommand clears both.
   */
  private Vector savedParams = new Vector();

  /**
   * -1 means no level was set. getConnection then leaves the connection's level alone, and
   * getTransactionIsolation reports TRANSACTION_READ_COMMITTED.
   */
  transient int transactionIsolation = -1;
  private transient String username;
  private String command;
  private transient String password;
  private String url;
  private String dataSourceName;
  private transient int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
  private transient Map typeMap;
  private transient int concurrency = ResultSet.CONCUR_READ_ONLY;
  private transient boolean readOnly = false;
  /**
   * queryTimeout, maxRows and maxFieldSize use -1 for unset. Their getters prefer the live
   * statement's value, then a stored value of 0 or more, and otherwise report 0.
   */
  private transient int queryTimeout = -1;
  private transient int maxRows = -1;
  private transient int maxFieldSize = -1;
  /**
   * Cache for mapRowIndex: lastMappedRow is the current-row index mapped last and mappedRowIndex
   * is its result. Code that rebuilds originalRows or changes its statuses sets lastMappedRow to
   * -1, as initFromResultSet, readObject and the failure path of acceptChanges do, so that no
   * stale answer is reused.
   */
  private transient int mappedRowIndex = 0;
  private transient int lastMappedRow = 0;

  private transient boolean escapeProcessing = true;
  /**
   * Physical index into currentRows, deleted rows included: -1 is before the first row and
   * rowCount is after the last. getRow reports this index plus one.
   */
  private transient int cursorRow = -1;
  /**
   * Slots of currentRows in use, deleted and inserted rows included. It is -1 until data is
   * loaded, which checkDataAvailable treats as no data. insertRow adds to it, deleteRow and
   * cancelRowInsert shrink it for inserted rows, and acceptChanges lowers it by one per deleted
   * row.
   */
  private int rowCount = -1;
  private int originalRowsCount = 0; //size of originalRows
  /**
   * restoreOriginal falls back to this count. It is set when data is loaded and again after each
   * successful acceptChanges.
   */
  private int originalRowCount = 0; //original rows count.
  private int visibleRowCount = 0; //all non deleted rows -> without deleted rows
  /**
   * Rows the cached result set really holds, counted by stepping through it in initFromResultSet.
   * A mapped row index at or past this value has no database cells, so the getters use cached
   * values or return null.
   */
  private int resultSetRowCount = 0; //rows read from the ResultSet
  private int columnCount = 0;
  private transient boolean onInsertRow = false;
  private transient boolean showDeleted = false;
  private transient boolean lastWasNull = false;
  /**
   * True when the last acceptChanges deleted rows. mapRowIndex then recomputes every index instead
   * of reusing its cache. The flag is serialized, so a deserialized copy behaves the same way.
   */
  private boolean changesAccepted = false;
  /**
   * Selected data.
   */
  private transient SybResultSet resultSet;
  /**
   * The statement object.
   */
  private transient Statement statement;
  /**
   * The connection object.
   */
  private transient Connection connection;
  /**
   * Created by the first addRowSetListener call. While it is null there are no listeners, and
   * fireRowSetEvent returns at once.
   */
  private transient Vector rowSetListeners;
  /**
   * In each values array a null entry means the column was not changed, so the getters look
   * further down the layers, while NULL_MARKER stands for an explicit SQL NULL.
   */
  private Object[][] currentRows = new Object[0][]; //[0] -> status (original, updated, inserted, deleted), [1] -> changed values

  // {status, values as known to the database}
  private Object[][] originalRows = new Object[0][];

  // per column: {dirty flag, new value}
  private transient Object[][] updateRowBuffer = new Object[0][];
  /**
   * Values of the insert row, one per column. null means never set, so acceptChanges leaves that
   * column out of the insert; NULL_MARKER means set to SQL NULL. insertRow copies this array and
   * then clears it; execute, populate and readObject size it to columnCount.
   */
  private transient Object[] insertRowValues;
  /**
   * Column names from the result set metadata, in column order. findColumn matches them ignoring
   * case, and acceptChanges writes them directly into the generated SQL.
   */
  private String[] columnNames;

  /**
   * Target table of acceptChanges. If rows are present and this is null, acceptChanges throws.
   */
  private String tableName;

  /**
   * Tags for the third slot of a stream parameter, read by setStatementParameters. 1 binds a
   * binary stream and 2 binds an ASCII stream; a tag of 0 would bind a Unicode stream.
   */
  private final static Integer BINARY_STREAM_TYPE = new Integer(1);

  private final static Integer ASCII_STREAM_TYPE = new Integer(2);

  /**
   * Flags for the first slot of each updateRowBuffer entry. updateRow compares them by identity,
   * so only these two instances count.
   */
  private final static Boolean DIRTY_FLAG = new Boolean(true);

  private final static Boolean CLEAN_FLAG = new Boolean(false);

  /**
   * Row statuses are plain objects compared with ==, so their identity cannot survive a serialized
   * copy. writeObject therefore writes them as the bytes 1 (deleted), 2 (inserted) and 3 (any
   * other non-original status), and readObject maps these bytes back to the statuses.
   */
  private final static Object STATUS_ORIGINAL = new Object();

  private final static Object STATUS_UPDATED = new Object();

  private final static Object STATUS_INSERTED = new Object();

  private final static Object STATUS_DELETED = new Object();

  /**
   * Sentinel for a value explicitly set to SQL NULL, kept apart from null, which means there is no
   * value at that layer. Its identity is the row set itself, so it cannot equal a column value.
   * The getters turn it back into null.
   */
  private Object NULL_MARKER = this;


  /**
   * Guards data access: a result set must be attached and rowCount must not be -1. After release
   * rowCount is 0, so this check still passes, but the navigation methods find no rows.
   */
  private void checkDataAvailable() throws SQLException {
    if (resultSet == null) {
      throw new SQLException("[CachedRowSet]No ResultSet available.");
    }
    if (rowCount < 0) {
      throw new SQLException("[CachedRowSet]The CachedRowSet has no data.");
    }
  }

  /**
   * Only execute assigns statement, so this check fails for a row set that was never executed,
   * such as one filled by populate alone or read back from a serialized form.
   */
  private void checkStatementAvailable() throws SQLException {
    if (statement == null) {
      throw new SQLException("[CachedRowSet]You need to call execute() or populate(...) before.");
    }
  }

  /**
   * Returns true if the last column value has been null
   *
   * @return boolean
   *         True the last return value was null
   */
  public boolean wasNull() throws SQLException {
    return lastWasNull;
  }

  /**
   * The typed update methods box their argument and pass it to updateObject, which does all the
   * checking and buffering.
   */
  public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
    updateObject(columnName, x);
  }

  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateTime(String columnName, Time x) throws SQLException {
    updateObject(columnName, x);
  }

  public void updateTime(int columnIndex, Time x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateString(int columnIndex, String x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateString(String columnName, String x) throws SQLException {
    updateObject(columnName, x);
  }

  public void updateShort(int columnIndex, short x) throws SQLException {
    updateObject(columnIndex, new Short(x));
  }

  public void updateShort(String columnName, short x) throws SQLException {
    updateObject(columnName, new Short(x));
  }

  public void updateRow() throws SQLException {
    checkDataAvailable();
    // The same no-data guard appears in several row methods. An empty row set only gets through
    // when the cursor is on the insert row or on a row marked inserted or deleted.
    if (rowCount <= 0 && !onInsertRow && !rowInserted()
        && !rowDeleted()
        ) {
      throw new SQLException("[CachedRowSet]The CachedRowSet has no data.");
    }
    if (onInsertRow) {
      throw new SQLException("[CachedRowSet]updateRow called while on insert row");
    }

    // Changes made through the updateXXX methods wait in updateRowBuffer until this call. If no
    // column is dirty, nothing changes and no event fires. insertRowValues.length serves as the
    // column count here; both buffers are sized to columnCount.
    boolean modified = false;
    for (int i = 0; i < insertRowValues.length; i++) {
      if (updateRowBuffer[i][0] ==
          DIRTY_FLAG) // is the data modified by updateXXX(...)
      {
        modified = true;
      }
    }
    if (!modified) {
      return;
    }

    // backup the original data
    if (currentRows[cursorRow][0] ==
        STATUS_ORIGINAL) {
      // An unchanged row gets a fresh values array whose nulls mean unchanged, so columns not
      // written here keep reading from originalRows or the result set. An already updated or
      // inserted row keeps its array, so successive updateRow calls accumulate.
      currentRows[cursorRow][1] = new Object[columnCount];
    }
    // mark updated
    if (currentRows[cursorRow][0] !=
        STATUS_INSERTED) {
      // Inserted rows keep STATUS_INSERTED, so acceptChanges still inserts them, now with the new
      // values.
      currentRows[cursorRow][0] =
          STATUS_UPDATED;
    }

    // change the data
    for (int i = 0; i < insertRowValues.length; i++) {
      if (updateRowBuffer[i][0] ==
          DIRTY_FLAG) // is the data modified by updateXXX(...)
      {
        ( (Object[])currentRows[cursorRow][1])[i] = updateRowBuffer[i][1];
      }
    }

    // Resetting every entry means the next updateRow starts with no dirty columns.
    for (int i = 0; i < insertRowValues.length; i++) {
      updateRowBuffer[i][0] = CLEAN_FLAG;
      updateRowBuffer[i][1] = null;
    }

    // fire the rowChanged event
    fireRowSetEvent(ROW_CHANGED);
  }

  public void updateObject(int columnIndex, Object x) throws SQLException {
    checkDataAvailable();
    // checkCurrentRow runs before the no-data test, so a cursor before the first or after the last
    // row is rejected unless it is on the insert row.
    checkCurrentRow();
    if (rowCount <= 0 && !onInsertRow && !rowInserted()
        && !rowDeleted()
        ) {
      throw new SQLException("[CachedRowSet]The CachedRowSet has no data.");
    }
    if (this.isReadOnly()) {
      throw new SQLException("CachedRowSet is not updateable!");
    }

    try {
      // null is stored as NULL_MARKER because a null in the buffers means not set. updateNull and
      // updateXXX calls with null both end here.
      if (x == null) {
        x = NULL_MARKER;
      }
      // On the insert row the value goes straight into insertRowValues. Otherwise it is marked
      // dirty in updateRowBuffer and only reaches the row when updateRow is called.
      if (onInsertRow) {
        insertRowValues[columnIndex - 1] = x;
      }
      else {
        updateRowBuffer[columnIndex - 1][0] = DIRTY_FLAG;
        updateRowBuffer[columnIndex - 1][1] = x;
      }
    }
    catch (ArrayIndexOutOfBoundsException e) {
      // Index checking relies on the array bounds: column 0 or columnCount+1 lands here and is
      // reported with SQL state S1002.
      throw new SQLException("[CachedRowSet]Invalid column number (" +
                             columnIndex + "). A number between 1 and " +
                             columnCount + " is valid.",
                             "S1002");
    }
  }

  public void updateObject(String columnName, Object x, int scale) throws SQLException {
    updateObject(this.findColumn(columnName), x, scale);
  }

  public void updateObject(String columnName, Object x) throws SQLException {
    updateObject(findColumn(columnName), x);
  }

  public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    if (rowCount <= 0 && !onInsertRow && !rowInserted()
        && !rowDeleted()
        ) {
      throw new SQLException("[CachedRowSet]The CachedRowSet has no data.");
    }
    if (this.isReadOnly()) {
      throw new SQLException("CachedRowSet is not updateable!");
    }

    if (onInsertRow) {
      // A BigDecimal is rescaled with setScale and no rounding mode, which throws
      // ArithmeticException when digits would be lost. For example, 1.5 at scale 2 becomes 1.50,
      // but at scale 0 the call fails. Values of other types ignore scale.
      if (x instanceof BigDecimal) {
        insertRowValues[columnIndex - 1] = ( (BigDecimal) x).setScale(scale);
      }
      else {
        if (x == null) {
          x = NULL_MARKER;
        }
        insertRowValues[columnIndex - 1] = x;
      }
    }
    else {
      if (x instanceof BigDecimal) {
        updateRowBuffer[columnIndex - 1][0] = DIRTY_FLAG;
        updateRowBuffer[columnIndex - 1][1] =
            ( (BigDecimal) x).setScale(scale);
      }
      else {
        if (x == null) {
          x = NULL_MARKER;
        }
        updateRowBuffer[columnIndex - 1][0] = DIRTY_FLAG;
        updateRowBuffer[columnIndex - 1][1] = x;
      }
    }
  }

  public void updateNull(int columnIndex) throws SQLException {
    updateObject(columnIndex, null);
  }

  public void updateNull(String columnName) throws SQLException {
    updateObject(columnName, null);
  }

  public void updateLong(int columnIndex, long x) throws SQLException {
    updateObject(columnIndex, new Long(x));
  }

  public void updateLong(String columnName, long x) throws SQLException {
    updateObject(columnName, new Long(x));
  }

  public void updateInt(int columnIndex, int x) throws SQLException {
    updateObject(columnIndex, new Integer(x));
  }

  public void updateInt(String columnName, int x) throws SQLException {
    updateObject(columnName, new Integer(x));
  }

  public void updateFloat(String columnName, float x) throws SQLException {
    updateObject(columnName, new Float(x));
  }

  public void updateFloat(int columnIndex, float x) throws SQLException {
    updateObject(columnIndex, new Float(x));
  }

  public void updateDouble(String columnName, double x) throws SQLException {
    updateObject(columnName, new Double(x));
  }

  public void updateDouble(int columnIndex, double x) throws SQLException {
    updateObject(columnIndex, new Double(x));
  }

  public void updateDate(String columnName, Date x) throws SQLException {
    updateObject(columnName, x);
  }

  public void updateDate(int columnIndex, Date x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateCharacterStream(String columnName, Reader x, int length) throws SQLException {
    updateCharacterStream(findColumn(columnName), x, length);
  }

  public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
    // Reads exactly length characters, looping because Reader.read may return fewer than asked;
    // for length 10, a read of 4 followed by a read of 6 fills the array. An early end of stream
    // raises an error that names the offset reached. The text is stored as a String.
    char[] value = new char[length];

    try {
      int off = 0;
      int readed = 0;
      int send = length;
      while (send > 0) {
        readed = x.read(value, off, send);
        if (readed == -1) {
          throw new SQLException("[CachedRowSet]Unexpected end in stream at position " +
                                 off + " required length " + length);
        }
        off += readed;
        send -= readed;
      }

      updateObject(columnIndex, new String(value));
    }
    catch (IOException e) {
      throw new SQLException("Failed to read characterStream");
    }
  }

  public void updateBytes(String columnName, byte x[]) throws SQLException {
    updateObject(columnName, x);
  }

  public void updateBytes(int columnIndex, byte x[]) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateByte(String columnName, byte x) throws SQLException {
    // The byte is stored as an Integer holding its unsigned value, so -1 is kept as 255. getByte
    // narrows it back with byteValue, which gives -1 again.
    updateObject(columnName, new Integer( (x & 0xFF)));
  }

  public void updateByte(int columnIndex, byte x) throws SQLException {
    updateObject(columnIndex, new Integer( (x & 0xFF)));
  }

  public void updateBoolean(int columnIndex, boolean x) throws SQLException {
    updateObject(columnIndex, x ? Boolean.TRUE : Boolean.FALSE);

  }

  public void updateBoolean(String columnName, boolean x) throws SQLException {
    updateObject(columnName, x ? Boolean.TRUE : Boolean.FALSE);

  }

  public void updateBinaryStream(int columnIndex, InputStream x,
                                 int length) throws SQLException {
    // Uses the same exact-length read loop as updateCharacterStream. The collected bytes are
    // stored as a byte array in the update buffer or the insert row.
    byte[] value = new byte[length];

    try {
      int readed = 0;
      int off = 0;
      int send = length;
      while (send > 0) {
        readed = x.read(value, off, send);
        if (readed == -1) {
          throw new SQLException("[CachedRowSet]Unexpected end in stream at position " +
                                 off + " required length " + length);
        }
        off += readed;
        send -= readed;
      }
    }
    catch (IOException e) {
      throw new SQLException("Failed to read binaryStream");
    }
    updateObject(columnIndex, value);
  }

  public void updateBinaryStream(String columnName, InputStream x,
                                 int length) throws SQLException {
    updateBinaryStream(findColumn(columnName), x, length);
  }

  public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
    updateObject(columnName, x);
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateAsciiStream(int columnIndex, InputStream x,
                                int length) throws SQLException {
    // As in updateBinaryStream, the bytes are stored unchanged as a byte array; no character
    // conversion takes place.
    byte[] values = new byte[length];

    try {
      int readed = 0;
      int off = 0;
      int send = length;
      while (send > 0) {
        readed = x.read(values, off, send);
        if (readed == -1) {
          throw new SQLException("[CachedRowSet]Unexpected end in stream at position " +
                                 off + " required length " + length);
        }
        off += readed;
        send -= readed;
      }
    }
    catch (IOException e) {
      throw new SQLException("Failed to read asciiStream");
    }
    updateObject(columnIndex, values);
  }

  public void updateAsciiStream(String columnName, InputStream x,
                                int length) throws SQLException {
    updateAsciiStream(findColumn(columnName), x, length);
  }

  public void setUsername(java.lang.String user) {
    username = user;
  }

  /**
   * url and dataSourceName exclude each other: setting one clears the other. getConnection checks
   * the data source name first.
   */
  public void setUrl(java.lang.String url) throws SQLException {
    this.url = url;
    dataSourceName = null;
  }

  /**
   * Stored for connections that getConnection opens later, and also applied at once to a
   * connection that is already open; setTransactionIsolation and setReadOnly work the same way.
   */
  public void setTypeMap(java.util.Map map) throws SQLException {
    typeMap = map;
    if (connection != null) {
      connection.setTypeMap(map);
    }
  }

  public void setType(int rsType) {
    resultSetType = rsType;
  }

  public void setTransactionIsolation(int level) throws SQLException {
    transactionIsolation = level;
    if (connection != null) {
      connection.setTransactionIsolation(level);
    }
  }

  /**
   * Parameters stay in params until execute binds them. A plain value is later bound with
   * setObject. Setters that need extra data store an Object[] instead, and setStatementParameters
   * decodes it by its length and the types of its parts.
   */
  public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException {
    setParameter(parameterIndex, x);
  }

  public void setTimestamp(int parameterIndex, java.sql.Timestamp x,
                           java.util.Calendar cal) throws SQLException {
    // Stored as {value, Calendar}; setStatementParameters recognises the pair by the Calendar
    // together with a date, time or timestamp value.
    Object[] values = new Object[2];
    values[0] = x;
    values[1] = cal;
    setParameter(parameterIndex, values);
  }

  public void setTime(int parameterIndex, java.sql.Time x,
                      java.util.Calendar cal) throws SQLException {
    Object[] values = new Object[2];
    values[0] = x;
    values[1] = cal;
    setParameter(parameterIndex, values);
  }

  public void setTime(int parameterIndex, java.sql.Time x) throws SQLException {
    setParameter(parameterIndex, x);
  }

  public void setString(int parameterIndex, String x) throws SQLException {
    setParameter(parameterIndex, x);
  }

  public void setShort(int parameterIndex, short x) throws SQLException {
    setParameter(parameterIndex, new Short(x));
  }

  public void setRef(int parameterIndex, Ref ref) throws SQLException {
    setParameter(parameterIndex, ref);
  }

  public void setReadOnly(boolean value) throws SQLException {
    readOnly = value;
    if (connection != null) {
      connection.setReadOnly(value);
    }
  }

  public void setQueryTimeout(int seconds) throws SQLException {
    queryTimeout = seconds;
  }

  public void setPassword(java.lang.String pwd) {
    password = pwd;
  }

  public void setObject(int parameterIndex, Object x) throws SQLException {
    setParameter(parameterIndex, x);
  }

  public void setObject(int parameterIndex, Object x, int targetSqlType,
                        int scale) throws SQLException {
    // Stored as {value, sqlType, scale} with the two numbers as Integers, and bound with
    // setObject(index, value, type, scale).
    Object[] values = new Object[3];
    values[0] = x;
    values[1] = new Integer(targetSqlType);
    values[2] = new Integer(scale);

    setParameter(parameterIndex, values);

  }

  public void setObject(int parameterIndex, Object x,
                        int targetSqlType) throws SQLException {
    Object[] values = new Object[2];
    values[0] = x;
    values[1] = new Integer(targetSqlType);

    setParameter(parameterIndex, values);

  }

  /**
   * Stored as {null, sqlType}; the null first slot makes setStatementParameters call setNull with
   * that type.
   */
  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    Object[] values = new Object[2];
    values[0] = null;
    values[1] = new Integer(sqlType);

    setParameter(parameterIndex, values);

  }

  public void setNull(int parameterIndex, int sqlType,
                      String typeName) throws SQLException {
    // Stored as {null, sqlType, typeName}, which is bound through setNull with the type name.
    Object[] values = new Object[3];
    values[0] = null;
    values[1] = new Integer(sqlType);
    values[2] = typeName;

    setParameter(parameterIndex, values);

  }

  public void setMaxRows(int max) throws SQLException {
    maxRows = max;
  }

  public void setMaxFieldSize(int max) throws SQLException {
    maxFieldSize = max;
  }

  public void setLong(int parameterIndex, long x) throws SQLException {
    setParameter(parameterIndex, new Long(x));
  }

  public void setInt(int parameterIndex, int x) throws SQLException {
    setParameter(parameterIndex, new Integer(x));
  }

  public void setFloat(int parameterIndex, float x) throws SQLException {
    setParameter(parameterIndex, new Float(x));
  }

  /**
   * Fetch settings are forwarded to the cached result set and need loaded data.
   */
  public void setFetchSize(int rows) throws SQLException {
    checkDataAvailable();
    resultSet.setFetchSize(rows);
  }

  public void setFetchDirection(int direction) throws SQLException {
    checkDataAvailable();
    resultSet.setFetchDirection(direction);
  }

  public void setEscapeProcessing(boolean enable) throws SQLException {
    escapeProcessing = enable;
  }

  public void setDouble(int parameterIndex, double x) throws SQLException {
    setParameter(parameterIndex, new Double(x));
  }

  public void setDate(int parameterIndex, java.sql.Date x,
                      java.util.Calendar cal) throws SQLException {
    Object[] values = new Object[2];
    values[0] = x;
    values[1] = cal;
    setParameter(parameterIndex, values);
  }

  public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
    setParameter(parameterIndex, x);
  }

  public void setDataSourceName(String name) {
    dataSourceName = name;
    url = null;
  }

  public void setConcurrency(int concurrency) {
    this.concurrency = concurrency;
  }

  /**
   * Sets the command attribute of the CachedRowSet object and drops the current statement and
   * parameters
   */
  public void setCommand(String cmd) throws SQLException {
    // A new command invalidates the open statement and every parameter, including the serialized
    // copy, so parameters must be set again after this call.
    command = cmd;
    if (statement != null) {
      statement.close();
    }
    statement = null;
    params.removeAllElements();
    savedParams.removeAllElements();
  }

  public void setClob(int parameterIndex, Clob x) throws SQLException {
    setParameter(parameterIndex, x);
  }

  public void setCharacterStream(int parameterIndex, java.io.Reader reader,
                                 int length) throws SQLException {
    // Stored as {reader, length} and bound with setCharacterStream; the reader is not read until
    // execute runs.
    Object[] values = new Object[2];
    values[0] = reader;
    values[1] = new Integer(length);
    setParameter(parameterIndex, values);
  }

  public void setBytes(int parameterIndex, byte x[]) throws SQLException {
    setParameter(parameterIndex, x);
  }

  public void setByte(int parameterIndex, byte x) throws SQLException {
    setParameter(parameterIndex, new Byte(x));
  }

  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    setParameter(parameterIndex, new Boolean(x));
  }

  public void setBlob(int parameterIndex, Blob x) throws SQLException {
    setParameter(parameterIndex, x);
  }

  public void setBinaryStream(int parameterIndex, InputStream x,
                              int length) throws SQLException {
    // Stored as {stream, length, tag}; the tag selects the binary binding. The stream is read only
    // when execute binds it.
    Object[] values = new Object[3];
    values[0] = x;
    values[1] = new Integer(length);
    values[2] = BINARY_STREAM_TYPE;
    setParameter(parameterIndex, values);
  }

  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    setParameter(parameterIndex, x);
  }

  public void setAsciiStream(int parameterIndex, InputStream x,
                             int length) throws SQLException {
    Object[] values = new Object[3];
    values[0] = x;
    values[1] = new Integer(length);
    values[2] = ASCII_STREAM_TYPE;
    setParameter(parameterIndex, values);
  }

  public void setArray(int parameterIndex, Array array) throws SQLException {
    setParameter(parameterIndex, array);
  }

  /**
   * The status checks index currentRows at cursorRow without a bounds check, so the cursor must be
   * on a row.
   */
  public boolean rowUpdated() throws SQLException {
    if (currentRows[cursorRow][0] ==
        STATUS_UPDATED) {
      return true;
    }
    return false;
  }

  public boolean rowInserted() throws SQLException {
    if (currentRows[cursorRow][0] ==
        STATUS_INSERTED) {
      return true;
    }
    return false;
  }

  public boolean rowDeleted() throws SQLException {
    if (currentRows[cursorRow][0] ==
        STATUS_DELETED) {
      return true;
    }
    return false;
  }

  /**
   * Removes a rowsetlistener from the list
   *
   * @param l The listener
   */
  public void removeRowSetListener(RowSetListener l) {
    if (rowSetListeners != null) {
      rowSetListeners.remove(l);
    }
  }

  /**
   * Moves a number of rows
   *
   * @param rows The amount of rows to be moved
   * @return <b>true</b> if there are any more rows available
   */
  public boolean relative(int rows) throws SQLException {
    // Leaving the insert row first makes checkCurrentRow require a real current row. Unlike next
    // and previous, relative fires no CURSOR_MOVED event.
    checkDataAvailable();
    onInsertRow = false;
    checkCurrentRow();
    if (rowCount <= 0 && !onInsertRow && !rowInserted()
        && !rowDeleted()
        ) {
      throw new SQLException("[CachedRowSet]The CachedRowSet has no data.");
    }
    // When deleted rows are shown, every slot counts. A move past either end returns false and
    // leaves the cursor where it was.
    if (showDeleted) {
      if ( (cursorRow + rows >= size())
          || (cursorRow + rows < 0)
          ) {
        return false;
      }
      cursorRow += rows;
      return true;
    }
    else {
      // sum counts the deleted rows crossed, which lengthens the walk so that rows counts only
      // visible rows. Example: statuses original, deleted, original, original, with the cursor on
      // 0 and rows = 2. Slot 1 is deleted, so sum becomes 1; slots 2 and 3 are visible, and the
      // cursor lands on 0+2+1 = 3.
      int sum = 0;
      int i = 0;
      if (rows >= 0) {
        // Walks the rows ahead of the cursor, counting deleted ones as extra distance; past the
        // last row the move fails.
        for (i = 0; i < rows + sum; i++) {
          if (cursorRow + i + 1 >= rowCount) {
            return false;
          }
          if (currentRows[cursorRow + i + 1][0] ==
              STATUS_DELETED) {
            sum++;
          }
        }
        cursorRow = cursorRow + rows + sum;
        while (currentRows[cursorRow][0] ==
               STATUS_DELETED) {
          cursorRow++;
        }
        return true;
      }
      else {
        // Backward moves mirror the forward case, with sum going negative. Example: statuses
        // original, original, deleted, original, cursor 3, rows = -2. Slot 2 is deleted (sum
        // becomes -1), and the cursor lands on -2+3-1 = 0.
        if (cursorRow + rows < 0) {
          return false;
        }
        for (i = 1; i <= -1 * rows - sum && cursorRow - i >= 0; i++) {
          if (currentRows[cursorRow - i][0] ==
              STATUS_DELETED) {
            sum--;
          }
        }
        if (rows + cursorRow + sum < 0) {
          return false;
        }
        i = rows + cursorRow + sum;
        // A deleted target is passed by moving backwards. If slot 0 is reached and is still
        // deleted, there is no visible row, so the method returns false and the cursor stays where
        // it was.
        while (currentRows[i][0] ==
               STATUS_DELETED) {
          if (i == 0) {
            return false;
          }
          i--;
        }
        cursorRow = i;
        return true;
      }
    }
  }

  /**
   * Refreshes the current row
   */
  public void refreshRow() throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    if (rowCount <= 0 && !onInsertRow && !rowInserted()
        && !rowDeleted()
        ) {
      throw new SQLException("[CachedRowSet]The CachedRowSet has no data.");
    }
    // An inserted row is taken out of rowCount and visibleRowCount as it becomes an ordinary row.
    // Every refreshed row loses its pending values, so reads fall back to originalRows and the
    // result set.
    if (currentRows[cursorRow][0] ==
        STATUS_INSERTED) {
      visibleRowCount--;
      rowCount--;
    }
    currentRows[cursorRow][0] = STATUS_ORIGINAL;
    currentRows[cursorRow][1] = null;
  }

  /**
   * Moves the position one row back
   *
   * @return <b>true</b> if the new position is valid
   */
  public boolean previous() throws SQLException {
    checkDataAvailable();
    onInsertRow = false;
    // If the cursor is already before the first visible row, the method returns false without
    // moving or firing an event.
    if (isBeforeFirst()) {
      return false;
    }
    // The event fires before the move, so listeners still see the old position.
    fireRowSetEvent(CURSOR_MOVED);
    if (showDeleted) {
      if (cursorRow > 0) {
        cursorRow--;
        return true;
      }
      else {
        cursorRow = -1;
        return false;
      }
    }
    else {
      // Scans backwards over deleted rows. If no visible row is found, the cursor ends at -1,
      // before the first row.
      int i = cursorRow - 1;
      for (; ( (i >= 0) &&
              (currentRows[i][0] ==
               STATUS_DELETED)
              ); i--) {
        ;
      }
      if (i < 0) {
        cursorRow = i;
        return false;
      }
      else {
        cursorRow = i;
        return true;
      }
    }
  }

  /**
   * Moves the position one row forward
   *
   * @return <b>true</b> if the new position is valid
   */
  public boolean next() throws SQLException {
    checkDataAvailable();
    onInsertRow = false;
    // Unlike previous, the event fires before the after-last check, so even a call that cannot
    // move notifies listeners.
    fireRowSetEvent(CURSOR_MOVED);
    if (isAfterLast()) {
      return false;
    }
    if (showDeleted) {
      cursorRow++;
      // When it returns false the cursor has still advanced, to rowCount, the after-last position.
      if (cursorRow >= rowCount) {
        return false;
      }
      else {
        return true;
      }
    }
    else {
      // Skips deleted rows: with statuses original, deleted, original and the cursor on 0, the
      // cursor moves to 2. Running past the end leaves the cursor at rowCount.
      int i = cursorRow + 1;
      for (; ( (i < rowCount) &&
              (currentRows[i][0] ==
               STATUS_DELETED)
              ); i++) {
        ;
      }
      cursorRow = i;
      if (i >= rowCount) {
        return false;
      }
      else {
        return true;
      }
    }
  }

  /**
   * Moves to insert row
   */
  public void moveToInsertRow() {
    // Only sets a flag. The cursor position is kept, updates go to insertRowValues while the flag
    // is set, and every cursor move clears it.
    onInsertRow = true;
  }

  /**
   * Moves to the current row
   */
  public void moveToCurrentRow() {
    onInsertRow = false;
  }

  /**
   * Moves to the last row
   *
   * @return <b>true</b> if the new position is valid
   */
  public boolean last() throws SQLException {
    checkDataAvailable();
    onInsertRow = false;
    fireRowSetEvent(CURSOR_MOVED);
    // Scans back from the last slot past deleted rows. If every row is deleted, the cursor ends at
    // -1 and the result is false. The event fires even when rowCount is 0.
    int i = rowCount - 1;
    if (rowCount <= 0) {
      return false;
    }
    if (showDeleted) {
      cursorRow = i;
    }
    else {
      for (; ( (i >= 0) &&
              (currentRows[i][0] ==
               STATUS_DELETED)
              ); i--) {
        ;
      }
      cursorRow = i;
    }
    if (i < 0) {
      return false;
    }
    else {
      return true;
    }
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  /**
   * Checks if the current position is the last one
   *
   * @return <b>true</b> if the current position is the last
   */
  public boolean isLast() throws SQLException {
    checkDataAvailable();
    // When deleted rows are hidden, the position tests compare against the first or last visible
    // row. All four return false for an empty row set.
    int i = rowCount - 1;
    if (rowCount <= 0) {
      return false;
    }
    if (showDeleted) {
      if (cursorRow == i) {
        return true;
      }
    }
    else {
      for (; ( (i >= 0) &&
              (currentRows[i][0] ==
               STATUS_DELETED)
              ); i--) {
        ;
      }
      if (cursorRow == i) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks if the current position is the first one
   *
   * @return <b>true</b> if the current position is the first
   */
  public boolean isFirst() throws SQLException {
    checkDataAvailable();
    int i = 0;
    if (rowCount <= 0) {
      return false;
    }
    if (showDeleted) {
      if (cursorRow == i) {
        return true;
      }
    }
    else {
      for (; ( (i < rowCount) &&
              (currentRows[i][0] ==
               STATUS_DELETED)
              ); i++) {
        ;
      }
      if (cursorRow == i) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks if the current position is before the first one
   *
   * @return <b>true</b> if the current position is before the first
   */
  public boolean isBeforeFirst() throws SQLException {
    checkDataAvailable();
    int i = 0;
    if (rowCount <= 0) {
      return false;
    }
    if (showDeleted) {
      if (cursorRow < i) {
        return true;
      }
    }
    else {
      // A cursor on leading deleted rows counts as before the first row: with statuses deleted,
      // original and the cursor on 0, this returns true.
      for (; ( (i < rowCount) &&
              (currentRows[i][0] ==
               STATUS_DELETED)
              ); i++) {
        ;
      }
      if (cursorRow < i) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks if the current position is after the last one
   *
   * @return <b>true</b> if the current position is after the last
   */
  public boolean isAfterLast() throws SQLException {
    checkDataAvailable();
    int i = rowCount - 1;
    if (rowCount <= 0) {
      return false;
    }
    if (showDeleted) {
      if (cursorRow > i) {
        return true;
      }
    }
    else {
      // With statuses original, deleted and the cursor on 1, this returns true, because the last
      // visible row is 0.
      for (; ( (i >= 0) &&
              (currentRows[i][0] ==
               STATUS_DELETED)
              ); i--) {
        ;
      }
      if (cursorRow > i) {
        return true;
      }
    }
    return false;
  }

  /**
   * Inserts the current row into the result set. The cursor must be on the insert row.
   */
  public void insertRow() throws SQLException {
    checkDataAvailable();
    if (!onInsertRow) {
      throw new SQLException("[CachedRowSet] Cursor is not in the insert row!");
    }
    // The event fires before the row is added.
    fireRowSetEvent(ROW_CHANGED);
    Object[][] save = currentRows;
    // currentRows grows by one, keeping the existing row references. The new row is appended at
    // the end, not at the cursor, and gets a copy of insertRowValues, so clearing the buffer
    // afterwards does not affect it. originalRows does not grow until acceptChanges writes the
    // row.
    currentRows = new Object[++rowCount][2];
    System.arraycopy(save, 0, currentRows, 0, rowCount - 1);
    currentRows[rowCount - 1][0] = STATUS_INSERTED;
    currentRows[rowCount - 1][1] = insertRowValues.clone();
    visibleRowCount++;

    // Clearing the buffer means every column of the next insert row starts as not set.
    for (int i = 0; i < insertRowValues.length; i++) {
      insertRowValues[i] = null;
    }
  }

  /**
   * Gets the warnings attribute of the CachedRowSet object
   *
   * @return The warnings value
   */
  public SQLWarning getWarnings() throws SQLException {
    checkDataAvailable();
    return resultSet.getWarnings();
  }

  /**
   * Gets the username attribute of the CachedRowSet object
   *
   * @return The username value
   */
  public java.lang.String getUsername() {
    return username;
  }

  /**
   * Gets the url attribute of the CachedRowSet object
   *
   * @return The url value
   */
  public String getUrl() throws SQLException {
    // When connected, the URL comes from the connection metadata rather than the stored field,
    // which is null when a data source name was used.
    if (connection == null) {
      return url;
    }
    else {
      return connection.getMetaData().getURL();
    }
  }

  public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    // The getters share this lookup order: the pending value in currentRows, then the value
    // already written by acceptChanges in originalRows at the mapped index, then the cached result
    // set positioned at that index. When none of these applies, for example a row beyond the
    // result set with no cached values, the value is null.
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      // Setting currentRow positions the cached result set directly without moving this row set's
      // cursor; the result set is left on that row afterwards.
      resultSet.currentRow = row;
      value = resultSet.getUnicodeStream(columnIndex);
    }
    lastWasNull = (value == null);
    try {
      // A cached value of another type, such as a String, fails the cast, which is reported as an
      // SQLException that names the class.
      return (InputStream) value;
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to java.io.InputStream!");
    }
  }

  public java.io.InputStream getUnicodeStream(String columnName) throws SQLException {
    return getUnicodeStream(findColumn(columnName));
  }

  /**
   * Gets the typeMap attribute of the CachedRowSet object
   *
   * @return The typeMap value
   */
  public java.util.Map getTypeMap() throws SQLException {
    if (connection != null) {
      // The type map of an open connection takes precedence over the stored one.
      return connection.getTypeMap();
    }
    else {
      return typeMap;
    }
  }

  /**
   * Gets the type attribute of the CachedRowSet object
   *
   * @return The type value
   */
  public int getType() throws SQLException {
    checkDataAvailable();
    return resultSet.getType();
  }

  /**
   * Gets the transactionIsolation attribute of the CachedRowSet object
   *
   * @return The transactionIsolation value
   */
  public int getTransactionIsolation() {
    // An unset level (-1) is reported as TRANSACTION_READ_COMMITTED, without asking the
    // connection.
    if (transactionIsolation == -1) {
      return Connection.TRANSACTION_READ_COMMITTED;
    }
    return transactionIsolation;
  }

  public java.sql.Timestamp getTimestamp(int columnIndex,
                                         java.util.Calendar cal) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    // Uses the same three-layer lookup as getUnicodeStream. The Calendar is passed only to the
    // result set, so a cached Timestamp is returned as stored.
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      value = resultSet.getTimestamp(columnIndex, cal);
    }
    lastWasNull = (value == null);
    try {
      return (java.sql.Timestamp) value;
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to java.sql.Timestamp!");
    }
  }

  public java.sql.Timestamp getTimestamp(String columnName) throws SQLException {
    return getTimestamp(findColumn(columnName));
  }

  public java.sql.Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
    return getTimestamp(findColumn(columnName), cal);
  }

  public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      value = resultSet.getTimestamp(columnIndex);
    }
    lastWasNull = (value == null);
    try {
      return (Timestamp) value;
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to java.sql.Timestamp!");
    }
  }

  /*
    @return the value in the current row as a Time of the specified column name
   */
  public java.sql.Time getTime(String columnName, Calendar cal) throws SQLException {
    return getTime(findColumn(columnName), cal);
  }

  /*
    @return the value in the current row as a Time of the specified column name
   */
  public java.sql.Time getTime(String columnName) throws SQLException {
    return getTime(findColumn(columnName));
  }

  /*
    @return the value in the current row as a Time of the specified column index
   */
  public java.sql.Time getTime(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      value = resultSet.getTime(columnIndex);
    }
    lastWasNull = (value == null);
    try {
      return (Time) value;
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to java.sql.Time!");
    }
  }

  /*
    @return the value in the current row as a Time of the specified column index
   */
  public java.sql.Time getTime(int columnIndex, Calendar cal) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    // A null entry passes the checks only for a row marked inserted; it is answered as SQL NULL
    // right away. The Calendar is used only for values from the result set.
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == null ||
          ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        lastWasNull = true;
        return null;
      }
      value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == null ||
          ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        lastWasNull = true;
        return null;
      }
      value = ( (Object[])originalRows[row][1])[columnIndex - 1];
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      value = resultSet.getTime(columnIndex, cal);
    }
    lastWasNull = (value == null);
    try {
      return (Time) value;
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to java.sql.Time!");
    }
  }

  public String getString(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      value = resultSet.getString(columnIndex);
    }
    // A cached object is turned into text with toString, so a cached Integer 42 reads as "42".
    // Values from the result set come from its own getString.
    lastWasNull = (value == null);
    if (lastWasNull) {
      return null;
    }
    return value.toString();
  }

  /**
   * Gets the string attribute of the CachedRowSet object
   */
  public String getString(String columnName) throws SQLException {
    return getString(this.findColumn(columnName));
  }

  /**
   * Returns the statement that has produced this ResultSet
   *
   * @return The statement
   */
  public Statement getStatement() throws SQLException {
    checkStatementAvailable();
    return statement;
  }

  /**
   * Gets the short attribute of the CachedRowSet object
   */
  public short getShort(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    // The numeric getters cast cached values to Number and narrow them, so a cached Integer 70000
    // read as a short wraps to 4464. A value from the result set takes its null flag from the
    // result set. A row with no value anywhere reads as 0, with wasNull true.
    try {
      Number value = null;
      if (hasCurrentRowValue(columnIndex - 1)) {
        if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
          value = null;
        }
        else {
          value = (Number) ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
        }
      }
      else if (hasOriginalRowValue(columnIndex - 1)) {
        if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
          value = null;
        }
        else {
          value = (Number) ( (Object[])originalRows[row][1])[columnIndex - 1];
        }
      }
      else if (row < resultSetRowCount) {
        resultSet.currentRow = row;
        short resultSetValue = resultSet.getShort(columnIndex);
        lastWasNull = resultSet.wasNull();
        return resultSetValue;
      }
      else {
        lastWasNull = true;
        return 0;
      }
      if (value == null) {
        lastWasNull = true;
        return 0;
      }
      else {
        lastWasNull = false;
        return value.shortValue();
      }
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert Object to java.lang.Short!");
    }
  }

  /**
   * Gets the short attribute of the CachedRowSet object
   */
  public short getShort(String columnName) throws SQLException {
    return getShort(findColumn(columnName));
  }

  /**
   * Gets the row attribute of the CachedRowSet object
   *
   * @return The row value
   */
  public int getRow() throws SQLException {
    checkDataAvailable();
    // Returns the physical slot plus one, deleted rows included: with statuses original, deleted,
    // original and the cursor on the third slot, it returns 3. The insert row and positions
    // outside the rows give 0.
    if ( ( (onInsertRow) || isBeforeFirst())
        || isAfterLast()) {
      return 0;
    }
    return cursorRow + 1;
  }

  public java.sql.Ref getRef(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      value = resultSet.getRef(columnIndex);
    }
    lastWasNull = (value == null);
    try {
      return (java.sql.Ref) value;
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to java.sql.Ref!");
    }
  }

  public java.sql.Ref getRef(String columnName) throws SQLException {
    return getRef(findColumn(columnName));
  }

  /**
   * Gets the queryTimeout attribute of the CachedRowSet object
   *
   * @return The queryTimeout value
   */
  public int getQueryTimeout() throws SQLException {
    // Once execute has run, the live statement's value takes precedence. Before that the stored
    // setting is used, with -1 reported as 0.
    if (statement != null) {
      return statement.getQueryTimeout();
    }
    if (queryTimeout >= 0) {
      return queryTimeout;
    }
    return 0;
  }

  /**
   * Gets the password attribute of the CachedRowSet object
   *
   * @return The password value
   */
  public java.lang.String getPassword() {
    return password;
  }

  /**
   * Gets the object attribute of the CachedRowSet object
   */
  public Object getObject(String columnName) throws SQLException {
    return getObject(findColumn(columnName));
  }

  /**
   * Gets the object attribute of the CachedRowSet object
   */
  public Object getObject(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    // This getter checks the index before the lookup, so 0 or columnCount+1 gives a message with
    // the valid range.
    if ( (columnIndex <= 0) || (columnIndex > columnCount)) {
      throw new SQLException("[CachedRowSet] Invalide index! The index must be between 1 and " +
                             columnCount);
    }
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      value = ( (Object[])originalRows[row][1])[columnIndex - 1];
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      value = resultSet.getObject(columnIndex);
    }
    // NULL_MARKER is tested after the lookup, so an explicit null from either cache layer reads as
    // null and sets wasNull.
    if (value == NULL_MARKER) {
      value = null;
    }
    lastWasNull = (value == null);
    return value;
  }

  public Object getObject(int columnIndex, java.util.Map map) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      value = ( (Object[])originalRows[row][1])[columnIndex - 1];
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      // The type map is passed only to the result set; cached values are returned as stored.
      value = resultSet.getObject(columnIndex, map);
    }
    if (value == NULL_MARKER) {
      value = null;
    }
    lastWasNull = (value == null);
    return value;
  }

  /**
   * Gets the object attribute of the CachedRowSet object
   */
  public Object getObject(String columnName, java.util.Map map) throws SQLException {
    return getObject(findColumn(columnName), map);
  }

  /**
   * Gets the metaData attribute of the CachedRowSet object
   *
   * @return The metaData value
   */
  public ResultSetMetaData getMetaData() throws SQLException {
    checkDataAvailable();
    // Returns the metadata object held by the cached result set itself, not a copy.
    return resultSet.metaData;
  }

  /**
   * Gets the maxRows attribute of the CachedRowSet object
   *
   * @return The maxRows value
   */
  public int getMaxRows() throws SQLException {
    if (statement != null) {
      return statement.getMaxRows();
    }
    if (maxRows >= 0) {
      return maxRows;
    }
    else {
      return 0;
    }
  }

  /**
   * Gets the maxFieldSize attribute of the CachedRowSet object
   *
   * @return The maxFieldSize value
   */
  public int getMaxFieldSize() throws SQLException {
    if (statement != null) {
      return statement.getMaxFieldSize();
    }
    if (maxFieldSize >= 0) {
      return maxFieldSize;
    }
    return 0;
  }

  /**
   * Gets the long attribute of the CachedRowSet object
   */
  public long getLong(String columnName) throws SQLException {
    return getLong(findColumn(columnName));
  }

  /**
   * Gets the long attribute of the CachedRowSet object
   */
  public long getLong(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    try {
      Number value = null;
      if (hasCurrentRowValue(columnIndex - 1)) {
        if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
          value = null;
        }
        else {
          value = (Number) ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
        }
      }
      else if (hasOriginalRowValue(columnIndex - 1)) {
        if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
          value = null;
        }
        else {
          value = (Number) ( (Object[])originalRows[row][1])[columnIndex - 1];
        }
      }
      else if (row < resultSetRowCount) {
        resultSet.currentRow = row;
        long resultSetValue = resultSet.getLong(columnIndex);
        lastWasNull = resultSet.wasNull();
        return resultSetValue;
      }
      else {
        lastWasNull = true;
        return 0;
      }
      if (value == null) {
        lastWasNull = true;
        return 0;
      }
      else {
        lastWasNull = false;
        return value.longValue();
      }
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert Object to Long!");
    }
  }

  /**
   * Gets the int attribute of the CachedRowSet object
   */
  public int getInt(String columnName) throws SQLException {
    return getInt(findColumn(columnName));
  }

  /**
   * Gets the int attribute of the CachedRowSet object
   */
  public int getInt(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    try {
      Number value = null;
      if (hasCurrentRowValue(columnIndex - 1)) {
        if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
          value = null;
        }
        else {
          value = (Number) ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
        }
      }
      else if (hasOriginalRowValue(columnIndex - 1)) {
        if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
          value = null;
        }
        else {
          value = (Number) ( (Object[])originalRows[row][1])[columnIndex - 1];
        }
      }
      else if (row < resultSetRowCount) {
        resultSet.currentRow = row;
        int resultSetValue = resultSet.getInt(columnIndex);
        lastWasNull = resultSet.wasNull();
        return resultSetValue;
      }
      else {
        lastWasNull = true;
        return 0;
      }
      if (value == null) {
        lastWasNull = true;
        return 0;
      }
      else {
        lastWasNull = false;
        return value.intValue();
      }
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert Object to Integer!");
    }
  }

  /**
   * Gets the float attribute of the CachedRowSet object
   */
  public float getFloat(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    try {
      Number value = null;
      if (hasCurrentRowValue(columnIndex - 1)) {
        if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
          value = null;
        }
        else {
          value = (Number) ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
        }
      }
      else if (hasOriginalRowValue(columnIndex - 1)) {
        if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
          value = null;
        }
        else {
          value = (Number) ( (Object[])originalRows[row][1])[columnIndex - 1];
        }
      }
      else if (row < resultSetRowCount) {
        resultSet.currentRow = row;
        float resultSetValue = resultSet.getFloat(columnIndex);
        lastWasNull = resultSet.wasNull();
        return resultSetValue;
      }
      else {
        lastWasNull = true;
        return 0;
      }
      if (value == null) {
        lastWasNull = true;
        return 0;
      }
      else {
        lastWasNull = false;
        // Cached BigDecimal or Double values are narrowed with floatValue, so precision beyond a
        // float is dropped.
        return value.floatValue();
      }
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert Object to Float!");
    }
  }

  /**
   * Gets the float attribute of the CachedRowSet object
   */
  public float getFloat(String columnName) throws SQLException {
    return getFloat(findColumn(columnName));
  }

  /**
   * Gets the fetchSize attribute of the CachedRowSet object
   *
   * @return The fetchSize value
   */
  public int getFetchSize() throws SQLException {
    checkDataAvailable();
    return resultSet.getFetchSize();
  }

  /**
   * Gets the fetchDirection attribute of the CachedRowSet object
   *
   * @return The fetchDirection value
   */
  public int getFetchDirection() throws SQLException {
    checkDataAvailable();
    return resultSet.getFetchDirection();
  }

  /**
   * Gets the escapeProcessing attribute of the CachedRowSet object
   *
   * @return The escapeProcessing value
   */
  public boolean getEscapeProcessing() throws SQLException {
    return escapeProcessing;
  }

  /**
   * Gets the double attribute of the CachedRowSet object
   */
  public double getDouble(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    try {
      Number value = null;
      if (hasCurrentRowValue(columnIndex - 1)) {
        if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
          value = null;
        }
        else {
          value = (Number) ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
        }
      }
      else if (hasOriginalRowValue(columnIndex - 1)) {
        if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
          value = null;
        }
        else {
          value = (Number) ( (Object[])originalRows[row][1])[columnIndex - 1];
        }
      }
      else if (row < resultSetRowCount) {
        resultSet.currentRow = row;
        double resultSetValue = resultSet.getDouble(columnIndex);
        lastWasNull = resultSet.wasNull();
        return resultSetValue;
      }
      else {
        lastWasNull = true;
        return 0;
      }
      if (value == null) {
        lastWasNull = true;
        return 0;
      }
      else {
        lastWasNull = false;
        return value.doubleValue();
      }
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert Object to Double!");
    }
  }

  /**
   * Gets the double attribute of the CachedRowSet object
   */
  public double getDouble(String columnName) throws SQLException {
    return getDouble(findColumn(columnName));
  }

  /**
   * Gets the date attribute of the CachedRowSet object
   */
  public java.sql.Date getDate(String columnName) throws SQLException {
    return getDate(findColumn(columnName));
  }

  /**
   * Gets the date attribute of the CachedRowSet object
   */
  public java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      // As in getTime(int, Calendar), a null entry of a row marked inserted is answered as SQL
      // NULL right away. The Calendar applies only to values from the result set.
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == null ||
          ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        lastWasNull = true;
        return null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == null ||
          ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        lastWasNull = true;
        return null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      value = resultSet.getDate(columnIndex, cal);
    }
    lastWasNull = (value == null);
    try {
      return (java.sql.Date) value;
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to java.sql.Date!");
    }
  }

  /**
   * Gets the date attribute of the CachedRowSet object
   */
  public java.sql.Date getDate(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      value = resultSet.getDate(columnIndex);
    }
    lastWasNull = (value == null);
    try {
      return (java.sql.Date) value;
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to java.sql.Date!");
    }
  }

  /**
   * Gets the date attribute of the CachedRowSet object
   */
  public java.sql.Date getDate(String columnName, Calendar cal) throws SQLException {
    return getDate(findColumn(columnName), cal);
  }

  /**
   * Gets the dataSourceName attribute of the CachedRowSet object
   *
   * @return The dataSourceName value
   */
  public String getDataSourceName() {
    return dataSourceName;
  }

  /**
   * Gets the cursorName attribute of the CachedRowSet object
   *
   * @return The cursorName value
   */
  public String getCursorName() throws SQLException {
    checkDataAvailable();
    return resultSet.getCursorName();
  }

  /**
   * Gets the concurrency attribute of the CachedRowSet object
   *
   * @return The concurrency value
   */
  public int getConcurrency() throws SQLException {
    // Reports the cached result set's concurrency, not the value passed to setConcurrency, which
    // is only stored.
    checkDataAvailable();
    return resultSet.getConcurrency();
  }

  /**
   * Gets the command attribute of the CachedRowSet object
   *
   * @return The command value
   */
  public String getCommand() {
    return command;
  }

  public java.sql.Clob getClob(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      value = resultSet.getClob(columnIndex);
    }
    lastWasNull = (value == null);
    try {
      return (java.sql.Clob) value;
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to java.sql.Clob!");
    }
  }

  public java.sql.Clob getClob(String columnName) throws SQLException {
    return getClob(findColumn(columnName));
  }

  public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      value = resultSet.getCharacterStream(columnIndex);
    }
    lastWasNull = (value == null);
    try {
      return (Reader) value;
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to java.io.Reader!");
    }
  }

  /**
   * Gets the characterStream attribute of the CachedRowSet object
   */
  public java.io.Reader getCharacterStream(String columnName) throws SQLException {
    return getCharacterStream(findColumn(columnName));
  }

  /**
   * Gets the bytes attribute of the CachedRowSet object
   */
  public byte[] getBytes(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      value = resultSet.getBytes(columnIndex);
    }
    lastWasNull = (value == null);
    try {
      return (byte[]) value;
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to byte[]!");
    }
  }

  /**
   * Gets the bytes attribute of the CachedRowSet object
   */
  public byte[] getBytes(String columnName) throws SQLException {
    return getBytes(findColumn(columnName));
  }

  public byte getByte(String columnName) throws SQLException {
    return getByte(findColumn(columnName));
  }

  /**
   * Gets the byte attribute of the CachedRowSet object
   */
  public byte getByte(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      // A value from the result set returns at once with its own null flag. Cached values must be
      // Numbers and are narrowed with byteValue, so a cached Integer 300 reads as 44.
      resultSet.currentRow = row;
      byte resultSetValue = resultSet.getByte(columnIndex);
      lastWasNull = resultSet.wasNull();
      return resultSetValue;
    }
    else {
      lastWasNull = true;
      return 0;
    }
    try {
      if (value == null) {
        lastWasNull = true;
        return 0;
      }
      else {
        lastWasNull = false;
        return ( (Number) value).byteValue();
      }
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to java.lang.Byte!");
    }
  }

  /**
   * Gets the boolean attribute of the CachedRowSet object
   */
  public boolean getBoolean(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      boolean resultSetValue = resultSet.getBoolean(columnIndex);
      lastWasNull = resultSet.wasNull();
      return resultSetValue;
    }
    else {
      lastWasNull = true;
      return false;
    }
    try {
      if (value == null) {
        lastWasNull = true;
        return false;
      }
      else {
        lastWasNull = false;
        // Cached values must be Boolean objects; a cached number such as Integer 1 fails the cast
        // and is reported as an SQLException.
        return ( (Boolean) value).booleanValue();
      }
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to java.lang.Boolean!");
    }
  }

  /**
   * Gets the boolean attribute of the CachedRowSet object
   */
  public boolean getBoolean(String columnName) throws SQLException {
    return getBoolean(findColumn(columnName));
  }

  public java.sql.Blob getBlob(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      value = resultSet.getBlob(columnIndex);
    }
    lastWasNull = (value == null);
    try {
      return (java.sql.Blob) value;
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to java.sql.Blob!");
    }
  }

  public java.sql.Blob getBlob(String columnName) throws SQLException {
    return getBlob(findColumn(columnName));
  }

  public java.io.InputStream getBinaryStream(String columnName) throws SQLException {
    return getBinaryStream(findColumn(columnName));
  }

  public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      value = resultSet.getBinaryStream(columnIndex);
    }
    lastWasNull = (value == null);
    try {
      return (InputStream) value;
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to java.io.InputStream!");
    }
  }

  /**
   * Gets the bigDecimal attribute of the CachedRowSet object
   */
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      value = resultSet.getBigDecimal(columnIndex, scale);
    }
    // Every non-null value, cached or from the result set, is rescaled with ROUND_HALF_UP: 2.345
    // at scale 2 gives 2.35, and 2.344 gives 2.34. A cached value that is not a BigDecimal fails
    // the cast.
    try {
      if (value != null) {
        lastWasNull = false;
        value = ( (BigDecimal) value).setScale(scale, BigDecimal.ROUND_HALF_UP);
      }
      else {
        lastWasNull = true;
      }
      return (BigDecimal) value;
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to java.math.BigDecimal!");
    }
  }

  public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
    return getBigDecimal(findColumn(columnName), scale);
  }

  /**
   * Gets the bigDecimal attribute of the CachedRowSet object
   */
  public BigDecimal getBigDecimal(String columnName) throws SQLException {
    return getBigDecimal(findColumn(columnName));
  }

  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      value = resultSet.getBigDecimal(columnIndex);
    }
    lastWasNull = (value == null);
    try {
      return (BigDecimal) value;
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to java.math.BigDecimal!");
    }
  }

  public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      value = resultSet.getAsciiStream(columnIndex);
    }
    lastWasNull = (value == null);
    try {
      return (InputStream) value;
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to java.io.InputStream!");
    }
  }

  public java.io.InputStream getAsciiStream(String columnName) throws SQLException {
    return getAsciiStream(findColumn(columnName));
  }

  public Array getArray(int columnIndex) throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    int row = mapRowIndex(cursorRow);
    Object value = null;
    if (hasCurrentRowValue(columnIndex - 1)) {
      if ( ( (Object[])currentRows[cursorRow][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])currentRows[cursorRow][1])[columnIndex - 1];
      }
    }
    else if (hasOriginalRowValue(columnIndex - 1)) {
      if ( ( (Object[])originalRows[row][1])[columnIndex - 1] == NULL_MARKER) {
        value = null;
      }
      else {
        value = ( (Object[])originalRows[row][1])[columnIndex - 1];
      }
    }
    else if (row < resultSetRowCount) {
      resultSet.currentRow = row;
      value = resultSet.getArray(columnIndex);
    }
    lastWasNull = (value == null);
    try {
      return (Array) value;
    }
    catch (ClassCastException e) {
      throw new SQLException("[CachedRowSet] Can not convert " + value.getClass() +
                             " to java.sql.Array!");
    }
  }

  public Array getArray(String columnName) throws SQLException {
    return getArray(findColumn(columnName));
  }

  /**
   * Moves the position to the first row
   *
   * @return <b>true</b> if the new position is valid
   */
  public boolean first() throws SQLException {
    // The event fires first, even when there are no rows. With deleted rows hidden, the cursor
    // goes to the first visible slot; if every row is deleted, the cursor stays where it was and
    // false is returned.
    checkDataAvailable();
    fireRowSetEvent(CURSOR_MOVED);
    onInsertRow = false;
    int i = 0;
    if (rowCount <= 0) {
      return false;
    }
    if (showDeleted) {
      cursorRow = i;
      return true;
    }
    else {
      for (; (i < rowCount) && ( (currentRows[i][0] ==
                                  STATUS_DELETED)); i++) {
        ;
      }
      if (i < rowCount) {
        cursorRow = i;
        return true;
      }
    }
    return false;
  }

  /**
   * Finds the columnindex by name
   */
  public int findColumn(String columnName) throws SQLException {
    checkDataAvailable();
    // A linear, case-insensitive search that returns a 1-based index; of two columns that differ
    // only in case, the first one wins. It needs loaded data, because columnNames is filled when
    // the rows load.
    for (int i = 0; i < columnCount; i++) {
      if (columnNames[i].equalsIgnoreCase(columnName)) {
        return i + 1;
      }
    }
    throw new SQLException("[CachedRowSet]Column '" + columnName + "' not found.",
                           "S0022");
  }

  /**
   * Executes the query with the current parameters the command attribute
   */
  public void execute() throws SQLException {
    // Called for its side effect: if no connection is set, it opens one from the data source name
    // or the URL.
    getConnection();
    Statement s;
    // A prepared statement is used only when parameters were set; otherwise command runs as a
    // plain query.
    if (params.size() > 0) {
      s = connection.prepareStatement(command);
    }
    else {
      s = connection.createStatement();
    }
    // A negative maxRows, the unset value, leaves the statement's own row limit in place.
    if (maxRows >= 0) {
      s.setMaxRows(maxRows);
    }
    s.setEscapeProcessing(escapeProcessing);
    if (params.size() > 0) {
      // Keeps a copy of the parameter list for serialization.
      savedParams = (Vector) params.clone();
      ResultSet rs;
      // Parameters can only be bound to this driver's prepared statements, either the pooled
      // wrapper or the direct one; any other type is rejected with ClassCastException.
      if (s instanceof PoolPreparedStatement) {
        setStatementParameters( (PoolPreparedStatement) s);
        rs = ( (PoolPreparedStatement) s).executeQuery();
      }
      else if (s instanceof SybPreparedStatement) {
        setStatementParameters( (SybPreparedStatement) s);
        rs = ( (SybPreparedStatement) s).executeQuery();
      }
      else {
        throw new ClassCastException("You must use PreparedStatement from this driver!");
      }
      // A pooled result set is unwrapped to the driver's SybResultSet, whose cell vector and
      // metadata fields the row set reads directly.
      if (rs instanceof PoolResultSet) {
        resultSet = (SybResultSet) ( (PoolResultSet) rs).resultSet;
      }
      else if (rs instanceof SybResultSet) {
        resultSet = (SybResultSet) rs;
      }
      else {
        throw new ClassCastException("You must use ResultSet from this driver!");
      }
    }
    else {
      ResultSet rs = s.executeQuery(command);
      if (rs instanceof PoolResultSet) {
        resultSet = (SybResultSet) ( (PoolResultSet) rs).resultSet;
      }
      else if (rs instanceof SybResultSet) {
        resultSet = (SybResultSet) rs;
      }
      else {
        throw new ClassCastException("You must use ResultSet from this driver!");
      }
    }
    statement = s;
    resultSet.resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
    // columnCount and the insert buffer are sized from the new metadata before initFromResultSet
    // rebuilds the row tables. The statement is kept for getStatement and the limit getters.
    columnCount = resultSet.metaData.getColumnCount();
    insertRowValues = new Object[columnCount];
    initFromResultSet(resultSet);
    fireRowSetEvent(ROW_SET_CHANGED);
  }

  /**
   * Deletes the current record from the cursor
   */
  public void deleteRow() throws SQLException {
    checkDataAvailable();
    // The event fires before any check, so listeners are told even when the cursor is outside the
    // rows and nothing is deleted.
    fireRowSetEvent(ROW_CHANGED);
    if (cursorRow < 0 || cursorRow >= rowCount) {
      return;
    }
    // On an already deleted row, the cursor first advances to the next row that is not deleted,
    // going no further than the last visible row.
    while (! (isLast()) &&
           (currentRows[cursorRow][0] == STATUS_DELETED)) {
      cursorRow++;
    }
    if (isLast()) {
      if (currentRows[cursorRow][0] == STATUS_DELETED) {
        afterLast();
      }
    }

    // An inserted row was never written to the database, so it is removed from currentRows
    // outright. Example: rowCount 4 with the cursor on 1. Slot 0 is copied, then slots 2 and 3
    // move to 1 and 2, and the cursor now points at the row that followed.
    if (currentRows[cursorRow][0] == STATUS_INSERTED) {
      Object[][] save = currentRows;
      currentRows = new Object[--rowCount][2];
      if (rowCount > 0) {
        if (cursorRow > 0) {
          System.arraycopy(save, 0, currentRows, 0, cursorRow);
          if (cursorRow < rowCount) {
            System.arraycopy(save, cursorRow + 1, currentRows, cursorRow,
                             rowCount - cursorRow);
          }
        }
        else {
          // With the cursor on slot 0, every row after it shifts down by one.
          System.arraycopy(save, 1, currentRows, 0, rowCount);
        }
      }
    }
    else {
      // Other rows only change status, so the slot and its place in the index mapping remain until
      // acceptChanges runs.
      currentRows[cursorRow][0] = STATUS_DELETED;
      // pending updates are dropped: acceptChanges finds a deleted row by its database values
      currentRows[cursorRow][1] = null;
    }
    // Both branches remove one row from the visible count.
    visibleRowCount--;
  }

  /**
   * Closes the result set, the statement and the connection
   */
  public void close() throws SQLException {
    // Each resource is closed in its own try block, so a failure, including a missing result set,
    // does not stop the others. The row set ends with currentRows null, which isClosed reports.
    try {
      resultSet.close();
    }
    catch (Exception e) {
    }
    resultSet = null;
    try {
      if (statement != null) {
        statement.close();
      }
    }
    catch (Exception e) {
    }
    statement = null;
    try {
      if (connection != null) {
        connection.close();
      }
    }
    catch (Exception e) {
    }
    connection = null;
    currentRows = null;
    fireRowSetEvent(ROW_SET_CHANGED);
  }

  /**
   * Clears the warnings
   */
  public void clearWarnings() throws SQLException {
    checkDataAvailable();
    resultSet.clearWarnings();
  }

  public void clearParameters() throws SQLException {
    // Clears the bound parameters of an open prepared statement as well as params. savedParams
    // keeps its copy until the next execute or setCommand.
    if (statement instanceof PreparedStatement) {
      ( (PreparedStatement) statement).clearParameters();
    }
    params.removeAllElements();
  }

  public void cancelRowUpdates() throws SQLException {
    checkDataAvailable();
    checkCurrentRow();
    if (rowCount <= 0
        && !onInsertRow
        && !rowInserted()
        && !rowDeleted()
        ) {
      throw new SQLException("[CachedRowSet]The CachedRowSet has no data.");
    }

    // The values of updateXXX since the last updateRow are dropped. Only UPDATED rows are reset;
    // refreshRow then clears their pending values. Inserted and deleted rows stay as they are.
    updateRowBuffer = new Object[columnCount][2];
    if (currentRows[cursorRow][0] ==
        STATUS_UPDATED) {
      // The status is reset before refreshRow, so refreshRow does not treat the row as inserted
      // and lower the counts.
      currentRows[cursorRow][0] = STATUS_ORIGINAL;
      refreshRow();
    }
  }

  /**
   * Moves the position to before the first row
   */
  public void beforeFirst() {
    // Needs no data, and fires the event even on an empty row set.
    onInsertRow = false;
    fireRowSetEvent(CURSOR_MOVED);
    cursorRow = -1;
  }

  /**
   * Moves the position to after the last row
   */
  public void afterLast() throws SQLException {
    checkDataAvailable();
    onInsertRow = false;
    fireRowSetEvent(CURSOR_MOVED);
    // The after-last position is rowCount, one past the last slot, whether or not deleted rows are
    // shown.
    cursorRow = rowCount;
  }

  /**
   * Adds a RowSetListener to the rowsetlistener list
   *
   * @param l RowSetListener
   */
  public void addRowSetListener(RowSetListener l) {
    if (rowSetListeners == null) {
      rowSetListeners = new java.util.Vector();
    }
    // Duplicates are allowed: a listener added twice is notified twice, and removeRowSetListener
    // removes only one entry.
    rowSetListeners.addElement(l);
  }

  /**
   * Moves to absoulte row position.
   *
   * @param index int
   * @return boolean
   */
  public boolean absolute(int index) throws SQLException {
    checkDataAvailable();
    onInsertRow = false;

    // Row 0 is rejected. Positive numbers count from the first row and negative ones from the
    // last, so -1 is the last row.
    if (index == 0) {
      throw new SQLException("The row number must be different from 0!");
    }
    if (getShowDeleted()) {
      if (index < 0) {
        // With deleted rows shown, rowCount 5 and index -1 give slot 4. A number beyond the rows
        // moves the cursor before the first or after the last row and returns false.
        if (rowCount >= index * ( -1)) {
          cursorRow = rowCount + index;
          return true;
        }
        else {
          beforeFirst();
        }
      }
      else {
        if (rowCount >= index) {
          cursorRow = index - 1;
          return true;
        }
        else {
          afterLast();
        }
      }

    }
    else {
      if (index < 0) {
        // Negative indexes count visible rows back from the end. rowCount+index is lowered once
        // for every deleted slot between it and the end. Example: statuses original, original,
        // deleted with index -1; slot 2 is deleted, so the cursor moves from 2 to 1.
        if (visibleRowCount >= index * ( -1)) {
          cursorRow = rowCount + index;
          for (int i = rowCount - 1; i >= cursorRow; i--) {
            if (currentRows[i][0] ==
                STATUS_DELETED) {
              cursorRow--;
            }
          }
          while (currentRows[cursorRow][0] == STATUS_DELETED) {
            cursorRow--;
          }
          return true;
        }
        else {
          beforeFirst();
        }
      }
      else {
        // Example: statuses original, deleted, original with index 2. The start is slot 1, which
        // is deleted, so the target becomes slot 2.
        if (visibleRowCount >= index) {
          cursorRow = index - 1;
          // Each deleted row up to the target pushes the target one place further.
          for (int i = 0; i <= cursorRow; i++) {
            if (currentRows[i][0] ==
                STATUS_DELETED) {
              cursorRow++;
            }
          }
          while (currentRows[cursorRow][0] == STATUS_DELETED) {
            cursorRow++;
          }
          return true;
        }
        else {
          afterLast();
        }
      }
    }
    // Out-of-range numbers reach this point after moving the cursor before the first or after the
    // last row.
    return false;
  }

  /**
   * @return boolean
   */
  public boolean getShowDeleted() throws SQLException {
    return showDeleted;
  }

  /**
   * @param showDeleted boolean
   */
  public void setShowDeleted(boolean showDeleted) throws SQLException {
    this.showDeleted = showDeleted;
  }

  /**
   * Fills the row set from a result set of this driver
   *
   * @param data ResultSet
   */
  public void populate(ResultSet data) throws SQLException {
    SybResultSet rs;
    // Accepts this driver's result set, either directly or inside the pooled wrapper; any other
    // implementation is rejected.
    if (data instanceof SybResultSet) {
      rs = (SybResultSet) data;
    }
    else if (data instanceof PoolResultSet) {
      rs = (SybResultSet) ( (PoolResultSet) data).resultSet;
    }
    else {
      throw new ClassCastException("You must use ResultSet from this driver!");
    }
    // A new result set on the source's statement takes over references to the source's cell
    // vector, metadata, flags and position. initFromResultSet then reads from this new result set
    // rather than from data.
    resultSet = ResultSetFactory.instance.create( (SybStatement) rs.getStatement());
    resultSet.rowData = rs.rowData;
    resultSet.metaData = rs.metaData;
    resultSet.flags = rs.flags;
    resultSet.currentRow = rs.currentRow;
    resultSet.resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
    columnCount = rs.metaData.getColumnCount();
    insertRowValues = new Object[columnCount];
    // The connection is shared as well; writeObject later reads its type and URL.
    resultSet.connection = rs.connection;
    initFromResultSet(resultSet);
    // The command becomes the source statement's last SQL.
    command = rs.statement.lastSql;
    // The source is closed last, after its cells were taken over and its last SQL was read.
    data.close();
  }

  public void execute(Connection conn) throws SQLException {
    // The given connection is used as is: getConnection returns it without applying the isolation
    // level, type map or read-only setting.
    connection = conn;
    this.execute();
  }

  public void acceptChanges() throws SQLException {
    checkDataAvailable();
    // Read-only is cleared first, on the open connection too, before the statements are run.
    setReadOnly(false);
    getConnection();
    int firstRow = -1;
    Object pendingDeleteStatus = null;
    // numRows fixes the loop length, because each delete lowers rowCount during the pass.
    // savedCursor restores the cursor at the end.
    int numRows = rowCount;

    boolean rowsDeleted = false;
    int primaryKeyColumn = -1;
    int savedCursor = cursorRow;

    if (rowCount > 0) {
      if (tableName != null) {

        // a column of type 189 is used alone in the where clauses
        for (int i = 0; i < columnCount; i++) {
          if (resultSet.metaData.columnTypes[i] == 189) {
            // The loop does not stop at the first match, so with several columns of this type the
            // last one becomes the key.
            primaryKeyColumn = i;
          }
        }
        // All statements of the pass run in one transaction, which is committed at the end or
        // rolled back on failure. Auto-commit is not switched back on afterwards.
        connection.setAutoCommit(false);
        boolean changesAcceptedBefore = changesAccepted;
        changesAccepted = false;
        // A local Statement that shadows the field, so the row set's own statement is left
        // untouched; it is closed on both exit paths.
        Statement statement = connection.createStatement();
        // The rows as they stand before this pass: a failed statement gives them back.
        Object[][] currentBefore = new Object[numRows][];
        Object[][] originalBefore = new Object[originalRowsCount][];
        // Only the row pairs are copied here, because the pass replaces entries in these pairs but
        // never writes into a current values array. The original values arrays are copied as well,
        // because updates are merged into them in place.
        for (int i = 0; i < numRows; i++) {
          currentBefore[i] = currentRows[i].clone();
        }
        for (int i = 0; i < originalRowsCount; i++) {
          originalBefore[i] = new Object[] {originalRows[i][0], originalRows[i][1] == null ? null :
              ( (Object[])originalRows[i][1]).clone()};
        }
        PreparedStatement ps = null;
        try {

        for (int i = 0; i < numRows; i++) {
          // The index of this row in originalRows; each call may refresh the mapping cache.
          int rowOld = mapRowIndex(i);

          // this data is modified
          if (currentRows[i][0] == STATUS_UPDATED) {
            String toExecute = "";
            String where = "";

            // Without a key column, the row is identified by all its columns except those of type
            // image, ntext and text. A trailing " and ", left when the last column is skipped, is
            // removed below. Example, with no excluded types: columns a, b, c with b changed give
            // update T set b=? where a=? and b=? and c=?.
            if (primaryKeyColumn == -1) {
              for (int j = 1; j <= columnCount; j++) {
                if (resultSet.metaData.getColumnTypeName(j) != "image" &&
                    resultSet.metaData.getColumnTypeName(j) != "ntext" &&
                    resultSet.metaData.getColumnTypeName(j) != "text") {
                  where += columnNames[j - 1] + "=?";
                  if (j < columnCount) {
                    where += " and ";
                  }
                }
              }
            }
            else {
              where = columnNames[primaryKeyColumn] + "=?";
            }

            if (where.endsWith(" and ")) {
              where = where.substring(0, where.length() - 5);
            }

            // Only columns with a pending value are set. The first one starts the list, and later
            // ones are appended after a comma.
            for (int y = 0; y < columnCount; y++) {
              if ( ( (Object[])currentRows[i][1])[y] != null) {
                if (! (toExecute.endsWith(",")) && (toExecute.length() != 0)) {
                  toExecute += "," + columnNames[y] + "=?";
                }
                else {
                  toExecute = columnNames[y] + "=?";
                }
              }
            }

            // The connection type decides the statement type: a direct connection's statement is
            // used as is, while any other connection must return the pooled statement type, or the
            // cast fails.
            if (connection instanceof SybConnection) {
              ps = connection.
                  prepareStatement("update " + tableName + " set " + toExecute +
                                   " where " + where);
            }
            else {
              ps = (PoolPreparedStatement) connection.
                  prepareStatement("update " + tableName + " set " + toExecute +
                                   " where " + where);
            }

            // Parameters are numbered in statement order, with the set values first and then the
            // where values, so parNum continues from one loop into the next.
            int parNum = 1;
            for (int y = 0; y < columnCount; y++) {
              if ( ( (Object[])currentRows[i][1])[y] != null) {
                if ( ( (Object[])currentRows[i][1])[y] == NULL_MARKER) {
                  ps.setObject(parNum, null);
                }
                else {
                  ps.setObject(parNum, ( (Object[])currentRows[i][1])[y]);
                }
                parNum++;
              }
            }

            // The where values describe the row as the database holds it now. For an untouched row
            // they come from the result set. After an earlier accepted update they come from
            // originalRows, falling back to the result set for columns that update did not touch.
            // For any other status, such as a row inserted earlier, they come from originalRows.
            for (int y = 0; y < columnCount; y++) {
              if (primaryKeyColumn != -1) {
                // With a key column the loop runs once: y jumps to the key here and past the end
                // after the body.
                y = primaryKeyColumn;
              }
              if (resultSet.metaData.getColumnTypeName(y + 1) != "image" &&
                  resultSet.metaData.getColumnTypeName(y + 1) != "ntext" &&
                  resultSet.metaData.getColumnTypeName(y + 1) != "text") {
                if (originalRows[rowOld][0] ==
                    STATUS_ORIGINAL) {
                  resultSet.currentRow = rowOld;
                  ps.setObject(parNum, resultSet.getObject(y + 1));
                  parNum++;
                }
                else if (originalRows[rowOld][0] == STATUS_UPDATED) {
                  if ( ( (Object[])originalRows[rowOld][1])[y] == null) {
                    if (rowOld < resultSetRowCount) {
                      resultSet.currentRow = rowOld;
                      ps.setObject(parNum, resultSet.getObject(y + 1));
                      parNum++;
                    }
                    else {
                      ps.setObject(parNum, null);
                      parNum++;
                    }
                  }
                  else {
                    if ( ( (Object[])originalRows[rowOld][1])[y] == NULL_MARKER) {
                      ps.setObject(parNum, null);
                    }
                    else {
                      ps.setObject(parNum, ( (Object[])originalRows[rowOld][1])[y]);
                    }
                    parNum++;
                  }
                }
                else {
                  if ( ( (Object[])originalRows[rowOld][1])[y] == NULL_MARKER) {
                    ps.setObject(parNum, null);
                  }
                  else {
                    ps.setObject(parNum, ( (Object[])originalRows[rowOld][1])[y]);
                  }
                  parNum++;
                }
              }
              if (primaryKeyColumn != -1) {
                y = columnCount;
              }
            }

            // If any statement fails, control jumps to the catch below, which restores the rows
            // and rolls back.
            ps.executeUpdate();
            ps.close();

            // The database now holds the new values, so they move into originalRows: they are
            // merged column by column into an existing array, or the pending array is taken over.
            // The current row then becomes original with no pending values.
            originalRows[rowOld][0] = STATUS_UPDATED;
            if (originalRows[rowOld][1] != null) {
              for (int y = 0; y < columnCount; y++) {
                if ( ( (Object[])currentRows[i][1])[y] != null) {
                  ( (Object[])originalRows[rowOld][1])[y] =
                      ( (Object[])currentRows[i][1])[y];
                }
              }
            }
            else {
              originalRows[rowOld][1] = currentRows[i][1];
            }
            currentRows[i][0] = STATUS_ORIGINAL;
            currentRows[i][1] = null;

            if (firstRow == -1) {
              firstRow = i;
            }
          }
          else // not updated - deleted or inserted
          {
            // data was deleted
            if (currentRows[i][0] == STATUS_DELETED) {

              // Built the same way as the update's where clause, since the row is found by its
              // database values.
              String where = "";

              if (primaryKeyColumn == -1) {
                for (int j = 1; j <= columnCount; j++) {
                  if (resultSet.metaData.getColumnTypeName(j) != "image" &&
                      resultSet.metaData.getColumnTypeName(j) != "ntext" &&
                      resultSet.metaData.getColumnTypeName(j) != "text") {
                    where += columnNames[j - 1] + "=?";
                    if (j < columnCount) {
                      where += " and ";
                    }
                  }
                }
              }
              else {
                where = columnNames[primaryKeyColumn] + "=?";
              }

              if (where.endsWith(" and ")) {
                where = where.substring(0, where.length() - 5);
              }

              if (connection instanceof SybConnection) {
                ps = connection.
                    prepareStatement("delete from " + tableName +
                                     " where " + where);
              }
              else {
                ps = (PoolPreparedStatement) connection.
                    prepareStatement("delete from " + tableName +
                                     " where " + where);
              }

              // Here parNum counts the values bound so far, and the index used is parNum+1. The
              // sources are any pending values that remain, then originalRows and the result set,
              // as in the update's where clause.
              int parNum = 0;
              for (int y = 0; y < columnCount; y++) {
                if (primaryKeyColumn != -1) {
                  y = primaryKeyColumn;
                }
                if (resultSet.metaData.getColumnTypeName(y + 1) != "image" &&
                    resultSet.metaData.getColumnTypeName(y + 1) != "ntext" &&
                    resultSet.metaData.getColumnTypeName(y + 1) != "text") {
                  if ( (currentRows[i][1] != null) &&
                      ( (Object[])currentRows[i][1])[y] != null) {
                    if ( ( (Object[])currentRows[i][1])[y] == NULL_MARKER) {
                      ps.setObject(parNum + 1, null);
                    }
                    else {
                      ps.setObject(parNum + 1, ( (Object[])currentRows[i][1])[y]);
                    }
                    parNum++;
                  }
                  else if (originalRows[rowOld][0] != STATUS_INSERTED &&
                           originalRows[rowOld][0] != STATUS_ORIGINAL) {
                    if ( (originalRows[rowOld][1] != null) &&
                        ( (Object[])originalRows[rowOld][1])[y] != null) {
                      if ( ( (Object[])originalRows[rowOld][1])[y] == NULL_MARKER) {
                        ps.setObject(parNum + 1, null);
                      }
                      else {
                        ps.setObject(parNum + 1,
                                     ( (Object[])originalRows[rowOld][1])[y]);
                      }
                      parNum++;
                    }
                    else {
                      if (rowOld <= resultSetRowCount) {
                        resultSet.currentRow = rowOld;
                        ps.setObject(parNum + 1,
                                     resultSet.getObject(y + 1));
                        parNum++;
                      }
                      else {
                        ps.setObject(parNum + 1, null);
                        parNum++;
                      }
                    }
                  }
                  else if (originalRows[rowOld][0] == STATUS_INSERTED) {
                    if ( ( (Object[])originalRows[rowOld][1])[y] == NULL_MARKER) {
                      ps.setObject(parNum + 1, null);
                    }
                    else {
                      ps.setObject(parNum + 1, ( (Object[])originalRows[rowOld][1])[y]);
                    }
                    parNum++;
                  }
                  else {
                    if (rowOld <= resultSetRowCount) {
                      resultSet.currentRow = rowOld;
                      ps.setObject(parNum + 1,
                                   resultSet.getObject(y + 1));
                      parNum++;
                    }
                    else {
                      ps.setObject(parNum + 1, null);
                      parNum++;
                    }
                  }
                }
                if (primaryKeyColumn != -1) {
                  y = columnCount;
                }
              }
              // The slot stays in currentRows and is reset like the other written rows. Lowering
              // rowCount below drops one slot from the end, and once changesAccepted is set,
              // mapRowIndex sends each index past the deleted entry of originalRows.
              currentRows[i][0] = STATUS_ORIGINAL;
              currentRows[i][1] = null;
              // Mark the row as pending deletion with pendingDeleteStatus (null). It becomes
              // STATUS_DELETED after the commit, so mapRowIndex keeps mapping it the old way
              // during this pass.
              originalRows[rowOld][0] = pendingDeleteStatus;
              originalRows[rowOld][1] = null;

              // The statuses change before the statement runs; if it fails, the catch puts back
              // the copies made before the pass.
              ps.executeUpdate();
              ps.close();

              rowCount--;
              rowsDeleted = true;
              if (firstRow == -1) {
                firstRow = i;
              }
            }

            // data was inserted
            else if (currentRows[i][0] == STATUS_INSERTED) {
              // The insert names only the columns that have a value set, so unset columns are left
              // to the database. Example: columns a, b, c with a and c set give insert into T
              // (a,c) values (?,?).
              String toExecute = "";
              String values = "";

              for (int y = 0; y < columnCount; y++) {
                if ( ( (Object[])currentRows[i][1])[y] != null) {
                  if (toExecute != "") {
                    toExecute += "," + columnNames[y];
                    values += ",?";
                  }
                  else {
                    toExecute = columnNames[y];
                    values = "?";
                  }
                }
              }

              if (connection instanceof SybConnection) {
                ps = connection.
                    prepareStatement("insert into " +
                                     tableName +
                                     " (" + toExecute + ")" +
                                     " values (" + values + ")");
              }
              else {
                ps = (PoolPreparedStatement) connection.
                    prepareStatement("insert into " +
                                     tableName +
                                     " (" + toExecute + ")" +
                                     " values (" + values + ")");
              }

              int parNum = 1;
              for (int y = 0; y < columnCount; y++) // cols
              {
                Object element = ( (Object[])currentRows[i][1])[y];
                if (element != null) {
                  if (element == NULL_MARKER) {
                    ps.setObject(parNum, null);
                  }
                  else {
                    ps.setObject(parNum, element);
                  }
                  parNum++;
                }
              }

              // if all are null
              if (toExecute == "") {
                // When no column is set, a statement with an empty VALUES list replaces the one
                // prepared above, and this is the statement that runs.
                if (connection instanceof SybConnection) {
                  ps = connection.
                      prepareStatement("insert into " + tableName +
                                       " VALUES ()");
                }
                else {
                  ps = (PoolPreparedStatement) connection.
                      prepareStatement("insert into " + tableName +
                                       " VALUES ()");
                }
              }

              ps.executeUpdate();
              ps.close();

              // originalRows grows by one slot, and the new row's values are stored at its mapped
              // index with the inserted status, so later passes use them for where clauses.
              Object[][] save = originalRows;
              originalRows = new Object[++originalRowsCount][2];
              System.arraycopy(save, 0, originalRows, 0, originalRowsCount - 1);
              originalRows[rowOld][0] = STATUS_INSERTED;
              originalRows[rowOld][1] = currentRows[i][1];

              currentRows[i][0] = STATUS_ORIGINAL;
              currentRows[i][1] = null;

              if (firstRow == -1) {
                firstRow = i;
              }
            }

          }

        }

        // The commit happens only after every row has gone through; the statuses are finished
        // below.
        connection.commit();
        }
        catch (SQLException e) {
          // Nothing of a failed pass is kept: the rows, then the database, go back to where they
          // were; the rows first, so that they come back even when the link is gone.
          currentRows = currentBefore;
          originalRows = originalBefore;
          rowCount = numRows;
          originalRowsCount = originalBefore.length;
          changesAccepted = changesAcceptedBefore;
          // The mapping cache may hold an index computed during the pass, so it is dropped.
          lastMappedRow = -1;
          // The transaction is rolled back before the statements are closed; ps may already be
          // closed if its statement ran.
          connection.rollback();
          statement.close();
          if (ps != null) {
            ps.close();
          }
          throw e;
        }
        getConnection();

        columnCount = resultSet.metaData.getColumnCount();

        cursorRow = firstRow;
        // The counts after the pass become the new base: the visible count and the restore count
        // both equal rowCount, which has lost one per deleted row.
        visibleRowCount = rowCount;
        originalRowCount = rowCount;

        // !! the original deleted rows are in ResultSet !!
        for (int i = 0; i < originalRowsCount; i++) {
          // Pending deletions become STATUS_DELETED only now, so from here on mapRowIndex skips
          // them.
          if (originalRows[i][0] == pendingDeleteStatus) {
            originalRows[i][0] = STATUS_DELETED;
          }
        }
        // changesAccepted reflects only this pass: it is true when the pass deleted rows.
        changesAccepted = rowsDeleted;
        statement.close();
      }
      else {
        throw new SQLException("[CachedRowSet]Tablename is not set!!");
      }
    }

    // The cursor returns to where it was, including when nothing was written.
    cursorRow = savedCursor;
  }

  public void acceptChanges(Connection con) throws SQLException {
    // The given connection replaces any stored one, and the pass uses it as is.
    connection = con;
    this.acceptChanges();
  }

  /**
   * Restores the original data set
   */
  public void restoreOriginal() throws SQLException {
    // Every pending change is dropped, and rowCount returns to the count of the last load or
    // accept, so inserted rows, which sit at the end, fall outside the row set. Example: 5 loaded
    // rows plus 2 inserted give rowCount 7, which is reset to 5.
    for (int i = 0; i < rowCount; i++) {
      currentRows[i][0] = STATUS_ORIGINAL;
      currentRows[i][1] = null;
    }
    rowCount = originalRowCount;
    visibleRowCount = rowCount;
    beforeFirst();
    fireRowSetEvent(ROW_SET_CHANGED);
  }

  public void release() throws SQLException {
    // Drops the rows and sets the counts to zero. The result set stays attached, so
    // checkDataAvailable still passes, and isClosed reports true.
    currentRows = null;
    fireRowSetEvent(ROW_CHANGED);
    beforeFirst();
    visibleRowCount = 0;
    rowCount = 0;
  }

  public void cancelRowDelete() throws SQLException {
    checkCurrentRow();
    // The row becomes original again, but deleteRow already dropped its pending values, so it
    // shows its database values.
    if (currentRows[cursorRow][0] ==
        STATUS_DELETED) {
      currentRows[cursorRow][0] = STATUS_ORIGINAL;
      visibleRowCount++;
    }
  }

  public void cancelRowInsert() throws SQLException {
    checkCurrentRow();
    if (currentRows[cursorRow][0] ==
        STATUS_INSERTED) {
      // The slot is cleared and listeners are told, then the row is removed from currentRows as in
      // deleteRow. Example: rowCount 3 with the cursor on 2 drops the last slot, and nothing after
      // it needs to be copied.
      currentRows[cursorRow][0] = null;
      currentRows[cursorRow][1] = null;

      fireRowSetEvent(ROW_CHANGED);

      Object[][] save = currentRows;
      currentRows = new Object[--rowCount][2];
      System.arraycopy(save, 0, currentRows, 0, cursorRow);
      System.arraycopy(save, cursorRow + 1, currentRows, cursorRow, rowCount - cursorRow);
      visibleRowCount--;
    }
  }

  public javax.sql.RowSet createShared() throws SQLException {
    // Returns this row set itself, so the shared object and the original have one cursor and one
    // set of rows.
    return this;
  }

  public Object clone() throws CloneNotSupportedException {
    // A plain field copy: the copy shares the row tables, buffers, listeners and database objects
    // with this one. createCopy separates some of them.
    return super.clone();
  }

  public javax.sql.RowSet createCopy() throws SQLException {
    try {
      // After the field copy, params, the listener vector and the outer row tables get fresh
      // containers. The inner row pairs, the result set, the statement and the connection stay
      // shared with the original, so closing either object closes those shared resources.
      CachedRowSet copy = (CachedRowSet) super.clone();
      copy.params = (Vector) params.clone();
      copy.transactionIsolation = transactionIsolation;
      copy.username = username;
      copy.command = command;
      copy.password = password;
      copy.url = url;
      copy.dataSourceName = dataSourceName;
      copy.resultSetType = resultSetType;
      copy.typeMap = typeMap;
      copy.concurrency = concurrency;
      copy.readOnly = readOnly;
      copy.queryTimeout = queryTimeout;
      copy.maxRows = maxRows;
      copy.maxFieldSize = maxFieldSize;
      copy.escapeProcessing = escapeProcessing;
      copy.cursorRow = cursorRow;
      copy.rowCount = rowCount;
      copy.visibleRowCount = visibleRowCount;
      copy.onInsertRow = onInsertRow;
      copy.showDeleted = showDeleted;
      copy.resultSet = resultSet;
      copy.statement = statement;
      copy.connection = connection;
      copy.rowSetListeners = rowSetListeners == null ? null : (Vector) rowSetListeners.clone();
      copy.currentRows = currentRows.clone();
      copy.originalRows = originalRows.clone();
      copy.columnNames = columnNames.clone();
      copy.tableName = tableName;
      return copy;
    }
    catch (Exception e) {
      // Any failure, for example a null columnNames when no data was loaded, is turned into an
      // SQLException.
      throw SybDriver.createSQLException(e);
    }
  }

  public java.util.Collection toCollection() throws SQLException {
    checkDataAvailable();
    java.util.Vector vector = new java.util.Vector();
    // Values are flattened row by row into one list, columnCount values per row: 2 rows of 3
    // columns give 6 elements. Rows are read with getCellValue rather than through the cursor, and
    // NULL_MARKER becomes null.
    for (int i = 0; i < this.rowCount; i++) {
      if (showDeleted) {
        for (int j = 0; j < columnCount; j++) {
          if (this.getCellValue(i, j) == NULL_MARKER) {
            vector.add(null);
          }
          else {
            vector.add(this.getCellValue(i, j));
          }
        }
      }
      else if (currentRows[i][0] != STATUS_DELETED) {
        for (int j = 0; j < columnCount; j++) {
          if (this.getCellValue(i, j) == NULL_MARKER) {
            vector.add(null);
          }
          else {
            vector.add(this.getCellValue(i, j));
          }
        }
      }
    }
    return vector;
  }

  public java.util.Collection toCollection(int column) throws SQLException {
    checkDataAvailable();
    // Collects one column, given as a 1-based index, with the same row filter and null handling as
    // toCollection().
    java.util.Vector vector = new java.util.Vector();
    for (int i = 0; i < this.rowCount; i++) {
      if (showDeleted) {
        if (this.getCellValue(i, column - 1) == NULL_MARKER) {
          vector.add(null);
        }
        else {
          vector.add(this.getCellValue(i, column - 1));
        }
      }
      else if (currentRows[i][0] != STATUS_DELETED) {
        if (this.getCellValue(i, column - 1) == NULL_MARKER) {
          vector.add(null);
        }
        else {
          vector.add(this.getCellValue(i, column - 1));
        }
      }
    }
    return vector;
  }

  public void setTableName(String tableName) throws SQLException {
    this.tableName = tableName;
  }

  public String getTableName() {
    return this.tableName;
  }

  private void writeObject(ObjectOutputStream out) throws IOException, SQLException {
    // Writes a custom format that readObject reads back in exactly the same order, so a change to
    // one must be matched in the other. No default field serialization runs, so only what is
    // written here survives. Without a result set, only the flag false is written.
    if (resultSet != null) {
      out.writeBoolean(true);
      out.writeInt(resultSet.connection.connectionType);
      out.writeObject(resultSet.connection.url);
      out.writeBoolean(resultSet.connection.connectionInfo != null);
      out.writeObject(columnNames);

      out.writeInt(rowCount);
      out.writeInt(visibleRowCount);
      out.writeInt(resultSetRowCount);

      // Only rows that are not original are written, each as an index, a status byte and a values
      // array, and the list ends with -1. readObject starts every row as original and fills in
      // these entries.
      for (int i = 0; i < rowCount; i++) {
        Object status = currentRows[i][0];
        if (status != STATUS_ORIGINAL) {
          out.writeInt(i);
          if (status == STATUS_DELETED) {
            out.write(1);
          }
          else if (status == STATUS_INSERTED) {
            out.write(2);
          }
          else {
            out.write(3);
          }
          out.writeObject(currentRows[i][1]);
        }
      }
      out.writeInt( -1);

      // originalRows follows the same sparse scheme, preceded by its length.
      out.writeInt(originalRowsCount);
      for (int i = 0; i < originalRowsCount; i++) {
        Object status = originalRows[i][0];
        if (status != STATUS_ORIGINAL) {
          out.writeInt(i);
          if (status == STATUS_DELETED) {
            out.write(1);
          }
          else if (status == STATUS_INSERTED) {
            out.write(2);
          }
          else {
            out.write(3);
          }
          out.writeObject(originalRows[i][1]);
        }
      }
      out.writeInt( -1);

      // The metadata arrays are written as whole objects, so the copy can answer getMetaData and
      // the type checks without a database.
      out.writeObject(resultSet.metaData.columnNames);
      out.writeObject(resultSet.metaData.columnPrecisions);
      out.writeObject(resultSet.metaData.columnTypes);
      out.writeObject(resultSet.metaData.nullable);
      out.writeObject(resultSet.metaData.columnDisplaySizes);
      out.writeObject(resultSet.metaData.defaults);

      out.writeObject(resultSet.metaData.offsets);
      out.writeObject(resultSet.metaData.columnLengths);
      out.writeObject(resultSet.metaData.typeCodes);
      out.writeObject(resultSet.metaData.columnFlags);
      out.writeObject(resultSet.metaData.columnScales);

      out.writeObject(url);
      out.writeObject(dataSourceName);
      out.writeObject(tableName);
      out.writeObject(command);
      out.writeInt(columnCount);
      out.writeInt(originalRowCount);

      out.writeObject(savedParams);

      out.writeBoolean(changesAccepted);
      int[] types = resultSet.metaData.columnTypes;

      // The cached cells are written as a count, then for each cell its length and bytes, with -2
      // marking a null cell. The loop runs over whole rows, so the count must be a multiple of
      // columnCount.
      out.writeInt(resultSet.rowData.size());
      if (resultSet.rowData.size() != 0) {
        for (int i = 0; i < resultSet.rowData.size() / columnCount; i++) {
          for (int y = 0; y < columnCount; y++) {
            byte[] cell = (byte[]) resultSet.rowData.elementAt(i * columnCount + y);
            if (cell == null) {
              out.writeInt( -2);
            }
            else {
              switch (types[y]) {
                // For columns of type 45, trailing zero bytes are dropped: a 4-byte cell 7, 9, 0,
                // 0 is written with length 2, and readObject pads it back to the column length
                // with zeros.
                case 45: {
                  // trailing zero bytes are not written
                  int len = cell.length;
                  while (len > 0 && cell[len - 1] == 0) {
                    len--;
                  }
                  out.writeInt(len);
                  out.write(cell, 0, len);
                  break;
                }
                default:
                  out.writeInt(cell.length);
                  out.write(cell);
              }
            }
          }
        }
      }

    }
    else {
      out.writeBoolean(false);
    }
    out.flush();
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // Java does not run the field initializers here, so the transient settings get them again.
    params = new Vector();
    transactionIsolation = -1;
    resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
    concurrency = ResultSet.CONCUR_READ_ONLY;
    queryTimeout = -1;
    maxRows = -1;
    maxFieldSize = -1;
    escapeProcessing = true;

    // false means no result set was written; then only the settings above are restored.
    if (in.readBoolean()) {
      // Stored NULL_MARKER entries point at the serialized row set, so Java serialization resolves
      // them to this new instance. Setting NULL_MARKER to this keeps the identity checks working.
      NULL_MARKER = this;
      try {
        // The result set and its connection object are rebuilt through ResultSetFactory and filled
        // from the stream instead of being reconnected.
        resultSet = ResultSetFactory.instance.create(ResultSetFactory.instance.create(ResultSetFactory.instance.create(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE));
      }
      catch (SQLException e) {
      }
      resultSet.connection = ResultSetFactory.instance.create();
      resultSet.connection.connectionType = in.readInt();
      resultSet.connection.url = (String) in.readObject();

      // Connection info is rebuilt from the URL only when the writer had some.
      if (in.readBoolean()) {
        resultSet.connection.connectionInfo = new ConnectionInfo(resultSet.connection.url);
      }
      columnNames = (String[]) in.readObject();

      rowCount = in.readInt();
      visibleRowCount = in.readInt();
      resultSetRowCount = in.readInt();

      // Every row starts as original, and the sparse entries written by writeObject then set the
      // status and values of the changed ones.
      currentRows = new Object[rowCount][2];
      for (int i = 0; i < rowCount; i++) {
        currentRows[i][0] = STATUS_ORIGINAL;
        currentRows[i][1] = null;
      }

      int idx;
      while ( (idx = in.readInt()) != -1) {
        int type = in.read();
        if (type == 1) {
          currentRows[idx][0] = STATUS_DELETED;
        }
        else if (type == 2) {
          currentRows[idx][0] = STATUS_INSERTED;
        }
        else {
          currentRows[idx][0] = STATUS_UPDATED;
        }
        currentRows[idx][1] = (Object[]) in.readObject();
      }

      originalRowsCount = in.readInt();
      originalRows = new Object[originalRowsCount][2];
      for (int i = 0; i < originalRowsCount; i++) {
        originalRows[i][0] = STATUS_ORIGINAL;
        originalRows[i][1] = null;
      }

      while ( (idx = in.readInt()) != -1) {
        int type = in.read();
        if (type == 1) {
          originalRows[idx][0] = STATUS_DELETED;
        }
        else if (type == 2) {
          originalRows[idx][0] = STATUS_INSERTED;
        }
        else {
          originalRows[idx][0] = STATUS_UPDATED;
        }
        originalRows[idx][1] = (Object[]) in.readObject();
      }

      // The metadata arrays are read back in the order writeObject wrote them.
      resultSet.metaData = ResultSetFactory.instance.createMetaData(null, resultSet);
      resultSet.metaData.columnNames = ( (String[]) in.readObject());
      resultSet.metaData.columnPrecisions = ( (int[]) in.readObject());
      resultSet.metaData.columnTypes = ( (int[]) in.readObject());
      resultSet.metaData.nullable = ( (int[]) in.readObject());
      resultSet.metaData.columnDisplaySizes = ( (int[]) in.readObject());
      resultSet.metaData.defaults = ( (Object[]) in.readObject());

      resultSet.metaData.offsets = ( (int[]) in.readObject());
      resultSet.metaData.columnLengths = ( (int[]) in.readObject());
      resultSet.metaData.typeCodes = ( (int[]) in.readObject());
      resultSet.metaData.columnFlags = ( (int[]) in.readObject());
      resultSet.metaData.columnScales = ( (int[]) in.readObject());

      url = (String) in.readObject();
      dataSourceName = (String) in.readObject();
      tableName = (String) in.readObject();
      command = (String) in.readObject();

      columnCount = in.readInt();
      originalRowCount = in.readInt();

      // Parameters come back only as savedParams; params stays the empty vector created above.
      savedParams = (Vector) in.readObject();

      changesAccepted = in.readBoolean();

      resultSet.rowData = new Vector();
      int[] types = resultSet.metaData.columnTypes;

      int dataSize = in.readInt();
      if (dataSize > 0) {
        // Cells are read back into a flat vector with columnCount cells per row, the layout that
        // initFromResultSet and the getters expect.
        for (int i = 0; i < dataSize / columnCount; i++) {
          for (int y = 0; y < columnCount; y++) {
            int len = in.readInt();
            byte[] cell;
            // A null cell is added as null.
            if (len == -2) {
              resultSet.rowData.addElement(null);
            }
            else {
              switch (types[y]) {
                case 45:
                  // A cell of type 45 is allocated at the full column length, and the bytes after
                  // len stay zero, which restores the dropped tail.
                  cell = new byte[resultSet.metaData.columnLengths[y]];
                  in.readFully(cell, 0, len);
                  break;
                default:
                  cell = new byte[len];
                  in.readFully(cell);
                  break;
              }
              resultSet.rowData.addElement(cell);
            }
          }
        }
      }

      // The working buffers are sized to the column count, and the cursor goes before the first
      // row.
      insertRowValues = new Object[columnCount];
      // no row is mapped yet: mapRowIndex must not take the default 0 as a cached answer
      lastMappedRow = -1;
      updateRowBuffer = new Object[columnCount][2];
      beforeFirst();

    }
  }

  /**
   * Gets the params attribute of the CachedRowSet object
   *
   * @return The params
   */
  public Object[] getParams() throws SQLException {
    // Returns a new array of the raw entries, including the Object[] encodings and nulls for
    // indexes that were never set.
    return params.toArray();
  }

  /**
   * Gets the connection attribute of the CachedRowSet object
   *
   * @return The connection value
   */
  public Connection getConnection() throws SQLException {
    if (connection != null) {
      return connection;
    }
    // A JNDI name is tried before a URL. Without a user name, the data source's own credentials
    // are used.
    if (dataSourceName != null) {
      try {
        InitialContext ctx = new InitialContext();
        DataSource ds = (DataSource) ctx.lookup(dataSourceName);
        if (username == null) {
          connection = ds.getConnection();
        }
        else {
          connection = ds.getConnection(username, password);
        }
      }
      catch (NamingException e) {
        throw new SQLException("[CachedRowSet]Unable to connect to JNDI - " +
                               e.getMessage());
      }
    }
    else if (url != null) {
      connection = DriverManager.getConnection(url, username, password);
    }
    // The stored settings are applied only to a connection made here; an existing connection is
    // returned untouched at the top.
    if (connection != null) {
      if (transactionIsolation != -1) {
        connection.setTransactionIsolation(transactionIsolation);
      }
      if (typeMap != null) {
        connection.setTypeMap(typeMap);
      }
      connection.setReadOnly(readOnly);
    }
    else {
      throw new SQLException("[CachedRowSet]Unable to create a connection.");
    }
    return connection;
  }

  /**
   * Sets the statementParameters attribute of the CachedRowSet object
   *
   * @param stmt The new statementParameters value
   */
  private void setStatementParameters(PreparedStatement stmt) throws SQLException {
    // Decodes the encodings written by the set methods by slot count and part types. Two slots
    // hold a null with a type, a date or time with a Calendar, a Reader with a length, or a value
    // with a target type. Three slots hold a null with a type name, a stream with a length and
    // tag, or a value with a type and scale.
    Object[] params = getParams();
    for (int i = 0; i < params.length; i++) {
      Object param = params[i];
      if (param instanceof Object[]) {
        Object[] parts = (Object[]) param;
        int partCount = parts.length;
        Object value = parts[0];
        Object second = parts[1];
        if (partCount == 2) {
          if (value == null) {
            stmt.setNull(i + 1, ( (Number) second).intValue());
          }
          else if (second instanceof Calendar && (value instanceof java.sql.Date ||
                   value instanceof Time ||
                   value instanceof Timestamp)) {
            if (second instanceof Calendar) {
              if (value instanceof Time) {
                stmt.setTime(i + 1, (Time) value,
                             (Calendar) second);
              }
              else if (value instanceof Timestamp) {
                stmt.setTimestamp(i + 1, (Timestamp) value,
                                  (Calendar) second);
              }
              else {
                stmt.setDate(i + 1, (java.sql.Date) value,
                             (Calendar) second);
              }
            }
            else {
              throw new SQLException(
                  "Unable to deduce param type"
                  );
            }
          }
          else if (value instanceof Reader) {
            stmt.setCharacterStream(i + 1, (Reader) value,
                                    ( (Number) second).intValue());
          }
          else if (second instanceof Number) {
            stmt.setObject(i + 1, value,
                           ( (Number) second).intValue());
          }
        }
        else if (partCount == 3) {
          Object third = parts[2];
          if (value == null) {
            stmt.setNull(i + 1, ( (Number) second).intValue(),
                         (String) third);
          }
          else if (value instanceof InputStream) {
            int len = ( (Number) second).intValue();

            // The tag from setBinaryStream or setAsciiStream chooses the binding: 0 for Unicode, 1
            // for binary and 2 for ASCII. Any other tag fails.
            switch (( (Number) third).intValue()) {
              case 0:
                stmt.setUnicodeStream(i + 1, (InputStream) value, len);
                break;
              case 1:
                stmt.setBinaryStream(i + 1, (InputStream) value, len);
                break;
              case 2:
                stmt.setAsciiStream(i + 1, (InputStream) value, len);
                break;
              default:
                throw new SQLException(
                    "Unable to deduce parameter type"
                    );
            }
          }
          else if (second instanceof Number &&
                   third instanceof Number) {
            stmt.setObject(i + 1, value,
                           ( (Number) second).intValue(),
                           ( (Number) third).intValue());
          }
          else {
            throw new SQLException(
                "Unable to deduce param type"
                );
          }
        }
      }
      else {
        // Every other value is bound with setObject, and so is an index that was never set, whose
        // entry is null.
        stmt.setObject(i + 1, param);
      }
    }
  }

  /**
   * Gets the value of the given row and column index of the CachedRowSet object
   *
   * @param  row    int
   * @param  column int
   * @return Object
   */
  private Object getCellValue(int row, int column) throws SQLException {
    // Works on a given slot instead of the cursor and returns raw values, NULL_MARKER included.
    // For an updated row, a column without a pending value comes from originalRows when that row
    // was written before and holds the column; otherwise it comes from the result set.
    Object value = null;
    if (currentRows[row][1] != null) {
      if ( ( (Object[])currentRows[row][1])[column] == null &&
          currentRows[row][0] ==
          STATUS_UPDATED) {
        int rowOld = mapRowIndex(row);
        if (originalRows[rowOld][0] != STATUS_ORIGINAL &&
            ( ( (Object[])originalRows[rowOld][1])[column] != null ||
             originalRows[rowOld][0] != STATUS_UPDATED)) {
          value = ( (Object[])originalRows[rowOld][1])[column];
        }
        else if (rowOld < resultSetRowCount) {
          resultSet.currentRow = rowOld;
          value = resultSet.getObject(column + 1);
        }
      }
      else {
        value = ( (Object[])currentRows[row][1])[column];
      }
    }
    else {
      // A row without pending values reads originalRows first. A null entry in an updated original
      // row means that column was never written, so the result set supplies the value.
      int rowOld = mapRowIndex(row);
      if (originalRows[rowOld][1] != null) {
        if ( ( (Object[])originalRows[rowOld][1])[column] == null &&
            originalRows[rowOld][0] ==
            STATUS_UPDATED) {
          if (rowOld < resultSetRowCount) {
            resultSet.currentRow = rowOld;
            value = resultSet.getObject(column + 1);
          }
        }
        else {
          value = ( (Object[])originalRows[rowOld][1])[column];
        }
      }
      else if ( (rowOld = mapRowIndex(row)) <
               resultSetRowCount) {
        resultSet.currentRow = rowOld;
        value = resultSet.getObject(column + 1);
      }
    }
    return value;
  }

  /**
   * Maps a row of currentRows to its index in originalRows, skipping rows that were deleted by
   * a previous acceptChanges().
   */
  private int mapRowIndex(int i) {
    // The result is i plus the number of deleted entries of originalRows before or at that point.
    // Example: statuses original, deleted, original, original map 0 to 0, 1 to 2 and 2 to 3; the
    // first loop's bound grows with each deleted entry it finds.
    if (originalRowsCount >= i) {
      int sum = 0;
      // Both branches compute the same index. When changesAccepted is set the cache is bypassed;
      // otherwise an unchanged i returns the cached mappedRowIndex.
      if (changesAccepted) {
        for (int j = 0; j < i + sum && j < originalRows.length; j++) {
          if (originalRows[j][0] == STATUS_DELETED) {
            sum++;
          }
        }
        lastMappedRow = i;
        int j = 0;
        // Skips a run of deleted entries sitting right at the target, such as slot 1 in the
        // example above.
        for (; i + sum + j < originalRows.length && originalRows[i + sum + j][0] == STATUS_DELETED; j++) {
          ;
        }
        mappedRowIndex = i + j + sum;
        return mappedRowIndex;
      }
      else {
        if (lastMappedRow != i) {
          for (int j = 0; j < i + sum && j < originalRows.length; j++) {
            if (originalRows[j][0] == STATUS_DELETED) {
              sum++;
            }
          }
          lastMappedRow = i;
          int j = 0;
          for (; i + sum + j < originalRows.length && originalRows[i + sum + j][0] == STATUS_DELETED; j++) {
            ;
          }
          mappedRowIndex = i + j + sum;
          return mappedRowIndex;
        }
        else if (lastMappedRow == i) {
          return mappedRowIndex;
        }
        else {
          return i;
        }
      }
    }
    else {
      // An index above originalRowsCount is returned unchanged.
      return i;
    }
  }

  /**
   * Initializes the row buffers from the given Sybase ResultSet.
   */
  private void initFromResultSet(SybResultSet rs) throws SQLException {
    int cols = rs.getMetaData().getColumnCount();
    // rowData is a flat vector with cols cells per row, so 12 cells over 3 columns make 4 rows.
    // All counts start at that number, and both row tables are rebuilt with every row original.
    rowCount = rs.rowData.size() / cols;
    originalRowCount = rowCount;
    visibleRowCount = rowCount;
    originalRowsCount = rowCount;
    currentRows = new Object[rowCount][2];
    originalRows = new Object[rowCount][2];
    // the mapping cached for the rows before is void
    lastMappedRow = -1;
    updateRowBuffer = new Object[rs.getMetaData().getColumnCount()][2];
    if (rowCount != 0) {
      for (int i = 0; i < rowCount; i++) {
        currentRows[i][0] = STATUS_ORIGINAL;
        originalRows[i][0] = STATUS_ORIGINAL;
      }
    }
    // resultSetRowCount is counted by stepping the result set from its start, separately from the
    // cell count above.
    resultSet.beforeFirst();
    resultSetRowCount = 0;
    while (resultSet.next()) {
      resultSetRowCount++;
    }
    columnNames = new String[cols];
    for (int i = 0; i < cols; i++) {
      columnNames[i] = rs.getMetaData().getColumnName(i + 1);
    }
    // The row set starts before the first row; this also fires CURSOR_MOVED.
    this.beforeFirst();
  }

  /**
   * Test if current row and column index is defined in currentRows - updateXXX and insertXXX change
   * currentRows
   */
  private boolean hasCurrentRowValue(int columnIndex) {
    try {
      // With no current row there is no pending value. A failing position check is ignored and the
      // lookup continues.
      if (isAfterLast() || isBeforeFirst() || rowCount <= 0) {
        return false;
      }
    }
    catch (SQLException e) {}

    Object[] objects = (Object[]) currentRows[cursorRow][1];
    if (objects == null) {
      return false;
    }
    // A row marked inserted answers every column from its own values, so even its unset columns
    // read as null here.
    if (objects[columnIndex] != null || currentRows[cursorRow][0] ==
        STATUS_INSERTED) {
      return true;
    }
    return false;
  }

  /**
   * Test if current row and column index is defined in originalRows. This method checks row index
   * mapped according to previous changes
   */
  private boolean hasOriginalRowValue(int columnIndex) {
    try {
      if (isAfterLast() || isBeforeFirst() || rowCount <= 0) {
        return false;
      }
    }
    catch (SQLException e) {}

    // The same test applied to originalRows at the mapped index, where a row marked inserted holds
    // values written by an earlier acceptChanges.
    int row = mapRowIndex(cursorRow);
    Object[] objects = (Object[]) originalRows[row][1];
    if (objects == null) {
      return false;
    }
    if (objects[columnIndex] != null || originalRows[row][0] ==
        STATUS_INSERTED) {
      return true;
    }
    return false;
  }

  private boolean isOnInsertedRow() throws SQLException {
    if ((!isAfterLast()) && (cursorRow >= 0) && (rowCount > 0) &&
        (currentRows[cursorRow][0] == STATUS_INSERTED)) {
      return true;
    }
    return false;
  }

  private boolean isOnDeletedRow() throws SQLException {
    if ((!isAfterLast()) && (rowCount > 0) && (cursorRow >= 0) &&
        (currentRows[cursorRow][0] == STATUS_DELETED)) {
      return true;
    }
    return false;
  }

  /**
   * Returns the number of rows, including deleted rows if they are shown
   *
   * @return int
   */
  public int size() throws SQLException {
    // Counts deleted rows only when they are shown; relative uses this as its bound in that mode.
    if (getShowDeleted()) {
      return rowCount;
    }
    return visibleRowCount;
  }

  private void setParameter(int index, Object x) {
    // Parameter indexes are 1-based, and the vector grows with null entries as needed, so setting
    // index 3 first gives [null, null, x]. Setting an index again replaces its value.
    if (index > params.size()) {
      params.setSize(index);
    }
    params.setElementAt(x, index - 1);
  }

  /**
   * Gets the columnCount attribute of the CachedRowSet object
   *
   * @return The columnCount value
   */
  public int getColumnCount() {
    return columnCount;
  }

  private void checkCurrentRow() throws SQLException {
    // On the insert row there is always a current row. Otherwise a cursor on a deleted or inserted
    // slot is accepted even where the visible-row tests would call it before the first row; for
    // example, a cursor on a leading deleted row passes.
    if (!onInsertRow) {
      if ((isAfterLast() || isBeforeFirst() || rowCount <= 0) &&
          !isOnInsertedRow()
          && !isOnDeletedRow()
          ) {
        throw new SQLException("[CachedRowSet]No current row");
      }
    }
  }

  /**
   * Notifies all registered listeners
   *
   * @param eventType one of CURSOR_MOVED, ROW_CHANGED, ROW_SET_CHANGED
   */
  private void fireRowSetEvent(int eventType) {
    if ( (rowSetListeners == null) || (rowSetListeners.size() <= 0)) {
      return;
    }
    RowSetEvent e = new RowSetEvent(this);
    // Listeners are called on a copy of the list, so a listener that adds or removes listeners
    // does not disturb this round. One event object is shared by all of them.
    Vector rsl = (Vector) rowSetListeners.clone();
    int i, cnt = rsl.size();
    RowSetListener rsli;
    for (i = 0; i < cnt; i++) {
      rsli = (RowSetListener) rsl.elementAt(i);
      try {
        switch (eventType) {
          case CURSOR_MOVED:
            rsli.cursorMoved(e);
            break;
          case ROW_CHANGED:
            rsli.rowChanged(e);
            break;
          case ROW_SET_CHANGED:
            rsli.rowSetChanged(e);
            break;
        }
      }
      catch (Exception e2) {
        // A listener's exception is printed to the DriverManager log writer, if one is set, and
        // the remaining listeners still run.
        PrintWriter pw = DriverManager.getLogWriter();
        if (pw != null) {
          e2.printStackTrace(pw);
        }
      }
    }
  }

  //------------------------------------------------------------------------
  // JDBC 3.0 methods
  //------------------------------------------------------------------------

  public java.net.URL getURL(int columnIndex) throws SQLException {
    // The methods in this section and the later ones that throw the exception built by
    // SybDriver.notSupported store nothing and change no state.
    throw SybDriver.notSupported();
  }

  public java.net.URL getURL(String columnLabel) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateRef(int columnIndex, Ref x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateRef(String columnLabel, Ref x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateBlob(int columnIndex, Blob x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateBlob(String columnLabel, Blob x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateClob(int columnIndex, Clob x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateClob(String columnLabel, Clob x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateArray(int columnIndex, Array x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateArray(String columnLabel, Array x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
    throw SybDriver.notSupported();
  }

  //------------------------------------------------------------------------
  // JDBC 4.0 methods
  //------------------------------------------------------------------------

  public java.sql.RowId getRowId(int columnIndex) throws SQLException {
    throw SybDriver.notSupported();
  }

  public java.sql.RowId getRowId(String columnLabel) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public int getHoldability() throws SQLException {
    // Always HOLD_CURSORS_OVER_COMMIT, because the rows are held in memory, not by a database
    // cursor.
    return ResultSet.HOLD_CURSORS_OVER_COMMIT;
  }

  public boolean isClosed() throws SQLException {
    // The row set counts as closed when currentRows is null, as after close or release.
    return currentRows == null;
  }

  public void updateNString(int columnIndex, String nString) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateNString(String columnLabel, String nString) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateNClob(int columnIndex, java.sql.NClob nClob) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateNClob(String columnLabel, java.sql.NClob nClob) throws SQLException {
    throw SybDriver.notSupported();
  }

  public java.sql.NClob getNClob(int columnIndex) throws SQLException {
    throw SybDriver.notSupported();
  }

  public java.sql.NClob getNClob(String columnLabel) throws SQLException {
    throw SybDriver.notSupported();
  }

  public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
    throw SybDriver.notSupported();
  }

  public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject) throws SQLException {
    throw SybDriver.notSupported();
  }

  public String getNString(int columnIndex) throws SQLException {
    throw SybDriver.notSupported();
  }

  public String getNString(String columnLabel) throws SQLException {
    throw SybDriver.notSupported();
  }

  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    throw SybDriver.notSupported();
  }

  public Reader getNCharacterStream(String columnLabel) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateClob(int columnIndex, Reader reader) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateClob(String columnLabel, Reader reader) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateNClob(int columnIndex, Reader reader) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void updateNClob(String columnLabel, Reader reader) throws SQLException {
    throw SybDriver.notSupported();
  }

  /**
   * Parameters are kept only by position in params, so the named-parameter setters throw instead
   * of storing anything.
   */
  public void setNull(String parameterName, int sqlType) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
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

  public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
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

  public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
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

  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setBlob(String parameterName, Blob x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setClob(String parameterName, Reader reader, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setClob(String parameterName, Clob x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setDate(String parameterName, Date x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setTime(String parameterName, Time x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setClob(String parameterName, Reader reader) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setClob(int parameterIndex, Reader reader) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setNString(int parameterIndex, String value) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setNString(String parameterName, String value) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setNClob(String parameterName, java.sql.NClob value) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setNClob(String parameterName, Reader reader) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
    throw SybDriver.notSupported();
  }

  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
    throw SybDriver.notSupported();
  }

  public Object unwrap(Class iface) throws SQLException {
    // Unwraps only to itself: for any interface or class this object is an instance of, it returns
    // this; any other type fails with SQL state S1009.
    if (iface.isInstance(this)) {
      return this;
    }
    throw new SQLException("[SybDriver] Not a wrapper for " + iface.getName(), "S1009");
  }

  public boolean isWrapperFor(Class iface) throws SQLException {
    return iface.isInstance(this);
  }

  //------------------------------------------------------------------------
  // JDBC 4.1 methods
  //------------------------------------------------------------------------

  public Object getObject(int columnIndex, Class type) throws SQLException {
    // getObject with a target class throws; only the untyped getObject variants are supported.
    throw SybDriver.notSupported();
  }

  public Object getObject(String columnLabel, Class type) throws SQLException {
    throw SybDriver.notSupported();
  }
}
