/*
 * Runs a classic Benders decomposition loop over the inherited problem, tracking metric and
 * solution recorder. solveMain resets the run and builds the master problem and the subproblem. It
 * then runs solveClassic in integer mode between START and STOP landmarks. Each loop pass solves
 * the master, reads its state, and asks the subproblem for cuts, either integer or continuous. It
 * adds those cuts to the master, updates the incumbent objective and the bound from the master
 * objective, and prints progress. The loop ends on the stopping criterion, on the gap target of
 * its mode, on exhausted time or on a master cutoff.
 */
package evro.evrpnlc.utilities.benders.base;

import evro.evrpnlc.utilities.benders.base.BendersAttributes.BendersDirection;
import evro.evrpnlc.utilities.benders.base.BendersAttributes.BendersRelax;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

import java.util.ArrayList;
import java.util.List;

public class BendersClassic extends BendersAlgorithmA {

	public BendersClassic(BendersAttributes attributes) {
		super(attributes);
	}

	@Override 
	public void solveMain() throws Exception {
		reset();
		// The master gets the recorder's initial solution and the remaining CPU time from
		// getCPURemainingTime(false), truncated to an int by the cast.
		mProblem.createMasterProblem(mInstance, false, mSolRecorder.getInitSolution(), (int) mTrackingMetric.getCPURemainingTime(false));
		mProblem.createSubProblem(mInstance);
		mTrackingMetric.trackExecution(BendersLandmark.START);
		// Integer mode makes the loop compare the gap with GAP_TARGET and separate cuts with
		// separateInteger.
		solveClassic(BendersAttributes.BendersRelax.NO);
		mTrackingMetric.trackExecution(BendersLandmark.STOP);
		mProblem.end();
	}

	protected void solveClassic(BendersAttributes.BendersRelax att) throws Exception {
		// The gap is reset first, so the loop condition does not start from the gap left by an
		// earlier call.
		mTrackingMetric.resetGap();
		BendersMasterProblemA masterP = mProblem.getMasterProblem();
		BendersSubProblemA subProblem = mProblem.getSubProblem();

		// With an att that is neither NO nor RELAX, both gap tests are false and the loop body
		// never runs.
		while (!mTrackingMetric.isStoppingCriterionReached() &&
				((att==BendersAttributes.BendersRelax.NO && mTrackingMetric.getGapValue() > BendersParameters.GAP_TARGET)  ||
				(att==BendersAttributes.BendersRelax.RELAX && mTrackingMetric.getGapValue() > BendersParameters.GAP_TARGET_RELAX))) {

			if(att==BendersRelax.NO){
				mTrackingMetric.trackExecution(BendersLandmark.RESUME_RMP_BC);
			}else{
				mTrackingMetric.trackExecution(BendersLandmark.RESUME_RMP_RELAX);
			}
			
			// The int cast truncates, so a remaining time below one whole unit gives 0 and returns
			// before the iteration is counted.
			int limitS = (int) mTrackingMetric.getCPURemainingTime(false);
			if(limitS<=0){
				return;
			}				
			mTrackingMetric.incrementIterationsNb();
			SolverStatus masterStatus = masterP.solve();
			if (masterStatus==SolverStatus.INFEASIBLE){
				throw new RuntimeException("Master problem has become infeasible");
			}
			if (masterStatus==SolverStatus.CUTOFF){
				// No solution better than the cutoff: the solution given stays the best one
				return;
			}
			 
			if(att==BendersRelax.NO){
				mTrackingMetric.trackExecution(BendersLandmark.PAUSE_RMP_BC);
			}else{
				mTrackingMetric.trackExecution(BendersLandmark.PAUSE_RMP_RELAX);
			}
			
			// The subproblem call is counted before the millisecond deadline check, so a return on
			// exhausted time still counts it.
			mTrackingMetric.addNewCallToSP();	
			List<BendersCutA> listCuts = new ArrayList<BendersCutA>(2);
			BendersMasterProblemCurrentStateA masterState;
			switch(att){
			case NO:				
				mTrackingMetric.trackExecution(BendersLandmark.RESUME_SP_BC);
				// Integer mode reads the master state with true, relaxed mode with false, and each
				// passes its state to its own separation routine.
				masterState = masterP.getCurrentState(true);
				double limitMS = mTrackingMetric.getCPURemainingTime(true);
				if(limitMS<=0){
					return;
				}
				listCuts = subProblem.separateInteger(masterState,limitMS);
				 
				masterP.addCuts(listCuts);
				// Whether the subproblem counts as feasible comes from updateBendersInfo over the
				// returned cuts, not from the subproblem itself.
				boolean isSubProblemFeasible = mTrackingMetric.updateBendersInfo(listCuts);
				
				if (isSubProblemFeasible){
					// This path swaps the master's estimate of the subproblem term for the actual
					// subproblem value. Example: master 100, estimate 30, subproblem 25 gives
					// 100+30-25=105 when maximizing and 100-30+25=95 when minimizing.
					if(BendersParameters.UPDATE_SOLUTION_ASAS_FEASIBLE){
						double newObjective=0;
						if(BendersParameters.BENDERS_DIRECTION == BendersDirection.MAXIMIZATION ){
							newObjective = masterState.getObjectiveValue() + masterState.getSubProblemObjEstimation() - subProblem.getObjectiveValue();
						}else{
							newObjective = masterState.getObjectiveValue() - masterState.getSubProblemObjEstimation() + subProblem.getObjectiveValue();
						}
						// A solution is computed and stored, both in the pool and as the current
						// one, only when the tracker reports that the objective improved.
						if (mTrackingMetric.updateBestSolutionObjective(newObjective,BendersParameters.BENDERS_DIRECTION)){
							SolutionBI newSol = mProblem.computeSolution();
							mSolRecorder.addSolutionToPool(newSol);
							mSolRecorder.setSolution(newSol);
						}
					}else if (listCuts.isEmpty()){
						double newObjective = masterState.getObjectiveValue();
						if (mTrackingMetric.updateBestSolutionObjective(newObjective,BendersParameters.BENDERS_DIRECTION)){
							SolutionBI newSol = mProblem.computeSolution();
							mSolRecorder.addSolutionToPool(newSol);
							mSolRecorder.setSolution(newSol);
						}
					}
				}
				mTrackingMetric.trackExecution(BendersLandmark.PAUSE_SP_BC);
				break;
			case RELAX:
				mTrackingMetric.trackExecution(BendersLandmark.RESUME_SP_RELAX);
				masterState = masterP.getCurrentState(false);
				limitMS = mTrackingMetric.getCPURemainingTime(true);
				if(limitMS<=0){
					return;
				}
				listCuts = subProblem.separateContinuous(masterState,limitMS,BendersParameters.PERC_VIOLATION_RELAX);
				// Relaxed mode ignores the feasibility result and only updates the objective
				// value; it never computes or records a solution.
				mTrackingMetric.updateBendersInfo(listCuts);
				masterP.addCuts(listCuts);
				if(BendersParameters.UPDATE_SOLUTION_ASAS_FEASIBLE){

					double newObjective=0;
					if(BendersParameters.BENDERS_DIRECTION == BendersDirection.MAXIMIZATION ){
						newObjective = masterState.getObjectiveValue() + masterState.getSubProblemObjEstimation() - subProblem.getObjectiveValue();
					}else{
						newObjective = masterState.getObjectiveValue() - masterState.getSubProblemObjEstimation() + subProblem.getObjectiveValue();
					}
					mTrackingMetric.updateBestSolutionObjective(newObjective,BendersParameters.BENDERS_DIRECTION);
				}else if (listCuts.isEmpty()){
					double newObjective = masterState.getObjectiveValue();
					mTrackingMetric.updateBestSolutionObjective(newObjective,BendersParameters.BENDERS_DIRECTION);						
				}
				mTrackingMetric.trackExecution(BendersLandmark.PAUSE_SP_RELAX);
				break;
			default:
				throw new RuntimeException("Unknown Benders relax attribute -> " + att);
			}


			// Every completed pass feeds the master objective into the bound, which together with
			// the incumbent drives the gap tested by the loop.
			double masterObj = masterState.getObjectiveValue();
			mTrackingMetric.updateBound(masterObj,BendersParameters.BENDERS_DIRECTION);
			System.out.println("#It = "+ mTrackingMetric.getNbTimesSPCalled()+"\t Gap = " + mTrackingMetric.getGapValue() + " %\t Elapsed time = " + mTrackingMetric.getSolveTime(true) +" ms");
		}
		// This disposal is reached only when the loop condition fails; every return above exits
		// before it.
		masterP.disposeModel();
	}
}
