/*
 * Solves a Benders decomposition in one branch-and-cut tree: the master problem is built with a
 * callback holding the problem, metric, recorder and cut settings, solved once, and its node count
 * and bound are recorded before release.
 */
package evro.evrpnlc.utilities.benders.base;

/**
 * The Benders algorithm component based on 1 tree
 */
public class BendersOneTree extends BendersAlgorithmA {

	/**
	 * Constructor
	 * 
	 * @param attributes
	 *            Attributes of Benders
	 */
	public BendersOneTree(BendersAttributes attributes) {
		super(attributes);
	}

	@Override
	public void solveMain() throws Exception {
		reset();
		
		BendersCallbackBase callbackBase = new BendersCallbackBase(mProblem,
				mTrackingMetric, mSolRecorder, mAttributes.getCutAttribute());
		// The remaining CPU time is cast to int, dropping any fraction.
		mProblem.createMasterProblem(mInstance,
				mSolRecorder.getInitSolution(), callbackBase,
				(int) mTrackingMetric.getCPURemainingTime(false));
		mProblem.createSubProblem(mInstance);

		
		mTrackingMetric.trackExecution(BendersLandmark.START);
		mTrackingMetric.trackExecution(BendersLandmark.RESUME_BC);
		mTrackingMetric.trackExecution(BendersLandmark.RESUME_RMP_BC);
		
		BendersMasterProblemA masterP = mProblem.getMasterProblem();
		// No outer loop follows, so this call is the whole solve.
		masterP.solve();
		
		// Update tracking tool
		mTrackingMetric.updateNbNodes(masterP.getNbNodes());
		mTrackingMetric.updateBound(masterP.getBoundValue(), 
			BendersParameters.BENDERS_DIRECTION);		
		
		mTrackingMetric.trackExecution(BendersLandmark.STOP);

		// Called after STOP, so release time stays outside the tracked run.
		mProblem.end();
	}
}
