/*
 * Picks a connection server id from the database. It first looks for an operational server with no
 * CAN rows. Failing that, it takes the operational server with the lowest ratio of CAN rows to
 * MAXPOWERUNITS. It returns NO_SERVER_ID when neither query yields a row or a SQLException occurs.
 * The other entry points derive their arguments and delegate to selectConnectionServer, which
 * borrows a connection from ConnectionManager2 and gives it back.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ConnectionServerSelector
{
	/**
	 * Returned when neither query finds a server or the database access fails.
	 */
	public static final int NO_SERVER_ID = -1;

	public static int selectConnectionServer( int i_CANType, long i_startTimeMillis, long i_endTimeMillis )
	{
		// the CAN type and the time range are not used yet

		int retServerID = ConnectionServerSelector.NO_SERVER_ID;

		// Operational servers whose id appears nowhere in CAN; the query has no ORDER BY, so
		// whichever row comes first is taken.
		String queryString1 = "SELECT CONNECTIONSERVERID FROM CONNECTIONSERVER "
			+ " WHERE ISOPERATIONAL = 1 "
			+ " AND CONNECTIONSERVERID NOT IN (SELECT DISTINCT(CONNECTIONSERVERID) FROM CAN)";

		// The join keeps only servers that have CAN rows, which is why the unused servers of the
		// first query are tried first. For example, 5 rows on 10 units ranks ahead of 8 rows on 10
		// units.
		String queryString2 = "SELECT cs.CONNECTIONSERVERID, CONNECTIONCOUNT/MAXPOWERUNITS UsageRatio "
			+ " FROM ConnectionServer cs, "
			+ "(SELECT COUNT(CONNECTIONSERVERID) ConnectionCount, CONNECTIONSERVERID FROM Can GROUP BY CONNECTIONSERVERID) csSum "
			+ " WHERE cs.CONNECTIONSERVERID = csSum.CONNECTIONSERVERID "
			+ " AND cs.ISOPERATIONAL = 1 "
			+ " ORDER BY UsageRatio";

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			conn = ConnectionManager2.getConnection();

			pstmt = conn.prepareStatement( queryString1 );
			rs = pstmt.executeQuery();

			// A hit here skips the ranking query entirely.
			if ( rs.next() )
			{
				retServerID = rs.getInt( 1 );

				rs.close();
				rs = null;

				pstmt.close();
				pstmt = null;
			}
			else
			{
				pstmt = conn.prepareStatement( queryString2 );
				rs = pstmt.executeQuery();

				if ( rs.next() )
				{
					retServerID = rs.getInt( 1 );
				}

				rs.close();
				rs = null;

				pstmt.close();
				pstmt = null;
			}

			// Each resource is set to null once closed, so the catch block's closeQuietly only
			// touches those still open.
			ConnectionManager2.releaseConnection( conn );
			conn = null;
		}
		catch ( SQLException e )
		{
			// The exception is not rethrown; the caller just sees the -1 default.
			ConnectionManager2.closeQuietly( rs, pstmt, conn );
		}

		return retServerID;
	}

	/**
	 * Widens i_endTimeMillis to long and passes it as both the start and the end of the range.
	 */
	public static int selectConnectionServerNow( int i_CANType, int i_endTimeMillis )
	{
		System.currentTimeMillis();
		long startTimeMillis = i_endTimeMillis;
		long endTimeMillis = i_endTimeMillis;

		return ConnectionServerSelector.selectConnectionServer( i_CANType, startTimeMillis, endTimeMillis );
	}

	/**
	 * Looks up the cantypeid of the given CAN user type, using -1 when no row matches, then
	 * delegates with that id.
	 */
	public static int selectConnectionServerForCanType( int i_CANUserType, long i_startTimeMillis, long i_endTimeMillis )
	{
		int canTypeID = DatabaseQueries.queryIntOrDefault( "select cantypeid from canusertype where canusertypeid=" + i_CANUserType, -1 );

		return ConnectionServerSelector.selectConnectionServer( canTypeID, i_startTimeMillis, i_endTimeMillis );
	}



	/**
	 * Manual run with CAN type 70 and a one-second window, printing the chosen id.
	 */
	public static void main( String[] args )
	{
		long startTimeMillis = System.currentTimeMillis();
		long endTimeMillis = startTimeMillis + 1000;

		int retServerID = ConnectionServerSelector.selectConnectionServer( 70, startTimeMillis, endTimeMillis );

		System.out.println( "Got the server: " + retServerID );
	}
}
