/*
 * Checks station capacities across a whole solution. Each route is replayed from its start time to
 * list the intervals during which it charges at each station. Then, at the start of every
 * operation, the operations in progress at that station are counted and compared with its
 * capacity. The per-route form has no other routes to compare against, so it accepts any route.
 */
package evro.evrpnlc.checker;

import java.util.ArrayList;
import java.util.List;

import evro.evrpnlc.data.ChargingOperation;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.NodeType;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.SolutionI;

/**
 * At no time do more vehicles charge at a station than its capacity. A route starts at its start time and
 * waits at a station before charging there. Times are compared up to a tolerance relative to Tmax.
 */
public class ConstraintCSCapacity extends ConstraintA {

	@Override
	protected boolean check(RouteI r, InstanceEVRPNLC I, boolean output, double tolerance, boolean deep) {
		return true;
	}

	@Override
	protected boolean check(SolutionI s, InstanceEVRPNLC I, boolean output, double tolerance, boolean deep) {
		final List<ChargingOperation> operations = new ArrayList<>();
		for (RouteI r : s.getRoutes()) {
			operations.addAll(getChargingOperations(r, I));
		}
		final int[] capacities = I.getCapacityCSs();
		// The relative tolerance is scaled to a time. For example, precision 2 gives 0.01, and
		// with Tmax 600 that is a shift of 6 time units.
		final double timeTolerance = tolerance * I.getTmax();
		boolean feasible = true;
		for (ChargingOperation op : operations) {
			int nbCharging = 0;
			for (ChargingOperation other : operations) {
				// Counts the operations at the same Node object whose interval holds the instant
				// op.start + timeTolerance. This includes op itself when it lasts longer than the
				// tolerance. The number in progress can only rise at a start, so testing every
				// start covers every moment.
				if (other.getNode() == op.getNode() && other.getStart() <= op.getStart() + timeTolerance
						&& other.getEnd() > op.getStart() + timeTolerance) {
					nbCharging++;
				}
			}
			// Capacities are indexed by local station id and default to Integer.MAX_VALUE, so this
			// fires only after setCSCapacity lowers them.
			if (nbCharging > capacities[I.getLocalCSID(op.getNode())]) {
				feasible = violated(output, nbCharging + " vehicles charge at station " + op.getNode().getID() + " at time "
						+ op.getStart() + " > capacity " + capacities[I.getLocalCSID(op.getNode())]);
				if (!deep) {
					return false;
				}
			}
		}
		return feasible;
	}

	/**
	 * @return the charging operations of a route, at the times it charges
	 */
	private static List<ChargingOperation> getChargingOperations(RouteI r, InstanceEVRPNLC I) {
		final double[][] timeMatrix = I.getTimeMatrix();
		final double[][] energyMatrix = I.getEnergyMatrix();
		final double[] processingTimes = I.getProcessingTimes();
		final Node[] nodes = I.getNodes();
		final List<ChargingOperation> operations = new ArrayList<>();
		double time = r.getStartTime();
		double soc = I.getBatteryCapacity();
		for (int i = 0; i < r.size(); i++) {
			final int nodeID = r.getAtPosition(i);
			if (i > 0) {
				time += timeMatrix[r.getAtPosition(i - 1)][nodeID];
				soc -= energyMatrix[r.getAtPosition(i - 1)][nodeID];
			}
			time += processingTimes[nodeID];
			if (nodes[nodeID].getType() == NodeType.CHARGING_STATION) {
				// Waiting comes before charging, so the operation begins once the wait is over, in
				// the same order as Computer.getDuration.
				time += r.getWaitingTime(i);
				final double chargingTime = I.getChargingTime(nodes[nodeID], soc, r.getChargingAmount(i));
				operations.add(new ChargingOperation(nodes[nodeID], time, time + chargingTime));
				time += chargingTime;
				soc += r.getChargingAmount(i);
			}
		}
		return operations;
	}
}
