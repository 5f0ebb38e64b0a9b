package evro.evrpnlc.utilities.benders.base;

/**
 * The current state of the master problem in the classic Benders algorithm
 */
public abstract class BendersMasterProblemCurrentStateA {

	/** Objective value of the master problem */
	private final double mObjectiveValue;
	
	/** Current best objective value due to feasible subproblem */
	private final double mCurrentBestObjectiveValue;
	
	/** Current best bound value */
	private final double mCurrentBestBoundValue;


	/**
	 * Constructor
	 * 
	 * @param objectiveValue the objective value
	 * @param currentBestObjectiveValue the current best objective estimation
	 * @param currentBestBoundValue the current best bound
	 */
	public BendersMasterProblemCurrentStateA(double objectiveValue, double currentBestObjectiveValue, double currentBestBoundValue) {
		mObjectiveValue = objectiveValue;
		mCurrentBestObjectiveValue = currentBestObjectiveValue;
		mCurrentBestBoundValue = currentBestBoundValue;
	}

	/**
	 * Get the objective value of the master problem
	 * @return the objective value
	 */
	public double getObjectiveValue() {
		return mObjectiveValue;
	}

	/**
	 * Get the estimation of the subproblem objective value
	 * 
	 * @return the objective value
	 */
	public abstract double getSubProblemObjEstimation();


	/**
	 * Get the best bound obtained during the resolution
	 * @return the best bound
	 */
	public double getCurrentBestBoundValue() {
		return mCurrentBestBoundValue;
	}

	/**
	 * Get the current best objective value
	 * @return the best objective
	 */
	public double getCurrentBestObjectiveValue() {
		return mCurrentBestObjectiveValue;
	}
}
