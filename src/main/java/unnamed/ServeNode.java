/*
 * Holds a node's numeric id, name, label and an integer of bit flags, with plain accessors for
 * each. Three predicates each test one bit of the flags, toString appends a suffix when the 0x2
 * bit is set, and ordering between nodes is by name alone.
 */
package unnamed;

public class ServeNode implements Comparable {

	public int nodeId;
	public String name;
	public String label;
	public int flags;

	public ServeNode(int nodeId, String name, String label, int flags) {
		super();
		this.nodeId = nodeId;
		this.name = name;
		this.label = label;
		this.flags = flags;
	}

	public ServeNode() {
		super();
	}

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int i) {
		nodeId = i;
	}

	public String getName() {
		return name;
	}

	public void setName(String string) {
		name = string;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String string) {
		label = string;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int i) {
		flags = i;
	}

	/**
	 * Each predicate reads a single bit, so bits combine freely: flags 6 (0x2 | 0x4) is both
	 * expandable and connected but not locked.
	 */
	public boolean isExpandable() {
		return (flags & 0x4) != 0;
	}

	public boolean isConnected() {
		return (flags & 0x2) != 0;
	}

	public boolean isLocked() {
		return (flags & 0x8) != 0;
	}

	public String describe() {
		String msg = "" + nodeId + ", " + name + ", " + label + ", " + flags;
		return msg;
	}

	public String toString() {
		String s = getName();
		if (isConnected()) {
			s += " (connected)";
		}
		return s;
	}

	/**
	 * Any object that is not a ServeNode compares as equal (0). Two nodes order by String natural
	 * order of their names, so this node's name must be non-null.
	 */
	public int compareTo(Object obj) {
		if (!(obj instanceof ServeNode))
			return 0;

		ServeNode node = (ServeNode) obj;

		return name.compareTo(node.getName());
	}

}
