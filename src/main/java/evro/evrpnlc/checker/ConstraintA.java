package evro.evrpnlc.checker;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.SolutionI;

/**
 * A constraint checked route by route: the plain forms stop at the first violation, the deep forms look
 * for all of them. A violation is printed when output is true.
 */
public abstract class ConstraintA implements Constraint {

	/**
	 * @param tolerance the largest difference taken as an equality
	 * @param deep whether the check goes on after a violation
	 * @return whether the route respects the constraint
	 */
	protected abstract boolean check(RouteI r, InstanceEVRPNLC I, boolean output, double tolerance, boolean deep);

	/**
	 * Checks the solution; by default, each of its routes.
	 */
	protected boolean check(SolutionI s, InstanceEVRPNLC I, boolean output, double tolerance, boolean deep) {
		boolean feasible = true;
		for (RouteI r : s.getRoutes()) {
			feasible &= check(r, I, output, tolerance, deep);
			if (!feasible && !deep) {
				return false;
			}
		}
		return feasible;
	}

	/**
	 * Prints a violation when output is true.
	 * @return false
	 */
	protected static boolean violated(boolean output, String message) {
		if (output) {
			System.out.println(message);
		}
		return false;
	}

	private static double tolerance(int precision) {
		return Math.pow(10, -precision);
	}

	@Override
	public boolean checkConstraint(SolutionI s, InstanceEVRPNLC I, boolean output, int precision) {
		return check(s, I, output, tolerance(precision), false);
	}

	@Override
	public boolean checkConstraintDeep(SolutionI s, InstanceEVRPNLC I, boolean output, int precision) {
		return check(s, I, output, tolerance(precision), true);
	}

	@Override
	public boolean checkConstraint(RouteI r, InstanceEVRPNLC I, boolean output, int precision) {
		return check(r, I, output, tolerance(precision), false);
	}

	@Override
	public boolean checkConstraintDeep(RouteI r, InstanceEVRPNLC I, boolean output, int precision) {
		return check(r, I, output, tolerance(precision), true);
	}
}
