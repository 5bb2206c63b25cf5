/*
 * Runs SybDriver prepared statements against a SybaseStandIn server, with one connection and a
 * wide table p that start() creates once. Each test binds parameters by plain setters, setObject
 * conversions, streams, Calendar forms or setNull. It then executes the statement and reads the
 * stored row back through a plain statement to compare. Other tests cover combined statements,
 * procedure calls, batches and metadata before execution. The last test wraps the connection's
 * outputStream to record what the driver writes when the server rejects a value.
 */
package com.inet.syb;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.*;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.hsqldb.jdbc.JDBCBlob;
import org.hsqldb.jdbc.JDBCClob;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tds.SybaseStandIn;

/** Prepared statements of SybDriver reach the stand-in server with their values. */
public class SybPreparedStatementTest {
   static SybaseStandIn server;
   /**
    * All tests share this connection and the tables they create, so each test uses its own table
    * or its own id values in p.
    */
   static Connection c;

   @BeforeClass
   public static void start() throws Exception {
      // Port 0 goes in and the URL takes getPort(), so the driver connects to whatever port the
      // server reports after start().
      server = new SybaseStandIn(0);
      server.start();
      Class.forName("com.inet.syb.SybDriver");
      c = DriverManager.getConnection("jdbc:syb://127.0.0.1:" + server.getPort() + "?user=sa&password=");
      // The sixteen columns in this order match the sixteen markers in settersReadBackEqual.
      // Column 1 is id, which row() selects on.
      c.createStatement().executeUpdate("create table p(id int, i int, l bigint, s smallint, b tinyint, f real, "
            + "d double, n decimal(20,4), v varchar(300), bin varbinary(300), bo boolean, dt date, tm time, "
            + "ts timestamp, txt clob, img blob)");
   }

   @AfterClass
   public static void stop() throws SQLException {
      c.close();
      server.stop();
   }

   /**
    * The id is built into the SQL text. The test fails unless a row exists, and the cursor is left
    * on that row for the caller.
    */
   static ResultSet row(int id) throws SQLException {
      ResultSet rs = c.createStatement().executeQuery("select * from p where id = " + id);
      assertTrue(rs.next());
      return rs;
   }

   @Test
   public void settersReadBackEqual() throws Exception {
      // The statement is reused for ids 1 to 4, so bound values stay bound from one round to the
      // next unless they are overwritten or cleared.
      PreparedStatement ps = c.prepareStatement("insert into p values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
      // 280 'x' plus a single quote gives 281 characters: longer than 255 and carrying a quote,
      // yet within varchar(300).
      String longText = new String(new char[280]).replace('\0', 'x') + "'";
      // 290 zero bytes with the last one set to 7, so a value cut short or padded fails the array
      // comparison.
      byte[] longBytes = new byte[290];
      longBytes[289] = 7;
      Date date = Date.valueOf("2021-03-04");
      Time time = Time.valueOf("05:06:07");
      Timestamp ts = Timestamp.valueOf("2021-03-04 05:06:07.123");
      ps.setInt(1, 1);
      ps.setInt(2, -5);
      ps.setLong(3, 1L << 40);
      ps.setShort(4, (short) -300);
      ps.setByte(5, (byte) 7);
      ps.setFloat(6, 1.5f);
      ps.setDouble(7, -2.25);
      ps.setBigDecimal(8, new BigDecimal("-12345.6789"));
      ps.setString(9, longText);
      ps.setBytes(10, longBytes);
      ps.setBoolean(11, true);
      ps.setDate(12, date);
      ps.setTime(13, time);
      ps.setTimestamp(14, ts);
      ps.setClob(15, new JDBCClob("clob text"));
      ps.setBlob(16, new JDBCBlob(new byte[] { 1, 2, 3 }));
      assertEquals(1, ps.executeUpdate());
      ResultSet rs = row(1);
      assertEquals(-5, rs.getInt(2));
      assertEquals(1L << 40, rs.getLong(3));
      assertEquals(-300, rs.getShort(4));
      assertEquals(7, rs.getByte(5));
      assertEquals(1.5, rs.getDouble(6), 0);
      assertEquals(-2.25, rs.getDouble(7), 0);
      assertEquals(new BigDecimal("-12345.6789"), rs.getBigDecimal(8));
      assertEquals(longText, rs.getString(9));
      assertArrayEquals(longBytes, rs.getBytes(10));
      assertTrue(rs.getBoolean(11));
      assertEquals(date, rs.getDate(12));
      assertEquals(time, rs.getTime(13));
      assertEquals(ts, rs.getTimestamp(14));
      assertEquals("clob text", rs.getString(15));
      assertArrayEquals(new byte[] { 1, 2, 3 }, rs.getBytes(16));

      // streams, the Calendar forms, setObject with its conversions, setNull
      Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:00"));
      ps.setInt(1, 2);
      // setObject converts the string "42" to INTEGER, and below Boolean.TRUE to SMALLINT, which
      // reads back as 1.
      ps.setObject(2, "42", Types.INTEGER);
      ps.setObject(3, new java.math.BigInteger("7"));
      ps.setObject(4, Boolean.TRUE, Types.SMALLINT);
      ps.setNull(5, Types.TINYINT);
      ps.setObject(6, "2.5", Types.REAL);
      ps.setObject(7, 3);
      // Scale 2 turns 1.23456 into 1.23, which the decimal(20,4) column reads back as 1.2300.
      ps.setObject(8, "1.23456", Types.DECIMAL, 2);
      // Length 6 limits the reader to its first six characters, so only "reader" is stored.
      ps.setCharacterStream(9, new StringReader("reader text"), 6);
      ps.setBinaryStream(10, new ByteArrayInputStream(new byte[] { 4, 5 }), 2);
      ps.setObject(11, "0", Types.BIT);
      ps.setDate(12, date, cal);
      ps.setTime(13, time, cal);
      ps.setTimestamp(14, ts, cal);
      // "uni" in UTF-16BE is 6 bytes, the length passed, and reads back as "uni".
      ps.setUnicodeStream(15, new ByteArrayInputStream("uni".getBytes("UTF-16BE")), 6);
      ps.setNull(16, Types.BLOB);
      ps.executeUpdate();
      rs = row(2);
      assertEquals(42, rs.getInt(2));
      assertEquals(7, rs.getLong(3));
      assertEquals(1, rs.getInt(4));
      assertEquals(0, rs.getInt(5));
      assertTrue(rs.wasNull());
      assertEquals(2.5, rs.getDouble(6), 0);
      assertEquals(3.0, rs.getDouble(7), 0);
      assertEquals(new BigDecimal("1.2300"), rs.getBigDecimal(8));
      assertEquals("reader", rs.getString(9));
      assertArrayEquals(new byte[] { 4, 5 }, rs.getBytes(10));
      assertFalse(rs.getBoolean(11));
      // Only the timestamp of the Calendar forms is checked: it must read back moved by the shift
      // that timezoneOffset gives for this value and GMT+05:00.
      long shift = SybConnection.timezoneOffset(ts, cal);
      assertEquals(ts.getTime() - shift, rs.getTimestamp(14).getTime());
      assertEquals("uni", rs.getString(15));
      assertNull(rs.getBytes(16));

      // Only markers 9, 1 and 8 change here. All other markers keep the values bound for id 2.
      ps.setAsciiStream(9, new ByteArrayInputStream("ascii".getBytes()), 5);
      ps.setInt(1, 3);
      // 9007199254740993 is 2^53 + 1, which a double cannot hold exactly, so reading it back
      // exactly shows the value never passed through double.
      ps.setObject(8, 9007199254740993L, Types.DECIMAL);
      ps.executeUpdate();
      assertEquals("ascii", row(3).getString(9));
      assertEquals(new BigDecimal("9007199254740993.0000"), row(3).getBigDecimal(8));

      // This drops every bound value, so after id alone is set, the other fifteen markers go as
      // NULL.
      ps.clearParameters();
      ps.setInt(1, 4);
      ps.executeUpdate(); // markers without a value go as NULL
      assertNull(row(4).getString(9));

      // 1E-40 has scale 40. The setter does not throw, but it leaves a warning about truncation to
      // 38 on the statement.
      ps.setBigDecimal(8, new BigDecimal("1E-40"));
      assertTrue(ps.getWarnings().getMessage().contains("truncated to 38"));
      try {
         // The statement has 16 markers, so index 17 is refused with S1093.
         ps.setInt(17, 1);
         fail();
      } catch (SQLException e) {
         assertEquals("S1093", e.getSQLState());
      }
   }

   @Test
   public void executeWithValues() throws Exception {
      Statement st = c.createStatement();
      st.executeUpdate("create table p2(a int, b varchar(10))");
      // Two statements in one text, with three markers numbered in order across both.
      PreparedStatement ps = c.prepareStatement("insert into p2 values (?, ?); select b from p2 where a = ?");
      ps.setInt(1, 1);
      ps.setString(2, "one");
      ps.setInt(3, 1);
      ResultSet rs = ps.executeQuery(); // skips the insert's count
      assertTrue(rs.next());
      assertEquals("one", rs.getString(1));
      ps = c.prepareStatement("update p2 set b = ? where a = ?");
      ps.setString(1, "uno");
      ps.setInt(2, 1);
      // execute returns false for an update and keeps its count of 1. Running it again matches the
      // same row, so executeUpdate also returns 1.
      assertFalse(ps.execute());
      assertEquals(1, ps.getUpdateCount());
      assertEquals(1, ps.executeUpdate());
      try {
         // An update yields no result set, so executeQuery refuses it with S1000.
         ps.executeQuery();
         fail();
      } catch (SQLException e) {
         assertEquals("S1000", e.getSQLState());
      }
      // The ? inside the literal 'a?' is not a marker, so setString(2) binds the marker after <>.
      ps = c.prepareStatement("select a from p2 where b = ? and 'a?' <> ?");
      ps.setString(1, "uno");
      ps.setString(2, "x");
      assertTrue(ps.execute());
      assertTrue(ps.getResultSet().next());
   }

   @Test
   public void procedureCall() throws Exception {
      Statement st = c.createStatement();
      st.executeUpdate("create table p3(a int, b varchar(10))");
      st.executeUpdate("create procedure ins3(in x int, in y varchar(10)) modifies sql data insert into p3 values (x, y)");
      PreparedStatement ps = c.prepareStatement("exec ins3 ?, ?");
      ps.setInt(1, 5);
      ps.setString(2, "five");
      ps.execute();
      // A procedure call gives no result-set metadata. The procedure's insert is checked with a
      // plain select.
      assertNull(ps.getMetaData());
      ResultSet rs = st.executeQuery("select a, b from p3");
      assertTrue(rs.next());
      assertEquals(5, rs.getInt(1));
      assertEquals("five", rs.getString(2));
   }

   @Test
   public void batchWithLiterals() throws Exception {
      c.createStatement().executeUpdate("create table p4(a int, b varchar(20), c varbinary(4), d date, e timestamp)");
      PreparedStatement ps = c.prepareStatement("insert into p4 values (?, ?, ?, ?, ?)");
      Timestamp ts = Timestamp.valueOf("2020-01-02 03:04:05.67");
      ps.setInt(1, 1);
      // The text carries single and double quotes, and the next value has a byte above 0x7F; each
      // must come back unchanged from the batch.
      ps.setString(2, "it's \"q\"");
      ps.setBytes(3, new byte[] { (byte) 0xAB, 1 });
      ps.setDate(4, Date.valueOf("2020-01-02"));
      ps.setTimestamp(5, ts);
      ps.addBatch();
      ps.setInt(1, 2);
      ps.setNull(2, Types.VARCHAR);
      ps.setNull(3, Types.VARBINARY);
      ps.setNull(4, Types.DATE);
      ps.setNull(5, Types.TIMESTAMP);
      ps.addBatch();
      // Both queued rows run on executeBatch, and each reports one inserted row.
      assertArrayEquals(new int[] { 1, 1 }, ps.executeBatch());
      ResultSet rs = c.createStatement().executeQuery("select * from p4 order by a");
      rs.next();
      assertEquals("it's \"q\"", rs.getString(2));
      assertArrayEquals(new byte[] { (byte) 0xAB, 1 }, rs.getBytes(3));
      assertEquals(Date.valueOf("2020-01-02"), rs.getDate(4));
      assertEquals(ts, rs.getTimestamp(5));
      rs.next();
      for (int i = 2; i <= 5; i++)
         assertNull(rs.getObject(i));
   }

   @Test
   public void metaDataBeforeExecution() throws Exception {
      ResultSetMetaData md = c.prepareStatement("select id, v from p where id = ?").getMetaData();
      assertEquals(2, md.getColumnCount());
      // Metadata is available from the prepared query before any value is bound or the statement
      // runs. The column v is reported in upper case.
      assertEquals("V", md.getColumnName(2));
   }

   @Test
   public void conversionErrorIsSentOnceMoreAsText() throws Exception {
      SybConnection sc = (SybConnection) c;
      final List<Integer> sent = new ArrayList<>();
      // The connection's own stream is kept so the wrapper can forward to it and the finally block
      // can restore it for the other tests on this shared connection.
      final OutputStream real = sc.outputStream;
      // Every write is forwarded, but only array writes are recorded, by their first byte.
      // Single-byte writes go unrecorded.
      sc.outputStream = new OutputStream() {
         public void write(int b) throws IOException {
            real.write(b);
         }

         public void write(byte[] b, int off, int len) throws IOException {
            sent.add((int) b[off]);
            real.write(b, off, len);
         }
      };
      try {
         PreparedStatement ps = c.prepareStatement("insert into p(id) values (?)");
         ps.setDate(1, Date.valueOf("2020-01-02"));
         try {
            ps.executeUpdate();
            fail();
         } catch (SQLException e) {
            // A Date bound to the int column id is refused with error code 257.
            assertEquals(257, e.getErrorCode());
         }
         // Two array writes start with bytes 15 and then 1, because after the conversion error the
         // value is sent once more as text.
         assertEquals("[15, 1]", sent.toString()); // typed, then as text
         sent.clear();
         ps = c.prepareStatement("insert into nothing values (?)");
         ps.setInt(1, 1);
         try {
            ps.executeUpdate();
            fail();
         } catch (SQLException e) {
            assertEquals("42501", e.getSQLState());
         }
         // A different error, a missing table with 42501, gets only the first write and no resend.
         assertEquals("[15]", sent.toString());
      } finally {
         sc.outputStream = real;
      }
   }
}
