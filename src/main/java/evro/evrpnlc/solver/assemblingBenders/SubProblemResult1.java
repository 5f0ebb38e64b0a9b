package evro.evrpnlc.solver.assemblingBenders;

import evro.evrpnlc.data.RouteI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class that describes the results of the sub-problem by storing the infeasible routes
 * and the capacity of the charging stations they go through, which is used to check which
 * routes all go through a same charging station that is in infeasible (exceeds capacity). 
 */
public class SubProblemResult1 extends SubProblemResult{
	
	/**
	 * List of routes in conflict, i.e. will be cut
	 */
	protected final List<Set<RouteI>> mListSetOfRoutesInf ;
	/**
	 * Capacity of the charging stations where these routes are in conflict
	 */
	protected final List<Integer> mListCapacity ;
	
	
	/**
	 * List storing the sets of routes involved in each infeasible charging station as well as its capacity
	 */
	
	public SubProblemResult1( List<Set<RouteI>> listSetOfRoutesInf , List<Integer> listCapacity ) {
		mListSetOfRoutesInf		= listSetOfRoutesInf ;
		mListCapacity			= listCapacity ;
	}
	
	
	public int getNbConflicts() {
		return mListCapacity.size();
	}
	
	
	/**
	 * Function that given a List of {@link SubProblemResult1} merges into one and rebuild the list of conflicts
	 * remaking the RouteID (between 0 and ... -> nb routes in conflict). It stores the new routes
	 * using a HashMap with mapping BaseRoute -> RouteID, if the route is not in the Map it is stored. All
	 * the routes are gone through.
	 * Repeated sets of routes are avoided using a HashSet with the concatenation of the new Ids (which are
	 * numbers).
	 */
	
	public static SubProblemResult1 mergeResults( List<SubProblemResult1> listResults ) {
		HashMap<RouteI,Integer> mapRouteID			= new HashMap<>() ;
		List<Set<RouteI>> listSetRoutesInConflict	= new ArrayList<>() ;
		List<Integer> listCapacityNew				= new ArrayList<>() ;	
		
		Set<String> setSubsetRoutesInConflict	= new HashSet<>() ;
		
		int idRoute			= 0 ;
		for (SubProblemResult1 result : listResults) {
			int nbSubsets	= result.getNbConflicts() ;
			for (int subsetIndex = 0 ; subsetIndex < nbSubsets ; subsetIndex++) {
				Set<RouteI> set		= result.mListSetOfRoutesInf.get(subsetIndex) ;
				List<Integer> listRouteID	= new ArrayList<>() ;
				for (RouteI route : set) {
					if ( mapRouteID.containsKey(route) ) {
						listRouteID.add(mapRouteID.get(route)) ;
					} else {
						listRouteID.add(idRoute) ;
						mapRouteID.put(route, idRoute) ;
						idRoute++ ;
					}
				}
				
				Collections.sort(listRouteID);
				StringBuilder key	= new StringBuilder() ;
				for (int id : listRouteID) {
					key.append(id).append("_") ;
				}
				if ( setSubsetRoutesInConflict.add(key.toString()) ) {
					listSetRoutesInConflict.add(set) ;
					listCapacityNew.add(result.mListCapacity.get(subsetIndex)) ;
				}
				
			}
			
		}
		
		SubProblemResult1 resultRet	= new SubProblemResult1(listSetRoutesInConflict , listCapacityNew) ;
		return resultRet ;
	}
}
