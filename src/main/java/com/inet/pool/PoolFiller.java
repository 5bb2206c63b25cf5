package com.inet.pool;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Fills a pool with new connections until a target count is reached.
 */
class PoolFiller implements Runnable {
	
	/**
	 * Type of work to do.
	 */
	int kind;
	
	/**
	 * Task that fills the pool up to the target size.
	 */
	static final int CONFIG = 1;

	
	/**
	 * Owner of the connected pool.
	 */
	Object owner;

	/**
	 * Data of the pool to fill.
	 */
	PoolData data;

	/**
	 * Filler started if this target value is not reached.
	 */
	int target;

	/**
	 * Manager for this filler.
	 */
	PoolManager manager;

	/**
	 * Create a new PoolFiller.
	 * @param kind type of work
	 * @param owner external owner to make filler unique
	 * @param data data of this filler
	 * @param target target size of connection pool
	 * @param manager associated manager
	 */
	PoolFiller( int kind, Object owner, PoolData data, int target, PoolManager manager ) {
		this.kind = kind;
		this.owner = owner;
		this.data = data;
		this.target = target;
		this.manager = manager;
	}

	public void run() {
		try {
			switch( kind ) {

				case CONFIG:
					// Loops until the manager's count for this owner reaches target; if the count
					// never rises, the loop does not end.
					while( manager.getConnectionCount( owner ) < target ) {
						PoolEntry pooledConnection = new PoolEntry( data, owner );
						// Registered before it is opened so the count reflects it; on failure it is
						// removed again so a broken connection is not counted.
						data.connections.addElement( pooledConnection );
						try {
							// open() opens the connection; closing the result next returns it
							// to the pool instead of keeping it in use.
							pooledConnection.open();
							DriverManager.println( "Count of connections in pool: " + data.connections.size() );
							pooledConnection.connectionPool.getConnection().close();
						} catch( SQLException e ) {
							data.connections.remove( pooledConnection );
							// Rethrowing ends the filling loop; the outer catch prints the trace,
							// so one failure stops the whole fill.
							throw e;
						}
					}
					break;

				default:
					// ignore unknown tasks
			}
		} catch( Exception e ) {
			// report the failure and stop filling
			e.printStackTrace();
		}
	}
}
