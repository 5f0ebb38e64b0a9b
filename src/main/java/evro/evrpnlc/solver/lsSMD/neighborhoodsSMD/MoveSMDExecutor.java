/*
 * Shared base for move executors in the SMD local search, which turn moves into new solutions. It
 * converts routes returned by the FRVCP algorithm into local-search routes and looks up cached
 * routes in the optional long-term memory. It also asks the depot handler for free depots and to
 * activate or deactivate them. buildSol rebuilds the node-to-route and node-to-position indexes
 * from scratch for a new route list, after checking that each route has its own active depot.
 * Charging repair needs the algorithm passed to the five-argument constructor, because the
 * four-argument one leaves it null.
 */
package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

import cern.colt.Arrays;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.solver.lsSMD.data.RouteCouple;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.utilities.Converter;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class MoveSMDExecutor {	
	// INSTANCE ATTRIBUTES
	
	private final InstanceEVRPNLC mInstance;
	private final InstanceArgs mInstanceArgs;
	private final SMDDepotHandler mSMDHandler;
	private final LongTermMemoryI mLongTermMemory;
	private final FRVCPAlgorithmLSI mAlgo;
	
	public MoveSMDExecutor(InstanceEVRPNLC instance, InstanceArgs instanceArgs,
			LongTermMemoryI longTermMemory, SMDDepotHandler handler) {
		this.mInstance = instance;
		this.mInstanceArgs = instanceArgs;		
		this.mLongTermMemory = longTermMemory;
		this.mSMDHandler = handler;
		this.mAlgo = null;
	}
	
	public MoveSMDExecutor(InstanceEVRPNLC instance, InstanceArgs instanceArgs,
			LongTermMemoryI longTermMemory, SMDDepotHandler handler, FRVCPAlgorithmLSI algo) {
		this.mInstance = instance;
		this.mInstanceArgs = instanceArgs;		
		this.mLongTermMemory = longTermMemory;
		this.mSMDHandler = handler;
		this.mAlgo = algo;
	}
	
	// CLASS METHODS
	
	/* To get a route from the long term memory */
	protected RouteCouple getRoute(String key) {
		if(mLongTermMemory != null) {
			return mLongTermMemory.getRoute(key);
		}else {
			return null;
		}
	}
	
	/* Insert charging decisions on a route if possible */
	protected RouteI insertChargingDecisions(RouteI route) {
		RouteI routeRepaired = this.mAlgo.makeFeasible(route); // Use the FRVCP algorithm
		return routeRepaired;
	}
	
	/* Transform a RouteI returned by the algorithm into a RouteLS*/
	protected RouteLS computeRouteLS(RouteI route, boolean ofToCompute) {
		return Converter.convertRoute(mInstance, mInstanceArgs, route, ofToCompute);
	}
	
	/* Build a new SolutionLSSMD from a list of routes and its objective function */
	protected SolutionLSSMD buildSol(List<RouteLS> listRoutes, double of, int[] depotNodeID) {		
		// Runs before the indexes are built, so an inconsistent depot assignment stops with an
		// exception instead of producing a solution.
		checkDepotNodeID(depotNodeID);
		
		// MAPPING
		int nbRoutes = listRoutes.size();
		int nbNodes = mSMDHandler.getNbNodes();
		// Both arrays have one slot per node known to the handler; customers use slot id - 1,
		// while depots use their own ID as the slot.
		int[] nodeRouteIdx = new int[nbNodes];
		int[] nodePos = new int[nbNodes];
		
		for(int i = 0 ; i < nbRoutes ; i++) {
			RouteLS route = listRoutes.get(i);
			// Positions 0 and size - 1 hold the route ends, so only inner positions are indexed; a
			// route of size 5 indexes positions 1 to 3.
			for(int k = 1 ; k < route.size() - 1 ; k++) {
				int id = route.getAtPosition(k);			
				nodeRouteIdx[id - 1] = i;
				nodePos[id - 1] = k;
			}
			
			// The route's depot points back to route i at position 0.
			nodeRouteIdx[depotNodeID[i]] = i;
			nodePos[depotNodeID[i]] = 0;
		}		
		
		SolutionLSSMD solution = new SolutionLSSMD(listRoutes, of, nodeRouteIdx, nodePos, depotNodeID);
		return solution;
	}

	private void checkDepotNodeID(int[] depotNodeID) {
		Set<Integer> availableDepots = mSMDHandler.getAvailableDepots();
		int nbRoutes = depotNodeID.length;
		Set<Integer> set = new HashSet<Integer>();
 		// The depot array is read in route order, so depotNodeID[i] belongs to route i.
 		for(int i = 0 ; i < nbRoutes ; i++) {
 			// Set.add returns false for a repeat, so two routes sharing a depot throw.
 			if(!set.add(depotNodeID[i])) {
 				System.out.println(Arrays.toString(depotNodeID));
 				throw new IllegalStateException("Duplicate depots");
 			}
 			
 			// A depot still listed as available is not active, so a route using it is rejected.
 			if(availableDepots.contains(depotNodeID[i])) {
 				System.out.println("depotNodeID -> "+Arrays.toString(depotNodeID));
 				mSMDHandler.displayAvailableDepots();
 				throw new IllegalStateException("Wierd depots");
 			}
		}		
	}
	
	/* Get an available depot */
	protected int getAvailableDepotIDs() {
		return mSMDHandler.getAvailableDepot();
	}

	/* Get the depot ID of the instance */
	protected int getDepotID() {
		return mInstance.getDepotID();
	}

	/* Activate a new depot */
	protected void activateDepotID(int d, int iteration) {
		mSMDHandler.activate(d, iteration);
	}
	
	/* Disactivate a depot */
	protected void disactivateDepotID(int d, int iteration) {
		mSMDHandler.disactivate(d, iteration);
	}
}
