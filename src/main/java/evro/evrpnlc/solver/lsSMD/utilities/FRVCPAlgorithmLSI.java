package evro.evrpnlc.solver.lsSMD.utilities;

import evro.evrpnlc.data.RouteI;

/**
 * Common interface for heuristic algorithm used to make feasible a route
 * Implementing classes make a given route feasible by solving the Feasible Route
 * Vehicle Charging Scheduling Problem, and if a feasible route is found, returns
 * it, and otherwise, returns null;
 */
public interface FRVCPAlgorithmLSI {
	
	/**
	 * Solve the Feasible Route Vehicle Charging Scheduling Problem
	 * @param route: The route to be make feasible
	 * @return If a feasible route can be found with this class heuristic it
	 * is returned. Otherwise, this method returns null.
	 */
	public RouteI makeFeasible(RouteI route);
	
}
