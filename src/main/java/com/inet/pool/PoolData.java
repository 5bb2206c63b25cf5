package com.inet.pool;

import java.util.Vector;

/**
 * Pool dataset, keeps data of a connection pool.
 */
public class PoolData {
    /**
     * Owner of the connected pool.
     */
    final Object owner;

    /**
     * Size of the pool (number in the pool).
     */
    int size;

    /**
     * Size of the maximal pool (greater than size if some connections are
     * issued).
     */
    int limit;

    /**
     * All connections of the pool.
     */
    Vector connections = new Vector();

    /**
     * Available connections.
     */
    Vector available = new Vector();

    /**
     * Maximum number of connections handled by this pool since last
     * {@link #getWaitIndex(long, long)}.
     */
    private int maxBusy;

    /**
     * List of waiting times.
     */
    private Vector waiting = new Vector();

    PoolData( Object owner ) {
        this.owner = owner;
    }

    void updateMaxBusy() {
        // Busy count is all connections minus available ones, for example 10 total and 4 available
        // gives 6; maxBusy only rises until getWaitIndex resets it.
        maxBusy = Math.max( maxBusy, connections.size() - available.size() );
    }

    /**
     * Order a waiting time (in number of connections) and return a suggested
     * enlargement value.
     * @param maxWaitTime max waiting time of this connection
     * @param now current time
     * @return if greater zero a suggested enlargement value
     */
    int getWaitIndex( long maxWaitTime, long now ) {
        // The new entry records the current time and the peak busy count since the previous call.
        WaitEntry current = new WaitEntry();
        current.time = now;
        int result = current.maxBusy = maxBusy;
        // Resets the peak to the current busy count so the next period starts from now.
        maxBusy = connections.size() - available.size();
        boolean isNeeded = false;
        synchronized( waiting ) {
            for( int i = waiting.size() - 1; i >= 0; i-- ) {
                WaitEntry entry = (WaitEntry)waiting.elementAt( i );
                // Entries younger than maxWaitTime raise the result to their recorded peak; older
                // ones are dropped.
                if( entry.time + maxWaitTime > now ) {
                    result = Math.max( entry.maxBusy, result );
                } else {
                    waiting.removeElementAt( i );
                    isNeeded = true;
                }
            }
            // The entry is added after the scan, so it is not checked against itself in this call.
            waiting.add( current );
        }
        // A peak is suggested only when at least one entry has expired; otherwise the full
        // connection count is returned, which suggests no change.
        if( isNeeded ) {
            return result;
        }
        return connections.size();
    }

}
