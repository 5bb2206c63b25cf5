/*
 * Tests the driver's connection, plain statements, escapes and metadata against a local test
 * server that is started once for the class. Most tests open their own connection through connect,
 * which appends the user, an empty password and any extra URL options, and close it with
 * try-with-resources. expect runs a Call and checks that it throws with a given SQL state and a
 * message fragment. The state "any" skips the state check, and null demands that the exception has
 * no state. The slow procedure created in start runs Thread.sleep for the given number of
 * milliseconds, which gives the timeout and cancel test a call that takes time.
 */
package com.inet.syb;

import static org.junit.Assert.*;

import java.sql.*;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tds.SybaseStandIn;

/** The connection and plain statements of SybDriver against the stand-in server. */
public class SybConnectionTest {
   static SybaseStandIn server;
   static String url;

   @BeforeClass
   public static void start() throws Exception {
      server = new SybaseStandIn(0);
      server.start();
      Class.forName("com.inet.syb.SybDriver");
      // The URL has no query part, because connect and each test add their own options.
      url = "jdbc:syb://127.0.0.1:" + server.getPort();
      try (Connection c = connect("")) {
         // slow(ms) is bound to java.lang.Thread.sleep, so exec slow 3000 keeps the server busy
         // for about three seconds.
         c.createStatement().executeUpdate("create procedure slow(in ms bigint) language java no sql "
               + "external name 'CLASSPATH:java.lang.Thread.sleep'");
      }
   }

   @AfterClass
   public static void stop() {
      server.stop();
   }

   static Connection connect(String more) throws SQLException {
      return DriverManager.getConnection(url + "?user=sa&password=" + more);
   }

   static void expect(String state, String message, Call r) {
      try {
         r.run();
         fail("no exception");
      } catch (SQLException e) {
         // Any state other than "any", including null, must equal getSQLState. The exception
         // message is shown if the check fails.
         if (!"any".equals(state))
            assertEquals(e.getMessage(), state, e.getSQLState());
         assertTrue(e.getMessage(), e.getMessage().contains(message));
      }
   }

   interface Call {
      void run() throws SQLException;
   }

   @Test
   public void loginIsRefusedWithTheServersMessage() throws Exception {
      try (Connection c = connect("")) {
         // A fresh connection reports PUBLIC as its catalog.
         assertEquals("PUBLIC", c.getCatalog());
      }
      try {
         // The login is refused. The server's error number 4002 and its text reach the caller in
         // the SQLException.
         DriverManager.getConnection(url, "sa", "wrong");
         fail();
      } catch (SQLException e) {
         assertEquals(4002, e.getErrorCode());
         assertTrue(e.getMessage(), e.getMessage().contains("invalid authorization"));
      }
   }

   @Test
   public void updateCountsAndRows() throws Exception {
      try (Connection c = connect("")) {
         Statement st = c.createStatement();
         // DDL reports 0 changed rows.
         assertEquals(0, st.executeUpdate("create table j2(a int primary key, b varchar(10), c decimal(5,2))"));
         assertEquals(1, st.executeUpdate("insert into j2 values (1, 'one', 1.25)"));
         assertEquals(1, st.executeUpdate("insert into j2 values (2, null, null)"));
         // An update without a where clause touches both rows, including the one holding nulls.
         assertEquals(2, st.executeUpdate("update j2 set c = c"));
         ResultSet rs = st.executeQuery("select * from j2 order by a");
         assertTrue(rs.next());
         // Unquoted names are stored upper-case, so the column is found under the label B and
         // named A in the metadata.
         assertEquals("one", rs.getString("B"));
         assertEquals(new java.math.BigDecimal("1.25"), rs.getBigDecimal(3));
         assertTrue(rs.next());
         assertNull(rs.getString(2));
         assertTrue(rs.wasNull());
         assertFalse(rs.next());
         ResultSetMetaData md = rs.getMetaData();
         assertEquals("A", md.getColumnName(1));
         assertEquals(Types.INTEGER, md.getColumnType(1));
         // a is the primary key, so it is reported as not nullable, while b is nullable.
         assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(1));
         assertEquals(ResultSetMetaData.columnNullable, md.isNullable(2));
         // Precision 5 and scale 2 come from decimal(5,2).
         assertEquals(5, md.getPrecision(3));
         assertEquals(2, md.getScale(3));
         assertEquals(1, st.executeUpdate("delete from j2 where a = 2"));
      }
   }

   @Test
   public void batchTextGivesItsResultsInOrder() throws Exception {
      try (Connection c = connect("")) {
         Statement st = c.createStatement();
         st.executeUpdate("create table j3(a int)");
         // The first result is the insert's update count, so execute returns false.
         assertFalse(st.execute("insert into j3 values (1); select a from j3; update j3 set a = 2; select a from j3"));
         assertEquals(1, st.getUpdateCount());
         assertTrue(st.getMoreResults());
         ResultSet rs = st.getResultSet();
         assertTrue(rs.next());
         assertEquals(1, rs.getInt(1));
         // getMoreResults returns false when the next result is an update count, which must then
         // be read with getUpdateCount.
         assertFalse(st.getMoreResults());
         assertEquals(1, st.getUpdateCount());
         assertTrue(st.getMoreResults());
         rs = st.getResultSet();
         assertTrue(rs.next());
         assertEquals(2, rs.getInt(1));
         assertFalse(st.getMoreResults());
         // The end of the results shows as getMoreResults false together with an update count of
         // -1.
         assertEquals(-1, st.getUpdateCount());
      }
   }

   @Test
   public void errorsAndWarnings() throws Exception {
      try (Connection c = connect("")) {
         Statement st = c.createStatement();
         st.executeUpdate("create table j4(a int primary key)");
         st.executeUpdate("insert into j4 values (1)");
         try {
            // the error of the second statement stops the batch; the count of the first is read
            st.execute("insert into j4 values (2); insert into j4 values (1); insert into j4 values (3)");
            fail();
         } catch (SQLException e) {
            // Error 104 with state 23505 comes from the duplicate key 1 in the second insert.
            assertEquals(104, e.getErrorCode());
            assertEquals("23505", e.getSQLState());
            assertTrue(e.getMessage().contains("unique constraint"));
         }
         // The first insert's row 2 was kept and the third insert never ran, so exactly two rows
         // exist.
         assertEquals(2, st.executeUpdate("update j4 set a = a"));
         // PRINT output arrives as a warning on the statement that ran it, and the connection gets
         // none.
         st.execute("PRINT 'hello'");
         assertEquals("hello", st.getWarnings().getMessage());
         assertNull(c.getWarnings());
         // executeQuery on an update must fail. Only the message is checked, not the state.
         expect("any", "No result sets were produced", () -> st.executeQuery("update j4 set a = a"));
         // executeUpdate on a query fails with an exception that carries no SQL state.
         expect(null, "A ResultSet was produced", () -> st.executeUpdate("select a from j4"));
         // without a statement the message goes to the connection
         SybConnection sc = (SybConnection) c;
         sc.sendString((byte) 1, "PRINT 'to the connection'");
         sc.readResponse(null, null, null);
         assertEquals("to the connection", c.getWarnings().getMessage());
         // clearWarnings empties the connection's warning chain.
         c.clearWarnings();
         assertNull(c.getWarnings());
      }
   }

   @Test
   public void limitsTimeoutAndCancel() throws Exception {
      try (Connection c = connect("")) {
         Statement st = c.createStatement();
         st.executeUpdate("create table j5(a int, t clob)");
         st.executeUpdate("insert into j5 values (1, 'abcdefgh'); insert into j5 values (2, 'x')");
         // A limit of 1 row ends the result after the first row, although the table holds two.
         st.setMaxRows(1);
         ResultSet rs = st.executeQuery("select a from j5");
         assertTrue(rs.next());
         assertFalse(rs.next());
         // 0 lifts the limit again, and the update reports both rows.
         st.setMaxRows(0);
         assertEquals(2, st.executeUpdate("update j5 set a = a"));
         // A field size of 3 cuts the clob 'abcdefgh' down to abc.
         st.setMaxFieldSize(3);
         rs = st.executeQuery("select t from j5 where a = 1");
         rs.next();
         assertEquals("abc", rs.getString(1));

         // With a 1 second timeout, the 3000 ms sleep must fail with S1T00. The elapsed time of
         // under 2500 ms shows that the driver stopped waiting early instead of waiting the call
         // out.
         st.setQueryTimeout(1);
         long start = System.currentTimeMillis();
         expect("S1T00", "timeout", () -> st.execute("exec slow 3000"));
         assertTrue(System.currentTimeMillis() - start < 2500);
         st.setQueryTimeout(0);

         // A second thread calls cancel after 300 ms, while the main thread is blocked in slow
         // 3000, so execute fails with S1008.
         Thread canceller = new Thread(() -> {
            try {
               Thread.sleep(300);
               st.cancel();
            } catch (Exception e) {
               throw new RuntimeException(e);
            }
         });
         canceller.start();
         expect("S1008", "cancelled", () -> st.execute("exec slow 3000"));
         // join waits for the canceller before the test goes on.
         canceller.join();
         // an attention while nothing runs is answered before the next request
         st.cancel();
         assertEquals(2, st.executeUpdate("update j5 set a = a"));
      }
   }

   @Test
   public void executeBatch() throws Exception {
      try (Connection c = connect("")) {
         Statement st = c.createStatement();
         st.executeUpdate("create table j6(a int)");
         st.addBatch("insert into j6 values (1)");
         st.addBatch("update j6 set a = 2");
         // Each entry changes one row, so the counts are 1 and 1.
         assertArrayEquals(new int[] { 1, 1 }, st.executeBatch());
         st.addBatch("insert into j6 values (3)");
         // The table nothing does not exist, so this second entry fails with 42501. The counts
         // array holds only the count of the entry before it.
         st.addBatch("insert into nothing values (1)");
         st.addBatch("insert into j6 values (4)");
         try {
            st.executeBatch();
            fail();
         } catch (BatchUpdateException e) {
            assertArrayEquals(new int[] { 1 }, e.getUpdateCounts());
            assertEquals("42501", e.getSQLState());
         }
      }
   }

   @Test
   public void closeStatementAndConnection() throws Exception {
      Connection c = connect("");
      Statement st = c.createStatement();
      st.close();
      // Using a closed statement fails with no SQL state.
      expect(null, "Statement is closed.", () -> st.execute("select 1 from j6"));
      c.close();
      assertTrue(c.isClosed());
      // A closed connection refuses to create statements with 08003.
      expect("08003", "Connection is closed", () -> c.createStatement());
      // Closing an already closed connection must not throw.
      c.close();
   }

   @Test
   public void brokenLinkIs08S01() throws Exception {
      // A separate server is used, so stopping it leaves the class's shared server running for the
      // other tests.
      SybaseStandIn other = new SybaseStandIn(0);
      other.start();
      Connection c = DriverManager.getConnection("jdbc:syb://127.0.0.1:" + other.getPort() + "?user=sa&password=");
      other.stop();
      // The first request after the server is gone fails with 08S01, and that failure also marks
      // the connection closed.
      expect("08S01", "Communication link failure", () -> c.createStatement().executeUpdate("create table x(a int)"));
      assertTrue(c.isClosed());
   }

   @Test
   public void urlAndProperties() throws Exception {
      // A URL with another subprotocol yields null rather than an exception, so DriverManager can
      // try other drivers.
      assertNull(new SybDriver().connect("jdbc:other://127.0.0.1:1", null));
      // A non-numeric port fails with 08001.
      expect("08001", "Invalid port", () -> DriverManager.getConnection("jdbc:syb://127.0.0.1:x"));
      // The queryTimeout and alwaysUseCursor URL options become the default timeout of new
      // statements and a flag on the connection.
      try (Connection c = connect("&queryTimeout=7&alwaysUseCursor=true")) {
         assertEquals(7, c.createStatement().getQueryTimeout());
         assertTrue(((SybConnection) c).alwaysUseCursor);
         // Schema j8 is created here, so the database=J8 option below names an existing schema,
         // stored upper-case.
         c.createStatement().execute("create schema j8");
      }
      try (Connection c = connect("&database=J8")) {
         assertEquals("J8", c.getCatalog());
      }
   }

   @Test
   public void autoCommitCommitAndRollback() throws Exception {
      // The second connection sees only committed rows.
      try (Connection c = connect(""); Connection other = connect("")) {
         Statement st = c.createStatement();
         st.executeUpdate("create table t71(a int)");
         c.setAutoCommit(false);
         assertFalse(c.getAutoCommit());
         st.executeUpdate("insert into t71 values (1)");
         c.rollback();
         st.executeUpdate("insert into t71 values (2)");
         c.commit();
         st.executeUpdate("insert into t71 values (3)");
         c.setAutoCommit(true); // commits
         ResultSet rs = other.createStatement().executeQuery("select sum(a) from t71");
         rs.next();
         // 2 + 3 = 5: the rolled-back 1 is missing. The 3 is visible only because switching back
         // to auto-commit committed it.
         assertEquals(5, rs.getInt(1));
      }
   }

   @Test
   public void connectionState() throws Exception {
      try (Connection c = connect("")) {
         assertEquals(Connection.TRANSACTION_READ_COMMITTED, c.getTransactionIsolation());
         c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
         assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
         // 3 matches no JDBC isolation constant, so S1009 is expected.
         expect("S1009", "isolation", () -> c.setTransactionIsolation(3));
         c.createStatement().execute("create schema j72");
         // setCatalog changes the default schema, so the next table is created in J72.
         c.setCatalog("J72");
         assertEquals("J72", c.getCatalog());
         c.createStatement().executeUpdate("create table t72(a int)"); // in J72
         c.setCatalog("PUBLIC");
         // Back in PUBLIC, t72 is not found, and the message names it in upper case as T72.
         expect("42501", "T72", () -> c.createStatement().executeQuery("select a from t72"));
         c.setReadOnly(true);
         assertTrue(c.isReadOnly());
         HashMap map = new HashMap();
         map.put("T", String.class);
         c.setTypeMap(map);
         // The type map passed in comes back equal to the one set.
         assertEquals(map, c.getTypeMap());
         assertEquals("exec p ?, ?", c.nativeSQL("{call p(?, ?)}"));
         assertFalse(c.isClosed());
      }
   }

   @Test
   public void databaseMetaData() throws Exception {
      try (Connection c = connect("")) {
         DatabaseMetaData md = c.getMetaData();
         // getURL returns the full URL, including the query part.
         assertEquals(url + "?user=sa&password=", md.getURL());
         assertEquals("sa", md.getUserName());
         assertSame(c, md.getConnection());
         assertEquals("SybDriver", md.getDriverName());
         assertEquals("1.0", md.getDriverVersion());
         // The product name and version are the ones the test server reports at login.
         assertEquals("StandIn", md.getDatabaseProductName());
         assertEquals("2.7.4.0", md.getDatabaseProductVersion());
         // getTables is not supported and fails with IM001.
         expect("IM001", "Function not supported", () -> md.getTables(null, null, null, null));
      }
   }

   @Test
   public void escapes() throws Exception {
      try (Connection c = connect("")) {
         // A call without an argument list becomes exec and the bare name.
         assertEquals("exec p", c.nativeSQL("{call p}"));
         assertEquals("select '2020-01-02', '10:11:12', '2020-01-02 10:11:12' from t",
               c.nativeSQL("select {d '2020-01-02'}, {t '10:11:12'}, {ts '2020-01-02 10:11:12'} from t"));
         // Escapes may nest, and braces inside a quoted literal are left as they are.
         assertEquals("select upper(lower(a)), '{d x}' from t", c.nativeSQL("select {fn ucase({fn lcase(a)})}, '{d x}' from t"));
         // A missing closing brace and an unknown keyword both fail with S1009, each with its own
         // message.
         expect("S1009", "Unbalanced", () -> c.nativeSQL("select {fn ucase(a) from t"));
         expect("S1009", "Unknown escape", () -> c.nativeSQL("{x}"));
         SybStatement st = (SybStatement) c.createStatement();
         // processEscapes also records state on the statement: a leading ? sets
         // returnStatusPending.
         assertEquals("exec ? p ?", ((SybConnection) c).processEscapes("{? = call p(?)}", st, false));
         assertTrue(st.returnStatusPending);
         ((SybConnection) c).processEscapes("select a from t for update", st, true);
         // When the third argument is true, a trailing FOR UPDATE sets useCursor. With false it
         // stays unset, and FOR UPDATE inside a quoted literal does not count.
         assertTrue(st.useCursor);
         ((SybConnection) c).processEscapes("select a from t for update", st, false);
         assertFalse(st.useCursor);
         ((SybConnection) c).processEscapes("select 'for update' from t", st, true);
         assertFalse(st.useCursor);
      }
   }
}
