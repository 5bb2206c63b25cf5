/*
 * Serves JDBC database metadata for one SybConnection. It answers a few queries from that
 * connection's fields and from the driver's reported version, and every other query throws the
 * exception that SybDriver.notSupported() builds. The URL, product name and product version are
 * read from the connection on every call rather than copied at construction, so they follow any
 * later change to those fields, while the user name is fixed when the object is built. Driver
 * version numbers come from a new SybDriver on each call, and database major and minor numbers are
 * parsed from the connection's version string on demand. No method checks any connection state, so
 * the working getters answer the same before and after the connection is closed.
 */
package com.inet.syb;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * DatabaseMetaData of SybDriver: the URL, the user, the connection and the names and versions of
 * the driver and the server. The rest is not supported.
 */
public class SybDatabaseMetaData implements java.sql.DatabaseMetaData {
   /**
    * The connection this metadata describes. getConnection hands back this same object, and
    * getURL, getDatabaseProductName, getDatabaseProductVersion and the two database version
    * parsers read its fields at call time.
    */
   private final SybConnection connection;
   /**
    * User name captured by the constructor and returned unchanged by getUserName. It is not looked
    * up from the connection, so it stays whatever the creator passed, null included.
    */
   private final String userName;

   /**
    * Package-private, so only code in com.inet.syb creates instances. Both arguments are stored as
    * given without checks; a null connection fails only later, when a getter dereferences it,
    * while getConnection would simply return null.
    */
   SybDatabaseMetaData(SybConnection connection, String userName) {
      this.connection = connection;
      this.userName = userName;
   }

   /**
    * Returns the connection's url field as stored, with no normalising or parsing here.
    */
   public String getURL() throws SQLException {
      return connection.url;
   }

   public String getUserName() throws SQLException {
      return userName;
   }

   /**
    * Returns the very connection passed to the constructor, typed as java.sql.Connection, so an
    * identity comparison with the caller's connection holds.
    */
   public Connection getConnection() throws SQLException {
      return connection;
   }

   /**
    * Fixed name that does not depend on the connection; getDriverVersion supplies the matching
    * version text.
    */
   public String getDriverName() throws SQLException {
      return "SybDriver";
   }

   /**
    * Joins the two driver numbers with a dot, so major 1 and minor 2 give "1.2". The minor part is
    * not padded, so minor 10 gives "1.10". Each part comes from its own new SybDriver, so every
    * call creates two driver instances.
    */
   public String getDriverVersion() throws SQLException {
      return getDriverMajorVersion() + "." + getDriverMinorVersion();
   }

   /**
    * Asks a newly created SybDriver for its major version instead of keeping a shared instance,
    * and returns whatever that instance reports.
    */
   public int getDriverMajorVersion() {
      return new SybDriver().getMajorVersion();
   }

   /**
    * Same pattern as the major version, with a separate new SybDriver for the minor number.
    */
   public int getDriverMinorVersion() {
      return new SybDriver().getMinorVersion();
   }

   /**
    * Reports the server name held by the connection rather than a fixed product string, so the
    * value depends on what the connection recorded.
    */
   public String getDatabaseProductName() throws SQLException {
      return connection.serverName;
   }

   /**
    * Returns the raw server version text. getDatabaseMajorVersion and getDatabaseMinorVersion both
    * parse this same string, so its format governs both.
    */
   public String getDatabaseProductVersion() throws SQLException {
      return connection.serverVersion;
   }

   public int getDatabaseMajorVersion() throws SQLException {
      // Takes everything before the first dot and parses it as an int. For "12.5.4", indexOf('.')
      // is 2, substring(0, 2) is "12" and the result is 12. The string must contain a dot with
      // only digits before it. Without a dot, indexOf returns -1 and substring throws
      // StringIndexOutOfBoundsException; non-digits make parseInt throw NumberFormatException.
      // Both are unchecked exceptions, not SQLException.
      return Integer.parseInt(connection.serverVersion.substring(0, connection.serverVersion.indexOf('.')));
   }

   /**
    * Splits on literal dots and parses the second piece, so "12.5.4" yields the parts "12", "5"
    * and "4" and the result is 5. Only the second piece matters, so "12.5" also gives 5. A version
    * with no dot leaves a single part, and parts[1] then throws ArrayIndexOutOfBoundsException.
    */
   public int getDatabaseMinorVersion() throws SQLException {
      // The dot is escaped because split takes a regular expression. An unescaped "." would match
      // every character and leave an empty array.
      final String[] parts = connection.serverVersion.split("\\.");
      return Integer.parseInt(parts[1]);
   }

   /**
    * From here to the end, every method throws SybDriver.notSupported() and never returns a value,
    * whatever its arguments. The call builds the exception and this throw statement raises it,
    * which also ends the method without the return its boolean signature would otherwise need.
    * Callers therefore see an exception rather than false or a default.
    */
   public boolean allProceduresAreCallable() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean allTablesAreSelectable() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
      throw SybDriver.notSupported();
   }

   /**
    * The type argument is ignored because the method throws before looking at it, so valid and
    * invalid result set types behave alike. The same holds for the other visibility and detection
    * checks below that take a type.
    */
   public boolean deletesAreDetected(int type) throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean generatedKeyAlwaysReturned() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean insertsAreDetected(int type) throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean isCatalogAtStart() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean isReadOnly() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean locatorsUpdateCopy() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean nullPlusNonNullIsNull() throws SQLException {
      throw SybDriver.notSupported();
   }

   /**
    * None of the four null-ordering queries answers, so this object gives no way to learn where
    * nulls sort.
    */
   public boolean nullsAreSortedAtEnd() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean nullsAreSortedAtStart() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean nullsAreSortedHigh() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean nullsAreSortedLow() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean othersDeletesAreVisible(int type) throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean othersInsertsAreVisible(int type) throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean othersUpdatesAreVisible(int type) throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean ownDeletesAreVisible(int type) throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean ownInsertsAreVisible(int type) throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean ownUpdatesAreVisible(int type) throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean storesLowerCaseIdentifiers() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean storesMixedCaseIdentifiers() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean storesUpperCaseIdentifiers() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
      throw SybDriver.notSupported();
   }

   /**
    * A caller that probes a feature here before using it gets an exception rather than false, so
    * such probes need a catch around them.
    */
   public boolean supportsANSI92EntryLevelSQL() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsANSI92FullSQL() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsANSI92IntermediateSQL() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsAlterTableWithAddColumn() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsAlterTableWithDropColumn() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsBatchUpdates() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsCatalogsInDataManipulation() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsCatalogsInProcedureCalls() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsCatalogsInTableDefinitions() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsColumnAliasing() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsConvert() throws SQLException {
      throw SybDriver.notSupported();
   }

   /**
    * Both supportsConvert overloads throw, and the type codes passed to this one are never
    * examined.
    */
   public boolean supportsConvert(int fromType, int toType) throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsCoreSQLGrammar() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsCorrelatedSubqueries() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsDifferentTableCorrelationNames() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsExpressionsInOrderBy() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsExtendedSQLGrammar() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsFullOuterJoins() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsGetGeneratedKeys() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsGroupBy() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsGroupByBeyondSelect() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsGroupByUnrelated() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsIntegrityEnhancementFacility() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsLikeEscapeClause() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsLimitedOuterJoins() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsMinimumSQLGrammar() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsMixedCaseIdentifiers() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsMultipleOpenResults() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsMultipleResultSets() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsMultipleTransactions() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsNamedParameters() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsNonNullableColumns() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsOrderByUnrelated() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsOuterJoins() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsPositionedDelete() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsPositionedUpdate() throws SQLException {
      throw SybDriver.notSupported();
   }

   /**
    * Neither the result set type nor the concurrency is checked before the throw, so no
    * combination is ever reported as supported.
    */
   public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsResultSetHoldability(int holdability) throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsResultSetType(int type) throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsSavepoints() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsSchemasInDataManipulation() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsSchemasInIndexDefinitions() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsSchemasInProcedureCalls() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsSchemasInTableDefinitions() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsSelectForUpdate() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsStatementPooling() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsStoredProcedures() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsSubqueriesInComparisons() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsSubqueriesInExists() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsSubqueriesInIns() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsSubqueriesInQuantifieds() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsTableCorrelationNames() throws SQLException {
      throw SybDriver.notSupported();
   }

   /**
    * The isolation level is not compared against anything. Every level, including values outside
    * the java.sql.Connection constants, leads to the same exception.
    */
   public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsTransactions() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsUnion() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean supportsUnionAll() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean updatesAreDetected(int type) throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean usesLocalFilePerTable() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean usesLocalFiles() throws SQLException {
      throw SybDriver.notSupported();
   }

   /**
    * isWrapperFor throws instead of returning false, so a wrapper probe on this object ends in an
    * exception. unwrap below behaves the same way.
    */
   public boolean isWrapperFor(Class iface) throws SQLException {
      throw SybDriver.notSupported();
   }

   /**
    * The numeric limits and defaults from here on throw rather than returning 0 or any other
    * placeholder number.
    */
   public int getDefaultTransactionIsolation() throws SQLException {
      throw SybDriver.notSupported();
   }

   /**
    * JDBC version numbers are not reported either, unlike the driver and database numbers above,
    * which do return values.
    */
   public int getJDBCMajorVersion() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getJDBCMinorVersion() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxBinaryLiteralLength() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxCatalogNameLength() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxCharLiteralLength() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxColumnNameLength() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxColumnsInGroupBy() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxColumnsInIndex() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxColumnsInOrderBy() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxColumnsInSelect() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxColumnsInTable() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxConnections() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxCursorNameLength() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxIndexLength() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxProcedureNameLength() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxRowSize() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxSchemaNameLength() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxStatementLength() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxStatements() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxTableNameLength() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxTablesInSelect() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getMaxUserNameLength() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getResultSetHoldability() throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getSQLStateType() throws SQLException {
      throw SybDriver.notSupported();
   }

   /**
    * unwrap throws for every interface argument, including java.sql.DatabaseMetaData itself, and
    * never returns this object.
    */
   public Object unwrap(Class iface) throws SQLException {
      throw SybDriver.notSupported();
   }

   /**
    * The String-valued terms, separators and function lists throw as well, so none of them yields
    * an empty string or null.
    */
   public String getCatalogSeparator() throws SQLException {
      throw SybDriver.notSupported();
   }

   public String getCatalogTerm() throws SQLException {
      throw SybDriver.notSupported();
   }

   public String getExtraNameCharacters() throws SQLException {
      throw SybDriver.notSupported();
   }

   public String getIdentifierQuoteString() throws SQLException {
      throw SybDriver.notSupported();
   }

   public String getNumericFunctions() throws SQLException {
      throw SybDriver.notSupported();
   }

   public String getProcedureTerm() throws SQLException {
      throw SybDriver.notSupported();
   }

   public String getSQLKeywords() throws SQLException {
      throw SybDriver.notSupported();
   }

   public String getSchemaTerm() throws SQLException {
      throw SybDriver.notSupported();
   }

   public String getSearchStringEscape() throws SQLException {
      throw SybDriver.notSupported();
   }

   public String getStringFunctions() throws SQLException {
      throw SybDriver.notSupported();
   }

   public String getSystemFunctions() throws SQLException {
      throw SybDriver.notSupported();
   }

   public String getTimeDateFunctions() throws SQLException {
      throw SybDriver.notSupported();
   }

   /**
    * Catalog queries from here to getVersionColumns return no ResultSet. Each one throws before
    * reading any pattern or name argument, so none of them sends anything through the connection.
    */
   public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getCatalogs() throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getClientInfoProperties() throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getCrossReference(String primaryCatalog, String primarySchema, String primaryTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getSchemas() throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getTableTypes() throws SQLException {
      throw SybDriver.notSupported();
   }

   /**
    * The types array is never read, so null, an empty array and any list of table types all behave
    * the same.
    */
   public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getTypeInfo() throws SQLException {
      throw SybDriver.notSupported();
   }

   /**
    * As with getTables, the int[] types filter is never read, so its contents and nullness make no
    * difference.
    */
   public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
      throw SybDriver.notSupported();
   }

   public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
      throw SybDriver.notSupported();
   }

   /**
    * The last method follows the same rule: instead of returning a RowIdLifetime constant, it
    * throws the exception from SybDriver.notSupported().
    */
   public RowIdLifetime getRowIdLifetime() throws SQLException {
      throw SybDriver.notSupported();
   }
}
