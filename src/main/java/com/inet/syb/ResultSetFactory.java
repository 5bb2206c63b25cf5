package com.inet.syb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Creates the connections, statements, result sets and their meta data of SybDriver.
 */
class ResultSetFactory {

   /**
    * The shared instance; it is not final, so it can be reassigned.
    */
   static ResultSetFactory instance = new ResultSetFactory();

   /**
    * A connection that is not connected; a deserialized CachedRowSet keeps its url in it.
    */
   SybConnection create() {
      return new SybConnection();
   }

   SybStatement create(SybConnection connection, int type, int concurrency) throws SQLException {
      return new SybStatement(connection, type, concurrency);
   }

   /**
    * An empty result set of the statement, before the first row, without rows and columns.
    */
   SybResultSet create(SybStatement statement) {
      final SybResultSet resultSet = new SybResultSet();
      resultSet.statement = statement;
      // Defaults for a result set that has no statement.
      resultSet.resultSetType = ResultSet.TYPE_FORWARD_ONLY;
      resultSet.concurrency = ResultSet.CONCUR_READ_ONLY;
      if (statement != null) {
         resultSet.connection = statement.connection;
         resultSet.resultSetType = statement.resultSetType;
         resultSet.concurrency = statement.resultSetConcurrency;
         // Inherits the statement's type, concurrency and fetch size.
         resultSet.fetchSize = statement.fetchSize;
      }
      // No rows, so the first next finds none.
      resultSet.rowData = new Vector();
      // createMetaData in this class uses neither argument.
      resultSet.metaData = createMetaData(null, resultSet);
      return resultSet;
   }

   SybResultSetMetaData createMetaData(SybConnection connection, SybResultSet resultSet) {
      return new SybResultSetMetaData();
   }
}
