/*
 * Applies a relocate move to a pair of solutions: a segment of length1+1 consecutive nodes
 * starting at node i1 is moved to follow node i2, either within one route or into another route.
 * applyMove finds both nodes in the local-search solution and builds a string key from node
 * subsequences for each changed route. It fetches a RouteCouple for that key, and builds the route
 * array and its RouteLS only when the lookup or the couple lacks them. It then rebuilds both
 * solutions route by route in the original order, dropping a route emptied by extraction along
 * with its depot ID, and sets the objective to the old value plus the move's delta.
 */
package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.solver.lsSMD.data.RouteCouple;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;

import java.util.ArrayList;
import java.util.List;

public class RelocateSMDExecutor extends MoveSMDExecutor {
	
	/**
	 * Constructor.
	 */
	public RelocateSMDExecutor(InstanceEVRPNLC instance, InstanceArgs instanceArgs, LongTermMemoryI longTermMemory, SMDDepotHandler handler) {
		super(instance, instanceArgs, longTermMemory, handler);
	}

	/**
	 * Executes the relocate on the solution.
	 */
	public SolutionCouple applyMove(SolutionCouple initSol, RelocateSMD move, int iteration) {
		SolutionI initSol1 = initSol.getSolution1();
		SolutionLSSMD initSol2 = initSol.getSolution2();
		// Route indices and positions come from the local-search solution; the moved segment spans
		// positions pos1 to pos1+length1 inclusive.
		int rIdx1 = initSol2.getRouteIdxOf(move.i1);
		int rIdx2 = initSol2.getRouteIdxOf(move.i2);
		int pos1 = initSol2.getPositionOf(move.i1);
		int pos2 = initSol2.getPositionOf(move.i2);
		int length1 = move.getLength1();
		
		RouteCouple newRouteExt = null;
		RouteCouple newRouteIns = null;
		int nbRoutes = initSol.getNbRoutes();
		// Starts at the current route count and drops by one when extraction would leave route1
		// with no inner node; it sizes the depotID array below.
		int nbNewRoutes = nbRoutes;
		RouteLS route1 = initSol2.getRoute(rIdx1);
		// Set when a route is built here rather than found by its key, and passed to
		// computeRouteLS for that route.
		boolean ofToCompute1 = false;
		boolean ofToCompute2 = false;
		
		// Intra relocate.
		if (rIdx1 == rIdx2) {
			// Intra case: only one route changes, so newRouteExt alone carries the result and
			// newRouteIns stays null; the rebuild loop tests rIdx1 first, so it never reads
			// newRouteIns here.
			String newKey = getUpdatedKey(initSol2.getRoute(rIdx1), pos1, move.getLength1(), pos2);
			newRouteExt = getRoute(newKey);
			if (newRouteExt == null) {
				RouteI newRoute = getUpdatedRoute(route1, pos1, move.getLength1(), pos2);
				newRouteExt = new RouteCouple((RouteArray)newRoute);
				ofToCompute1 = true;
			}
			// A couple found by key may still lack its RouteLS, so it is computed on demand
			// whether the route was found or just built.
			if (newRouteExt.getRoute2() == null) {
				RouteLS route2 = computeRouteLS(newRouteExt.getRoute1(), ofToCompute1);
				newRouteExt.setRoute2(route2);
			}
			// Every route placed in the new solution is stamped with the current iteration.
			newRouteExt.getRoute2().setIteration(iteration);
		}
		// Inter relocate.
		else {
			// Extraction.
			if (route1.size() > 3+length1) {
				// Reached only when removing the length1+1 nodes leaves at least three, e.g. size
				// 6 with length1 2 leaves 3; otherwise no inner node would remain, the route is
				// dropped and nbNewRoutes is decreased.
				String newKey = getUpdatedKeyExt(route1, pos1, length1);
				newRouteExt = getRoute(newKey);
				if (newRouteExt == null) {
					RouteI newRoute = getUpdatedRouteExt(route1, pos1, length1);
					newRouteExt = new RouteCouple((RouteArray)newRoute);
					ofToCompute1 = true;
				}
				
				if (newRouteExt.getRoute2() == null) {
					RouteLS routeNew2 = computeRouteLS(newRouteExt.getRoute1(), ofToCompute1);
					newRouteExt.setRoute2(routeNew2);
				}
				newRouteExt.getRoute2().setIteration(iteration);
			} else
				nbNewRoutes--;
			// Insertion.
			RouteLS route2 = initSol2.getRoute(rIdx2);
			// The inserted route takes the segment from route1 and places it right after position
			// pos2 of route2, looked up by key like the extracted route.
			String newKey = getUpdatedKeyIns(route1, route2, pos1, length1, pos2);
			newRouteIns = getRoute(newKey);
			if (newRouteIns == null) {
				RouteI newRoute = getUpdatedRouteIns(route1, route2, pos1, length1, pos2);
				newRouteIns = new RouteCouple((RouteArray)newRoute);
				ofToCompute2 = true;
			}
			if (newRouteIns.getRoute2() == null) {
				RouteLS routeNew2 = computeRouteLS(newRouteIns.getRoute1(), ofToCompute2);
				newRouteIns.setRoute2(routeNew2);
			}
			newRouteIns.getRoute2().setIteration(iteration);
		}
		
		// Updates of the routes.
		List<RouteLS> listNewRoutes2 = new ArrayList<RouteLS>();
		Solution newSol1 = new Solution();
		List<RouteI> listRoutes1 = initSol1.getRoutes();
		// Depot IDs are filled in the same order as the routes added to both new solutions,
		// skipping the dropped route, so idx ends at nbNewRoutes.
		int[] depotID = new int[nbNewRoutes];
		int idx = 0;
		for (int i=0; i<nbRoutes; i++) {
			boolean add = true;
			if (i == rIdx1) {
				if (newRouteExt != null) {
					listNewRoutes2.add(newRouteExt.getRoute2());
					newSol1.addRoute(newRouteExt.getRoute1());
				} else {
					// A route emptied by extraction is left out of both solutions and its depot
					// node ID is deactivated at this iteration.
					disactivateDepotID(initSol2.getDepotNodeIDOf(i), iteration);
					add = false;
				}
			} else if (i == rIdx2) {
				listNewRoutes2.add(newRouteIns.getRoute2());
				newSol1.addRoute(newRouteIns.getRoute1());
			} else {
				listNewRoutes2.add(initSol2.getRoute(i));
				newSol1.addRoute(listRoutes1.get(i));
			}
			if (add) {
				depotID[idx] = initSol2.getDepotNodeIDOf(i);
				idx++;
			}
		}
		
		// Computes the value and the solution.
		double newOF = move.value + initSol.getOF();
		// The new objective is the current one plus the move value, so the move value is a delta;
		// the same value is set on both solutions.
		SolutionLSSMD newSol2 = buildSol(listNewRoutes2, newOF, depotID);
		newSol1.setOF(newOF);
		
		// Builds the couple of solutions.
		SolutionCouple solCouple = new SolutionCouple(newSol1, newSol2);
		return solCouple;
	}

	// Returns the updated route: succ(i2) is i1.
	protected RouteI getUpdatedRoute(RouteLS route, int posExt, int lengthExt, int posIns) {
		RouteArray routeUpdated = new RouteArray();
		int nbNodes = route.size();
		if (posExt < posIns) {
			for (int i=0; i<posExt; i++) {
				int currentNodeID = route.getAtPosition(i);
				routeUpdated.insert(currentNodeID, 0d, 0d);
			}
			for (int i=posExt+lengthExt+1; i<=posIns; i++) {
				int currentNodeID = route.getAtPosition(i);
				routeUpdated.insert(currentNodeID, 0d, 0d);
			}
			for (int i=posExt; i<posExt+lengthExt+1; i++) {
				int currentNodeID = route.getAtPosition(i);
				routeUpdated.insert(currentNodeID, 0d, 0d);
			}
			for (int i=posIns+1; i<nbNodes; i++) {
				int currentNodeID = route.getAtPosition(i);
				routeUpdated.insert(currentNodeID, 0d, 0d);
			}
			return routeUpdated;
		} else {
			for (int i=0; i<=posIns; i++) {
				int currentNodeID = route.getAtPosition(i);
				routeUpdated.insert(currentNodeID, 0d, 0d);
			}
			for (int i=posExt; i<posExt+lengthExt+1; i++) {
				int currentNodeID = route.getAtPosition(i);
				routeUpdated.insert(currentNodeID, 0d, 0d);
			}
			for (int i=posIns+1; i<posExt; i++) {
				int currentNodeID = route.getAtPosition(i);
				routeUpdated.insert(currentNodeID, 0d, 0d);
			}
			for (int i=posExt+lengthExt+1; i<nbNodes; i++) {
				int currentNodeID = route.getAtPosition(i);
				routeUpdated.insert(currentNodeID, 0d, 0d);
			}
			return routeUpdated;
		}
	}
	
	// Returns the key of the updated route: succ(i2) is i1.
	protected String getUpdatedKey(RouteLS route, int posExt, int lengthExt, int posIns) {
		// Joins with '_' the same four ranges, in the same order, that getUpdatedRoute copies, so
		// the key names the rebuilt sequence; the buffer is sized at two characters per node.
		StringBuilder key = new StringBuilder(route.size()*2);
		// When the segment already follows posIns, e.g. posIns 2 and posExt 3, the route is
		// unchanged and its own key is returned.
		if (posIns+1 == posExt)
			return route.getKey();
		if (posIns < posExt) {
			key.append(route.getKey(0, posIns));
			key.append('_');
			key.append(route.getKey(posExt, posExt+lengthExt));
			key.append('_');
			key.append(route.getKey(posIns+1, posExt-1));
			key.append('_');
			key.append(route.getKey(posExt+lengthExt+1, route.size()-1));
		} else {
			key.append(route.getKey(0, posExt-1));
			key.append('_');
			key.append(route.getKey(posExt+lengthExt+1, posIns));
			key.append('_');
			key.append(route.getKey(posExt, posExt+lengthExt));
			key.append('_');
			key.append(route.getKey(posIns+1, route.size()-1));
		}		
		String keyS = key.toString();
		return keyS;
	}
	
	// Returns the updated route: sequence starting at pos removed.
	protected RouteI getUpdatedRouteExt(RouteLS route, int pos, int length) {
		// Copies every position except pos to pos+length inclusive; for [0,a,b,c,0] with pos 1 and
		// length 1 the result is [0,c,0].
		RouteArray routeUpdated = new RouteArray();
		int nbNodes = route.size();
		for (int i=0; i<pos; i++) {
			int currentNodeID = route.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0d, 0d);
		}
		for (int i=pos+length+1; i<nbNodes; i++) {
			int currentNodeID = route.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0d, 0d);
		}
		return routeUpdated;
	}
	
	// Returns the key of the updated route: sequence starting at pos removed.
	protected String getUpdatedKeyExt(RouteLS route, int pos, int length) {
		StringBuilder key = new StringBuilder(route.size()*2);
		// The prefix before pos and the suffix after the segment, separated by '_', matching what
		// getUpdatedRouteExt keeps.
		key.append(route.getKey(0, pos-1));
		key.append('_');
		key.append(route.getKey(pos+length+1, route.size()-1));
		String keyS = key.toString();
		return keyS;
	}
	
	// Returns the updated route: insert the sequence starting at i1 after i2.
	protected RouteI getUpdatedRouteIns(RouteLS routeExt, RouteLS routeIns, int posExt, int lengthExt, int posIns) {
		// Copies routeIns up to posIns, then routeExt from posExt to posExt+lengthExt, then the
		// rest of routeIns; routeIns [0,x,y,0] with posIns 1 and segment [a] gives [0,x,a,y,0].
		RouteArray routeUpdated = new RouteArray();
		int nbNodes = routeIns.size();
		for (int i=0; i<=posIns; i++) {
			int currentNodeID = routeIns.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0d, 0d);
		}
		for (int i=posExt; i<posExt+lengthExt+1; i++) {
			int currentNodeID = routeExt.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0d, 0d);
		}
		for (int i=posIns+1; i<nbNodes; i++) {
			int currentNodeID = routeIns.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0d, 0d);
		}
		return routeUpdated;
	}
	
	// Returns the key of the updated route: insert the sequence starting at i1 after i2.
	protected String getUpdatedKeyIns(RouteLS routeExt, RouteLS routeIns, int posExt, int lengthExt, int posIns) {
		// The buffer allows two characters per node of routeIns and of the segment; the three
		// parts follow the order used by getUpdatedRouteIns.
		StringBuilder key = new StringBuilder(routeIns.size()*2+2*(1+lengthExt));
		key.append(routeIns.getKey(0, posIns));
		key.append('_');
		key.append(routeExt.getKey(posExt, posExt+lengthExt));
		key.append('_');
		key.append(routeIns.getKey(posIns+1, routeIns.size()-1));
		String keyS = key.toString();
		return keyS;
	}

}
