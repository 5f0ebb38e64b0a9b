/*
 * Turns routes and solutions into the local-search form used by the neighbourhood search.
 * convertRoute drops charging stations and recomputes cumulative time and energy over the
 * remaining nodes, then builds detour tables and path keys. convertSolution calls convertRoute for
 * each route, sums their objectives and builds lookup arrays from node to route and position. It
 * can also tell the shared depot handler which depots are now in use.
 */
package evro.evrpnlc.solver.matheuristic;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.NodeType;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.neighborhoodsSMD.SMDDepotHandler;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.IterationCounter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConverterObj {

	/** Instance to be solved */
	private final InstanceEVRPNLC mInstance;

	/** Structure that keeps the instance's parameters */
	private final InstanceArgs mInstanceArgs;

	/** Handler to distinguished the active depots and the closed ones */
	private final SMDDepotHandler mDepotHandler;

	/**
	 * Supplies the iteration number passed to the depot handler when convertSolution is asked to
	 * modify it.
	 */
	private final IterationCounter mItCounter;

	public ConverterObj(final InstanceEVRPNLC instance, final InstanceArgs instanceArgs,
			final SMDDepotHandler depotHandler, final IterationCounter itCounter) {
		mInstance = instance;
		mInstanceArgs = instanceArgs;
		mDepotHandler = depotHandler;
		mItCounter = itCounter;
	}

	// converts a route into its local search form, skipping charging stations
	public RouteLS convertRoute(final RouteI route, final boolean ofToCompute) {
		// Only the kept nodes go in these lists, so all three stay the same length and each index
		// refers to the same stop.
		final ArrayList<Integer> routeIdx = new ArrayList<>();
		final ArrayList<Double> cumulTimeList = new ArrayList<>();
		final ArrayList<Double> cumulEnergyList = new ArrayList<>();

		final int nbNodes = route.size();

		final double[][] timeMatrix = mInstance.getTimeMatrix();
		final double[] processingTime = mInstance.getProcessingTimes();
		final double[][] energyMatrix = mInstance.getEnergyMatrix();
		final Node[] nodes = mInstance.getNodes();

		int prevNodeID = route.getAtPosition(0);
		routeIdx.add(prevNodeID);

		// The first node is always kept, and its time starts at its own processing time, not zero.
		double cumulTime = processingTime[prevNodeID];
		double cumulEnergy = 0;

		cumulTimeList.add(cumulTime);
		cumulEnergyList.add(cumulEnergy);

		for (int i = 1; i < nbNodes; ++i) {
			final int currentNodeID = route.getAtPosition(i);

			// A skipped station is never made the previous node, so the next arc runs directly
			// from the last kept node. For route [a, b, CS, c] with t(a,b)=10, p(b)=3, t(b,c)=4,
			// p(c)=2 and p(a)=0, the times are 0, 13 and 19.
			if (nodes[currentNodeID].getType() != NodeType.CHARGING_STATION) {
				// not a charging station
				routeIdx.add(currentNodeID);
				cumulTime += timeMatrix[prevNodeID][currentNodeID] + processingTime[currentNodeID];
				cumulEnergy += energyMatrix[prevNodeID][currentNodeID];
				cumulTimeList.add(cumulTime);
				cumulEnergyList.add(cumulEnergy);

				prevNodeID = currentNodeID;
			}
		}

		// These tables are computed on the station-free sequence, so they describe that sequence
		// and not the input route.
		final double[][] minDetourTime = mInstanceArgs.computeMinDetourTime(routeIdx);
		final double[][] minDetourEnergy = mInstanceArgs.computeMinDetourEnergy(routeIdx);
		final String[][] keys = computeKeys(routeIdx);
		final double of;
		// With ofToCompute the objective is the final cumulative time and is written back into the
		// input route. Otherwise the value already stored on the route is reused.
		if (ofToCompute) {
			of = cumulTime;
			route.setOF(of);
		} else {
			of = route.getOF();
		}

		final RouteLS newRoute = new RouteLS(routeIdx, cumulTimeList, cumulEnergyList, minDetourTime, minDetourEnergy,
				keys, of);

		return newRoute;
	}

	/**
	 * Route i is paired with the i-th depot of the handler's list, so that list needs at least as
	 * many entries as there are routes.
	 */
	public SolutionLSSMD convertSolution(final SolutionI sol, final boolean ofToCompute, final boolean modifyDepotHandler) {

		final List<RouteLS> listRoutes = new ArrayList<>();
		double of = 0.0;

		// convert every route of the solution
		for (final RouteI route : sol.getRoutes()) {
			final RouteLS routeConverted = convertRoute(route, ofToCompute);
			listRoutes.add(routeConverted);

			of += routeConverted.getOF();
			// A converted route of two or fewer nodes has nothing between its first and last
			// position.
			if (routeConverted.size() <= 2) {
				// impossible
				System.out.println(routeConverted);
				throw new IllegalStateException();
			}
		}

		int nbRoutes = listRoutes.size();

		final int nbNodes = mDepotHandler.getNbNodes();

		// compute the node to route index
		// compute the node to position in route index
		// compute the route to depot index

		final List<Integer> listDepots = mDepotHandler.getListDepots();

		final int[] nodeRouteIdx = new int[nbNodes];
		final int[] nodePos = new int[nbNodes];
		final int[] depotNodeID = new int[nbRoutes];

		final Set<Integer> setActiveDepots = new HashSet<>();

		// load depot information
		for (int i = 0; i < nbRoutes; ++i) {
			depotNodeID[i] = listDepots.get(i);
			setActiveDepots.add(depotNodeID[i]);
			final RouteLS route = listRoutes.get(i);
			// Positions 1 to size-2 are the inner nodes. Both end positions are skipped here, and
			// the depot is recorded below.
			final int cst = route.size() - 1;
			for (int k = 1; k < cst; ++k) {
				final int id = route.getAtPosition(k);
				// Inner nodes are stored at index id-1, while the depot below is stored at its own
				// ID.
				nodeRouteIdx[id - 1] = i;
				nodePos[id - 1] = k;
			}
			nodeRouteIdx[depotNodeID[i]] = i;
			nodePos[depotNodeID[i]] = 0;
		}

		if (modifyDepotHandler) {
			// Passes the set of depots used by the routes, stamped with the previous iteration
			// number.
			mDepotHandler.modify(setActiveDepots, mItCounter.getIteration() - 1);
		}

		final SolutionLSSMD solution = new SolutionLSSMD(listRoutes, of, nodeRouteIdx, nodePos, depotNodeID);
		return solution;
	}

	/**
	 * keys[j][i] joins the IDs from position j to i with underscores. For [0, 5, 7], keys[0][2] is
	 * "0_5_7", keys[1][2] is "5_7" and keys[1][1] is "5". Entries with j > i stay null. Each
	 * builder only grows, so every key reuses the previous prefix.
	 */
	private static String[][] computeKeys(final ArrayList<Integer> routeIdx) {

		final int nbNodes = routeIdx.size();

		final String[][] keys = new String[nbNodes][nbNodes];

		final StringBuilder[] keyArray = new StringBuilder[nbNodes];

		for (int i = 0; i < nbNodes; ++i) {
			final int nodeID = routeIdx.get(i);
			keyArray[i] = new StringBuilder(Integer.toString(nodeID));

			for (int j = 0; j < i; ++j) {
				keyArray[j].append('_'); // adds underscore
				keyArray[j].append(nodeID);
				keys[j][i] = keyArray[j].toString();
			}

			keys[i][i] = Integer.toString(nodeID);
		}

		return keys;
	}
}
