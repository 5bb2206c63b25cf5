/*
 * Tests the driver's callable statements against a local test server, using one connection shared
 * by all tests. start opens that connection and creates the procedures p and pn and the function
 * f, which later tests call; stop closes the connection and the server. The tests check how call
 * escapes are rewritten, that a leading ? receives the return status, how output values map onto
 * registered slots, and what wasNull reports. They also check the S1093 state for indexes outside
 * the markers. The tests only call these objects and never change them, so test order does not
 * matter.
 */
package com.inet.syb;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tds.SybaseStandIn;

/** Callable statements of SybDriver: escapes, return status and output parameters against the stand-in. */
public class SybCallableStatementTest {
   static SybaseStandIn server;
   static String url;
   static Connection c;

   @BeforeClass
   public static void start() throws Exception {
      // Port 0 is passed, and the port actually used is read back with getPort to build the URL.
      server = new SybaseStandIn(0);
      server.start();
      Class.forName("com.inet.syb.SybDriver");
      url = "jdbc:syb://127.0.0.1:" + server.getPort() + "?user=sa&password=";
      c = DriverManager.getConnection(url);
      Statement st = c.createStatement();
      // p writes 2 * a into b. pn sets b to NULL, v to 'x' followed by a, and d to 1.25, so it
      // yields a NULL, a string and a decimal output.
      st.executeUpdate("CREATE PROCEDURE p(IN a INT, OUT b INT) BEGIN ATOMIC SET b = a * 2; END");
      st.executeUpdate("CREATE PROCEDURE pn(IN a INT, OUT b INT, OUT v VARCHAR(20), OUT d DECIMAL(10,2)) "
            + "BEGIN ATOMIC SET b = NULL; SET v = 'x' || a; SET d = 1.25; END");
      // f returns a + 1, and the tests read that value as the return status.
      st.executeUpdate("CREATE FUNCTION f(a INT) RETURNS INT RETURN a + 1");
   }

   @AfterClass
   public static void stop() throws SQLException {
      c.close();
      server.stop();
   }

   @Test
   public void escapesRunAsSybaseSql() throws SQLException {
      assertEquals("exec p ?, ?", c.nativeSQL("{call p(?, ?)}"));
      // The leading ? becomes the marker right after exec, so the return status takes parameter
      // slot 1.
      assertEquals("exec ? f ?", c.nativeSQL("{? = call f(?)}"));
      String insert = "insert into e values ({d '2021-03-04'}, {t '05:06:07'}, {ts '2021-03-04 05:06:07'}, {fn ucase('ab')})";
      // Date, time and timestamp escapes become plain quoted literals, and fn ucase becomes upper.
      // The same text is then executed to show that the server accepts the rewritten SQL.
      assertEquals("insert into e values ('2021-03-04', '05:06:07', '2021-03-04 05:06:07', upper('ab'))", c.nativeSQL(insert));
      Statement st = c.createStatement();
      st.executeUpdate("create table e(d date, t time, ts timestamp, s varchar(9))");
      assertEquals(1, st.executeUpdate(insert));
      ResultSet rs = st.executeQuery("select {fn lcase(s)}, t, ts from e where d = {d '2021-03-04'}");
      assertTrue(rs.next());
      assertEquals("ab", rs.getString(1));
      assertEquals(Time.valueOf("05:06:07"), rs.getTime(2));
      assertEquals(Timestamp.valueOf("2021-03-04 05:06:07"), rs.getTimestamp(3));
   }

   @Test
   public void returnStatusAndOutputParameters() throws SQLException {
      // Slot 1 is the return status, so pn's four arguments are indexes 2 to 5.
      CallableStatement cs = c.prepareCall("{? = call pn(?, ?, ?, ?)}");
      cs.registerOutParameter(1, Types.INTEGER);
      cs.setInt(2, 5);
      cs.registerOutParameter(3, Types.INTEGER);
      cs.registerOutParameter(4, Types.VARCHAR);
      cs.registerOutParameter(5, Types.DECIMAL, 2);
      assertFalse(cs.execute());
      // pn has no RETURN, so the status is 0, and wasNull confirms it is a real 0.
      assertEquals(0, cs.getInt(1));
      assertFalse(cs.wasNull());
      // b was set to NULL. getInt yields 0, and only wasNull tells it apart from a real 0.
      assertEquals(0, cs.getInt(3));
      assertTrue(cs.wasNull());
      assertNull(cs.getObject(3));
      assertEquals("x5", cs.getString(4));
      assertFalse(cs.wasNull());
      // The decimal was registered with scale 2. BigDecimal.equals compares scale as well, so 1.25
      // must arrive with exactly two digits.
      assertEquals(new BigDecimal("1.25"), cs.getBigDecimal(5));
   }

   @Test
   public void moreOutputValuesThanMarkedWarnConnection() throws SQLException {
      SybCallableStatement cs = (SybCallableStatement) c.prepareCall("{call p(?, ?)}");
      cs.setInt(1, 21);
      // Only slot 1 is marked, although p has its output b as its second argument.
      cs.registerOutParameter(1, Types.INTEGER);
      c.clearWarnings();
      // the server is asked for both values while the statement marks only the first
      SybConnection sc = (SybConnection) c;
      synchronized (sc) {
         cs.resetState();
         sc.sendRpc(cs.commandType, cs.parameters, cs.encodedParameterNames, cs.parameterLengths, cs.parameterTypes,
               new boolean[] { false, true, false, true }, 4, 0, true);
         sc.readResponse(cs, null, null);
      }
      // The surplus value has no marked slot. Parameter 1 keeps the input 21, parameter 2 stays
      // null, and a single warning is put on the connection.
      assertEquals(21, cs.getInt(1));
      assertNull(cs.getObject(2));
      assertEquals("[SybDriver] Too many output values from server.", c.getWarnings().getMessage());
      assertNull(c.getWarnings().getNextWarning());
   }

   @Test
   public void callThroughPool() throws Exception {
      Class.forName("com.inet.pool.PoolDriver");
      // Prefixing jdbc:pool: to the driver URL opens the connection through the pool driver. Calls
      // and output parameters must pass through it unchanged.
      Connection pc = DriverManager.getConnection("jdbc:pool:" + url);
      try {
         CallableStatement cs = pc.prepareCall("{? = call p(?, ?)}");
         cs.setInt(2, 4);
         cs.registerOutParameter(3, Types.INTEGER);
         cs.execute();
         // p sets no status, so slot 1 reads 0. b = 4 * 2 = 8.
         assertEquals(0, cs.getInt(1));
         assertEquals(8, cs.getInt(3));
      } finally {
         pc.close();
      }
   }

   @Test
   public void returnStatusOnlyWhilePending() throws SQLException {
      // pending: the function's value is the return status
      CallableStatement cs = c.prepareCall("{? = call f(?)}");
      cs.setInt(2, 41);
      cs.execute();
      // f(41) = 42 comes back as the status and fills the leading marker.
      assertEquals(42, cs.getInt(1));
      // not pending: the status is dropped, the marked input comes back in its own slot
      cs = c.prepareCall("{call f(?)}");
      cs.setInt(1, 41);
      cs.registerOutParameter(1, Types.INTEGER);
      cs.execute();
      // getInt(1) returns the input 41, not f's 42.
      assertEquals(41, cs.getInt(1));
      // a prepared statement takes the status too, and the connection stays usable
      PreparedStatement ps = c.prepareStatement("{? = call f(?)}");
      ps.setInt(2, 1);
      // The call produces no result set, so execute returns false.
      assertFalse(ps.execute());
      cs.execute();
      assertEquals(41, cs.getInt(1));
   }

   @Test
   public void outputSlotsSkippedWhenNotMarked() throws SQLException {
      CallableStatement cs = c.prepareCall("{call pn(?, ?, ?, ?)}");
      cs.setInt(1, 7);
      cs.registerOutParameter(3, Types.VARCHAR);
      cs.execute();
      assertEquals("x7", cs.getString(3));
      // Parameter 2 was never marked, yet reading it gives null with wasNull true rather than an
      // error.
      assertNull(cs.getString(2));
      assertTrue(cs.wasNull());
      // pn has four markers, so 0 and 5 are out of range and both reads fail with S1093.
      for (int index : new int[] { 0, 5 }) {
         try {
            cs.getInt(index);
            fail();
         } catch (SQLException e) {
            assertEquals("S1093", e.getSQLState());
         }
      }
      try {
         // Registering an out-of-range index fails with the same state.
         cs.registerOutParameter(5, Types.INTEGER);
         fail();
      } catch (SQLException e) {
         assertEquals("S1093", e.getSQLState());
      }
   }
}
