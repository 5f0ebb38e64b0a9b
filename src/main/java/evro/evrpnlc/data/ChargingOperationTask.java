package evro.evrpnlc.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A charging operation of a route that may be delayed by a margin: it starts between its earliest start
 * and its latest start (earliest start + margin) and lasts as long as the operation.
 */
public class ChargingOperationTask extends ChargingOperation {

	/** Orders operations by start time, then by end time */
	public static final Comparator<ChargingOperation> ChargingOperationComparator = Comparator
			.comparingDouble(ChargingOperation::getStart).thenComparingDouble(ChargingOperation::getEnd);

	/** Orders tasks by latest start, then by earliest end */
	public static final Comparator<ChargingOperationTask> ChargingOperationTaskComparator = Comparator
			.comparingDouble(ChargingOperationTask::getLatestStart).thenComparingDouble(ChargingOperationTask::getEarliestEnd);

	private final double mEarliestStart;
	private final double mEarliestEnd;
	private final double mMargin;

	/**
	 * @param start the earliest start
	 * @param end the earliest end
	 * @param margin the largest delay
	 */
	public ChargingOperationTask(Node node, double start, double end, double margin) {
		super(node, start, end);
		mEarliestStart = start;
		mEarliestEnd = end;
		mMargin = margin;
	}

	public double getEarliestStart() {
		return mEarliestStart;
	}

	public double getEarliestEnd() {
		return mEarliestEnd;
	}

	public double getLatestStart() {
		return mEarliestStart + mMargin;
	}

	public double getLatestEnd() {
		return mEarliestEnd + mMargin;
	}

	/**
	 * Puts the operation back at its earliest times.
	 */
	public void reset() {
		mStart = mEarliestStart;
		mEnd = mEarliestEnd;
	}

	/**
	 * @return whether the two tasks may be in progress at the same time
	 */
	public static boolean canOverlap(ChargingOperationTask op1, ChargingOperationTask op2) {
		return op1.getEarliestStart() < op2.getLatestEnd() && op2.getEarliestStart() < op1.getLatestEnd();
	}

	/**
	 * The charging operations of a route, one per visit to a station, as if the route started at time 0 without
	 * waiting; each may be delayed by the time the route has left before Tmax.
	 * @param precision the number of decimals of the charging times
	 */
	public static List<ChargingOperationTask> getChargingOperationTasksInRoute(InstanceEVRPNLC instance, RouteI route, int precision) {
		final double[][] timeMatrix = instance.getTimeMatrix();
		final double[][] energyMatrix = instance.getEnergyMatrix();
		final double[] processingTimes = instance.getProcessingTimes();
		final Node[] nodes = instance.getNodes();
		final List<double[]> times = new ArrayList<>();
		final List<Node> csNodes = new ArrayList<>();
		double time = 0;
		double soc = instance.getBatteryCapacity();
		for (int i = 0; i < route.size(); i++) {
			final int nodeID = route.getAtPosition(i);
			if (i > 0) {
				time += timeMatrix[route.getAtPosition(i - 1)][nodeID];
				soc -= energyMatrix[route.getAtPosition(i - 1)][nodeID];
			}
			time += processingTimes[nodeID];
			if (nodes[nodeID].getType() == NodeType.CHARGING_STATION) {
				final double chargingTime = instance.getChargingTime(nodes[nodeID], soc, route.getChargingAmount(i), precision);
				times.add(new double[] { time, time + chargingTime });
				csNodes.add(nodes[nodeID]);
				time += chargingTime;
				soc += route.getChargingAmount(i);
			}
		}
		final double margin = instance.getTmax() - time;
		final List<ChargingOperationTask> operations = new ArrayList<>();
		for (int k = 0; k < csNodes.size(); k++) {
			operations.add(new ChargingOperationTask(csNodes.get(k), times.get(k)[0], times.get(k)[1], margin));
		}
		return operations;
	}
}
