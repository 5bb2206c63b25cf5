/*
 * Wraps a JDBC Statement obtained from a pooled connection so that the pool can track and
 * supervise its use. The constructor registers the wrapper in the connection's statements map and
 * caches the delegate's result set type and concurrency. Each execute variant calls extendLease
 * with the stored query timeout and raises the connection's executing flag around the delegate
 * call. On an SQLException it hands the exception to handleSqlException and then rethrows it. Most
 * other methods call checkOpen and then forward to the delegate. Returned result sets are wrapped
 * through PoolDriver.factory, so they refer back to both this statement and the pooled connection.
 */
package com.inet.pool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Base class of the pooled statements. Every call is delegated to the statement
 * of the underlying connection after the pooled connection was checked to be open.
 */
public abstract class PoolStatementBase implements Statement{

    /**
     * The proxy connection that created this statement object.
     */
    PoolConnection proxyConnection;

    /**
     * The driver's own statement; every operation except getConnection ends up here.
     */
    Statement delegate;

    /**
     * Copied once from the delegate in the constructor and left at 0 if that read throws; the
     * getters below query the delegate afresh rather than returning these fields.
     */
    int resultSetType, resultSetConcurrency;

    /**
     * Seconds as set through setQueryTimeout, 0 until then; passed to extendLease before every
     * execute call.
     */
    int queryTimeout;

    /**
     * Construct a new proxy statement.
     * 
     * @param proxyConnection
     *            the proxy connection that created this statement
     * @param delegate
     *            the delegated statement
     */
    PoolStatementBase(PoolConnection proxyConnection, Statement delegate) {
        this.proxyConnection = proxyConnection;
        this.delegate = delegate;
        // The map is used only for its keys, so the value is null. Registration happens before the
        // delegate is queried, so the statement is tracked even if the following reads fail.
        proxyConnection.statements.put(this, null);
        // A failure here is swallowed, which leaves both cached fields at 0 and lets construction
        // finish.
        try {
            resultSetType = delegate.getResultSetType();
            resultSetConcurrency = delegate.getResultSetConcurrency();
        } catch (SQLException ex) {
            
        }
    }

    public void addBatch(String sql) throws SQLException {
        proxyConnection.checkOpen();
        delegate.addBatch(sql);
    }

    public void cancel() throws SQLException {
        // The open check comes first, so cancelling through a connection that fails checkOpen
        // never reaches the delegate.
        proxyConnection.checkOpen();
        delegate.cancel();
        // After a cancel the pooled connection is flagged broken, but only if the delegate's
        // cancel returned without throwing.
        proxyConnection.markBroken();
    }

    public void clearBatch() throws SQLException {
        proxyConnection.checkOpen();
        delegate.clearBatch();
    }

    public void clearWarnings() throws SQLException {
        proxyConnection.checkOpen();
        delegate.clearWarnings();
    }

    public void close() throws SQLException {
        // Unlike the other methods, close does not call checkOpen before forwarding to the
        // delegate.
        delegate.close();
    }

    public boolean execute(String sql) throws SQLException {
        // extendLease runs outside the try block. If it throws, executing is never set,
        // handleSqlException is not called and the delegate is not touched.
        proxyConnection.extendLease(queryTimeout);
        try {
            // The flag is raised inside the try so that the finally block lowers it on success, on
            // an SQLException and on any runtime exception alike.
            proxyConnection.executing = true;
            return delegate.execute(sql);
        } catch (SQLException e) {
            // The pooled connection sees the error first, then the caller receives the very same
            // exception object.
            proxyConnection.handleSqlException(e);
            throw e;
        } finally {
            proxyConnection.executing = false;
        }
    }

    public int[] executeBatch() throws SQLException {
        proxyConnection.extendLease(queryTimeout);
        try {
            proxyConnection.executing = true;
            return delegate.executeBatch();
        } catch (SQLException e) {
            proxyConnection.handleSqlException(e);
            throw e;
        } finally {
            proxyConnection.executing = false;
        }
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        proxyConnection.extendLease(queryTimeout);
        try {
            proxyConnection.executing = true;
            ResultSet res = delegate.executeQuery(sql);
            // The raw result set is wrapped with this statement as its parent, so
            // getStatement-style navigation stays inside the pooled objects.
            return PoolDriver.factory.createPoolResultSet(proxyConnection, this, res);
        } catch (SQLException e) {
            proxyConnection.handleSqlException(e);
            throw e;
        } finally {
            proxyConnection.executing = false;
        }
    }

    public int executeUpdate(String sql) throws SQLException {
        proxyConnection.extendLease(queryTimeout);
        try {
            proxyConnection.executing = true;
            return delegate.executeUpdate(sql);
        } catch (SQLException e) {
            proxyConnection.handleSqlException(e);
            throw e;
        } finally {
            proxyConnection.executing = false;
        }
    }

    public Connection getConnection() throws SQLException {
        // Returns the pooled connection, not the delegate's connection, and performs no open
        // check.
        return proxyConnection;
    }

    public int getFetchDirection() throws SQLException {
        proxyConnection.checkOpen();
        return delegate.getFetchDirection();
    }

    public int getFetchSize() throws SQLException {
        proxyConnection.checkOpen();
        return delegate.getFetchSize();
    }

    public int getMaxFieldSize() throws SQLException {
        proxyConnection.checkOpen();
        return delegate.getMaxFieldSize();
    }

    public int getMaxRows() throws SQLException {
        proxyConnection.checkOpen();
        return delegate.getMaxRows();
    }

    public boolean getMoreResults() throws SQLException {
        proxyConnection.checkOpen();
        return delegate.getMoreResults();
    }

    public int getQueryTimeout() throws SQLException {
        proxyConnection.checkOpen();
        return delegate.getQueryTimeout();
    }

    public ResultSet getResultSet() throws SQLException {
        proxyConnection.checkOpen();
        ResultSet res = delegate.getResultSet();
        // JDBC returns null when the current result is an update count or there are no more
        // results; null is passed through instead of being wrapped.
        if (res == null) {
            return null;
        }
        return PoolDriver.factory.createPoolResultSet(proxyConnection, this, res);
    }

    public int getResultSetConcurrency() throws SQLException {
        proxyConnection.checkOpen();
        return delegate.getResultSetConcurrency();
    }

    public int getResultSetType() throws SQLException {
        proxyConnection.checkOpen();
        return delegate.getResultSetType();
    }

    public int getUpdateCount() throws SQLException {
        proxyConnection.checkOpen();
        return delegate.getUpdateCount();
    }

    public SQLWarning getWarnings() throws SQLException {
        proxyConnection.checkOpen();
        return delegate.getWarnings();
    }

    public void setCursorName(String name) throws SQLException {
        proxyConnection.checkOpen();
        delegate.setCursorName(name);
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        proxyConnection.checkOpen();
        delegate.setEscapeProcessing(enable);
    }

    public void setFetchDirection(int direction) throws SQLException {
        proxyConnection.checkOpen();
        delegate.setFetchDirection(direction);
    }

    public void setFetchSize(int rows) throws SQLException {
        proxyConnection.checkOpen();
        delegate.setFetchSize(rows);
    }

    public void setMaxFieldSize(int max) throws SQLException {
        proxyConnection.checkOpen();
        delegate.setMaxFieldSize(max);
    }

    public void setMaxRows(int max) throws SQLException {
        proxyConnection.checkOpen();
        delegate.setMaxRows(max);
    }

    public void setQueryTimeout(int queryTimeout) throws SQLException {
        proxyConnection.checkOpen();
        delegate.setQueryTimeout(queryTimeout);
        // The field is updated only after the delegate accepted the value. For example,
        // setQueryTimeout(30) makes the next execute call extendLease(30), while a value the
        // delegate rejects with an exception leaves the previous timeout in place.
        this.queryTimeout = queryTimeout;
    }
    
    public void closeOnCompletion() throws SQLException {
        proxyConnection.checkOpen();
        delegate.closeOnCompletion();
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        // This and the remaining execute and executeUpdate overloads repeat the same lease, flag
        // and error-handling sequence, differing only in the delegate method they call.
        proxyConnection.extendLease(queryTimeout);
        try {
            proxyConnection.executing = true;
            return delegate.execute(sql, columnNames);
        } catch (SQLException e) {
            proxyConnection.handleSqlException(e);
            throw e;
        } finally {
            proxyConnection.executing = false;
        }
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        proxyConnection.extendLease(queryTimeout);
        try {
            proxyConnection.executing = true;
            return delegate.execute(sql, autoGeneratedKeys);
        } catch (SQLException e) {
            proxyConnection.handleSqlException(e);
            throw e;
        } finally {
            proxyConnection.executing = false;
        }
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        proxyConnection.extendLease(queryTimeout);
        try {
            proxyConnection.executing = true;
            return delegate.execute(sql, columnIndexes);
        } catch (SQLException e) {
            proxyConnection.handleSqlException(e);
            throw e;
        } finally {
            proxyConnection.executing = false;
        }
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        proxyConnection.extendLease(queryTimeout);
        try {
            proxyConnection.executing = true;
            return delegate.executeUpdate(sql, columnNames);
        } catch (SQLException e) {
            proxyConnection.handleSqlException(e);
            throw e;
        } finally {
            proxyConnection.executing = false;
        }
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        proxyConnection.extendLease(queryTimeout);
        try {
            proxyConnection.executing = true;
            return delegate.executeUpdate(sql, autoGeneratedKeys);
        } catch (SQLException e) {
            proxyConnection.handleSqlException(e);
            throw e;
        } finally {
            proxyConnection.executing = false;
        }
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        proxyConnection.extendLease(queryTimeout);
        try {
            proxyConnection.executing = true;
            return delegate.executeUpdate(sql, columnIndexes);
        } catch (SQLException e) {
            proxyConnection.handleSqlException(e);
            throw e;
        } finally {
            proxyConnection.executing = false;
        }
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        proxyConnection.checkOpen();
        ResultSet res = delegate.getGeneratedKeys();
        // The generated keys are wrapped in the same way as query results, tied to this statement
        // and the pooled connection.
        return PoolDriver.factory.createPoolResultSet(proxyConnection, this, res);
    }

    public boolean getMoreResults(int current) throws SQLException {
        proxyConnection.checkOpen();
        return delegate.getMoreResults(current);
    }

    public int getResultSetHoldability() throws SQLException {
        proxyConnection.checkOpen();
        return delegate.getResultSetHoldability();
    }

    public boolean isCloseOnCompletion() throws SQLException {
        proxyConnection.checkOpen();
        return delegate.isCloseOnCompletion();
    }

    public boolean isClosed() throws SQLException {
        // Like the other accessors, it goes through checkOpen before asking the delegate whether
        // the statement itself is closed.
        proxyConnection.checkOpen();
        return delegate.isClosed();
    }

    public boolean isPoolable() throws SQLException {
        proxyConnection.checkOpen();
        return delegate.isPoolable();
    }

    public void setPoolable(boolean poolable) throws SQLException {
        proxyConnection.checkOpen();
        delegate.setPoolable(poolable);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Only the delegate's wrapper chain is consulted; this wrapper class itself is not matched
        // against iface.
        proxyConnection.checkOpen();
        return delegate.isWrapperFor(iface);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // The returned object comes from the delegate, so it is not wrapped and bypasses the open
        // checks and lease handling done here.
        proxyConnection.checkOpen();
        return delegate.unwrap(iface);
    }
}
