package com.inet.pool;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A PooledConnection over one physical connection. Its getConnection hands
 * out a PoolConnection; when that is closed or discarded, the listeners hear
 * of it.
 */
public class ConnectionPool implements PooledConnection {

    /**
     * The connect properties plus "url", the underlying URL. Reconnect uses them.
     */
    Properties properties;

    /**
     * The underlying driver.
     */
    Driver driver;

    /**
     * The physical connection, null once closed. Reconnect replaces it.
     */
    Connection connection;

    /**
     * The PoolConnection handed out last. Weak, so that a handle nobody closes is still collected
     * and its finalize gives the connection back.
     */
    private WeakReference handle;

    /**
     * The ConnectionEventListeners; each event is sent to a copy of this list.
     */
    private final Vector listeners = new Vector();

    /**
     * Opens the physical connection.
     * 
     * @param driver
     *            the underlying driver
     * @param properties
     *            the connect properties plus "url", the underlying URL
     */
    ConnectionPool(Driver driver, Properties properties) throws SQLException {
        this.driver = driver;
        this.properties = properties;
        // The properties, "url" included, go to the driver as the connect properties.
        connection = driver.connect(properties.getProperty("url"), properties);
    }

    /**
     * Hands out a new PoolConnection over the physical connection. It carries the pool URL, whose
     * parameters configure its failover. A handle handed out before loses its connection.
     */
    public synchronized Connection getConnection() throws SQLException {
        // SQLState 08003: the connection does not exist.
        if (connection == null)
            throw new SQLException("[Pool Driver]PooledConnection has already been closed.", "08003");
        // Only the newest handle owns the physical connection. The previous one, if not yet
        // collected, has its connection cleared.
        PoolConnection old = handle == null ? null : (PoolConnection)handle.get();
        if (old != null)
            old.connection = null;
        PoolConnection con = new PoolConnection(connection, this, PoolDriver.PREFIX + properties.getProperty("url"));
        handle = new WeakReference(con);
        return con;
    }

    /**
     * Closes the physical connection. A handle still open is closed from the pool.
     */
    public synchronized void close() throws SQLException {
        PoolConnection old = handle == null ? null : (PoolConnection)handle.get();
        if (old != null) {
            // A handle still open is marked closedByPool and cut off before the physical
            // connection closes.
            old.closedByPool = true;
            old.connection = null;
        }
        if (connection != null) {
            Connection con = connection;
            // Cleared before con.close, so the pool counts as closed even if close throws. A
            // second close does nothing.
            connection = null;
            con.close();
        }
    }

    /**
     * Called when the PoolConnection is closed: the listeners hear connectionClosed.
     */
    void returnConnection(Connection con) {
        ConnectionEvent event = new ConnectionEvent(this);
        // Works on a snapshot, so a listener that adds or removes listeners during the event does
        // not disturb the loop.
        Object[] list = listeners.toArray();
        for (int i = 0; i < list.length; i++)
            ((ConnectionEventListener)list[i]).connectionClosed(event);
    }

    /**
     * Called for a broken connection, which must never be pooled again: the listeners hear
     * connectionErrorOccurred.
     */
    void discard(SQLException ex) {
        // The event carries the exception, so listeners see why the connection is discarded.
        ConnectionEvent event = new ConnectionEvent(this, ex);
        Object[] list = listeners.toArray();
        for (int i = 0; i < list.length; i++)
            ((ConnectionEventListener)list[i]).connectionErrorOccurred(event);
    }

    public void addConnectionEventListener(ConnectionEventListener listener) {
        listeners.addElement(listener);
    }

    public void removeConnectionEventListener(ConnectionEventListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Statements are not pooled, so no StatementEvent is ever sent.
     */
    public void addStatementEventListener(StatementEventListener listener) {
    }

    public void removeStatementEventListener(StatementEventListener listener) {
    }
}
