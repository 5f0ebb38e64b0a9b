/*
 * Splits routes into groups that need a coupled scheduling check and routes that can be left out.
 * Routes for which computeCSsInRoute returns an empty collection are left out first; the rest are
 * grouped into connected components. A component is kept only when the capacity checker reports at
 * least one conflicting subset among its operations, and components with no operations or no
 * conflicts join the left-out routes.
 */
package evro.evrpnlc.solver.assemblingBenders;

import evro.evrpnlc.data.ChargingOperationTask;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SubProblemDecomposition2 extends SubProblemDecompositionA {

	public SubProblemDecomposition2(InstanceEVRPNLC instance, CapacityChecker checker) {
		super(instance, checker);
	}

	@Override
	public DecompositionResults decompose(List<RouteI> routes, HashMap<RouteI, List<ChargingOperationTask>> mapRouteOp) {
		
		Set<RouteI>[] setRoutesArray = this.computeRoutesToConsider(routes);
		Set<RouteI> routesNotToConsider = new HashSet<RouteI>(setRoutesArray[1]);
		
		Set<RouteI>[] setRoutesPerCC = this.computeConnectedComponents(setRoutesArray[0]);
		
		List<ChargingOperationTask> listOP = new ArrayList<ChargingOperationTask>();
		int nbCC = setRoutesPerCC.length;
		boolean[] toConsider = new boolean[nbCC]; 
		int nbToConsider = 0;
		// For each component its routes' operations are pooled and checked; toConsider marks the
		// kept components.
		for(int c = 0; c < nbCC; c++) {
			Set<RouteI> set = setRoutesPerCC[c];
			listOP.clear();
			for(RouteI route: set) {
				// Every route of a component needs an entry in mapRouteOp, since addAll throws on
				// a null list.
				listOP.addAll(mapRouteOp.get(route));
			}
			if(!listOP.isEmpty()) {
				List<CapacityChecker.ResultOPConflict> listResultChecker = this.mCapacityChecker.getListOfSubsetofOperationsInConflict(listOP);
				List<List<ChargingOperationTask>> listSubsetConflict = new ArrayList<List<ChargingOperationTask>>();
				for(CapacityChecker.ResultOPConflict result: listResultChecker) {
					listSubsetConflict.add(result.list);
				}
				if(listSubsetConflict.isEmpty()) {
					// A component without conflict is left out entirely
					for(RouteI route: set) {
						// A route already among the left-out routes at this point makes the call
						// throw.
						if(!routesNotToConsider.add(route)) {
							throw new IllegalStateException();
						}
					}
				}
				else {
					toConsider[c] = true;
					nbToConsider++;
				}
			}
			else {
				// A component without charging operation is left out too
				routesNotToConsider.addAll(set);
			}
		}
		
		@SuppressWarnings("unchecked")
		Set<RouteI>[] setOfRoutesArray = new Set[nbToConsider];
		// Compacts the kept components in order, e.g. toConsider [true, false, true] yields an
		// array of two holding components 0 and 2.
		nbToConsider = 0;
		for(int c = 0; c < nbCC; c++) {
			if(toConsider[c]) {
				setOfRoutesArray[nbToConsider] = setRoutesPerCC[c];
				nbToConsider++;
			}
		}
		DecompositionResults results = new DecompositionResults(setOfRoutesArray, routesNotToConsider);
		
		return results;
	}

	/**
	 * Returns a two-element array: index 0 holds routes whose computeCSsInRoute result is not
	 * empty, index 1 those whose result is empty.
	 */
	private Set<RouteI>[] computeRoutesToConsider(List<RouteI> routes) {
		Set<RouteI> setToConsider = new HashSet<RouteI>();
		Set<RouteI> setNotToConsider = new HashSet<RouteI>();
		for(RouteI route: routes) {
			if(this.computeCSsInRoute(route).isEmpty()) {
				setNotToConsider.add(route);
			}
			else {
				setToConsider.add(route);
			}
		}
		@SuppressWarnings("unchecked")
		Set<RouteI>[] array = new Set[] {setToConsider, setNotToConsider};
		return array;
	}

}
