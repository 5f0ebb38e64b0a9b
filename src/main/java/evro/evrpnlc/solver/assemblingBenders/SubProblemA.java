/*
 * Base for the assembling sub-problems: it keeps the instance, a time limit and optional
 * statistics, and declares the separation and feasibility operations that concrete sub-problems
 * implement. Its helpers map charging operations to the routes that own them, group operations per
 * charging station, and reduce subsets of conflicting operations to distinct route sets. The
 * update methods feed counters into SubProblemStatistics and do nothing when no statistics object
 * was given.
 */
package evro.evrpnlc.solver.assemblingBenders;

import evro.evrpnlc.data.ChargingOperationTask;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SubProblemA {

	protected final InstanceEVRPNLC mInstance;
	/**
	 * Null when built through the two-argument constructor; every update method checks for this
	 * and returns early.
	 */
	protected final SubProblemStatistics mStatistics;
	protected final double mTimeLimit;
	

	public SubProblemA(InstanceEVRPNLC instance,double timeLimit, SubProblemStatistics s) {
		mInstance = instance;
		mStatistics=s;
		mTimeLimit=timeLimit;
	}
	public SubProblemA(InstanceEVRPNLC instance,double timeLimit) {
		this(instance, timeLimit,null);		
	}


	public abstract SubProblemResult separate(CurrentData data,double etaOPt,boolean solveMILPNodes,boolean stopAtFirstCut);
	public abstract boolean isFeasible(CurrentData data, double ub,boolean solveMILPNodes);
	public abstract SolutionBI computeSolution(SolutionBI sol);
	public abstract void end();
	protected abstract double getObjectiveValue();
	protected abstract boolean isFeasible();

	/**
	 * Maps each operation subset to the set of routes it touches and keeps only the first subset
	 * for each distinct route set, together with the capacity at the same index, so listCapacity
	 * must be index-aligned with listSubsetOfOp.
	 */
	protected RouteResultOPConflict getListSetOfRoutes(List<List<ChargingOperationTask>> listSubsetOfOp,List<Integer> listCapacity, Map<ChargingOperationTask, RouteI> mapOpRoute,HashMap<RouteI, Integer> routesIDMap) {

		int nbSubsets = listSubsetOfOp.size();
		List<Set<RouteI>> listSetRoutesInConflict = new ArrayList<>(listSubsetOfOp.size());
		List<Integer> listCapacityNew=new ArrayList<>(listCapacity.size());
		Set<String> setSubsetRoutesInConflict = new HashSet<>();
		for (int k = 0; k < nbSubsets; k++) {
			List<ChargingOperationTask> list = listSubsetOfOp.get(k);
			Set<RouteI> setRoutesInConflict = new HashSet<>();
			List<Integer> listRouteID = new ArrayList<>();
			for (ChargingOperationTask op : list) {
				RouteI route = mapOpRoute.get(op);
				if (setRoutesInConflict.add(route) == true) {
					listRouteID.add(routesIDMap.get(route));
				}
			}
			// Sorting makes the key independent of operation order: routes with IDs 3, 1, 3 give
			// key "1_3_", and a later subset touching routes 1 and 3 gives the same key and is
			// dropped along with its capacity.
			Collections.sort(listRouteID);
			StringBuilder s = new StringBuilder();
			for (int i : listRouteID) {
				s.append(i);
				// The separator keeps IDs apart: without it, route sets {12, 34} and {1, 234}
				// would both read 1234.
				s.append("_");
			}
			if (setSubsetRoutesInConflict.add(s.toString()) == true) {
				listSetRoutesInConflict.add(setRoutesInConflict);
				listCapacityNew.add(listCapacity.get(k));
			}
		}
		return new RouteResultOPConflict(listSetRoutesInConflict, listCapacityNew);
	}

	protected Set<RouteI> getSetOfRoutes(List<ChargingOperationTask> listOp, Map<ChargingOperationTask, RouteI> mapOpRoute) {

		Set<RouteI> setRoutesInConflict = new HashSet<>();
		for (ChargingOperationTask op : listOp) {
			RouteI route = mapOpRoute.get(op);
			setRoutesInConflict.add(route);
		}
		return setRoutesInConflict;
	}

	/**
	 * Buckets operations by local charging-station index and keeps input order within each bucket.
	 * Every station gets a list, which stays empty if the station has no operations, and each
	 * local ID must lie in 0 to getNbCSs minus one.
	 */
	protected List<ChargingOperationTask>[] sortOperationPerCS(List<ChargingOperationTask> operations) {
		int nbCSs = mInstance.getNbCSs();
		List<ChargingOperationTask>[] operationsAtCS = new List[nbCSs];
		for (int i = 0; i < nbCSs; i++) {
			operationsAtCS[i] = new ArrayList<>();
		}
		for (ChargingOperationTask operation : operations) {
			int localCSID = mInstance.getLocalCSID(operation.getNode());
			operationsAtCS[localCSID].add(operation);
		}
		return operationsAtCS;
	}

	/**
	 * The two lists are parallel: the route set at index i goes with the capacity at index i.
	 */
	public class RouteResultOPConflict { // Routes result of conflicting with operations
		final List<Set<RouteI>> listSetRoutesInConflict;
		final List<Integer> listCapacity;

		public RouteResultOPConflict(List<Set<RouteI>> listSetRoutesInConflict, List<Integer> listCapacity) {
			this.listSetRoutesInConflict = listSetRoutesInConflict;
			this.listCapacity = listCapacity;
		}
	}
	
	protected void updateSPCuts(SubProblemStatistics.SPCut cut, int nb) {
		if(mStatistics==null) return;		
		switch (cut) {
		case BENDERS_FEASIBLE:mStatistics.incrementNbBendersFeasibilityCuts(nb);break;
		case BENDERS_OPT:mStatistics.incrementNbBendersOptimalityCuts(nb);break;
		case FP:mStatistics.incrementNbFPCuts(nb);break;
		case NRJ:mStatistics.incrementNbNRJCuts(nb);break;
		}		
	}
	protected void updateSP(SubProblemStatistics.SPType type) {
		if(mStatistics==null) return;
		// Each solved sub-problem is counted before its outcome category is incremented.
		mStatistics.incrementNbSPSolved();
		switch (type) {
		case FEASIBLE:mStatistics.incrementNbSPFeasible();break;
		case INFEASIBLE:mStatistics.incrementNbSPInfeasible();break;
		case FEASIBLE_MOD_OF:mStatistics.incrementNbSPFeasibleModOF();break;
		case INFEASIBLE_APPROX_FP:mStatistics.incrementNbSPInfeasibleApproxFP();break;
		case INFEASIBLE_APPROX_NRJ:mStatistics.incrementNbSPInfeasibleApproxNRJ();break;
		}
	}
	protected void updateSP(SubProblemStatistics.SPCallType type, int nbSPs) {		
		if(mStatistics==null) return;
		// Counts one call and folds nbSPs into the running minimum and maximum of sub-problems per
		// call.
		mStatistics.incrementNbCallsToSP();
		mStatistics.updateNbMinSPInCall(nbSPs);
		mStatistics.updateNbMaxSPInCall(nbSPs);	
		switch (type) {
		case FEASIBLE:mStatistics.incrementNbCallsFeasible();break;
		case INFEASIBLE:mStatistics.incrementNbCallsInfeasible();break;
		case FEASIBLE_MOD_OF:mStatistics.incrementNbCallsFeasibleModOF();break;
		}
	}
}
