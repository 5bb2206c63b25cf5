package com.inet.pool;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

/**
 * Proxy connection handed out by the pool. It delegates to the underlying
 * connection, restores its state when it is returned to the pool and supports
 * reconnection through <code>FailoverListener</code>s.
 */
public class PoolConnection implements Connection, TAFConnection {

    /**
     * Null once the proxy is closed or its physical connection was taken for a new request. It is
     * replaced when failover reconnects.
     */
    public Connection connection;

    /**
     * All statements created by this connection. The statements are weakly
     * referenced, they may be closed explicitly or garbage collected later.
     */
    Map statements = Collections.synchronizedMap(new WeakHashMap());

    private boolean closed;

    boolean closedByPool;

    /**
     * The catalog of the connection before it was first changed. null if not yet saved.
     */
    private String savedCatalog;

    /**
     * The transaction isolation of the connection before it was first changed. -1 if not yet saved
     */
    private int savedIsolation = -1;

    /**
     * Whether the connection must be discarded instead of being returned to the pool.
     */
    private boolean broken;

    /**
     * Whether the connection is currently executing SQL.
     */
    boolean executing;

    /**
     * The system time of the last usage, in milliseconds.
     */
    long lastUsed = System.currentTimeMillis();

    /**
     * The <code>ConnectionPool</code> with which this connection is
     * registered.
     */
    ConnectionPool pool;

    /**
     * The connection URL used for this connection, usually <code>null</code>.
     */
    String url;
    
    /**
     * Null until the first add. Add and remove always build a new array, and notification iterates
     * over a clone.
     */
    private FailoverListener[] failoverListeners = null;
    
    /**
     * Decides in handleSqlException whether a communication failure triggers a reconnect or only
     * marks the connection broken.
     */
    boolean hasFailoverListeners;
    
    /** a indicator to identify whether this connection is in container-managed distributed transaction. */
    public boolean distributedTransaction = false;

    /**
     * Checks whether this connection is open.
     * 
     * @throws SQLException
     *             if the connection is closed
     */
    void checkOpen() throws SQLException {
        // The order of the checks decides which message is reported. All three use SQLState 08S01.
        if (closed)
            throw new SQLException("Connection has already been closed.", "08S01");
        if (closedByPool)
            throw new SQLException("Connection was closed from pool manager.", "08S01");
        if (connection == null)
            throw new SQLException(
                "Connection is closed because a new connection was requested from the same javax.sql.PooledConnection.",
                    "08S01");
        // Every successful check counts as a use of the connection.
        lastUsed = System.currentTimeMillis();
    }

    /**
     * Extends the lease period by the given number of seconds. Verifies that
     * the connection is open.
     * 
     * @param seconds
     *            the timeout of the lease period
     * @throws SQLException
     *             if the connection is closed
     */
    void extendLease(int seconds) throws SQLException {
        checkOpen();
        // A timeout of zero or less leaves lastUsed at the time of the check.
        if (seconds > 0)
            lastUsed += seconds * 1000;
    }

    /**
     * Handles an <code>SQLException</code>. With registered failover listeners
     * a communication failure starts a reconnection, otherwise a timeout or a
     * communication failure marks the connection as broken.
     * 
     * @param ex
     *            the <code>SQLException</code> to handle
     * @return true if the connection was re-established, otherwise false.
     */
    boolean handleSqlException(SQLException ex) {
        boolean shouldReconnect = false;
        String state = ex.getSQLState();
        
        // With listeners, only 08S01 triggers a reconnect, a failed reconnect marks the connection
        // broken, and a timeout (S1T00) neither reconnects nor marks it broken. Without listeners,
        // both states mark it broken so close discards it.
        if (hasFailoverListeners) {
            if ("08S01".equals(state)) {
                // "08S01" states some "Communication link failure"
                shouldReconnect = reconnect();
                broken = !shouldReconnect;
            }
        }
        else {
            if ("S1T00".equals(state) || "08S01".equals(state)) { // 08S01 - communication
                                                                    // link failure
                broken = true;
            }
        }
        // True only after a successful reconnect. The statement proxies ignore the result and
        // rethrow.
        return shouldReconnect;
    }

    /**
     * Marks this connection as broken, for example after a statement was cancelled.
     */
    void markBroken() {
        broken = true;
    }
    
    /**
     * Constructs a new proxy connection.
     * 
     * @param connection
     *            the underlying connection
     * @param pool
     *            the pool manager handling this connection
     * @param url
     *            the connection URL, null if the defaults are used
     */
    public PoolConnection(Connection connection, ConnectionPool pool, String url) throws SQLException {
        this.connection = connection;
        this.pool = pool;
        this.url = url;
        Properties props; 
        // Without a URL the pool's own Properties object is read directly. With a URL, only the
        // parameters after '?' are used, and the pool's properties are not consulted here.
        if (url == null) {
            props = pool.properties;
        } else {
            props = new Properties();
            parseProperties(url, props);
        }
        String useDefaultFailoverListener = props.getProperty("useDefaultFailoverListener");
        String retryStr = props.getProperty("totalTimeOfAttempts");
        String waitStr = props.getProperty("waitTimeToNextAttempt");
        String failoverListenerString = props.getProperty("failoverListener");
        // An explicit listener class takes precedence over the default listener. Any failure to
        // load or instantiate it is wrapped in an SQLException, and a class that is not a
        // FailoverListener fails with ClassCastException.
        if (failoverListenerString != null) {
        	Object failoverListener;
        	try {
    			failoverListener = Class.forName(failoverListenerString).newInstance();
    		} catch (Exception e) {
    			throw PoolSQLException.toSqlException(e);
    		}
            addFailoverListener((FailoverListener)failoverListener);
        } else if (useDefaultFailoverListener != null && "true".equals(useDefaultFailoverListener)) {
            // Defaults used when the properties are absent. A non-numeric value makes the
            // constructor throw NumberFormatException.
            int totalTime = 30;
            int waitTime = 500;
            if (waitStr != null) {
                waitTime = Integer.parseInt(waitStr);
            }
            if (retryStr != null) {
                totalTime = Integer.parseInt(retryStr);
            }
            addFailoverListener(new RetryFailoverListener(totalTime, waitTime));
        }
    }
    
    /**
     * parses url parameters and puts into properties. 
     * Format has to be  <url>?parm1=value1&param2=value2&....paramx=valuex
     * @param url JDBC Connection url
     * @param props  properties to put
     * @return  a properties object with parameters passed url. base url or <url> is ignored.
     */
    
    protected Properties parseProperties(String url, Properties props) {
        // Without a '?', or with '?' as the first character, nothing is parsed. For
        // "jdbc:x?a=1&b=2" the result holds a=1 and b=2.
        int qpos = url.indexOf('?');
        if (qpos>0) {
            int ppos = qpos+1;
            int eq = url.indexOf('=', ppos);
            while (eq>0) {
                // A value ends at the first '&' after its '=', so "a=b=c" gives key a with value
                // "b=c". A parameter without '=' merges into the next key: "?flag&a=1" gives key
                // "flag&a".
                int amp = url.indexOf('&',eq);
                if (amp<0) {
                    amp = url.length();
                }
                // A later duplicate key overwrites the earlier one.
                props.put(url.substring(ppos,eq),url.substring(eq+1,amp));
                ppos = amp+1;
                eq = url.indexOf('=',ppos);
            }
        }
        
        return props;
    }
    
    //--------------------- Failover Listener support  --------------------
    
    /**
     * Adds a  <code>FailoverListener</code> to this connection. 
     * @param listener Adds a <code>FailoverListener</code> to this connection.
     */
    public synchronized void addFailoverListener(FailoverListener listener){

        // The array grows by exactly one per call. The same listener added twice is notified
        // twice.
        if( failoverListeners==null){
            failoverListeners = new FailoverListener[1];
            failoverListeners[0] = listener;
        } else{
            FailoverListener[] expanded = new FailoverListener[failoverListeners.length+1];
            System.arraycopy(failoverListeners,0,expanded,0,failoverListeners.length);
            expanded[expanded.length-1] = listener;
            failoverListeners = expanded;
        }
        hasFailoverListeners=true;
    }
    
    /**
     * Removes a <code>FailoverListener</code> from this connection. When the given 
     * <code>FailoverListener</code> does not exists nothing will be done.
     * 
     * @param listener  a <code>FailoverListener</code> from this connection. When the given 
     * <code>FailoverListener</code> does not exists nothing will be done.
     */
    public synchronized void removeFailoverListener(FailoverListener listener){
        
        if( failoverListeners==null)
            return;
        
        for( int i=0; i<failoverListeners.length; i++){
            // Listeners are matched by identity, not equals.
            if( failoverListeners[i]==listener){
                FailoverListener[] reduced = new FailoverListener[failoverListeners.length-1];
                if (i>0){
                    System.arraycopy(failoverListeners,0,reduced,0,i);
                }
                if( i<failoverListeners.length-1){
                    System.arraycopy(failoverListeners,i+1,reduced,i,failoverListeners.length-i-1);
                }
                failoverListeners = reduced;
            }
        }
        // Removing the last listener leaves an empty array rather than null. Notification treats
        // both as "no listeners".
        if (failoverListeners.length == 0) {
            hasFailoverListeners = false;
        }
    }
    
    /**
     * Returns all registered <code>FailoverListener</code>s of this connection. 
     * <p>
     * Note: The returned array is the internally held array, not a copy.
     * </p>
     * 
     * @return all registered <code>FailoverListener</code>s of this connection.
     */
    public FailoverListener[] getFailoverListener(){
        
        return failoverListeners;
    }
    
    /**
     * Removes all registered <code>FailoverListener</code>s from this connection.
     */
    public void removeAllFailoverListener(){
        
        failoverListeners = null;
        hasFailoverListeners=false;
    }
    
    /**
     * Calls all registered <code>FailoverListener</code>s of the connection.
     * 
     * @param type  fail over type.
     * @param ex    SQL Exception caught.
     * @return true if at least one listener asked for reconnection.
     */
    private boolean notifyFailoverListeners(int type, Exception ex){

        // With no listeners the answer is false, so no reconnect is attempted.
        if( failoverListeners==null || failoverListeners.length==0)
            return false;
        
        FailoverEvent proxyConnectionFailoverEvent;
        if (ex == null) {
            proxyConnectionFailoverEvent = new FailoverEvent(this, type);
        } else {
            proxyConnectionFailoverEvent = new FailoverEvent(this, ex);
        }
        boolean reconnect = false;
        // The clone keeps listeners added or removed during the callbacks from affecting this
        // round.
        FailoverListener[] listeners = failoverListeners.clone();
        for( int i=0; i<listeners.length; i++) {
            /* 
             * notifies every FailoverListener no matter if one already allowed reconnection. 
             */
            reconnect = listeners[i].handleFailoverEvent(proxyConnectionFailoverEvent)||reconnect;
        }
        return reconnect;
    }
    
    /**
     * Handles a broken connection and tries to reconnect as long as at least one
     * <code>FailoverListener</code> asks for it. The connection url and properties
     * of the connection pool are used for reconnection. All statements created by
     * this connection are recreated and the parameters of prepared and callable
     * statements are set again.
     * 
     * @return <b>true</b> reconnection succeeded; <b>false</b> otherwise. 
     */
    private boolean reconnect(){
        
        boolean reconnect = false;
        
        // This method is only reached when hasFailoverListeners is set, so the array is non-null
        // here.
        DriverManager.println("[Pool Driver][Connection Failover] Broken Connection was detected. Send FailoverEvent.FO_BEGIN to all (" + failoverListeners.length + ") FailoverListener of this Connection");
        reconnect = notifyFailoverListeners(FailoverEvent.FO_BEGIN, null);
        
        // There is no retry limit in this loop. It runs until a listener answers false to an error
        // event or until one attempt succeeds.
        while( reconnect){
            try{
                DriverManager.println("[Pool Driver][Connection Failover] " +
                        "At least one FailoverListener decided to start reconnection");
                DriverManager.println("[Pool Driver][Connection Failover] try to reconnect");
                // The pool's URL and properties are used, not this proxy's own url.
                connection = pool.driver.connect(pool.properties.getProperty("url"), pool.properties);
                DriverManager.println("[Pool Driver][Connection Failover] reconnect succeeded");
                pool.connection = connection;
                // reconnect all already allocated statements & connections
                for (Iterator iter = statements.keySet().iterator(); iter.hasNext();) {
                    PoolStatementBase element = (PoolStatementBase)iter.next();
                    // The callable check comes before the prepared branch so that it takes
                    // precedence.
                    if( element instanceof PoolCallableStatement){
                        PoolCallableStatement cst = (PoolCallableStatement)element;
                        String sql = cst.sql;
                        DriverManager.println("[Pool Driver][Connection Failover] " +
                                "try to restore CallableStatement:"+sql);
                        CallableStatement realStmt = connection.prepareCall(sql, element.resultSetType, element.resultSetConcurrency);
                        element.delegate = realStmt;
                        Vector para = cst.parameters;
                        for (int i = 0; i < para.size(); i++) {
                            // Parameters are replayed by position, so list entry 0 goes to JDBC
                            // index 1, and every value is set with setObject.
                            realStmt.setObject(i + 1, para.get(i));
                        }
                        // The OUT registrations are replayed by position too, in the form they were made.
                        for (int i = 0; i < cst.outParameters.size(); i++) {
                            Object[] out = (Object[])cst.outParameters.get(i);
                            if (out == null)
                                continue;
                            if (out[1] == null)
                                realStmt.registerOutParameter(i + 1, (Integer)out[0]);
                            else if (out[1] instanceof String)
                                realStmt.registerOutParameter(i + 1, (Integer)out[0], (String)out[1]);
                            else
                                realStmt.registerOutParameter(i + 1, (Integer)out[0], (Integer)out[1]);
                        }
                        DriverManager.println("[Pool Driver][Connection Failover] restore Callable Statement succeeded");
                    } else if (element instanceof PoolPreparedStatement) {
                        PoolPreparedStatement pst = (PoolPreparedStatement)element;
                        String sql = pst.sql;
                        DriverManager.println("[Pool Driver][Connection Failover] " +
                                "try to restore PreparedStatement:"+sql);
                        PreparedStatement  realStmt = connection.prepareStatement(sql, element.resultSetType, element.resultSetConcurrency);
                        element.delegate = realStmt;
                        Vector para = pst.parameters;
                        for (int i = 0; i < para.size(); i++) {
                            realStmt.setObject(i + 1, para.get(i));
                        }
                        DriverManager.println("[Pool Driver][Connection Failover] restore PreparedStatement succeeded");
                    } else {// plain statement.
                        DriverManager.println("[Pool Driver][Connection Failover] " +
                                "try to restore Statement");
                        // Plain statements are recreated with the kept type and concurrency.
                        // Settings the pool does not keep, such as max rows or fetch size, are not
                        // reapplied to the new delegate.
                        element.delegate = connection.createStatement(element.resultSetType, element.resultSetConcurrency);
                        DriverManager.println("[Pool Driver][Connection Failover] " +
                                "restore Statement succeeded");
                    }
                    element.delegate.setQueryTimeout(element.queryTimeout);
                }
                DriverManager.println("[Pool Driver][Connection Failover] " +
                        "finished restoring the Connection and Statements.");
                DriverManager.println("[Pool Driver][Connection Failover] " +
                        "send FailoverEvent.FO_END to all FailoverListener.");
                notifyFailoverListeners(FailoverEvent.FO_END, null);
                // The end event is sent after all statements are restored, and its result is
                // ignored.
                return true;
            }catch (Exception e) {
                DriverManager.println("[Pool Driver][Connection Failover]" +
                        "reconnect failed. " +
                        "Send FailoverEvent.FO_ERROR to all FailoverListener." +
                        " Exception: "+e.getMessage());
                // Any exception, including one raised while restoring a statement, starts the next
                // attempt from a fresh connect if a listener still asks for it.
                reconnect = notifyFailoverListeners(FailoverEvent.FO_ERROR,e);
            }
        }
        DriverManager.println("[Pool Driver][Connection Failover] " +
                "reconnection aborted");
        return false;
        
    }
        

    public void clearWarnings() throws SQLException {
        checkOpen();
        connection.clearWarnings();
    }

    public synchronized void close() throws SQLException {
        if (closed)
            return;
        // A null connection means it was already handed back or taken, so the proxy returns
        // without marking itself closed.
        if (connection == null) {
            return;
        }

        closed = true;
        // A broken or still executing connection is discarded, never pooled. The executing case
        // still closes the proxy before it throws.
        if (broken || executing) {
            // don't return broken connections to pool
            connection = null;
            pool.discard(new SQLException());
            pool = null;
            if (executing)
                throw new SQLException("[Pool Driver]Connection is active currently and can not return to the pool.");
            return;
        }
        try {
            DriverManager.println("[Pool Driver]ProxyConnection.close");
            // restore the state of the connection before returning it to the pool
            if (savedIsolation != -1) {
                connection.setTransactionIsolation(savedIsolation);
            }
            // Uncommitted work is rolled back and autocommit is re-enabled before pooling. This is
            // skipped inside a distributed transaction.
            if (!distributedTransaction && !connection.getAutoCommit()) { // container - managed transaction should not commit or rollback.
                connection.rollback();
                connection.setAutoCommit(true);
            }
            if (savedCatalog != null)
                connection.setCatalog(savedCatalog);

            connection.clearWarnings();
        } catch (Throwable ex) {
            // A failure while restoring leaves the connection's state unknown: it is wrapped and
            // rethrown, and the finally block discards the connection instead of pooling it.
            broken = true;
            throw PoolSQLException.toSqlException(ex);
        } finally {
            // The field is cleared before the connection is given back, so this proxy can no
            // longer reach a connection the pool may hand out again.
            Connection internConnect = connection;
            connection = null;
            if (broken)
                pool.discard(new SQLException());
            else
                pool.returnConnection(internConnect);
            pool = null;
        }
    }

    public void commit() throws SQLException {
        checkOpen();
        assertNotDistributed();
        connection.commit();
    }

    public Statement createStatement() throws SQLException {
        checkOpen();
        Statement st = connection.createStatement();
        return PoolDriver.factory.createPoolStatement(this, st);
        
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        checkOpen();
        Statement st = connection.createStatement(resultSetType, resultSetConcurrency);
        return PoolDriver.factory.createPoolStatement(this, st);
    }

    public boolean getAutoCommit() throws SQLException {
        checkOpen();
        return connection.getAutoCommit();
    }

    public String getCatalog() throws SQLException {
        checkOpen();
        return connection.getCatalog();
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        return PoolDriver.factory.createPoolDatabaseMetaData(this, connection.getMetaData());
    }

    public int getTransactionIsolation() throws SQLException {
        checkOpen();
        return connection.getTransactionIsolation();
    }

    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return connection.getWarnings();
    }

    public synchronized boolean isClosed() throws SQLException {
        if (closed || connection == null)
            return true;
        // If the physical connection is already closed, the proxy closes itself through the pool
        // logic and reports true.
        boolean cls = connection.isClosed();
        if (cls)
            close();
        return cls;
    }

    public boolean isReadOnly() throws SQLException {
        checkOpen();
        return connection.isReadOnly();
    }

    public String nativeSQL(String sql) throws SQLException {
        checkOpen();
        return connection.nativeSQL(sql);
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        checkOpen();
        CallableStatement st = connection.prepareCall(sql);

        return PoolDriver.factory.createPoolCallableStatement(this, st, sql);

    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        checkOpen();
        CallableStatement st = connection.prepareCall(sql, resultSetType, resultSetConcurrency);
        return PoolDriver.factory.createPoolCallableStatement(this, st, sql);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        checkOpen();
        PreparedStatement st = connection.prepareStatement(sql);
        return PoolDriver.factory.createPoolPreparedStatement(this, st, sql);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        checkOpen();
        PreparedStatement st = connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
        return PoolDriver.factory.createPoolPreparedStatement(this, st, sql);
    }

    public void rollback() throws SQLException {
        checkOpen();
        assertNotDistributed();
        connection.rollback();
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkOpen();
        if (autoCommit) {
            // Only switching autocommit on is forbidden in a distributed transaction. Switching it
            // off is allowed.
            assertNotDistributed();
        }
        connection.setAutoCommit(autoCommit);
    }

    public void setCatalog(String catalog) throws SQLException {
        checkOpen();
        // The catalog is saved only before the first change, so close restores the original value
        // even after repeated changes.
        if (savedCatalog == null)
            savedCatalog = connection.getCatalog();
        connection.setCatalog(catalog);
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        checkOpen();
        connection.setReadOnly(readOnly);
    }

    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        if (savedIsolation == -1)
            savedIsolation = connection.getTransactionIsolation();
        connection.setTransactionIsolation(level);
    }
    
    public Map getTypeMap() throws SQLException{
        checkOpen();
        return connection.getTypeMap();
    }
    
    public void setTypeMap(Map map) throws SQLException{
        checkOpen();
        connection.setTypeMap(map);
    }
    
    /**
     * Closes this pooled connection when it is garbage collected.
     */
    protected void finalize() throws Throwable {
        // A proxy that was never closed is returned to the pool or discarded when it is collected.
        // This is a no-op if it is already closed.
        close();
    }
    
    /** check whether the connection is in a distributed transaction. */
    private void assertNotDistributed() throws SQLException {
        if (distributedTransaction) {
            throw new SQLException("[Pool Driver]This connection is participating in a distributed transaction.", "S1000");
        }
    }
    
    //--------------------- JDBC 3.0 and 4.0  --------------------

    /**
     * checkOpen for the client info setters, which may throw only SQLClientInfoException.
     */
    private void checkOpenForClientInfo() throws SQLClientInfoException {
        try {
            checkOpen();
        } catch (SQLException ex) {
            throw new SQLClientInfoException(ex.getMessage(), ex.getSQLState(), null);
        }
    }

    /**
     * The aborted connection is marked broken, so close discards it instead of pooling it.
     */
    public void abort(Executor executor) throws SQLException {
        checkOpen();
        markBroken();
        connection.abort(executor);
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        checkOpen();
        return connection.createArrayOf(typeName, elements);
    }

    public Blob createBlob() throws SQLException {
        checkOpen();
        return connection.createBlob();
    }

    public Clob createClob() throws SQLException {
        checkOpen();
        return connection.createClob();
    }

    public NClob createNClob() throws SQLException {
        checkOpen();
        return connection.createNClob();
    }

    public SQLXML createSQLXML() throws SQLException {
        checkOpen();
        return connection.createSQLXML();
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        checkOpen();
        Statement st = connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
        return PoolDriver.factory.createPoolStatement(this, st);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        checkOpen();
        return connection.createStruct(typeName, attributes);
    }

    public Properties getClientInfo() throws SQLException {
        checkOpen();
        return connection.getClientInfo();
    }

    public String getClientInfo(String name) throws SQLException {
        checkOpen();
        return connection.getClientInfo(name);
    }

    public int getHoldability() throws SQLException {
        checkOpen();
        return connection.getHoldability();
    }

    public int getNetworkTimeout() throws SQLException {
        checkOpen();
        return connection.getNetworkTimeout();
    }

    public String getSchema() throws SQLException {
        checkOpen();
        return connection.getSchema();
    }

    /**
     * A closed proxy is not valid: it answers false instead of refusing.
     */
    public boolean isValid(int timeout) throws SQLException {
        if (closed || closedByPool || connection == null)
            return false;
        return connection.isValid(timeout);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        checkOpen();
        CallableStatement st = connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        return PoolDriver.factory.createPoolCallableStatement(this, st, sql);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        checkOpen();
        PreparedStatement st = connection.prepareStatement(sql, columnNames);
        return PoolDriver.factory.createPoolPreparedStatement(this, st, sql);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        checkOpen();
        PreparedStatement st = connection.prepareStatement(sql, autoGeneratedKeys);
        return PoolDriver.factory.createPoolPreparedStatement(this, st, sql);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        checkOpen();
        PreparedStatement st = connection.prepareStatement(sql, resultSetType, resultSetConcurrency,
                resultSetHoldability);
        return PoolDriver.factory.createPoolPreparedStatement(this, st, sql);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        checkOpen();
        PreparedStatement st = connection.prepareStatement(sql, columnIndexes);
        return PoolDriver.factory.createPoolPreparedStatement(this, st, sql);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        checkOpen();
        connection.releaseSavepoint(savepoint);
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        checkOpen();
        assertNotDistributed();
        connection.rollback(savepoint);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        checkOpenForClientInfo();
        connection.setClientInfo(properties);
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        checkOpenForClientInfo();
        connection.setClientInfo(name, value);
    }

    public void setHoldability(int holdability) throws SQLException {
        checkOpen();
        connection.setHoldability(holdability);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        checkOpen();
        connection.setNetworkTimeout(executor, milliseconds);
    }

    public Savepoint setSavepoint() throws SQLException {
        checkOpen();
        return connection.setSavepoint();
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        checkOpen();
        return connection.setSavepoint(name);
    }

    public void setSchema(String schema) throws SQLException {
        checkOpen();
        connection.setSchema(schema);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        checkOpen();
        return connection.isWrapperFor(iface);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        checkOpen();
        return connection.unwrap(iface);
    }
}
