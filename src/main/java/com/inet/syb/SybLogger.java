package com.inet.syb;

import java.io.PrintWriter;
import java.sql.DriverManager;

/**
 * The log of SybDriver: writes to the log writer of the DriverManager when one is set.
 */
class SybLogger {

   boolean isLogging() {
      // The log writer is read on every call, so DriverManager.setLogWriter takes effect at once;
      // callers can skip building messages when this is false.
      return DriverManager.getLogWriter() != null;
   }

   void log(String message) {
      final PrintWriter writer = DriverManager.getLogWriter();
      if (writer != null) {
         writer.println("[SybDriver] " + message);
         // Flushed after every line so the log is complete even if the process stops abruptly.
         writer.flush();
      }
   }
}
