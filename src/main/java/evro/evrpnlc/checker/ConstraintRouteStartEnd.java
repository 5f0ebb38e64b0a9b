/*
 * Rejects any route shorter than two nodes or whose first or last node is not the depot.
 */
package evro.evrpnlc.checker;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;

/**
 * Every route starts and ends at the depot.
 */
public class ConstraintRouteStartEnd extends ConstraintA {

	@Override
	protected boolean check(RouteI r, InstanceEVRPNLC I, boolean output, double tolerance, boolean deep) {
		final int depotID = I.getDepotID();
		// The size < 2 test also rejects an empty route before getAtPosition(0) is read.
		if (r.size() < 2 || r.getAtPosition(0) != depotID || r.getAtPosition(r.size() - 1) != depotID) {
			return violated(output, "Route " + r.getRoute() + " does not start and end at the depot " + depotID);
		}
		return true;
	}
}
