package evro.evrpnlc.utilities.benders.base;

import evro.evrpnlc.utilities.benders.data.SolutionBI;

import java.util.ArrayList;
import java.util.List;

/**
 * Store the solution found during a Benders procedure.
 */
public class BendersSolutionRecorder {

	/** The initial solution */
	private final SolutionBI mInitSolution;

	/** The current solution */
	private SolutionBI mSolution;

	/**
	 * Constructor
	 * 
	 * @param initSolution
	 *            the initial solution
	 */
	public BendersSolutionRecorder(SolutionBI initSolution) {
		mInitSolution = initSolution;
		mSolution = initSolution;
	}

	// -----------------------------------------------
	// CURRENT SOLUTION
	// -----------------------------------------------

	/**
	 * Return the current solution
	 * 
	 * @return the current solution
	 */
	public SolutionBI getSolution() {
		return mSolution;
	}
	
	/**
	 * Set the current solution
	 * @param sol the current solution
	 */
	public void setSolution(SolutionBI sol){
		if(sol==null){
			throw new RuntimeException("The current solution is null");
		}
		mSolution = sol;
	}

	/**
	 * Return the initial solution
	 * 
	 * @return the initial solution
	 */
	public SolutionBI getInitSolution() {
		return mInitSolution;
	}

	// -----------------------------------------------
	// OTHERS
	// -----------------------------------------------

	/** Reset the solutions */
	public void reset() {
		mSolution = null;
	}

	// -----------------------------------------------
	// DEFAULT METHODS
	// -----------------------------------------------
	/** Return the pool of current solutions */
	public List<SolutionBI> getSolutionPool() {
		List<SolutionBI> pool = new ArrayList<SolutionBI>(1);
		if(mSolution != null){
			pool.add(mSolution);
		}
		return pool;
	}
	
	/**
	 * Add a new solution to the pool
	 * @param sol the solution
	 */
	public void addSolutionToPool(SolutionBI sol){
		return;
	}
}
