/*
 * Pairs a peer ShareItem with an IP string; both fields are public and mutable.
 */
package unnamed;

public class PeerAddress {

	public PeerAddress(ShareItem peer, String ip) {
		this.ip = ip;
		this.peer = peer;
	}

	public ShareItem peer;

	public String ip;

	public String getIp() {
		return ip;
	}

	public ShareItem getPeer() {
		return peer;
	}

}
