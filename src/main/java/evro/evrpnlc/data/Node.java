package evro.evrpnlc.data;

/**
 * A node of the instance: the depot, a customer or a charging station.
 */
public class Node {

	private final int mID;
	private final NodeType mType;

	public Node(int id, NodeType type) {
		mID = id;
		mType = type;
	}

	/**
	 * @return the id of the node, its index in the matrices of the instance
	 */
	public int getID() {
		return mID;
	}

	public NodeType getType() {
		return mType;
	}

	@Override
	public String toString() {
		return mType + " " + mID;
	}
}
