package com.inet.pool;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The pool's java.sql.Driver for URLs <code>jdbc:pool:&lt;the underlying driver's URL&gt;</code>.
 * The same URL and properties get connections of the same pool. Its instance
 * {@link #factory} also creates the pool's wrappers.
 */
public class PoolDriver implements Driver {

    /**
     * Start of the URLs of this driver; the underlying driver's URL follows.
     */
    static final String PREFIX = "jdbc:pool:";

    /**
     * Creates the wrappers of the pooled connections; it is the driver registered with DriverManager.
     */
    static final PoolDriver factory = new PoolDriver();

    /**
     * Keeps the pools.
     */
    static final PoolManager manager = new PoolManager();

    static {
        // Runs once when the class loads, so loading it is enough to make jdbc:pool: URLs work. A
        // registration failure is only logged to the DriverManager log and never fails class
        // loading.
        try {
            DriverManager.registerDriver( factory );
        } catch( SQLException ex ) {
            DriverManager.println( "[Pool Driver]Registering the driver failed: " + ex );
        }
    }

    /**
     * Gives a connection of the pool of this URL and these properties, null if the URL does not
     * start with jdbc:pool:. The properties and the underlying URL (property "url") are the owner
     * of the pool.
     */
    public Connection connect( String url, Properties info ) throws SQLException {
        if( !acceptsURL( url ) ) {
            // Null, not an exception, so DriverManager goes on to the other drivers.
            return null;
        }
        // A copy, so setting "url" does not change the caller's properties. Null info gives an
        // owner that holds only "url".
        Properties owner = new Properties();
        if( info != null ) {
            owner.putAll( info );
        }
        owner.setProperty( "url", url.substring( PREFIX.length() ) );
        // Properties compare by content, so equal URLs with equal properties find the same pool.
        return manager.getConnection( owner );
    }

    public boolean acceptsURL( String url ) {
        // The match is case-sensitive, and null is not accepted.
        return url != null && url.startsWith( PREFIX );
    }

    public DriverPropertyInfo[] getPropertyInfo( String url, Properties info ) {
        return new DriverPropertyInfo[0];
    }

    /**
     * Same version as PoolDatabaseMetaData reports.
     */
    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        // Together with the major version, this gives version 1.26.
        return 26;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // SQLState IM001: the driver does not support this function.
        throw new SQLFeatureNotSupportedException( "[Pool Driver] Function not supported", "IM001" );
    }

    Statement createPoolStatement( PoolConnection con, Statement st ) {
        return new PoolStatement( con, st );
    }

    PreparedStatement createPoolPreparedStatement( PoolConnection con, PreparedStatement st, String sql ) {
        return new PoolPreparedStatement( con, st, sql );
    }

    CallableStatement createPoolCallableStatement( PoolConnection con, CallableStatement st, String sql ) {
        return new PoolCallableStatement( con, st, sql );
    }

    ResultSet createPoolResultSet( PoolConnection con, PoolStatementBase st, ResultSet rs ) {
        return new PoolResultSet( con, st, rs );
    }

    DatabaseMetaData createPoolDatabaseMetaData( PoolConnection con, DatabaseMetaData metaData ) {
        return new PoolDatabaseMetaData( con, metaData );
    }

    /**
     * Null stays null: a driver may know no metadata before a statement runs.
     */
    ResultSetMetaData createPoolResultSetMetaData( PoolConnection con, ResultSetMetaData metaData ) {
        return metaData == null ? null : new PoolResultSetMetaData( con, metaData );
    }
}
