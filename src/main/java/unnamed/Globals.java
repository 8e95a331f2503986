package unnamed;

/** The connection given to a new user's own computer: peer user type, no time limit. */
public class Globals {
	public static final int CONNECTION_NODE_PEER = 1;
	public static final long DEFAULT_CONNECTION_FLAGS = Long.MAX_VALUE;
}
