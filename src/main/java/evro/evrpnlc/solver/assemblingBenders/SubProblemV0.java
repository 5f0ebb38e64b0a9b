/*
 * Checks each charging station's capacity against the charging operations of the current routes,
 * using one CapacityCheckerCSProcedure per station. separate groups the operations per station and
 * collects every conflicting subset together with that station's capacity. It also records
 * per-station feasibility in mIsFeasible and maps the subsets to sets of routes for a
 * SubProblemResult1. When there is no conflict it returns a SubProblemResultEmpty instead. The
 * isFeasible overloads run the same checkers without producing cuts, and the no-argument one reads
 * the flags left by the latest separate call.
 */
package evro.evrpnlc.solver.assemblingBenders;

import evro.evrpnlc.data.ChargingOperationTask;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that implements the Sub-problem by checking the capacity of each charging station
 * using {@link CapacityCheckerCSProcedure}.
 *
 */
public class SubProblemV0 extends SubProblemA{

	/**
	 * Array of objects responsible to check the capacity of each of the charging station
	 */
	
	private CapacityCheckerCSI[] mCheckCSArray ;
	
	/**
	 * each position is true if the CS was feasible last time the sub-problem was checked
	 */
	
	private boolean[] mIsFeasible ;
	
	
	/**
	 * One checker per station, indexed like getCapacityCSs and the per-station lists from
	 * sortOperationPerCS, so index i refers to the same station throughout.
	 */
	public SubProblemV0(InstanceEVRPNLC instance, double timeLimitMax ,SubProblemStatistics statistics	) {
		super(instance, timeLimitMax, statistics ) ;
		
		int nbCSs	= instance.getNbCSs() ;
		mIsFeasible	= new boolean[nbCSs];
		
		mCheckCSArray	= new CapacityCheckerCSProcedure[nbCSs] ;
		for (int i = 0 ; i < nbCSs ; i++) {
			mCheckCSArray[i]	= new CapacityCheckerCSProcedure() ;
		}
        
	}

	// *************************************************************
	// *************************************************************
	
	
	@Override
	public SubProblemResult separate(CurrentData data, double timelimit , boolean solveMILP , boolean stopMILPAtFirstCut	) {
		
		int nbCSs = mInstance.getNbCSs();
		
		CurrentData.OperationRouteData opRouteData	= data.getAllOperationRouteData() ;
		
		List[] operationsAtCS						= sortOperationPerCS(opRouteData.listOperations) ;
		
		int[] capacityCSs							= mInstance.getCapacityCSs() ;
		
		// The two lists stay parallel: the capacity at position k belongs to the subset at
		// position k, and both are passed together to getListSetOfRoutes.
		List<List<ChargingOperationTask>>  listAllSubsetOpInConflict	= new ArrayList<>() ;  //List storing the subsets of operations in conflict
		List<Integer> listCapacity									= new ArrayList<>() ;   //List storing the capacity of the CSs where there is a conflict
		
		for (int i=0;i<nbCSs;i++){
			
			//Check the capacity
			List<List<ChargingOperationTask>> listSubsetOpInConflict = mCheckCSArray[i].separate(operationsAtCS[i], capacityCSs[i]) ;
			if( !listSubsetOpInConflict.isEmpty() ) {
				
				// A station can contribute several subsets, each paired with its own entry of that
				// station's capacity.
				for(List<ChargingOperationTask> list : listSubsetOpInConflict) {
					listAllSubsetOpInConflict.add(list);
					listCapacity.add(capacityCSs[i]);
				}
				
				// The flag for every station is overwritten on each call, so isFeasible() reflects
				// only the latest separate.
				mIsFeasible[ i ]	= false ;
				updateSP(SubProblemStatistics.SPType.INFEASIBLE);
			} else {
				mIsFeasible[ i ]	= true ;
				updateSP(SubProblemStatistics.SPType.FEASIBLE);
			}
			
		}
		
		
		// An empty list means every station passed. All nbCSs sub-problems are then recorded as
		// one feasible call.
		if ( listAllSubsetOpInConflict.isEmpty() ) {
			updateSP(SubProblemStatistics.SPCallType.FEASIBLE, nbCSs);
			return new SubProblemResultEmpty() ;
		}
		
		updateSP(SubProblemStatistics.SPCallType.INFEASIBLE, nbCSs);
		// One FP cut is counted per conflicting subset. For example, two subsets at one station
		// and one at another count as three.
		updateSPCuts(SubProblemStatistics.SPCut.FP,listAllSubsetOpInConflict.size());
		RouteResultOPConflict resultRouteOPConflict	= getListSetOfRoutes( listAllSubsetOpInConflict , 
																		 listCapacity , 
																		 opRouteData.mapOpRoute , 
																		 data.mRoutesIDMap ) ;
		
		SubProblemResult result	= new SubProblemResult1(resultRouteOPConflict.listSetRoutesInConflict , resultRouteOPConflict.listCapacity) ; 
		
		return result ;
	}
	
	@Override
	public boolean isFeasible(CurrentData data, double timelimit , boolean stopAtFirst	) {
		
		int nbCSs = mInstance.getNbCSs();
		
		CurrentData.OperationRouteData opRouteData	= data.getAllOperationRouteData() ;
		
		List[] operationsAtCS						= sortOperationPerCS(opRouteData.listOperations) ;
		
		int[] capacityCSs							= mInstance.getCapacityCSs() ;
		
		// Unlike separate, this check leaves mIsFeasible and the statistics untouched. With
		// stopAtFirst false every station is still checked, but the returned answer is the same.
		boolean feasibleAll	= true ;
		
		for (int i=0;i<nbCSs;i++){
			
			//Check the capacity
			boolean feasible   = mCheckCSArray[i].isFeasible(operationsAtCS[i], capacityCSs[i]) ;
			if( !feasible ) {
				
				feasibleAll	= false ;
				if ( stopAtFirst )
					return false ;
			}
			
		}
		
		return feasibleAll ;
	}
	
	// *************************************************************
	// *************************************************************
		
	@Override
	public boolean isFeasible(){
		int nbCSs	= mInstance.getNbCSs() ;
		for ( int i = 0 ; i < nbCSs ; i++ ) {
			// Before any separate call the flags hold Java's default false, so this returns false
			// unless there are no stations.
			if ( mIsFeasible[i] == false )
				return false ;
		}
		
		return true ;
	}
	
	// *************************************************************
	// *************************************************************
	
	public boolean isFeasible(List<ChargingOperationTask> operations) {
		int nbCSs = mInstance.getNbCSs();
		
		// Checks an arbitrary list of operations rather than the current data, stopping at the
		// first overloaded station.
		List[] operationsAtCS						= sortOperationPerCS(operations) ;
		
		int[] capacityCSs							= mInstance.getCapacityCSs() ;
		
		for (int i=0;i<nbCSs;i++){
			
			//Check the capacity
			boolean feasible   = mCheckCSArray[i].isFeasible(operationsAtCS[i], capacityCSs[i]) ;
			if( !feasible ) {
				
				return false ;
			}
			
		}
		
		return true ;
	}
	
	// *************************************************************
	// *************************************************************
	
	@Override
	public SolutionBI computeSolution(SolutionBI solution) {
		// The solution is returned unchanged, consistent with getObjectiveValue returning 0.
		return solution ;
	}

	// *************************************************************
	// *************************************************************
	
	@Override
	public double getObjectiveValue() {
		return 0 ;
	}
	
	// *************************************************************
	// *************************************************************
	
	@Override
	public void end() {
		
	}

	// *************************************************************
	// *************************************************************

}
