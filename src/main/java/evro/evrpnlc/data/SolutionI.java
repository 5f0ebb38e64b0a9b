package evro.evrpnlc.data;

import java.util.List;

/**
 * A solution: a set of routes and its objective value.
 */
public interface SolutionI {

	public List<RouteI> getRoutes();

	public int getNbRoutes();

	public double getOF();
}
