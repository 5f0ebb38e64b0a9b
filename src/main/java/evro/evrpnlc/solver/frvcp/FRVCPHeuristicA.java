/*
 * Specialises the framework for heuristic solvers. A subclass factory supplies the solver object
 * during construction. solveMain builds the slack, the charge bounds and the four connection
 * tables from the route's node list, then passes them with the route to that solver's solve.
 */
package evro.evrpnlc.solver.frvcp;

import evro.evrpnlc.checker.ConstraintHandler;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.evaluator.EvaluationDelegatesI;

import java.util.List;

public abstract class FRVCPHeuristicA extends FRVCPA 
{
	private FRVCPHeuristicBaseA mHeuristicSolver;

	public FRVCPHeuristicA(InstanceEVRPNLC 	instance, 	EvaluationDelegatesI evaluator, ConstraintHandler handler, FRVCPCollector collector) 
	{
		super(instance, evaluator, handler, collector);
		// getSolver runs inside this constructor, before any subclass constructor body, so
		// overrides can depend only on the instance argument and not on their own fields.
		mHeuristicSolver = getSolver(instance);
	}

	@Override
	protected RouteI solveMain(RouteI route) 
	{
		double maxDetourTime 	= computeMaxAvailableTimeToDetourAndCharge(route.getRoute());
		List<Integer> listRouteID 	= route.getRoute();
		double[] minSoCAtDeparture 	= computeMinSoCAtDeparture(listRouteID);
		double[] maxSoCAtArrival 	= computeMaxSoCAtArrival(listRouteID);
		boolean[] possibleDirectConnection 	= computePossibleDirectConnection(listRouteID, minSoCAtDeparture, maxSoCAtArrival);
		boolean[][][] possibleCSConnection 	= computePossibleConnectionToFromCS(listRouteID, minSoCAtDeparture, maxSoCAtArrival);
		// Built with onlyOne false, so the slack is tested against travel detour time only, with
		// charging time left out.
		boolean[][] 	possibleCSDetour 	= computePossibleCSDetour(listRouteID, maxDetourTime, false);
		boolean[][][] 	possibleCSLink 		= computePossibleCSLink(listRouteID, maxDetourTime);

		RouteI optimizedRoute = mHeuristicSolver.
				solve(route,  possibleDirectConnection, possibleCSConnection, possibleCSDetour, possibleCSLink);
		return optimizedRoute;
	}
	
	
	
	@Override
	protected abstract String getAlgorithmName();
	
	protected abstract FRVCPHeuristicBaseA 	getSolver(InstanceEVRPNLC 	instance);
}
