/*
 * Holds routes in insertion order, plus an objective value that the caller sets independently of
 * the routes.
 */
package evro.evrpnlc.data;

import java.util.ArrayList;
import java.util.List;

import evro.evrpnlc.utilities.benders.data.SolutionBI;

/**
 * Solution stored as a list of routes.
 */
public class Solution implements SolutionI, SolutionBI {

	private final List<RouteI> mRoutes = new ArrayList<>();
	private double mOF = 0;

	public void addRoute(RouteI route) {
		mRoutes.add(route);
	}

	/**
	 * addRoute leaves this value unchanged, so it keeps its old value until set again.
	 */
	public void setOF(double of) {
		mOF = of;
	}

	@Override
	public List<RouteI> getRoutes() {
		// Returns the live list, so changes made through it change this solution.
		return mRoutes;
	}

	@Override
	public int getNbRoutes() {
		return mRoutes.size();
	}

	@Override
	public double getOF() {
		return mOF;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("OF = ").append(mOF).append("\t #Routes = ").append(mRoutes.size()).append("\n");
		for (RouteI route : mRoutes) {
			sb.append(route).append("\n");
		}
		return sb.toString();
	}
}
