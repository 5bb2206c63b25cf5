/*
 * Tests the driver's server-side cursors on one shared connection. The helper table rebuilds a
 * table of numbered rows, and rows drains a result set into id:v text from the current position
 * onward. fetchOn sends one raw fetch request on a result set's cursor, which shows whether the
 * server still holds that cursor. fails checks that a call throws with a given SQL state. The
 * tests cover what opens a cursor (fetch size, cursor name, alwaysUseCursor, FOR UPDATE, prepared
 * statements), block-wise fetching, scrolling, and updates and deletes through the cursor.
 */
package com.inet.syb;

import static org.junit.Assert.*;

import java.sql.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tds.SybaseStandIn;

/**
 * Server cursors: fetch size, cursor names, updatable, prepared and scrollable result sets, then
 * opening a cursor, fetching its blocks and positioned updates in detail.
 */
public class SybCursorTest {

    private static SybaseStandIn server;
    private static String url;
    private static Connection con;

    @BeforeClass
    public static void start() throws Exception {
        server = new SybaseStandIn(0);
        server.start();
        Class.forName("com.inet.syb.SybDriver");
        url = "jdbc:syb://127.0.0.1:" + server.getPort() + "?user=sa&password=";
        con = DriverManager.getConnection(url);
    }

    @AfterClass
    public static void stop() throws Exception {
        con.close();
        server.stop();
    }

    // a new table with the rows (i, 'v' + i) for i = 1 ... rows
    private static void table(String name, int rows) throws SQLException {
        Statement st = con.createStatement();
        // Dropping first lets a test rebuild its table from scratch on the shared connection.
        st.executeUpdate("drop table " + name + " if exists");
        st.executeUpdate("create table " + name + " (id int primary key, v varchar(10))");
        for (int i = 1; i <= rows; i++)
            st.executeUpdate("insert into " + name + " values (" + i + ", 'v" + i + "')");
    }

    // the rows that are left as "id:v ..."
    private static String rows(ResultSet rs) throws SQLException {
        StringBuilder sb = new StringBuilder();
        while (rs.next())
            sb.append(rs.getInt(1)).append(rs.getMetaData().getColumnCount() > 1 ? ":" + rs.getString(2) : "").append(' ');
        return sb.toString().trim();
    }

    private static String tableRows(String name) throws SQLException {
        return rows(con.createStatement().executeQuery("select * from " + name + " order by id"));
    }

    // a CURFETCH on the cursor of the result set: an error once the server closed it
    private static void fetchOn(ResultSet rs) throws SQLException {
        SybResultSet r = (SybResultSet) rs;
        // createNext builds a fetch request for this cursor. The request is sent as a raw RPC, and
        // a server error surfaces from readResponse as an SQLException.
        SybPacket fetch = r.cursor.createNext();
        fetch.type = -126;
        r.connection.sendRpc((byte) 15, new Object[] {fetch}, null, new int[] {-12340}, new int[] {-12340}, null, 1, -1, true);
        r.connection.readResponse(null, null, r);
    }

    private static void fails(String state, Callable c) throws Exception {
        try {
            c.call();
            fail("no " + state);
        } catch (SQLException e) {
            assertEquals(state, e.getSQLState());
        }
    }

    interface Callable {
        Object call() throws Exception;
    }

    @Test
    public void fetchSizeReadsBlocksAndCloseClosesTheCursor() throws Exception {
        table("c1", 7);
        Statement st = con.createStatement();
        st.setFetchSize(3);
        ResultSet rs = st.executeQuery("select id, v from c1 order by id");
        assertTrue(rs.next());
        assertEquals(6, ((SybResultSet) rs).rowData.size()); // one block of 3 rows, 2 cells each
        // Row 1 is current, so rows starts at row 2. The 7 rows arrive in blocks of 3, 3 and 1.
        assertEquals("2:v2 3:v3 4:v4 5:v5 6:v6 7:v7", rows(rs));
        // After all rows are read, the cursor still exists on the server, so this fetch succeeds.
        // After close, the same fetch fails with 34000.
        fetchOn(rs);
        rs.close();
        fails("34000", () -> { fetchOn(rs); return null; });
    }

    @Test
    public void cursorNameAndAlwaysUseCursorOpenCursors() throws Exception {
        table("c2", 2);
        Statement st = con.createStatement();
        st.setCursorName("named");
        ResultSet rs = st.executeQuery("select id from c2 order by id");
        // A cursor name alone is enough to make the query run through a cursor of that name.
        assertEquals("named", rs.getCursorName());
        assertNotNull(((SybResultSet) rs).cursor);
        assertEquals("1 2", rows(rs));
        try (Connection always = DriverManager.getConnection(url + "&alwaysUseCursor=true")) {
            rs = always.createStatement().executeQuery("select id from c2 order by id");
            assertNotNull(((SybResultSet) rs).cursor);
            // With alwaysUseCursor and no fetch size set, the fetch size reported is 128.
            assertEquals(128, rs.getFetchSize());
            assertEquals("1 2", rows(rs));
        }
        // 1009 is neither CONCUR_READ_ONLY (1007) nor CONCUR_UPDATABLE (1008), so S1108 is
        // expected.
        fails("S1108", () -> con.createStatement(ResultSet.TYPE_FORWARD_ONLY, 1009).executeQuery("select id from c2"));
        // a cursor that the server refuses leaves no row limit behind on the connection
        Statement limited = con.createStatement();
        limited.setMaxRows(1);
        limited.setCursorName("refused");
        fails("42501", () -> limited.executeQuery("select id from nosuch"));
        // Both rows come back, which shows the refused cursor left no 1-row limit on the
        // connection.
        assertEquals("1 2", rows(con.createStatement().executeQuery("select id from c2 order by id")));
    }

    @Test
    public void updatableResultSetUpdatesAndDeletesRows() throws Exception {
        table("c3", 4);
        // FOR UPDATE alone makes the result set updatable.
        ResultSet rs = con.createStatement().executeQuery("select id, v from c3 where id < 4 for update");
        assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
        rs.next();
        rs.next();
        // Row 2 gets v = 'new' and its key becomes 20, then row 3 is deleted. Row 4 lies outside
        // the query, so the table reads 1, 4, 20 in id order.
        rs.updateString("v", "new");
        rs.updateInt(1, 20);
        rs.updateRow();
        rs.next();
        rs.deleteRow();
        rs.close();
        assertEquals("1:v1 4:v4 20:new", tableRows("c3"));
        ResultSet ro = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
                .executeQuery("select id from c3");
        ro.next();
        // A read-only result set refuses both updates and deletes with S1000.
        fails("S1000", () -> { ro.updateInt(1, 5); return null; });
        fails("S1000", () -> { ro.deleteRow(); return null; });
    }

    @Test
    public void preparedStatementRunsThroughACursor() throws Exception {
        table("c4", 5);
        // The bound values exclude id 1 and v3, which leaves 2, 4 and 5, read in blocks of 2.
        PreparedStatement ps = con.prepareStatement("select id, v from c4 where id > ? and v <> ? order by id");
        ps.setFetchSize(2);
        ps.setInt(1, 1);
        ps.setString(2, "v3");
        ResultSet rs = ps.executeQuery();
        assertNotNull(((SybResultSet) rs).cursor);
        assertEquals("2:v2 4:v4 5:v5", rows(rs));
    }

    @Test
    public void scrollableResultSetMoves() throws Exception {
        table("c5", 5);
        Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        st.setFetchSize(2);
        ResultSet rs = st.executeQuery("select id from c5 order by id");
        // Fetch size 2 spreads the 5 rows over three blocks, so the moves below cross block
        // boundaries.
        assertTrue(rs.isBeforeFirst());
        assertTrue(rs.last());
        assertEquals(5, rs.getInt(1));
        assertEquals(5, rs.getRow());
        assertTrue(rs.previous());
        assertEquals(4, rs.getInt(1));
        assertTrue(rs.first());
        assertEquals(1, rs.getInt(1));
        // absolute(4) then relative(-2) lands on row 2.
        assertTrue(rs.absolute(4));
        assertTrue(rs.relative(-2));
        assertEquals(2, rs.getInt(1));
        // absolute(-2) counts from the end, which is row 4 of 5.
        assertTrue(rs.absolute(-2));
        assertEquals(4, rs.getInt(1));
        // From row 4, relative(2) passes row 5 and leaves the cursor after the last row, returning
        // false.
        assertFalse(rs.relative(2));
        assertTrue(rs.isAfterLast());
        assertTrue(rs.previous());
        assertTrue(rs.isLast());
        // absolute(0) places the cursor before the first row, so previous also fails. absolute(9)
        // lies beyond row 5.
        assertFalse(rs.absolute(0));
        assertFalse(rs.previous());
        assertFalse(rs.absolute(9));
        rs.beforeFirst();
        assertEquals("1 2 3 4 5", rows(rs));
    }

    @Test
    public void fetchingEndsAtAnEmptyOrShortBlockAndKeepsTheCurrentRow() throws Exception {
        table("c6", 6);
        Statement st = con.createStatement();
        st.setFetchSize(3);
        ResultSet forwardOnly = st.executeQuery("select id from c6 order by id");
        forwardOnly.next();
        forwardOnly.next();
        forwardOnly.next();
        // Three rows with fetch size 3 use up the first block. isLast has to fetch the next block
        // to answer, yet row 3 stays current.
        assertFalse(forwardOnly.isLast()); // reads the next block, keeps the current row
        assertEquals(3, forwardOnly.getInt(1));
        assertEquals("4 5 6", rows(forwardOnly)); // the third block is empty
        assertFalse(forwardOnly.next());
        assertTrue(forwardOnly.isAfterLast());
        // previous on a forward-only result set fails with S1106.
        fails("S1106", () -> forwardOnly.previous());
        ResultSet rs = st.executeQuery("select id from c6 where id > 4 order by id");
        assertTrue(rs.next());
        assertTrue(rs.next());
        // Only rows 5 and 6 match. Because that block is shorter than 3, row 6 is known to be last
        // without another fetch.
        assertTrue(rs.isLast()); // a short block
        rs = st.executeQuery("select id from c6 where id > 9");
        // An empty result is never before the first row.
        assertFalse(rs.isBeforeFirst());
        assertFalse(rs.next());
        fails("42501", () -> st.executeQuery("select id from nowhere"));
        // a new query closes the cursor of the last one
        st.setCursorName("again");
        // The second query on the same statement closes first's cursor, so fetching on it fails
        // with 34000.
        ResultSet first = st.executeQuery("select id from c6 order by id");
        assertEquals("1 2 3 4 5 6", rows(st.executeQuery("select id from c6 order by id")));
        fails("34000", () -> { fetchOn(first); return null; });
    }

    @Test
    public void positionedUpdatesMoveTheServersCursorToTheCurrentRow() throws Exception {
        table("c7", 6);
        // blocks of 128 rows: the cursor stands on the block's last row
        ResultSet rs = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE)
                .executeQuery("select id, v from c7");
        rs.next();
        rs.next();
        // Row 2 gets v = 'two'.
        rs.updateObject(2, "two");
        rs.updateRow();
        rs.next();
        rs.updateNull(2);
        // cancelRowUpdates drops the pending null for row 3, so the following updateRow sends
        // nothing.
        rs.cancelRowUpdates();
        rs.updateRow(); // nothing to update
        rs.next();
        rs.deleteRow();
        // Row 4 was deleted, so the next row is 5.
        assertTrue(rs.next());
        assertEquals(5, rs.getInt(1));
        // One next reaches row 6 and the second runs past it, so the expression is false.
        assertFalse(rs.next() && rs.next());
        // After the last row there is no current row, which gives 24000.
        fails("24000", () -> { rs.updateRow(); return null; });
        Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
        st.setFetchSize(2);
        ResultSet scroll = st.executeQuery("select id, v from c7");
        scroll.absolute(2);
        scroll.first();
        scroll.updateNull(2);
        scroll.updateRow(); // moves the cursor back to row 1: the next block is fetched by its number
        // Row 3 lies in the second block, and its id becomes 30.
        scroll.absolute(3);
        scroll.updateBigDecimal(1, new java.math.BigDecimal("30"));
        scroll.updateRow();
        // rows continues after row 3, and row 4 was deleted earlier, so only 5 and 6 remain.
        assertEquals("5:v5 6:v6", rows(scroll));
        // Row 1 now has v null, row 2 has v two, row 3 became id 30 and row 4 is gone.
        assertEquals("1:null 2:two 5:v5 6:v6 30:v3", tableRows("c7"));
    }
}
