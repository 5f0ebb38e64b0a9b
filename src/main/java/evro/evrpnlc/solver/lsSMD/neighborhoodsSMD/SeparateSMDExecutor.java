/*
 * Applies a separate move to a SolutionCouple: the route holding move.i is cut after that
 * customer, the first part replaces it at the same index, and the second part is appended as a new
 * last route with a newly activated depot ID. Each half is taken from the long-term memory when
 * its key is present and rebuilt otherwise; its RouteLS is computed only when missing. The new
 * objective is the old one plus move.value, so the move must carry its exact evaluation.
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

public class SeparateSMDExecutor extends MoveSMDExecutor {

	// -----------------------------------------------------------
	// Constructor(s)
	// -----------------------------------------------------------
	 
	public SeparateSMDExecutor(InstanceEVRPNLC instance, InstanceArgs instanceArgs, LongTermMemoryI longTermMemory, SMDDepotHandler handler) {
		super(instance, instanceArgs, longTermMemory, handler);
	}
	
	// -----------------------------------------------------------
	// Public method(s)
	// -----------------------------------------------------------
	
	public SolutionCouple applyMove(SolutionCouple initSol, SeparateSMD move, int iteration) {
		SolutionI initSol1 = initSol.getSolution1();
		SolutionLSSMD initSol2 = initSol.getSolution2();
		
		int rIdx = initSol2.getRouteIdxOf(move.i);
		int pos = initSol2.getPositionOf(move.i);
		
		// Build the two new routes
		RouteCouple newRoute1 = null;
		RouteCouple newRoute2 = null;
		int nbRoutes = initSol.getNbRoutes();
		
		RouteLS route = initSol2.getRoute(rIdx);
		
		boolean ofToCompute1 = false;
		boolean ofToCompute2 = false;
		// ofToCompute1 is true only for a freshly built couple, and that flag is passed on to
		// computeRouteLS.
		String newKey = getUpdatedKeySplitted(route, pos);
		newRoute1 = getRoute(newKey);
		if (newRoute1 == null) {
			RouteI newRoute = getUpdatedRouteSplitted(route, pos);
			newRoute1 = new RouteCouple((RouteArray)newRoute);
			ofToCompute1 = true;
		}
		// A couple taken from memory may lack its RouteLS form; it is filled in here, and the
		// iteration stamp is then set on it.
		if (newRoute1.getRoute2() == null) {
			RouteLS routeNew2 = computeRouteLS(newRoute1.getRoute1(), ofToCompute1);
			newRoute1.setRoute2(routeNew2);
		}
		newRoute1.getRoute2().setIteration(iteration);
		
		
		// Same lookup-or-build step for the second half, keyed by the depot ID followed by the
		// suffix from pos+1.
		newKey = getUpdatedKeyNew(route, pos);
		newRoute2 = getRoute(newKey);
		if (newRoute2 == null) {
			RouteI newRoute = getUpdatedRouteNew(route, pos);
			newRoute2 = new RouteCouple((RouteArray)newRoute);
			ofToCompute2 = true;
		}
		if (newRoute2.getRoute2() == null) {
			RouteLS routeNew2 = computeRouteLS(newRoute2.getRoute1(), ofToCompute2);
			newRoute2.setRoute2(routeNew2);
		}
		newRoute2.getRoute2().setIteration(iteration);
		
		// Add new routes in newSol1 and newSol2
		List<RouteLS> listNewRoutes2 = new ArrayList<RouteLS>();
		Solution newSol1 = new Solution();
		List<RouteI> listRoutes1 = initSol1.getRoutes();
		
		// One depot node ID per route, including the appended route at index nbRoutes.
		int[] depotID = new int[nbRoutes + 1];
		
		// Routes other than rIdx are carried over unchanged and in the same order, each keeping
		// its depot node ID.
		for (int i = 0; i < nbRoutes; i++) {
			if (i == rIdx) {
				listNewRoutes2.add(newRoute1.getRoute2());
				newSol1.addRoute(newRoute1.getRoute1());
			}
			else {
				listNewRoutes2.add(initSol2.getRoute(i));
				newSol1.addRoute(listRoutes1.get(i));
			}
			depotID[i] = initSol2.getDepotNodeIDOf(i);
		}
		listNewRoutes2.add(newRoute2.getRoute2());
		newSol1.addRoute(newRoute2.getRoute1());
		// The appended second half gets a free depot ID, which is marked active for this
		// iteration.
		int newDepotID = getAvailableDepotIDs();
		depotID[nbRoutes] = newDepotID;
		activateDepotID(newDepotID, iteration);
					
		// Compute update of OF
		double newOF = move.value + initSol.getOF();
		// Example: an initial OF of 500 and move.value of -12 give 488, which is set on both
		// solutions.
		SolutionLSSMD newSol2 = buildSol(listNewRoutes2, newOF, depotID);
		
		newSol1.setOF(newOF);
		SolutionCouple solCouple = new SolutionCouple(newSol1, newSol2);
		
		return solCouple;
	}
	
	/**
	 * Copies positions 0..pos and closes the route with the depot, as the evaluator does.
	 */
	private RouteI getUpdatedRouteSplitted(RouteLS route, int pos) {
		RouteArray routeUpdated = new RouteArray();
		
		for (int i = 0; i <= pos; i ++) {
			int currentNodeID = route.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0.0, 0.0);
		}
		routeUpdated.insert(getDepotID(), 0.0, 0.0);
		return routeUpdated;
	}
	
	private RouteI getUpdatedRouteNew(RouteLS route, int pos) {
		RouteArray routeUpdated = new RouteArray();
		
		routeUpdated.insert(getDepotID(), 0.0, 0.0);
		
		for (int i = pos + 1; i < route.size(); i ++) {
			int currentNodeID = route.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0.0, 0.0);
		}
		return routeUpdated;
	}
	
	private String getUpdatedKeySplitted(RouteLS route, int pos) {
		StringBuilder key = new StringBuilder();
		key.append(route.getKey(0, pos));
		key.append('_');
		key.append(getDepotID());
		return key.toString();
	}
	
	/**
	 * The second half's key is the depot ID, '_', then the route's key for positions pos+1 to the
	 * last.
	 */
	private String getUpdatedKeyNew(RouteLS route, int pos) {
		StringBuilder key = new StringBuilder();
		key.append(getDepotID());
		key.append('_');
		key.append(route.getKey(pos + 1, route.size() - 1));
		return key.toString();
	}
}
