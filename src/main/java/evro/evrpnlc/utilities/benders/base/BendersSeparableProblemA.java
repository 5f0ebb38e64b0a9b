package evro.evrpnlc.utilities.benders.base;

import evro.evrpnlc.utilities.benders.data.InstanceBI;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

/**
 * The structure of a Benders separable problem
 */
public abstract class BendersSeparableProblemA {

	/**
	 * Return the master problem
	 * 
	 * @return the master problem
	 */
	public abstract BendersMasterProblemA getMasterProblem();

	/**
	 * Return the sub-problem
	 * 
	 * @return the sub-problem
	 */
	public abstract BendersSubProblemA getSubProblem();

	/**
	 * Create the master problem for classical Benders
	 * 
	 * @param instance
	 *            instance of the problem at hand
	 * @param relax
	 *            relaxed problem if true
	 * @param initSolution
	 *            the initial solution
	 * @param timeLimit
	 *            the time limit
	 * @exception Exception
	 */
	public abstract void createMasterProblem(final InstanceBI instance,
			final boolean relax, SolutionBI initSolution, int timeLimit)
			throws Exception;

	/**
	 * Create the master problem for one tree Benders
	 * 
	 * @param instance
	 *            instance of the problem at hand
	 * @param initSolution
	 *            the initial solution
	 * @param callbackBase
	 *            the Benders callback
	 * @param timeLimit
	 *            the time limit
	 * @exception Exception
	 */
	public abstract void createMasterProblem(InstanceBI instance,
			SolutionBI initSolution, final BendersCallbackBase callbackBase,
			final int timeLimit) throws Exception;

	/**
	 * Create the sub problem
	 * 
	 * @param instance
	 *            instance of the problem at hand
	 * @exception exception
	 */
	public abstract void createSubProblem(InstanceBI instance)
			throws Exception;

	/**
	 * Destructor to call at the end of Benders
	 */
	public void end() {
		this.getMasterProblem().end();
		this.getSubProblem().end();
	}

	/**
	 * Compute the solution from the master and sub-problem
	 * 
	 * @return the final solution
	 */
	public SolutionBI computeSolution() {
		SolutionBI solution = getMasterProblem().computeSolution();
		solution = getSubProblem().computeSolution(solution);
		return solution;
	}
}
