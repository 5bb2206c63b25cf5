package com.inet.pool;

import java.sql.DatabaseMetaData;

/**
 * Wrapper on the DatabaseMetaData of a pooled connection.
 */
public class PoolDatabaseMetaData extends PoolDatabaseMetaDataBase {

	/**
	 * Behaviour comes from PoolDatabaseMetaDataBase; this class only fixes the constructor.
	 */
	public PoolDatabaseMetaData( PoolConnection2 connection, DatabaseMetaData metaData ) {
		super( connection, metaData );
	}
}
