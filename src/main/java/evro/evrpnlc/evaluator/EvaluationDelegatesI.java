package evro.evrpnlc.evaluator;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.SolutionI;

/**
 * Computes the objective of routes and solutions: the total duration of the routes.
 */
public interface EvaluationDelegatesI {

	/** @return the duration of the route */
	public double evaluate(RouteI route, InstanceEVRPNLC instance);

	/** @return the duration of the route, rounded to precision decimals */
	public double evaluate(RouteI route, InstanceEVRPNLC instance, int precision);

	/** @return the total duration of the routes of the solution, Double.MAX_VALUE without a solution */
	public double evaluate(SolutionI solution, InstanceEVRPNLC instance);
}
