package com.inet.syb;

/**
 * One cursor token that SybConnection.sendRpc writes for a parameter of type -12340.
 * type: -122 CURDECLARE (name, data = statement, option 1 read only / 2 updatable),
 * -125 CURINFO (flags = command, option = status, rowCount when option has 0x20),
 * -124 CUROPEN, -126 CURFETCH (option = fetch type, 0 = next; rowCount for absolute / relative),
 * -123 CURUPDATE (data = "update table set c = @p0 ...", the values follow as parameters),
 * -127 CURDELETE (data = table name), -128 CURCLOSE (option 1 = deallocate).
 * A token names its cursor by cursorId, or by name while the server has not given an id yet.
 */
class SybPacket {
   byte type;
   byte[] name;
   byte[] data;
   int option;
   int flags;
   /**
    * Read by the server only for the token types named above; ignored otherwise.
    */
   int rowCount;
   // the id of the cursor, set from the server's CURINFO answer
   int cursorId;

   /**
    * A new packet of the same cursor: same name and cursor id.
    */
   SybPacket createNext() {
      // The new packet shares the name array and has type, data, option, flags and rowCount at 0;
      // the caller sets what the token needs.
      final SybPacket next = new SybPacket();
      next.name = name;
      next.cursorId = cursorId;
      return next;
   }
}
