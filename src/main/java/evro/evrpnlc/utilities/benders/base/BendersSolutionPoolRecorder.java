package evro.evrpnlc.utilities.benders.base;

import evro.evrpnlc.utilities.benders.data.SolutionBI;

import java.util.ArrayList;
import java.util.List;

/**
 * Store the solution found during a Benders procedure.
 */
public class BendersSolutionPoolRecorder extends BendersSolutionRecorder{

	/** The pool of current solution */
	private final List<SolutionBI> mPoolSolution;

	/**
	 * Constructor
	 * 
	 * @param initSolution
	 *            the initial solution
	 */
	public BendersSolutionPoolRecorder(SolutionBI initSolution) {
		super(initSolution);
		mPoolSolution = new ArrayList<SolutionBI>();
	}

	// -----------------------------------------------
	// CURRENT SOLUTIONS
	// -----------------------------------------------
	
	/** Return the pool of current solutions */
	@Override
	public List<SolutionBI> getSolutionPool() {
		return mPoolSolution;
	}
	
	/**
	 * Add a new solution to the pool
	 * @param sol the solution
	 */
	@Override
	public void addSolutionToPool(SolutionBI sol){
		if(sol==null){
			throw new RuntimeException("The current solution is null");
		}
		mPoolSolution.add(sol);
	}
	
	@Override
	public void reset() {
		super.reset();
		mPoolSolution.clear();
	}
}
