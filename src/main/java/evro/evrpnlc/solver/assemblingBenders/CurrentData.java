/*
 * Holds the routes of one solution: the full list, the routes split by whether they carry charging
 * operations, their indices, and the charging operations found on each route. It turns these into
 * a flat list of operations paired with a map from operation to route, which the capacity checks
 * use. getAllOperationMandatoryRouteData goes further: for each route it decides which charging
 * operations the route could bypass within battery capacity. It replaces the others with shortened
 * tasks that charge only the minimum energy and carry the route's remaining time slack as margin.
 * Every route passed to these methods must be a key of the operation map given at construction.
 */
package evro.evrpnlc.solver.assemblingBenders;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.ChargingOperationTask;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrentData {

	protected final List<RouteI> mRoutes;
	protected final List<RouteI> mRoutesWCS;
	protected final List<RouteI> mRoutesWNCS;
	protected final HashMap<RouteI, Integer> mRoutesIDMap;
	protected final HashMap<RouteI, List<ChargingOperationTask>> mOperationsPerRoute;

	public CurrentData(List<RouteI> mRoutes, List<RouteI> mRoutesWCS,
			List<RouteI> mRoutesWNCS, HashMap<RouteI, Integer> mRoutesIDMap,
			HashMap<RouteI, List<ChargingOperationTask>> mOperationsPerRoute) {
		// Stores the caller's collections by reference without copying, so later changes the
		// caller makes to them show through here.
		this.mRoutes = mRoutes;
		this.mRoutesWCS = mRoutesWCS;
		this.mRoutesWNCS = mRoutesWNCS;
		this.mRoutesIDMap = mRoutesIDMap;
		this.mOperationsPerRoute = mOperationsPerRoute;
	}

	/**
	 * Iterates the HashMap, so the result follows hash order rather than route order;
	 * getAllOperationRouteData keeps route order and also builds the route lookup.
	 */
	public List<ChargingOperationTask> getAllOperations() {
		List<ChargingOperationTask> listAllChargingOperations = new ArrayList<>();
		for (Map.Entry<RouteI, List<ChargingOperationTask>> entry : mOperationsPerRoute
				.entrySet()) {
			for (ChargingOperationTask op : entry.getValue()) {
				listAllChargingOperations.add(op);
			}
		}
		return listAllChargingOperations;
	}

	public OperationRouteData getAllOperationRouteData() {
		return getAllOperationRouteData(mRoutes);
	}

	/**
	 * The result follows the order of the given collection and then the order of operations within
	 * each route. A route that is not a key of mOperationsPerRoute yields a null list, and the
	 * inner loop throws NullPointerException.
	 */
	public OperationRouteData getAllOperationRouteData(
			Collection<RouteI> routes) {
		List<ChargingOperationTask> listAllChargingOperations = new ArrayList<>();
		HashMap<ChargingOperationTask, RouteI> mapOpRoute = new HashMap<>();

		for (RouteI route : routes) {
			for (ChargingOperationTask op : mOperationsPerRoute.get(route)) {
				listAllChargingOperations.add(op);
				mapOpRoute.put(op, route);
			}
		}
		return new OperationRouteData(listAllChargingOperations, mapOpRoute);
	}

	/**
	 * The returned object is an OperationRouteDataMandatory, so a cast is needed to reach the map
	 * from each task to its original operation.
	 */
	public OperationRouteData getAllOperationMandatoryRouteData(
			InstanceEVRPNLC instance, Collection<RouteI> routes) {
		List<ChargingOperationTask> listAllChargingOperations = new ArrayList<>();
		HashMap<ChargingOperationTask, RouteI> mapOpRoute = new HashMap<>();
		// maps each mandatory operation to its original operation
		HashMap<ChargingOperationTask, ChargingOperationTask> mapOpMandatoryOp = new HashMap<>();

		double[][] timeMatrix = instance.getTimeMatrix();
		double[][] energyMatrix = instance.getEnergyMatrix();
		double[] processingTimes = instance.getProcessingTimes();

		double batteryCapacity = instance.getBatteryCapacity();
		double tMax = instance.getTmax();

		for (RouteI route : routes) {

			List<ChargingOperationTask> listOpInRoute = mOperationsPerRoute
					.get(route);

			int nbOpInRoute = listOpInRoute.size();
			// With zero or one operation on the route, the original operations are kept unchanged
			// and each maps to itself, so no detour or lag analysis runs.
			if (nbOpInRoute < 2) {
				for (int k = 0; k < nbOpInRoute; ++k) {
					listAllChargingOperations.add(listOpInRoute.get(k));
					mapOpRoute.put(listOpInRoute.get(k), route);
					mapOpMandatoryOp.put(listOpInRoute.get(k),
							listOpInRoute.get(k));
				}
				continue;
			}

			int[] posOpInRoute = new int[nbOpInRoute];
			double[] timeDetourSavingArray = new double[nbOpInRoute];
			double[] energyDetourSavingArray = new double[nbOpInRoute];

			int currentPosition = 0;
			for (int k = 0; k < nbOpInRoute; ++k) {
				// The search starts just after the previous operation's position, so a node
				// visited twice is matched to successive visits; each operation's node must appear
				// later in the route than the previous one's.
				int nodeID = listOpInRoute.get(k).getNode().getID();
				// find the position of the op in this route
				final int pos = positionOf(route, nodeID, currentPosition);
				posOpInRoute[k] = pos;
				// update energy, time
				int nodeIDBefore = route.getAtPosition(pos - 1);
				int nodeIDAfter = route.getAtPosition(pos + 1);

				// Extra energy spent by passing through the station instead of going straight from
				// predecessor to successor; e.g. 3 + 4 - 5 = 2.
				double energyDetourSaving = energyMatrix[nodeIDBefore][nodeID]
						+ energyMatrix[nodeID][nodeIDAfter]
						- energyMatrix[nodeIDBefore][nodeIDAfter];
				energyDetourSavingArray[k] = energyDetourSaving;

				double timeDetourSaving = timeMatrix[nodeIDBefore][nodeID]
						+ timeMatrix[nodeID][nodeIDAfter]
						- timeMatrix[nodeIDBefore][nodeIDAfter];
				timeDetourSavingArray[k] = timeDetourSaving;

				currentPosition = pos + 1;
			}

			double timeToFirstOp = 0.0;
			// Time from route start to the first operation: travel on each arc plus processing at
			// each departure node, without the first station's own processing.
			for (int p = 0; p < posOpInRoute[0]; ++p) {
				timeToFirstOp += timeMatrix[route.getAtPosition(p)][route
						.getAtPosition(p + 1)];
				timeToFirstOp += processingTimes[route.getAtPosition(p)];
			}
			double energyToFirstOp = 0.0;
			for (int p = 0; p < posOpInRoute[0]; ++p) {
				energyToFirstOp += energyMatrix[route.getAtPosition(p)][route
						.getAtPosition(p + 1)];
			}
			// lag

			double[] timeLagArray = new double[nbOpInRoute];
			double[] energyLagArray = new double[nbOpInRoute];

			// Backward pass. Lag k covers the arcs from operation k to operation k+1, or to the
			// last route node for the final operation. Processing time is added at each arrival
			// node, so the next station's processing is included.
			currentPosition = route.size() - 1;
			double energyToNext = 0.0, timeToNext = 0.0;
			for (int k = nbOpInRoute - 1; k >= 0; --k) {
				energyToNext = 0.0;
				timeToNext = 0.0;
				for (int p = posOpInRoute[k]; p < currentPosition; ++p) {
					energyToNext += energyMatrix[route.getAtPosition(p)][route
							.getAtPosition(p + 1)];
					timeToNext += timeMatrix[route.getAtPosition(p)][route
							.getAtPosition(p + 1)];
					timeToNext += processingTimes[route.getAtPosition(p + 1)];
				}

				currentPosition = posOpInRoute[k];

				energyLagArray[k] = energyToNext;
				timeLagArray[k] = timeToNext;
			}

			double[] timeMinToChargeArray = new double[nbOpInRoute];
			double[] timeStartArray = new double[nbOpInRoute];

			double[] energyMinToChargeArray = new double[nbOpInRoute];
			boolean[] skipOperationArray = new boolean[nbOpInRoute];

			// Energy from route start to the second operation, or to the route end, if the first
			// station were bypassed and the straight arc used instead.
			double energyConsumption = energyToFirstOp + energyLagArray[0]
					- energyDetourSavingArray[0];
			double timeAccumulation;

			// if op[0] can be skipped
			if (energyConsumption <= batteryCapacity
					+ GlobalParameters.DECIMAL_PRECISION) {
				timeAccumulation = timeToFirstOp - timeDetourSavingArray[0];
				skipOperationArray[0] = true;
			} else {
				skipOperationArray[0] = false;
				timeAccumulation = timeToFirstOp;
				timeStartArray[0] = timeAccumulation;

				// The minimum charge is at least the detour energy and at least the excess over
				// capacity. E.g. capacity 100, 60 to the station, lag 70, saving 5: 60 + 70 - 5 =
				// 125 > 100, so the charge is max(5, 130 - 100) = 30, starting from level 40.
				energyMinToChargeArray[0] = Math.max(energyDetourSavingArray[0],
						energyToFirstOp + energyLagArray[0] - batteryCapacity);
				timeMinToChargeArray[0] = instance.getChargingTime(
						listOpInRoute.get(0).getNode(),
						batteryCapacity - energyToFirstOp,
						energyMinToChargeArray[0]);
				timeAccumulation += timeMinToChargeArray[0];
			}

			for (int k = 1; k < nbOpInRoute; ++k) {
				// Energy from operation k-1 to operation k+1, or to the route end, when station k
				// is bypassed; it is compared against full battery capacity.
				energyConsumption = energyLagArray[k - 1] + energyLagArray[k]
						- energyDetourSavingArray[k];
				// detour
				if (energyConsumption <= batteryCapacity
						+ GlobalParameters.DECIMAL_PRECISION) {
					timeAccumulation += timeLagArray[k - 1]
							- timeDetourSavingArray[k];
					skipOperationArray[k] = true;
				} else {
					skipOperationArray[k] = false;
					// last to next
					timeAccumulation += timeLagArray[k - 1];

					// mandatory
					timeStartArray[k] = timeAccumulation;

					energyMinToChargeArray[k] = Math.max(
							energyDetourSavingArray[k],
							energyLagArray[k - 1] + energyLagArray[k]
									- batteryCapacity);
					// Charging time for later operations is computed from a battery level of 0.0,
					// while the first operation uses its arrival level.
					timeMinToChargeArray[k] = instance.getChargingTime(
							listOpInRoute.get(k).getNode(), 0.0,
							energyMinToChargeArray[k]);
					timeAccumulation += timeMinToChargeArray[k];

				}
			}

			// last to the end
			timeAccumulation += timeLagArray[nbOpInRoute - 1];
			// Slack left before tMax, which is negative when even this minimum schedule exceeds
			// tMax; every mandatory task of the route gets this same margin.
			double margin = tMax - timeAccumulation;

			// create the mandatory
			for (int k = 0; k < nbOpInRoute; ++k) {
				if (!skipOperationArray[k]) {
					// The new task spans the minimum charging window starting at its earliest
					// start; bypassed operations produce no task at all.
					ChargingOperationTask opMandatory = new ChargingOperationTask(
							listOpInRoute.get(k).getNode(), timeStartArray[k],
							timeStartArray[k] + timeMinToChargeArray[k],
							margin);
					listAllChargingOperations.add(opMandatory);
					mapOpRoute.put(opMandatory, route);
					mapOpMandatoryOp.put(opMandatory, listOpInRoute.get(k));
				}
			}
		}
		return new OperationRouteDataMandatory(listAllChargingOperations,
				mapOpRoute, mapOpMandatoryOp);
	}

	/**
	 * Linear scan from startPosition that returns -1 when nodeID does not occur at or after that
	 * position.
	 */
	private int positionOf(RouteI route, int nodeID, int startPosition) {
		for (int j = startPosition; j < route.size(); ++j) {
			if (route.getAtPosition(j) == nodeID) {
				return j;
			}
		}
		return -1;
	}

	/**
	 * Non-static inner class, so each instance belongs to a CurrentData object; its fields are
	 * package-private and final.
	 */
	public class OperationRouteData {
		// attributs de la classe interne
		final List<ChargingOperationTask> listOperations;
		final HashMap<ChargingOperationTask, RouteI> mapOpRoute;

		// constructeur de la classe interne
		public OperationRouteData(List<ChargingOperationTask> listOperations,
				HashMap<ChargingOperationTask, RouteI> mapOpRoute) {
			this.listOperations = listOperations;
			this.mapOpRoute = mapOpRoute;
		}
	}

	/**
	 * Adds the map from each returned task to its source operation; unchanged operations from
	 * routes with fewer than two operations map to themselves.
	 */
	public class OperationRouteDataMandatory extends OperationRouteData {
		// attributs de la classe interne
		final HashMap<ChargingOperationTask, ChargingOperationTask> mapOpMandatoryOp;

		// constructeur de la classe interne
		public OperationRouteDataMandatory(
				List<ChargingOperationTask> listOperationsMandatory,
				HashMap<ChargingOperationTask, RouteI> mapOpMandatoryRoute,
				HashMap<ChargingOperationTask, ChargingOperationTask> mapOpMandatoryOp) {
			super(listOperationsMandatory, mapOpMandatoryRoute);
			this.mapOpMandatoryOp = mapOpMandatoryOp;
		}
	}

}
