/*
 * Tests CachedRowSet against a SybaseStandIn server shared by the whole class, reached both
 * directly through the syb URL and through the pool URL. The start method creates table t, with
 * one row holding a value of each column type and a second row holding only i, and table m with
 * the values 1 to 8. Tests that write back create tables with names of their own. Helpers render
 * rows as "a,b;" strings, read a table back through the shared statement st, and copy a row set by
 * Java serialization. Tests cover commands, moves, getters, changes, acceptChanges, serialization,
 * listeners, row counts with hidden deleted rows, and WHERE building.
 */
package com.inet.syb;

import static org.junit.Assert.*;

import java.io.*;
import java.math.BigDecimal;
import java.sql.*;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tds.SybaseStandIn;

/**
 * The disconnected row set over the driver's result sets, directly and through the pool: its
 * commands, moves, getters, changes, acceptChanges and serialization, then the row bookkeeping, the moves over hidden deleted rows, the rows of acceptChanges after
 * earlier deletes, its WHERE, and the NULL markers and getters of changed values.
 */
public class CachedRowSetTest {

    private static SybaseStandIn server;
    private static String url, pool;
    /**
     * A statement on a direct connection, used for DDL, setup inserts and reading tables back; it
     * stays open until stop.
     */
    private static Statement st;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the server pick a free port, read back when the URLs are built.
        server = new SybaseStandIn(0);
        server.start();
        Class.forName("com.inet.syb.SybDriver");
        Class.forName("com.inet.pool.PoolDriver");
        url = "jdbc:syb://127.0.0.1:" + server.getPort() + "?user=sa&password=";
        // The same driver URL behind the pool prefix, so each test can run the row set both ways.
        pool = "jdbc:pool:" + url;
        st = DriverManager.getConnection(url).createStatement();
        // Later tests read by column index, so the order matters: i is column 1, vc is column 8,
        // bn column 10 and ts column 14.
        st.executeUpdate("create table t (i int, si smallint, ti tinyint, bi bigint, d double, de decimal(10,2),"
                + " c char(3), vc varchar(10), tx clob, bn varbinary(4), b boolean, dt date, tm time, ts timestamp)");
        st.executeUpdate("insert into t values (1, -2, 7, 9000000000, -2.25, 12.5, 'ab', 'xyz', 'text', X'CAFE',"
                + " true, '2021-03-04', '13:14:15', '2021-03-04 05:06:07')");
        // Every column but i is NULL in this row, which the NULL and wasNull checks use.
        st.executeUpdate("insert into t (i) values (2)");
        st.executeUpdate("create table m (v int)");
        for (int v = 1; v <= 8; v++)
            st.executeUpdate("insert into m values (" + v + ")");
    }

    @AfterClass
    public static void stop() throws Exception {
        st.getConnection().close();
        server.stop();
    }

    private static CachedRowSet rowSet(String sql, String url) throws Exception {
        CachedRowSet r = new CachedRowSet();
        r.setCommand(sql);
        r.execute(DriverManager.getConnection(url));
        return r;
    }

    /** A new table of three rows without NULLs, read into a row set that writes back to it. */
    private static CachedRowSet table(String name, String url) throws Exception {
        st.executeUpdate("create table " + name + " (id int, name varchar(10), amt decimal(8,2))");
        st.executeUpdate("insert into " + name + " values (1, 'n1', 1.25), (2, 'n2', 2.50), (3, 'n3', 3.75)");
        // Ordered by id, so row numbers in the row set match the ids.
        CachedRowSet r = rowSet("select * from " + name + " order by id", url);
        // acceptChanges needs the table name to know where to write.
        r.setTableName(name);
        return r;
    }

    private static String rows(ResultSet r) throws SQLException {
        // A row set is rewound, so it can be rendered any number of times; a plain result set is
        // read from where it stands.
        if (r instanceof CachedRowSet)
            r.beforeFirst();
        StringBuilder b = new StringBuilder();
        int n = r.getMetaData().getColumnCount();
        while (r.next())
            for (int i = 1; i <= n; i++)
                b.append(r.getObject(i)).append(i < n ? "," : ";");
        return b.toString();
    }

    private static String db(String table) throws SQLException {
        // Ordered by the first column so the result can be compared with the row set's order.
        return rows(st.executeQuery("select * from " + table + " order by 1"));
    }

    /** The first column after a move that must succeed. */
    private static int at(boolean moved, ResultSet r) throws SQLException {
        // The move is asserted first, so a failed move cannot go unnoticed when the value is read.
        assertTrue(moved);
        return r.getInt(1);
    }

    private static CachedRowSet serialized(CachedRowSet r) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(r);
        }
        return (CachedRowSet)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    private static void insert(CachedRowSet r, int id, String name, String amt) throws SQLException {
        r.moveToInsertRow();
        r.updateInt(1, id);
        r.updateString(2, name);
        r.updateBigDecimal(3, new BigDecimal(amt));
        r.insertRow();
        // Returns the cursor to the row it was on before the insert, as changesRows checks with
        // getRow.
        r.moveToCurrentRow();
    }

    @Test
    public void executesCommandsWithParameters() throws Exception {
        CachedRowSet r = new CachedRowSet();
        // No user in the URL; name and password are set separately.
        r.setUrl("jdbc:syb://127.0.0.1:" + server.getPort());
        r.setUsername("sa");
        r.setPassword("");
        r.setCommand("select i from t order by i");
        // Only the first of the two rows is read.
        r.setMaxRows(1);
        r.setEscapeProcessing(false);
        assertEquals("jdbc:syb://127.0.0.1:" + server.getPort(), r.getUrl());
        r.execute();
        assertEquals("1;", rows(r));
        assertEquals(1, r.getMaxRows());
        // The flag set on the row set is passed to the statement it runs.
        assertFalse(((SybStatement)r.getStatement()).escapeProcessing);

        // the wall-clock time 05:06:07 in the calendar's zone
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"));
        Timestamp ts = Timestamp.from(LocalDateTime.of(2021, 3, 4, 5, 6, 7).toInstant(ZoneOffset.ofHours(3)));
        for (String u : new String[] { url, pool }) {
            r = new CachedRowSet();
            // Nine parameters, each bound by a different setter; every one matches row 1, and the
            // NULL bound to the ninth makes "? is null" true.
            r.setCommand("select i from t where i = ? and vc = ? and dt = ? and ts = ? and dt = ? and vc = ?"
                    + " and vc = ? and bn = ? and ? is null");
            r.setInt(1, 1);
            r.setString(2, "xyz");
            r.setDate(3, Date.valueOf("2021-03-04"));
            r.setTimestamp(4, ts, cal);
            r.setObject(5, Date.valueOf("2021-03-04"), Types.DATE);
            // Stream setters with explicit lengths, 3 characters and 3 bytes.
            r.setCharacterStream(6, new StringReader("xyz"), 3);
            r.setAsciiStream(7, new ByteArrayInputStream("xyz".getBytes()), 3);
            r.setBinaryStream(8, new ByteArrayInputStream(new byte[] { (byte)0xCA, (byte)0xFE }), 2);
            r.setNull(9, Types.VARCHAR);
            r.execute(DriverManager.getConnection(u));
            assertEquals("1;", rows(r));
            // getUrl reports the URL of the connection handed to execute.
            assertEquals(u, r.getUrl());
        }
    }

    @Test
    public void populatesFromDriverAndPoolResultSets() throws Exception {
        for (String u : new String[] { url, pool }) {
            CachedRowSet r = new CachedRowSet();
            r.populate(DriverManager.getConnection(u).createStatement().executeQuery("SELECT i, vc FROM t ORDER BY i"));
            assertEquals("1,xyz;2,null;", rows(r));
            // populate also records the SQL of the query behind the result set.
            assertEquals("SELECT i, vc FROM t ORDER BY i", r.getCommand());
        }
    }

    @Test
    public void moves() throws Exception {
        CachedRowSet r = rowSet("select v from m order by v", url);
        assertEquals(8, r.size());
        assertTrue(r.isBeforeFirst());
        assertEquals(1, at(r.next(), r));
        assertTrue(r.isFirst());
        assertEquals(8, at(r.last(), r));
        assertTrue(r.isLast());
        // A relative move past the last row fails, and the following next finds no row either.
        assertFalse(r.relative(1));
        assertFalse(r.next());
        assertTrue(r.isAfterLast());
        assertEquals(8, at(r.previous(), r));
        assertEquals(2, at(r.absolute(2), r));
        // Negative absolute positions count from the end: -2 of 8 rows is 7.
        assertEquals(7, at(r.absolute(-2), r));
        // From 7, back three is 4; then forward two is 6.
        assertEquals(4, at(r.relative(-3), r));
        assertEquals(6, at(r.relative(2), r));
        assertFalse(r.absolute(9));
        assertTrue(r.isAfterLast());
        assertFalse(r.absolute(-9));
        assertTrue(r.isBeforeFirst());
        assertFalse(r.previous());
        r.first();
        // A move before the first row fails.
        assertFalse(r.relative(-1));
        r.afterLast();
        assertEquals(8, at(r.previous(), r));

        // a deleted row is skipped while hidden
        r.absolute(2);
        r.deleteRow();
        assertEquals(7, r.size());
        // With value 2 hidden, 7 rows are visible, and position 2 now holds 3.
        assertEquals(3, at(r.absolute(2), r));
        assertEquals(1, at(r.previous(), r));
        assertEquals(3, at(r.next(), r));
        // -7 of the 7 visible rows is the first, value 1.
        assertEquals(1, at(r.absolute(-7), r));
        assertEquals(3, at(r.relative(1), r));
        r.setShowDeleted(true);
        // Shown again, the deleted row counts, so the size is back to 8 and position 2 holds 2.
        assertEquals(8, r.size());
        assertEquals(2, at(r.absolute(2), r));
        assertTrue(r.rowDeleted());
        assertTrue(r.relative(-1) && r.isFirst());
    }

    @Test
    public void readsEveryTypeByIndexAndName() throws Exception {
        CachedRowSet r = rowSet("select * from t order by i", url);
        assertTrue(r.next());
        assertEquals(1, r.getInt("i"));
        assertEquals(-2, r.getShort(2));
        assertEquals(7, r.getByte("ti"));
        assertEquals(9000000000L, r.getLong(4));
        assertEquals(-2.25, r.getDouble("d"), 0);
        assertEquals(-2.25f, r.getFloat(5), 0);
        assertEquals(new BigDecimal("12.50"), r.getBigDecimal("de"));
        // Scale 3 widens 12.50 to 12.500.
        assertEquals(new BigDecimal("12.500"), r.getBigDecimal(6, 3));
        // char(3) pads ab with a blank.
        assertEquals("ab ", r.getString(7));
        assertEquals("xyz", r.getObject("vc"));
        assertEquals("text", r.getClob(9).getSubString(1, 4));
        assertArrayEquals(new byte[] { (byte)0xCA, (byte)0xFE }, r.getBytes("bn"));
        assertEquals(0xCA, r.getBinaryStream(10).read());
        assertEquals('x', r.getCharacterStream("vc").read());
        assertEquals('x', r.getAsciiStream(8).read());
        assertTrue(r.getBoolean("b"));
        assertEquals(Date.valueOf("2021-03-04"), r.getDate(12));
        assertEquals(Time.valueOf("13:14:15"), r.getTime("tm"));
        assertEquals(Timestamp.valueOf("2021-03-04 05:06:07"), r.getTimestamp(14, Calendar.getInstance()));
        assertFalse(r.wasNull());
        assertTrue(r.next());
        // A NULL int reads as 0, and wasNull tells the two apart.
        assertEquals(0, r.getInt("si"));
        assertTrue(r.wasNull());
        assertNull(r.getString(8));
        assertTrue(r.wasNull());
        assertNull(r.getDate("dt", Calendar.getInstance()));
        // A NULL decimal reads as null even when a scale is asked for.
        assertNull(r.getBigDecimal(6, 2));
        assertEquals(2, r.getInt(1));
        assertFalse(r.wasNull());
    }

    @Test
    public void changesRows() throws Exception {
        CachedRowSet r = table("ch", url);
        r.absolute(1);
        r.updateString("name", "x");
        // The pending value stays invisible until updateRow.
        assertEquals("n1", r.getString(2));
        r.updateRow();
        assertTrue(r.rowUpdated());
        assertEquals("x", r.getString(2));
        // Called after updateRow, it still brings the row back to its original values.
        r.cancelRowUpdates();
        assertFalse(r.rowUpdated());
        assertEquals("n1", r.getString(2));
        r.updateInt(1, 10);
        r.updateNull(2);
        r.updateRow();
        insert(r, 4, "n4", "4.00");
        // The insert left the cursor on row 1, where it started.
        assertEquals(1, r.getRow());
        // The inserted row comes last.
        assertTrue(r.last() && r.rowInserted());
        r.absolute(2);
        r.deleteRow();
        assertTrue(r.rowDeleted());
        // Row 2 is hidden while deleted; the inserted row 4 shows.
        assertEquals("10,null,1.25;3,n3,3.75;4,n4,4.00;", rows(r));
        r.setShowDeleted(true);
        r.absolute(2);
        r.cancelRowDelete();
        assertFalse(r.rowDeleted());
        r.last();
        // Cancelling the insert removes row 4 altogether.
        r.cancelRowInsert();
        r.setShowDeleted(false);
        assertEquals("10,null,1.25;2,n2,2.50;3,n3,3.75;", rows(r));
        // Every change is dropped, including the update of row 1 to 10 and NULL.
        r.restoreOriginal();
        assertEquals("1,n1,1.25;2,n2,2.50;3,n3,3.75;", rows(r));
        r.release();
        // After release the row set is empty and closed.
        assertEquals(0, r.size());
        assertTrue(r.isClosed());
    }

    @Test
    public void acceptChangesWritesToTheTable() throws Exception {
        for (String u : new String[] { url, pool }) {
            // Compared by reference, since the loop iterates over the two static fields
            // themselves; a table per URL keeps the passes apart.
            String name = u == url ? "ad" : "ap";
            CachedRowSet r = table(name, u);
            r.absolute(1);
            r.updateString(2, "up");
            r.updateRow();
            r.absolute(2);
            r.deleteRow();
            insert(r, 5, "n5", "5.50");
            // Writes one update, one delete and one insert.
            r.acceptChanges();
            assertEquals("1,up,1.25;3,n3,3.75;5,n5,5.50;", db(name));
            // After the accept, the row set and the table agree.
            assertEquals(db(name), rows(r));

            // the second acceptChanges works from the new state
            r.absolute(1);
            r.updateString(2, "up2");
            r.updateRow();
            // The last row is id 5, inserted by the previous accept; changing it must now produce
            // an update, not a second insert.
            r.last();
            r.updateString(2, "n5b");
            r.updateRow();
            // Position 2 is now id 3, because id 2 was deleted by the previous accept.
            r.absolute(2);
            r.deleteRow();
            insert(r, 6, "n6", "6.00");
            r.acceptChanges();
            assertEquals("1,up2,1.25;5,n5b,5.50;6,n6,6.00;", db(name));
            assertEquals(db(name), rows(r));
        }
    }

    @Test
    public void failedAcceptChangesRollsBackAndKeepsTheChanges() throws Exception {
        CachedRowSet r = table("af", url);
        r.absolute(1);
        r.updateString(2, "up");
        r.updateRow();
        r.absolute(2);
        r.deleteRow();
        r.absolute(2);
        // Twelve characters do not fit varchar(10), so writing this row fails.
        r.updateString(2, "far too long");
        r.updateRow();
        try {
            r.acceptChanges();
            fail();
        } catch (SQLException expected) {
        }
        r.getConnection().commit(); // nothing of the failed pass is left to commit
        // The earlier update and delete of the same pass were rolled back too.
        assertEquals("1,n1,1.25;2,n2,2.50;3,n3,3.75;", db("af"));
        // The cursor is still on id 3; a fitting value replaces the long one, and the kept update
        // and delete are written along with it.
        r.updateString(2, "n3b");
        r.updateRow();
        r.acceptChanges();
        assertEquals("1,up,1.25;3,n3b,3.75;", db("af"));
        assertEquals(db("af"), rows(r));
    }

    @Test
    public void serializesRowsWithNullsAndChanges() throws Exception {
        CachedRowSet c = serialized(rowSet("select i, vc, de from t order by i", url));
        assertEquals("1,xyz,12.50;2,null,null;", rows(c));
        // Column metadata, here the scale of the decimal, survives serialization.
        assertEquals(2, c.getMetaData().getScale(3));

        CachedRowSet r = table("se", url);
        r.absolute(1);
        r.updateString(2, "u");
        r.updateRow();
        r.absolute(3);
        r.deleteRow();
        insert(r, 4, "n4", "4.00");
        c = serialized(r);
        assertEquals("1,u,1.25;2,n2,2.50;4,n4,4.00;", rows(c));
        // The updated flag of a row survives serialization.
        assertTrue(c.absolute(1) && c.rowUpdated());
        c.absolute(2);
        c.updateString(2, "x");
        c.updateRow();
        // The copy writes the update of id 1, the delete of id 3, the insert of id 4 and the
        // update of id 2 made after deserializing.
        c.acceptChanges(DriverManager.getConnection(url));
        assertEquals("1,u,1.25;2,x,2.50;4,n4,4.00;", db("se"));
    }

    @Test
    public void executeAgainKeepsTheCommandAndItsRows() throws Exception {
        for (String u : new String[] { url, pool }) {
            // Row 2 has a NULL vc, so the comparison is unknown and only row 1 qualifies.
            CachedRowSet r = rowSet("select i from t where vc <> 'XYZ'", u);
            assertEquals("1;", rows(r));
            // Without a connection argument, execute runs the same command again and yields the
            // same rows.
            r.execute();
            assertEquals("1;", rows(r));
            assertEquals("select i from t where vc <> 'XYZ'", r.getCommand());
        }
    }

    @Test
    public void cancelRowUpdatesDropsThePendingValues() throws Exception {
        for (String u : new String[] { url, pool }) {
            CachedRowSet r = table(u == url ? "cd" : "cp", u);
            r.absolute(2);
            r.updateString(2, "x");
            r.cancelRowUpdates();
            r.updateBigDecimal(3, new BigDecimal("9.00"));
            // Only the amount is written; the name set before cancelRowUpdates is gone.
            r.updateRow();
            assertEquals("1,n1,1.25;2,n2,9.00;3,n3,3.75;", rows(r));
        }
    }

    @Test
    public void deserializedRowSetTakesParametersAndAcceptsChanges() throws Exception {
        for (String u : new String[] { url, pool }) {
            String name = u == url ? "dd" : "dp";
            CachedRowSet c = serialized(table(name, u));
            // Escape processing defaults to on and survives serialization.
            assertTrue(c.getEscapeProcessing());
            // Connection settings given after deserialization let acceptChanges without arguments
            // open its own connection.
            c.setUrl(u);
            c.setUsername("sa");
            c.setPassword("");
            c.absolute(1);
            c.updateString(2, "z");
            c.updateRow();
            c.acceptChanges();
            assertEquals("1,z,1.25;2,n2,2.50;3,n3,3.75;", db(name));
            c.setCommand("select id from " + name + " where id = ?");
            c.setInt(1, 2);
            // A new command with a parameter replaces the rows of the old one.
            c.execute(DriverManager.getConnection(u));
            assertEquals("2;", rows(c));
        }
    }

    @Test
    public void acceptChangesFindsRowsHoldingNulls() throws Exception {
        for (String u : new String[] { url, pool }) {
            String name = u == url ? "nd" : "np";
            st.executeUpdate("create table " + name + " (id int, name varchar(10), note varchar(10))");
            st.executeUpdate("insert into " + name + " values (1, 'a', 'x'), (2, 'b', null), (3, 'c', null)");
            CachedRowSet r = rowSet("select * from " + name + " order by id", u);
            r.setTableName(name);
            r.absolute(2);
            r.updateString(2, "b2");
            r.updateRow();
            // Rows 2 and 3 hold a NULL note, so the WHERE built from their original values must
            // still match them.
            r.absolute(3);
            r.deleteRow();
            r.acceptChanges();
            assertEquals("1,a,x;2,b2,null;", db(name));
        }
    }

    @Test
    public void notifiesListenersAndCopies() throws Exception {
        CachedRowSet r = table("ls", url);
        StringBuilder heard = new StringBuilder();
        r.addRowSetListener(new RowSetListener() {
            public void rowSetChanged(RowSetEvent e) { heard.append('s'); }
            public void rowChanged(RowSetEvent e) { heard.append('r'); }
            public void cursorMoved(RowSetEvent e) { heard.append('c'); }
        });
        r.next();
        r.updateString(2, "q");
        r.updateRow();
        r.deleteRow();
        r.restoreOriginal();
        // next fired cursorMoved, updateRow and deleteRow rowChanged, and restoreOriginal
        // cursorMoved and then rowSetChanged.
        assertEquals("crrcs", heard.toString());

        CachedRowSet copy = (CachedRowSet)r.createCopy();
        copy.absolute(3);
        r.absolute(1);
        // The copy moves its own cursor, independent of r's.
        assertEquals(3, copy.getInt(1));
        assertSame(r, r.createShared());
        // The clone has the three rows that restoreOriginal brought back.
        assertEquals(3, ((CachedRowSet)r.clone()).size());
        // Without a column, every value of every row is returned in order.
        assertEquals(Arrays.asList(1, "n1", new BigDecimal("1.25"), 2, "n2", new BigDecimal("2.50"), 3, "n3",
                new BigDecimal("3.75")), r.toCollection());
        r.absolute(2);
        r.deleteRow();
        // The deleted row is left out while hidden and included once shown.
        assertEquals(Arrays.asList("n1", "n3"), r.toCollection(2));
        r.setShowDeleted(true);
        assertEquals(Arrays.asList("n1", "n2", "n3"), r.toCollection(2));
    }

    @Test
    public void keepsRowCountsWhenRowsComeAndGo() throws Exception {
        CachedRowSet r = table("rc", url);
        insert(r, 4, "n4", "4");
        insert(r, 5, "n5", "5");
        // a deleted inserted row leaves the set; the one after it stays
        r.absolute(4);
        // Row 4 is the inserted id 4; deleting it removes it altogether, so the size drops from 5
        // to 4 and id 5 stays last.
        r.deleteRow();
        assertEquals(4, r.size());
        assertEquals(5, at(r.last(), r));
        // cancelRowDelete gives the row back and counts it again
        r.absolute(2);
        r.deleteRow();
        r.cancelRowDelete();
        assertFalse(r.rowDeleted());
        assertEquals(4, r.size());
        // restoreOriginal forgets the inserted row
        r.restoreOriginal();
        assertEquals(3, r.size());
        assertEquals("1,n1,1.25;2,n2,2.50;3,n3,3.75;", rows(r));
    }

    @Test
    public void hiddenDeletedRowsCountInAbsoluteAndRelative() throws Exception {
        CachedRowSet r = rowSet("select v from m order by v", url);
        // With deleted rows shown, absolute(v) keeps addressing value v; hidden, deleting 3 would
        // make absolute(4) land on 5.
        r.setShowDeleted(true);
        for (int v = 3; v <= 5; v++) {
            r.absolute(v);
            r.deleteRow();
        }
        r.setShowDeleted(false);
        // 1 2 6 7 8 are left
        assertEquals(5, r.size());
        assertEquals(8, at(r.absolute(-1), r));
        // -5 of the 5 visible rows is the first, value 1.
        assertEquals(1, at(r.absolute(-5), r));
        // Visible order 1,2,6,7,8: position 4 holds 7, and three steps on from 1 also reach 7.
        assertEquals(7, at(r.absolute(4), r));
        assertEquals(7, at(r.first() && r.relative(3), r));
        assertEquals(1, at(r.last() && r.relative(-4), r));
        assertEquals(2, at(r.relative(1), r));
        // From 2, one step skips the hidden 3 to 5 and lands on 6.
        assertEquals(6, at(r.relative(1), r));
        assertFalse(r.last() && r.relative(1));
        // The failed move past the end still leaves 8 readable through getInt.
        assertEquals(8, r.getInt(1));
    }

    @Test
    public void mapsRowsPastTheDeletesOfEarlierAccepts() throws Exception {
        CachedRowSet r = table("mp", url);
        r.absolute(3);
        r.deleteRow();
        insert(r, 4, "n4", "4.00");
        // The table now holds ids 1, 2 and 4.
        r.acceptChanges();
        r.absolute(1);
        // Position 1 is id 1 in both the row set and the table, even though id 3 was removed by
        // the previous accept.
        r.deleteRow();
        r.acceptChanges();
        assertEquals("2,n2,2.50;4,n4,4.00;", rows(r));
        assertEquals(db("mp"), rows(r));
        // an accept without deletes, then a copy through serialization
        r.absolute(1);
        r.updateString(2, "u");
        r.updateRow();
        r.acceptChanges();
        assertEquals("2,u,2.50;4,n4,4.00;", rows(serialized(r)));
        // a new execute forgets the mapping of the rows before
        r.absolute(2);
        assertEquals("n4", r.getString(2));
        // Re-reads the table, where position 2 is again id 4.
        r.execute(DriverManager.getConnection(url));
        assertTrue(r.absolute(2));
        assertEquals("n4", r.getString(2));
    }

    @Test
    public void whereComparesTheType189ColumnAloneElseAllButText() throws Exception {
        st.executeUpdate("create table w (k varbinary(8), n int, tx clob)");
        st.executeUpdate("insert into w values (X'01', 1, 'a'), (X'02', null, 'b'), (X'03', 3, 'c')");
        CachedRowSet r = rowSet("select * from w order by k", url);
        r.setTableName("w");
        // k and n are compared, the text is not
        r.absolute(1);
        r.updateString(3, "z");
        r.updateNull(2);
        r.updateRow();
        // a row changed and then deleted is found by its values in the table
        r.absolute(3);
        r.updateInt(2, 30);
        r.updateRow();
        r.deleteRow();
        r.acceptChanges();
        assertEquals("null,z;null,b;", rows(st.executeQuery("select n, tx from w order by k")));

        // k alone finds the row whose n is NULL
        r = rowSet("select * from w order by k", url);
        r.setTableName("w");
        ((SybResultSetMetaData)r.getMetaData()).columnTypes[0] = 189;
        r.absolute(2);
        r.updateInt(2, 2);
        r.updateRow();
        r.absolute(1);
        r.deleteRow();
        r.acceptChanges();
        // Row 1 was deleted and row 2 got n = 2.
        assertEquals("2,b;", rows(st.executeQuery("select n, tx from w order by k")));
    }

    @Test
    public void nullMarkersAndChangedValuesRead() throws Exception {
        CachedRowSet r = table("nm", url);
        r.absolute(1);
        r.updateNull("name");
        // (byte)200 is -56 in Java; it reads back as the same byte and reaches the table as 200,
        // as the expected rows show.
        r.updateByte(1, (byte)200);
        r.updateBigDecimal(3, new BigDecimal("1.5"));
        r.updateRow();
        assertNull(r.getString(2));
        assertTrue(r.wasNull());
        // Date and time getters on a NULL string column also return null.
        assertNull(r.getDate(2, Calendar.getInstance()));
        assertNull(r.getTime("name", Calendar.getInstance()));
        assertTrue(r.wasNull());
        assertEquals((byte)200, r.getByte(1));
        assertFalse(r.wasNull());
        // Scale 3 widens 1.5 to 1.500.
        assertEquals(new BigDecimal("1.500"), r.getBigDecimal(3, 3));
        // a NULL set on the insert row is written; an unset column is left out
        r.moveToInsertRow();
        r.updateInt(1, 4);
        r.updateNull(3);
        r.insertRow();
        r.moveToCurrentRow();
        r.acceptChanges();
        // Id 1 became 200 with a NULL name; the inserted id 4 has a NULL name because it was left
        // unset and a NULL amount because it was set so.
        assertEquals("2,n2,2.50;3,n3,3.75;4,null,null;200,null,1.50;", db("nm"));
        try {
            r.getObject(4);
            fail();
        } catch (SQLException e) {
            // The set has three columns, so column 4 is rejected with a message naming the valid
            // range.
            assertTrue(e.getMessage(), e.getMessage().endsWith("between 1 and 3"));
        }
    }
}
