package com.inet.pool;

import java.sql.Statement;

/**
 * Wrapper on a Statement of a pooled connection.
 */
class PoolStatement extends PoolStatementBase {

	/**
	 * Behaviour comes from PoolStatementBase; this class only fixes the constructor.
	 */
	public PoolStatement(PoolConnection connection, Statement statement) {
		super(connection, statement);
	}
}
