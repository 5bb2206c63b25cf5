package com.inet.pool;

import java.sql.CallableStatement;

class PoolCallableStatement extends PoolCallableStatement2{

	/**
	 * Only passes the callable statement and its call text to PoolCallableStatement2.
	 */
	PoolCallableStatement(PoolConnection2 con, CallableStatement cs, String call) {
		super(con,cs,call);
		
	}
    
}
