package evro.evrpnlc.utilities.benders.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The Benders algorithm component in One tree with relaxation of the master problem
 */
public class BendersRelaxOneTree extends BendersAlgorithmA {

	/**
	 * Constructor
	 * 
	 * @param attributes
	 *            Attributes of Benders
	 */
	public BendersRelaxOneTree(BendersAttributes attributes) {
		super(attributes);
	}

	@Override
	public void solveMain() throws Exception {
		reset();
		mTrackingMetric.trackExecution(BendersLandmark.START);
		solveClassicRelax();
		mTrackingMetric.trackExecution(BendersLandmark.STOP);
	}

	/**
	 * Solve the relaxed master with the classic loop, then the integer master
	 * in one tree keeping the cuts
	 * 
	 * @throws Exception
	 */
	public void solveClassicRelax() throws Exception {
		mProblem.createMasterProblem(mInstance, true, mSolRecorder.getInitSolution(),
			(int) mTrackingMetric.getCPURemainingTime(false));
		mProblem.createSubProblem(mInstance);

		mTrackingMetric.trackExecution(BendersLandmark.RESUME_RELAX);
		System.out.println("//////// Relaxation of the master problem ////////");
		solveClassic(BendersAttributes.BendersRelax.RELAX);
		mTrackingMetric.trackExecution(BendersLandmark.PAUSE_RELAX);
		System.out.println(mTrackingMetric.display());

		System.out.println("//////// Switch to the integer master problem ////////");
		buildNewMaster(mProblem.getMasterProblem().getAllCuts());
		BendersMasterProblemA masterP = mProblem.getMasterProblem();

		// Solve the problem with BC
		mTrackingMetric.resetGap();
		mTrackingMetric.trackExecution(BendersLandmark.RESUME_BC);
		mTrackingMetric.trackExecution(BendersLandmark.RESUME_RMP_BC);
		masterP.solve();
		
		// Update tracking tool
		mTrackingMetric.updateNbNodes(masterP.getNbNodes());
		mTrackingMetric.updateBound(masterP.getBoundValue(), 
			BendersParameters.BENDERS_DIRECTION);	
		
		mTrackingMetric.trackExecution(BendersLandmark.PAUSE_RMP_BC);
		mTrackingMetric.trackExecution(BendersLandmark.PAUSE_BC);

		mProblem.end();
	}
	
	/**
	 * Build a new integer master problem keeping found cuts
	 * @param listCuts the cuts
	 * @throws Exception
	 */
	private void buildNewMaster(List<BendersCutA> listCuts)
			throws Exception {
		BendersCallbackBase callbackBase = new BendersCallbackBase(mProblem, 
					mTrackingMetric, mSolRecorder, mAttributes.getCutAttribute());
		mProblem.createMasterProblem(mInstance, mSolRecorder.getInitSolution(), 
				callbackBase, (int) mTrackingMetric.getCPURemainingTime(false));
		
		mProblem.getMasterProblem().addCuts(listCuts);
	}

	/**
	 * Solve the relaxed master problem with the classic approach
	 * 
	 * @throws Exception
	 */
	protected void solveClassic(BendersAttributes.BendersRelax att) throws Exception {

		mTrackingMetric.resetGap();
		BendersMasterProblemA masterP = mProblem.getMasterProblem();
		BendersSubProblemA subP = mProblem.getSubProblem();
			
		// Master
		while (!mTrackingMetric.isStoppingCriterionReached()
				&& mTrackingMetric.getGapValue() > BendersParameters.GAP_TARGET_RELAX
				&& mTrackingMetric.getNbTimesSPCalled() < BendersParameters.NB_ITERATIONS_RELAX) {

			// Switch to the master problem
			mTrackingMetric.addNewCallToSP();
			mTrackingMetric.trackExecution(BendersLandmark.RESUME_RMP_RELAX);
			int limit = (int) mTrackingMetric.getCPURemainingTime(false);
			if (limit <= 0) {
				return;
			} 

			// Solve the master problem
			SolverStatus masterStatus = masterP.solve();
			if (masterStatus == SolverStatus.INFEASIBLE) {
				throw new RuntimeException("Master problem is infeasible");
			} 

			BendersMasterProblemCurrentStateA masterState = mProblem
					.getMasterProblem().getCurrentState(false);
			final double masterObj = masterState.getObjectiveValue();

			// Stop the tracking of the master problem
			mTrackingMetric.trackExecution(BendersLandmark.PAUSE_RMP_RELAX);
			System.out.println("Master obj = " + masterObj);	
			mTrackingMetric.updateBound(masterObj, BendersParameters.BENDERS_DIRECTION);

			// Switch to the subproblem
			mTrackingMetric.trackExecution(BendersLandmark.RESUME_SP_RELAX);

			// Generate cuts
			List<BendersCutA> listCuts = new ArrayList<>(2);
			limit = (int) mTrackingMetric.getCPURemainingTime(false);
			if (limit <= 0) {
				return;
			}

			listCuts = subP.separateContinuous(masterState, limit, BendersParameters.PERC_VIOLATION_RELAX);
				
			boolean isSubProblemFeasible = mTrackingMetric.updateBendersInfo(listCuts);

			// Add the cuts to the master problem
			masterP.addCuts(listCuts);

			// Stop the tracking of the subproblem
			mTrackingMetric.trackExecution(BendersLandmark.PAUSE_SP_RELAX);

			// Update the best solution
			if (isSubProblemFeasible) {
				if (BendersParameters.UPDATE_SOLUTION_ASAS_FEASIBLE) {
					double newObjective = 0;
					if (BendersParameters.BENDERS_DIRECTION == BendersAttributes.BendersDirection.MAXIMIZATION) {
						newObjective = masterObj
								+ masterState.getSubProblemObjEstimation()
								- subP.getObjectiveValue();
					} else {
						newObjective = masterObj
								- masterState.getSubProblemObjEstimation()
								+ subP.getObjectiveValue();
					}
					mTrackingMetric.updateBestSolutionObjective(newObjective,
							BendersParameters.BENDERS_DIRECTION);
				} else {
					// No cut found: the master solution is optimal for the subproblem
					if (listCuts.isEmpty()) {
						double newObjective = masterObj;
						mTrackingMetric.updateBestSolutionObjective(newObjective,
								BendersParameters.BENDERS_DIRECTION);
					}
				}
			} else {
				System.out.println("Continous subproblem infeasible");
			}
			System.out.println("#It = " + mTrackingMetric.getNbTimesSPCalled()
					+ "\t Gap = " + mTrackingMetric.getGapValue() + " %"
					+ "\t Elapsed time = "
					+ mTrackingMetric.getSolveTime(true) + " ms");
		}
		masterP.disposeModel();	
	}

}
