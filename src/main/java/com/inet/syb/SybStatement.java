package com.inet.syb;

import java.io.OutputStream;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Vector;

/**
 * Statement implementation for SybDriver (a type 4 jdbc driver for Sybase)
 */
public class SybStatement implements Statement {
	SybConnection connection;

   // index of the next output parameter that receives a value
   int outputIndex;

   // this vector is populated with Integers (for UpdateCount)
   // and SybResultSet objects.
   Vector results;

   // true if we are waiting for the next parameter to represent return status
   boolean returnStatusPending;
   // true if queries should be run through an updatable cursor
   boolean useCursor;

   // size of the results vector after the last committed result.
   // addResult truncates the vector to this size before appending.
   private int pendingResultIndex;

   // this array represents the parameter values
   // that have been set through setXX methods or transferred from
   // another parameter structure.
   Object [] parameters;

   // these arrays describe the parameters.
   int [] parameterLengths;
   int [] parameterTypes;
   // this array is set to true for each output parameter.
   boolean [] parameterFlags;

   // the values of the output parameters received from the server.
   Object[] outputValues;

   // the byte lengths of each value
   int [] outputLengths;

   // the actual type of each value
   int [] outputTypes;

   byte [][] encodedParameterNames;

   String [] parameterNames;

   //------------------------------------------------------------------------
   // CONFIGURATION PROPERTIES
   //------------------------------------------------------------------------

   // true if the escapes in the query should be processed.
   boolean escapeProcessing = true;

   boolean stateFlag = false;
   /**
    * The number of the current result.
    */
   int currentResultIndex = 0;

   // query timeout in milliseconds
   int queryTimeoutMillis;

   // default cursor name
   String cursorName;

   // remembers the last execute request
   String lastSql;

   //-----------------------------------------------------------------------
   // PRIVATE (BUT NOT FINAL) INSTANCE VARIABLES
   //-----------------------------------------------------------------------

   SQLWarning warnings = null;
   // The maximum size in bytes of result columns.
   int maxFieldSize;

   // the maximum number of rows a result can contain, 0 for no limit.
   int maxRows;

   // this stream is used to cancel long running queries.
   OutputStream outputStream;

   protected static final Integer ZERO_MARKER = new Integer(0);
   protected static final Integer ONE_MARKER = new Integer(1);
   // if true, a query without a result set returns an empty result set.
   private boolean emptyResultAllowed;
   int resultSetType;
   int resultSetConcurrency;
   int fetchSize;

   // holds batch commands.
   private Vector batchCommands;

   // marks a failed command in a batch
   private static final Integer FAILED_MARKER = new Integer(-2);

   //------------------------------------------------------------------------
   // CONSTRUCTOR
   //------------------------------------------------------------------------

   SybStatement (SybConnection connection, boolean emptyResultAllowed)
   throws SQLException {
   	this (connection,
             ResultSet.TYPE_FORWARD_ONLY,
             ResultSet.CONCUR_READ_ONLY);
      this.emptyResultAllowed = emptyResultAllowed;
      this.escapeProcessing = false;
   }

   SybStatement (SybConnection connection) throws SQLException {
   	this (connection,
              ResultSet.TYPE_FORWARD_ONLY,
              ResultSet.CONCUR_READ_ONLY);
   }

   SybStatement (SybConnection connection, int resultSetType,
                 int resultSetConcurrency) throws SQLException
   {
   	try {
         this.connection = connection;
         queryTimeoutMillis = connection.queryTimeout;
         this.resultSetType = resultSetType;
         this.resultSetConcurrency = resultSetConcurrency;

         this.outputStream = connection.outputStream;
   	} catch (Throwable throwable) {
      	throw SybDriver.createSQLException (throwable);
      }
   }

   //------------------------------------------------------------------------
   // JDBC 1.1 methods
   //------------------------------------------------------------------------

   public void setQueryTimeout(int seconds) throws SQLException
   {
   	if (seconds<0)
      	throw new SQLException ("[SybDriver] Invalid query timeout: "+seconds,"S1009");
      else
      	queryTimeoutMillis = seconds * 1000;
   }

   public void setMaxRows (int max) throws SQLException {
   	if (max < 0)
      	throw new SQLException ("[SybDriver] Invalid max rows value: " + max, "S1009");
      this.maxRows = max;
   }

   public void setMaxFieldSize(int max) throws SQLException {
      if( max < 0 ){
         throw new SQLException ("[SybDriver] Invalid max field size: " + max, "S1009");
      }
      this.maxFieldSize = max;
      // A maxFieldSize of 0 means no limit, which is sent to the server as Integer.MAX_VALUE; the
      // field itself keeps 0 so getMaxFieldSize returns what was set.
      if( max == 0 )
         max = Integer.MAX_VALUE;
   	// execute resets state and may change useCursor as a side effect; the value is saved here and
   	// restored after the SET TEXTSIZE command.
   	final boolean useCursor = this.useCursor;

      execute("SET TEXTSIZE "+max);
   	this.useCursor = useCursor;

   }

   public void setEscapeProcessing (boolean enable) throws SQLException {
      this.escapeProcessing = enable;
   }

   public void setCursorName (String name) throws SQLException {
      this.cursorName = name;
   }

   public SQLWarning getWarnings() throws SQLException {
      return warnings;
   }

   public int getUpdateCount() throws SQLException {
   	// Returns -1 both when there are no results and when the index has run past the end.
   	// getMoreResults relies on this to detect the end of the results.
   	if (results == null || results.size () <= currentResultIndex)
      	return -1;
      final Object o = results.elementAt (currentResultIndex);
      return o instanceof Number ? ((Number) o).intValue () : -1;
   }

   public ResultSet getResultSet() throws SQLException {
   	if( results == null || results.size () <= currentResultIndex )
      	return null;
      final Object o = results.elementAt (currentResultIndex);
      return o instanceof ResultSet ? (ResultSet) o : null;
   }

   public int getQueryTimeout() throws SQLException {
   	return queryTimeoutMillis / 1000;
   }

   public boolean getMoreResults() throws SQLException {
   	if (results == null)
      	return false;
      if (results.size () > currentResultIndex) {
         final Object o = results.elementAt (currentResultIndex);
         if (o instanceof ResultSet)
         	((ResultSet) o).close ();
      }
   	currentResultIndex++;
		// Leaving the current result closes it, if it is a ResultSet, before the index moves
		// forward. The return value is true only if the next result is a ResultSet; an update
		// count at that position returns false.
		return (currentResultIndex < results.size () && results.elementAt (currentResultIndex) instanceof ResultSet);
   }

   public int getMaxRows () throws SQLException {
   	return maxRows;
   }

   public int getMaxFieldSize() throws SQLException {
      return maxFieldSize;
   }

   public int executeUpdate (String sql) throws SQLException {
   	resetState ();
      if (this.escapeProcessing) {
      	sql = connection.processEscapes (sql, this, false);
      }
      sendCommand (connection.stringToBytes(sql));
      final int count = getUpdateCount ();
      if (count < 0) {
      	// A count below zero with a result still present means the current result is a ResultSet.
      	// Otherwise the command returned nothing, which is reported as 0 rows.
      	if (results != null && results.size () > currentResultIndex)
         	throw new SQLException ("[SybDriver] A ResultSet was produced by '" + sql + '\'');
         return 0;
      }
      return count;
   }

   public synchronized ResultSet executeQuery (String sql) throws SQLException
   {
   	resetState();
      if (escapeProcessing) {
         sql = connection.processEscapes(
         	sql, this,
            resultSetType == ResultSet.TYPE_FORWARD_ONLY
            && resultSetConcurrency == ResultSet.CONCUR_READ_ONLY
            && cursorName == null);
      }
		// Cursor mode forces an updatable result with a fetch size of 1 and creates a unique
		// cursor name from the time and an identity hash when none is set.
		if(useCursor) {
	      if (cursorName == null)
	      	cursorName = "C" + Long.toHexString(System.currentTimeMillis()) + Integer.toHexString((new Object()).hashCode());
			resultSetConcurrency = ResultSet.CONCUR_UPDATABLE;
         fetchSize=1;
		}

      if (cursorName == null && connection.alwaysUseCursor) {
      	cursorName = "C" + Long.toHexString (System.currentTimeMillis ()) +
         			Integer.toHexString (new Object ().hashCode ());
      }
      lastSql = sql;
      SybResultSet resultSet;
      // a plain forward only, read only query runs without a cursor
      if(!connection.alwaysUseCursor && cursorName == null && fetchSize==0 &&
      		resultSetType == ResultSet.TYPE_FORWARD_ONLY &&
            resultSetConcurrency == ResultSet.CONCUR_READ_ONLY){
        	resultSet = (SybResultSet) executeAndFetchResult(connection.stringToBytes(sql));
      } else {
         if (cursorName == null) {
  	      	cursorName = "C" + Long.toHexString (System.currentTimeMillis ()) +
      						Integer.toHexString (new Object ().hashCode ());
         }
         resultSet = (SybResultSet) openCursor (connection.stringToBytes(sql));
      }

      // openCursor can return a result set that is null when the server sent no result.
      if (resultSet == null)
      	return null;
      resultSet.sql = sql;
      return resultSet;
   }

   public boolean execute (String sql) throws SQLException {
   	resetState();
      if (escapeProcessing)
      	sql = connection.processEscapes(sql, this, false);
      sendCommand (connection.stringToBytes(sql));
      final SybResultSet resultSet = (SybResultSet) getResultSet ();
      if (resultSet == null)
      	return false;
      resultSet.sql = sql;
      return true;
   }

   public void close () throws SQLException {
   	if(connection != null){
      	connection.logger.log("Statement.close");
      	closeResultSets();
	      connection = null;
      }
   }

   private void closeResultSets() throws SQLException {
   	if (results != null) {
      	for (int index = currentResultIndex; index < results.size(); ++index) {
         	final Object o = results.elementAt (index);
         	if (o instanceof ResultSet)
            	((ResultSet) o).close ();
         }
      }
   }

   public void clearWarnings() throws SQLException {
   	warnings = null;
   }

   public void cancel () throws SQLException {
   	if (connection.logger.isLogging ()) {
      	connection.logger.log ("Statement.cancel");
      }
   	try {
      	outputStream.write(SybConnection.CANCEL_PACKET);
      	outputStream.flush();
      } catch (Throwable throwable) {
      	throw SybDriver.createSQLException (throwable);
      }
   }

   //------------------------------------------------------------------------
   // INTERNAL METHODS TO SUPPORT JDBC
   //------------------------------------------------------------------------

   // append an object to the results vector after disposing of previous
   // results.
   void addResult (Object o, int mode) {
      if (results == null)
         results = new Vector ();
      // Mode 0 starts a new result: the vector is first cut back to pendingResultIndex, so
      // results appended after the last committed one are discarded before this one is added.
      if (mode == 0)
         results.setSize (pendingResultIndex);
      results.addElement (o);
      // Mode 2 appends without committing, so a later call with mode 0 overwrites it; any other
      // mode makes this result permanent by moving pendingResultIndex past it.
      if (mode != 2)
         pendingResultIndex = results.size();
   }

	void setReturnStatus (Object output) throws SQLException {
		// The return status is stored only while returnStatusPending is true and there are at
		// least two parameter slots; it always goes into slot 1 and moves outputIndex to 2 so that
		// output values start after it.
		if (parameters == null || parameters.length < 2 || ! returnStatusPending)
			return;
		outputValues [1] = output;
		outputTypes [1] = 56;
		outputLengths [1] = 0;
		outputIndex = 2;
	}

	void addOutputValue (Object output, int type, int length)
   throws SQLException
   {
		if (parameters == null)
      	return;
      // Skips parameters that are not flagged as output. If no output slot is left, the value is
      // dropped and a warning is chained to the connection instead of throwing.
      while (outputIndex < parameters.length) {
			if (parameterFlags [outputIndex]) {
				outputValues [outputIndex] = output;
				outputTypes [outputIndex] = type;
				outputLengths [outputIndex] = length;
				outputIndex++;
            return;
      	}
        	outputIndex++;
      }
      connection.warnings =
      SybDriver.chainWarning (connection.warnings,
                           new SQLWarning ("[SybDriver] Too many output values from server.",
                                           "S1000"));
	}

   void resetState() throws SQLException {
		if (connection == null)
      	throw new SQLException("[SybDriver] Statement is closed.");
      closeResultSets();
      results = null;
      currentResultIndex = 0;
      outputIndex = 0;
      pendingResultIndex = 0;

   }

   ResultSet openCursor(final byte [] sql) throws SQLException
   {
      final Object[] params = new Object [6];
      final int[] types = new int[6];
      final boolean[] outputFlags = new boolean [6];
      try {
      	// first parameter: cursor name, statement and concurrency
         final SybPacket cursorDataPacket = new SybPacket();
         cursorDataPacket.type = -122;
         cursorDataPacket.name = cursorName.getBytes();
         cursorDataPacket.data = sql;
         switch( resultSetConcurrency ){
         case ResultSet.CONCUR_READ_ONLY:
            cursorDataPacket.option = 1;
            break;
         case ResultSet.CONCUR_UPDATABLE:
            cursorDataPacket.option = 2;
            break;
         default:
            throw new SQLException("[SybDriver] Invalid Concurrency Type: "
                                   + resultSetConcurrency, "S1108");
         }
         params[0] = cursorDataPacket;
         types[0] = -12340;

         // second parameter: fetch options
         final SybPacket cursorOptionsPacket = cursorDataPacket.createNext();
         cursorOptionsPacket.type = -125;
         cursorOptionsPacket.flags = 1;
         cursorOptionsPacket.option = 32;
         // A fetch size of 0 means 128 rows per fetch; the same value is stored on the result set
         // below.
         cursorOptionsPacket.rowCount = (fetchSize == 0) ? 128 : fetchSize;
         params[1] = cursorOptionsPacket;
         types[1] = -12340;

         // third parameter: receives the cursor result
         final SybPacket openPacket = cursorOptionsPacket.createNext ();
         openPacket.type = -124;
         params[2] = openPacket;
         types[2] = -12340;
         // The cursor request and its response are handled while holding the connection lock, and
         // the ROWCOUNT limit is set around them, so no other statement's traffic can come in
         // between. The limit is switched off in finally, so it is also undone after a failure.
         synchronized (connection) {
         	setRowCountLimit(true);
            try {
            connection.logger.log(this.lastSql);
            connection.sendRpc ((byte) 15, params, null,
                          types, types, outputFlags, 3, -1, true);
				connection.readResponse (this, openPacket, null);
            } finally {
         	setRowCountLimit(false);
            }
         }
         final SybResultSet resultSet = (SybResultSet) getResultSet ();
         // No result from the server gives null, which the callers pass on.
         if (resultSet == null)
            return null;
         resultSet.setCursor(openPacket);
         resultSet.fetchSize = (fetchSize == 0) ? 128 : fetchSize;
      	return resultSet;
      } catch (Throwable throwable) {
      	throw SybDriver.createSQLException (throwable);
      }
	}

   synchronized ResultSet executeAndFetchResult(final byte[] sql) throws SQLException {
   	sendCommand( sql );
      // Skips update counts until the first ResultSet is found. The loop ends when getMoreResults
      // is false and the update count is -1, which means there are no more results.
      do {
         ResultSet r = getResultSet ();
         if (r != null)
            return r;
      } while (getMoreResults () || getUpdateCount () != -1);

      // For a statement built with emptyResultAllowed, having no result set gives a ResultSet with
      // zero columns instead of an error.
      if(emptyResultAllowed){
      	// return an empty result set without columns.
   		SybResultSet sybResultSet = ResultSetFactory.instance.create(this);
         sybResultSet.metaData.columnNames = new String [0];
         sybResultSet.metaData.columnTypes = new int [0];
         sybResultSet.metaData.columnLengths = new int [0];
         sybResultSet.metaData.columnPrecisions = new int [0];
         sybResultSet.metaData.columnScales = new int [0];
         sybResultSet.metaData.columnFlags = new int [0];
         sybResultSet.metaData.columnDisplaySizes = new int [0];
         return sybResultSet;
      }

   	throw new SQLException ("[SybDriver] No result sets were produced by '"
                              + connection.bytesToString(sql,0,sql.length/connection.bytesPerChar)
                              + '\'', "08S01");
   }

   /**
    *  Sends a sql statement to the server. Does not check state. Does
    *  not apply escaping.
    *
    *  @param sql  the sql statement.
    *
    *  @exception  java.sql.SQLException  If an error occurs while
    *                                     sending the request.
    */
   private void sendCommand (final byte[] sql) throws SQLException
   {
      try {
      	// Logging failures are ignored so they cannot stop the command from being sent.
      	if (connection.logger.isLogging ())
         	connection.logger.log (connection.bytesToString(sql,0,sql.length/connection.bytesPerChar));
      } catch (Throwable throwable) {}

   	synchronized (connection) {

         try {
            setRowCountLimit (true);
            connection.sendBytes ((byte) 1, sql);
            connection.readResponse (this, null, null);
            // readResponse fills results through addResult; the index is reset so the first result
            // becomes the current one.
            currentResultIndex = 0;
         } catch (Throwable throwable) {
            throw SybDriver.createSQLException (throwable);
         } finally {
            setRowCountLimit (false);
         }
      }

      if (results == null)
      	return;
      // Results from a plain command are always marked forward only and read only, whatever type
      // the statement was created with.
      for (int index = 0; index < results.size (); ++index) {
         final Object o = results.elementAt (index);
         if (o instanceof SybResultSet) {
         	((SybResultSet) o).concurrency =
            ResultSet.CONCUR_READ_ONLY;
            ((SybResultSet) o).resultSetType = ResultSet.TYPE_FORWARD_ONLY;
         }
      }
   }

   /**
    * Sets the <code>SET ROWCOUNT</code> parameter.
    *
    *  @param      enable
    *              <code>true</code> if the max rows should be returned.
    *              <code>false</code> if all rows should be returned.
    *
    *  @exception  java.sql.SQLException  If an error occurs while
    *                                     sending the request.
    */
   void setRowCountLimit (final boolean enable) throws SQLException {
	  // maxRows 0 means no limit, and then no SET ROWCOUNT is sent. Otherwise it is sent before a
	  // request with the limit and afterwards with 0, so the limit does not apply to later
	  // commands on the connection.
	  if (this.maxRows != 0) {
          final String prefix = "SET ROWCOUNT ";
          final String command = enable ? prefix + maxRows : prefix + "0";
          connection.sendString ((byte) 1, command);
             connection.logger.log (command);
             connection.readResponse (null, null, null);
      }
   }

   //------------------------------------------------------------------------
   // JDBC 2.0 methods
   //------------------------------------------------------------------------

   public void setFetchDirection(int direction) throws SQLException
   {
      // Only a value from FETCH_FORWARD through FETCH_UNKNOWN is accepted. It is not stored, so
      // getFetchDirection always returns FETCH_UNKNOWN.
      if( direction < ResultSet.FETCH_FORWARD || ResultSet.FETCH_UNKNOWN < direction )
         throw new SQLException("[SybStatement] Invalid fetch direction: " + direction, "S1000" );
   }

   public int getFetchDirection() throws SQLException
   {
      return ResultSet.FETCH_UNKNOWN;
   }

   /**
    *  Sets the fetch size. This value is used for the fecth size of
    *  next <code>ResultSet</code> created. Note that it must be set after
    *  the <code>Statement</code> has been created, but before calling
    *  <code>executeQuery</code>.
    *
    *  @param      fetchSize
    *              the default fetch for <code>ResultSet</code> objects.
    *
    *  @exception  java.sql.SQLException
    *                 If the fetch size is negative.
    */
   public void setFetchSize(int fetchSize) throws SQLException
   {
      if( fetchSize < 0 )
         throw new SQLException("[SybStatement] Invalid fetch size: "
                                  + fetchSize, "S1000" );
      this.fetchSize = fetchSize;
   }

   /**
    *  Returns the fetch size. This is safe to call even before the
    *  Statement is executed.
    *
    *  @return     the current fetch size for any new <code>ResultSet</code>
    *              objects.
    */
   public int getFetchSize() throws SQLException
   {
      return fetchSize;
   }

   public int getResultSetConcurrency() throws SQLException {
      return resultSetConcurrency;
   }

   /**
    * Get the type of this <code>Statement</code>.
    *
    * @return the type of this ResultSet.
    */
   public int getResultSetType() throws SQLException {
		return resultSetType;
   }

   public void addBatch( String sql ) throws SQLException
	{
	   if (batchCommands == null)
         batchCommands = new Vector();
      // must check state and apply escapes.
      resetState();
      if (escapeProcessing) {
         sql = connection.processEscapes(sql, this, false);
      }
      batchCommands.addElement(connection.stringToBytes(sql));
	}

	public void clearBatch() throws SQLException {
   	if (batchCommands != null)
         batchCommands.removeAllElements();
	}

   public synchronized int [] executeBatch() throws SQLException {
      if (batchCommands == null)
         return new int [0];
      final int size = batchCommands.size();
      if (size == 0)
			return new int[0];
		Throwable problem = null;
      if (results != null)
 			results.removeAllElements();
      else
      	results = new Vector();
		final boolean loggingEnabled = connection.logger.isLogging();
      int index = 0;

      try {
      	for (index = 0; index < size; ++index) {
         	final byte [] sql = (byte[]) batchCommands.elementAt(index);
            // An empty command sends nothing, so its slot is filled with FAILED_MARKER by the
            // check below.
            if (sql.length > 0) {
               try {
               	if (loggingEnabled)
                     connection.logger.log(connection.bytesToString(sql,0,sql.length/connection.bytesPerChar));
               } catch (Throwable throwable) {}

   			synchronized (connection) {
                  connection.sendBytes((byte) 1, sql);
               	connection.readResponse (this, null, null);
         	   }
            }
            // count is taken before any marker is added. If the command produced no result, a
            // FAILED_MARKER fills slot index; if it produced more than one, the extras are cut off
            // and slot index is overwritten with FAILED_MARKER, so each command owns exactly one
            // slot.
            int count = results.size ();
            if (count <= index)
               addResult (FAILED_MARKER, 0);
            if (count > index + 1) {
               pendingResultIndex = index;
               addResult (FAILED_MARKER, 0);
            }

            // a batch command must not produce a result set.
    		   if (results.elementAt(index) instanceof ResultSet)
              throw new SQLException("[SybDriver] Batch command returns a result set: "
                                       + connection.bytesToString(sql,0,sql.length/connection.bytesPerChar),
                                       "S1000");
        		// Commits this command's slot so the next command's addResult calls cannot
        		// truncate it.
        		pendingResultIndex = index + 1;
                  }
      } catch (Throwable throwable) {
      	problem = throwable;
      } finally {
	    	// The batch is emptied whether or not a command failed, so a failed batch cannot be
	    	// run again.
	    	batchCommands.removeAllElements();
      }

      // index is the number of commands that completed; on a failure it stops at the failing
      // command, so counts covers only the commands before it. Example: if the third of five
      // commands fails, counts has two entries.
      final int [] counts = new int[ index ];
      for( int i = 0; i < index; i++ ){
         final Object o = results.elementAt(i);
         counts[i] =
               (o instanceof Number) ? ((Number) o).intValue() : FAILED_MARKER.intValue();
      }

      if (problem != null) {
      	// An SQLException keeps its message, state, code and next exception in the
      	// BatchUpdateException; any other Throwable keeps only its text.
      	if (problem instanceof SQLException) {
         	final SQLException exception = (SQLException) problem;
            final BatchUpdateException ex = new BatchUpdateException(exception.getMessage(),
                                                             exception.getSQLState(),
                                                             exception.getErrorCode(),
                                                             counts);
            final SQLException next = exception.getNextException();
            if (next != null)
            	ex.setNextException(next);
            throw ex;
         }
         throw new BatchUpdateException(problem.toString(), counts);
      }

      return counts;
   }

   public Connection getConnection() throws SQLException {
      return connection;
   }

   public void addBatch() throws SQLException
   {
   	if( batchCommands == null ){
			batchCommands = new Vector();
      }
      resetState();

      batchCommands.addElement(
      	connection.buildParameterRequest(parameters, parameterLengths, parameterTypes,
         parameterFlags));
   }

   //------------------------------------------------------------------------
   // UTILITY METHODS
   //------------------------------------------------------------------------

   /** Encodes a byte array as hexadecimal text.
    */
   static String encodeHex( byte [] bytes )
   {
      StringBuffer buffer = new StringBuffer( bytes.length * 2 );
      for(int i = 0; i < bytes.length; i++ ){
         final byte b = bytes[ i ];
         // The high nibble is written first. For example, the byte 0x3A gives the digit at index 3
         // and then the digit at index 10.
         final char c = (char) SybConnection.HEX_DIGITS[ b & 0xF ];
         buffer.append((char) SybConnection.HEX_DIGITS[ (b >>> 4) & 0xF ]);
         buffer.append( c );
      }
      return new String( buffer );
   }

   //------------------------------------------------------------------------
   // JDBC 3.0 methods
   //------------------------------------------------------------------------

   public boolean getMoreResults(int current) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getGeneratedKeys() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
      throw SybDriver.notSupported();
   }

   public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
      throw SybDriver.notSupported();
   }

   public int executeUpdate(String sql, String[] columnNames) throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean execute(String sql, int[] columnIndexes) throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean execute(String sql, String[] columnNames) throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getResultSetHoldability() throws SQLException {
      return ResultSet.HOLD_CURSORS_OVER_COMMIT;
   }

   //------------------------------------------------------------------------
   // JDBC 4.0 methods
   //------------------------------------------------------------------------

   public boolean isClosed() throws SQLException {
      return connection == null;
   }

   public void setPoolable(boolean poolable) throws SQLException {
      // a hint only: statements are not pooled
   }

   public boolean isPoolable() throws SQLException {
      return false;
   }

   public Object unwrap(Class iface) throws SQLException {
      if (iface.isInstance(this))
         return this;
      throw new SQLException("[SybDriver] Not a wrapper for " + iface.getName(), "S1009");
   }

   public boolean isWrapperFor(Class iface) throws SQLException {
      return iface.isInstance(this);
   }

   //------------------------------------------------------------------------
   // JDBC 4.1 methods
   //------------------------------------------------------------------------

   public void closeOnCompletion() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean isCloseOnCompletion() throws SQLException {
      return false;
   }

}
