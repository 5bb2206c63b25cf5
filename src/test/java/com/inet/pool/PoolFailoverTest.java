/*
 * Runs the pool driver over SybDriver against a SybaseStandIn server. Each test gets a database
 * name of its own and a server on a free port, and opens pooled connections through
 * PoolDriver.PREFIX. A link failure is made by stopping the server; recovery binds a new server to
 * the same port with the same database, so tables and procedures are still there. Listeners record
 * the event types they see, and SQLState 08S01 marks a failure that reached the caller. Pool
 * counts for the same URL show whether a closed connection was discarded or kept. The static heard
 * list is shared and cleared in setUp.
 */
package com.inet.pool;

import static org.junit.Assert.*;

import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tds.SybaseStandIn;

/**
 * The pool over SybDriver against the stand-in server: failover when the server stops and starts again
 * on the same port, and the pooling of its connections. The same over HSQLDB's driver is in PoolDriverTest.
 */
public class PoolFailoverTest {

   /**
    * Incremented by each test instance's field initializer, so successive tests use poolfailover0,
    * poolfailover1 and so on.
    */
   private static int databases;

   /** The types of the events that a Recorder heard. */
   static final List<Integer> heard = new ArrayList<>();

   /** Loaded by name: asks to reconnect, but not again after a failed attempt. */
   public static class Recorder implements FailoverListener {
      public boolean handleFailoverEvent(FailoverEvent event) {
         heard.add(event.getType());
         // For FO_BEGIN the true answer asks for an attempt; after FO_ERROR the false answer stops
         // further ones, which gives the BEGIN, ERROR sequence that listenerClassIsLoadedByName
         // expects.
         return event.getType() != FailoverEvent.FO_ERROR;
      }
   }

   /**
    * Unlike Runnable, it may throw SQLException, so linkFails accepts method references such as
    * ps::executeQuery.
    */
   interface Call {
      void run() throws SQLException;
   }

   private static final String QUERY = "select count(*) from information_schema.system_users";

   private final String database = "poolfailover" + databases++;
   private SybaseStandIn server;
   private int port;

   @Before
   public void setUp() throws Exception {
      // Port 0 lets the server pick a free port; the port actually bound is read afterwards and
      // reused by restart.
      server = new SybaseStandIn(0, database);
      server.start();
      port = server.getPort();
      // Cleared here because the list is static and would otherwise still hold the events of
      // earlier tests.
      heard.clear();
      Class.forName("com.inet.pool.PoolDriver");
      Class.forName("com.inet.syb.SybDriver");
   }

   @After
   public void tearDown() {
      // Clears any interrupt flag a failed test left behind, so that it cannot disturb server.stop
      // or later tests.
      Thread.interrupted();
      server.stop();
   }

   /** The driver ignores "test": it keeps the pools of the tests apart, should a port come again. */
   private String url(String params) {
      return "jdbc:syb://127.0.0.1:" + port + "?user=sa&password=&test=" + database + params;
   }

   private Connection open(String params) throws SQLException {
      // The same URL with the pool prefix added, so the pool opens and holds the SybDriver
      // connection.
      return DriverManager.getConnection(PoolDriver.PREFIX + url(params));
   }

   private int count(String params) {
      Properties owner = new Properties();
      owner.setProperty("url", url(params));
      // The pool is looked up by a url property equal to what open passes after the prefix, so the
      // parameters must match exactly.
      return PoolDriver.manager.getConnectionCount(owner);
   }

   private static Connection physical(Connection con) {
      // The driver connection inside the pooled wrapper; tests compare its identity to see whether
      // failover or the pool replaced it.
      return ((PoolConnection)con).connection;
   }

   /** A link failure: the stand-in closes every client's socket; then a new one on the same port and data
    * (binding again may have to wait until the old listening socket is gone). */
   private void restart() throws Exception {
      server.stop();
      server = null;
      // Binding is retried every 10 ms; once 200 retries have failed (about 2 s), the next
      // BindException is rethrown and fails the test.
      for (int i = 0; server == null; i++) {
         try {
            server = new SybaseStandIn(port, database);
         } catch (java.net.BindException ex) {
            if (i == 200)
               throw ex;
            Thread.sleep(10);
         }
      }
      server.start();
   }

   private static void linkFails(Call call) {
      try {
         call.run();
         // fail throws an AssertionError, which the SQLException catch does not take, so a call
         // that succeeds fails the test.
         fail("no link failure");
      } catch (SQLException ex) {
         // The driver's message serves as the assertion text, so a different SQLState shows what
         // actually went wrong.
         assertEquals(ex.getMessage(), "08S01", ex.getSQLState());
      }
   }

   @Test
   public void failoverRestoresTheStatementsOnTheRestartedServer() throws Exception {
      // Two seconds of attempts, 50 ms apart, are plenty because the server is back before the
      // first use.
      Connection con = open("&useDefaultFailoverListener=true&totalTimeOfAttempts=2&waitTimeToNextAttempt=50");
      List<Integer> events = new ArrayList<>();
      // hears every event and leaves the answers to the RetryFailoverListener
      ((TAFConnection)con).addFailoverListener(event -> !events.add(event.getType()));
      Statement st = con.createStatement();
      st.executeUpdate("create table t(id int)");
      st.executeUpdate("create procedure ins(in x int) modifies sql data insert into t values (x)");
      CallableStatement cs = con.prepareCall("{call ins(?)}");
      cs.setInt(1, 7);
      PreparedStatement ps = con.prepareStatement("insert into t values (?)");
      // The parameters are set before the outage, so failover has to bind them again on the new
      // connection.
      ps.setInt(1, 5);
      Connection physical = physical(con);
      restart();
      // This first use after the restart triggers failover; the insert of 5 succeeds on a new
      // physical connection.
      assertEquals(1, ps.executeUpdate());
      // A single successful attempt, so no FO_ERROR event comes between begin and end.
      assertEquals(List.of(FailoverEvent.FO_BEGIN, FailoverEvent.FO_END), events);
      assertNotSame(physical, physical(con));
      cs.execute();
      ResultSet rs = st.executeQuery("select sum(id) from t");
      assertTrue(rs.next());
      // The insert of 5 plus the procedure's insert of 7 gives 12.
      assertEquals(12, rs.getInt(1));
   }

   @Test
   public void failoverKeepsOutRegistrationsTypeConcurrencyAndQueryTimeout() throws Exception {
      Connection con = open("&useDefaultFailoverListener=true&totalTimeOfAttempts=10&waitTimeToNextAttempt=100");
      Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      st.executeUpdate("create procedure fo_dbl(in a int, out b int) begin atomic set b = a * 2; end");
      st.setQueryTimeout(7);
      PreparedStatement ps = con.prepareStatement(QUERY);
      ps.setQueryTimeout(7);
      CallableStatement[] cs = new CallableStatement[3];
      for (int i = 0; i < 3; i++) {
         cs[i] = con.prepareCall("{call fo_dbl(?, ?)}");
         cs[i].setInt(1, 21 + i);
      }
      // Each of the three overloads registers the OUT parameter differently, and each has to be
      // replayed after failover.
      cs[0].registerOutParameter(2, Types.INTEGER);
      cs[1].registerOutParameter(2, Types.INTEGER, 0);
      cs[2].registerOutParameter(2, Types.INTEGER, "INT");
      cs[0].execute();
      // 21 doubled by the procedure.
      assertEquals(42, cs[0].getInt(2));
      restart();
      // the outage hits cs[1] itself; the others are restored along with it
      for (int i : new int[] { 1, 0, 2 }) {
         cs[i].execute();
         // Input 21 + i doubled gives 42 + 2i: 44 for cs[1], 42 for cs[0] and 46 for cs[2].
         assertEquals(42 + 2 * i, cs[i].getInt(2));
      }
      assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, st.getResultSetType());
      assertEquals(ResultSet.CONCUR_READ_ONLY, st.getResultSetConcurrency());
      // absolute(2) works only if the scroll-insensitive type was carried over to the new
      // statement.
      assertTrue(st.executeQuery("select table_name from information_schema.system_tables").absolute(2));
      assertEquals(7, st.getQueryTimeout());
      assertEquals(7, ps.getQueryTimeout());
   }

   @Test
   public void retryGivesUpAfterTheTotalTime() throws Exception {
      // One second of attempts, 200 ms apart.
      String params = "&useDefaultFailoverListener=true&totalTimeOfAttempts=1&waitTimeToNextAttempt=200";
      Connection con = open(params);
      List<FailoverEvent> events = new ArrayList<>();
      ((TAFConnection)con).addFailoverListener(event -> !events.add(event));
      PreparedStatement ps = con.prepareStatement(QUERY);
      server.stop();
      long start = System.currentTimeMillis();
      // The server stays down, so every attempt fails until the total time runs out.
      linkFails(ps::executeQuery);
      long time = System.currentTimeMillis() - start;
      assertTrue("" + time, time >= 1000 && time < 3000);
      // attempts at 0, 200, ... ms: the one at 1000 ms or later is the last
      assertTrue("" + events.size(), events.size() >= 6 && events.size() <= 7);
      // The first event is the begin; every later one is a failed attempt carrying its
      // SQLException.
      assertEquals(FailoverEvent.FO_BEGIN, events.get(0).getType());
      for (FailoverEvent event : events.subList(1, events.size()))
         assertTrue(event.getType() == FailoverEvent.FO_ERROR && event.getException() instanceof SQLException);
      con.close();
      restart();
      // After giving up, a fresh connection to the restarted server works normally.
      con = open(params);
      assertTrue(con.prepareStatement(QUERY).executeQuery().next());
   }

   @Test
   public void listenerClassIsLoadedByName() throws Exception {
      // The binary name with $ names the nested class; even with useDefaultFailoverListener set,
      // the listener array holds only the Recorder.
      Connection con = open("&failoverListener=com.inet.pool.PoolFailoverTest$Recorder&useDefaultFailoverListener=true");
      FailoverListener[] listeners = ((TAFConnection)con).getFailoverListener();
      assertEquals(1, listeners.length);
      assertTrue(listeners[0] instanceof Recorder);
      // the listener asks for one attempt; the server is down, so it declines the error
      Statement st = con.createStatement();
      server.stop();
      linkFails(() -> st.execute(QUERY));
      // The Recorder appended to heard: one begin, then one error that it declined.
      assertEquals(List.of(FailoverEvent.FO_BEGIN, FailoverEvent.FO_ERROR), heard);
   }

   @Test
   public void declinedFailoverDiscardsTheConnection() throws Exception {
      // no listener asks at the begin: no attempt; RetryFailoverListener of an interrupted caller gives up at once
      String params = "&useDefaultFailoverListener=true&totalTimeOfAttempts=30&waitTimeToNextAttempt=10000";
      // quiet has no parameters and so no default listener; its lambda answers false at the begin,
      // so no attempt is made.
      Connection quiet = open(""), retry = open(params);
      ((TAFConnection)quiet).addFailoverListener(event -> !heard.add(event.getType()));
      ((TAFConnection)retry).addFailoverListener(event -> !heard.add(event.getType()));
      Statement a = quiet.createStatement(), b = retry.createStatement();
      server.stop();
      linkFails(() -> a.execute(QUERY));
      assertEquals(List.of(FailoverEvent.FO_BEGIN), heard);
      // With the flag set, the RetryFailoverListener gives up at once instead of waiting the 10 s
      // between attempts, which the 5 s bound checks.
      Thread.currentThread().interrupt();
      long start = System.currentTimeMillis();
      linkFails(() -> b.execute(QUERY));
      // The interrupt flag survives the call; interrupted() both checks it and clears it.
      assertTrue(Thread.interrupted());
      assertTrue(System.currentTimeMillis() - start < 5000);
      // quiet's single begin, then retry's begin and its one error.
      assertEquals(List.of(FailoverEvent.FO_BEGIN, FailoverEvent.FO_BEGIN, FailoverEvent.FO_ERROR), heard);
      quiet.close();
      retry.close();
      // Neither connection went back to the pool after its failure.
      assertEquals(0, count("") + count(params));
   }

   @Test
   public void withoutListenersALinkFailureDiscardsTheConnection() throws Exception {
      Connection con = open("");
      TAFConnection taf = (TAFConnection)con;
      // Without listener parameters, and before any listener is added, the array is null.
      assertNull(taf.getFailoverListener());
      FailoverListener a = new Recorder(), b = new RetryFailoverListener(1, 1);
      taf.addFailoverListener(a);
      taf.addFailoverListener(b);
      taf.addFailoverListener(a);
      taf.removeFailoverListener(a);
      // Adding a twice and removing it once leaves only b.
      assertArrayEquals(new FailoverListener[] { b }, taf.getFailoverListener());
      taf.removeAllFailoverListener();
      assertNull(taf.getFailoverListener());
      taf.addFailoverListener(a);
      taf.removeFailoverListener(a);
      // Once listeners have been added and then removed, the result is an empty array rather than
      // null.
      assertEquals(0, taf.getFailoverListener().length);
      Connection physical = physical(con);
      Statement st = con.createStatement();
      restart();
      linkFails(() -> st.executeQuery(QUERY));
      // No listener means no events, and the failure reaches the caller at once.
      assertTrue(heard.isEmpty());
      con.close();
      // A count of zero shows the failed connection was discarded, not pooled.
      assertEquals(0, count(""));
      con = open("");
      assertNotSame(physical, physical(con));
      assertTrue(con.createStatement().executeQuery(QUERY).next());
   }

   @Test
   public void poolReusesTheConnectionRestored() throws Exception {
      // Closing and reopening must hand back the same physical connection with its settings reset
      // and its transaction rolled back.
      Connection con = open("");
      Statement st = con.createStatement();
      st.executeUpdate("create table t(id int)");
      st.executeUpdate("create schema s2");
      Connection physical = physical(con);
      int isolation = con.getTransactionIsolation();
      con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
      con.setAutoCommit(false);
      st.executeUpdate("insert into t values (1)");
      con.setCatalog("S2");
      con.close();
      con = open("");
      // The pool handed back the same physical connection, still open.
      assertSame(physical, physical(con));
      assertFalse(physical.isClosed());
      assertEquals(isolation, con.getTransactionIsolation());
      assertTrue(con.getAutoCommit());
      // The catalog set to S2 is back at PUBLIC.
      assertEquals("PUBLIC", con.getCatalog());
      ResultSet rs = con.createStatement().executeQuery("select count(*) from t");
      assertTrue(rs.next());
      // The insert made with autocommit off was rolled back at close.
      assertEquals(0, rs.getInt(1));
      // The metadata reports the pool URL, not the driver URL underneath it.
      assertEquals(PoolDriver.PREFIX + url(""), con.getMetaData().getURL());
      // a connection whose transaction can't be rolled back at close is not pooled again
      con.setAutoCommit(false);
      restart();
      // The rollback at close hits the dead link, so close itself fails with 08S01.
      linkFails(con::close);
      assertEquals(0, count(""));
      con = open("");
      assertTrue(con.createStatement().executeQuery(QUERY).next());
   }

   @Test
   public void cancelAndQueryTimeoutDiscardTheConnection() throws Exception {
      Connection con = open("");
      // The procedure calls Thread.sleep, so exec slow 3000 sleeps 3 s, well past the 1 s timeout.
      con.createStatement().executeUpdate("create procedure slow(in ms bigint) language java no sql "
            + "external name 'CLASSPATH:java.lang.Thread.sleep'");
      for (int i = 0; i < 2; i++) {
         Connection physical = physical(con);
         Statement st = con.createStatement();
         if (i == 0) {
            st.setQueryTimeout(1);
            try {
               st.execute("exec slow 3000");
               fail();
            } catch (SQLException ex) {
               // S1T00 is the state the driver reports for the expired query timeout.
               assertEquals("S1T00", ex.getSQLState());
            }
         } else {
            // On the second pass, a cancel with nothing running must also taint the connection.
            st.cancel();
         }
         con.close();
         // In both cases close closed the physical connection instead of returning it to the pool.
         assertTrue(physical.isClosed());
         assertEquals(0, count(""));
         con = open("");
      }
   }
}
