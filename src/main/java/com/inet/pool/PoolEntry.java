package com.inet.pool;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

/**
 * A pool entry: one ConnectionPool of the pool's owner. It hears its
 * ConnectionPool: a closed connection is given back to the manager, an error
 * takes it out of the pool.
 */
class PoolEntry implements ConnectionEventListener {

    /**
     * The ConnectionPool of this entry, null until {@link #open()} opened it.
     */
    ConnectionPool connectionPool;

    /**
     * The pool this entry belongs to.
     */
    PoolData data;

    /**
     * Owner of the pool: the connect properties plus "url", the underlying URL.
     */
    Object owner;

    PoolEntry( PoolData data, Object owner ) {
        this.data = data;
        this.owner = owner;
    }

    /**
     * Opens the physical connection with the underlying driver of the URL if this entry has none.
     */
    void open() throws SQLException {
        // Opened at most once. After a failed open the field stays null and the manager discards
        // the entry.
        if( connectionPool == null ) {
            Properties props = (Properties)owner;
            // DriverManager picks the registered driver that accepts the underlying URL and throws
            // SQLException if none does.
            connectionPool = new ConnectionPool( DriverManager.getDriver( props.getProperty( "url" ) ), props );
            // Without this, the manager would never hear of a close or an error.
            connectionPool.addConnectionEventListener( this );
        }
    }

    public void connectionClosed( ConnectionEvent event ) {
        PoolDriver.manager.returnConnection( this );
    }

    public void connectionErrorOccurred( ConnectionEvent event ) {
        PoolDriver.manager.discard( this );
    }
}
