/*
 * Declares output of results to a file path, always with the instance they belong to. The
 * overloads cover a solution with a method label, a list of solutions with a population label, a
 * route with its id, and a list of routes.
 */
package evro.evrpnlc.io;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.SolutionI;

import java.util.List;

/**
 * Every overload takes the instance, so the output can be written in terms of it.
 */
public interface WriterI {

	// -------------------------------------------------------------------------

	public void write(String pathName, InstanceEVRPNLC instance,
			SolutionI solution, String solMethod);

	// -------------------------------------------------------------------------

	public void write(String pathName, InstanceEVRPNLC instance,
			List<SolutionI> listSolutions, String popMethod);

	// -------------------------------------------------------------------------

	public void write(String pathName, InstanceEVRPNLC instance, RouteI route,
			int idRoute);

	// -------------------------------------------------------------------------

	public void write(String pathName, InstanceEVRPNLC instance,
			List<RouteI> route);

	// -------------------------------------------------------------------------
}
