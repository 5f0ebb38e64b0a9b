package evro.evrpnlc.solver.assemblingBenders;

import evro.evrpnlc.data.ChargingOperationTask;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.NodeType;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.utilities.graph.simpleGraph.ConnectedComponentsComputer;
import evro.evrpnlc.utilities.graph.simpleGraph.OrientedGraph;
import evro.evrpnlc.utilities.graph.simpleGraph.OrientedGraphList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SubProblemDecompositionA {
	protected final InstanceEVRPNLC mInstance;
	protected final CapacityChecker mCapacityChecker;

	public SubProblemDecompositionA(InstanceEVRPNLC instance,
									CapacityChecker capacityChecker) {
		this.mInstance = instance;
		this.mCapacityChecker = capacityChecker;
	}

	public abstract DecompositionResults decompose(List<RouteI> routes,
			HashMap<RouteI, List<ChargingOperationTask>> chargingTasks);

	/**
	 * Compute the connected components of a coupled sub-problem. For a set of
	 * routes, two charging stations are connected if there exists a route that
	 * visits both stations.
	 * 
	 * @param routes the routes to split
	 * @return an array with one set of routes per connected component.
	 */
	@SuppressWarnings("unchecked")
	protected Set<RouteI>[] computeConnectedComponents(Set<RouteI> routes) {
		final InstanceEVRPNLC instance = mInstance;
		final int nbCSs = instance.getNbCSs();
		// compute, for each route, the set of charging stations that are used by the
		// route
		final boolean[][] existsEdge = new boolean[nbCSs][nbCSs];
		final List<RouteI>[] currentRoutesPerCS = new List[nbCSs];
		for (int k = 0; k < nbCSs; k++)
			currentRoutesPerCS[k] = new ArrayList<>();

		for (final RouteI route : routes) {
			final Set<Node> csInRoute = computeCSsInRoute(route);
			final List<Integer> listCSsInRoute = new ArrayList<>(csInRoute.size());
			for (final Node csNode : csInRoute) {
				final int localCSID = instance.getLocalCSID(csNode);
				listCSsInRoute.add(localCSID);
				currentRoutesPerCS[localCSID].add(route);
			}
			// indicate that a pair of stations is connected
			for (final Integer csID1 : listCSsInRoute) {
				for (final Integer csID2 : listCSsInRoute) {
					existsEdge[csID1][csID2] = true;
					existsEdge[csID2][csID1] = true;
				}
			}
		}

		// Build the graph where each vertex correspond to a charging station and
		// connect two stations if there is a route that connects the stations.
		final List<Integer> csLocalIDList = new ArrayList<>();
		for (int k = 0; k < nbCSs; k++) {
			if (existsEdge[k][k])
				csLocalIDList.add(k);
		}
		final int nbVertices = csLocalIDList.size();
		final OrientedGraph graph = new OrientedGraphList(csLocalIDList.size());
		for (int k1 = 0; k1 < nbVertices; k1++) {
			final int csLocalID1 = csLocalIDList.get(k1);
			for (int k2 = k1 + 1; k2 < nbVertices; k2++) {
				final int csLocalID2 = csLocalIDList.get(k2);
				// if an edge exists
				if (existsEdge[csLocalID1][csLocalID2]) {
					graph.addArc(k1, k2);
					graph.addArc(k2, k1);
				}
			}
		}

		final List<List<Integer>> ccGraphList = ConnectedComponentsComputer.connectedSet(graph);

		final int nbCC = ccGraphList.size();
		final Set<RouteI>[] ccArray = new Set[nbCC];
		for (int c = 0; c < nbCC; c++) {
			final List<Integer> ccGraph = ccGraphList.get(c);
			// for each connected component, add the routes
			ccArray[c] = new HashSet<>();
			for (final Integer v : ccGraph) {
				final int localCSID = csLocalIDList.get(v);
				ccArray[c].addAll(currentRoutesPerCS[localCSID]);
			}
		}

		return ccArray;
	}

	protected Set<Node> computeCSsInRoute(RouteI route) {
		final Set<Node> set = new HashSet<>();
		final Node[] nodes = mInstance.getNodes();
		final int nbNodesInRoute = route.size();
		for (int i = 0; i < nbNodesInRoute; i++) {
			final Node node = nodes[route.getAtPosition(i)];
			if (node.getType().equals(NodeType.CHARGING_STATION))
				set.add(node);
		}
		return set;
	}

	public class DecompositionResults {
		final Set<RouteI>[] setOfRoutesArray;
		final Set<RouteI> routesNotToConsider;

		public DecompositionResults(Set<RouteI>[] setOfRoutesArray, Set<RouteI> routesNotToConsider) {
			this.setOfRoutesArray = setOfRoutesArray;
			this.routesNotToConsider = routesNotToConsider;
		}
	}
}
