/*
 * Splits routes into those whose charging operations are tied to a capacity conflict and those
 * that are not, then groups the tied routes with the superclass's connected-components routine.
 * Every operation of every route is put in one flat list, and its position there is its graph
 * vertex. The capacity checker reports conflicting subsets of that list. A breadth-first search
 * then spreads from the conflicting operations over an undirected graph. In that graph, operations
 * are joined when they share a node and can overlap, or when they belong to the same route.
 */
package evro.evrpnlc.solver.assemblingBenders;

import evro.evrpnlc.data.ChargingOperationTask;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.utilities.graph.simpleGraph.BreadthFirstSearch;
import evro.evrpnlc.utilities.graph.simpleGraph.ExplorationAlgorithm;
import evro.evrpnlc.utilities.graph.simpleGraph.OrientedGraph;
import evro.evrpnlc.utilities.graph.simpleGraph.OrientedGraphList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SubProblemDecomposition extends SubProblemDecompositionA {

	public SubProblemDecomposition(InstanceEVRPNLC instance, CapacityChecker checker) {
		super(instance, checker);
	}

	@Override
	public DecompositionResults decompose(List<RouteI> routes, HashMap<RouteI, List<ChargingOperationTask>> mapRouteOp) {
		
		// Routes not reached from any conflict form the complement set, so each route ends up in
		// exactly one of the two sets.
		Set<RouteI> setRoutesToConsider = this.getSetOfRoutesToConsider(routes, mapRouteOp);
		Set<RouteI> setRoutesNotToConsider = new HashSet<RouteI>();
		for(RouteI route: routes) {
			if(!setRoutesToConsider.contains(route)) {
				setRoutesNotToConsider.add(route);
			}
		}
		
		Set<RouteI>[] setOfRoutesArray = this.getArraySetOfRoutes(setRoutesToConsider);
		DecompositionResults results = new DecompositionResults(setOfRoutesArray, setRoutesNotToConsider);
		
		return results;
	}

	private Set<RouteI> getSetOfRoutesToConsider(List<RouteI> routes, HashMap<RouteI, List<ChargingOperationTask>> mapRouteOp) {
		List<ChargingOperationTask> listAllOP = new ArrayList<ChargingOperationTask>();
		HashMap<ChargingOperationTask, RouteI> mapOpRoute = new HashMap<ChargingOperationTask, RouteI>();
		// Maps each operation to its position in listAllOP, which is also its vertex number in the
		// operation graph.
		HashMap<ChargingOperationTask, Integer> mapOpIdx = new HashMap<ChargingOperationTask, Integer>();
		for(RouteI route: routes) {
			for(ChargingOperationTask op: mapRouteOp.get(route)) {
				mapOpRoute.put(op, route);
				mapOpIdx.put(op, listAllOP.size());
				listAllOP.add(op);
			}
		}
		
		// The checker sees the operations of all routes together, so conflicts across different
		// routes can be found.
		List<CapacityChecker.ResultOPConflict> listResultChecker = this.mCapacityChecker.getListOfSubsetofOperationsInConflict(listAllOP);
		List<List<ChargingOperationTask>> listSubsetConflict = new ArrayList<List<ChargingOperationTask>>();
		for(CapacityChecker.ResultOPConflict result: listResultChecker) {
			listSubsetConflict.add(result.list);
		}
		
		List<Integer> listIdxOPConflict = this.computeListIdxOPInConflict(listAllOP, mapOpIdx, listSubsetConflict);
		
		List<ChargingOperationTask> listOPToConsider = this.computeOPToConsider(listAllOP, listIdxOPConflict, mapOpRoute, mapRouteOp, mapOpIdx);
		
		Set<RouteI> setRoutesToConsider = this.identifyRoutesToConsider(listOPToConsider, mapOpRoute);
		
		
		return setRoutesToConsider;
	}

	private Set<RouteI> identifyRoutesToConsider(List<ChargingOperationTask> listOPToConsider,
			HashMap<ChargingOperationTask, RouteI> mapOpRoute) {
		Set<RouteI> routes = new HashSet<RouteI>();
		for(ChargingOperationTask op: listOPToConsider) {
			// A set keeps each route once, even when several of its operations were reached.
			routes.add(mapOpRoute.get(op));
		}
		return routes;
	}

	private List<ChargingOperationTask> computeOPToConsider(List<ChargingOperationTask> listAllOP,
			List<Integer> listIdxOPConflict, HashMap<ChargingOperationTask, RouteI> mapOpRoute,
			HashMap<RouteI, List<ChargingOperationTask>> mapRouteOp, HashMap<ChargingOperationTask, Integer> mapOpIdx) {

		int nbOperations = listAllOP.size();
		OrientedGraph graph = new OrientedGraphList(nbOperations);
		
		for(int o1 = 0; o1 < nbOperations; o1++) {
			ChargingOperationTask op1 = listAllOP.get(o1);
			RouteI route1 = mapOpRoute.get(op1);
			// Only pairs with o1 < o2 are visited because both arcs are added at once; the cost is
			// quadratic in the number of operations.
			for(int o2 = o1+1; o2 < nbOperations; o2++) {
				ChargingOperationTask op2 = listAllOP.get(o2);
				RouteI route2 = mapOpRoute.get(op2);
				
				// && binds tighter than ||, so the test is (same node and can overlap) or same
				// route.
				if(op1.getNode().equals(op2.getNode()) 
						&& ChargingOperationTask.canOverlap(op1, op2)
					|| route1.equals(route2)){
					graph.addArc(o1, o2);
					graph.addArc(o2, o1);
				} 
			}
		}
		
		// Exploration of the graph
		ExplorationAlgorithm expl = new BreadthFirstSearch();
		// A set drops repeated indices, since one operation may belong to several conflicting
		// subsets.
		Set<Integer> setIdxOPConflict = new HashSet<Integer>(listIdxOPConflict);
		// Example: route A has ops 0 and 1, route B has op 2 overlapping op 1 at the same node,
		// and route C has op 3 elsewhere. With conflict {1}, op 0 is reached through route A and
		// op 2 through the overlap. Routes A and B are then considered, and C is not.
		Set<Integer> idxOPToConsider = expl.exploreGraph(graph, setIdxOPConflict);
		
		List<ChargingOperationTask> listOPToConsider = new ArrayList<ChargingOperationTask>(idxOPToConsider.size());
		for(Integer idx: idxOPToConsider) {
			listOPToConsider.add(listAllOP.get(idx));
		}
		
		return listOPToConsider;
	}

	private List<Integer> computeListIdxOPInConflict(List<ChargingOperationTask> listAllOP,
			HashMap<ChargingOperationTask, Integer> mapOpIdx, List<List<ChargingOperationTask>> listSubsetConflict) {
		// The list may repeat an index; the size given is only the initial capacity.
		List<Integer> listIdx = new ArrayList<Integer>(listAllOP.size());
		for(List<ChargingOperationTask> list: listSubsetConflict) {
			for(ChargingOperationTask op: list) {
				listIdx.add(mapOpIdx.get(op));
			}
		}
		return listIdx;
	}

	private Set<RouteI>[] getArraySetOfRoutes(Set<RouteI> set) {
		
		Set<RouteI>[] listRoutesPerCC = this.computeConnectedComponents(set);
		
		return listRoutesPerCC;
	}

}
