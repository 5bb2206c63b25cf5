/*
 * Answers JDBC column metadata from parallel per-column arrays that the package fills directly.
 * Every array is read at the zero-based position that index derives from the one-based JDBC
 * column. Each type answer goes through getJdbcType, which maps a TDS datatype code plus the
 * format length to a java.sql.Types constant, so isCaseSensitive, isSigned, getColumnClassName and
 * the fallback of getTypeName agree with getColumnType. Flag answers test bits of columnFlags,
 * while precision, display size and nullability are returned as stored. Table, schema and catalog
 * names are empty strings once the column passes the index check.
 */
package com.inet.syb;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * ResultSetMetaData implementation for SybDriver. SybConnection.readResponse fills the arrays
 * from the ROWFMT token, one entry a column.
 */
public class SybResultSetMetaData implements ResultSetMetaData {

   /**
    * Its length is the column count and the bound that index checks against; while it is null,
    * getColumnCount returns 0 and every per-column call throws.
    */
   String [] columnNames;
   // the TDS datatype codes
   int [] columnTypes;
   // the length from the format: the maximum byte count of a value
   int [] columnLengths;
   /**
    * Returned unchanged by getPrecision.
    */
   int [] columnPrecisions;
   /**
    * Read only for codes 106 and 108 by getScale; other codes get a fixed scale there.
    */
   int [] columnScales;
   // the ROWFMT status byte: 0x02 key, 0x10 updatable, 0x20 nulls allowed, 0x40 identity
   int [] columnFlags;
   /**
    * Returned unchanged by getColumnDisplaySize.
    */
   int [] columnDisplaySizes;
   // columnNullable or columnNoNulls
   int [] nullable;
   // the user types
   int [] typeCodes;
   Object [] defaults;
   int [] offsets;

   /**
    * Package-private: code in com.inet.syb creates it and assigns the arrays directly, and until
    * columnNames is set the object reports zero columns.
    */
   SybResultSetMetaData() {
   }

   //------------------------------------------------------------------------
   // TYPE MAPPING
   //------------------------------------------------------------------------

   /**
    * Maps a TDS datatype to java.sql.Types; length is the length of the format (INTN, FLTN).
    */
   static int getJdbcType (int tdsType, int length) {
      // The length matters only for codes 38 and 109: 38 with length 1, 2 or 8 gives TINYINT,
      // SMALLINT or BIGINT and any other length INTEGER, e.g. 38 with length 4 gives INTEGER,
      // while 109 gives REAL for length 4 and DOUBLE otherwise. Unlisted codes give OTHER.
      switch (tdsType) {
      case 34:  return Types.LONGVARBINARY;
      case 35:  return Types.LONGVARCHAR;
      case 37:
      case 189:
      case 225: return Types.VARBINARY;
      case 38:
         switch (length) {
         case 1:  return Types.TINYINT;
         case 2:  return Types.SMALLINT;
         case 8:  return Types.BIGINT;
         default: return Types.INTEGER;
         }
      case 39:
      case 175: return Types.VARCHAR;
      case 45:  return Types.BINARY;
      case 47:  return Types.CHAR;
      case 48:  return Types.TINYINT;
      case 49:
      case 123: return Types.DATE;
      case 50:  return Types.BIT;
      case 51:
      case 147: return Types.TIME;
      case 52:  return Types.SMALLINT;
      case 56:  return Types.INTEGER;
      case 58:
      case 61:
      case 111: return Types.TIMESTAMP;
      case 59:  return Types.REAL;
      case 62:  return Types.DOUBLE;
      case 109: return length == 4 ? Types.REAL : Types.DOUBLE;
      case 60:
      case 110:
      case 122:
      case 106: return Types.DECIMAL;
      case 108: return Types.NUMERIC;
      case 191: return Types.BIGINT;
      default:  return Types.OTHER;
      }
   }

   /**
    * The Sybase name of a TDS datatype. "image" and "text" are the literals that CachedRowSet
    * compares with.
    */
   static String getTypeName (int tdsType, int length) {
      // The first switch names codes whose name the JDBC type alone cannot decide, such as 111 and
      // 110, which split on length 4; every other code falls through to the second switch, which
      // names by JDBC type, so 38 with length 8 becomes BIGINT and then "bigint".
      switch (tdsType) {
      case 34:  return "image";
      case 35:  return "text";
      case 37:
      case 225: return "varbinary";
      case 39:
      case 175: return "varchar";
      case 45:  return "binary";
      case 47:  return "char";
      case 189: return "timestamp";
      case 49:
      case 123: return "date";
      case 51:
      case 147: return "time";
      case 50:  return "bit";
      case 58:  return "smalldatetime";
      case 61:  return "datetime";
      case 111: return length == 4 ? "smalldatetime" : "datetime";
      case 60:  return "money";
      case 122: return "smallmoney";
      case 110: return length == 4 ? "smallmoney" : "money";
      case 106: return "decimal";
      case 108: return "numeric";
      }
      switch (getJdbcType (tdsType, length)) {
      case Types.TINYINT:  return "tinyint";
      case Types.SMALLINT: return "smallint";
      case Types.INTEGER:  return "int";
      case Types.BIGINT:   return "bigint";
      case Types.REAL:     return "real";
      // DOUBLE is named "float", so 109 reads as "real" with length 4 and as "float" with length
      // 8; a JDBC type not listed, such as OTHER, gives "unknown".
      case Types.DOUBLE:   return "float";
      default:             return "unknown";
      }
   }

   /**
    * Converts a one-based column to an array index, e.g. column 1 to 0, and throws SQLState S1002
    * for 0, negatives, values past the column count or when no names are set. Each per-column
    * getter calls it first, so the other arrays must be at least as long as columnNames.
    */
   private int index (int column) throws SQLException {
      if (columnNames == null || column < 1 || column > columnNames.length)
         throw new SQLException ("[SybDriver] Column index out of range: " + column, "S1002");
      return column - 1;
   }

   private int jdbcType (int column) throws SQLException {
      final int i = index (column);
      return getJdbcType (columnTypes [i], columnLengths [i]);
   }

   //------------------------------------------------------------------------
   // JDBC methods
   //------------------------------------------------------------------------

   public int getColumnCount() throws SQLException {
      return columnNames == null ? 0 : columnNames.length;
   }

   public boolean isAutoIncrement (int column) throws SQLException {
      // Bit 0x40 of the status byte; a status of 0x50 reports both auto-increment and writable.
      return (columnFlags [index (column)] & 0x40) != 0;
   }

   public boolean isCaseSensitive (int column) throws SQLException {
      switch (jdbcType (column)) {
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
         return true;
      default:
         return false;
      }
   }

   public boolean isSearchable (int column) throws SQLException {
      // Tested on the raw TDS code, so only 34 and 35, which getTypeName names image and text, are
      // not searchable.
      final int type = columnTypes [index (column)];
      return type != 34 && type != 35;
   }

   public boolean isCurrency (int column) throws SQLException {
      final int type = columnTypes [index (column)];
      // The codes that getTypeName names money or smallmoney, whatever their length.
      return type == 60 || type == 110 || type == 122;
   }

   public int isNullable (int column) throws SQLException {
      // Returned as stored, not derived from bit 0x20 of columnFlags.
      return nullable [index (column)];
   }

   public boolean isSigned (int column) throws SQLException {
      switch (jdbcType (column)) {
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.REAL:
      case Types.DOUBLE:
      case Types.DECIMAL:
      case Types.NUMERIC:
         return true;
      default:
         // tinyint is unsigned in Sybase
         return false;
      }
   }

   public int getColumnDisplaySize (int column) throws SQLException {
      return columnDisplaySizes [index (column)];
   }

   public String getColumnLabel (int column) throws SQLException {
      // No separate alias is kept, so the label always equals the name.
      return getColumnName (column);
   }

   public String getColumnName (int column) throws SQLException {
      return columnNames [index (column)];
   }

   public String getSchemaName (int column) throws SQLException {
      // Called only for its range check, so an invalid column throws S1002 before the empty name
      // is returned; getTableName and getCatalogName do the same.
      index (column);
      return "";
   }

   public int getPrecision (int column) throws SQLException {
      return columnPrecisions [index (column)];
   }

   public int getScale (int column) throws SQLException {
      final int i = index (column);
      // Money codes report 4 digits and 61 reports 3; 111 reports 0 when its length is 4 and 3
      // otherwise, matching the smalldatetime and datetime split in getTypeName. Every other code,
      // 58 included, reports 0.
      switch (columnTypes [i]) {
      case 106:
      case 108:
         return columnScales [i];
      case 60:
      case 110:
      case 122:
         return 4;
      case 61:
         return 3;
      case 111:
         return columnLengths [i] == 4 ? 0 : 3;
      default:
         return 0;
      }
   }

   public String getTableName (int column) throws SQLException {
      index (column);
      return "";
   }

   public String getCatalogName (int column) throws SQLException {
      index (column);
      return "";
   }

   public int getColumnType (int column) throws SQLException {
      return jdbcType (column);
   }

   public String getColumnTypeName (int column) throws SQLException {
      final int i = index (column);
      return getTypeName (columnTypes [i], columnLengths [i]);
   }

   public boolean isReadOnly (int column) throws SQLException {
      // The negation of isWritable, so any column without bit 0x10 is read-only.
      return !isWritable (column);
   }

   public boolean isWritable (int column) throws SQLException {
      // Bit 0x10 of the status byte.
      return (columnFlags [index (column)] & 0x10) != 0;
   }

   public boolean isDefinitelyWritable (int column) throws SQLException {
      // The same bit as isWritable; no stronger check is made.
      return isWritable (column);
   }

   public String getColumnClassName (int column) throws SQLException {
      // Class names follow the JDBC type, so they agree with getColumnType: TINYINT and SMALLINT
      // both give Integer, the three binary types the byte-array name "[B", and OTHER gives
      // Object.
      switch (jdbcType (column)) {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:   return "java.lang.Integer";
      case Types.BIGINT:    return "java.lang.Long";
      case Types.REAL:      return "java.lang.Float";
      case Types.DOUBLE:    return "java.lang.Double";
      case Types.DECIMAL:
      case Types.NUMERIC:   return "java.math.BigDecimal";
      case Types.BIT:       return "java.lang.Boolean";
      case Types.DATE:      return "java.sql.Date";
      case Types.TIME:      return "java.sql.Time";
      case Types.TIMESTAMP: return "java.sql.Timestamp";
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY: return "[B";
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:   return "java.lang.String";
      default:              return "java.lang.Object";
      }
   }

   //------------------------------------------------------------------------
   // JDBC 4.0 methods
   //------------------------------------------------------------------------

   public Object unwrap (Class iface) throws SQLException {
      // Only this object itself can be returned; any interface it does not implement throws
      // SQLState S1009.
      if (iface.isInstance (this))
         return this;
      throw new SQLException ("[SybDriver] Not a wrapper for " + iface.getName (), "S1009");
   }

   public boolean isWrapperFor (Class iface) throws SQLException {
      return iface.isInstance (this);
   }
}
