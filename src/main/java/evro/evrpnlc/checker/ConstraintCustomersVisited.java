/*
 * Counts visits per node id over the given routes and flags any customer seen more than once. When
 * a whole solution is checked, a customer seen zero times is flagged as well.
 */
package evro.evrpnlc.checker;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.SolutionI;

/**
 * Every customer is visited exactly once (a route visits no customer twice).
 */
public class ConstraintCustomersVisited extends ConstraintA {

	@Override
	protected boolean check(RouteI r, InstanceEVRPNLC I, boolean output, double tolerance, boolean deep) {
		// A single route is tested only for repeats, since the customers it skips may be served by
		// other routes.
		return checkVisits(new RouteI[] { r }, I, output, deep, false);
	}

	@Override
	protected boolean check(SolutionI s, InstanceEVRPNLC I, boolean output, double tolerance, boolean deep) {
		return checkVisits(s.getRoutes().toArray(new RouteI[0]), I, output, deep, true);
	}

	private boolean checkVisits(RouteI[] routes, InstanceEVRPNLC I, boolean output, boolean deep, boolean all) {
		final int[] nbVisits = new int[I.getNbNodes()];
		for (RouteI r : routes) {
			for (int i = 0; i < r.size(); i++) {
				nbVisits[r.getAtPosition(i)]++;
			}
		}
		boolean feasible = true;
		for (Node customer : I.getCustomerNodes()) {
			final int visits = nbVisits[customer.getID()];
			// Depot and station visits are counted in nbVisits but never tested.
			if (visits > 1 || (all && visits == 0)) {
				feasible = violated(output, "Customer " + customer.getID() + " visited " + visits + " times");
				if (!deep) {
					return false;
				}
			}
		}
		return feasible;
	}
}
