/*
 * Checks how SybResultSet reads rows from a SybaseStandIn server, using one connection and a table
 * t that start() fills once. Row 1 holds a value in every column; row 2 sets only i. Tests read
 * each column by index and by name against expected objects and metadata, and convert values
 * across getters. The refused helper asserts the SQLState and message prefix of each call that
 * must fail. Scrolling is tested by setting resultSetType on a forward-only result, and the static
 * decode is fed raw bytes with a type code and scale, without the server.
 */
package com.inet.syb;

import static org.junit.Assert.*;

import java.io.Reader;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.*;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tds.SybaseStandIn;

/**
 * Reading the driver's result sets from the stand-in server: every datatype, then the conversion
 * rules, the navigation and its errors, and the wire formats that the stand-in does not send.
 */
public class SybResultSetTest {

    /**
     * All tests share the server and connection, and they only read t, never change it.
     */
    private static SybaseStandIn server;
    private static Connection con;

    /**
     * 300 characters, more than 255, stored in the varchar(1000) column lvc.
     */
    private static final String LONG = new String(new char[300]).replace('\0', 'x');

    /**
     * Like Runnable but able to throw checked exceptions, so getters and references such as
     * rs::previous can be passed to refused.
     */
    interface Call {
        void run() throws Exception;
    }

    @BeforeClass
    public static void start() throws Exception {
        server = new SybaseStandIn(0);
        server.start();
        Class.forName("com.inet.syb.SybDriver");
        con = DriverManager.getConnection("jdbc:syb://127.0.0.1:" + server.getPort() + "?user=sa&password=");
        Statement st = con.createStatement();
        st.executeUpdate("create table t (i int not null, si smallint, ti tinyint, bi bigint, d double,"
                + " de decimal(10,2), nu numeric(38,5), c char(5), vc varchar(20), lvc varchar(1000), tx clob,"
                + " bn binary(3), vb varbinary(10), lvb varbinary(1000), im blob, b boolean, dt date, tm time,"
                + " ts timestamp)");
        // char(5) and binary(3) get shorter values here, which come back padded.
        st.executeUpdate("insert into t values (1, -2, 100, 9000000000, -2.25, 12.5, -123.45678, 'ab', 'xyz', '"
                + LONG + "', 'text', X'CAFE', X'0102', X'03', X'0405', true, '2021-03-04', '13:14:15',"
                + " '2021-03-04 05:06:07.123')");
        // Only the not-null i is set, so every other column of this row is NULL.
        st.executeUpdate("insert into t (i) values (2)");
    }

    @AfterClass
    public static void stop() throws Exception {
        con.close();
        server.stop();
    }

    private static ResultSet query(String sql) throws SQLException {
        ResultSet rs = con.createStatement().executeQuery(sql);
        assertTrue(rs.next());
        return rs;
    }

    /**
     * fail throws an AssertionError, which is not an Exception, so it escapes the catch. A thrown
     * non-SQLException fails on the cast. Otherwise the SQLState must equal state and the message
     * must start with message.
     */
    private static void refused(String state, String message, Call... calls) {
        for (Call call : calls) {
            try {
                call.run();
                fail("not refused");
            } catch (Exception ex) {
                assertEquals(state, ((SQLException)ex).getSQLState());
                assertTrue(ex.getMessage(), ex.getMessage().startsWith(message));
            }
        }
    }

    @Test
    public void readsEveryDatatype() throws Exception {
        ResultSet rs = con.createStatement().executeQuery("select * from t order by i");
        // 'ab' comes back as ab plus three spaces to fill char(5), and X'CAFE' as three bytes
        // ending in 0. Each value's class is also the expected getColumnClassName.
        Object[] values = { 1, -2, 100, 9000000000L, -2.25, new BigDecimal("12.50"), new BigDecimal("-123.45678"),
                "ab   ", "xyz", LONG, "text", new byte[] { (byte)0xCA, (byte)0xFE, 0 }, new byte[] { 1, 2 },
                new byte[] { 3 }, new byte[] { 4, 5 }, true, Date.valueOf("2021-03-04"), Time.valueOf("13:14:15"),
                Timestamp.valueOf("2021-03-04 05:06:07.123") };
        // varchar(1000) still reports VARCHAR, while the clob and blob columns report LONGVARCHAR
        // and LONGVARBINARY.
        int[] types = { Types.INTEGER, Types.SMALLINT, Types.TINYINT, Types.BIGINT, Types.DOUBLE, Types.DECIMAL,
                Types.NUMERIC, Types.CHAR, Types.VARCHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.BINARY,
                Types.VARBINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BIT, Types.DATE, Types.TIME,
                Types.TIMESTAMP };
        ResultSetMetaData md = rs.getMetaData();
        assertEquals(values.length, md.getColumnCount());
        assertTrue(rs.next());
        for (int i = 1; i <= values.length; i++) {
            String name = md.getColumnName(i);
            assertEquals(name, types[i - 1], md.getColumnType(i));
            assertEquals(name, values[i - 1].getClass().getName(), md.getColumnClassName(i));
            // Each column is read by index and by its lower-cased name, while getColumnName gives
            // upper case such as DE, so lookup by name must ignore case.
            for (Object value : new Object[] { rs.getObject(i), rs.getObject(name.toLowerCase()) }) {
                if (value instanceof byte[])
                    assertArrayEquals(name, (byte[])values[i - 1], (byte[])value);
                else
                    assertEquals(name, values[i - 1], value);
                assertFalse(rs.wasNull());
            }
        }
        assertEquals("DE", md.getColumnName(6));
        assertEquals(10, md.getPrecision(6));
        assertEquals(2, md.getScale(6));
        assertEquals(38, md.getPrecision(7));
        assertEquals(5, md.getScale(7));
        assertEquals(20, md.getColumnDisplaySize(9));
        assertEquals("int", md.getColumnTypeName(1));
        assertEquals("numeric", md.getColumnTypeName(7));
        // assertSame needs the identical String, so these type names must come back as interned
        // constants.
        assertSame("text", md.getColumnTypeName(11));
        assertSame("image", md.getColumnTypeName(15));
        assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(1));
        assertEquals(ResultSetMetaData.columnNullable, md.isNullable(2));
        assertFalse(md.isAutoIncrement(1));
        assertTrue(md.isReadOnly(1));

        // the row of NULLs; BIT has no NULL in Sybase and reads false
        assertTrue(rs.next());
        for (int i = 2; i <= values.length; i++) {
            // Column 16 is b, which reads FALSE with wasNull false. Every other column reads null
            // with wasNull true.
            assertEquals(i == 16 ? Boolean.FALSE : null, rs.getObject(i));
            assertEquals(i != 16, rs.wasNull());
        }
        assertEquals(0, rs.getInt("si"));
        assertTrue(rs.wasNull());
        assertNull(rs.getString("ts"));
        assertNull(rs.getBytes("im"));
        assertEquals(2, rs.getInt("I"));
        assertFalse(rs.wasNull());
        // Past the last row, next keeps returning false rather than throwing.
        assertFalse(rs.next());
        assertFalse(rs.next());
    }

    @Test
    public void convertsBetweenTypes() throws Exception {
        // String literals are appended to row 1 so that text-to-number, boolean and date
        // conversions sit beside the typed columns. ' 2.5' has a leading space, which parsing
        // ignores.
        ResultSet rs = query("select t.*, '17' as s, ' 2.5' as f, 'true' as tr, 'abc' as x, '2021-03-04' as sd,"
                + " '2021-03-04 05:06:07' as sts, '13:14:15' as st from t where i = 1");
        // getString of every type
        assertEquals("-2", rs.getString("si"));
        assertEquals("9000000000", rs.getString("bi"));
        assertEquals("-2.25", rs.getString("d"));
        assertEquals("12.50", rs.getString("de"));
        // Binary reads as upper-case hex including the pad byte: CA FE 00 gives CAFE00.
        assertEquals("CAFE00", rs.getString("bn"));
        assertEquals("true", rs.getString("b"));
        assertEquals("2021-03-04", rs.getString("dt"));
        assertEquals("13:14:15", rs.getString("tm"));
        assertEquals("2021-03-04 05:06:07.123", rs.getString("ts"));

        // numbers from numbers, booleans and strings; fractions are cut
        assertEquals(12, rs.getInt("de"));
        // Fractions are cut toward zero: -2.25 gives -2, as 12.5 gave 12 for getInt.
        assertEquals(-2, rs.getByte("d"));
        assertEquals(-2, rs.getShort("si"));
        assertEquals(100L, rs.getLong("ti"));
        assertEquals(12.5, rs.getDouble("de"), 0);
        assertEquals(-2.25f, rs.getFloat("d"), 0);
        assertEquals(9e9, rs.getDouble("bi"), 0);
        assertEquals(new BigDecimal("-2.25"), rs.getBigDecimal("d"));
        assertEquals(new BigDecimal("100"), rs.getBigDecimal("ti"));
        // The scale argument rescales 12.50 to 12.500.
        assertEquals(new BigDecimal("12.500"), rs.getBigDecimal(6, 3));
        assertEquals(1, rs.getInt("b"));
        assertEquals(17, rs.getInt("s"));
        assertEquals(2.5, rs.getDouble("f"), 0);
        assertEquals(new BigDecimal("2.5"), rs.getBigDecimal("f"));

        // booleans
        assertTrue(rs.getBoolean("b"));
        // A non-zero number, here -2, reads true.
        assertTrue(rs.getBoolean("si"));
        assertTrue(rs.getBoolean("tr"));

        // dates, times and timestamps from each other and from strings
        assertEquals(Date.valueOf("2021-03-04"), rs.getDate("ts"));
        assertEquals(Date.valueOf("2021-03-04"), rs.getDate("sd"));
        assertEquals(Date.valueOf("2021-03-04"), rs.getDate("sts"));
        assertEquals(Timestamp.valueOf("2021-03-04 00:00:00"), rs.getTimestamp("dt"));
        assertEquals(Timestamp.valueOf("2021-03-04 05:06:07"), rs.getTimestamp("sts"));
        assertEquals(Timestamp.valueOf("2021-03-04 00:00:00"), rs.getTimestamp("sd"));
        // The time of a timestamp keeps its 123 ms, which Time.valueOf cannot express, so they are
        // added.
        assertEquals(Time.valueOf("05:06:07").getTime() + 123, rs.getTime("ts").getTime());
        assertEquals(Time.valueOf("13:14:15"), rs.getTime("st"));
        assertEquals(Time.valueOf("05:06:07"), rs.getTime("sts"));

        // with a Calendar: the instant whose wall-clock time in the calendar's zone is the value
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:00"));
        ZoneId zone = cal.getTimeZone().toZoneId();
        // At GMT+05:00 the stored 05:06:07.123 is wall-clock time, which is the instant
        // 00:06:07.123 UTC.
        Timestamp ts = rs.getTimestamp("ts", cal);
        assertEquals(LocalDateTime.of(2021, 3, 4, 5, 6, 7, 123000000).atZone(zone).toInstant(), ts.toInstant());
        assertEquals(LocalDateTime.of(2021, 3, 4, 0, 0).atZone(zone).toInstant().toEpochMilli(),
                rs.getDate("dt", cal).getTime());
        // A time lies on 1970-01-01 in the calendar's zone: 13:14:15 at GMT+05:00 is 08:14:15 UTC,
        // 29,655,000 ms.
        assertEquals(LocalDateTime.of(1970, 1, 1, 13, 14, 15).atZone(zone).toInstant().toEpochMilli(),
                rs.getTime("tm", cal).getTime());

        // bytes, streams and LOBs
        assertArrayEquals("abc".getBytes(), rs.getBytes("x"));
        assertArrayEquals(new byte[] { 4, 5 }, rs.getBlob("im").getBytes(1, 2));
        assertEquals("text", rs.getClob("tx").getSubString(1, 4));
        // available() on the ASCII stream of lvc reports all 300 characters.
        assertEquals(LONG.length(), rs.getAsciiStream("lvc").available());
        assertEquals(1, rs.getBinaryStream("vb").read());
        assertEquals(3, rs.getBinaryStream("lvb").read());
        Reader reader = rs.getCharacterStream("vc");
        assertEquals('x', reader.read());

        // what does not convert
        refused("22018", "[SybDriver] Cannot convert the char value of column", () -> rs.getInt("x"),
                () -> rs.getBoolean("x"), () -> rs.getDate("x"), () -> rs.getTimestamp("s"));
        refused("22018", "[SybDriver] Cannot convert the int value of column 1 to Date", () -> rs.getDate("i"));
        refused("22018", "[SybDriver] Cannot convert the bit value", () -> rs.getTime("b"));
        refused("22018", "[SybDriver] Cannot convert the decimal value", () -> rs.getBytes("de"));
        // 9000000000 is above the int maximum 2147483647, so each narrower getter gives 22003
        // instead of a wrapped value.
        refused("22003", "[SybDriver] Value 9000000000 of column 4 is out of range for ", () -> rs.getInt("bi"),
                () -> rs.getShort("bi"), () -> rs.getByte("bi"));
        refused("IM001", "[SybDriver] Function not supported", () -> rs.getArray(1), () -> rs.getNString(1),
                () -> rs.getObject(1, Integer.class));
    }

    @Test
    public void movesAndRefuses() throws Exception {
        // The cast to SybResultSet lets the test set resultSetType directly further on.
        SybResultSet rs = (SybResultSet)con.createStatement().executeQuery("select i from t order by i");
        assertEquals(ResultSet.TYPE_FORWARD_ONLY, rs.getType());
        assertEquals(ResultSet.CONCUR_READ_ONLY, rs.getConcurrency());
        assertNotNull(rs.getStatement());
        assertTrue(rs.isBeforeFirst());
        assertEquals(0, rs.getRow());
        refused("24000", "[SybDriver] No current row.", () -> rs.getInt(1));
        assertTrue(rs.next());
        refused("S1106", "[SybDriver] ResultSet is forward only.", rs::previous, rs::first, () -> rs.absolute(1));
        // Indexes start at 1 and the query has one column, so both 0 and 2 are out of range.
        refused("S1002", "[SybDriver] Column index out of range: 0", () -> rs.getInt(0));
        refused("S1002", "[SybDriver] Column index out of range: 2", () -> rs.getString(2));
        refused("S0022", "[SybDriver] Column not found: nope", () -> rs.getInt("nope"));
        refused("S1000", "[SybDriver] ResultSet is read only.", () -> rs.updateInt(1, 5),
                () -> rs.updateString("i", "5"), rs::insertRow, rs::deleteRow);

        // scrolling over the cached rows, as CachedRowSet does
        rs.resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
        assertTrue(rs.last());
        assertTrue(rs.isLast());
        assertEquals(2, rs.getInt(1));
        assertTrue(rs.previous());
        assertTrue(rs.isFirst());
        assertFalse(rs.previous());
        assertTrue(rs.isBeforeFirst());
        // -1 counts from the end, landing on row 2.
        assertTrue(rs.absolute(-1));
        assertEquals(2, rs.getRow());
        // From row 2, five forward goes past the end: false, after last, getRow 0.
        assertFalse(rs.relative(5));
        assertTrue(rs.isAfterLast());
        assertEquals(0, rs.getRow());
        // From after last, which is position 3, -2 lands on row 1.
        assertTrue(rs.relative(-2));
        assertEquals(1, rs.getInt(1));
        // Only two rows exist, so 3 is false. absolute(0) below moves before the first row and is
        // false too.
        assertFalse(rs.absolute(3));
        assertTrue(rs.first());
        assertTrue(rs.relative(1));
        assertEquals(2, rs.getInt(1));
        assertFalse(rs.absolute(0));

        rs.close();
        assertTrue(rs.isClosed());
        // After close, even next and last give S1000.
        refused("S1000", "[SybDriver] ResultSet is closed.", rs::next, rs::last);
    }

    @Test
    public void decodesWireFormatsTheStandInDoesNotSend() {
        // decode takes raw bytes, a type code and a scale. 0xFF reads unsigned as 255, and FF FE
        // reads as the signed big-endian -2.
        assertEquals(255, SybResultSet.decode(new byte[] { (byte)0xFF }, 48, 0));
        assertEquals(-2, SybResultSet.decode(new byte[] { (byte)0xFF, (byte)0xFE }, 52, 0));
        assertEquals(1.5f, SybResultSet.decode(ByteBuffer.allocate(4).putFloat(1.5f).array(), 59, 0));
        // The long -12345678 with four implied decimals gives -1234.5678, and the next case turns
        // 25000 into 2.5000 the same way.
        assertEquals(new BigDecimal("-1234.5678"),
                SybResultSet.decode(ByteBuffer.allocate(8).putLong(-12345678).array(), 60, 0));
        assertEquals(new BigDecimal("2.5000"), SybResultSet.decode(ByteBuffer.allocate(4).putInt(25000).array(), 122, 0));
        // With scale 2, 0x30 0x39 is 12345, and the leading 1 makes it negative: -123.45.
        assertEquals(new BigDecimal("-123.45"), SybResultSet.decode(new byte[] { 1, 0, 0x30, 0x39 }, 106, 2));
        // DATETIME4: unsigned days since 1900 and minutes
        assertEquals(Timestamp.valueOf("2021-03-04 05:06:00"),
                SybResultSet.decode(ByteBuffer.allocate(4).putShort((short)44257).putShort((short)306).array(), 58, 0));
        // The 44257 days that gave 2021-03-04 05:06, with 306 minutes as 05:06, give the same date
        // here as a four-byte count.
        assertEquals(Date.valueOf("2021-03-04"), SybResultSet.decode(ByteBuffer.allocate(4).putInt(44257).array(), 49, 0));
        // 301 units give 1 s and 3 ms, which is 301/300 s with the fraction of a millisecond
        // dropped.
        assertEquals(Time.valueOf("00:00:01").getTime() + 3,
                ((Time)SybResultSet.decode(ByteBuffer.allocate(4).putInt(301).array(), 51, 0)).getTime());
        // Null bytes decode to null.
        assertNull(SybResultSet.decode(null, 56, 0));
    }
}
