/*
 * Wraps the DatabaseMetaData of one connection for the pool. Scalar answers are passed through
 * unchanged, while each ResultSet lookup fetches the original set and returns whatever
 * PoolDriver.factory.createPoolResultSet builds from it and pooledConnection. A few answers are
 * produced on the pool side instead: the driver major and minor numbers are fixed constants that
 * skip the open check, getDriverVersion puts them in front of the original version, and getURL
 * prefers the url held by the pooled connection. Both fields are set in the constructor and read
 * by every later call, and this class keeps no other state.
 */
package com.inet.pool;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Base class for all DatabaseMetaData classes of the pool. Every call checks
 * the pooled connection first and then delegates to the original metadata.
 * getConnection() returns the initializing pooledConnection and not the real
 * Connection.
 */
public class PoolDatabaseMetaData implements DatabaseMetaData {

    /**
     * Pooled connection this metadata belongs to.
     */
    PoolConnection pooledConnection;

    /**
     * Original metadata the connection holds.
     */
    DatabaseMetaData metaData;

    /**
     * Both references are stored without checks. A null pooledConnection only shows up later, as a
     * NullPointerException on the first call that runs checkOpen, and a null metaData shows up on
     * the first delegating call.
     */
    public PoolDatabaseMetaData( PoolConnection pooledConnection, DatabaseMetaData metaData ) {
        this.pooledConnection = pooledConnection;
        this.metaData = metaData;
    }

    /**
     * checkOpen runs before the original metadata is touched. If it throws, the delegate is never
     * called, and every checking method below keeps this same order.
     */
    public boolean allProceduresAreCallable() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.allProceduresAreCallable();
    }

    public boolean allTablesAreSelectable() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.allTablesAreSelectable();
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.dataDefinitionCausesTransactionCommit();
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.dataDefinitionIgnoredInTransactions();
    }

    /**
     * The type argument is forwarded as given with no range check here. An unknown result-set type
     * is judged only by the original metadata.
     */
    public boolean deletesAreDetected( int type ) throws SQLException {
        pooledConnection.checkOpen();
        return metaData.deletesAreDetected( type );
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.doesMaxRowSizeIncludeBlobs();
    }

    /**
     * The original lookup runs first and its raw set goes into the factory together with
     * pooledConnection and a null second argument. The caller gets the factory's object. If the
     * original lookup throws, the factory is never reached.
     */
    public ResultSet getBestRowIdentifier( String catalog, String schema, String table, int scope, boolean nullable )
            throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getBestRowIdentifier(
                catalog, schema, table, scope, nullable ) );
    }

    public String getCatalogSeparator() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getCatalogSeparator();
    }

    public String getCatalogTerm() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getCatalogTerm();
    }

    /**
     * This lookup takes no arguments but is wrapped the same way as the filtered ones, so no
     * method in this class hands out a raw metadata ResultSet.
     */
    public ResultSet getCatalogs() throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getCatalogs() );
    }

    /**
     * catalog, schema, table and the column pattern pass through unchanged. Whether a null or
     * empty value narrows or widens the search is left entirely to the original metadata.
     */
    public ResultSet getColumnPrivileges( String catalog, String schema, String table, String columnNamePattern )
            throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getColumnPrivileges( catalog,
                schema, table, columnNamePattern ) );
    }

    /**
     * All four filters, including the patterns, are forwarded in their original order. Pattern
     * matching and escape handling happen in the original metadata, not here.
     */
    public ResultSet getColumns( String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern ) throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getColumns( catalog,
                schemaPattern, tableNamePattern, columnNamePattern ) );
    }

    /**
     * Because checkOpen comes first, a pool connection that fails the check cannot be reached
     * again through its metadata. On success the same stored instance is returned on every call.
     */
    public Connection getConnection() throws SQLException {
        pooledConnection.checkOpen();
        return pooledConnection;
    }


    /**
     * The six arguments keep their order, primary side first and foreign side second. Swapping
     * them here would silently reverse the direction of the reported keys.
     */
    public ResultSet getCrossReference( String primaryCatalog, String primarySchema, String primaryTable,
            String foreignCatalog, String foreignSchema, String foreignTable ) throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getCrossReference(
                primaryCatalog, primarySchema, primaryTable, foreignCatalog, foreignSchema, foreignTable ) );
    }

    /**
     * The product name and version are reported exactly as the original gives them. Only the
     * driver-version answer is altered by this class.
     */
    public String getDatabaseProductName() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getDatabaseProductName();
    }

    public String getDatabaseProductVersion() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getDatabaseProductVersion();
    }

    /**
     * The isolation constant comes from the original metadata. It is not compared with the level
     * currently set on the pooled connection.
     */
    public int getDefaultTransactionIsolation() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getDefaultTransactionIsolation();
    }

    /**
     * Unlike nearly every other method, this one does not call checkOpen, so the constant is
     * available even when the connection check would fail. getDriverVersion uses it as the first
     * part of its string.
     */
    public int getDriverMajorVersion() {
        return 1;
    }

    /**
     * This value is the second part of the getDriverVersion string, so changing it changes that
     * string too. Like the major number, it skips checkOpen.
     */
    public int getDriverMinorVersion() {
        return 26;
    }

    /**
     * The name is the original driver's, while getDriverVersion mixes in this class's numbers. The
     * two answers therefore do not describe the same driver.
     */
    public String getDriverName() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getDriverName();
    }

    /**
     * Builds major, a dot, minor, then the original version in parentheses. Tracing the code with
     * an original version of 9.1 gives "1.26(9.1)". The open check runs once here, and the two
     * fixed getters add no check of their own.
     */
    public String getDriverVersion() throws SQLException {
        pooledConnection.checkOpen();
        return new StringBuffer()
                .append(getDriverMajorVersion())
                .append(".")
                .append( getDriverMinorVersion() )
                .append('(')
                .append(metaData.getDriverVersion())
                .append(')')
                .toString();
    }

    /**
     * Exported and imported keys are both wrapped by the factory. Their arguments are single
     * names, not patterns, and are forwarded unchanged.
     */
    public ResultSet getExportedKeys( String catalog, String schema, String table ) throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getExportedKeys( catalog,
                schema, table ) );
    }

    public String getExtraNameCharacters() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getExtraNameCharacters();
    }

    public String getIdentifierQuoteString() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getIdentifierQuoteString();
    }

    /**
     * Mirrors getExportedKeys for the opposite direction, with the same check, argument order and
     * wrapping.
     */
    public ResultSet getImportedKeys( String catalog, String schema, String table ) throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getImportedKeys( catalog,
                schema, table ) );
    }

    /**
     * The unique and approximate flags go through untouched. How approximate statistics are
     * gathered is decided by the original metadata.
     */
    public ResultSet getIndexInfo( String catalog, String schema, String table, boolean unique,
            boolean approximate ) throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getIndexInfo( catalog,
                schema, table, unique, approximate ) );
    }

    /**
     * Zero and other limit values come back exactly as the original reports them. The wrapper does
     * not reinterpret a zero, and the same holds for every getMax method that follows.
     */
    public int getMaxBinaryLiteralLength() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxBinaryLiteralLength();
    }

    public int getMaxCatalogNameLength() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxCatalogNameLength();
    }

    public int getMaxCharLiteralLength() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxCharLiteralLength();
    }

    public int getMaxColumnNameLength() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxColumnNameLength();
    }

    public int getMaxColumnsInGroupBy() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxColumnsInGroupBy();
    }

    public int getMaxColumnsInIndex() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxColumnsInIndex();
    }

    public int getMaxColumnsInOrderBy() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxColumnsInOrderBy();
    }

    public int getMaxColumnsInSelect() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxColumnsInSelect();
    }

    public int getMaxColumnsInTable() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxColumnsInTable();
    }

    /**
     * This is the database limit reported by the original metadata. It is not the size or limit of
     * the pool these connections come from.
     */
    public int getMaxConnections() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxConnections();
    }

    public int getMaxCursorNameLength() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxCursorNameLength();
    }

    public int getMaxIndexLength() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxIndexLength();
    }

    public int getMaxProcedureNameLength() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxProcedureNameLength();
    }

    public int getMaxRowSize() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxRowSize();
    }

    public int getMaxSchemaNameLength() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxSchemaNameLength();
    }

    public int getMaxStatementLength() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxStatementLength();
    }

    /**
     * Likewise reports the original database limit on open statements, not any count kept by the
     * pool.
     */
    public int getMaxStatements() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxStatements();
    }

    public int getMaxTableNameLength() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxTableNameLength();
    }

    public int getMaxTablesInSelect() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxTablesInSelect();
    }

    public int getMaxUserNameLength() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getMaxUserNameLength();
    }

    /**
     * The function list string is returned unchanged, as are the string, system and time-date
     * lists further down.
     */
    public String getNumericFunctions() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getNumericFunctions();
    }

    /**
     * Takes a single table name rather than a pattern, and wraps the resulting set through the
     * factory like the other lookups.
     */
    public ResultSet getPrimaryKeys( String catalog, String schema, String table ) throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData
                .getPrimaryKeys( catalog, schema, table ) );
    }

    /**
     * Three pattern arguments and a plain catalog are forwarded in order, and the result is
     * wrapped.
     */
    public ResultSet getProcedureColumns( String catalog, String schemaPattern, String procedureNamePattern,
            String columnNamePattern ) throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getProcedureColumns(
                catalog, schemaPattern, procedureNamePattern, columnNamePattern ) );
    }

    public String getProcedureTerm() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getProcedureTerm();
    }

    /**
     * The procedure search is filtered only by the original metadata. This class adds no filtering
     * of its own.
     */
    public ResultSet getProcedures( String catalog, String schemaPattern, String procedureNamePattern )
            throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getProcedures( catalog,
                schemaPattern, procedureNamePattern ) );
    }

    /**
     * The keyword list is the original's, unchanged.
     */
    public String getSQLKeywords() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getSQLKeywords();
    }

    public String getSchemaTerm() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getSchemaTerm();
    }

    /**
     * This no-argument form and the two-argument getSchemas further down both wrap their results
     * the same way.
     */
    public ResultSet getSchemas() throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getSchemas() );
    }

    /**
     * Callers use this escape inside the pattern arguments passed to the lookups above. Because
     * the same original metadata answers both, the escape and the matching stay consistent.
     */
    public String getSearchStringEscape() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getSearchStringEscape();
    }

    public String getStringFunctions() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getStringFunctions();
    }

    public String getSystemFunctions() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getSystemFunctions();
    }

    public ResultSet getTablePrivileges( String catalog, String schemaPattern, String tableNamePattern )
            throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getTablePrivileges( catalog,
                schemaPattern, tableNamePattern ) );
    }

    /**
     * The list of table types comes from the original metadata and is wrapped through the factory.
     */
    public ResultSet getTableTypes() throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getTableTypes() );
    }

    /**
     * The types array is passed through as the same reference, so a null array reaches the
     * original metadata as null.
     */
    public ResultSet getTables( String catalog, String schemaPattern, String tableNamePattern, String[] types )
            throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getTables( catalog,
                schemaPattern, tableNamePattern, types ) );
    }

    public String getTimeDateFunctions() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getTimeDateFunctions();
    }

    /**
     * The type list is wrapped like every other metadata result.
     */
    public ResultSet getTypeInfo() throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getTypeInfo() );
    }

    /**
     * The int[] of type codes is forwarded as given, and a null array is passed through unchanged.
     */
    public ResultSet getUDTs( String catalog, String schemaPattern, String typeNamePattern, int[] types )
            throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getUDTs( catalog,
                schemaPattern, typeNamePattern, types ) );
    }

    /**
     * If the pooled connection carries its own URL in url, that value is reported instead of the
     * underlying metadata's URL.
     */
    public String getURL() throws SQLException {
        // The open check happens before the url override, so a failed check throws even when
        // pooledConnection.url is set.
        pooledConnection.checkOpen();
        // A null url falls back to the URL reported by the original metadata.
        if( pooledConnection.url != null ) {
            return pooledConnection.url;
        }
        return metaData.getURL();
    }

    /**
     * The user name reported is the one the original metadata gives for its own connection.
     */
    public String getUserName() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getUserName();
    }

    /**
     * Single table name, wrapped result, same pattern as the key lookups.
     */
    public ResultSet getVersionColumns( String catalog, String schema, String table ) throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getVersionColumns(
                catalog, schema, table ) );
    }

    /**
     * As with deletesAreDetected, the type is not validated here. The insert, update and
     * visibility methods below each forward their int unchanged.
     */
    public boolean insertsAreDetected( int type ) throws SQLException {
        pooledConnection.checkOpen();
        return metaData.insertsAreDetected( type );
    }

    public boolean isCatalogAtStart() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.isCatalogAtStart();
    }

    /**
     * The answer comes only from the original metadata, and this class keeps no read-only state of
     * its own.
     */
    public boolean isReadOnly() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.isReadOnly();
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.nullPlusNonNullIsNull();
    }

    /**
     * Each of the four null-sorting methods asks the original separately. The wrapper does not
     * check that their answers agree.
     */
    public boolean nullsAreSortedAtEnd() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.nullsAreSortedAtEnd();
    }

    public boolean nullsAreSortedAtStart() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.nullsAreSortedAtStart();
    }

    public boolean nullsAreSortedHigh() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.nullsAreSortedHigh();
    }

    public boolean nullsAreSortedLow() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.nullsAreSortedLow();
    }

    /**
     * The three others-visibility methods forward the same kind of type argument as the detection
     * methods, each with its own open check.
     */
    public boolean othersDeletesAreVisible( int type ) throws SQLException {
        pooledConnection.checkOpen();
        return metaData.othersDeletesAreVisible( type );
    }

    public boolean othersInsertsAreVisible( int type ) throws SQLException {
        pooledConnection.checkOpen();
        return metaData.othersInsertsAreVisible( type );
    }

    public boolean othersUpdatesAreVisible( int type ) throws SQLException {
        pooledConnection.checkOpen();
        return metaData.othersUpdatesAreVisible( type );
    }

    /**
     * The own-visibility trio works the same way as the others-visibility trio above.
     */
    public boolean ownDeletesAreVisible( int type ) throws SQLException {
        pooledConnection.checkOpen();
        return metaData.ownDeletesAreVisible( type );
    }

    public boolean ownInsertsAreVisible( int type ) throws SQLException {
        pooledConnection.checkOpen();
        return metaData.ownInsertsAreVisible( type );
    }

    public boolean ownUpdatesAreVisible( int type ) throws SQLException {
        pooledConnection.checkOpen();
        return metaData.ownUpdatesAreVisible( type );
    }

    /**
     * The six identifier-case answers are passed through one by one, with no combining or
     * normalizing of case rules here.
     */
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.storesLowerCaseIdentifiers();
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.storesLowerCaseQuotedIdentifiers();
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.storesMixedCaseIdentifiers();
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.storesMixedCaseQuotedIdentifiers();
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.storesUpperCaseIdentifiers();
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.storesUpperCaseQuotedIdentifiers();
    }

    /**
     * The three ANSI92 levels are queried independently of one another.
     */
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsANSI92EntryLevelSQL();
    }

    public boolean supportsANSI92FullSQL() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsANSI92FullSQL();
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsANSI92IntermediateSQL();
    }

    /**
     * Each ALTER TABLE capability is reported separately by the original metadata.
     */
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsAlterTableWithAddColumn();
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsAlterTableWithDropColumn();
    }

    public boolean supportsBatchUpdates() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsBatchUpdates();
    }

    /**
     * The catalog-usage family is five independent pass-throughs, each preceded by checkOpen.
     */
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsCatalogsInDataManipulation();
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsCatalogsInIndexDefinitions();
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsCatalogsInPrivilegeDefinitions();
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsCatalogsInProcedureCalls();
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsCatalogsInTableDefinitions();
    }

    public boolean supportsColumnAliasing() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsColumnAliasing();
    }

    /**
     * The no-argument form and the two-argument overload right below both reach the original
     * metadata separately.
     */
    public boolean supportsConvert() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsConvert();
    }

    /**
     * Both type codes are forwarded in their given order and are not validated here.
     */
    public boolean supportsConvert( int fromType, int toType ) throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsConvert( fromType, toType );
    }

    public boolean supportsCoreSQLGrammar() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsCoreSQLGrammar();
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsCorrelatedSubqueries();
    }

    /**
     * The two transaction-scope answers are read separately, so the wrapper does not enforce that
     * they are consistent.
     */
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsDataDefinitionAndDataManipulationTransactions();
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsDataManipulationTransactionsOnly();
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsDifferentTableCorrelationNames();
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsExpressionsInOrderBy();
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsExtendedSQLGrammar();
    }

    public boolean supportsFullOuterJoins() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsFullOuterJoins();
    }

    public boolean supportsGroupBy() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsGroupBy();
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsGroupByBeyondSelect();
    }

    public boolean supportsGroupByUnrelated() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsGroupByUnrelated();
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsIntegrityEnhancementFacility();
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsLikeEscapeClause();
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsLimitedOuterJoins();
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsMinimumSQLGrammar();
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsMixedCaseIdentifiers();
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsMixedCaseQuotedIdentifiers();
    }

    /**
     * Reports what the original driver supports. Nothing in this class changes how multiple
     * results are handled.
     */
    public boolean supportsMultipleResultSets() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsMultipleResultSets();
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsMultipleTransactions();
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsNonNullableColumns();
    }

    /**
     * The four cursor and statement across-commit-or-rollback answers each pass straight through.
     */
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsOpenCursorsAcrossCommit();
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsOpenCursorsAcrossRollback();
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsOpenStatementsAcrossCommit();
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsOpenStatementsAcrossRollback();
    }

    public boolean supportsOrderByUnrelated() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsOrderByUnrelated();
    }

    public boolean supportsOuterJoins() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsOuterJoins();
    }

    public boolean supportsPositionedDelete() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsPositionedDelete();
    }

    public boolean supportsPositionedUpdate() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsPositionedUpdate();
    }

    /**
     * Both the type and concurrency constants go through unchecked. The answer is the original
     * metadata's alone.
     */
    public boolean supportsResultSetConcurrency( int type, int concurrency ) throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsResultSetConcurrency( type, concurrency );
    }

    /**
     * Same pass-through as supportsResultSetConcurrency, but with only the type argument.
     */
    public boolean supportsResultSetType( int type ) throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsResultSetType( type );
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsSchemasInDataManipulation();
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsSchemasInIndexDefinitions();
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsSchemasInPrivilegeDefinitions();
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsSchemasInProcedureCalls();
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsSchemasInTableDefinitions();
    }

    public boolean supportsSelectForUpdate() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsSelectForUpdate();
    }

    public boolean supportsStoredProcedures() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsStoredProcedures();
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsSubqueriesInComparisons();
    }

    public boolean supportsSubqueriesInExists() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsSubqueriesInExists();
    }

    public boolean supportsSubqueriesInIns() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsSubqueriesInIns();
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsSubqueriesInQuantifieds();
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsTableCorrelationNames();
    }

    /**
     * The level argument is forwarded without any range check.
     */
    public boolean supportsTransactionIsolationLevel( int level ) throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsTransactionIsolationLevel( level );
    }

    public boolean supportsTransactions() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsTransactions();
    }

    public boolean supportsUnion() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsUnion();
    }

    public boolean supportsUnionAll() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsUnionAll();
    }

    public boolean updatesAreDetected( int type ) throws SQLException {
        pooledConnection.checkOpen();
        return metaData.updatesAreDetected( type );
    }

    public boolean usesLocalFilePerTable() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.usesLocalFilePerTable();
    }

    public boolean usesLocalFiles() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.usesLocalFiles();
    }

    /**
     * This JDBC 4 answer comes from the original metadata like the older methods.
     */
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.autoCommitFailureClosesAllResultSets();
    }

    /**
     * Also a pass-through, with the same open check.
     */
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.generatedKeyAlwaysReturned();
    }

    /**
     * The four attribute filters pass through and the result is wrapped through the factory.
     */
    public ResultSet getAttributes( String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern )
            throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getAttributes(
                catalog, schemaPattern, typeNamePattern, attributeNamePattern ) );
    }

    /**
     * Takes no filters, and its set is wrapped like the others.
     */
    public ResultSet getClientInfoProperties() throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getClientInfoProperties() );
    }

    /**
     * The database version numbers are read from the original, unlike the driver numbers, which
     * are fixed in this class.
     */
    public int getDatabaseMajorVersion() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getDatabaseMajorVersion();
    }

    public int getDatabaseMinorVersion() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getDatabaseMinorVersion();
    }

    public ResultSet getFunctionColumns( String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern )
            throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getFunctionColumns(
                catalog, schemaPattern, functionNamePattern, columnNamePattern ) );
    }

    public ResultSet getFunctions( String catalog, String schemaPattern, String functionNamePattern )
            throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getFunctions(
                catalog, schemaPattern, functionNamePattern ) );
    }

    /**
     * This is the JDBC version reported by the original driver and is unrelated to the fixed
     * driver numbers above.
     */
    public int getJDBCMajorVersion() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getJDBCMajorVersion();
    }

    public int getJDBCMinorVersion() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getJDBCMinorVersion();
    }

    /**
     * The pseudo-column lookup forwards all four filters and wraps the result.
     */
    public ResultSet getPseudoColumns( String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern )
            throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getPseudoColumns(
                catalog, schemaPattern, tableNamePattern, columnNamePattern ) );
    }

    public int getResultSetHoldability() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getResultSetHoldability();
    }

    /**
     * The RowIdLifetime value is returned as it is. Only ResultSet answers go through the factory.
     */
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getRowIdLifetime();
    }

    public int getSQLStateType() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.getSQLStateType();
    }

    /**
     * The catalog and schema pattern are forwarded in order, and the result is wrapped like the
     * no-argument form.
     */
    public ResultSet getSchemas( String catalog, String schemaPattern ) throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getSchemas(
                catalog, schemaPattern ) );
    }

    /**
     * Super-table and super-type lookups both pass three filters and wrap their sets.
     */
    public ResultSet getSuperTables( String catalog, String schemaPattern, String tableNamePattern )
            throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getSuperTables(
                catalog, schemaPattern, tableNamePattern ) );
    }

    public ResultSet getSuperTypes( String catalog, String schemaPattern, String typeNamePattern ) throws SQLException {
        pooledConnection.checkOpen();
        return PoolDriver.factory.createPoolResultSet( pooledConnection, null, metaData.getSuperTypes(
                catalog, schemaPattern, typeNamePattern ) );
    }

    public boolean locatorsUpdateCopy() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.locatorsUpdateCopy();
    }

    public boolean supportsGetGeneratedKeys() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsGetGeneratedKeys();
    }

    public boolean supportsMultipleOpenResults() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsMultipleOpenResults();
    }

    public boolean supportsNamedParameters() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsNamedParameters();
    }

    /**
     * The holdability constant is forwarded without a check.
     */
    public boolean supportsResultSetHoldability( int holdability ) throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsResultSetHoldability( holdability );
    }

    public boolean supportsSavepoints() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsSavepoints();
    }

    /**
     * The answer is the original metadata's, and this class adds nothing about pooling of its own.
     */
    public boolean supportsStatementPooling() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsStatementPooling();
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        pooledConnection.checkOpen();
        return metaData.supportsStoredFunctionsUsingCallSyntax();
    }

    /**
     * Asks the original metadata, so this wrapper's own class is never considered in the answer.
     */
    public boolean isWrapperFor( Class<?> iface ) throws SQLException {
        pooledConnection.checkOpen();
        return metaData.isWrapperFor( iface );
    }

    /**
     * Unwrapping is decided by the original metadata, so the object returned comes from its side
     * rather than from this wrapper.
     */
    public <T> T unwrap( Class<T> iface ) throws SQLException {
        pooledConnection.checkOpen();
        return metaData.unwrap( iface );
    }
}
