/*
 * JDBC helpers that run SQL text and pull the first column of the result into Java values, plus
 * small string helpers for building SQL. Methods with no Connection parameter borrow one from
 * ConnectionManager2 and catch SQLException, falling back to a default, null, false or -1. On
 * success they hand the connection back through releaseConnection, and on failure through
 * closeConnection. Methods that take a Connection leave commit and closing of that connection to
 * the caller; queryIntOrDefaultOn, queryLongRequired and queryStringOrDefaultOn close their
 * statement and result set and then rethrow. Single-value queries read only the first row, while
 * the array queries and countRows walk every row.
 */
package unnamed;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import lorlelin.util.typeSpecificVector.IntVector;

public class DatabaseQueries {
    /**
     * Reads the first column of every row as a double and prints it; nothing is returned, and a
     * SQLException only prints a stack trace.
     */
    public static void printQueryValues(String queryString) {
        Connection dbConnection = null;
        Statement queryStatement = null;
        ResultSet resultSet = null;
        double value = 0.0D;

        try {
            dbConnection = ConnectionManager2.getConnection();
            queryStatement = dbConnection.createStatement();
            resultSet = queryStatement.executeQuery(queryString);

            while (resultSet.next()) {
                value = resultSet.getDouble(1);
                System.out.println("Value: " + value);
            }

            resultSet.close();
            queryStatement.close();
            // The result set and statement are closed before the connection is released. On
            // failure the same two closes are attempted and the connection goes to closeConnection
            // instead.
            ConnectionManager2.releaseConnection(dbConnection);
        } catch (SQLException e) {
            e.printStackTrace();

            try {
                if (resultSet != null) {
                    resultSet.close();
                }

                if (queryStatement != null) {
                    queryStatement.close();
                }
            } catch (Exception ignored) {
            }

            ConnectionManager2.closeConnection(dbConnection);
        }

    }

    /**
     * Builds a parenthesised, comma-separated list; for example, {3, 7} gives "(3, 7)". Null and
     * empty arrays both give null, so callers get null rather than "()".
     */
    public static String formatIntArray(int[] arr) {
        if (arr == null) {
            return null;
        }
        final int len = arr.length;
        if (len == 0) {
            return null; // dont allow ()
        }
        String result = "(";
        for (int i = 0; i < len; i++) {
            if (i != 0) {
                result = result + ", ";
            }
            result = result + arr[i];
        }
        result = result + ")";
        return result;
    }

    /**
     * -1 is the fallback when the query returns no row.
     */
    public static int queryInt(String queryString, Connection dbConnection) throws SQLException {
        return queryIntOrDefaultOn(queryString, -1, dbConnection);
    }

    public static int queryIntOrDefaultOn(String queryString,
                                          int default_value,
                                          Connection dbConnection) throws SQLException {
        Statement queryStatement = null;
        ResultSet resultSet = null;
        int value = 0;

        try {
            queryStatement = dbConnection.createStatement();
            resultSet = queryStatement.executeQuery(queryString);

            // Only the first row is read. With no row the default is returned, and JDBC getInt
            // yields 0 for an SQL NULL.
            if (resultSet.next()) {
                value = resultSet.getInt(1);
            } else {
                value = default_value;
            }

            resultSet.close();
            // Nulling each handle after closing it keeps the catch block from closing it a second
            // time.
            resultSet = null;
            queryStatement.close();
            queryStatement = null;
        } catch (SQLException e) {
            if (resultSet != null) {
                resultSet.close();
            }
            if (queryStatement != null) {
                queryStatement.close();
            }
            throw e;
        }
        return value;

    }

    /**
     * The default is also returned when the query throws, so a failure and an empty result look
     * alike to the caller.
     */
    public static int queryIntOrDefault(String queryString, int default_value) {
        Connection dbConnection = null;
        Statement queryStatement = null;
        ResultSet resultSet = null;
        int value = default_value;

        try {
            dbConnection = ConnectionManager2.getConnection();
            queryStatement = dbConnection.createStatement();
            resultSet = queryStatement.executeQuery(queryString);

            if (resultSet.next()) {
                value = resultSet.getInt(1);
            }

            resultSet.close();
            resultSet = null;
            queryStatement.close();
            queryStatement = null;
            ConnectionManager2.releaseConnection(dbConnection);
        } catch (SQLException e) {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }

                if (queryStatement != null) {
                    queryStatement.close();
                }
            } catch (Exception ignored) {
            }

            ConnectionManager2.closeConnection(dbConnection);
        }

        return value;
    }

    /**
     * Same flow as queryIntOrDefault, but reads the first column as a long.
     */
    public static long queryLongOrDefault(String queryString, long default_value) {
        Connection dbConnection = null;
        Statement queryStatement = null;
        ResultSet resultSet = null;
        long value = default_value;

        try {
            dbConnection = ConnectionManager2.getConnection();
            queryStatement = dbConnection.createStatement();
            resultSet = queryStatement.executeQuery(queryString);

            if (resultSet.next()) {
                value = resultSet.getLong(1);
            }

            resultSet.close();
            resultSet = null;
            queryStatement.close();
            queryStatement = null;
            ConnectionManager2.releaseConnection(dbConnection);
        } catch (SQLException e) {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }

                if (queryStatement != null) {
                    queryStatement.close();
                }
            } catch (Exception ignored) {
            }

            ConnectionManager2.closeConnection(dbConnection);
        }

        return value;
    }

    public static long queryLongRequired(String queryString, Connection dbConnection) throws SQLException {
        Statement queryStatement = null;
        ResultSet resultSet = null;
        long value = 0L;
        try {
            queryStatement = dbConnection.createStatement();
            resultSet = queryStatement.executeQuery(queryString);

            // Unlike the OrDefault variants, an empty result is an error: the thrown SQLException
            // passes through the catch, which closes the handles and rethrows it.
            if (resultSet.next()) {
                value = resultSet.getLong(1);
            } else {
                throw new SQLException("no results obtained from  query");
            }

            resultSet.close();
            resultSet = null;
            queryStatement.close();
            queryStatement = null;
        } catch (SQLException e) {
            if (resultSet != null) {
                resultSet.close();
            }

            if (queryStatement != null) {
                queryStatement.close();
            }

            throw e;
        }

        return value;
    }


    public static String queryStringOrDefault(String queryString,
                                              String default_value) {
        Connection dbConnection = null;
        Statement queryStatement = null;
        ResultSet resultSet = null;
        String value = default_value;

        try {
            dbConnection = ConnectionManager2.getConnection();
            queryStatement = dbConnection.createStatement();
            resultSet = queryStatement.executeQuery(queryString);

            if (resultSet.next()) {
                value = resultSet.getString(1);
            }

            // SQL NULL, the text "null" in any letter case, and an empty result all fall back to
            // the default.
            if (value == null || value.equalsIgnoreCase("null")) {
                value = default_value;
            }

            resultSet.close();
            resultSet = null;
            queryStatement.close();
            queryStatement = null;
            ConnectionManager2.releaseConnection(dbConnection);
        } catch (SQLException e) {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }

                if (queryStatement != null) {
                    queryStatement.close();
                }
            } catch (Exception ignored) {
            }

            ConnectionManager2.closeConnection(dbConnection);
        }

        return value;
    }

    /**
     * Returns null when there is no row; an SQL NULL in the first column also comes back as null.
     */
    public static String queryString(String queryString, Connection dbConnection) throws SQLException {
        return queryStringOrDefaultOn(queryString, null, dbConnection);
    }

    public static String queryStringOrDefaultOn(String queryString,
                                                String default_value,
                                                Connection dbConnection) throws SQLException {
        Statement queryStatement = null;
        ResultSet resultSet = null;
        String value = default_value;
        try {
            queryStatement = dbConnection.createStatement();
            resultSet = queryStatement.executeQuery(queryString);

            if (resultSet.next()) {
                value = resultSet.getString(1);
            }

            resultSet.close();
            resultSet = null;
            queryStatement.close();
            queryStatement = null;
        } catch (SQLException e) {
            if (resultSet != null) {
                resultSet.close();
            }
            if (queryStatement != null) {
                queryStatement.close();
            }
            throw e;
        }
        return value;
    }

    public static byte[] queryBlobById(String query, int id, Connection dbConnection) throws SQLException {
        byte[] blobBytes = null;
        try {
            PreparedStatement ps = dbConnection.prepareStatement(query);
            ps.setInt(1, id);
            ResultSet res = ps.executeQuery();
            if (res.next()) {
                Blob b = res.getBlob(1);
                // JDBC Blob positions start at 1. A NULL blob column gives null, as does an empty
                // result, and the length is cast to int, so the whole blob is read into a single
                // array.
                blobBytes = b == null ? null : b.getBytes(1L, (int) b.length());
            }
            res.close();
            ps.close();
        } catch (Exception er) {
            // A SQLException is rethrown as is, and any other exception is wrapped, so callers
            // only handle SQLException.
            if (er instanceof SQLException) {
                throw (SQLException) er;
            }
            throw new SQLException(er);
        }
        return blobBytes;
    }


    /**
     * Counts rows by stepping through the whole result. An error is printed, and the count reached
     * so far is returned, which is 0 if it failed before any row.
     */
    public static int countRows(String queryString, Connection dbConnection) {
        int count = 0;
        try {
            Statement queryStatement = dbConnection.createStatement();
            ResultSet resultSet = queryStatement.executeQuery(queryString);
            while (resultSet.next()) {
                count++;
            }
            resultSet.close();
            queryStatement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public static int[] queryIntArray(String queryString) {
        int[] values = null;
        Connection dbConnection = null;
        try {
            dbConnection = ConnectionManager2.getConnection();
            // A SQLException makes this method return null.
            values = queryIntArrayOn(queryString, dbConnection);

            ConnectionManager2.releaseConnection(dbConnection);
        } catch (SQLException e) {
            ConnectionManager2.closeConnection(dbConnection);
            values = null;
        }
        return values;
    }

    public static int[] queryIntArrayOn(String queryString,Connection dbConnection) throws SQLException {
        // The first column of each row is appended in result order.
        IntVector values = new IntVector(10, 10);
        Statement queryStatement = dbConnection.createStatement();
        ResultSet resultSet = queryStatement.executeQuery(queryString);

        while (resultSet.next()) {
            int value = resultSet.getInt(1);
            values.add(value);
        }

        resultSet.close();
        queryStatement.close();

        return values.getArray();
    }

    /**
     * Long counterpart of queryIntArray, returning null when a SQLException occurs.
     */
    public static long[] queryLongArray(String queryString) {
        long[] values = null;
        Connection dbConnection = null;
        try {
            dbConnection = ConnectionManager2.getConnection();
            values = queryLongArrayOn(queryString, dbConnection);

            ConnectionManager2.releaseConnection(dbConnection);
        } catch (SQLException e) {
            ConnectionManager2.closeConnection(dbConnection);
            values = null;
        }
        return values;
    }

    public static long[] queryLongArrayOn(String queryString,Connection dbConnection) throws SQLException {
        LongVector values = new LongVector(10, 10);
        Statement queryStatement = dbConnection.createStatement();
        ResultSet resultSet = queryStatement.executeQuery(queryString);

        while (resultSet.next()) {
            long value = resultSet.getLong(1);
            values.addLong(value);
        }
        resultSet.close();
        queryStatement.close();

        return values.toLongArray();
    }

    /**
     * Runs a statement that the caller has prepared and bound, and the caller keeps ownership of
     * stmt. Any SQLException or an empty result gives default_value.
     */
    public static int queryIntPrepared(PreparedStatement stmt, int default_value) {
        ResultSet rs = null;
        int value = default_value;
        try {
            rs = stmt.executeQuery();
            if (rs.next()) {
                value = rs.getInt(1);
            }
        } catch (SQLException ignored) {
        }

        return value;
    }

    public static boolean executeAndCommit(String sql) {
        Connection dbConnection = null;
        boolean ok = false;
        try {
            dbConnection = ConnectionManager2.getConnection();
            // executeStatement commits by itself when commitAll is true and reports errors as
            // false rather than throwing, so ok carries its result. A SQLException raised
            // afterwards, such as one from the commit call, also gives false.
            ok = executeStatement(sql, true, dbConnection);
            dbConnection.commit();
            ConnectionManager2.releaseConnection(dbConnection);
        } catch (SQLException e) {
            ConnectionManager2.closeConnection(dbConnection);
            ok = false;
        }

        return ok;
    }

    /**
     * Doubles every single quote in the string so it can be embedded in an SQL string literal,
     * i.e. correct: 'Jordan''s Group', incorrect: 'Jordan's group'
     */
    public static String escapeQuotes(String name) {
        int pos = 0;
        for ( ; ; ) {
            if (pos == -1 || pos >= name.length()) {
                break;
            }
            // Trace for "Jordan's": the quote is found at 6, the string becomes "Jordan''s", and
            // pos moves to 8, past both quotes, so the doubled quote is not found again. The next
            // search returns -1 and ends the loop. name must not be null, since name.length() is
            // called on it.
            pos = name.indexOf('\'', pos);
            if (pos != -1) {
                name = name.substring(0, pos) + "'" +
                    name.substring(pos, name.length());
                pos += 2;
            }
        } // for
        return name;
    }

    /**
     * Converts null or the string "null" to an empty string.
     */
    public static String nullToEmpty(String str) {
        // Both null and "null" in any letter case become "", matching how queryStringOrDefault
        // treats the text "null".
        if (str == null) {
            return "";
        }
        if (str.equalsIgnoreCase("null")) {
            return "";
        }
        return str;
    }

    /**
     * @return 'true' if successful, or 'false' otherwise
     */
    public static boolean executeStatement(String exec, boolean commitAll, Connection dbConnection) {
        try {
            Statement queryStatement = dbConnection.createStatement();
            queryStatement.execute(exec);
            queryStatement.close();
            // When commitAll is false, the statement's effect is left for the caller to commit on
            // dbConnection. Any SQLException prints its stack trace and gives false.
            if (commitAll) {
                dbConnection.commit();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static int countHeartBeats() {
        // The single placeholder is bound to a fixed name below, so the count covers only
        // HeartBeat rows with that NAME.
        String countQuery = "SELECT COUNT(NAME) FROM HeartBeat WHERE NAME = ?";
        int value = -1;
        Connection dbConnection = null;
        PreparedStatement queryStatement = null;
        ResultSet resultSet = null;

   try {
       dbConnection = ConnectionManager2.getConnection();

       queryStatement = dbConnection.prepareStatement(countQuery);
       queryStatement.setString(1, "ExampleString");
       resultSet = queryStatement.executeQuery();

       // COUNT gives one row, so the loop leaves value at that count; value stays -1 only if the
       // query fails.
       while (resultSet.next()) {
         value = resultSet.getInt(1);
       }

       resultSet.close();
       resultSet = null;
       queryStatement.close();
       queryStatement = null;

       ConnectionManager2.releaseConnection(dbConnection);
       dbConnection = null;
   } catch (SQLException sqe) {
       try {
           if (resultSet != null) {
               resultSet.close();
           }

           if (queryStatement != null) {
               queryStatement.close();
           }
       } catch (SQLException dontcare) {
           // Ignore
       }
       ConnectionManager2.closeConnection(dbConnection);
   }

    return value;
}

   /**
    * Prints a sample before and after escapeQuotes: "Jordan's group''" has three quotes and
    * becomes "Jordan''s group''''" with six.
    */
   public static void main(String[] args){
       String s2;
       String s1 = "Jordan's group''";
       s2 = escapeQuotes(s1);
       System.out.println(s1 + " => " + s2);
   }
}
