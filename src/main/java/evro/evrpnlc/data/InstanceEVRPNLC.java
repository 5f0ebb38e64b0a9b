package evro.evrpnlc.data;

import java.util.Arrays;

import evro.evrpnlc.utilities.benders.data.InstanceBI;
import evro.evrpnlc.utilities.ls.InstanceLS;

/**
 * An EVRP-NLC instance: the depot, the customers and the charging stations, the travel times and
 * energies between them, the service times, Tmax, the battery, the piecewise-linear charging functions
 * of the station types and the capacity of each station.
 * <p>
 * Node ids are the indices of the matrices: depot 0, customers 1..N, stations N+1..N+C. A charging
 * function of type t is given by its breakpoints {@code mPiecewisePoints[t][b] = {time, battery level}},
 * the time to charge from empty up to that level; segment s goes from breakpoint s to s+1 and has the
 * slope {@code mSlope[t][s]} (energy per time unit).
 */
public class InstanceEVRPNLC implements InstanceBI, InstanceLS {

	private final String mName;
	private final Node[] mNodes;
	private final Node mDepotNode;
	private final Node[] mCustomerNodes;
	private final Node[] mCSNodes;
	private final double[][] mCoordinates;
	private final double[][] mTimeMatrix;
	private final double[][] mEnergyMatrix;
	private final double[] mProcessingTimes;
	private final double mTmax;
	private final double mBatteryCapacity;
	private final int mNbDecimals;
	private final String[] mCSTypeNames;
	private final int[] mCSTypes;
	private final double[][][] mPiecewisePoints;
	private final double[][] mSlope;
	private final int[] mNbBreakPoints;
	private final int[] mLocalCSID;
	private final int[] mCapacityCSs;

	/**
	 * @param nodes the nodes, indexed by their id
	 * @param coordinates the (x, y) of each node
	 * @param timeMatrix the travel times between the nodes
	 * @param energyMatrix the energies consumed between the nodes
	 * @param processingTimes the service time of each node
	 * @param csTypeNames the name of each charging function type
	 * @param csTypes the type of each station, by local station id
	 * @param piecewisePoints the breakpoints {time, battery level} of each type
	 */
	public InstanceEVRPNLC(String name, Node[] nodes, double[][] coordinates, double[][] timeMatrix,
			double[][] energyMatrix, double[] processingTimes, double tmax, double batteryCapacity, int nbDecimals,
			String[] csTypeNames, int[] csTypes, double[][][] piecewisePoints) {
		mName = name;
		mNodes = nodes;
		mCoordinates = coordinates;
		mTimeMatrix = timeMatrix;
		mEnergyMatrix = energyMatrix;
		mProcessingTimes = processingTimes;
		mTmax = tmax;
		mBatteryCapacity = batteryCapacity;
		mNbDecimals = nbDecimals;
		mCSTypeNames = csTypeNames;
		mCSTypes = csTypes;
		mPiecewisePoints = piecewisePoints;
		mDepotNode = Arrays.stream(nodes).filter(n -> n.getType() == NodeType.DEPOT).findFirst().orElseThrow();
		mCustomerNodes = Arrays.stream(nodes).filter(n -> n.getType() == NodeType.CUSTOMER).toArray(Node[]::new);
		mCSNodes = Arrays.stream(nodes).filter(n -> n.getType() == NodeType.CHARGING_STATION).toArray(Node[]::new);
		mLocalCSID = new int[nodes.length];
		Arrays.fill(mLocalCSID, -1);
		for (int k = 0; k < mCSNodes.length; k++) {
			mLocalCSID[mCSNodes[k].getID()] = k;
		}
		mNbBreakPoints = new int[piecewisePoints.length];
		mSlope = new double[piecewisePoints.length][];
		for (int t = 0; t < piecewisePoints.length; t++) {
			mNbBreakPoints[t] = piecewisePoints[t].length;
			mSlope[t] = new double[mNbBreakPoints[t] - 1];
			for (int s = 0; s < mSlope[t].length; s++) {
				mSlope[t][s] = (piecewisePoints[t][s + 1][1] - piecewisePoints[t][s][1])
						/ (piecewisePoints[t][s + 1][0] - piecewisePoints[t][s][0]);
			}
		}
		mCapacityCSs = new int[mCSNodes.length];
		setCSCapacity(Integer.MAX_VALUE);
	}

	// -------------------------------------------------------------------------
	// Nodes
	// -------------------------------------------------------------------------

	@Override
	public String getName() {
		return mName;
	}

	public Node[] getNodes() {
		return mNodes;
	}

	public Node getNode(int id) {
		return mNodes[id];
	}

	public Node getDepotNode() {
		return mDepotNode;
	}

	public int getDepotID() {
		return mDepotNode.getID();
	}

	public Node[] getCustomerNodes() {
		return mCustomerNodes;
	}

	public Node[] getCSNodes() {
		return mCSNodes;
	}

	public int getNbNodes() {
		return mNodes.length;
	}

	public int getNbCustomers() {
		return mCustomerNodes.length;
	}

	public int getNbCSs() {
		return mCSNodes.length;
	}

	/**
	 * @return the index of a charging station among the stations
	 */
	public int getLocalCSID(Node csNode) {
		return mLocalCSID[csNode.getID()];
	}

	public double[][] getCoordinates() {
		return mCoordinates;
	}

	// -------------------------------------------------------------------------
	// Times, energies and limits
	// -------------------------------------------------------------------------

	public double[][] getTimeMatrix() {
		return mTimeMatrix;
	}

	public double[][] getEnergyMatrix() {
		return mEnergyMatrix;
	}

	public double[] getProcessingTimes() {
		return mProcessingTimes;
	}

	public double getTmax() {
		return mTmax;
	}

	/**
	 * @return the longest a vehicle can wait at a station: Tmax
	 */
	public double getMaxWaitingTime() {
		return mTmax;
	}

	public double getBatteryCapacity() {
		return mBatteryCapacity;
	}

	public int getNbDecimals() {
		return mNbDecimals;
	}

	// -------------------------------------------------------------------------
	// Charging stations
	// -------------------------------------------------------------------------

	/**
	 * Sets the number of vehicles that can charge at the same time at every station.
	 */
	public void setCSCapacity(int capacity) {
		Arrays.fill(mCapacityCSs, capacity);
	}

	public int[] getCapacityCSs() {
		return mCapacityCSs;
	}

	/**
	 * @return the type of each station, by local station id
	 */
	public int[] getCSTypes() {
		return mCSTypes;
	}

	public int[] getNbBreakPoints() {
		return mNbBreakPoints;
	}

	public double[][][] getPiecewisePoints() {
		return mPiecewisePoints;
	}

	public double[][] getSlope() {
		return mSlope;
	}

	private int getType(Node csNode) {
		return mCSTypes[getLocalCSID(csNode)];
	}

	/**
	 * @return the slopes of the segments of the charging function of a station
	 */
	public double[] getSlope(Node csNode) {
		return mSlope[getType(csNode)];
	}

	/**
	 * @return the slope of the segment the battery level is in at a station
	 */
	public double getSlope(Node csNode, double soc) {
		return mSlope[getType(csNode)][getSegment(csNode, soc)];
	}

	/**
	 * @return the segment of the charging function that starts at or below the battery level and ends above it
	 *         (the last segment for a full battery)
	 */
	public int getSegment(Node csNode, double soc) {
		final double[][] points = mPiecewisePoints[getType(csNode)];
		int segment = 0;
		while (segment < points.length - 2 && points[segment + 1][1] <= soc) {
			segment++;
		}
		return segment;
	}

	/**
	 * @return the breakpoints of the charging function of a station: [0] their times, [1] their battery levels
	 */
	public double[][] getSupportingPoints(Node csNode) {
		final double[][] points = mPiecewisePoints[getType(csNode)];
		final double[][] supportingPoints = new double[2][points.length];
		for (int b = 0; b < points.length; b++) {
			supportingPoints[0][b] = points[b][0];
			supportingPoints[1][b] = points[b][1];
		}
		return supportingPoints;
	}

	/**
	 * @return the time needed to charge from an empty battery up to a battery level at a station
	 */
	public double getTime(Node csNode, double soc) {
		final double[][] points = mPiecewisePoints[getType(csNode)];
		final int segment = getSegment(csNode, soc);
		return points[segment][0] + (soc - points[segment][1]) / mSlope[getType(csNode)][segment];
	}

	/**
	 * @return the time needed to charge an amount of energy from a battery level at a station
	 */
	public double getChargingTime(Node csNode, double soc, double chargingAmount) {
		if (chargingAmount <= 0) {
			return 0;
		}
		return getTime(csNode, soc + chargingAmount) - getTime(csNode, soc);
	}

	/**
	 * @return the charging time rounded to a number of decimals
	 */
	public double getChargingTime(Node csNode, double soc, double chargingAmount, int precision) {
		final double factor = Math.pow(10, precision);
		return Math.round(getChargingTime(csNode, soc, chargingAmount) * factor) / factor;
	}

	/**
	 * @return the largest slope of all charging functions: no energy is charged faster
	 */
	public double getFastestChargingSlope() {
		double fastest = 0;
		for (double[] slopes : mSlope) {
			for (double slope : slopes) {
				fastest = Math.max(fastest, slope);
			}
		}
		return fastest;
	}

	/**
	 * @return whether station 1 charges any amount from any battery level no slower than station 2
	 */
	public boolean isCSFaster(Node csNode1, Node csNode2) {
		for (double[][] points : new double[][][] { mPiecewisePoints[getType(csNode1)], mPiecewisePoints[getType(csNode2)] }) {
			for (int b = 0; b < points.length - 1; b++) {
				if (getSlope(csNode1, points[b][1]) < getSlope(csNode2, points[b][1])) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @return whether station 1 is faster than station 2 and station 2 not faster than station 1
	 */
	public boolean isCSStrictlyFaster(Node csNode1, Node csNode2) {
		return isCSFaster(csNode1, csNode2) && !isCSFaster(csNode2, csNode1);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Instance ").append(mName).append("\n");
		sb.append("Customers = ").append(getNbCustomers()).append(", charging stations = ").append(getNbCSs())
				.append(", depot = ").append(getDepotID()).append("\n");
		sb.append("Tmax = ").append(mTmax).append(", battery capacity = ").append(mBatteryCapacity).append("\n");
		for (int t = 0; t < mPiecewisePoints.length; t++) {
			sb.append("Charging function ").append(mCSTypeNames[t]).append(" (time, level) =");
			for (double[] point : mPiecewisePoints[t]) {
				sb.append(" (").append(point[0]).append(", ").append(point[1]).append(")");
			}
			sb.append("\n");
		}
		for (Node cs : mCSNodes) {
			sb.append("Station ").append(cs.getID()).append(": ").append(mCSTypeNames[getType(cs)])
					.append(", capacity ").append(mCapacityCSs[getLocalCSID(cs)] == Integer.MAX_VALUE ? "unlimited" : mCapacityCSs[getLocalCSID(cs)]).append("\n");
		}
		for (Node customer : mCustomerNodes) {
			sb.append("Customer ").append(customer.getID()).append(": service time ").append(mProcessingTimes[customer.getID()]).append("\n");
		}
		return sb.toString();
	}
}
