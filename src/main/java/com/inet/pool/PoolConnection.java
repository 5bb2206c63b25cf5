package com.inet.pool;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * PoolConnection is the implementation of the DataBase Connection.
 */
public class PoolConnection extends PoolConnection2{

	 /**
	  * Adds nothing to PoolConnection2; it passes the driver connection, owning pool and URL
	  * straight through.
	  */
	 public PoolConnection(Connection con, ConnectionPool pool,String url) throws SQLException {
	    	super(con,pool,url);
	    }

}
