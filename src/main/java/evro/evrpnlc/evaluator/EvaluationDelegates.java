/*
 * Scores a route by its duration from Computer, and a solution by the sum of its route durations.
 */
package evro.evrpnlc.evaluator;

import evro.evrpnlc.data.Computer;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.SolutionI;

/**
 * Objective of the EVRP-NLC: the total duration of the routes.
 */
public class EvaluationDelegates implements EvaluationDelegatesI {

	@Override
	public double evaluate(RouteI route, InstanceEVRPNLC instance) {
		return Computer.getDuration(route, instance);
	}

	@Override
	public double evaluate(RouteI route, InstanceEVRPNLC instance, int precision) {
		return Computer.getDuration(route, instance, precision);
	}

	@Override
	public double evaluate(SolutionI solution, InstanceEVRPNLC instance) {
		// A null solution scores Double.MAX_VALUE, the largest double.
		if (solution == null) {
			return Double.MAX_VALUE;
		}
		double of = 0;
		for (RouteI route : solution.getRoutes()) {
			// Sums unrounded durations and does not use route start times or stored route OF
			// values.
			of += evaluate(route, instance);
		}
		return of;
	}
}
