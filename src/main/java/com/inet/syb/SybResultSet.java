/*
 * Keeps a query result as a flat Vector of raw cells and turns a cell into a Java value only when
 * a getter reads it, using the TDS datatype and scale of its column from the metadata. Rows either
 * arrive all at once, or, after setCursor, are pulled from a server cursor in blocks as navigation
 * reaches past what has been read. Every move goes through moveTo, which calls load, which calls
 * fetch, which calls send to run the cursor tokens on the connection under its lock. Getters go
 * through getCell and decode, then convert. updateXXX calls collect values that updateRow sends as
 * a CURUPDATE; deleteRow sends a CURDELETE; both first place the server cursor on the current row.
 */
package com.inet.syb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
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
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * ResultSet implementation for SybDriver. The rows are kept as the raw cells that the server sent;
 * the getters decode the cell of the current row by the TDS datatype of its column.
 */
public class SybResultSet implements ResultSet {

   // the query that produced this result set
   String sql;
   /**
    * One of the ResultSet.CONCUR_ constants; only CONCUR_UPDATABLE together with a cursor lets
    * updateRow and deleteRow run.
    */
   int concurrency;
   /**
    * One of the ResultSet.TYPE_ constants; TYPE_FORWARD_ONLY rejects every backward or absolute
    * move and lets load drop rows that have already been passed.
    */
   int resultSetType;
   /**
    * The number of rows asked for in each CURFETCH block; load uses 128 when this is 0.
    */
   int fetchSize;
   /**
    * Supplies the column count, types, scales, lengths and names that cell indexing, decoding and
    * error messages depend on; it must be set before any move or getter.
    */
   SybResultSetMetaData metaData;

   // 0-based index of the current row, -1 before the first row
   int currentRow = -1;

   // the cells, row after row: one byte[] a cell, null for NULL. A cell holds the value bytes as
   // on the wire without its length prefix (TEXT and IMAGE: only the data bytes).
   Vector rowData;
   int flags;

   /**
    * The connection that carries the cursor tokens; send locks on it for each request and
    * response, and it converts SQL text to bytes.
    */
   SybConnection connection;
   /**
    * Passed to readResponse when a cursor answer is read, and the source of getCursorName.
    */
   SybStatement statement;

   // the cursor of a result set read through a cursor
   SybPacket cursor;
   // cursor path: the row number (0-based) of rowData's first row (a forward only result set drops
   // the rows before its current one), the row the server's cursor stands on (the last one it sent,
   // -1 before the first, -2 unknown), and true once the server has sent its last row
   private int firstRow;
   /**
    * Starting at -1 means the first block, which starts at row 0, is fetched as "next" without a
    * row number.
    */
   private int cursorRow = -1;
   /**
    * Once set, load never fetches again, so the rows read so far are the whole result.
    */
   private boolean lastFetched;
   // cursor path: the values of updateXXX for updateRow, by column: { value, java.sql.Types, length or scale }
   private Object [] updateValues;

   /**
    * Set by every getCell call, so wasNull reports on the most recently read column.
    */
   private boolean lastWasNull;
   private boolean closed;
   private SQLWarning warnings;

   // day 0 of DATETIME, DATE and DATETIME4 values
   private static final LocalDate BASE_DATE = LocalDate.of (1900, 1, 1);
   // the date of a java.sql.Time
   private static final LocalDate TIME_DATE = LocalDate.of (1970, 1, 1);
   // the table of an updatable cursor: the name after FROM in its query
   private static final Pattern TABLE = Pattern.compile ("(?i)\\bfrom\\s+([^\\s,;()]+)");

   /**
    * Every field starts at its default: metaData and rowData must be assigned before rowCount,
    * getCell or moveTo run, because they dereference both.
    */
   SybResultSet () {
   }

   /**
    * Reads the rows through the cursor that the packet names: blocks of fetchSize rows (CURFETCH)
    * as the moves need them; close closes the cursor (CURCLOSE).
    */
   void setCursor (SybPacket cursor) {
      // Without this call cursor stays null, load never fetches, and the rows already in rowData
      // are the whole result.
      this.cursor = cursor;
   }

   //------------------------------------------------------------------------
   // DECODING
   //------------------------------------------------------------------------

   private static int int4 (byte [] b, int offset) {
      // Big-endian: the first byte is the most significant, and masking with 0xFF stops each byte
      // from sign-extending, so bytes 00 00 01 2C give 300.
      return ((b [offset] & 0xFF) << 24) | ((b [offset + 1] & 0xFF) << 16)
            | ((b [offset + 2] & 0xFF) << 8) | (b [offset + 3] & 0xFF);
   }

   private static long int8 (byte [] b, int offset) {
      // Masking the low word with 0xFFFFFFFFL keeps its top bit from sign-extending over the high
      // word when the two words are ORed together.
      return ((long) int4 (b, offset) << 32) | (int4 (b, offset + 4) & 0xFFFFFFFFL);
   }

   // the milliseconds of a count of 300ths of a second
   private static LocalTime ticksToTime (int ticks) {
      // ticks * 1000 / 300 gives milliseconds, and adding 150, half of 300, rounds to the nearest
      // one: 2 ticks give (2000 + 150) / 300 = 7 ms, not 6. The result is then scaled to
      // nanoseconds of the day.
      return LocalTime.ofNanoOfDay (((ticks * 1000L + 150) / 300) * 1000000L);
   }

   static Time toTime (LocalTime time) {
      // The time is placed on 1970-01-01 and converted through Timestamp.valueOf, which reads it
      // as wall-clock time in the default time zone, so getTime returns the milliseconds of that
      // local moment.
      return new Time (Timestamp.valueOf (TIME_DATE.atTime (time)).getTime ());
   }

   /**
    * Decodes a cell (big-endian, characters in ISO-8859-1) to the Java object of its datatype:
    * Integer, Long, Float, Double, BigDecimal, Boolean, String, byte[], Date, Time or Timestamp.
    * Dates and times are the wall-clock values in the default time zone.
    *
    * @param cell    the value bytes without a length prefix, null for NULL
    * @param tdsType the TDS datatype of the column or parameter
    * @param scale   the scale of a DECN / NUMN value
    */
   static Object decode (byte [] cell, int tdsType, int scale) {
      // A null cell is SQL NULL, whatever the datatype.
      if (cell == null)
         return null;
      switch (tdsType) {
      case 48:
      case 52:
      case 56:
      case 191:
      case 38:
         // These integer types are told apart by cell length, not by type code. One byte is read
         // unsigned (0 to 255), two bytes signed, four bytes as an int, and any other length as an
         // 8-byte long.
         switch (cell.length) {
         case 1:  return Integer.valueOf (cell [0] & 0xFF);
         // Casting to short keeps two-byte values signed, so the cell FF FF decodes to -1 and not
         // to 65535.
         case 2:  return Integer.valueOf ((short) ((cell [0] << 8) | (cell [1] & 0xFF)));
         case 4:  return Integer.valueOf (int4 (cell, 0));
         default: return Long.valueOf (int8 (cell, 0));
         }
      case 59:
      case 62:
      case 109:
         // A 4-byte cell is single precision; any other length is read as 8-byte double precision.
         if (cell.length == 4)
            return Float.valueOf (Float.intBitsToFloat (int4 (cell, 0)));
         return Double.valueOf (Double.longBitsToDouble (int8 (cell, 0)));
      case 50:
         // Any nonzero byte counts as true.
         return Boolean.valueOf (cell [0] != 0);
      case 106:
      case 108: {
         // sign byte, then the unscaled magnitude
         final byte [] magnitude = new byte [cell.length - 1];
         System.arraycopy (cell, 1, magnitude, 0, magnitude.length);
         final BigInteger unscaled = new BigInteger (1, magnitude);
         return new BigDecimal (cell [0] == 0 ? unscaled : unscaled.negate (), scale);
      }
      case 60:
      case 110:
      case 122:
         // The integer counts ten-thousandths, so it is given scale 4: a 4-byte value of 12345
         // decodes to 1.2345; any other length is read as 8 bytes.
         return BigDecimal.valueOf (cell.length == 4 ? int4 (cell, 0) : int8 (cell, 0), 4);
      case 49:
      case 123:
         // The int is a signed day count from BASE_DATE, so 1 gives 1900-01-02 and negative counts
         // give earlier days.
         return Date.valueOf (BASE_DATE.plusDays (int4 (cell, 0)));
      case 51:
      case 147:
         // The int is a count of 300ths of a second since midnight.
         return toTime (ticksToTime (int4 (cell, 0)));
      case 58:
      case 61:
      case 111:
         // A 4-byte cell holds two unsigned 16-bit fields, days since BASE_DATE and minutes since
         // midnight: days 1 and minutes 90 give 1900-01-02 01:30. Any other length holds an int of
         // days followed by an int of 300ths of a second.
         if (cell.length == 4) {
            // unsigned days and minutes
            final int days = ((cell [0] & 0xFF) << 8) | (cell [1] & 0xFF);
            final int minutes = ((cell [2] & 0xFF) << 8) | (cell [3] & 0xFF);
            return Timestamp.valueOf (BASE_DATE.plusDays (days).atStartOfDay ().plusMinutes (minutes));
         }
         return Timestamp.valueOf (LocalDateTime.of (BASE_DATE.plusDays (int4 (cell, 0)),
                                                     ticksToTime (int4 (cell, 4))));
      case 35:
      case 39:
      case 47:
      case 175:
         // One byte per character in ISO-8859-1, with trailing blanks kept.
         return new String (cell, StandardCharsets.ISO_8859_1);
      default:
         // Any other type comes back as a copy, so a caller that changes the array cannot change
         // the stored cell.
         return cell.clone ();
      }
   }

   //------------------------------------------------------------------------
   // INTERNAL METHODS
   //------------------------------------------------------------------------

   private void checkOpen () throws SQLException {
      if (closed)
         throw new SQLException ("[SybDriver] ResultSet is closed.", "S1000");
   }

   private void checkScrollable () throws SQLException {
      checkOpen ();
      if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
         throw new SQLException ("[SybDriver] ResultSet is forward only.", "S1106");
   }

   // the number of rows read so far (the cursor path may have more to fetch)
   private int rowCount () {
      // Without column names the result has no columns and counts as empty. Example: 3 columns,
      // firstRow 100 and 30 cells in rowData give 110 rows read.
      final int columns = metaData.columnNames == null ? 0 : metaData.columnNames.length;
      return columns == 0 ? 0 : firstRow + rowData.size () / columns;
   }

   // the cell of the current row; sets wasNull
   private byte [] getCell (int column) throws SQLException {
      final int columns = metaData.getColumnCount ();
      if (column < 1 || column > columns)
         throw new SQLException ("[SybDriver] Column index out of range: " + column, "S1002");
      // currentRow is absolute, so rows that a forward-only load has dropped (below firstRow)
      // count as no current row, the same as positions before the first row and after the last.
      if (currentRow < firstRow || currentRow >= rowCount ())
         throw new SQLException ("[SybDriver] No current row.", "24000");
      // The offset is relative to firstRow: with 3 columns, firstRow 100, currentRow 101 and
      // column 2, the index is 1 * 3 + 1 = 4.
      final byte [] cell = (byte []) rowData.elementAt ((currentRow - firstRow) * columns + column - 1);
      lastWasNull = cell == null;
      return cell;
   }

   private Object getValue (int column) throws SQLException {
      final byte [] cell = getCell (column);
      // With no columnScales every value is decoded with scale 0.
      return decode (cell, metaData.columnTypes [column - 1],
                     metaData.columnScales == null ? 0 : metaData.columnScales [column - 1]);
   }

   private SQLException conversionError (int column, String target) {
      // SQLState 22018; the message names the column's type by its TDS code and length.
      return new SQLException ("[SybDriver] Cannot convert the "
                               + SybResultSetMetaData.getTypeName (metaData.columnTypes [column - 1],
                                                                  metaData.columnLengths [column - 1])
                               + " value of column " + column + " to " + target + '.', "22018");
   }

   // a decoded value as a number; Booleans give 1 or 0, strings are parsed; null for NULL.
   // NumberFormatException for a value that is no number.
   static Number toNumber (Object value) {
      // A Number is returned as it is, so its class (Integer, Long, Float, Double or BigDecimal)
      // depends on the decoded type.
      if (value == null || value instanceof Number)
         return (Number) value;
      if (value instanceof Boolean)
         return Integer.valueOf (((Boolean) value).booleanValue () ? 1 : 0);
      if (value instanceof String)
         return new BigDecimal (((String) value).trim ());
      // byte arrays and date or time values cannot be treated as numbers.
      throw new NumberFormatException ();
   }

   // a number of the column; null for NULL
   private Number getNumber (int column, String target) throws SQLException {
      try {
         return toNumber (getValue (column));
      } catch (NumberFormatException e) {
         throw conversionError (column, target);
      }
   }

   // a whole number in the range of the target; fractions are cut
   private long getIntegral (int column, long min, long max, String target) throws SQLException {
      final Number number = getNumber (column, target);
      // SQL NULL reads as 0 for every integral getter; wasNull tells it apart from a real zero.
      if (number == null)
         return 0;
      final long value = number.longValue ();
      // longValue truncates, so 3.7 gives 3, and the difference of 0.7 passes. A value too large
      // for a long gives a wrapped longValue whose difference from doubleValue is 1 or more, so
      // the second test rejects it even when the wrapped value is in range.
      if (value < min || value > max || Math.abs (number.doubleValue () - value) >= 1)
         throw new SQLException ("[SybDriver] Value " + number + " of column " + column
                                 + " is out of range for " + target + '.', "22003");
      return value;
   }

   private SQLException notUpdatable () {
      // A read-only result set gives S1000 with its own message; an updatable one gives
      // notSupported for an operation this class lacks.
      if (concurrency == ResultSet.CONCUR_READ_ONLY)
         return new SQLException ("[SybDriver] ResultSet is read only.", "S1000");
      return SybDriver.notSupported ();
   }

   private void checkUpdatable () throws SQLException {
      checkOpen ();
      // Updates need both the cursor path and CONCUR_UPDATABLE, because CURUPDATE and CURDELETE
      // act on a server cursor.
      if (cursor == null || concurrency != ResultSet.CONCUR_UPDATABLE)
         throw notUpdatable ();
   }

   // moves to the row (0-based; -1 before the first, rowCount () after the last); true on a row
   private boolean moveTo (int row) throws SQLException {
      // Any move discards pending updateXXX values that were never sent with updateRow.
      updateValues = null;
      // Loading first makes rowCount include the target row if the cursor has it, so the clamping
      // below sees the real end.
      load (row);
      final int rows = rowCount ();
      // Targets below -1 become before-first, and targets past the end become after-last: with 5
      // rows, moveTo(9) sets currentRow to 5 and returns false.
      currentRow = row < -1 ? -1 : Math.min (row, rows);
      return currentRow >= 0 && currentRow < rows;
   }

   // cursor path: fetches blocks until the row (0-based) is read or the server has sent its last row
   private void load (int row) throws SQLException {
      // Fetching stops when the row is read, when there is no cursor, or after the last block;
      // moveTo(Integer.MAX_VALUE) therefore reads the whole result.
      while (cursor != null && !lastFetched && row >= rowCount ()) {
         final int start = rowCount ();
         // With currentRow -1 (before the first row), keep is not above firstRow and nothing is
         // dropped.
         final int keep = Math.min (currentRow, start);
         if (resultSetType == ResultSet.TYPE_FORWARD_ONLY && keep > firstRow) {
            // a forward only result set keeps no row before the current one
            rowData.subList (0, (keep - firstRow) * metaData.getColumnCount ()).clear ();
            firstRow = keep;
         }
         final int rows = fetchSize == 0 ? 128 : fetchSize;
         // a short block is the last one
         lastFetched = fetch (start, rows, this) < rows;
      }
   }

   /**
    * Cursor path: CURINFO (the block size) and CURFETCH of up to rows rows from the row start
    * (0-based) on, into target's rowData. Returns the number of rows read.
    */
   private int fetch (int start, int rows, SybResultSet target) throws SQLException {
      // Both tokens go in one request: a CURINFO whose option 32 (0x20) makes it carry rowCount as
      // the block size, then the CURFETCH.
      final SybPacket size = cursor.createNext ();
      size.type = -125;
      size.flags = 1;
      size.option = 32;
      size.rowCount = rows;
      final SybPacket fetch = cursor.createNext ();
      fetch.type = -126;
      // next goes on from the server's cursor; any other block is fetched by its row number
      if (start != cursorRow + 1) {
         fetch.option = 5;
         fetch.rowCount = start + 1;
      }
      final int before = target.rowData.size ();
      // Marking the position unknown before sending means that, if the request fails, the next
      // fetch addresses its row by number instead of trusting a stale position.
      cursorRow = -2;
      send (new Object [] { size, fetch }, null, null, target);
      // The answer's rows are appended to target's rowData, so the cells added divided by the
      // column count give the rows read.
      final int read = (target.rowData.size () - before) / metaData.getColumnCount ();
      if (read > 0)
         cursorRow = start + read - 1;
      return read;
   }

   // cursor path: sends the cursor tokens, or one token and the values @p0, @p1 ... of the types
   // and lengths given, and reads the answer
   private void send (Object [] params, int [] types, int [] lengths, SybResultSet target) throws SQLException {
      byte [][] names = null;
      // Without types, every parameter is a cursor token, and types and lengths share one array
      // filled with -12340. With types, parameter 0 is the token and stays unnamed, and parameters
      // 1 on are named @p0, @p1 and so on, to match the placeholders in the CURUPDATE text.
      if (types == null) {
         types = lengths = new int [params.length];
         Arrays.fill (types, -12340);
      } else {
         names = new byte [params.length][];
         for (int i = 1; i < names.length; i++)
            names [i] = connection.stringToBytes ("@p" + (i - 1));
      }
      // The request and the reading of its response hold the connection's lock together, so
      // another thread's traffic on the same connection cannot come between them.
      synchronized (connection) {
         connection.sendRpc ((byte) 15, params, names, lengths, types, null, params.length, -1, true);
         connection.readResponse (statement, null, target);
      }
   }

   // cursor path: CURUPDATE and CURDELETE act on the row that the server's cursor stands on
   private void positionCursor () throws SQLException {
      if (currentRow < firstRow || currentRow >= rowCount ())
         throw new SQLException ("[SybDriver] No current row.", "24000");
      // When the server's cursor stands elsewhere, one row is fetched into a throwaway result set.
      // This moves the server's cursor to the current row without adding cells to this result's
      // rowData, and fetch sets cursorRow to match.
      if (cursorRow != currentRow) {
         final SybResultSet row = new SybResultSet ();
         row.metaData = metaData;
         row.rowData = new Vector ();
         // A fetch that returns no row means the row is no longer on the server.
         if (fetch (currentRow, 1, row) == 0)
            throw new SQLException ("[SybDriver] No current row.", "24000");
      }
   }

   private String tableName () throws SQLException {
      // The first name after FROM is taken, whatever follows it: "select a from dbo.t where x = 1"
      // gives dbo.t. A null query matches nothing and fails.
      final Matcher m = TABLE.matcher (sql == null ? "" : sql);
      if (!m.find ())
         throw new SQLException ("[SybDriver] No table to update in: " + sql, "S1000");
      return m.group (1);
   }

   // a value of updateXXX for updateRow
   private void update (int column, Object x, int type, int lengthOrScale) throws SQLException {
      // Updatability is checked before the column index, so a read-only result set reports that
      // first.
      checkUpdatable ();
      final int columns = metaData.getColumnCount ();
      if (column < 1 || column > columns)
         throw new SQLException ("[SybDriver] Column index out of range: " + column, "S1002");
      // The array is created on first use, and a null slot means the column is left unchanged.
      if (updateValues == null)
         updateValues = new Object [columns];
      // Each slot holds { value, java.sql.Types, length or scale }, in the order updateRow unpacks
      // them.
      updateValues [column - 1] = new Object [] { x, Integer.valueOf (type), Integer.valueOf (lengthOrScale) };
   }

   // the java.sql.Types under which updateObject sends a value, by its class
   private static int sqlType (Object x) {
      // The order of the tests matters: Date and Time are subclasses of java.util.Date, so they
      // must be tested before it, and a Timestamp, also a java.util.Date, falls to TIMESTAMP. A
      // null maps to NULL, and any other object to VARCHAR.
      if (x instanceof Integer || x instanceof Short || x instanceof Byte)
         return Types.INTEGER;
      if (x instanceof Long || x instanceof BigInteger)
         return Types.BIGINT;
      if (x instanceof Float)
         return Types.REAL;
      if (x instanceof Double)
         return Types.DOUBLE;
      if (x instanceof BigDecimal)
         return Types.DECIMAL;
      if (x instanceof Boolean)
         return Types.BIT;
      if (x instanceof byte [])
         return Types.VARBINARY;
      if (x instanceof Date)
         return Types.DATE;
      if (x instanceof Time)
         return Types.TIME;
      if (x instanceof java.util.Date)
         return Types.TIMESTAMP;
      return x == null ? Types.NULL : Types.VARCHAR;
   }

   //------------------------------------------------------------------------
   // JDBC 1.1 methods
   //------------------------------------------------------------------------

   public boolean next () throws SQLException {
      checkOpen ();
      // Past the last row, next keeps returning false, because moveTo clamps the position at
      // rowCount.
      return moveTo (currentRow + 1);
   }

   public void close () throws SQLException {
      // The cells stay readable: CachedRowSet reads the rows of a result set whose statement it
      // has closed.
      final boolean open = !closed;
      // closed is set before CURCLOSE is sent, so a second close sends nothing even if the first
      // send failed.
      closed = true;
      if (cursor != null && open && !connection.isClosed ()) {
         final SybPacket close = cursor.createNext ();
         close.type = -128;
         // Option 1 also deallocates the cursor.
         close.option = 1;
         send (new Object [] { close }, null, null, this);
      }
   }

   public boolean wasNull () throws SQLException {
      return lastWasNull;
   }

   public String getString (int columnIndex) throws SQLException {
      final Object value = getValue (columnIndex);
      if (value == null)
         return null;
      if (value instanceof byte [])
         return SybStatement.encodeHex ((byte []) value);
      if (value instanceof BigDecimal)
         return ((BigDecimal) value).toPlainString ();
      return value.toString ();
   }

   public boolean getBoolean (int columnIndex) throws SQLException {
      final Object value = getValue (columnIndex);
      // SQL NULL reads as false.
      if (value == null)
         return false;
      if (value instanceof Boolean)
         return ((Boolean) value).booleanValue ();
      if (value instanceof Number)
         return ((Number) value).doubleValue () != 0;
      if (value instanceof String) {
         final String s = ((String) value).trim ();
         // Only "1", "0", "true" and "false" (trimmed, any case) convert; other text such as "yes"
         // fails with 22018.
         if (s.equals ("1") || s.equalsIgnoreCase ("true"))
            return true;
         if (s.equals ("0") || s.equalsIgnoreCase ("false"))
            return false;
      }
      throw conversionError (columnIndex, "boolean");
   }

   public byte getByte (int columnIndex) throws SQLException {
      // Values outside -128 to 127 raise 22003 instead of wrapping in the cast.
      return (byte) getIntegral (columnIndex, Byte.MIN_VALUE, Byte.MAX_VALUE, "byte");
   }

   public short getShort (int columnIndex) throws SQLException {
      return (short) getIntegral (columnIndex, Short.MIN_VALUE, Short.MAX_VALUE, "short");
   }

   public int getInt (int columnIndex) throws SQLException {
      return (int) getIntegral (columnIndex, Integer.MIN_VALUE, Integer.MAX_VALUE, "int");
   }

   public long getLong (int columnIndex) throws SQLException {
      return getIntegral (columnIndex, Long.MIN_VALUE, Long.MAX_VALUE, "long");
   }

   public float getFloat (int columnIndex) throws SQLException {
      final Number number = getNumber (columnIndex, "float");
      // SQL NULL reads as 0; values are narrowed without a range check, unlike the integral
      // getters.
      return number == null ? 0 : number.floatValue ();
   }

   public double getDouble (int columnIndex) throws SQLException {
      final Number number = getNumber (columnIndex, "double");
      return number == null ? 0 : number.doubleValue ();
   }

   /**
    * @deprecated
    */
   public BigDecimal getBigDecimal (int columnIndex, int scale) throws SQLException {
      final BigDecimal value = getBigDecimal (columnIndex);
      // Rounds half up to the requested scale: 1.005 with scale 2 gives 1.01.
      return value == null ? null : value.setScale (scale, BigDecimal.ROUND_HALF_UP);
   }

   public byte [] getBytes (int columnIndex) throws SQLException {
      final Object value = getValue (columnIndex);
      if (value == null || value instanceof byte [])
         return (byte []) value;
      if (value instanceof String)
         return ((String) value).getBytes (StandardCharsets.ISO_8859_1);
      throw conversionError (columnIndex, "byte[]");
   }

   public Date getDate (int columnIndex) throws SQLException {
      final Object value = getValue (columnIndex);
      if (value == null || value instanceof Date)
         return (Date) value;
      // A Timestamp is cut to its date part.
      if (value instanceof Timestamp)
         return Date.valueOf (((Timestamp) value).toLocalDateTime ().toLocalDate ());
      if (value instanceof String) {
         final String s = ((String) value).trim ();
         try {
            // Text longer than 10 characters is parsed as a full timestamp and cut to its date;
            // shorter text must be yyyy-mm-dd. A parse failure falls through to the conversion
            // error.
            return s.length () > 10 ? Date.valueOf (Timestamp.valueOf (s).toLocalDateTime ().toLocalDate ())
                                    : Date.valueOf (s);
         } catch (IllegalArgumentException e) {
         }
      }
      throw conversionError (columnIndex, "Date");
   }

   public Time getTime (int columnIndex) throws SQLException {
      final Object value = getValue (columnIndex);
      if (value == null || value instanceof Time)
         return (Time) value;
      // Only the time part of the timestamp is kept, placed on the Time epoch date by toTime.
      if (value instanceof Timestamp)
         return toTime (((Timestamp) value).toLocalDateTime ().toLocalTime ());
      if (value instanceof String) {
         final String s = ((String) value).trim ();
         try {
            // Text longer than 8 characters is parsed as a full timestamp; shorter text must be
            // hh:mm:ss.
            return s.length () > 8 ? toTime (Timestamp.valueOf (s).toLocalDateTime ().toLocalTime ())
                                   : Time.valueOf (s);
         } catch (IllegalArgumentException e) {
         }
      }
      throw conversionError (columnIndex, "Time");
   }

   public Timestamp getTimestamp (int columnIndex) throws SQLException {
      final Object value = getValue (columnIndex);
      if (value == null || value instanceof Timestamp)
         return (Timestamp) value;
      // Date and Time values become a Timestamp at the same millisecond.
      if (value instanceof java.util.Date)
         return new Timestamp (((java.util.Date) value).getTime ());
      if (value instanceof String) {
         final String s = ((String) value).trim ();
         try {
            // Text of exactly 10 characters is read as a date at midnight; other text must be in
            // the full timestamp format.
            return s.length () == 10 ? new Timestamp (Date.valueOf (s).getTime ()) : Timestamp.valueOf (s);
         } catch (IllegalArgumentException e) {
         }
      }
      throw conversionError (columnIndex, "Timestamp");
   }

   public InputStream getAsciiStream (int columnIndex) throws SQLException {
      final String s = getString (columnIndex);
      // The stream is built from getString, so a binary column gives the hex characters, not its
      // bytes.
      return s == null ? null : new ByteArrayInputStream (s.getBytes (StandardCharsets.ISO_8859_1));
   }

   /**
    * @deprecated
    */
   public InputStream getUnicodeStream (int columnIndex) throws SQLException {
      final String s = getString (columnIndex);
      // UTF-16BE gives two bytes for each character.
      return s == null ? null : new ByteArrayInputStream (s.getBytes (StandardCharsets.UTF_16BE));
   }

   public InputStream getBinaryStream (int columnIndex) throws SQLException {
      final byte [] bytes = getBytes (columnIndex);
      return bytes == null ? null : new ByteArrayInputStream (bytes);
   }

   public String getString (String columnName) throws SQLException {
      return getString (findColumn (columnName));
   }

   public boolean getBoolean (String columnName) throws SQLException {
      return getBoolean (findColumn (columnName));
   }

   public byte getByte (String columnName) throws SQLException {
      return getByte (findColumn (columnName));
   }

   public short getShort (String columnName) throws SQLException {
      return getShort (findColumn (columnName));
   }

   public int getInt (String columnName) throws SQLException {
      return getInt (findColumn (columnName));
   }

   public long getLong (String columnName) throws SQLException {
      return getLong (findColumn (columnName));
   }

   public float getFloat (String columnName) throws SQLException {
      return getFloat (findColumn (columnName));
   }

   public double getDouble (String columnName) throws SQLException {
      return getDouble (findColumn (columnName));
   }

   /**
    * @deprecated
    */
   public BigDecimal getBigDecimal (String columnName, int scale) throws SQLException {
      return getBigDecimal (findColumn (columnName), scale);
   }

   public byte [] getBytes (String columnName) throws SQLException {
      return getBytes (findColumn (columnName));
   }

   public Date getDate (String columnName) throws SQLException {
      return getDate (findColumn (columnName));
   }

   public Time getTime (String columnName) throws SQLException {
      return getTime (findColumn (columnName));
   }

   public Timestamp getTimestamp (String columnName) throws SQLException {
      return getTimestamp (findColumn (columnName));
   }

   public InputStream getAsciiStream (String columnName) throws SQLException {
      return getAsciiStream (findColumn (columnName));
   }

   /**
    * @deprecated
    */
   public InputStream getUnicodeStream (String columnName) throws SQLException {
      return getUnicodeStream (findColumn (columnName));
   }

   public InputStream getBinaryStream (String columnName) throws SQLException {
      return getBinaryStream (findColumn (columnName));
   }

   public SQLWarning getWarnings () throws SQLException {
      return warnings;
   }

   public void clearWarnings () throws SQLException {
      warnings = null;
   }

   public String getCursorName () throws SQLException {
      return statement == null ? null : statement.cursorName;
   }

   public ResultSetMetaData getMetaData () throws SQLException {
      return metaData;
   }

   public Object getObject (int columnIndex) throws SQLException {
      return getValue (columnIndex);
   }

   public Object getObject (String columnName) throws SQLException {
      return getObject (findColumn (columnName));
   }

   public int findColumn (String columnName) throws SQLException {
      // Names are compared without case, and with duplicate names the first column wins.
      final String [] names = metaData.columnNames;
      for (int i = 0; names != null && i < names.length; i++) {
         if (names [i].equalsIgnoreCase (columnName))
            return i + 1;
      }
      throw new SQLException ("[SybDriver] Column not found: " + columnName, "S0022");
   }

   //------------------------------------------------------------------------
   // JDBC 2.0 methods
   //------------------------------------------------------------------------

   public Reader getCharacterStream (int columnIndex) throws SQLException {
      final String s = getString (columnIndex);
      return s == null ? null : new StringReader (s);
   }

   public Reader getCharacterStream (String columnName) throws SQLException {
      return getCharacterStream (findColumn (columnName));
   }

   public BigDecimal getBigDecimal (int columnIndex) throws SQLException {
      final Number number = getNumber (columnIndex, "BigDecimal");
      // SQL NULL stays null, and a BigDecimal is returned as it was decoded.
      if (number == null || number instanceof BigDecimal)
         return (BigDecimal) number;
      if (number instanceof Float || number instanceof Double) {
         try {
            // Going through toString keeps the shortest decimal form, so the double 0.1 gives 0.1
            // instead of its long binary expansion.
            return new BigDecimal (number.toString ());
         } catch (NumberFormatException e) {
            // NaN and infinity
            throw conversionError (columnIndex, "BigDecimal");
         }
      }
      // The remaining Numbers are Integer or Long, which convert exactly.
      return BigDecimal.valueOf (number.longValue ());
   }

   public BigDecimal getBigDecimal (String columnName) throws SQLException {
      return getBigDecimal (findColumn (columnName));
   }

   public boolean isBeforeFirst () throws SQLException {
      checkOpen ();
      // load(0) makes a cursor result fetch its first block, so an unread result still knows
      // whether it has any row.
      load (0);
      return currentRow < 0 && rowCount () > 0;
   }

   public boolean isAfterLast () throws SQLException {
      checkOpen ();
      // An empty result is never after its last row.
      return currentRow >= rowCount () && rowCount () > 0;
   }

   public boolean isFirst () throws SQLException {
      checkOpen ();
      return currentRow == 0 && rowCount () > 0;
   }

   public boolean isLast () throws SQLException {
      checkOpen ();
      // Loading one row past the current one lets the cursor path learn whether another row exists
      // before deciding.
      load (currentRow + 1);
      return currentRow >= 0 && currentRow == rowCount () - 1;
   }

   public void beforeFirst () throws SQLException {
      checkScrollable ();
      moveTo (-1);
   }

   public void afterLast () throws SQLException {
      checkScrollable ();
      // Integer.MAX_VALUE makes load read every row, and moveTo then clamps the position to after
      // the last row.
      moveTo (Integer.MAX_VALUE);
   }

   public boolean first () throws SQLException {
      // first and last go through absolute, so they share its scrollability check.
      return absolute (1);
   }

   public boolean last () throws SQLException {
      return absolute (-1);
   }

   public int getRow () throws SQLException {
      checkOpen ();
      // Before the first or after the last row, getRow gives 0; otherwise it gives the 1-based
      // row.
      return currentRow >= 0 && currentRow < rowCount () ? currentRow + 1 : 0;
   }

   public boolean absolute (int row) throws SQLException {
      checkScrollable ();
      // A positive row is 1-based and becomes a 0-based target.
      if (row > 0)
         return moveTo (row - 1);
      if (row < 0)
         load (Integer.MAX_VALUE);
      return moveTo (row < 0 ? rowCount () + row : -1);
   }

   public boolean relative (int rows) throws SQLException {
      checkScrollable ();
      // Moves past either end are clamped by moveTo, not rejected.
      return moveTo (currentRow + rows);
   }

   public boolean previous () throws SQLException {
      checkScrollable ();
      return moveTo (currentRow - 1);
   }

   public void setFetchDirection (int direction) throws SQLException {
      checkOpen ();
      // The direction is checked against the range FETCH_FORWARD to FETCH_UNKNOWN and not kept;
      // getFetchDirection always reports FETCH_FORWARD.
      if (direction < ResultSet.FETCH_FORWARD || ResultSet.FETCH_UNKNOWN < direction)
         throw new SQLException ("[SybDriver] Invalid fetch direction: " + direction, "S1000");
   }

   public int getFetchDirection () throws SQLException {
      return ResultSet.FETCH_FORWARD;
   }

   public void setFetchSize (int rows) throws SQLException {
      checkOpen ();
      if (rows < 0)
         throw new SQLException ("[SybDriver] Invalid fetch size: " + rows, "S1000");
      // The new size applies to the next block that load fetches.
      fetchSize = rows;
   }

   public int getFetchSize () throws SQLException {
      return fetchSize;
   }

   public int getType () throws SQLException {
      return resultSetType;
   }

   public int getConcurrency () throws SQLException {
      return concurrency;
   }

   public boolean rowUpdated () throws SQLException {
      return false;
   }

   public boolean rowInserted () throws SQLException {
      return false;
   }

   public boolean rowDeleted () throws SQLException {
      return false;
   }

   public void updateNull (int columnIndex) throws SQLException {
      update (columnIndex, null, Types.NULL, 0);
   }

   public void updateBoolean (int columnIndex, boolean x) throws SQLException {
      update (columnIndex, Boolean.valueOf (x), Types.BIT, 0);
   }

   public void updateByte (int columnIndex, byte x) throws SQLException {
      update (columnIndex, Byte.valueOf (x), Types.TINYINT, 0);
   }

   public void updateShort (int columnIndex, short x) throws SQLException {
      update (columnIndex, Short.valueOf (x), Types.SMALLINT, 0);
   }

   public void updateInt (int columnIndex, int x) throws SQLException {
      update (columnIndex, Integer.valueOf (x), Types.INTEGER, 0);
   }

   public void updateLong (int columnIndex, long x) throws SQLException {
      update (columnIndex, Long.valueOf (x), Types.BIGINT, 0);
   }

   public void updateFloat (int columnIndex, float x) throws SQLException {
      update (columnIndex, Float.valueOf (x), Types.REAL, 0);
   }

   public void updateDouble (int columnIndex, double x) throws SQLException {
      update (columnIndex, Double.valueOf (x), Types.DOUBLE, 0);
   }

   public void updateBigDecimal (int columnIndex, BigDecimal x) throws SQLException {
      // The scale of the BigDecimal is recorded as the slot's length-or-scale entry, and a null
      // value records 0.
      update (columnIndex, x, Types.DECIMAL, x == null ? 0 : x.scale ());
   }

   public void updateString (int columnIndex, String x) throws SQLException {
      update (columnIndex, x, Types.VARCHAR, 0);
   }

   public void updateBytes (int columnIndex, byte [] x) throws SQLException {
      update (columnIndex, x, Types.VARBINARY, 0);
   }

   public void updateDate (int columnIndex, Date x) throws SQLException {
      update (columnIndex, x, Types.DATE, 0);
   }

   public void updateTime (int columnIndex, Time x) throws SQLException {
      update (columnIndex, x, Types.TIME, 0);
   }

   public void updateTimestamp (int columnIndex, Timestamp x) throws SQLException {
      update (columnIndex, x, Types.TIMESTAMP, 0);
   }

   public void updateAsciiStream (int columnIndex, InputStream x, int length) throws SQLException {
      // For streams, the given length is recorded in the length-or-scale entry of the slot.
      update (columnIndex, x, Types.LONGVARCHAR, length);
   }

   public void updateBinaryStream (int columnIndex, InputStream x, int length) throws SQLException {
      update (columnIndex, x, Types.LONGVARBINARY, length);
   }

   public void updateCharacterStream (int columnIndex, Reader x, int length) throws SQLException {
      update (columnIndex, x, Types.LONGVARCHAR, length);
   }

   public void updateObject (int columnIndex, Object x, int scale) throws SQLException {
      update (columnIndex, x, sqlType (x), scale);
   }

   public void updateObject (int columnIndex, Object x) throws SQLException {
      // Without an explicit scale, only a BigDecimal gives one, its own scale.
      update (columnIndex, x, sqlType (x), x instanceof BigDecimal ? ((BigDecimal) x).scale () : 0);
   }

   public void updateNull (String columnName) throws SQLException {
      updateNull (findColumn (columnName));
   }

   public void updateBoolean (String columnName, boolean x) throws SQLException {
      updateBoolean (findColumn (columnName), x);
   }

   public void updateByte (String columnName, byte x) throws SQLException {
      updateByte (findColumn (columnName), x);
   }

   public void updateShort (String columnName, short x) throws SQLException {
      updateShort (findColumn (columnName), x);
   }

   public void updateInt (String columnName, int x) throws SQLException {
      updateInt (findColumn (columnName), x);
   }

   public void updateLong (String columnName, long x) throws SQLException {
      updateLong (findColumn (columnName), x);
   }

   public void updateFloat (String columnName, float x) throws SQLException {
      updateFloat (findColumn (columnName), x);
   }

   public void updateDouble (String columnName, double x) throws SQLException {
      updateDouble (findColumn (columnName), x);
   }

   public void updateBigDecimal (String columnName, BigDecimal x) throws SQLException {
      updateBigDecimal (findColumn (columnName), x);
   }

   public void updateString (String columnName, String x) throws SQLException {
      updateString (findColumn (columnName), x);
   }

   public void updateBytes (String columnName, byte [] x) throws SQLException {
      updateBytes (findColumn (columnName), x);
   }

   public void updateDate (String columnName, Date x) throws SQLException {
      updateDate (findColumn (columnName), x);
   }

   public void updateTime (String columnName, Time x) throws SQLException {
      updateTime (findColumn (columnName), x);
   }

   public void updateTimestamp (String columnName, Timestamp x) throws SQLException {
      updateTimestamp (findColumn (columnName), x);
   }

   public void updateAsciiStream (String columnName, InputStream x, int length) throws SQLException {
      updateAsciiStream (findColumn (columnName), x, length);
   }

   public void updateBinaryStream (String columnName, InputStream x, int length) throws SQLException {
      updateBinaryStream (findColumn (columnName), x, length);
   }

   public void updateCharacterStream (String columnName, Reader reader, int length) throws SQLException {
      updateCharacterStream (findColumn (columnName), reader, length);
   }

   public void updateObject (String columnName, Object x, int scale) throws SQLException {
      updateObject (findColumn (columnName), x, scale);
   }

   public void updateObject (String columnName, Object x) throws SQLException {
      updateObject (findColumn (columnName), x);
   }

   public void insertRow () throws SQLException {
      // Every insert-row operation fails, whatever the concurrency.
      throw notUpdatable ();
   }

   public void updateRow () throws SQLException {
      checkUpdatable ();
      // The cursor is positioned before checking for pending values, so a call with nothing
      // pending still moves the server's cursor to the current row.
      positionCursor ();
      if (updateValues == null)
         return;
      // CURUPDATE "update table set c = @p0, ..." with the values as parameters
      final StringBuffer text = new StringBuffer ("update ").append (tableName ()).append (" set ");
      final Vector values = new Vector ();
      for (int i = 0; i < updateValues.length; i++) {
         if (updateValues [i] != null) {
            // Placeholder numbers follow the order of the updated columns, not their indices, so
            // they match the parameter slots filled below.
            text.append (values.isEmpty () ? "" : ", ").append (metaData.columnNames [i])
                .append (" = @p").append (values.size ());
            values.addElement (updateValues [i]);
         }
      }
      // Slot 0 holds the CURUPDATE token; the values fill slots 1 on, in placeholder order.
      final Object [] params = new Object [values.size () + 1];
      final int [] types = new int [params.length];
      final int [] lengths = new int [params.length];
      final SybPacket update = cursor.createNext ();
      update.type = -123;
      update.data = connection.stringToBytes (text.toString ());
      params [0] = update;
      types [0] = lengths [0] = -12340;
      for (int i = 1; i < params.length; i++) {
         final Object [] value = (Object []) values.elementAt (i - 1);
         params [i] = value [0];
         types [i] = ((Integer) value [1]).intValue ();
         lengths [i] = ((Integer) value [2]).intValue ();
      }
      send (params, types, lengths, this);
      // Pending values are cleared only after send returns, so if the update fails they stay for
      // another updateRow.
      updateValues = null;
   }

   public void deleteRow () throws SQLException {
      checkUpdatable ();
      positionCursor ();
      final SybPacket delete = cursor.createNext ();
      delete.type = -127;
      // CURDELETE carries the table name taken from the query.
      delete.data = connection.stringToBytes (tableName ());
      send (new Object [] { delete }, null, null, this);
   }

   public void refreshRow () throws SQLException {
      throw notUpdatable ();
   }

   public void cancelRowUpdates () throws SQLException {
      checkUpdatable ();
      // Only pending values are dropped; nothing is sent to the server.
      updateValues = null;
   }

   public void moveToInsertRow () throws SQLException {
      throw notUpdatable ();
   }

   public void moveToCurrentRow () throws SQLException {
      throw notUpdatable ();
   }

   public Statement getStatement () throws SQLException {
      return statement;
   }

   public Object getObject (int columnIndex, Map map) throws SQLException {
      // The type map is ignored, and the value is decoded as getObject(int) does.
      return getObject (columnIndex);
   }

   public Ref getRef (int columnIndex) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public Blob getBlob (int columnIndex) throws SQLException {
      final byte [] bytes = getBytes (columnIndex);
      // The blob holds the bytes of getBytes, so a character column gives its ISO-8859-1 bytes.
      return bytes == null ? null : new SerialBlob (bytes);
   }

   public Clob getClob (int columnIndex) throws SQLException {
      final String s = getString (columnIndex);
      // The clob holds the text of getString, so a binary column gives its hex text.
      return s == null ? null : new SerialClob (s.toCharArray ());
   }

   public Array getArray (int columnIndex) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public Object getObject (String columnName, Map map) throws SQLException {
      return getObject (findColumn (columnName), map);
   }

   public Ref getRef (String columnName) throws SQLException {
      return getRef (findColumn (columnName));
   }

   public Blob getBlob (String columnName) throws SQLException {
      return getBlob (findColumn (columnName));
   }

   public Clob getClob (String columnName) throws SQLException {
      return getClob (findColumn (columnName));
   }

   public Array getArray (String columnName) throws SQLException {
      return getArray (findColumn (columnName));
   }

   public Date getDate (int columnIndex, Calendar cal) throws SQLException {
      final Date value = getDate (columnIndex);
      if (value == null || cal == null)
         return value;
      // The date's milliseconds are shifted by SybConnection.timezoneOffset for the given
      // calendar; a null calendar returns the value unchanged.
      return new Date (value.getTime () + SybConnection.timezoneOffset (value, cal));
   }

   public Date getDate (String columnName, Calendar cal) throws SQLException {
      return getDate (findColumn (columnName), cal);
   }

   public Time getTime (int columnIndex, Calendar cal) throws SQLException {
      final Time value = getTime (columnIndex);
      if (value == null || cal == null)
         return value;
      return new Time (value.getTime () + SybConnection.timezoneOffset (value, cal));
   }

   public Time getTime (String columnName, Calendar cal) throws SQLException {
      return getTime (findColumn (columnName), cal);
   }

   public Timestamp getTimestamp (int columnIndex, Calendar cal) throws SQLException {
      final Timestamp value = getTimestamp (columnIndex);
      if (value == null || cal == null)
         return value;
      final Timestamp result = new Timestamp (value.getTime () + SybConnection.timezoneOffset (value, cal));
      // setNanos copies the full fractional seconds of the original value onto the shifted
      // timestamp.
      result.setNanos (value.getNanos ());
      return result;
   }

   public Timestamp getTimestamp (String columnName, Calendar cal) throws SQLException {
      return getTimestamp (findColumn (columnName), cal);
   }

   //------------------------------------------------------------------------
   // JDBC 3.0 methods
   //------------------------------------------------------------------------

   public java.net.URL getURL (int columnIndex) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public java.net.URL getURL (String columnName) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateRef (int columnIndex, Ref x) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateRef (String columnName, Ref x) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateBlob (int columnIndex, Blob x) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateBlob (String columnName, Blob x) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateClob (int columnIndex, Clob x) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateClob (String columnName, Clob x) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateArray (int columnIndex, Array x) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateArray (String columnName, Array x) throws SQLException {
      throw SybDriver.notSupported ();
   }

   //------------------------------------------------------------------------
   // JDBC 4.0 methods
   //------------------------------------------------------------------------

   public RowId getRowId (int columnIndex) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public RowId getRowId (String columnLabel) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateRowId (int columnIndex, RowId x) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateRowId (String columnLabel, RowId x) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public int getHoldability () throws SQLException {
      // This is a fixed answer and does not depend on the statement or the connection.
      return ResultSet.HOLD_CURSORS_OVER_COMMIT;
   }

   public boolean isClosed () throws SQLException {
      // Reports only the local flag, which close sets before sending CURCLOSE.
      return closed;
   }

   public void updateNString (int columnIndex, String nString) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateNString (String columnLabel, String nString) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateNClob (int columnIndex, NClob nClob) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateNClob (String columnLabel, NClob nClob) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public NClob getNClob (int columnIndex) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public NClob getNClob (String columnLabel) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public SQLXML getSQLXML (int columnIndex) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public SQLXML getSQLXML (String columnLabel) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateSQLXML (int columnIndex, SQLXML xmlObject) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateSQLXML (String columnLabel, SQLXML xmlObject) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public String getNString (int columnIndex) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public String getNString (String columnLabel) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public Reader getNCharacterStream (int columnIndex) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public Reader getNCharacterStream (String columnLabel) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateNCharacterStream (int columnIndex, Reader x, long length) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateNCharacterStream (String columnLabel, Reader reader, long length) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateAsciiStream (int columnIndex, InputStream x, long length) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateBinaryStream (int columnIndex, InputStream x, long length) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateCharacterStream (int columnIndex, Reader x, long length) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateAsciiStream (String columnLabel, InputStream x, long length) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateBinaryStream (String columnLabel, InputStream x, long length) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateCharacterStream (String columnLabel, Reader reader, long length) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateBlob (int columnIndex, InputStream inputStream, long length) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateBlob (String columnLabel, InputStream inputStream, long length) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateClob (int columnIndex, Reader reader, long length) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateClob (String columnLabel, Reader reader, long length) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateNClob (int columnIndex, Reader reader, long length) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateNClob (String columnLabel, Reader reader, long length) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateNCharacterStream (int columnIndex, Reader x) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateNCharacterStream (String columnLabel, Reader reader) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateAsciiStream (int columnIndex, InputStream x) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateBinaryStream (int columnIndex, InputStream x) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateCharacterStream (int columnIndex, Reader x) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateAsciiStream (String columnLabel, InputStream x) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateBinaryStream (String columnLabel, InputStream x) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateCharacterStream (String columnLabel, Reader reader) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateBlob (int columnIndex, InputStream inputStream) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateBlob (String columnLabel, InputStream inputStream) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateClob (int columnIndex, Reader reader) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateClob (String columnLabel, Reader reader) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateNClob (int columnIndex, Reader reader) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public void updateNClob (String columnLabel, Reader reader) throws SQLException {
      throw SybDriver.notSupported ();
   }

   public Object unwrap (Class iface) throws SQLException {
      // Only this object itself can be unwrapped; any interface it does not implement gives S1009.
      if (iface.isInstance (this))
         return this;
      throw new SQLException ("[SybDriver] Not a wrapper for " + iface.getName (), "S1009");
   }

   public boolean isWrapperFor (Class iface) throws SQLException {
      return iface.isInstance (this);
   }

   //------------------------------------------------------------------------
   // JDBC 4.1 methods
   //------------------------------------------------------------------------

   public Object getObject (int columnIndex, Class type) throws SQLException {
      // Typed getObject is not supported, even for classes that getObject(int) already returns.
      throw SybDriver.notSupported ();
   }

   public Object getObject (String columnLabel, Class type) throws SQLException {
      throw SybDriver.notSupported ();
   }

}
