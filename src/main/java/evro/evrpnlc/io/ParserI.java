/*
 * Declares reading of solutions and routes from a file path, either one item or a list.
 * Implementations also expose the name of an associated instance as a String, for callers to pair
 * what was read with its instance.
 */
package evro.evrpnlc.io;

import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.SolutionI;

import java.util.List;

/**
 * Covers single and list reads for both solutions and routes.
 */
public interface ParserI {

	// -------------------------------------------------------------------------

	public SolutionI		readSolution(String pathName);

	// -------------------------------------------------------------------------

	public List<SolutionI>	readListSolutions(String pathName);

	// -------------------------------------------------------------------------

	public RouteI		readRoute(String pathName);

	// -------------------------------------------------------------------------

	public List<RouteI>	readListRoutes(String pathName);

	// -------------------------------------------------------------------------

	public String		getAssociatedInstance();

	// -------------------------------------------------------------------------
}
