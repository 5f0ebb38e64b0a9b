package evro.evrpnlc.checker;

import evro.evrpnlc.data.Computer;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;

/**
 * Every route is back at the depot by Tmax: start time + duration <= Tmax, up to a tolerance relative to Tmax.
 */
public class ConstraintRouteDuration extends ConstraintA {

	@Override
	protected boolean check(RouteI r, InstanceEVRPNLC I, boolean output, double tolerance, boolean deep) {
		final double end = r.getStartTime() + Computer.getDuration(r, I);
		if (end > I.getTmax() * (1 + tolerance)) {
			return violated(output, "Route " + r.getRoute() + " ends at " + end + " > Tmax = " + I.getTmax());
		}
		return true;
	}
}
