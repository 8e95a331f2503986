/*
 * Runs single SQL statements through JDBC and turns the outcome into a plain value: column 1 as an
 * int, long, double or String, a list or array of column-1 values, or a success flag for updates.
 * Each method prepares the statement, binds its arguments in parameter order to placeholders 1..n,
 * reads the result and closes the result before the statement. Overloads ending in a Connection
 * use the caller's connection, never commit and leave it open. The others borrow one from
 * ConnectionManager2 and, on failure, hand it to closeQuietly or closeConnection. Errors are
 * mostly absorbed: queries fall back to the default or the rows read so far, and updates return
 * false.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lorlelin.util.typeSpecificVector.IntVector;

public class DbQuery {


    /**
     * Runs a query without parameters on the caller's connection and returns column 1 of the first
     * row, or default_int when there is no row or an SQLException is thrown; e.g. "select count(*)
     * from t" over 7 rows gives 7.
     */
    public static int queryInt(String sql, int default_int, Connection con) {
        PreparedStatement stat = null;
        ResultSet result = null;
        int retVal = default_int;
        try {
            stat = con.prepareStatement(sql);
            result = stat.executeQuery();


            // Only the first row is read and any further rows are ignored; a SQL NULL in column 1
            // comes back from getInt as 0, not as default_int.
            if (result.next()) {
                retVal = result.getInt(1);
            }

            // Closing the result before the statement, and nulling each reference right after,
            // means the catch block passes only still-open objects to closeQuietly.
            result.close();
            result = null;
            stat.close();
            stat = null;
        } catch (SQLException s) {
            // The caller's connection is not touched here, so it stays usable for further calls;
            // retVal still holds default_int unless getInt had already succeeded before the
            // failure.
            ConnectionManager2.closeQuietly(result, stat);
        }


        return retVal;
    }



    /**
     * Same flow as queryInt, with param1 bound as a long to the single placeholder and the
     * connection supplied and kept by the caller.
     */
    public static int queryIntByLong(String sql, long param1, int default_int, Connection con) {
        PreparedStatement stat = null;
        ResultSet result = null;

        int retVal = default_int;
        try {

            stat = con.prepareStatement(sql);
            stat.setLong(1, param1);

            result = stat.executeQuery();

            if (result.next()) {
                retVal = result.getInt(1);
            }

            result.close();
            result = null;
            stat.close();
            stat = null;

        } catch (SQLException s) {
            // Only the result and statement are closed; the connection belongs to the caller and
            // is returned to it open.
            ConnectionManager2.closeQuietly(result, stat);
        }
        return retVal;
    }



    /**
     * Same query as the overload above, but it takes its own connection. The catch block closes
     * the result, the statement and the connection.
     */
    public static int queryIntByLong(String sql, long param1, int default_int) {
        PreparedStatement stat = null;
        ResultSet result = null;
        Connection con = null;

        int retVal = default_int;
        try {
            // Obtained inside the try, so a failure to get a connection is also caught; unlike
            // most borrowing methods here, this one ends with closeQuietly on success too rather
            // than releaseConnection.
            con = ConnectionManager2.getConnection();

            stat = con.prepareStatement(sql);
            stat.setLong(1, param1);

            result = stat.executeQuery();

            if (result.next()) {
                retVal = result.getInt(1);
            }

            result.close();
            result = null;
            stat.close();
            stat = null;

            // result and stat are already null here, so this only closes the connection
            ConnectionManager2.closeQuietly(result, stat, con);

        } catch (Throwable s) {
            // Catching Throwable means runtime errors, for example a NullPointerException, also
            // end here, and the method returns default_int instead of propagating them.
            ConnectionManager2.closeQuietly(result, stat, con);
        }
        return retVal;
    }



    /**
     * Returns the int value of a query.
     *
     * @param sql takes two arguments. First is an int and last is a String.
     */
    public static int queryIntByIntAndString(String sql, int para1, String para2, int default_int) {
        // Borrows a connection and delegates to the overload that takes one; since that overload
        // swallows its own SQLException, the catch below can only be reached through getConnection
        // or releaseConnection.
        int retVal = default_int;
        Connection con = null;

        try {
            con = ConnectionManager2.getConnection();
            // A failed query inside the delegate already yields default_int here, and the
            // connection is still released normally.
            retVal = queryIntByIntAndString(sql, para1, para2, default_int, con);
            ConnectionManager2.releaseConnection(con);
            // Clearing con after the release keeps the catch from closing a connection that was
            // already handed back.
            con = null;
        } catch (SQLException s) {
            // The connection is closed rather than released; con is still null here if
            // getConnection itself threw.
            ConnectionManager2.closeConnection(con);
        }


        return retVal;
    }



    /**
     * Binds para1 with setInt to placeholder 1 and para2 with setString to placeholder 2, then
     * reads column 1 of the first row from the caller's connection, falling back to default_int.
     */
    public static int queryIntByIntAndString(String sql, int para1, String para2, int default_int, Connection con) {

        PreparedStatement stat = null;
        ResultSet result = null;
        int retVal = default_int;
        try {

            stat = con.prepareStatement(sql);
            stat.setInt(1, para1);
            stat.setString(2, para2);

            result = stat.executeQuery();
            if (result.next()) {
                retVal = result.getInt(1);
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
        } catch (SQLException s) {
            // Failures leave the caller's connection open and hand default_int back, which is also
            // what the delegating overload above then returns.
            ConnectionManager2.closeQuietly(result, stat);
        }
        return retVal;

    }




    /**
     * Returns the int value of a query.
     *
     * @param sql takes two int arguments.
     */
    public static int queryIntByTwoInts(String sql, int para1, int para2, int default_int) {
        PreparedStatement stat = null;
        ResultSet result = null;

        int retVal = default_int;
        Connection con = null;
        try {

            // Getting the connection inside the try means a failure to obtain it also returns
            // default_int, with con still null when closeQuietly runs.
            con = ConnectionManager2.getConnection();
            stat = con.prepareStatement(sql);
            stat.setInt(1, para1);
            // Placeholders are filled strictly by position: para1 goes to the first '?', para2 to
            // the second.
            stat.setInt(2, para2);

            result = stat.executeQuery();

            if (result.next()) {
                retVal = result.getInt(1);
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            // The connection goes back to ConnectionManager2 only after the result and statement
            // are closed, so it is returned without open statements from this call.
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            // Whichever of the three references are still non-null go to closeQuietly; on this
            // path the connection is closed instead of released.
            ConnectionManager2.closeQuietly(result, stat, con);
        }



        return retVal;
    }



    /**
     * Returns the int value of a query.
     *
     * @param sql takes three arguments. First two are ints and third is a String.
     */
    public static int queryIntByIntsAndString(String sql, int para1, int para2, String para3, int default_int) {
        PreparedStatement stat = null;
        ResultSet result = null;
        int retVal = default_int;
        Connection con = null;

        try {
            con = ConnectionManager2.getConnection();


            stat = con.prepareStatement(sql);
            // Binding order is int, int, String for para1 to para3, so the placeholders in sql
            // must appear in that type order.
            stat.setInt(1, para1);
            stat.setInt(2, para2);
            stat.setString(3, para3);

            result = stat.executeQuery();

            if (result.next()) {
                retVal = result.getInt(1);
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            // Any SQLException, for example from malformed sql at prepareStatement, returns the
            // default the caller passed.
            ConnectionManager2.closeQuietly(result, stat, con);
        }
        return retVal;
    }



    /**
     * Returns the int value of a query.
     */
    public static int queryIntByString(String sql, String para1, int default_int) {
        PreparedStatement stat = null;
        ResultSet result = null;
        Connection con = null;
        int retVal = default_int;
        try {
            con = ConnectionManager2.getConnection();


            stat = con.prepareStatement(sql);
            // sql is expected to contain one placeholder, filled by para1 as a String.
            stat.setString(1, para1);
            result = stat.executeQuery();


            if (result.next()) {
                // If several rows match, only the first is used, and which row comes first depends
                // on the SQL, so an ORDER BY is needed for a predictable choice.
                retVal = result.getInt(1);
            }


            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat, con);
        }

        return retVal;
    }



    /**
     * Returns the int value of a query.
     */
    public static int queryIntByStringAndInts(String sql, String para1, int para2, int default_int) {
        PreparedStatement stat = null;
        ResultSet result = null;
        Connection con = null;
        int retVal = default_int;
        try {
            con = ConnectionManager2.getConnection();


            stat = con.prepareStatement(sql);
            // One String and then one int are bound: para1 to placeholder 1 and para2 to
            // placeholder 2.
            stat.setString(1, para1);
            stat.setInt(2, para2);
            result = stat.executeQuery();


            if (result.next()) {
                retVal = result.getInt(1);
            }


            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat, con);
        }

        return retVal;
    }




    /**
     * Caller-connection variant of queryIntByString: binds para1 as the only String parameter,
     * returns column 1 of the first row or default_int, and leaves con open and uncommitted.
     */
    public static int queryIntByString(String sql, String para1, int default_int, Connection con) {
        PreparedStatement stat = null;
        ResultSet result = null;
        int retVal = default_int;
        try {

            stat = con.prepareStatement(sql);
            stat.setString(1, para1);
            result = stat.executeQuery();

            if (result.next()) {
                retVal = result.getInt(1);
            }

            result.close();
            result = null;
            stat.close();
            stat = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat);
        }


        return retVal;
    }



    /**
     * Borrows a connection, binds param1 and param2 as Strings to placeholders 1 and 2, and
     * returns column 1 of the first row, or default_int when there is no row or an SQLException.
     */
    public static int queryIntByTwoStrings(String sql, String param1, String param2, int default_int) {
        PreparedStatement stat = null;
        ResultSet result = null;
        Connection con = null;
        int retVal = default_int;
        try {

            con = ConnectionManager2.getConnection();

            stat = con.prepareStatement(sql);
            stat.setString(1, param1);
            stat.setString(2, param2);

            result = stat.executeQuery();

            if (result.next()) {
                retVal = result.getInt(1);
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat, con);
        }


        return retVal;

    }

    /**
     * Binds two longs and then one int, in that order, to placeholders 1 to 3; the result rules
     * match the other int helpers: first row only, default_int otherwise.
     */
    public static int queryIntByLongsAndInt(String sql, long param1, long param2, int param3, int default_int) {
        PreparedStatement stat = null;
        ResultSet result = null;
        Connection con = null;
        int retVal = default_int;
        try {

            con = ConnectionManager2.getConnection();

            stat = con.prepareStatement(sql);
            stat.setLong(1, param1);
            stat.setLong(2, param2);
            stat.setInt(3, param3);

            result = stat.executeQuery();

            if (result.next()) {
                retVal = result.getInt(1);
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat, con);
        }


        return retVal;

    }

    /**
     * Binds four values of mixed type by position (int, String, long, long), so the placeholders
     * in sql have to follow that type order.
     */
    public static int queryIntByIntStringLongs(String sql, int param1, String param2, long param3, long param4, int default_int) {
        PreparedStatement stat = null;
        ResultSet result = null;
        Connection con = null;
        int retVal = default_int;
        try {

            con = ConnectionManager2.getConnection();

            stat = con.prepareStatement(sql);
            stat.setInt(1, param1);
            stat.setString(2, param2);
            stat.setLong(3, param3);
            stat.setLong(4, param4);

            result = stat.executeQuery();
            // Only the first row counts; with no rows retVal stays default_int.
            if (result != null && result.next()) {
                retVal = result.getInt(1);
            }
            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat, con);
        }


        return retVal;

    }

    /**
     * Borrows a connection, binds para1 as the only int and returns column 1 of the first row;
     * unlike most int helpers it writes to standard output on success and on error.
     */
    public static int queryIntByInt(String sql, int para1, int default_int) {
        PreparedStatement stat = null;
        ResultSet result = null;
        Connection con = null;
        int retVal = default_int;
        try {
            con = ConnectionManager2.getConnection();

            stat = con.prepareStatement(sql);
            stat.setInt(1, para1);
            result = stat.executeQuery();
            if (result != null && result.next()) {
                retVal = result.getInt(1);
                // Printed only when a row was found, so an empty result is silent and returns
                // default_int.
                System.out.println("got result: " + retVal + " with parameter: " + para1 + " and query: " + sql);
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (Throwable s) {
        	// The catch takes Throwable, so runtime errors are printed and absorbed too; retVal is
        	// still default_int unless getInt succeeded before the failure.
        	System.out.println("EEEEEEch: " + s);
            ConnectionManager2.closeQuietly(result, stat, con);
        }
        return retVal;
    }



    /**
     * Same query as the borrowing queryIntByInt, but on the caller's connection, which is neither
     * committed nor closed.
     */
    public static int queryIntByInt(String sql, int para1, int default_int, Connection con) {
        PreparedStatement stat = null;
        ResultSet result = null;
        int retVal = default_int;
        try {
            stat = con.prepareStatement(sql);
            stat.setInt(1, para1);
            result = stat.executeQuery();
            if (result != null && result.next()) {
                retVal = result.getInt(1);
                System.out.println("got result: " + retVal + " with parameter: " + para1 + " and query: " + sql);
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
        } catch (Throwable s) {

            // Every error, checked or not, is printed and swallowed, and retVal is returned as it
            // stood when the failure happened.
            System.out.println("EEEEEEch: " + s);
        }
        return retVal;
    }


    /**
     * Binds four ints in order to placeholders 1 to 4 on a borrowed connection and returns column
     * 1 of the first row, or default_int.
     */
    public static int queryIntByFourInts(String sql, int param1, int param2, int param3, int param4, int default_int) {
        PreparedStatement stat = null;
        ResultSet result = null;
        Connection con = null;
        int retVal = default_int;
        try {

            con = ConnectionManager2.getConnection();

            stat = con.prepareStatement(sql);
            stat.setInt(1, param1);
            stat.setInt(2, param2);
            stat.setInt(3, param3);
            stat.setInt(4, param4);
            result = stat.executeQuery();
            if (result != null && result.next()) {
                retVal = result.getInt(1);
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat, con);
        }
        return retVal;
    }




    /**
     * Binds three Strings and then one int to placeholders 1 to 4; the first-row and default rules
     * are the same as in the other int helpers.
     */
    public static int queryIntByStringsAndInts(String sql, String param1, String param2, String param3, int param4, int default_int) {
        PreparedStatement stat = null;
        ResultSet result = null;
        Connection con = null;
        int retVal = default_int;
        try {

            con = ConnectionManager2.getConnection();

            stat = con.prepareStatement(sql);
            stat.setString(1, param1);
            stat.setString(2, param2);
            stat.setString(3, param3);
            stat.setInt(4, param4);

            result = stat.executeQuery();
            if (result != null && result.next()) {
                retVal = result.getInt(1);
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat, con);
        }

        return retVal;
    }


    /***********
     * STRING
     *********/

    public static String queryString(String sql, String param1, String default_st) {
        // Borrows a connection, binds param1 as the only String and returns column 1 as a String;
        // the System.out lines trace each step to standard output.
        PreparedStatement stat = null;
        ResultSet result = null;
        Connection con = null;

        System.out.println("***getString queryString: " + sql + " param1: " + param1 + " defaultValue: " + default_st);
        String retVal = default_st;
        try {

            con = ConnectionManager2.getConnection();
            System.out.println("***con " + con);

            stat = con.prepareStatement(sql);
            stat.setString(1, param1);
            result = stat.executeQuery();

            System.out.println("***queryString: " + stat.toString());

            // Unlike the int helpers, this loop reads every row and keeps overwriting retVal, so
            // the last row wins: rows "a" then "b" return "b". A SQL NULL there replaces
            // default_st with null.
            while (result.next()) {
                System.out.println("***result set is not null***");
                retVal = result.getString(1);
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            // On SQLException the method returns default_st, or the last value read before the
            // failure.
            ConnectionManager2.closeQuietly(result, stat, con);
        }

        return retVal;
    }

    /**
     * Caller-connection variant with the same last-row rule, but it declares SQLException and has
     * no catch, so a failure reaches the caller instead of producing default_st.
     */
    public static String queryString(String sql, String param1, String default_st, Connection con) throws SQLException {

        System.out.println("***getString queryString: " + sql + " param1: " + param1 + " defaultValue: " + default_st);
        String retVal = default_st;
        PreparedStatement stat = null;
        ResultSet result = null;
        System.out.println("***con " + con);

        stat = con.prepareStatement(sql);
        stat.setString(1, param1);
        result = stat.executeQuery();

        System.out.println("***queryString: " + stat.toString());

        while (result.next()) {
            System.out.println("***result set is not null***");
            // Each row overwrites retVal, so with several rows only the last one is returned.
            retVal = result.getString(1);
        }

        result.close();
        result = null;
        stat.close();
        stat = null;


        return retVal;
    }



    /**
     * Borrows a connection, binds param1 as an int and returns column 1 of the last row as a
     * String, or default_st when there are no rows.
     */
    public static String queryStringByInt(String sql, int param1, String default_st) {
        PreparedStatement stat = null;
        ResultSet result = null;
        String retVal = default_st;
        Connection con = null;
        try {

            con = ConnectionManager2.getConnection();

            stat = con.prepareStatement(sql);
            stat.setInt(1, param1);
            result = stat.executeQuery();


            // A query expected to match one row behaves like a first-row read; with more rows, the
            // last one decides.
            while (result.next()) {
                retVal = result.getString(1);
            }


            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat, con);
        }


        return retVal;

    }

    /**
     * Same as the borrowing queryStringByInt, but on the caller's connection, which is left open
     * and uncommitted; an SQLException yields default_st.
     */
    public static String queryStringByInt(String sql, int param1, String default_st, Connection con) {
        PreparedStatement stat = null;
        ResultSet result = null;
        String retVal = default_st;
        try {
            stat = con.prepareStatement(sql);
            stat.setInt(1, param1);
            result = stat.executeQuery();


            while (result.next()) {
                retVal = result.getString(1);
            }


            result.close();
            result = null;
            stat.close();
            stat = null;
        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat);
        }
        return retVal;

    }




    /**
     * Binds param1 and param2 as ints to placeholders 1 and 2 and returns column 1 of the last
     * row, or default_st.
     */
    public static String queryStringByInts(String sql, int param1, int param2, String default_st) {
        PreparedStatement stat = null;
        ResultSet result = null;
        String retVal = default_st;
        Connection con = null;

        try {
            con = ConnectionManager2.getConnection();
            stat = con.prepareStatement(sql);
            stat.setInt(1, param1);
            stat.setInt(2, param2);
            result = stat.executeQuery();


            while (result.next()) {
                retVal = result.getString(1);
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat, con);
        }
        return retVal;

    }

    /**
     * Runs sql without any parameters on a borrowed connection, so sql must contain no
     * placeholders; the last row's column 1 is returned, or default_st.
     */
    public static String queryString(String sql, String default_st) {

        String retVal = default_st;
        Connection con = null;
        PreparedStatement stat = null;
        ResultSet result = null;

        try {
            con = ConnectionManager2.getConnection();
            stat = con.prepareStatement(sql);
            result = stat.executeQuery();
            while (result.next()) {
                retVal = result.getString(1);
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat, con);
        }
        return retVal;

    }


    /**
     * A String and then an int are bound to placeholders 1 and 2; the result follows the last-row
     * rule of the other String helpers.
     */
    public static String queryStringByStringAndInt(String sql, String param1, int param2, String default_st) {
        PreparedStatement stat = null;
        ResultSet result = null;
        String retVal = default_st;
        Connection con = null;
        try {
            con = ConnectionManager2.getConnection();
            stat = con.prepareStatement(sql);
            stat.setString(1, param1);
            stat.setInt(2, param2);
            result = stat.executeQuery();


            while (result.next()) {
                retVal = result.getString(1);
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;
        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat, con);
        }
        return retVal;

    }



    /**
     * Binds alternating types by position (String, int, String, int) to placeholders 1 to 4.
     */
    public static String queryStringByMixedArgs(String sql,
                                                String param1,
                                                int param2,
                                                String param3,
                                                int param4,
                                                String default_st) {
        PreparedStatement stat = null;
        ResultSet result = null;
        String retVal = default_st;
        Connection con = null;
        try {
            con = ConnectionManager2.getConnection();
            stat = con.prepareStatement(sql);
            stat.setString(1, param1);
            stat.setInt(2, param2);
            stat.setString(3, param3);
            stat.setInt(4, param4);
            result = stat.executeQuery();


            // Zero rows keep default_st, one row gives its value, and several rows give the value
            // of the last.
            while (result.next()) {
                retVal = result.getString(1);
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;
        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat, con);
        }

        return retVal;

    }


    /***********
     * LONG
     *********/

    public static long queryLong(String sql, String param1, long default_long) {
        // Binds param1 as a String and reads column 1 as a long over all rows, keeping the last
        // one; a SQL NULL gives 0 from getLong.
        PreparedStatement stat = null;
        ResultSet result = null;
        long retVal = default_long;

        Connection con = null;
        try {
            con = ConnectionManager2.getConnection();

            stat = con.prepareStatement(sql);
            stat.setString(1, param1);
            result = stat.executeQuery();

            while (result.next()) {
                retVal = result.getLong(1);
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            // On failure the connection is closed, and retVal keeps default_long or the last value
            // read before the error.
            ConnectionManager2.closeQuietly(result, stat, con);
        }


        return retVal;

    }


    /***********
     * STRINGLIST
     *********/

    public static List queryStringList(String sql, String param1) {
        // Collects column 1 of every row as a String in result order, with param1 bound to the
        // only placeholder; the list is raw-typed but receives only values from getString.
        PreparedStatement stat = null;
        ResultSet result = null;
        Connection con = null;

        // The capacity of 20 only presizes the backing array; the list grows as needed for more
        // rows.
        ArrayList al = new ArrayList(20);

        try {
            con = ConnectionManager2.getConnection();

            stat = con.prepareStatement(sql);
            stat.setString(1, param1);
            result = stat.executeQuery();

            while (result.next()) {
                // A SQL NULL in column 1 adds a null element rather than being skipped.
                al.add(result.getString(1));
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            // The list is still returned after a failure, holding whatever rows were read before
            // it; an empty list can mean no rows or an early error.
            ConnectionManager2.closeQuietly(result, stat, con);
        }
        return al;

    }



    /********** INT ARRAY **********/

    public static int[] queryIntArray(String sql, int param1) {

        // Borrows a connection, binds param1 as an int and gathers column 1 of every row, in
        // result order, into an IntVector that is turned into an int[] at the end.
        PreparedStatement stat = null;
        ResultSet result = null;
        Connection con = null;
        IntVector iArray = new IntVector(20, 20);

        try {
            con = ConnectionManager2.getConnection();

            stat = con.prepareStatement(sql);
            stat.setInt(1, param1);
            result = stat.executeQuery();


            while (result.next()) {

                // getInt turns a SQL NULL into 0, so nulls appear as zeros in the array.
                iArray.add(result.getInt(1));
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat, con);
        }
        // getArray is reached on both the success and the failure path, so a failed query returns
        // the values collected before the error.
        return iArray.getArray();
    }


    /**
     * Two-int variant: param1 and param2 fill placeholders 1 and 2, and column 1 of every row is
     * returned in result order.
     */
    public static int[] queryIntArray(String sql, int param1, int param2) {

        PreparedStatement stat = null;
        ResultSet result = null;
        Connection con = null;
        IntVector iArray = new IntVector(20, 20);

        try {
            con = ConnectionManager2.getConnection();

            stat = con.prepareStatement(sql);
            stat.setInt(1, param1);
            stat.setInt(2, param2);
            result = stat.executeQuery();


            while (result.next()) {

                iArray.add(result.getInt(1));
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat, con);
        }

        return iArray.getArray();

    }




    /**
     * Caller-connection variant of the single-int queryIntArray; the connection stays open and
     * nothing is committed.
     */
    public static int[] queryIntArray(String sql, int param1, Connection con) {

        PreparedStatement stat = null;
        ResultSet result = null;
        IntVector iArray = new IntVector(20, 20);

        try {

            stat = con.prepareStatement(sql);
            stat.setInt(1, param1);
            result = stat.executeQuery();


            while (result.next()) {

                iArray.add(result.getInt(1));
            }

            result.close();
            result = null;
            stat.close();
            stat = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat);
        }

        return iArray.getArray();

    }


    // replaces the first '?' in sql with a parenthesised comma-separated list of the given ints
    public static int[] queryIntArrayWithCsv(String sql, int[] values) {
        // A null array, or an sql string without '?', returns null rather than an array, so
        // callers must check for null.
        if (values == null) return null;

        // Only the first '?' is located; any later '?' stays in the text, and the result is run as
        // a parameterless query.
        int index = sql.indexOf('?');

        if (index == -1) return null;

        String[] parts = new String[2];

        parts[0] = sql.substring(0, index);
        // Worked example: for "select x from t where id in ?" the index is 28, so parts[0] is the
        // first 28 characters ending in "in " and parts[1] is the empty string after the '?'.
        parts[1] = sql.substring(index + 1, sql.length());

        // The int values are written into the SQL text itself, between parentheses, using
        // IntVector.getCSV, instead of being bound as parameters.
        String s = parts[0] + "(" + IntVector.getCSV(values) + ")" + parts[1];

        // The rebuilt text goes to the parameterless queryIntArray, which borrows and releases its
        // own connection.
        return queryIntArray(s);

    }



    // get integer array for a query without question marks and without arguments
    public static int[] queryIntArray(String sql) {

        // Column 1 of each row goes into the IntVector in result order; the borrowed connection is
        // released on success and closed through closeQuietly on failure.
        PreparedStatement stat = null;
        ResultSet result = null;
        Connection con = null;
        IntVector iArray = new IntVector(20, 20);

        try {
            con = ConnectionManager2.getConnection();

            stat = con.prepareStatement(sql);
            result = stat.executeQuery();

            while (result.next()) {

                iArray.add(result.getInt(1));
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat, con);
        }
        return iArray.getArray();
    }





    /**
     * Parameterless variant on the caller's connection; the connection is not closed, released or
     * committed here.
     */
    public static int[] queryIntArray(String sql, Connection con) {

        PreparedStatement stat = null;
        ResultSet result = null;
        IntVector iArray = new IntVector(20, 20);

        try {

            stat = con.prepareStatement(sql);
            result = stat.executeQuery();

            while (result.next()) {

                iArray.add(result.getInt(1));
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat);
        }
        return iArray.getArray();
    }


    /*********** LONG ARRAY ***********/

    public static long[] queryLongArray(String sql, int param1, int param2) {

        // Binds two ints and collects column 1 of every row as longs in a LongVector, converted by
        // toLongArray at the end.
        PreparedStatement stat = null;
        ResultSet result = null;
        Connection con = null;
        LongVector iArray = new LongVector(20, 20);

        try {
            con = ConnectionManager2.getConnection();

            stat = con.prepareStatement(sql);
            stat.setInt(1, param1);
            stat.setInt(2, param2);
            result = stat.executeQuery();


            while (result.next()) {

                // getLong maps a SQL NULL to 0, so such rows show up as zeros.
                iArray.addLong(result.getLong(1));
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat, con);
        }
        // Also called after the catch, so a failure returns the longs gathered until then.
        return iArray.toLongArray();

    }



    /**
     * Parameterless list query on a borrowed connection: column 1 of every row as a String, in
     * result order.
     */
    public static List queryStringList(String sql) {
        PreparedStatement stat = null;
        ResultSet result = null;
        Connection con = null;

        ArrayList al = new ArrayList(20);

        try {
            con = ConnectionManager2.getConnection();

            stat = con.prepareStatement(sql);
            result = stat.executeQuery();

            while (result.next()) {
                al.add(result.getString(1));
            }

            result.close();
            result = null;
            stat.close();
            stat = null;
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(result, stat, con);
        }
        // The list itself is returned on every path and is never null; after a failure it holds
        // only the rows read so far.
        return al;

    }





    /**
     * Returns column 1 of the first row as a long. The statement and result are closed before the
     * connection is released. On an SQLException the connection is closed and the default is returned.
     */
    public static long queryLongByInt(String sql, int para1, long default_long) {
        Connection con = null;
        try {
            con = ConnectionManager2.getConnection();

            PreparedStatement stat = con.prepareStatement(sql);
            stat.setInt(1, para1);
            ResultSet result = stat.executeQuery();

            // First row only, unlike queryLong, which keeps the last row.
            if (result != null && result.next()) {
                // The parameter default_long is itself overwritten and returned, so no separate
                // result variable is needed; getLong gives 0 for a SQL NULL.
                default_long = result.getLong(1);
            }
            result.close();
            stat.close();
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeConnection(con);
        }

        return default_long;
    }

    // get double
    public static double queryDoubleByInt(String sql, int para1, double default_double) {
        // Binds para1 as an int and returns column 1 of the first row as a double, or
        // default_double when no row matches or an SQLException is thrown.
        Connection con = null;
        try {
            con = ConnectionManager2.getConnection();

            PreparedStatement stat = con.prepareStatement(sql);
            stat.setInt(1, para1);
            ResultSet result = stat.executeQuery();

            if (result != null && result.next()) {
                // The parameter is reused as the result; a SQL NULL yields 0.0 from getDouble.
                default_double = result.getDouble(1);
            }
            result.close();
            stat.close();
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            // con is still null here if getConnection threw; otherwise the connection is closed,
            // not released.
            ConnectionManager2.closeConnection(con);
        }

        return default_double;
    }



    /**
     * A String and then an int are bound to placeholders 1 and 2; otherwise this has the same
     * first-row, default-on-error flow as queryDoubleByInt.
     */
    public static double queryDoubleByStringAndInt(String sql, String para1, int para2, double default_double) {
        Connection con = null;
        try {
            con = ConnectionManager2.getConnection();

            PreparedStatement stat = con.prepareStatement(sql);
            stat.setString(1, para1);
            stat.setInt(2, para2);


            ResultSet result = stat.executeQuery();

            if (result != null && result.next()) {
                default_double = result.getDouble(1);
            }
            result.close();
            stat.close();
            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeConnection(con);
        }

        return default_double;
    }


    /* NON - QUERIES */


    public static boolean executeUpdate(String sql, String param1, String param2, String param3, int param4) {
        // Runs a data-changing statement with three Strings and an int bound by position on a
        // borrowed connection, commits it, and reports whether no SQLException occurred.
        Connection con = null;
        PreparedStatement stat = null;

        // Starts true and is cleared only in the catch, so success means no exception, not that
        // any row changed; the boolean from execute is not consulted.
        boolean successful = true;

        try {
            con = ConnectionManager2.getConnection();
            stat = con.prepareStatement(sql);
            stat.setString(1, param1);
            stat.setString(2, param2);
            stat.setString(3, param3);
            stat.setInt(4, param4);

            stat.execute();

            stat.close();
            stat = null;
            // The commit happens on this borrowed connection before release, so the change is not
            // left pending when the connection goes back to ConnectionManager2.
            con.commit();

            ConnectionManager2.releaseConnection(con);
            con = null;


        } catch (SQLException s) {
            // On failure the statement and connection go to closeQuietly with no commit, and false
            // is returned.
            ConnectionManager2.closeQuietly(stat, con);
            successful = false;
        }
        return successful;
    }


    /**
     * Same update flow, with int, long, int bound to placeholders 1 to 3.
     */
    public static boolean executeUpdate(String sql, int param1, long param2, int param3) {
        Connection con = null;
        PreparedStatement stat = null;

        boolean successful = true;

        try {
            con = ConnectionManager2.getConnection();
            stat = con.prepareStatement(sql);
            stat.setInt(1, param1);
            stat.setLong(2, param2);
            stat.setInt(3, param3);

            stat.execute();

            stat.close();
            stat = null;
            con.commit();

            ConnectionManager2.releaseConnection(con);
            con = null;


        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(stat, con);
            successful = false;
        }
        return successful;
    }


    /**
     * Caller-connection version of the int, long, int update: it runs the statement but does not
     * commit, so the caller decides when the change becomes permanent.
     */
    public static boolean executeUpdate(String sql, int param1, long param2, int param3, Connection con) {
        PreparedStatement stat = null;

        boolean successful = true;

        try {
            stat = con.prepareStatement(sql);
            stat.setInt(1, param1);
            stat.setLong(2, param2);
            stat.setInt(3, param3);

            stat.execute();

            stat.close();
            stat = null;

        } catch (SQLException s) {
            // Only the statement is closed; the caller's connection stays open, false is returned,
            // and the open transaction is left to the caller.
            ConnectionManager2.closeQuietly(stat);
            successful = false;
        }
        return successful;
    }


    /**
     * Two-parameter caller-connection update (int, long); like the three-parameter one, it never
     * commits.
     */
    public static boolean executeUpdate(String sql, int param1, long param2, Connection con) {
        PreparedStatement stat = null;

        boolean successful = true;

        try {
            stat = con.prepareStatement(sql);
            stat.setInt(1, param1);
            stat.setLong(2, param2);

            stat.execute();

            stat.close();
            stat = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(stat);
            successful = false;
        }
        return successful;
    }




    /**
     * Borrowed-connection update with a long and then an int, committed before the connection is
     * released.
     */
    public static boolean executeUpdate(String sql, long param1, int param2) {
        Connection con = null;
        PreparedStatement stat = null;

        boolean successful = true;

        try {
            con = ConnectionManager2.getConnection();
            stat = con.prepareStatement(sql);
            stat.setLong(1, param1);
            stat.setInt(2, param2);

            stat.execute();

            stat.close();
            stat = null;
            con.commit();

            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(stat, con);
            successful = false;
        }
        return successful;
    }


    /**
     * Two ints are bound to placeholders 1 and 2; true means the statement and the commit both
     * finished without SQLException.
     */
    public static boolean executeUpdate(String sql, int param1, int param2) {
        Connection con = null;
        PreparedStatement stat = null;

        boolean successful = true;

        try {
            con = ConnectionManager2.getConnection();
            stat = con.prepareStatement(sql);
            stat.setInt(1, param1);
            stat.setInt(2, param2);

            stat.execute();

            stat.close();
            stat = null;
            con.commit();

            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(stat, con);
            successful = false;
        }

        return successful;
    }



    /**
     * Four Strings and a trailing int fill placeholders 1 to 5.
     */
    public static boolean executeUpdate(String sql, String param1, String param2, String param3, String param4, int param5) {
        Connection con = null;
        PreparedStatement stat = null;

        boolean successful = true;
        try {
            con = ConnectionManager2.getConnection();

            stat = con.prepareStatement(sql);
            stat.setString(1, param1);
            stat.setString(2, param2);
            stat.setString(3, param3);
            stat.setString(4, param4);
            stat.setInt(5, param5);

            stat.execute();

            stat.close();
            stat = null;
            con.commit();

            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(stat, con);
            successful = false;
        }

        return successful;
    }


    /**
     * Five Strings and then an int fill placeholders 1 to 6.
     */
    public static boolean executeUpdate(String sql,
                                        String param1,
                                        String param2,
                                        String param3,
                                        String param4,
                                        String param5,
                                        int param6) {
        Connection con = null;
        PreparedStatement stat = null;

        boolean successful = true;
        try {
            con = ConnectionManager2.getConnection();
            stat = con.prepareStatement(sql);
            stat.setString(1, param1);
            stat.setString(2, param2);
            stat.setString(3, param3);
            stat.setString(4, param4);
            stat.setString(5, param5);
            stat.setInt(6, param6);

            stat.execute();

            stat.close();
            stat = null;
            con.commit();

            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(stat, con);
            successful = false;
        }


        return successful;
    }


    /**
     * Six Strings and then an int fill placeholders 1 to 7; the flow is the same prepare, execute,
     * close, commit, release sequence.
     */
    public static boolean executeUpdate(String sql,
                                        String param1,
                                        String param2,
                                        String param3,
                                        String param4,
                                        String param5,
                                        String param6,
                                        int param7) {


        Connection con = null;
        PreparedStatement stat = null;

        boolean successful = true;
        try {
            con = ConnectionManager2.getConnection();
            stat = con.prepareStatement(sql);
            stat.setString(1, param1);
            stat.setString(2, param2);
            stat.setString(3, param3);
            stat.setString(4, param4);
            stat.setString(5, param5);
            stat.setString(6, param6);
            stat.setInt(7, param7);

            stat.execute();

            stat.close();
            stat = null;
            con.commit();

            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(stat, con);
            successful = false;
        }


        return successful;
    }


    /**
     * Three Strings and then two ints fill placeholders 1 to 5.
     */
    public static boolean executeUpdate(String sql, String param1, String param2, String param3, int param4, int param5) {
        Connection con = null;
        PreparedStatement stat = null;

        boolean successful = true;
        try {
            con = ConnectionManager2.getConnection();

            stat = con.prepareStatement(sql);
            stat.setString(1, param1);
            stat.setString(2, param2);
            stat.setString(3, param3);
            stat.setInt(4, param4);
            stat.setInt(5, param5);

            stat.execute();

            stat.close();
            stat = null;
            con.commit();

            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(stat, con);
            successful = false;
        }

        return successful;
    }

    /**
     * Two Strings and then an int fill placeholders 1 to 3.
     */
    public static boolean executeUpdate(String sql, String param1, String param2, int param3) {
        Connection con = null;
        PreparedStatement stat = null;

        boolean successful = true;

        try {
            con = ConnectionManager2.getConnection();


            stat = con.prepareStatement(sql);
            stat.setString(1, param1);
            stat.setString(2, param2);
            stat.setInt(3, param3);

            stat.execute();

            stat.close();
            stat = null;
            con.commit();

            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(stat, con);
            successful = false;
        }

        return successful;
    }


    /**
     * One String and then one int fill placeholders 1 and 2.
     */
    public static boolean executeUpdate(String sql, String param1, int param2) {
        Connection con = null;
        PreparedStatement stat = null;

        boolean successful = true;

        try {
            con = ConnectionManager2.getConnection();


            stat = con.prepareStatement(sql);
            stat.setString(1, param1);
            stat.setInt(2, param2);

            stat.execute();

            stat.close();
            stat = null;
            con.commit();

            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(stat, con);
            successful = false;
        }

        return successful;
    }


    /**
     * Single-long update on the caller's connection, without commit, so a later rollback by the
     * caller would undo it.
     */
    public static boolean executeUpdate(String sql, long param1, Connection con) {
        PreparedStatement stat = null;

        boolean successful = true;

        try {

            stat = con.prepareStatement(sql);
            stat.setLong(1, param1);

            stat.execute();

            stat.close();
            stat = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(stat);
            successful = false;
        }
        return successful;
    }



    /**
     * Single-long update on a borrowed connection, committed before release.
     */
    public static boolean executeUpdate(String sql, long param1) {
        Connection con = null;
        PreparedStatement stat = null;

        boolean successful = true;

        try {
            con = ConnectionManager2.getConnection();


            stat = con.prepareStatement(sql);
            stat.setLong(1, param1);

            stat.execute();

            stat.close();
            stat = null;
            con.commit();

            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(stat, con);
            successful = false;
        }

        return successful;
    }



    /**
     * Single-int update, committed before the connection is released; false only if an
     * SQLException was thrown.
     */
    public static boolean executeUpdate(String sql, int param1) {
        Connection con = null;
        PreparedStatement stat = null;

        boolean successful = true;

        try {
            con = ConnectionManager2.getConnection();


            stat = con.prepareStatement(sql);
            stat.setInt(1, param1);

            stat.execute();

            stat.close();
            stat = null;
            con.commit();

            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(stat, con);
            successful = false;
        }

        return successful;
    }


    /**
     * Single-String update with the same commit-then-release order.
     */
    public static boolean executeUpdate(String sql, String param1) {
        Connection con = null;
        PreparedStatement stat = null;

        boolean successful = true;

        try {
            con = ConnectionManager2.getConnection();


            stat = con.prepareStatement(sql);
            stat.setString(1, param1);

            stat.execute();

            stat.close();
            stat = null;
            con.commit();

            ConnectionManager2.releaseConnection(con);
            con = null;

        } catch (SQLException s) {
            ConnectionManager2.closeQuietly(stat, con);
            successful = false;
        }

        return successful;
    }



    // stores a name containing a non-ASCII character and reads it back
    public static void main(String[] args) {
    	// The cast keeps the value because it is below 65536, so the name has exactly one char
    	// between "AA" and "BB", five chars in all.
    	int y = 38632;
    	System.out.println("y: " + y);
    	String name = "AA" +(char)y+"BB";
    	// The write goes through DatabaseQueries.executeAndCommit with the name placed in the SQL
    	// text, while the read below binds nodeid 11093 to a placeholder.
    	DatabaseQueries.executeAndCommit("update node set name='" + name + "' where nodeid=" + 11093 );
    	
    	String m = DbQuery.queryStringByInt("select name from node where nodeid=?", 11093, null);
    	// A value read back unchanged prints length=5: the two chars of "AA", the cast char, and
    	// the two chars of "BB".
    	System.out.println("Name: '" + m + "' length=" + m.length());
    }

}
