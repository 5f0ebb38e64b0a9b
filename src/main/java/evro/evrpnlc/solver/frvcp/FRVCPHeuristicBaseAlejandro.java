/*
 * Sets up a route-repair heuristic by filling in the hooks of FRVCPHeuristicBaseA. Every candidate
 * insertion is considered, but one is accepted only if it strictly lowers the state's minimum
 * violation. Charging amounts are taken from the route's lower bounds, and the procedure repeats
 * while violation stays positive.
 */
package evro.evrpnlc.solver.frvcp;

import evro.evrpnlc.data.InstanceEVRPNLC;

public class FRVCPHeuristicBaseAlejandro extends FRVCPHeuristicBaseA{

	public FRVCPHeuristicBaseAlejandro(
			InstanceEVRPNLC instance) {
		super(instance);
	}

	/**
	 * Needs no setup, so the state and possible matrix are left as received.
	 */
	@Override
	protected void initialize(FRVCPRouteH currentRoute, FRVCPState state, boolean[][] possible) {

	}

	@Override
	protected double[] computeChargingAmountArray(FRVCPRouteH routeH) {
		int nbCSInRoute = routeH.getNbCSs();
		double[] chargingAmountArray = new double[nbCSInRoute];
		// One entry per index from 0 to getNbCSs()-1; a route with none yields an empty array.
		for(int l=0; l<nbCSInRoute; l++){
			chargingAmountArray[l] = routeH.getChargingAmountLB(l);
		}
		return chargingAmountArray;
	}

	@Override
	protected boolean acceptInsertion(FRVCPRouteH route, FRVCPState state, 
			int csNodeID, int position, double resultingTimeWithoutCharging, double resultingViolation) {
		// Strict comparison: an insertion that only ties the current minimum, e.g. 2.0 against
		// 2.0, is rejected.
		if(resultingViolation < state.minViolation){
			return true;
		}
		return false;
	}

	@Override
	protected boolean considerInsertion(FRVCPRouteH route, FRVCPState state, 
			int csNodeID, int position, double resultingTimeWithoutCharging, double resultingViolation) {
		return true;
	}

	@Override
	protected boolean continueProcedure(FRVCPState state) {
		// We stop the procedure if we have an energy feasible route
		if(state.minViolation > 0){
			return true;
		}
		// A violation of zero or below ends the loop.
		return false;
	}
}
