package com.inet.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Keeps one PoolData per owner. It hands out available connections or opens
 * new ones, takes them back, and sizes each pool by
 * {@link PoolData#getWaitIndex(long, long)}.
 */
class PoolManager {

    /**
     * Window of getWaitIndex in milliseconds: the peaks of this period decide the size of a pool.
     */
    long window = 60000;

    /**
     * PoolData per owner.
     */
    private final Hashtable pools = new Hashtable();

    /**
     * Hands out a connection of the owner's pool: an available one, else a new one. Then the pool
     * gets its suggested size and a PoolFiller fills it up to that in the background.
     * 
     * @param owner
     *            the connect properties plus "url", the underlying URL
     */
    Connection getConnection( Object owner ) throws SQLException {
        PoolData data;
        // Lookup and insert happen under one lock, so two threads with equal owners share one
        // PoolData.
        synchronized( pools ) {
            data = (PoolData)pools.get( owner );
            if( data == null ) {
                data = new PoolData( owner );
                pools.put( owner, data );
            }
        }
        PoolEntry entry;
        synchronized( data ) {
            // A new entry is counted in connections before it is opened. A reused entry is the one
            // given back last.
            if( data.available.isEmpty() ) {
                entry = new PoolEntry( data, owner );
                data.connections.addElement( entry );
            } else {
                entry = (PoolEntry)data.available.remove( data.available.size() - 1 );
            }
        }
        Connection con;
        try {
            // Connecting happens outside the lock, so a slow connect does not block other threads
            // of this pool.
            entry.open();
            con = entry.connectionPool.getConnection();
        } catch( Exception ex ) {
            // Takes the entry out of both lists before the exception goes up.
            discard( entry );
            throw PoolSQLException.toSqlException( ex );
        }
        int target;
        synchronized( data ) {
            data.updateMaxBusy();
            int index = data.getWaitIndex( window, System.currentTimeMillis() );
            // The full count means no change: it never lowers the size, so connections that were
            // discarded are filled up again and a running filler is not undone.
            data.size = index == data.connections.size() ? Math.max( data.size, index ) : index;
            // Example: with 5 connections and size 3, index 5 makes the size 5, and index 2 makes
            // it 2.
            target = data.size;
        }
        // The count is read outside the lock; the filler gets the target that was read under it.
        if( getConnectionCount( owner ) < target ) {
            Thread filler = new Thread( new PoolFiller( PoolFiller.CONFIG, owner, data, target, this ) );
            // Daemon, so a filler that is still running never keeps the JVM alive.
            filler.setDaemon( true );
            filler.start();
        }
        return con;
    }

    /**
     * Count of the connections in the owner's pool, handed out or available.
     */
    int getConnectionCount( Object owner ) {
        PoolData data = (PoolData)pools.get( owner );
        return data == null ? 0 : data.connections.size();
    }

    /**
     * Takes back a closed connection: it is available again, or closed while the pool holds more
     * than its size.
     */
    void returnConnection( PoolEntry entry ) {
        PoolData data = entry.data;
        synchronized( data ) {
            // Kept while the count is at most the size. With size 3 and 4 connections, this one is
            // closed and 3 remain.
            if( data.connections.size() <= data.size ) {
                data.available.addElement( entry );
                return;
            }
            data.connections.removeElement( entry );
        }
        // Closed outside the lock.
        close( entry );
    }

    /**
     * Takes a connection out of its pool for good and closes it.
     */
    void discard( PoolEntry entry ) {
        synchronized( entry.data ) {
            entry.data.connections.removeElement( entry );
            // Removed from both lists, since it may be busy or available.
            entry.data.available.removeElement( entry );
        }
        close( entry );
    }

    private void close( PoolEntry entry ) {
        try {
            // Null when open failed.
            if( entry.connectionPool != null ) {
                entry.connectionPool.close();
            }
        } catch( SQLException ex ) {
            // A close failure is only logged.
            DriverManager.println( "[Pool Driver]Closing a pooled connection failed: " + ex );
        }
    }
}
