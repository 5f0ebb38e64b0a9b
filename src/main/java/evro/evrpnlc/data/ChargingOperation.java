package evro.evrpnlc.data;

/**
 * A charging operation: a vehicle charging at a station from a start time to an end time.
 */
public class ChargingOperation {

	protected final Node mNode;
	protected double mStart;
	protected double mEnd;

	public ChargingOperation(Node node, double start, double end) {
		mNode = node;
		mStart = start;
		mEnd = end;
	}

	public Node getNode() {
		return mNode;
	}

	public double getStart() {
		return mStart;
	}

	public double getEnd() {
		return mEnd;
	}

	public double getDuration() {
		return mEnd - mStart;
	}

	@Override
	public String toString() {
		return "CS " + mNode.getID() + " [" + mStart + ", " + mEnd + "]";
	}
}
