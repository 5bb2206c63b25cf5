/*
 * Registers a single driver instance with DriverManager when the class is loaded. connect accepts
 * only URLs whose prefix matches ConnectionInfo.PREFIX, parses the URL into a ConnectionInfo and
 * hands both the URL and the caller's properties to a new SybConnection. The static helpers give
 * the rest of the package shared error handling: notSupported for every missing feature,
 * createSQLException to turn any throwable into an SQLException with a SQLState, and chainWarning
 * to append a warning to a chain.
 */
package com.inet.syb;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * SybDriver, a type 4 jdbc driver for Sybase: jdbc:syb://HOST:PORT[?key=value&...]
 * with the properties user, password, database, queryTimeout (seconds) and alwaysUseCursor.
 */
public class SybDriver implements Driver {

   static {
      try {
         // Registration runs in the static initializer, so the driver is available as soon as the
         // class is initialized; a failure there fails class initialization and leaves the class
         // unusable.
         DriverManager.registerDriver(new SybDriver());
      } catch (SQLException e) {
         throw new ExceptionInInitializerError(e);
      }
   }

   public Connection connect(String url, Properties info) throws SQLException {
      // Returning null for a URL that is not ours follows the Driver contract and lets
      // DriverManager try the next registered driver.
      if (!acceptsURL(url))
         return null;
      final ConnectionInfo connectionInfo;
      try {
         connectionInfo = new ConnectionInfo(url);
      } catch (IllegalArgumentException e) {
         // A URL that ConnectionInfo rejects becomes SQLState 08001 with the parser's own message.
         throw new SQLException(e.getMessage(), "08001");
      }
      return new SybConnection(url, connectionInfo, info);
   }

   public boolean acceptsURL(String url) throws SQLException {
      // regionMatches with ignoreCase true accepts the prefix in any letter case, and a null URL
      // yields false instead of a NullPointerException.
      return url != null && url.regionMatches(true, 0, ConnectionInfo.PREFIX, 0, ConnectionInfo.PREFIX.length());
   }

   public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
      final String[] names = { "user", "password", "database", "queryTimeout", "alwaysUseCursor" };
      final DriverPropertyInfo[] result = new DriverPropertyInfo[names.length];
      for (int i = 0; i < names.length; i++)
         result[i] = new DriverPropertyInfo(names[i], info == null ? null : info.getProperty(names[i]));
      // Only the first entry, user, is marked required, so reordering names changes which property
      // that flag lands on.
      result[0].required = true;
      return result;
   }

   public int getMajorVersion() {
      return 1;
   }

   public int getMinorVersion() {
      return 0;
   }

   public boolean jdbcCompliant() {
      return false;
   }

   /** The exception of every JDBC method the driver does not support. */
   static SQLException notSupported() {
      return new SQLException("[SybDriver] Function not supported", "IM001");
   }

   public Logger getParentLogger() throws SQLFeatureNotSupportedException {
      throw new SQLFeatureNotSupportedException("[SybDriver] Function not supported", "IM001");
   }

   /**
    * An SQLException as it is; anything else wrapped, a broken link with 08S01.
    */
   static SQLException createSQLException(Throwable throwable) {
      if (throwable instanceof SQLException)
         return (SQLException) throwable;
      // An IOException maps to SQLState 08S01 and every other non-SQL throwable to S1000;
      // initCause keeps the original stack trace reachable.
      final SQLException e = new SQLException("[SybDriver] " + throwable,
                                              throwable instanceof IOException ? "08S01" : "S1000");
      e.initCause(throwable);
      return e;
   }

   /**
    * The chain with the warning appended.
    */
   static SQLWarning chainWarning(SQLWarning chain, SQLWarning warning) {
      if (chain == null)
         return warning;
      // setNextWarning appends at the end of the existing chain, so the first warning stays the
      // head that is returned.
      chain.setNextWarning(warning);
      return chain;
   }
}
