package unnamed;

/**
 * Limits of the confirmed data streams of a connection, set by the connection server: how many
 * may be open and how long one may stay without traffic.
 */
public class ConfirmDataManagement {
	public static long nonActiveTimeoutMillis = 60000;
	public static int MAX_STREAMS = 50;
}
