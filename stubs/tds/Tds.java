package tds;

import java.io.ByteArrayOutputStream;
import java.math.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.*;
import java.time.*;

/**
 * The datatypes of the stand-in server (SybaseStandIn): the mapping of HSQLDB's column types to
 * TDS 5.0 datatypes, the formats (ROWFMT / PARAMFMT) and the values (ROW / PARAMS) in both
 * directions, all integers big-endian, characters ISO-8859-1.
 */
final class Tds {

   static final int IMAGE = 34, TEXT = 35, VARBINARY = 37, INTN = 38, VARCHAR = 39, BINARY = 45, CHAR = 47,
         INT1 = 48, DATE = 49, BIT = 50, TIME = 51, INT2 = 52, INT4 = 56, DATETIME4 = 58, FLT4 = 59, MONEY = 60,
         DATETIME = 61, FLT8 = 62, DECN = 106, NUMN = 108, FLTN = 109, MONEYN = 110, DATETIMN = 111, MONEY4 = 122,
         DATEN = 123, TIMEN = 147, LONGCHAR = 175, INT8 = 191, LONGBINARY = 225;

   static final LocalDate BASE = LocalDate.of(1900, 1, 1);
   static final long TICKS_A_DAY = 300L * 86400;

   private Tds() {
   }

   /** A column or parameter format. */
   static final class Col {
      String name = "", table = "";
      int status, type, length, precision, scale;
   }

   /** A growing token buffer whose bytes can be patched (lengths, the "more" bit of the last DONE). */
   static final class Buf extends ByteArrayOutputStream {
      int lastDone = -1;
      boolean logout;

      Buf b1(int v) { write(v); return this; }
      Buf b2(int v) { write(v >> 8); write(v); return this; }
      Buf b4(int v) { return b2(v >> 16).b2(v); }
      Buf b8(long v) { return b4((int) (v >> 32)).b4((int) v); }
      Buf bytes(byte[] b) { write(b, 0, b.length); return this; }
      Buf str1(String s) { byte[] b = iso(s, 255); return b1(b.length).bytes(b); }
      void put2(int pos, int v) { buf[pos] = (byte) (v >> 8); buf[pos + 1] = (byte) v; }

      /** Starts a token with a 2-byte length; end(start) fills the length in. */
      int start(int token) {
         int pos = size();
         b1(token).b2(0);
         return pos;
      }

      void end(int start) {
         put2(start + 1, size() - start - 3);
      }

      /** DONE / DONEPROC / DONEINPROC; written with the "more" bit, which the last one loses when sent. */
      void done(int token, int status, int count) {
         lastDone = size();
         b1(token).b2(status | 0x01).b2(0).b4(count);
      }

      byte[] finish() {
         if (lastDone >= 0)
            buf[lastDone + 2] &= ~0x01;
         return toByteArray();
      }
   }

   static byte[] iso(String s, int max) {
      byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
      return b.length <= max ? b : java.util.Arrays.copyOf(b, max);
   }

   static String str(ByteBuffer in, int n) {
      byte[] b = new byte[n];
      in.get(b);
      return new String(b, StandardCharsets.ISO_8859_1);
   }

   /** The TDS format of an HSQLDB column or parameter type. */
   static Col map(int jdbcType, long precision, int scale) {
      Col c = new Col();
      int p = (int) Math.min(Math.max(precision, 1), Integer.MAX_VALUE);
      switch (jdbcType) {
      case Types.TINYINT: return set(c, INTN, 1);
      case Types.SMALLINT: return set(c, INTN, 2);
      case Types.INTEGER: return set(c, INTN, 4);
      case Types.BIGINT: return set(c, INTN, 8);
      case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return set(c, FLTN, 8);
      case Types.DECIMAL: case Types.NUMERIC:
         c.precision = Math.min(p, 255);
         c.scale = Math.max(scale, 0);
         return set(c, jdbcType == Types.DECIMAL ? DECN : NUMN, 1 + numBytes(c.precision));
      case Types.CHAR: case Types.NCHAR: return p <= 255 ? set(c, CHAR, p) : set(c, LONGCHAR, p);
      case Types.VARCHAR: case Types.NVARCHAR: return p <= 255 ? set(c, VARCHAR, p) : set(c, LONGCHAR, p);
      case Types.LONGVARCHAR: case Types.LONGNVARCHAR: case Types.CLOB: case Types.NCLOB: return set(c, TEXT, p);
      case Types.BINARY: return p <= 255 ? set(c, BINARY, p) : set(c, LONGBINARY, p);
      case Types.VARBINARY: return p <= 255 ? set(c, VARBINARY, p) : set(c, LONGBINARY, p);
      case Types.LONGVARBINARY: case Types.BLOB: return set(c, IMAGE, p);
      case Types.BOOLEAN: case Types.BIT: return set(c, BIT, 1);
      case Types.DATE: return set(c, DATEN, 4);
      case Types.TIME: case Types.TIME_WITH_TIMEZONE: return set(c, TIMEN, 4);
      case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return set(c, DATETIMN, 8);
      default: return set(c, LONGCHAR, Integer.MAX_VALUE);
      }
   }

   private static Col set(Col c, int type, int length) {
      c.type = type;
      c.length = length;
      return c;
   }

   /** Bytes of the unscaled magnitude of a number of the given precision. */
   static int numBytes(int precision) {
      return (BigInteger.TEN.pow(precision).subtract(BigInteger.ONE).bitLength() + 7) / 8;
   }

   /** -1: fixed length (its size is fixedSize); 1 or 4: bytes of the length info. */
   static int lengthInfo(int type) {
      switch (type) {
      case LONGCHAR: case LONGBINARY: case TEXT: case IMAGE: return 4;
      case INTN: case FLTN: case MONEYN: case DATETIMN: case DECN: case NUMN: case CHAR: case VARCHAR:
      case BINARY: case VARBINARY: case DATEN: case TIMEN: return 1;
      default: return -1;
      }
   }

   static int fixedSize(int type) throws SQLException {
      switch (type) {
      case INT1: case BIT: return 1;
      case INT2: return 2;
      case INT4: case FLT4: case MONEY4: case DATE: case TIME: case DATETIME4: return 4;
      case INT8: case FLT8: case MONEY: case DATETIME: return 8;
      default: throw new SQLException("Unknown datatype " + type, "HY004");
      }
   }

   /** ROWFMT (0xEE) or PARAMFMT (0xEC). */
   static void writeFormat(Buf b, int token, Col[] cols) {
      int start = b.start(token);
      b.b2(cols.length);
      for (Col c : cols) {
         b.str1(c.name).b1(c.status).b4(0).b1(c.type);
         int li = lengthInfo(c.type);
         if (li == 1)
            b.b1(c.length);
         else if (li == 4)
            b.b4(c.length);
         if (c.type == DECN || c.type == NUMN)
            b.b1(c.precision).b1(c.scale);
         if (c.type == TEXT || c.type == IMAGE) {
            byte[] t = iso(c.table, 255);
            b.b2(t.length).bytes(t);
         }
         b.b1(0); // locale
      }
      b.end(start);
   }

   static Col[] readFormat(ByteBuffer in) throws SQLException {
      int len = in.getShort() & 0xFFFF, end = in.position() + len;
      Col[] cols = new Col[in.getShort() & 0xFFFF];
      for (int i = 0; i < cols.length; i++) {
         Col c = cols[i] = new Col();
         c.name = str(in, in.get() & 0xFF);
         c.status = in.get() & 0xFF;
         in.getInt();
         c.type = in.get() & 0xFF;
         int li = lengthInfo(c.type);
         c.length = li == 1 ? in.get() & 0xFF : li == 4 ? in.getInt() : fixedSize(c.type);
         if (c.type == DECN || c.type == NUMN) {
            c.precision = in.get() & 0xFF;
            c.scale = in.get() & 0xFF;
         }
         if (c.type == TEXT || c.type == IMAGE)
            c.table = str(in, in.getShort() & 0xFFFF);
         str(in, in.get() & 0xFF); // locale
      }
      in.position(end);
      return cols;
   }

   /** Writes one value (of a ROW or PARAMS) in the column's format; textSize > 0 limits TEXT / IMAGE. */
   static void writeValue(Buf b, Col c, Object v, int textSize) throws SQLException {
      if (v == null && c.type != BIT && c.type != LONGCHAR && c.type != LONGBINARY) {
         b.b1(0); // NULL of a type with a length byte (TEXT / IMAGE: no text pointer)
         return;
      }
      switch (c.type) {
      case INTN:
         long x = v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).longValue();
         b.b1(c.length);
         for (int i = c.length - 1; i >= 0; i--)
            b.b1((int) (x >> (8 * i)));
         return;
      case FLTN:
         if (c.length == 4)
            b.b1(4).b4(Float.floatToIntBits(((Number) v).floatValue()));
         else
            b.b1(8).b8(Double.doubleToLongBits(((Number) v).doubleValue()));
         return;
      case DECN: case NUMN:
         BigInteger u = (v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString()))
               .setScale(c.scale, RoundingMode.HALF_UP).unscaledValue();
         byte[] mag = u.abs().toByteArray();
         int skip = mag.length > 1 && mag[0] == 0 ? 1 : 0;
         b.b1(c.length).b1(u.signum() < 0 ? 1 : 0);
         for (int i = mag.length - skip; i < c.length - 1; i++)
            b.b1(0);
         b.write(mag, skip, mag.length - skip);
         return;
      case CHAR: case VARCHAR: case BINARY: case VARBINARY: {
         byte[] d = bytes(v);
         if (d.length == 0) // length 0 means NULL: an empty value goes as one blank / zero byte
            d = c.type == CHAR || c.type == VARCHAR ? new byte[] { ' ' } : new byte[1];
         d = java.util.Arrays.copyOf(d, Math.min(d.length, 255));
         b.b1(d.length).bytes(d);
         return;
      }
      case LONGCHAR: case LONGBINARY: {
         byte[] d = v == null ? new byte[0] : bytes(v);
         b.b4(d.length).bytes(d);
         return;
      }
      case TEXT: case IMAGE: {
         byte[] d = bytes(v);
         if (textSize > 0 && d.length > textSize)
            d = java.util.Arrays.copyOf(d, textSize);
         b.b1(16).bytes(new byte[16]).b8(0).b4(d.length).bytes(d);
         return;
      }
      case BIT:
         b.b1(v == null ? 0 : v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue() != 0 ? 1 : 0);
         return;
      case DATEN:
         b.b1(4).b4((int) (toDateTime(v).toLocalDate().toEpochDay() - BASE.toEpochDay()));
         return;
      case TIMEN:
         b.b1(4).b4((int) Math.min(ticks(toDateTime(v).toLocalTime()), TICKS_A_DAY - 1));
         return;
      case DATETIMN:
         LocalDateTime t = toDateTime(v);
         long days = t.toLocalDate().toEpochDay() - BASE.toEpochDay(), ticks = ticks(t.toLocalTime());
         if (ticks == TICKS_A_DAY) {
            days++;
            ticks = 0;
         }
         b.b1(8).b4((int) days).b4((int) ticks);
         return;
      default:
         throw new SQLException("Cannot send datatype " + c.type, "HY004");
      }
   }

   private static long ticks(LocalTime t) {
      return Math.round(t.toNanoOfDay() * 3 / 1e7);
   }

   /** The wall-clock date and time of a JDBC date / time value in the JVM's default time zone. */
   private static LocalDateTime toDateTime(Object v) {
      if (v instanceof java.sql.Timestamp)
         return ((java.sql.Timestamp) v).toLocalDateTime();
      if (v instanceof java.sql.Date)
         return ((java.sql.Date) v).toLocalDate().atStartOfDay();
      if (v instanceof LocalDate)
         return ((LocalDate) v).atStartOfDay();
      if (v instanceof LocalTime)
         return ((LocalTime) v).atDate(BASE);
      if (v instanceof OffsetDateTime)
         return ((OffsetDateTime) v).toLocalDateTime();
      if (v instanceof OffsetTime)
         return ((OffsetTime) v).toLocalTime().atDate(BASE);
      if (v instanceof java.util.Date) // java.sql.Time too, with its milliseconds
         return new java.sql.Timestamp(((java.util.Date) v).getTime()).toLocalDateTime();
      return (LocalDateTime) v;
   }

   private static byte[] bytes(Object v) throws SQLException {
      if (v instanceof byte[])
         return (byte[]) v;
      if (v instanceof Blob)
         return ((Blob) v).getBytes(1, (int) ((Blob) v).length());
      if (v instanceof Clob)
         v = ((Clob) v).getSubString(1, (int) ((Clob) v).length());
      if (v instanceof Boolean)
         v = (Boolean) v ? "1" : "0";
      return String.valueOf(v).getBytes(StandardCharsets.ISO_8859_1);
   }

   /** Reads one value the client sent in the given format, as the Java object that HSQLDB binds. */
   static Object readValue(ByteBuffer in, Col c) throws SQLException {
      int li = lengthInfo(c.type), n;
      if (c.type == TEXT || c.type == IMAGE) {
         int ptr = in.get() & 0xFF;
         if (ptr == 0)
            return null;
         in.position(in.position() + ptr + 8);
         n = in.getInt();
      } else
         n = li == 1 ? in.get() & 0xFF : li == 4 ? in.getInt() : fixedSize(c.type);
      if (n == 0 && c.type != BIT)
         return null;
      switch (c.type) {
      case INTN: case INT1: case INT2: case INT4: case INT8:
         long x = 0;
         for (int i = 0; i < n; i++)
            x = (x << 8) | (in.get() & 0xFF);
         x = x << (64 - 8 * n) >> (64 - 8 * n);
         return n == 8 ? (Object) x : (Object) (int) x;
      case FLTN: case FLT4: case FLT8:
         return n == 4 ? (Object) in.getFloat() : (Object) in.getDouble();
      case DECN: case NUMN: {
         boolean negative = in.get() != 0;
         byte[] mag = new byte[n - 1];
         in.get(mag);
         BigInteger u = new BigInteger(1, mag);
         return new BigDecimal(negative ? u.negate() : u, c.scale);
      }
      case MONEYN: case MONEY: case MONEY4:
         return BigDecimal.valueOf(n == 4 ? in.getInt() : ((long) in.getInt() << 32) | (in.getInt() & 0xFFFFFFFFL), 4);
      case CHAR: case VARCHAR: case LONGCHAR: case TEXT:
         return str(in, n);
      case BINARY: case VARBINARY: case LONGBINARY: case IMAGE: {
         byte[] d = new byte[n];
         in.get(d);
         return d;
      }
      case BIT:
         return in.get() != 0;
      case DATEN: case DATE:
         return BASE.plusDays(in.getInt());
      case TIMEN: case TIME:
         return LocalTime.ofNanoOfDay(in.getInt() * 10000000L / 3);
      case DATETIMN: case DATETIME: case DATETIME4:
         if (n == 4)
            return BASE.plusDays(in.getShort() & 0xFFFF).atStartOfDay().plusMinutes(in.getShort() & 0xFFFF);
         return BASE.plusDays(in.getInt()).atStartOfDay().plusNanos(in.getInt() * 10000000L / 3);
      default:
         throw new SQLException("Unknown datatype " + c.type, "HY004");
      }
   }
}
