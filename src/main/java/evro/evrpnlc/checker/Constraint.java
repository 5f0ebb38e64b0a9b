/*
 * Declares a check that implementations apply to a whole solution or to one route of an EVRPNLC
 * instance, each in a plain and a deep form, returning whether it holds.
 */
package evro.evrpnlc.checker;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.SolutionI;

public interface Constraint {	

	public boolean checkConstraint(SolutionI s, InstanceEVRPNLC I, boolean output, int precision);
	
	public boolean checkConstraintDeep(SolutionI s, InstanceEVRPNLC I, boolean output, int precision);
	
	public boolean checkConstraint(RouteI r, InstanceEVRPNLC I, boolean output, int precision);
	
	public boolean checkConstraintDeep(RouteI r, InstanceEVRPNLC I, boolean output, int precision);
}
