package evro.evrpnlc.utilities.benders.base;

import evro.evrpnlc.utilities.benders.data.InstanceBI;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

import java.util.List;

/**
 * A classic sub problem in a Benders approach
 */
public abstract class BendersSubProblemA {

	/** Instance of the problem */
	protected InstanceBI mInstance;

	// -------------------------------------------------------------------------
	// VERSATILE METHODS
	// -------------------------------------------------------------------------

	/**
	 * Find Benders cuts from the current master solution
	 * 
	 * @param state
	 *            of the master problem
	 * @param limit
	 *            the time limit
	 * @return valid cuts if the subproblem can be decomposed
	 */
	public abstract List<BendersCutA> separateInteger(
			BendersMasterProblemCurrentStateA state, final double limit);

	/**
	 * Find the continuous cuts from the master
	 * 
	 * @param state
	 *            of the master problem
	 * @param limit
	 *            the time limit
	 * @param percViolation
	 *            percentage of violation of the cuts
	 * @return valid cuts if the subproblem can be decomposed
	 */
	public abstract List<BendersCutA> separateContinuous(
			BendersMasterProblemCurrentStateA state, final double limit,
			final double percViolation);

	/**
	 * Get the objective value
	 * 
	 * @return the objective value
	 */
	public abstract double getObjectiveValue();

	/**
	 * Constructor
	 * 
	 * @param instance
	 *            instance
	 * @throws Exception
	 */
	public BendersSubProblemA(InstanceBI instance) throws Exception {
		mInstance = instance;
	}

	/**
	 * End the sub-problem
	 */
	public abstract void end();

	/**
	 * Compute the sub-problem solution
	 * 
	 * @param currentSolution
	 *            the current solution
	 * @return the final solution
	 */
	public abstract SolutionBI computeSolution(SolutionBI currentSolution);

}
