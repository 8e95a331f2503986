package unnamed;

/**
 * Tests whether the access rights encoded in a tagged id
 * allow an action; everything is allowed once disabled
 */
public class RateLimiter {
	private boolean enabled = true;
	
	public void disable() {
		enabled = false;
	}
	
	public boolean isAllowed(long taggedId) {
		return checkRate(taggedId, 10);
	}
	
	public boolean isAllowedForPair(long taggedId) {
		boolean result = checkRate(taggedId, 2);
		// Allowed when either access rate 2 or rate 11 is permitted.
		result |= checkRate(taggedId, 11);
		return result;
	}
	
	private boolean checkRate(long taggedId, int right) {
		// Once disabled every check passes without looking at the id.
		if (!enabled) {
			return true;
		}		
		long payload = TaggedId.getPayload(taggedId);
		// The payload is narrowed to int, so bits above the low 32 are dropped.
		return SharePermissions.isAccessAllowed((int)payload, right);
	}
}
