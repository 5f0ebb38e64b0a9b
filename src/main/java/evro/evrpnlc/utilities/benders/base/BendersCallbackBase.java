/*
 * Holds the problem, tracking metric, solution recorder and cut-generation setting that a solver
 * callback shares with the running algorithm. All four are final, set in the constructor and
 * exposed read-only.
 */
package evro.evrpnlc.utilities.benders.base;

import evro.evrpnlc.utilities.benders.base.BendersAttributes.BendersCutGeneration;

public class BendersCallbackBase {

	private final BendersSeparableProblemA mProblem;
	private final BendersTrackingMetric mTrackingMetric;
	private final BendersSolutionRecorder mSolRecorder;
	private final BendersCutGeneration mCutGenerationAttribute;

	/**
	 * Stores the references as given, so the callback and the algorithm work on the same metric
	 * and recorder objects.
	 */
	public BendersCallbackBase(BendersSeparableProblemA problem,
			BendersTrackingMetric trackingMetric,
			BendersSolutionRecorder solRecorder,
			BendersCutGeneration cutGeneration) {
		mProblem = problem;
		mTrackingMetric = trackingMetric;
		mSolRecorder = solRecorder;
		mCutGenerationAttribute = cutGeneration ;
	}

	public BendersSeparableProblemA getProblem(){
		return mProblem;
	}

	public BendersTrackingMetric getTrackingMetric() {
		return mTrackingMetric;
	}

	public BendersSolutionRecorder getSolRecorder() {
		return mSolRecorder;
	}

	public BendersCutGeneration getCutGenerationAttribute() {
		return mCutGenerationAttribute;
	}
	

}
