/*
 * Mutable holder pairing a string key with a timestamp and a dirty flag.
 */
package unnamed;

public class TimestampedKey {
	public String key = null;
	public long timestamp = Long.MIN_VALUE;
	public boolean dirty = false;
	public TimestampedKey(String key, long timestamp) {
		this.key = key;
		this.timestamp = timestamp;
	}
}
