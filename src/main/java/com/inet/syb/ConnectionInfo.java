package com.inet.syb;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The parsed connection URL of SybDriver: jdbc:syb://HOST:PORT[?key=value&...]
 */
class ConnectionInfo {
   static final String PREFIX = "jdbc:syb:";

   String host;
   int port = 5000;
   // the properties of the URL's query part
   Properties properties = new Properties();

   ConnectionInfo(String url) {
      if (url == null || !url.regionMatches(true, 0, PREFIX + "//", 0, PREFIX.length() + 2))
         throw new IllegalArgumentException("[SybDriver] Invalid URL: " + url);
      String address = url.substring(PREFIX.length() + 2);
      final int query = address.indexOf('?');
      if (query >= 0) {
         final StringTokenizer tokens = new StringTokenizer(address.substring(query + 1), "&");
         while (tokens.hasMoreTokens()) {
            final String pair = tokens.nextToken();
            final int eq = pair.indexOf('=');
            // A pair needs a key before '='. For example, a=b=c gives key a with value b=c, while
            // =x or a bare token is stored whole as a key with an empty value.
            if (eq > 0)
               properties.put(pair.substring(0, eq), pair.substring(eq + 1));
            else
               properties.put(pair, "");
         }
         address = address.substring(0, query);
      }
      if (address.endsWith("/"))
         address = address.substring(0, address.length() - 1);
      // The last colon splits off the port: host:4100 gives port 4100, and with no colon the port
      // stays 5000.
      final int colon = address.lastIndexOf(':');
      host = colon < 0 ? address : address.substring(0, colon);
      try {
         if (colon >= 0)
            port = Integer.parseInt(address.substring(colon + 1));
      } catch (NumberFormatException e) {
         throw new IllegalArgumentException("[SybDriver] Invalid port in URL: " + url);
      }
      if (host.length() == 0)
         throw new IllegalArgumentException("[SybDriver] No host in URL: " + url);
   }
}
