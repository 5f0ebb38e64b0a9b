/*
 * Collects routes in insertion order, dropping duplicates as judged by a caller-supplied key
 * string, not by the route itself.
 */
package evro.evrpnlc.solver.lsSMD.utilities;

import evro.evrpnlc.data.RouteI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RouteSaver {

	private final HashSet<String> mKeySet;
	private final List<RouteI> mRouteList;
		
	public RouteSaver() {
		mKeySet = new HashSet<>();
		mRouteList = new ArrayList<>();
	}
	
	public void addRoute(final RouteI route, final String key) {
		// A key already seen makes add return false, so a later route with that key is dropped.
		if(mKeySet.add(key)) {
			mRouteList.add(route);
		}
	}
	
	public List<RouteI> getRouteList() {
		// Hands out the internal list itself, so callers see later additions.
		return mRouteList;
	}
	
	public void clear() {
		// Both are cleared together so keys and routes stay matched.
		mKeySet.clear();
		mRouteList.clear();
	}
}
