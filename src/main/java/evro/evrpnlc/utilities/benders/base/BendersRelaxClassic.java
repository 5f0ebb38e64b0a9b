package evro.evrpnlc.utilities.benders.base;

import java.util.List;

/**
 * The Classic Benders algorithm with relaxation of the master problem
 */
public class BendersRelaxClassic extends BendersClassic {

	/**
	 * Constructor
	 * 
	 * @param attributes
	 *            Attributes of Benders
	 */
	public BendersRelaxClassic(BendersAttributes attributes) {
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
	 * Solve the relaxed master first, then the integer master keeping the cuts
	 * 
	 * @throws Exception
	 */
	public void solveClassicRelax() throws Exception {
		
		// Create the first problems
		mProblem.createMasterProblem(mInstance, true, mSolRecorder.getInitSolution(), 
			(int) mTrackingMetric.getCPURemainingTime(false));
		mProblem.createSubProblem(mInstance);
		
		// Solve the relaxation of the master
		solveClassic(BendersAttributes.BendersRelax.RELAX);
		System.out.println(mTrackingMetric.display()); 
		System.out.println("------- Switch to integer master problem -------");

		// Create the new integer master
		buildNewMaster(mProblem.getMasterProblem().getAllCuts());
		
		// Solve the integer master
		solveClassic(BendersAttributes.BendersRelax.NO);
	}

	/**
	 * Build a new integer master problem keeping found cuts
	 * @param listCuts the cuts
	 * @throws Exception
	 */
	private void buildNewMaster(List<BendersCutA> listCuts)
			throws Exception {
		mProblem.createMasterProblem(mInstance, false,
				mSolRecorder.getInitSolution(),
				(int) mTrackingMetric.getCPURemainingTime(false));
		mProblem.getMasterProblem().addCuts(listCuts);
	}
}
