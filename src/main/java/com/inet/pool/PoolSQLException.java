/*
 * Turns arbitrary Throwables into SQLExceptions for the pool. SQLExceptions pass straight through,
 * Errors are rethrown, and anything else is logged and wrapped. The printStackTrace overrides
 * print this exception's line followed by the wrapped cause's own trace.
 */
package com.inet.pool;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * SQLException that wraps an internal Throwable and prints its stack trace.
 */
public class PoolSQLException extends SQLException {
	
	private final Throwable cause;

	PoolSQLException( String message, Throwable cause ) {
		super( message );
		this.cause = cause;
	}
	
	PoolSQLException( Throwable cause ) {
		// Messages of at least 20 characters are kept. A shorter or null message is replaced by
		// cause.toString(), which adds the class name.
		super( cause.getMessage() != null && cause.getMessage().length() >= 20 ? cause.getMessage() : cause.toString() );
		this.cause = cause;
	}

	public void printStackTrace( PrintWriter out ) {
		if( cause == null ) {
			// With no cause, the standard SQLException trace is printed to the given writer.
			super.printStackTrace( out );
		} else {
			synchronized( out ) {
				out.println( this );
				cause.printStackTrace( out );
			}
		}
	}

	public void printStackTrace( PrintStream out ) {
		if( cause == null ) {
			super.printStackTrace( out );
		} else {
			synchronized( out ) {
				out.println( this );
				cause.printStackTrace( out );
			}
		}
	}

	public void printStackTrace() {
		printStackTrace( System.err );
	}

	/**
	 * Other throwables are printed to the DriverManager log stream only when one is set, and are
	 * then wrapped.
	 */
	static SQLException toSqlException( Throwable ex ) {
		if( ex instanceof SQLException ) {
			return (SQLException)ex;
		}
		if( ex instanceof Error ) {
			throw (Error)ex;
		}
		PrintStream ps = DriverManager.getLogStream();
		if( ps != null ) {
			ex.printStackTrace( ps );
		}
		return new PoolSQLException( ex );
	}
}
