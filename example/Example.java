/*
 * Runs the pool driver over the Sybase driver in one program: PoolDriver accepts the jdbc:pool:
 * prefix, strips it and opens the jdbc:syb: connection underneath. The inner try-with-resources
 * closes the connection before the finally stops the server, so the server stays up for every use
 * of the connection, and it is stopped even when a step throws.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import com.inet.syb.CachedRowSet;

import tds.SybaseStandIn;

/**
 * Starts the stand-in server on a free port, connects through the pool over the driver, fills a
 * table with a prepared statement, reads it into a CachedRowSet, changes one row, accepts the
 * change and reads the table again.
 */
public class Example {

   public static void main(String[] args) throws Exception {
      final SybaseStandIn server = new SybaseStandIn(0);
      server.start();
      try {
         // The query part is parsed into properties: user is sa, and password has an empty value.
         final String url = "jdbc:pool:jdbc:syb://127.0.0.1:" + server.getPort() + "?user=sa&password=";
         try (Connection connection = DriverManager.getConnection(url)) {
            connection.createStatement().executeUpdate("create table fruit (id int primary key, name varchar(20), price decimal(6,2))");
            final PreparedStatement insert = connection.prepareStatement("insert into fruit values (?, ?, ?)");
            final String[] names = {"apple", "banana", "cherry"};
            for (int i = 0; i < names.length; i++) {
               insert.setInt(1, i + 1);
               insert.setString(2, names[i]);
               // Prices are 1.25 times the id, so 1.25, 2.50 and 3.75, each with scale 2.
               insert.setBigDecimal(3, new java.math.BigDecimal("1.25").multiply(java.math.BigDecimal.valueOf(i + 1)));
               insert.executeUpdate();
            }

            final CachedRowSet rows = new CachedRowSet();
            rows.setCommand("select id, name, price from fruit order by id");
            rows.execute(connection);
            print("before", rows);

            // Row 2 is banana because the select orders by id, and column 2 is the name.
            rows.absolute(2);
            rows.updateString(2, "blueberry");
            rows.updateRow();
            rows.setTableName("fruit");
            rows.acceptChanges();

            final Statement statement = connection.createStatement();
            print("after", statement.executeQuery("select id, name, price from fruit order by id"));
         }
      } finally {
         server.stop();
      }
   }

   /**
    * Reads forward until next returns false, so the cursor of the result it is given ends after
    * the last row.
    */
   private static void print(String title, ResultSet rows) throws Exception {
      System.out.println(title + ":");
      while (rows.next())
         System.out.println("  " + rows.getInt(1) + " " + rows.getString(2) + " " + rows.getBigDecimal(3));
   }
}
