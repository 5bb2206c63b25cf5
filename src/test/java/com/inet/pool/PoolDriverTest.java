/*
 * Tests the pool driver end to end through DriverManager, with a fresh in-memory HSQLDB database
 * for each test so that each pool starts empty. Helpers reach into package state: physical reads
 * the connection under a PoolConnection, count asks PoolDriver.manager for the pool size under the
 * same owner properties that connect builds, and refused asserts that each given call throws an
 * SQLException with an exact state and message. The tests cover wrapper types and identities,
 * connections restored or discarded on close, distributed transactions, pool sizing by the busy
 * peak of a window, wrapping of other exceptions, failover, and handles from one pooled
 * connection.
 */
package com.inet.pool;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.*;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

/**
 * The pool through DriverManager with HSQLDB's driver underneath: its wrappers, connections given
 * back restored or discarded, the pool's size, failover and the handles of a pooled connection.
 */
public class PoolDriverTest {

    /**
     * Static so that it keeps counting across the instances JUnit creates, one for each test
     * method; each setUp takes the next number, giving every test its own database name.
     */
    private static int databases;

    /** A new database a test, so that each test has a pool of its own. */
    private String url;

    /**
     * A call that may throw any exception, so that method references such as con::createStatement
     * can be passed to refused.
     */
    interface Call {
        void run() throws Exception;
    }

    @Before
    public void setUp() throws Exception {
        // Loading each driver class lets it register with DriverManager; the pool URL is the
        // prefix followed by the HSQLDB URL it delegates to.
        Class.forName("com.inet.pool.PoolDriver");
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        url = "jdbc:pool:jdbc:hsqldb:mem:pool" + databases++;
    }

    private Connection open() throws SQLException {
        return DriverManager.getConnection(url, "SA", "");
    }

    private static Connection physical(Connection con) {
        // Works only on connections the pool driver hands out; the test shares the package
        // com.inet.pool so that it can read this field.
        return ((PoolConnection)con).connection;
    }

    /** Count of the connections in this test's pool; its owner is what PoolDriver.connect makes of it. */
    private int count() {
        // The keys must mirror what connect builds from the URL, user and password, with the
        // prefix stripped, so that the count refers to this test's pool.
        Properties owner = new Properties();
        owner.setProperty("user", "SA");
        owner.setProperty("password", "");
        owner.setProperty("url", url.substring(PoolDriver.PREFIX.length()));
        return PoolDriver.manager.getConnectionCount(owner);
    }

    private static void refused(String state, String message, Call... calls) {
        for (Call call : calls) {
            // fail throws an AssertionError, which is not an Exception, so a call that does not
            // throw escapes the catch instead of passing as a refusal.
            try {
                call.run();
                fail("not refused");
            } catch (Exception ex) {
                // A refusal that is not an SQLException fails here with a ClassCastException.
                assertEquals(state, ((SQLException)ex).getSQLState());
                assertEquals(message, ex.getMessage());
            }
        }
    }

    @Test
    public void wrapsEverythingAndRefusesAfterClose() throws Exception {
        Connection con = open();
        Statement st = con.createStatement();
        st.execute("CREATE TABLE t(id INT, name VARCHAR(10))");
        st.execute("CREATE PROCEDURE ins(IN x INT) MODIFIES SQL DATA INSERT INTO t VALUES (x, 'c')");
        PreparedStatement ps = con.prepareStatement("INSERT INTO t VALUES (?, ?)");
        ps.setInt(1, 1);
        ps.setString(2, "p");
        assertEquals(1, ps.executeUpdate());
        CallableStatement cs = con.prepareCall("{call ins(?)}");
        cs.setInt(1, 2);
        cs.execute();
        ResultSet rs = st.executeQuery("SELECT name FROM t ORDER BY id");
        DatabaseMetaData md = con.getMetaData();
        assertTrue(st instanceof PoolStatement && ps instanceof PoolPreparedStatement && cs instanceof PoolCallableStatement);
        assertTrue(rs instanceof PoolResultSet && rs.getMetaData() instanceof PoolResultSetMetaData);
        assertTrue(md instanceof PoolDatabaseMetaData && md.getTables(null, null, "T", null) instanceof PoolResultSet);
        // Each wrapper must return the pool-side object it came from, not the HSQLDB object
        // underneath.
        assertSame(st, rs.getStatement());
        assertSame(con, st.getConnection());
        assertSame(con, cs.getConnection());
        assertSame(con, md.getConnection());
        // getURL reports the pool URL, prefix included.
        assertEquals(url, md.getURL());
        assertTrue(rs.next() && "p".equals(rs.getString(1)) && rs.next() && "c".equals(rs.getString("NAME")));
        assertEquals("NAME", rs.getMetaData().getColumnName(1));
        con.close();
        // After close, every wrapper made from the connection refuses with 08S01, including the
        // result set, its metadata, the database metadata and unwrap.
        refused("08S01", "Connection has already been closed.", con::createStatement, con::getAutoCommit,
                () -> st.execute("SELECT 1 FROM t"), ps::executeQuery, () -> cs.getInt(1), rs::next,
                () -> rs.getMetaData(), md::getURL, () -> con.unwrap(Connection.class));
        assertTrue(con.isClosed());
    }

    @Test
    public void closeGivesThePhysicalConnectionBackRestored() throws Exception {
        Connection con = open();
        con.createStatement().execute("CREATE TABLE t(id INT)");
        Connection physical = physical(con);
        // Captured before the changes so that the reopened connection can be compared with the
        // default.
        int isolation = con.getTransactionIsolation();
        con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        con.setAutoCommit(false);
        con.createStatement().executeUpdate("INSERT INTO t VALUES (1)");
        // Closed with an open transaction and changed settings, which must not outlive the return
        // to the pool.
        con.close();
        con = open();
        // The same physical connection is handed out again, so the restored settings were applied
        // to it rather than to a new one.
        assertSame(physical, physical(con));
        assertEquals(1, count());
        assertEquals(isolation, con.getTransactionIsolation());
        assertTrue(con.getAutoCommit());
        ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM t");
        assertTrue(rs.next());
        // Zero rows shows that the uncommitted insert was rolled back when the connection was
        // returned.
        assertEquals(0, rs.getInt(1));
    }

    @Test
    public void brokenConnectionsAreDiscarded() throws Exception {
        Connection con = open();
        // Procedures that raise SQLState S1T00 and 08S01, used below to break a connection.
        con.createStatement().execute("CREATE PROCEDURE timeout() SIGNAL SQLSTATE 'S1T00'");
        con.createStatement().execute("CREATE PROCEDURE linkfailure() SIGNAL SQLSTATE '08S01'");
        con.close();
        // Each round breaks the connection a different way: a statement raising S1T00, a callable
        // raising 08S01, a cancel, and a close while flagged as executing. Every branch except the
        // cancel must throw an SQLException, or assertTrue(i == 2) fails.
        for (int i = 0; i < 4; i++) {
            con = open();
            Connection physical = physical(con);
            try {
                if (i == 0) {
                    con.createStatement().execute("CALL timeout()");
                } else if (i == 1) {
                    con.prepareCall("{call linkfailure()}").execute();
                } else if (i == 2) {
                    con.createStatement().cancel();
                } else {
                    ((PoolConnection)con).executing = true;
                    con.close();
                }
                assertTrue(i == 2);
            } catch (SQLException ex) {
                assertTrue(i != 2);
            }
            // In each round the physical connection ends closed and the pool holds none.
            con.close();
            assertTrue(physical.isClosed());
            assertEquals(0, count());
        }
    }

    @Test
    public void distributedTransactionIsLeftToTheContainer() throws Exception {
        Connection con = open();
        con.createStatement().execute("CREATE TABLE t(id INT)");
        Connection physical = physical(con);
        con.setAutoCommit(false);
        con.createStatement().executeUpdate("INSERT INTO t VALUES (1)");
        ((PoolConnection)con).distributedTransaction = true;
        String message = "[Pool Driver]This connection is participating in a distributed transaction.";
        // All transaction control is refused with S1000; con.rollback(null) is the Savepoint
        // overload.
        refused("S1000", message, con::commit, con::rollback, () -> con.setAutoCommit(true), () -> con.rollback(null));
        // Unlike true, false is accepted here without a refusal.
        con.setAutoCommit(false);
        con.close();
        // Close leaves the physical connection as it is: auto-commit still off and the insert
        // neither rolled back nor committed, so the same connection still sees one row.
        assertFalse(physical.getAutoCommit());
        ResultSet rs = physical.createStatement().executeQuery("SELECT COUNT(*) FROM t");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
    }

    @Test
    public void surplusIsClosedAndTheFillerRefillsThePool() throws Exception {
        Connection a = open();
        Connection b = open();
        a.close();
        b.close();
        // Saved and restored in finally because manager is static and shared by all tests.
        long window = PoolDriver.manager.window;
        PoolDriver.manager.window = 0;
        try {
            // Every older peak expires at once: the size follows the peak since the call before, 2, then 1.
            open().close();
            Connection c = open();
            Connection physical = physical(c);
            c.close();
            assertEquals(1, count());
            // The surplus connection is closed, not merely dropped from the pool.
            assertTrue(physical.isClosed());
        } finally {
            PoolDriver.manager.window = window;
        }
        a = open();
        b = open();
        // Cancel breaks a, so closing it discards it and only b remains pooled.
        a.createStatement().cancel();
        a.close();
        b.close();
        assertEquals(1, count());
        // The size is still 2: the filler opens the discarded connection again.
        open().close();
        // The filler works asynchronously, so this polls up to 100 times 50 ms, about 5 seconds,
        // before asserting.
        for (int i = 0; i < 100 && count() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, count());
    }

    @Test
    public void waitIndexSuggestsThePeakOfTheWindow() {
        // PoolData is driven directly with explicit times, so expiry is checked without sleeping;
        // the first argument to getWaitIndex, 1000, is the window.
        PoolData data = new PoolData("owner");
        for (int i = 0; i < 3; i++) {
            data.connections.add("c" + i);
        }
        data.available.add("c0");
        data.updateMaxBusy();
        // No entry has expired: the full count, no change.
        assertEquals(3, data.getWaitIndex(1000, 0));
        data.available.add("c1");
        assertEquals(3, data.getWaitIndex(1000, 500));
        // The entry of 0 has expired; the one of 500 is inside the window and holds its peak 2.
        assertEquals(2, data.getWaitIndex(1000, 1000));
        // With nothing available, updateMaxBusy records all three connections busy.
        data.available.clear();
        data.updateMaxBusy();
        data.available.add("c0");
        data.available.add("c1");
        // Everything older has expired, but the peak since the last call was 3.
        assertEquals(3, data.getWaitIndex(1000, 2500));
        // 1500 later the peak of 3 has expired too, leaving 1.
        assertEquals(1, data.getWaitIndex(1000, 4000));
    }

    @Test
    public void nonSqlExceptionsReachTheCallerAsPoolSQLException() throws Exception {
        // The listener class cannot be loaded; the ClassNotFoundException must reach the caller
        // wrapped, keeping its message and its stack trace.
        url += "?failoverListener=no.such.Listener";
        try {
            open();
            fail();
        } catch (PoolSQLException ex) {
            assertEquals("java.lang.ClassNotFoundException: no.such.Listener", ex.getMessage());
            StringWriter out = new StringWriter();
            ex.printStackTrace(new PrintWriter(out, true));
            assertTrue(out.toString().contains("at java.base/java.lang.Class.forName"));
        }
        // A failed open leaves no connection in the pool.
        assertEquals(0, count());
        // Object loads but is not a listener, so the cast fails and is wrapped the same way.
        url = url.replace("no.such.Listener", "java.lang.Object");
        try {
            open();
            fail();
        } catch (PoolSQLException ex) {
            assertTrue(ex.getMessage().startsWith("class java.lang.Object cannot be cast"));
        }
        StringWriter out = new StringWriter();
        // With a null cause, the trace starts with the wrapper's own message.
        new PoolSQLException("without a cause", null).printStackTrace(new PrintWriter(out, true));
        assertTrue(out.toString().startsWith("com.inet.pool.PoolSQLException: without a cause"));
    }

    @Test
    public void failoverReconnectsAndRestoresTheStatements() throws Exception {
        // Turns on the default retry listener with short attempt timings, so that reconnecting
        // ends quickly.
        url += "?useDefaultFailoverListener=true&totalTimeOfAttempts=1&waitTimeToNextAttempt=10";
        Connection con = open();
        assertTrue(((TAFConnection)con).getFailoverListener()[0] instanceof RetryFailoverListener);
        Statement st = con.createStatement();
        st.execute("CREATE TABLE t(id INT)");
        st.execute("CREATE PROCEDURE linkfailure() SIGNAL SQLSTATE '08S01'");
        st.execute("CREATE PROCEDURE ins(IN x INT) MODIFIES SQL DATA INSERT INTO t VALUES (x)");
        // Counts each event under its type as index; the listener returns false only for FO_ERROR
        // events.
        int[] events = new int[4];
        ((TAFConnection)con).addFailoverListener(event -> ++events[event.getType()] > 0 && event.getType() != FailoverEvent.FO_ERROR);
        // Two callable statements: restoring the first must not disturb the restoring of the second.
        CallableStatement cs = con.prepareCall("{call ins(?)}");
        cs.setInt(1, 5);
        CallableStatement second = con.prepareCall("{call ins(?)}");
        second.setInt(1, 6);
        PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM t WHERE id = ?");
        ps.setInt(1, 5);
        Connection physical = physical(con);
        try {
            st.execute("CALL linkfailure()");
            fail();
        } catch (SQLException ex) {
            assertEquals("08S01", ex.getSQLState());
        }
        // Exactly one event each of types 1 and 2, and none of types 0 or 3.
        assertArrayEquals(new int[] { 0, 1, 1, 0 }, events);
        // Failover swapped in a new physical connection, yet the statements made before it still
        // execute.
        assertNotSame(physical, physical(con));
        cs.execute();
        second.execute();
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.next());
        // One row with id 5: the first callable ran once with its parameter restored, and the
        // second did not disturb it.
        assertEquals(1, rs.getInt(1));
    }

    @Test
    public void pooledConnectionHandles() throws Exception {
        Properties props = new Properties();
        props.setProperty("url", url.substring(PoolDriver.PREFIX.length()));
        // A ConnectionPool built directly on the HSQLDB driver, bypassing the pool URL.
        ConnectionPool pool = new ConnectionPool(DriverManager.getDriver(props.getProperty("url")), props);
        Connection first = pool.getConnection();
        Connection second = pool.getConnection();
        // Asking the same pool for a second handle closes the first.
        refused("08S01", "Connection is closed because a new connection was requested from the same javax.sql.PooledConnection.",
                first::createStatement);
        pool.close();
        // Closing the pool also closes the handle still held.
        refused("08S01", "Connection was closed from pool manager.", second::createStatement);
    }
}
