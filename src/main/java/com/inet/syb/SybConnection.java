/*
 * Implements a JDBC connection that talks to the server over one TCP socket in a packet-based
 * token stream. The constructor connects, sends a login record and reads the login answer. After
 * that, each request is built as a byte message, split into packets by sendBytes, and its answer
 * is read back token by token by readTokens. Statements pass their parameters to sendRpc or
 * buildParameterRequest, which encode them as typed parameter tokens or as SQL literals, and then
 * call readResponse, which hands result sets, counts, output values and warnings back to the
 * statement. All reads share one packet buffer and position, so a request's whole answer must be
 * read before the next request is sent; attention packets from other threads go through the same
 * locked output stream, and SQL text first passes through processEscapes.
 */
package com.inet.syb;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * Connection implementation for SybDriver: a TDS 5.0 client. All integers on the wire are
 * big-endian, characters ISO-8859-1.
 */
public class SybConnection implements Connection {

   // the attention packet: type 6, last packet, length 8
   static final byte[] CANCEL_PACKET = { 6, 1, 0, 8, 0, 0, 0, 0 };
   static final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();

   // query timeout of new statements in milliseconds
   int queryTimeout;
   // the stream to the server; Statement.cancel writes the attention packet to it
   OutputStream outputStream;
   SybLogger logger = new SybLogger();
   // true if every query should run through a cursor
   boolean alwaysUseCursor;
   /**
    * Warnings from answers read without a statement, such as the login and the driver's own
    * commands; answers read for a statement chain their warnings on that statement instead.
    */
   SQLWarning warnings;
   /**
    * readString and bytesToString turn byte counts into character counts by dividing or
    * multiplying by this value.
    */
   int bytesPerChar = 1;
   int connectionType;
   String url;
   ConnectionInfo connectionInfo;

   /**
    * All strings are encoded and decoded in this charset, which matches the iso_1 charset asked
    * for in the login record.
    */
   private static final String CHARSET = "ISO-8859-1";
   /**
    * Day 0 of the date and datetime values on the wire; days and dateTimeBytes count from it.
    */
   private static final LocalDate BASE_DATE = LocalDate.of(1900, 1, 1);
   /**
    * The size of every packet sent, and the size announced to the server in the login record.
    */
   private static final int PACKET_SIZE = 512;

   private Socket socket;
   private InputStream inputStream;
   /**
    * True until the socket is connected, and true again once closeSocket has run; checkOpen
    * rejects every request while it is set.
    */
   private boolean closed = true;
   private String user;
   private String catalog;
   private boolean autoCommit = true;
   private boolean readOnly;
   /**
    * Only the last level set through setTransactionIsolation; the server is never asked for its
    * current level.
    */
   private int isolation = TRANSACTION_READ_COMMITTED;
   private Map typeMap = new HashMap();
   /**
    * serverName and serverVersion are filled from the LOGINACK token of the login answer.
    */
   String serverName;
   String serverVersion;

   // the packet being read: its data lies in inPacket from inPos to inEnd
   private final byte[] inPacket = new byte[65536];
   /**
    * inPos and inEnd bound the unread data of the current packet. inFill counts the bytes of the
    * packet being assembled that have already arrived, header included.
    */
   private int inPos, inEnd, inFill;
   // true from the time an attention packet is written until the server's DONE with 0x20 is read
   private volatile boolean attention;
   // true when the read timeout of the running request ran out
   private boolean timedOut;
   /**
    * Set by the LOGINACK token; the constructor refuses the connection when it is still false
    * after the login answer.
    */
   private boolean loggedIn;

   /**
    * A connection that is not connected (ResultSetFactory.create).
    */
   SybConnection() {
   }

   /**
    * Merges the URL's properties with info, with info winning on equal keys, then connects, logs
    * in and optionally switches database. Any SQLException from the login or the USE command
    * closes the socket before it is rethrown, so a failed constructor leaves no open link.
    */
   SybConnection(String url, ConnectionInfo connectionInfo, Properties info) throws SQLException {
      this.url = url;
      this.connectionInfo = connectionInfo;
      final Properties properties = new Properties();
      properties.putAll(connectionInfo.properties);
      if (info != null)
         properties.putAll(info);
      user = properties.getProperty("user", "");
      final String password = properties.getProperty("password", "");
      try {
         // The property is given in seconds and stored in milliseconds, so "30" becomes 30000; a
         // value that is not an integer fails with S1009.
         queryTimeout = Integer.parseInt(properties.getProperty("queryTimeout", "0")) * 1000;
      } catch (NumberFormatException e) {
         throw new SQLException("[SybDriver] Invalid query timeout: " + properties.getProperty("queryTimeout"), "S1009");
      }
      alwaysUseCursor = "true".equalsIgnoreCase(properties.getProperty("alwaysUseCursor"));
      try {
         socket = new Socket();
         // DriverManager's login timeout is in seconds; 0 gives Socket.connect no limit.
         socket.connect(new InetSocketAddress(connectionInfo.host, connectionInfo.port),
                        DriverManager.getLoginTimeout() * 1000);
         socket.setTcpNoDelay(true);
         inputStream = socket.getInputStream();
         // The wrapper writes each message and each attention packet in one locked call, and it
         // notes any attention that is sent.
         outputStream = new PacketOutputStream(socket.getOutputStream());
      } catch (IOException e) {
         throw new SQLException("[SybDriver] Unable to connect to " + connectionInfo.host + ':'
                                + connectionInfo.port + ": " + e.getMessage(), "08001");
      }
      // closed must be cleared before the login is sent, because sendBytes and readResponse refuse
      // to work on a closed connection.
      closed = false;
      try {
         try {
            sendBytes((byte) 2, loginRecord(user, password));
         } catch (IOException e) {
            throw SybDriver.createSQLException(e);
         }
         // The login answer sets loggedIn through LOGINACK; an error message in the answer is
         // thrown by readResponse instead and reaches the catch below.
         readResponse(null, null, null);
         if (!loggedIn)
            throw new SQLException("[SybDriver] Login refused.", "28000");
         final String database = properties.getProperty("database");
         // The catalog field is not set here; it comes from the ENVCHANGE token that the server
         // sends in answer to USE.
         if (database != null && database.length() > 0)
            sendCommand("USE " + database);
      } catch (SQLException e) {
         closeSocket();
         throw e;
      }
      logger.log("Connection to " + connectionInfo.host + ':' + connectionInfo.port + " opened");
   }

   /**
    * Builds the login record from fixed-width fields written by writeField, so each string field
    * takes its size plus one length byte. The host name comes from the HOSTNAME environment
    * variable, or "localhost" when it is unset, and the process id fills the next 30-byte field.
    * The packet size asked for is PACKET_SIZE written as decimal text, and the record ends with a
    * CAPABILITY token.
    */
   private byte[] loginRecord(String user, String password) throws IOException {
      final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      final DataOutputStream out = new DataOutputStream(buffer);
      final String host = System.getenv("HOSTNAME");
      writeField(out, host == null ? "localhost" : host, 30);
      writeField(out, user, 30);
      writeField(out, password, 30);
      writeField(out, String.valueOf(ProcessHandle.current().pid()), 30);
      // int2 big-endian, int4 big-endian, ascii, IEEE big-endian floats, big-endian dates,
      // usedb, dmpld, interface spare, dial type
      out.write(new byte[] { 2, 0, 6, 4, 8, 1, 1, 0, 0 });
      out.write(new byte[4]); // bufsize
      out.write(new byte[3]); // spare
      writeField(out, "SybDriver", 30);
      writeField(out, connectionInfo.host, 30);
      writeField(out, "", 255); // remote password
      out.write(new byte[] { 5, 0, 0, 0 });
      writeField(out, "SybDriver", 10);
      out.write(new byte[] { 1, 0, 0, 0 }); // program version
      out.write(new byte[] { 0, 4, 8 }); // noshort, flt4, date4
      writeField(out, "", 30); // language
      out.write(new byte[] { 0, 0, 0, 0 }); // setlang, seclogin, secbulk, halogin
      out.write(new byte[6]); // ha session id
      out.write(new byte[2]); // sec spare
      writeField(out, "iso_1", 30);
      out.write(1); // setcharset
      writeField(out, String.valueOf(PACKET_SIZE), 6);
      out.write(new byte[4]); // dummy
      // CAPABILITY: request and response capabilities, none asked for
      out.write(0xE2);
      out.writeShort(6);
      out.write(new byte[] { 1, 1, 0, 2, 1, 0 });
      return buffer.toByteArray();
   }

   /**
    * Writes a string as a fixed-size field: its bytes, zero padding up to size, then one byte
    * holding the used length. For example, "sa" with size 30 gives 2 bytes, 28 zeros and the
    * length 2, 31 bytes in all. A longer value is cut to size bytes first, so the padding length
    * is never negative; write(int) keeps only the low byte of the length, which covers sizes up to
    * 255.
    */
   private void writeField(DataOutputStream out, String value, int size) throws IOException {
      byte[] bytes = value.getBytes(CHARSET);
      if (bytes.length > size) {
         final byte[] cut = new byte[size];
         System.arraycopy(bytes, 0, cut, 0, size);
         bytes = cut;
      }
      out.write(bytes);
      out.write(new byte[size - bytes.length]);
      out.write(bytes.length);
   }

   //------------------------------------------------------------------------
   // SENDING
   //------------------------------------------------------------------------

   /**
    * Writes every packet array in one call under the stream's lock, so that the attention packet
    * of Statement.cancel from another thread never lands inside a request.
    */
   private class PacketOutputStream extends FilterOutputStream {
      PacketOutputStream(OutputStream out) {
         super(out);
      }

      /**
       * A write whose first byte is 6, the attention packet type, marks an attention as pending
       * before the bytes go out, so the reading thread waits for the server's acknowledgement.
       * sendBytes passes a whole message in one call, so for its writes b[off] is the type of that
       * message's first packet.
       */
      public synchronized void write(byte[] b, int off, int len) throws IOException {
         if (len > 0 && b[off] == 6)
            attention = true;
         out.write(b, off, len);
      }

      public synchronized void write(byte[] b) throws IOException {
         write(b, 0, b.length);
      }

      public synchronized void flush() throws IOException {
         out.flush();
      }
   }

   /**
    * Sends data as one message of the packet type, split into packets.
    */
   void sendBytes(byte packetType, byte[] data) throws SQLException {
      // Splits data into packets of at most PACKET_SIZE bytes, each an 8-byte header plus up to
      // 504 data bytes, and writes them all as one array. For 1000 data bytes, packets = (1000 +
      // 503) / 504 = 2: the first carries 504 bytes with length 512, and the second carries 496
      // bytes with length 504 and the last-packet flag. Empty data still yields one header-only
      // packet of length 8, and an IOException closes the connection through linkFailure.
      checkOpen();
      try {
         // the answer to an attention sent while no request was running comes first
         if (attention)
            readTokens(null, null, null, true);
         final int body = PACKET_SIZE - 8;
         final int packets = Math.max(1, (data.length + body - 1) / body);
         // Room for the data plus one header per packet; header bytes 4, 5 and 7 stay zero.
         final byte[] message = new byte[data.length + packets * 8];
         int pos = 0;
         for (int i = 0; i < packets; i++) {
            final int n = Math.min(body, data.length - i * body);
            message[pos] = packetType;
            // Status byte 1 marks the final packet of the message; every earlier packet carries 0.
            message[pos + 1] = (byte) (i == packets - 1 ? 1 : 0);
            // The length counts the 8 header bytes too and is stored big-endian in header bytes 2
            // and 3.
            message[pos + 2] = (byte) ((n + 8) >> 8);
            message[pos + 3] = (byte) (n + 8);
            // Packets are numbered from 1 in header byte 6.
            message[pos + 6] = (byte) (i + 1);
            System.arraycopy(data, i * body, message, pos + 8, n);
            pos += n + 8;
         }
         // One write under PacketOutputStream's lock keeps a concurrent attention packet from
         // landing between two packets of this message.
         outputStream.write(message);
         outputStream.flush();
      } catch (IOException e) {
         throw linkFailure(e);
      }
   }

   /**
    * Encodes s through stringToBytes and sends it as one message of the given packet type.
    */
   void sendString(byte packetType, String s) throws SQLException {
      sendBytes(packetType, stringToBytes(s));
   }

   /**
    * getBytes replaces characters outside ISO-8859-1 with '?'; the fallback to the platform
    * charset is used only if that charset is unavailable.
    */
   byte[] stringToBytes(String s) {
      try {
         return s.getBytes(CHARSET);
      } catch (IOException e) {
         return s.getBytes();
      }
   }

   /**
    * @param nChars the number of characters of bytesPerChar bytes each
    */
   String bytesToString(byte[] b, int offset, int nChars) {
      // The number of bytes decoded is nChars times bytesPerChar, so with one byte per character
      // nChars equals the byte count.
      try {
         return new String(b, offset, nChars * bytesPerChar, CHARSET);
      } catch (IOException e) {
         return new String(b, offset, nChars * bytesPerChar);
      }
   }

   /**
    * Runs a command of the driver itself and reads its answer.
    */
   private void sendCommand(String sql) throws SQLException {
      // Holds the connection's monitor while sending and reading, so no other thread that
      // synchronizes on this connection can send in between. An error in the answer is thrown by
      // readResponse only after the whole answer has been read.
      synchronized (this) {
         logger.log(sql);
         sendString((byte) 1, sql);
         readResponse(null, null, null);
      }
   }

   /**
    * Sends a request with parameters.
    * Codes in types: -12350 / -12352 a procedure name without / with arguments, -12346 a text
    * segment of a procedure call, -12343 an encoded text segment, -12345 a marker with no value,
    * -12347 / -12348 unicode / character stream, -12340 a SybPacket; any other code is the
    * java.sql.Types of a value whose length or scale is in lengthsOrScales.
    * commandType 1, or typed false (the resend after error 257): the text with literals as a
    * language request; else a LANGUAGE token (markers named by names), a DBRPC for a procedure,
    * or the cursor tokens, followed by PARAMFMT / PARAMS of the values.
    */
   void sendRpc(byte commandType, Object[] params, byte[][] names, int[] lengthsOrScales, int[] types,
                boolean[] outputFlags, int count, int paramBytes, boolean typed) throws SQLException {
      // Only a typed request of type 15 is encoded as tokens; every other request goes out as SQL
      // text with literals built by buildParameterRequest. The typed path first sorts the slots.
      // Cursor packets are kept in order, encoded text segments form the language text, procedure
      // names and plain text segments add nothing, and every other slot becomes a Param unless it
      // is the return status marker. For a language request without cursor packets, each named
      // marker's name is placed in the text at the marker's position.
      if (commandType != 15 || !typed) {
         sendBytes((byte) 1, buildParameterRequest(params, lengthsOrScales, types, outputFlags));
         return;
      }
      try {
         // A procedure call is recognised by the code of slot 0 alone.
         final boolean procedure = count > 0 && (types[0] == -12350 || types[0] == -12352);
         final int returnMarker = procedure ? returnMarkerIndex(params, types, count) : -1;
         final ByteArrayOutputStream text = new ByteArrayOutputStream();
         final Vector values = new Vector();
         final Vector packets = new Vector();
         for (int i = 0; i < count; i++) {
            switch (types[i]) {
            case -12340:
               packets.addElement(params[i]);
               break;
            case -12343:
               text.write((byte[]) params[i]);
               break;
            case -12346:
            case -12350:
            case -12352:
               break;
            default:
               if (i == returnMarker)
                  break;
               byte[] name = names == null ? null : names[i];
               if (!procedure && packets.size() == 0 && name != null)
                  text.write(name);
               // Stream values are read fully inside toParam, so every value's bytes are known
               // before any format is written.
               final Param param = toParam(params[i], types[i], lengthsOrScales[i]);
               param.name = name == null ? new byte[0] : name;
               param.output = outputFlags != null && outputFlags[i];
               values.addElement(param);
            }
         }
         final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         final DataOutputStream out = new DataOutputStream(buffer);
         final boolean hasValues = values.size() > 0;
         // Cursor tokens replace the language text entirely; each packet is written in order, and
         // each is told whether parameter values follow.
         if (packets.size() > 0) {
            for (int i = 0; i < packets.size(); i++)
               writeCursorToken(out, (SybPacket) packets.elementAt(i), hasValues);
         } else if (procedure) {
            // The DBRPC body is a length byte and the trimmed name, followed by a two-byte options
            // field, which is why the token length is the name length plus 3.
            final byte[] name = stringToBytes(((String) params[0]).trim());
            out.write(0xE6);
            out.writeShort(name.length + 3);
            out.write(name.length);
            out.write(name);
            out.writeShort(hasValues ? 2 : 0);
         } else {
            out.write(0x21);
            // The LANGUAGE length counts the status byte written next plus the text; the status is
            // 1 when PARAMFMT and PARAMS follow.
            out.writeInt(text.size() + 1);
            out.write(hasValues ? 1 : 0);
            text.writeTo(out);
         }
         if (hasValues) {
            final ByteArrayOutputStream formats = new ByteArrayOutputStream();
            final DataOutputStream fmt = new DataOutputStream(formats);
            // PARAMFMT begins with the number of values, and its own length is known only after
            // all formats are written, hence the separate buffer.
            fmt.writeShort(values.size());
            for (int i = 0; i < values.size(); i++)
               ((Param) values.elementAt(i)).writeFormat(fmt);
            out.write(0xEC);
            out.writeShort(formats.size());
            formats.writeTo(out);
            // PARAMS carries no length of its own: the server reads each value by the format
            // written above, so formats and values must stay in the same order.
            out.write(0xD7);
            for (int i = 0; i < values.size(); i++)
               ((Param) values.elementAt(i)).writeValue(out);
         }
         sendBytes((byte) 15, buffer.toByteArray());
      } catch (IOException e) {
         // An IOException here comes from the in-memory streams or from toParam reading a stream
         // parameter; socket failures come back from sendBytes already as SQLExceptions.
         throw SybDriver.createSQLException(e);
      }
   }

   /**
    * The index of the return status marker of "exec ? name ?, ?" (slot 2 holds the name), else -1.
    */
   private static int returnMarkerIndex(Object[] params, int[] types, int count) {
      // Recognises the return status marker of "{? = call p(...)}", which translateEscape turns
      // into "exec ? p ...". Slot 0 then holds the procedure name, slot 1 the marker, and slot 2
      // the text segment repeating the name. The marker is never sent as a value; the status
      // arrives as a RETURNSTATUS token instead. Fewer than three slots, or a slot 2 of another
      // code or other text, yield -1.
      if (count > 2 && types[2] == -12346 && params[2] instanceof String
          && ((String) params[2]).trim().equals(((String) params[0]).trim()))
         return 1;
      return -1;
   }

   /**
    * Writes one cursor token as a token byte, a two-byte body length and the body; the body is
    * built in its own buffer so its length can be written first. A declare sends the cursor name.
    * Every other token sends the cursor id, plus the name only while that id is still 0, before a
    * CURINFO from the server has set it through readTokens.
    */
   private void writeCursorToken(DataOutputStream out, SybPacket packet, boolean hasValues) throws IOException {
      final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      final DataOutputStream body = new DataOutputStream(buffer);
      final byte[] name = packet.name == null ? new byte[0] : packet.name;
      final byte[] data = packet.data == null ? new byte[0] : packet.data;
      int token;
      if (packet.type == -122) { // CURDECLARE
         token = 0x86;
         body.write(name.length);
         body.write(name);
         body.write(packet.option);
         body.write(hasValues ? 1 : 0);
         body.writeShort(data.length);
         body.write(data);
         body.write(0);
      } else {
         body.writeInt(packet.cursorId);
         if (packet.cursorId == 0) {
            body.write(name.length);
            body.write(name);
         }
         switch (packet.type) {
         case -125: // CURINFO
            token = 0x83;
            body.write(packet.flags);
            body.writeShort(packet.option);
            if ((packet.option & 0x20) != 0)
               body.writeInt(packet.rowCount);
            break;
         case -124: // CUROPEN
            token = 0x84;
            body.write(hasValues ? 1 : 0);
            break;
         case -126: // CURFETCH
            token = 0x82;
            // Option 0 is sent as fetch type 1; fetch types 5 and 6 carry a four-byte row count
            // after the type.
            final int fetchType = packet.option == 0 ? 1 : packet.option;
            body.write(fetchType);
            if (fetchType == 5 || fetchType == 6)
               body.writeInt(packet.rowCount);
            break;
         case -123: // CURUPDATE: the table name is the word after "update"
            token = 0x85;
            body.write(hasValues ? 1 : 0);
            // The text is split on white space, so "update t set a = ?" gives the table "t"; text
            // of a single word gives an empty table name.
            final String[] words = bytesToString(data, 0, data.length / bytesPerChar).trim().split("\\s+");
            final byte[] table = stringToBytes(words.length > 1 ? words[1] : "");
            body.write(table.length);
            body.write(table);
            body.writeShort(data.length);
            body.write(data);
            break;
         case -127: // CURDELETE
            token = 0x81;
            body.write(0);
            // The length of the text takes one byte here, not the two bytes used by CURDECLARE and
            // CURUPDATE.
            body.write(data.length);
            body.write(data);
            break;
         case -128: // CURCLOSE
            token = 0x80;
            body.write(packet.option);
            break;
         default:
            throw new IOException("[SybDriver] Unknown cursor token: " + packet.type);
         }
      }
      out.write(token);
      out.writeShort(buffer.size());
      buffer.writeTo(out);
   }

   /**
    * A parameter value as TDS datatype, format length and value bytes (null for NULL).
    */
   private static class Param {
      /**
       * name is the marker name, empty when unnamed; type is the wire datatype code; length is the
       * maximum length written in the format; scale is used only for type 106.
       */
      byte[] name;
      boolean output;
      int type;
      int length;
      int scale;
      byte[] value;

      Param(int type, int length, byte[] value) {
         this.type = type;
         this.length = length;
         this.value = value;
      }

      /**
       * Each format entry is the name with its length byte, a status of 1 for an output parameter,
       * a four-byte user type of 0, the type, its length field, precision 38 and the scale for
       * decimals, and an empty trailing field. Types 175 and 225 take a four-byte length, type 50
       * none, and all others one byte; writeValue follows the same split, so the two must change
       * together.
       */
      void writeFormat(DataOutputStream out) throws IOException {
         out.write(name.length);
         out.write(name);
         out.write(output ? 1 : 0);
         out.writeInt(0);
         out.write(type);
         if (type == 175 || type == 225)
            out.writeInt(length);
         else if (type != 50)
            out.write(length);
         if (type == 106) {
            out.write(38);
            out.write(scale);
         }
         out.write(0);
      }

      /**
       * A NULL is written as length 0, the same way readValue reads a zero length as NULL. Type 50
       * has no length prefix and so cannot express NULL, which is why toParam sends a NULL bit as
       * type 38.
       */
      void writeValue(DataOutputStream out) throws IOException {
         if (type == 50) {
            out.write(value == null ? 0 : value[0]);
         } else if (type == 175 || type == 225) {
            out.writeInt(value == null ? 0 : value.length);
            if (value != null)
               out.write(value);
         } else {
            out.write(value == null ? 0 : value.length);
            if (value != null)
               out.write(value);
         }
      }
   }

   /**
    * Maps a JDBC type code to a Param, reading stream values first. Integers all use type 38 with
    * the byte width of their JDBC type, floats use type 109 with 4 or 8 bytes, and dates and times
    * use their own fixed-width types.
    */
   private Param toParam(Object value, int sqlType, int lengthOrScale) throws IOException, SQLException {
      if (value instanceof InputStream || value instanceof Reader)
         value = readStream(value, sqlType, lengthOrScale);
      switch (sqlType) {
      case Types.TINYINT:
         return new Param(38, 1, value == null ? null : toBytes(toLong(value), 1));
      case Types.SMALLINT:
         return new Param(38, 2, value == null ? null : toBytes(toLong(value), 2));
      case Types.INTEGER:
         return new Param(38, 4, value == null ? null : toBytes(toLong(value), 4));
      case Types.BIGINT:
         return new Param(38, 8, value == null ? null : toBytes(toLong(value), 8));
      case Types.REAL:
         return new Param(109, 4, value == null ? null
                          : toBytes(Float.floatToIntBits(((Number) value).floatValue()), 4));
      case Types.FLOAT:
      case Types.DOUBLE:
         return new Param(109, 8, value == null ? null
                          : toBytes(Double.doubleToLongBits(((Number) value).doubleValue()), 8));
      case Types.DECIMAL:
      case Types.NUMERIC: {
         // The scale comes from lengthOrScale clamped to 0..38, and decimalBytes rounds the value
         // to it; the format length 17 matches the sign byte plus 16 magnitude bytes.
         final int scale = Math.max(0, Math.min(38, lengthOrScale));
         final Param param = new Param(106, 17, value == null ? null : decimalBytes(toBigDecimal(value), scale));
         param.scale = scale;
         return param;
      }
      case Types.BIT:
      case Types.BOOLEAN:
         if (value == null)
            return new Param(38, 1, null);
         return new Param(50, 1, new byte[] { (byte) (toLong(value) != 0 ? 1 : 0) });
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case Types.BLOB: {
         final byte[] bytes = value instanceof byte[] ? (byte[]) value : value == null ? null : stringToBytes(value.toString());
         // Binary values of up to 255 bytes go as type 37 with a one-byte length, while
         // LONGVARBINARY and longer values go as type 225 with a four-byte length; a 300-byte
         // VARBINARY therefore switches to 225.
         if (sqlType != Types.LONGVARBINARY && (bytes == null || bytes.length <= 255))
            return new Param(37, 255, bytes);
         return new Param(225, Integer.MAX_VALUE, bytes);
      }
      case Types.DATE:
         return new Param(123, 4, value == null ? null : toBytes(days(toDateTime(value)), 4));
      case Types.TIME:
         return new Param(147, 4, value == null ? null : toBytes(ticks(toDateTime(value)), 4));
      case Types.TIMESTAMP:
         return new Param(111, 8, value == null ? null : dateTimeBytes(toDateTime(value)));
      case Types.LONGVARCHAR:
      case Types.CLOB:
      case -12347:
      case -12348:
         return new Param(175, Integer.MAX_VALUE, value == null ? null : stringToBytes(value.toString()));
      default: {
         // Every other type, VARCHAR and CHAR included, is sent as character text: byte arrays as
         // they are, other values as their literal text, with BigDecimal in plain notation. Past
         // 255 bytes the type switches from 39 to 175, so a 256-character string is sent as 175.
         final byte[] bytes = value == null ? null : value instanceof byte[] ? (byte[]) value : stringToBytes(literalText(value));
         if (bytes == null || bytes.length <= 255)
            return new Param(39, 255, bytes);
         return new Param(175, Integer.MAX_VALUE, bytes);
      }
      }
   }

   /**
    * Reads a stream parameter: binary types as bytes, all others as a String.
    */
   private Object readStream(Object stream, int sqlType, int length) throws IOException {
      // The given length counts characters for a Reader and bytes for an InputStream. Reading
      // stops at that count or at the end of the stream, whichever comes first, and a negative
      // length reads nothing. The stream is left open.
      if (stream instanceof Reader) {
         final char[] chars = new char[Math.max(0, length)];
         int n = 0;
         while (n < chars.length) {
            final int r = ((Reader) stream).read(chars, n, chars.length - n);
            if (r < 0)
               break;
            n += r;
         }
         return new String(chars, 0, n);
      }
      final byte[] bytes = new byte[Math.max(0, length)];
      int n = 0;
      while (n < bytes.length) {
         final int r = ((InputStream) stream).read(bytes, n, bytes.length - n);
         if (r < 0)
            break;
         n += r;
      }
      // Type -12347 holds UTF-16BE bytes; an odd trailing byte is dropped, so 7 bytes read give 3
      // characters.
      if (sqlType == -12347)
         return new String(bytes, 0, n - n % 2, "UTF-16BE");
      if (sqlType == Types.LONGVARCHAR || sqlType == Types.CLOB || sqlType == Types.VARCHAR || sqlType == Types.CHAR)
         return new String(bytes, 0, n, CHARSET);
      // A stream that ends early yields a copy of just the bytes read, so the value's length is
      // the count actually read rather than the count given.
      if (n == bytes.length)
         return bytes;
      final byte[] cut = new byte[n];
      System.arraycopy(bytes, 0, cut, 0, n);
      return cut;
   }

   /**
    * Any type other than Boolean, String or Number fails with a ClassCastException, and a string
    * that is not an integer fails with a NumberFormatException.
    */
   private static long toLong(Object value) {
      if (value instanceof Boolean)
         return ((Boolean) value).booleanValue() ? 1 : 0;
      if (value instanceof String)
         return Long.parseLong(((String) value).trim());
      return ((Number) value).longValue();
   }

   /**
    * Other values go through toString, so a Double of 0.1 becomes 0.1 as printed rather than its
    * binary expansion.
    */
   private static BigDecimal toBigDecimal(Object value) {
      if (value instanceof BigDecimal)
         return (BigDecimal) value;
      if (value instanceof BigInteger)
         return new BigDecimal((BigInteger) value);
      if (value instanceof Boolean)
         return BigDecimal.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
      return new BigDecimal(value.toString());
   }

   /**
    * Writes the low n bytes of value big-endian: 258 with n = 2 gives 0x01 0x02, and -1 with n = 4
    * gives four 0xFF bytes. Any higher bytes are dropped.
    */
   private static byte[] toBytes(long value, int n) {
      final byte[] b = new byte[n];
      for (int i = n - 1; i >= 0; i--) {
         b[i] = (byte) value;
         value >>= 8;
      }
      return b;
   }

   /**
    * DECN(17): sign byte, then the unscaled value big-endian in 16 bytes.
    */
   private static byte[] decimalBytes(BigDecimal value, int scale) throws SQLException {
      // For example, 12.345 with scale 2 rounds half up to 12.35, whose unscaled value 1235 has
      // magnitude bytes 0x04 0xD3; these go at the end of the 17 bytes after a sign byte of 0, and
      // -12.345 gives the same bytes with sign 1. toByteArray may add a leading zero byte for the
      // sign bit, as in 0x00 0x80 for 128, and skip drops it before the 16-byte check.
      final BigInteger unscaled = value.setScale(scale, BigDecimal.ROUND_HALF_UP).unscaledValue();
      final byte[] magnitude = unscaled.abs().toByteArray();
      int skip = magnitude[0] == 0 ? 1 : 0;
      if (magnitude.length - skip > 16)
         throw new SQLException("[SybDriver] Numeric value out of range: " + value, "22003");
      final byte[] b = new byte[17];
      b[0] = (byte) (unscaled.signum() < 0 ? 1 : 0);
      System.arraycopy(magnitude, skip, b, 17 - (magnitude.length - skip), magnitude.length - skip);
      return b;
   }

   /**
    * The wall-clock time of a date value in the default time zone.
    */
   private static LocalDateTime toDateTime(Object value) {
      // java.sql.Date and java.sql.Time are java.util.Date subclasses and so take the second
      // branch. Any other value must be text in Timestamp.valueOf's form, or valueOf throws
      // IllegalArgumentException.
      if (value instanceof java.sql.Timestamp)
         return ((java.sql.Timestamp) value).toLocalDateTime();
      if (value instanceof java.util.Date)
         return LocalDateTime.ofInstant(Instant.ofEpochMilli(((java.util.Date) value).getTime()), ZoneId.systemDefault());
      return java.sql.Timestamp.valueOf(value.toString().trim()).toLocalDateTime();
   }

   /**
    * The count is negative for days before BASE_DATE; callers write it as four bytes.
    */
   private static long days(LocalDateTime time) {
      return ChronoUnit.DAYS.between(BASE_DATE, time.toLocalDate());
   }

   // 300ths of a second since midnight
   private static long ticks(LocalDateTime time) {
      // Nanoseconds times 3 divided by 1e7 gives 300ths: 12:00:00 is 43,200,000,000,000 ns and so
      // 12,960,000 ticks. Rounding reaches a full day at 23:59:59.999 (25,920,000), so the result
      // is capped at 25,919,999, the last tick of the day.
      return Math.min(Math.round(time.toLocalTime().toNanoOfDay() * 3 / 1e7), 86400L * 300 - 1);
   }

   /**
    * Eight bytes: the day count, then the ticks within that day, each four bytes big-endian.
    */
   private static byte[] dateTimeBytes(LocalDateTime time) {
      final byte[] b = new byte[8];
      System.arraycopy(toBytes(days(time), 4), 0, b, 0, 4);
      System.arraycopy(toBytes(ticks(time), 4), 0, b, 4, 4);
      return b;
   }

   /**
    * The request as SQL text with each value written as a literal (batches, cursor declarations
    * and the resend after error 257).
    */
   byte[] buildParameterRequest(Object[] params, int[] lengthsOrScales, int[] types, boolean[] outputFlags)
   throws SQLException {
      // Concatenates the slots into one SQL text. Procedure codes become "exec name ", text
      // segments are copied, encoded segments are decoded, cursor packets are left out, and each
      // value slot is replaced by its literal. When the return status marker is present, both the
      // marker and the name repeated in slot 2 are dropped, so "exec ? p ?" is sent as "exec p "
      // followed by the remaining slots.
      try {
         final StringBuffer sql = new StringBuffer();
         final boolean procedure = params.length > 0 && (types[0] == -12350 || types[0] == -12352);
         final int returnMarker = procedure ? returnMarkerIndex(params, types, params.length) : -1;
         for (int i = 0; i < params.length; i++) {
            switch (types[i]) {
            case -12340:
               break;
            case -12343:
               sql.append(bytesToString((byte[]) params[i], 0, ((byte[]) params[i]).length / bytesPerChar));
               break;
            case -12346:
               if (i != 2 || returnMarker < 0)
                  sql.append(params[i]);
               break;
            case -12350:
            case -12352:
               sql.append("exec ").append(((String) params[i]).trim()).append(' ');
               break;
            default:
               if (i == returnMarker)
                  break;
               Object value = params[i];
               if (value instanceof InputStream || value instanceof Reader)
                  value = readStream(value, types[i], lengthsOrScales[i]);
               sql.append(literal(value, types[i]));
            }
         }
         return stringToBytes(sql.toString());
      } catch (IOException e) {
         throw SybDriver.createSQLException(e);
      }
   }

   /**
    * Builds the SQL literal of one value: NULL, 0x-prefixed hex for byte arrays, quoted dates and
    * times, 1 or 0 for booleans, plain numbers, and everything else in single quotes with each
    * inner quote doubled, so it's becomes 'it''s'.
    */
   private static String literal(Object value, int sqlType) {
      if (value == null)
         return "NULL";
      if (value instanceof byte[])
         return "0x" + SybStatement.encodeHex((byte[]) value);
      switch (sqlType) {
      case Types.DATE:
         return '\'' + toDateTime(value).toLocalDate().toString() + '\'';
      case Types.TIME:
         final LocalDateTime time = toDateTime(value);
         // Time literals keep whole seconds only; any fraction is dropped.
         return String.format("'%02d:%02d:%02d'", time.getHour(), time.getMinute(), time.getSecond());
      case Types.TIMESTAMP:
         final LocalDateTime t = toDateTime(value);
         // Nanoseconds are cut to milliseconds: 123456789 ns becomes 123000000, printed as .123.
         return '\'' + java.sql.Timestamp.valueOf(t.withNano(t.getNano() / 1000000 * 1000000)).toString() + '\'';
      case Types.BIT:
      case Types.BOOLEAN:
         return toLong(value) != 0 ? "1" : "0";
      }
      if (value instanceof Boolean)
         return ((Boolean) value).booleanValue() ? "1" : "0";
      if (value instanceof Number)
         return literalText(value);
      final String s = value.toString();
      final StringBuffer buffer = new StringBuffer(s.length() + 2).append('\'');
      for (int i = 0; i < s.length(); i++) {
         final char c = s.charAt(i);
         if (c == '\'')
            buffer.append('\'');
         buffer.append(c);
      }
      return buffer.append('\'').toString();
   }

   /**
    * BigDecimal uses plain notation, so 1E+3 is written as 1000.
    */
   private static String literalText(Object value) {
      return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
   }

   //------------------------------------------------------------------------
   // READING
   //------------------------------------------------------------------------

   /**
    * Reads the server's answer to a request up to its last DONE: result sets and counts go to the
    * statement (addResult), rows of a fetch to fetchInto, the cursor id to cursor, the return
    * status and output values to the statement. Messages below severity 11 are chained as
    * warnings; errors are thrown after the answer was read.
    */
   void readResponse(SybStatement stmt, SybPacket cursor, SybResultSet fetchInto) throws SQLException {
      // An IOException while reading, including an unknown token, closes the connection through
      // linkFailure, because the reader can no longer find the start of the next token.
      checkOpen();
      try {
         readTokens(stmt, cursor, fetchInto, false);
      } catch (IOException e) {
         throw linkFailure(e);
      }
   }

   /**
    * Column or parameter formats of ROWFMT / PARAMFMT.
    */
   private static class Formats {
      /**
       * One slot per column or parameter; status holds the flag byte read from the stream, and
       * precisions and scales are set only for types 106 and 108.
       */
      String[] names;
      int[] status, userTypes, types, lengths, precisions, scales;

      Formats(int n) {
         names = new String[n];
         status = new int[n];
         userTypes = new int[n];
         types = new int[n];
         lengths = new int[n];
         precisions = new int[n];
         scales = new int[n];
      }
   }

   /**
    * Reads tokens until the answer ends, keeping the current row format, parameter format and
    * result set from one token to the next. The answer ends after a DONE or DONEPROC with status
    * bit 1 clear; while an attention is pending, the loop goes on until the DONE with 0x20, and
    * tokens after the end are read but ignored. With drain set, every token up to the attention
    * acknowledgement is read and discarded. The first error is thrown only after the loop, with
    * any later errors chained to it, so the stream stays aligned with the next answer.
    */
   private void readTokens(SybStatement stmt, SybPacket cursor, SybResultSet fetchInto, boolean drain)
   throws IOException, SQLException {
      SQLException error = null;
      SybResultSet resultSet = fetchInto;
      Formats rowFormats = null;
      Formats paramFormats = null;
      boolean rowsOpen = false;
      boolean ended = false;
      timedOut = false;
      // The statement's timeout applies only to statement requests; the login, driver commands and
      // drains wait without limit. When the timeout runs out, nextPacket sends an attention and
      // sets timedOut.
      final int timeout = stmt == null || drain ? 0 : stmt.queryTimeoutMillis;
      socket.setSoTimeout(timeout);
      try {
         while (true) {
            final int token = readByte();
            switch (token) {
            case 0xFD: // DONE
            case 0xFE: // DONEPROC
            case 0xFF: { // DONEINPROC
               final int status = readInt2();
               readInt2();
               final int count = readInt4();
               // Status 0x20 acknowledges an attention: it clears the flag and ends a drain. It
               // then reports a timeout as S1T00, or a cancel that cut the answer short as S1008;
               // an acknowledgement that arrives after the answer has ended is taken quietly.
               if ((status & 0x20) != 0) {
                  attention = false;
                  if (drain)
                     return;
                  if (timedOut)
                     throw new SQLException("[SybDriver] Query timeout. The request was cancelled.", "S1T00");
                  if (!ended)
                     throw new SQLException("[SybDriver] The request was cancelled.", "S1008");
                  break;
               }
               if (drain || ended)
                  break;
               // A DONE that follows rows closes that row set and adds no count. Otherwise a DONE
               // with bit 0x10 adds its count as an update count, except during a fetch.
               if (rowsOpen)
                  rowsOpen = false;
               else if ((status & 0x10) != 0 && stmt != null && fetchInto == null)
                  stmt.addResult(new Integer(count), token == 0xFF ? 2 : 0);
               // Only a DONE or DONEPROC with bit 1 clear ends the answer; DONEINPROC never does.
               if ((status & 1) == 0 && token != 0xFF)
                  ended = true;
               break;
            }
            case 0xE5: { // EED
               readInt2();
               // Every field is read in order even when unused, so the next token starts at the
               // right byte.
               final int number = readInt4();
               readByte();
               final int severity = readByte();
               final String state = readString(readByte());
               readByte();
               readInt2();
               final String message = readString(readInt2());
               readString(readByte());
               readString(readByte());
               readInt2();
               if (drain || ended)
                  break;
               // Severity above 10 is an error and 10 or below is a warning; a message without a
               // state gets S1000 as an error and no state as a warning.
               if (severity > 10) {
                  final SQLException e = new SQLException(message, state.length() == 0 ? "S1000" : state, number);
                  if (error == null)
                     error = e;
                  else
                     error.setNextException(e);
               } else {
                  final SQLWarning w = new SQLWarning(message, state.length() == 0 ? null : state, number);
                  if (stmt != null)
                     stmt.warnings = SybDriver.chainWarning(stmt.warnings, w);
                  else
                     warnings = SybDriver.chainWarning(warnings, w);
               }
               break;
            }
            case 0xEE: // ROWFMT
               rowFormats = readFormats();
               rowsOpen = true;
               // Outside a statement's own answer, that is at login, for driver commands, while
               // draining or after the end, or during a fetch, the formats are kept only to read
               // the rows. Those rows then go to fetchInto, or nowhere when it is null.
               if (drain || ended || fetchInto != null || stmt == null) {
                  resultSet = fetchInto;
                  break;
               }
               resultSet = ResultSetFactory.instance.create(stmt);
               fillMetaData(resultSet.metaData, rowFormats);
               if (resultSet.rowData == null)
                  resultSet.rowData = new Vector();
               stmt.addResult(resultSet, 0);
               break;
            case 0xD1: // ROW
               // A fetch answer may carry rows without a ROWFMT; the types then come from the
               // result set's metadata.
               if (rowFormats == null && fetchInto != null)
                  rowFormats = formatsOf(fetchInto.metaData);
               for (int i = 0; i < rowFormats.types.length; i++) {
                  final byte[] cell = readValue(rowFormats.types[i]);
                  if (resultSet != null && !drain && !ended) {
                     if (resultSet.rowData == null)
                        resultSet.rowData = new Vector();
                     // Cells are stored as one element per column, not per row, so a row of three
                     // columns adds three entries to rowData, and a NULL adds null.
                     resultSet.rowData.addElement(cell);
                  }
               }
               break;
            case 0xEC: // PARAMFMT
               paramFormats = readFormats();
               break;
            case 0xD7: // PARAMS
               // PARAMS values follow the order of the preceding PARAMFMT; decimals pass their
               // scale to the statement and all other types pass their length.
               for (int i = 0; i < paramFormats.types.length; i++) {
                  final byte[] cell = readValue(paramFormats.types[i]);
                  if (stmt != null && !drain && !ended)
                     stmt.addOutputValue(cell, paramFormats.types[i],
                                         paramFormats.types[i] == 106 || paramFormats.types[i] == 108
                                         ? paramFormats.scales[i] : paramFormats.lengths[i]);
               }
               break;
            case 0x79: { // RETURNSTATUS
               final byte[] value = readBytes(4);
               if (stmt != null && !drain && !ended)
                  stmt.setReturnStatus(value);
               break;
            }
            case 0x83: { // CURINFO
               final int length = readInt2();
               final int id = readInt4();
               // The body length includes the four id bytes, so only the remainder after the id is
               // skipped.
               skip(length - 4);
               if (cursor != null && !drain)
                  cursor.cursorId = id;
               break;
            }
            case 0xAD: { // LOGINACK
               final int length = readInt2();
               final int status = readByte();
               readBytes(4);
               serverName = readString(readByte());
               final byte[] v = readBytes(4);
               serverVersion = (v[0] & 0xFF) + "." + (v[1] & 0xFF) + '.' + (v[2] & 0xFF) + '.' + (v[3] & 0xFF);
               // The 10 counts the status byte, the four bytes after it, the name's length byte
               // and the four version bytes; skipping the remainder keeps the reader aligned
               // however long the token is.
               skip(length - 10 - serverName.length());
               // Any status other than 5 leaves loggedIn false, and the constructor then reports
               // the login as refused.
               loggedIn = status == 5;
               break;
            }
            case 0xE3: { // ENVCHANGE
               int length = readInt2();
               while (length > 0) {
                  final int type = readByte();
                  final String value = readString(readByte());
                  final String old = readString(readByte());
                  // Each entry is a type byte followed by two length-prefixed strings, hence 3
                  // plus both string lengths; type 1 carries the new database, which becomes the
                  // catalog.
                  length -= 3 + value.length() + old.length();
                  if (type == 1)
                     catalog = value;
               }
               break;
            }
            case 0xE2: // CAPABILITY
            case 0xA9: // ORDERBY
            case 0xAE: // CONTROL
            case 0xA4: // TABNAME
            case 0xA5: // COLINFO
               // Each of these tokens carries a two-byte length and is skipped whole.
               skip(readInt2());
               break;
            default:
               // A token with an unknown layout has no known length to skip, so reading stops with
               // an IOException.
               throw new IOException("[SybDriver] Unknown token from server: 0x" + Integer.toHexString(token));
            }
            // after the last DONE an attention still pending is waited for
            if (ended && !attention && !drain)
               break;
         }
      } finally {
         if (timedOut)
            socket.setSoTimeout(0);
      }
      if (error != null)
         throw error;
   }

   /**
    * The leading two bytes are the token's length, which is not needed because every field is
    * parsed. Each entry holds a name, a status byte, a four-byte user type, the type, a length
    * whose width depends on the type, a two-byte-length field for types 34 and 35, precision and
    * scale for decimals, and a final length-prefixed field that is skipped. Types with a fixed
    * size take their length from fixedLength and read no length field.
    */
   private Formats readFormats() throws IOException {
      readInt2();
      final int n = readInt2();
      final Formats f = new Formats(n);
      for (int i = 0; i < n; i++) {
         f.names[i] = readString(readByte());
         f.status[i] = readByte();
         f.userTypes[i] = readInt4();
         final int type = f.types[i] = readByte();
         final int fixed = fixedLength(type);
         if (fixed > 0)
            f.lengths[i] = fixed;
         else if (isLong(type))
            f.lengths[i] = readInt4();
         else
            f.lengths[i] = readByte();
         if (type == 34 || type == 35)
            skip(readInt2());
         if (type == 106 || type == 108) {
            f.precisions[i] = readByte();
            f.scales[i] = readByte();
         }
         skip(readByte());
      }
      return f;
   }

   /**
    * Only the types are filled, which is all readTokens needs to read ROW values; the other arrays
    * stay zero.
    */
   private static Formats formatsOf(SybResultSetMetaData metaData) {
      final Formats f = new Formats(metaData.columnTypes.length);
      f.types = metaData.columnTypes;
      return f;
   }

   /**
    * Hands the Formats arrays to the metadata as they are rather than copying them, and derives a
    * precision and display size for each column type. A column is nullable when status bit 0x20 is
    * set.
    */
   private static void fillMetaData(SybResultSetMetaData metaData, Formats f) {
      final int n = f.types.length;
      metaData.columnNames = f.names;
      metaData.columnTypes = f.types;
      metaData.columnLengths = f.lengths;
      metaData.columnScales = f.scales;
      metaData.columnFlags = f.status;
      metaData.typeCodes = f.userTypes;
      metaData.columnPrecisions = new int[n];
      metaData.columnDisplaySizes = new int[n];
      metaData.nullable = new int[n];
      for (int i = 0; i < n; i++) {
         final int length = f.lengths[i];
         int precision, display;
         switch (f.types[i]) {
         case 48: case 52: case 56: case 191: case 38: // integers
            // Length 1 gives precision 3 and display 3, with no room for a sign; length 4 gives 10
            // and 11; length 8 gives 19 and 20.
            precision = length == 1 ? 3 : length == 2 ? 5 : length == 4 ? 10 : 19;
            display = precision + (length == 1 ? 0 : 1);
            break;
         case 59: case 62: case 109: // floats
            precision = length == 4 ? 7 : 15;
            display = length == 4 ? 13 : 22;
            break;
         case 106: case 108: // decimals
            precision = f.precisions[i];
            display = precision + 2;
            break;
         case 60: case 110: case 122: // money
            precision = length == 4 ? 10 : 19;
            display = precision + 2;
            break;
         case 58: case 61: case 111: // datetime
            // The display sizes fit text of the forms yyyy-mm-dd hh:mm (16) and yyyy-mm-dd
            // hh:mm:ss.fff (23).
            precision = display = length == 4 ? 16 : 23;
            break;
         case 49: case 123: // date
            precision = display = 10;
            break;
         case 51: case 147: // time
            precision = display = 12;
            break;
         case 50: // bit
            precision = display = 1;
            break;
         case 34: case 37: case 45: case 225: // binary
            precision = length;
            // Two hex digits per byte, so a length of 255 displays as 510; the cap keeps the
            // four-byte lengths of the long types from overflowing.
            display = length > Integer.MAX_VALUE / 2 ? Integer.MAX_VALUE : length * 2;
            break;
         default: // characters
            precision = display = length;
         }
         metaData.columnPrecisions[i] = precision;
         metaData.columnDisplaySizes[i] = display;
         metaData.nullable[i] = (f.status[i] & 0x20) != 0 ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
      }
   }

   // the byte length of a type without length info, else -1
   private static int fixedLength(int type) {
      // Types listed here carry no length field in formats or values; every other type has a
      // one-byte or, per isLong, a four-byte length.
      switch (type) {
      case 48: case 50: // INT1, BIT
         return 1;
      case 52: // INT2
         return 2;
      case 56: case 59: case 58: case 122: case 49: case 51: // INT4, FLT4, DATETIME4, MONEY4, DATE, TIME
         return 4;
      case 191: case 62: case 61: case 60: // INT8, FLT8, DATETIME, MONEY
         return 8;
      default:
         return -1;
      }
   }

   /**
    * These types carry four-byte lengths in both formats and values.
    */
   private static boolean isLong(int type) {
      return type == 175 || type == 225 || type == 34 || type == 35;
   }

   /**
    * A value as its bytes without the length prefix, null for NULL.
    */
   private byte[] readValue(int type) throws IOException {
      // Types 34 and 35 start with a pointer length byte: 0 means NULL; otherwise the pointer and
      // 8 more bytes are skipped, and a four-byte length precedes the data. For the other variable
      // types, a zero length reads as null, so an empty string or binary value also comes back as
      // null.
      final int fixed = fixedLength(type);
      if (fixed > 0)
         return readBytes(fixed);
      if (type == 34 || type == 35) {
         final int pointer = readByte();
         if (pointer == 0)
            return null;
         skip(pointer + 8);
         return readBytes(readInt4());
      }
      final int length = isLong(type) ? readInt4() : readByte();
      return length == 0 ? null : readBytes(length);
   }

   /**
    * Reads one whole packet into inPacket: first the 8-byte header, then the rest up to the length
    * in header bytes 2 and 3, which includes the header. inFill survives a SocketTimeoutException,
    * so after a timeout the loop resumes the partly read packet without losing bytes. The
    * 65536-byte buffer holds any length a 16-bit field can give.
    */
   private void nextPacket() throws IOException {
      while (true) {
         try {
            while (inFill < 8)
               inFill += read(inFill, 8 - inFill);
            final int length = ((inPacket[2] & 0xFF) << 8) | (inPacket[3] & 0xFF);
            if (length < 8)
               throw new IOException("[SybDriver] Invalid packet length: " + length);
            while (inFill < length)
               inFill += read(inFill, length - inFill);
            inPos = 8;
            inEnd = length;
            inFill = 0;
            return;
         } catch (SocketTimeoutException e) {
            // the query timeout ran out: ask the server to stop and wait for its answer
            socket.setSoTimeout(0);
            // The attention goes out through PacketOutputStream, which sets attention, so
            // readTokens keeps reading until the server acknowledges it.
            timedOut = true;
            outputStream.write(CANCEL_PACKET);
            outputStream.flush();
         }
      }
   }

   /**
    * A read of -1 means the server closed the socket; it becomes an EOFException, which
    * readResponse turns into a link failure.
    */
   private int read(int offset, int n) throws IOException {
      final int r = inputStream.read(inPacket, offset, n);
      if (r < 0)
         throw new EOFException("Connection closed by the server");
      return r;
   }

   /**
    * Moves on to the next packet whenever the current one is used up, so a token's fields may span
    * packet boundaries.
    */
   private int readByte() throws IOException {
      while (inPos >= inEnd)
         nextPacket();
      return inPacket[inPos++] & 0xFF;
   }

   private int readInt2() throws IOException {
      return (readByte() << 8) | readByte();
   }

   /**
    * Big-endian; a value with the top bit set comes out negative.
    */
   private int readInt4() throws IOException {
      return (readInt2() << 16) | readInt2();
   }

   /**
    * Copies across packet boundaries, in chunks of whatever remains in the current packet; n of 0
    * returns an empty array.
    */
   private byte[] readBytes(int n) throws IOException {
      final byte[] b = new byte[n];
      int pos = 0;
      while (pos < n) {
         while (inPos >= inEnd)
            nextPacket();
         final int k = Math.min(n - pos, inEnd - inPos);
         System.arraycopy(inPacket, inPos, b, pos, k);
         inPos += k;
         pos += k;
      }
      return b;
   }

   /**
    * A negative count skips nothing.
    */
   private void skip(int n) throws IOException {
      readBytes(Math.max(0, n));
   }

   private String readString(int n) throws IOException {
      return bytesToString(readBytes(n), 0, n / bytesPerChar);
   }

   /**
    * Closes the socket and marks the connection closed, so later calls fail with 08003; the
    * IOException is kept as the cause.
    */
   private SQLException linkFailure(IOException e) {
      closeSocket();
      final SQLException exception = new SQLException("[SybDriver] Communication link failure: " + e.getMessage(), "08S01");
      exception.initCause(e);
      return exception;
   }

   private void closeSocket() {
      closed = true;
      try {
         if (socket != null)
            socket.close();
      } catch (IOException e) {
         // the connection is gone either way
      }
   }

   private void checkOpen() throws SQLException {
      if (closed)
         throw new SQLException("[SybDriver] Connection is closed.", "08003");
   }

   //------------------------------------------------------------------------
   // ESCAPES
   //------------------------------------------------------------------------

   /**
    * Translates the JDBC escapes ({call}, {? = call}, {d}, {t}, {ts}, {fn}, {oj}, {escape}) and
    * sets the statement's useCursor for a query FOR UPDATE when mayUseCursor is true.
    */
   String processEscapes(String sql, SybStatement stmt, boolean mayUseCursor) throws SQLException {
      // SQL without '{' is returned unchanged. useCursor is set again on every call with a
      // statement, so it becomes false when the new SQL has no FOR UPDATE.
      final String result = sql.indexOf('{') < 0 ? sql : translateEscapes(sql, stmt);
      if (stmt != null)
         stmt.useCursor = mayUseCursor && isForUpdate(result);
      return result;
   }

   /**
    * Quoted text is removed first, so 'for update' inside a string does not count. (?s) lets the
    * two words be split across lines, and \b keeps words such as updates from matching.
    */
   private static boolean isForUpdate(String sql) {
      return stripQuotes(sql).toLowerCase().matches("(?s).*\\bfor\\s+update\\b.*");
   }

   /**
    * Drops each quoted part together with its quotes, so select 'a' from t becomes select  from t;
    * an unclosed quote drops the rest of the text.
    */
   private static String stripQuotes(String sql) {
      final StringBuffer buffer = new StringBuffer(sql.length());
      char quote = 0;
      for (int i = 0; i < sql.length(); i++) {
         final char c = sql.charAt(i);
         if (quote == 0 && (c == '\'' || c == '"'))
            quote = c;
         else if (quote == c)
            quote = 0;
         else if (quote == 0)
            buffer.append(c);
      }
      return buffer.toString();
   }

   /**
    * Copies the text and translates each brace group found outside quotes. The inside of a group
    * is translated before the group itself, so a nested escape, such as an {fn} inside an {oj}, is
    * resolved from the innermost outward. Braces inside quotes are copied unchanged.
    */
   private String translateEscapes(String sql, SybStatement stmt) throws SQLException {
      final StringBuffer out = new StringBuffer(sql.length());
      char quote = 0;
      for (int i = 0; i < sql.length(); i++) {
         final char c = sql.charAt(i);
         if (quote != 0) {
            if (c == quote)
               quote = 0;
         } else if (c == '\'' || c == '"') {
            quote = c;
         } else if (c == '{') {
            final int end = matchingBrace(sql, i);
            out.append(translateEscape(translateEscapes(sql.substring(i + 1, end), stmt), stmt));
            i = end;
            continue;
         }
         out.append(c);
      }
      return out.toString();
   }

   /**
    * Counts braces from the opening one, skipping quoted text, and returns the index of the brace
    * that brings the depth back to 0; text that never gets back to 0 fails with S1009.
    */
   private static int matchingBrace(String sql, int start) throws SQLException {
      int depth = 0;
      char quote = 0;
      for (int i = start; i < sql.length(); i++) {
         final char c = sql.charAt(i);
         if (quote != 0) {
            if (c == quote)
               quote = 0;
         } else if (c == '\'' || c == '"') {
            quote = c;
         } else if (c == '{') {
            depth++;
         } else if (c == '}' && --depth == 0) {
            return i;
         }
      }
      throw new SQLException("[SybDriver] Unbalanced escape sequence: " + sql.substring(start), "S1009");
   }

   /**
    * Takes the text between the braces. "? = call p(?)" becomes "exec ? p ?" and marks a pending
    * return status on the statement; "call" must be a whole word, so "callx" is not taken. Date,
    * time and timestamp escapes keep the quoted literal from the first quote on, oj drops its
    * keyword, escape is kept whole, and fn goes to function. "? call" without "=" and any other
    * form fail with S1009.
    */
   private static String translateEscape(String escape, SybStatement stmt) throws SQLException {
      final String body = escape.trim();
      final String lower = body.toLowerCase();
      if (lower.startsWith("?")) {
         final String call = body.substring(1).trim();
         if (call.startsWith("=") && call.substring(1).trim().toLowerCase().startsWith("call")) {
            if (stmt != null)
               stmt.returnStatusPending = true;
            // substring(4) drops the word call after the "=".
            final String exec = callToExec(call.substring(1).trim().substring(4));
            // "exec ? name args": parseParameters finds exec, the return marker and the name
            return "exec ? " + exec.substring(5);
         }
      } else if (lower.startsWith("call") && (body.length() == 4 || !Character.isLetterOrDigit(body.charAt(4)))) {
         return callToExec(body.substring(4));
      } else if (lower.startsWith("ts ") || lower.startsWith("ts'") || lower.startsWith("d ") || lower.startsWith("d'")
                 || lower.startsWith("t ") || lower.startsWith("t'")) {
         return body.substring(body.indexOf('\'')).trim();
      } else if (lower.startsWith("fn ")) {
         return function(body.substring(3).trim());
      } else if (lower.startsWith("oj ")) {
         return body.substring(3).trim();
      } else if (lower.startsWith("escape ")) {
         return body;
      }
      throw new SQLException("[SybDriver] Unknown escape sequence: {" + escape + '}', "S1009");
   }

   // " p(?, ?)" -> "exec p ?, ?"
   private static String callToExec(String call) {
      // Arguments run up to the last closing parenthesis, or to the end when none follows the
      // opening one; " p()" and " p" both give "exec p".
      call = call.trim();
      final int paren = call.indexOf('(');
      if (paren < 0)
         return "exec " + call;
      final int close = call.lastIndexOf(')');
      final String args = call.substring(paren + 1, close > paren ? close : call.length()).trim();
      final String name = call.substring(0, paren).trim();
      return args.length() == 0 ? "exec " + name : "exec " + name + ' ' + args;
   }

   /**
    * Only ucase, lcase and length are renamed, matched regardless of case; the argument text is
    * kept as written, and any other function is returned unchanged.
    */
   private static String function(String call) {
      final int paren = call.indexOf('(');
      final String name = (paren < 0 ? call : call.substring(0, paren)).trim().toLowerCase();
      final String rest = paren < 0 ? "" : call.substring(paren);
      if (name.equals("ucase"))
         return "upper" + rest;
      if (name.equals("lcase"))
         return "lower" + rest;
      if (name.equals("length"))
         return "char_length" + rest;
      return call;
   }

   /**
    * The default time zone's offset less cal's zone's offset at d, in milliseconds.
    */
   static long timezoneOffset(java.util.Date d, Calendar cal) {
      // With a default zone one hour ahead of UTC and cal in UTC, the result is 3,600,000, while a
      // null cal gives 0. Both offsets are taken at d's instant, so daylight saving time in force
      // at that instant is counted.
      if (cal == null)
         return 0;
      return TimeZone.getDefault().getOffset(d.getTime()) - cal.getTimeZone().getOffset(d.getTime());
   }

   //------------------------------------------------------------------------
   // java.sql.Connection
   //------------------------------------------------------------------------

   public Statement createStatement() throws SQLException {
      // A plain statement is built directly; the overloads that take a result set type go through
      // ResultSetFactory.
      checkOpen();
      return new SybStatement(this);
   }

   public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
      checkOpen();
      return ResultSetFactory.instance.create(this, resultSetType, resultSetConcurrency);
   }

   /**
    * Holdability is ignored; the statement is made as for the two-argument form, as in the other
    * overloads that take a holdability.
    */
   public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
   throws SQLException {
      return createStatement(resultSetType, resultSetConcurrency);
   }

   public PreparedStatement prepareStatement(String sql) throws SQLException {
      checkOpen();
      return new SybPreparedStatement(this, sql);
   }

   public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
   throws SQLException {
      checkOpen();
      return new SybPreparedStatement(this, sql, resultSetType, resultSetConcurrency);
   }

   public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
                                             int resultSetHoldability) throws SQLException {
      return prepareStatement(sql, resultSetType, resultSetConcurrency);
   }

   public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
      throw SybDriver.notSupported();
   }

   public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
      throw SybDriver.notSupported();
   }

   public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
      throw SybDriver.notSupported();
   }

   public CallableStatement prepareCall(String sql) throws SQLException {
      checkOpen();
      return new SybCallableStatement(this, sql);
   }

   public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
   throws SQLException {
      checkOpen();
      return new SybCallableStatement(this, sql, resultSetType, resultSetConcurrency);
   }

   public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
                                        int resultSetHoldability) throws SQLException {
      return prepareCall(sql, resultSetType, resultSetConcurrency);
   }

   /**
    * Only translates escapes; with no statement given, no cursor decision is made.
    */
   public String nativeSQL(String sql) throws SQLException {
      return processEscapes(sql, null, false);
   }

   /**
    * Makes no server round trip when the mode is unchanged. Turning auto-commit on commits the
    * open transaction before chained mode is switched off, and the field changes only after both
    * commands succeed.
    */
   public void setAutoCommit(boolean autoCommit) throws SQLException {
      checkOpen();
      if (autoCommit == this.autoCommit)
         return;
      // leaving chained mode commits the open transaction
      if (autoCommit)
         sendCommand("COMMIT TRAN");
      sendCommand(autoCommit ? "SET CHAINED OFF" : "SET CHAINED ON");
      this.autoCommit = autoCommit;
   }

   public boolean getAutoCommit() throws SQLException {
      checkOpen();
      return autoCommit;
   }

   public void commit() throws SQLException {
      checkOpen();
      sendCommand("COMMIT TRAN");
   }

   public void rollback() throws SQLException {
      checkOpen();
      sendCommand("ROLLBACK TRAN");
   }

   /**
    * A second close returns at once. The logout token is sent under the connection's lock and its
    * answer is read; any failure is ignored because finally closes the socket in every case.
    */
   public void close() throws SQLException {
      if (closed)
         return;
      try {
         synchronized (this) {
            logger.log("Connection.close");
            sendBytes((byte) 15, new byte[] { 0x71, 0 });
            readResponse(null, null, null);
         }
      } catch (SQLException e) {
         // the server closes the link after LOGOUT
      } finally {
         closeSocket();
      }
   }

   public boolean isClosed() throws SQLException {
      return closed;
   }

   public DatabaseMetaData getMetaData() throws SQLException {
      checkOpen();
      return new SybDatabaseMetaData(this, user);
   }

   /**
    * The flag is only stored; nothing is sent to the server.
    */
   public void setReadOnly(boolean readOnly) throws SQLException {
      checkOpen();
      this.readOnly = readOnly;
   }

   public boolean isReadOnly() throws SQLException {
      checkOpen();
      return readOnly;
   }

   /**
    * The catalog field is not set here: readTokens sets it from the server's ENVCHANGE answer to
    * USE, so it changes only when the server reports the switch. A null catalog, or the current
    * one, sends nothing.
    */
   public void setCatalog(String catalog) throws SQLException {
      checkOpen();
      if (catalog != null && !catalog.equals(this.catalog))
         sendCommand("USE " + catalog);
   }

   public String getCatalog() throws SQLException {
      checkOpen();
      return catalog;
   }

   /**
    * Maps the JDBC constants to the server's levels 0 to 3; the stored level changes only after
    * the command succeeds.
    */
   public void setTransactionIsolation(int level) throws SQLException {
      checkOpen();
      final int sybaseLevel;
      switch (level) {
      case TRANSACTION_READ_UNCOMMITTED:
         sybaseLevel = 0;
         break;
      case TRANSACTION_READ_COMMITTED:
         sybaseLevel = 1;
         break;
      case TRANSACTION_REPEATABLE_READ:
         sybaseLevel = 2;
         break;
      case TRANSACTION_SERIALIZABLE:
         sybaseLevel = 3;
         break;
      default:
         throw new SQLException("[SybDriver] Invalid transaction isolation level: " + level, "S1009");
      }
      sendCommand("SET TRANSACTION ISOLATION LEVEL " + sybaseLevel);
      isolation = level;
   }

   public int getTransactionIsolation() throws SQLException {
      checkOpen();
      return isolation;
   }

   public SQLWarning getWarnings() throws SQLException {
      checkOpen();
      return warnings;
   }

   /**
    * Works even on a closed connection, unlike getWarnings.
    */
   public void clearWarnings() throws SQLException {
      warnings = null;
   }

   public Map getTypeMap() throws SQLException {
      checkOpen();
      return typeMap;
   }

   /**
    * A null map is replaced by an empty one, so getTypeMap never returns null.
    */
   public void setTypeMap(Map map) throws SQLException {
      checkOpen();
      typeMap = map == null ? new HashMap() : map;
   }

   //------------------------------------------------------------------------
   // JDBC 3.0 / 4.0 methods
   //------------------------------------------------------------------------

   public void setHoldability(int holdability) throws SQLException {
      // This method and the ones after it throw the exception from SybDriver.notSupported, except
      // the two setClientInfo overloads.
      throw SybDriver.notSupported();
   }

   public int getHoldability() throws SQLException {
      throw SybDriver.notSupported();
   }

   public Savepoint setSavepoint() throws SQLException {
      throw SybDriver.notSupported();
   }

   public Savepoint setSavepoint(String name) throws SQLException {
      throw SybDriver.notSupported();
   }

   public void rollback(Savepoint savepoint) throws SQLException {
      throw SybDriver.notSupported();
   }

   public void releaseSavepoint(Savepoint savepoint) throws SQLException {
      throw SybDriver.notSupported();
   }

   public Clob createClob() throws SQLException {
      throw SybDriver.notSupported();
   }

   public Blob createBlob() throws SQLException {
      throw SybDriver.notSupported();
   }

   public NClob createNClob() throws SQLException {
      throw SybDriver.notSupported();
   }

   public SQLXML createSQLXML() throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean isValid(int timeout) throws SQLException {
      throw SybDriver.notSupported();
   }

   public void setClientInfo(String name, String value) throws SQLClientInfoException {
      // setClientInfo may only throw SQLClientInfoException, so both overloads build that
      // exception directly instead of using SybDriver.notSupported.
      throw new SQLClientInfoException("[SybDriver] Function not supported", "IM001", null);
   }

   public void setClientInfo(Properties properties) throws SQLClientInfoException {
      throw new SQLClientInfoException("[SybDriver] Function not supported", "IM001", null);
   }

   public String getClientInfo(String name) throws SQLException {
      throw SybDriver.notSupported();
   }

   public Properties getClientInfo() throws SQLException {
      throw SybDriver.notSupported();
   }

   public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
      throw SybDriver.notSupported();
   }

   public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
      throw SybDriver.notSupported();
   }

   public void setSchema(String schema) throws SQLException {
      throw SybDriver.notSupported();
   }

   public String getSchema() throws SQLException {
      throw SybDriver.notSupported();
   }

   public void abort(Executor executor) throws SQLException {
      throw SybDriver.notSupported();
   }

   public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
      throw SybDriver.notSupported();
   }

   public int getNetworkTimeout() throws SQLException {
      throw SybDriver.notSupported();
   }

   public Object unwrap(Class iface) throws SQLException {
      throw SybDriver.notSupported();
   }

   public boolean isWrapperFor(Class iface) throws SQLException {
      throw SybDriver.notSupported();
   }
}
