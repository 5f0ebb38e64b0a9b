package evro.evrpnlc.utilities.benders.base;

import evro.evrpnlc.utilities.benders.data.InstanceBI;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

import java.util.ArrayList;
import java.util.List;

/**
 * The master problem in a Benders approach
 */
public abstract class BendersMasterProblemA {

	/** Instance of the problem */
	private InstanceBI mInstance;

	/** Feasibility cuts */
	private List<BendersCutA> mFeasibilityCuts;

	/** Optimality cuts */
	private List<BendersCutA> mOptimalityCuts;

	/**
	 * Constructor
	 * 
	 * @param instance
	 *            instance of the problem
	 * @throws Exception
	 */
	public BendersMasterProblemA(InstanceBI instance)
			throws Exception {
		mInstance = instance;
		resetCuts();
	}

	/**
	 * Create the master problem for classical Benders
	 * 
	 * @param relax
	 *            relaxed problem if true
	 * @param initSolution
	 *            the initial solution
	 * @param timeLimit
	 *            the time limit
	 * @throws Exception
	 */
	protected abstract void createMasterProblem(boolean relax,
			SolutionBI initSolution, int timeLimit) throws Exception;

	/**
	 * Create the master problem for one tree Benders
	 * 
	 * @param initSolution
	 *            the initial solution
	 * @param callbackBase
	 *            the Benders callback
	 * @param timeLimit
	 *            the time limit
	 * @throws Exception
	 */
	protected abstract void createMasterProblem(SolutionBI initSolution,
			BendersCallbackBase callbackBase, int timeLimit) throws Exception;

	public InstanceBI getInstance() {
		return mInstance;
	}

	/** Reset the list of cuts */
	public void resetCuts() {
		mFeasibilityCuts = new ArrayList<>();
		mOptimalityCuts = new ArrayList<>();
	}

	/**
	 * Add cuts to the master problem
	 * 
	 * @param listCuts
	 * @throws Exception
	 */
	public void addCuts(List<BendersCutA> listCuts)
			throws Exception {
		for (BendersCutA cut : listCuts) {
			switch (cut.getType()) {
			case FEASIBILITY_CUT:
				if (addFeasibilityCut(cut) == false) {
					throw new RuntimeException("The cut " + cut
							+ " cannot be added as a feasibility cut");
				}
				break;
			case OPTIMALITY_CUT:
				if (addOptimalityCut(cut) == false) {
					throw new RuntimeException("The cut " + cut
							+ " cannot be added as a optimality cut");
				}
				break;
			}
		}
	}

	/**
	 * Add a feasibility cut
	 * 
	 * @param cut
	 *            feasibility cut
	 * @throws exception
	 */
	public boolean addFeasibilityCut(BendersCutA cut) throws Exception {
		mFeasibilityCuts.add(cut);
		return addFeasibilityCutMain(cut);
	}

	/**
	 * Add feasibility cut = HOW
	 * 
	 * @param cut
	 *            feasibility cut
	 * @return true if the cut can be added
	 * @throws exception
	 */
	public abstract boolean addFeasibilityCutMain(BendersCutA cut)
			throws Exception;

	/**
	 * Add optimality cut
	 * 
	 * @param cut
	 *            optimality cut
	 * @throws exception
	 */
	public boolean addOptimalityCut(BendersCutA cut) throws Exception {
		mOptimalityCuts.add(cut);
		return addOptimalityCutMain(cut);
	}

	/**
	 * Add optimality cut = HOW
	 * 
	 * @param cut
	 *            optimality cut
	 * @return true if the cut can be added
	 * @throws exception
	 */
	public abstract boolean addOptimalityCutMain(BendersCutA cut)
			throws Exception;

	/** Return the list of feasibility cuts */
	public List<BendersCutA> getFeasibilityCuts() {
		return mFeasibilityCuts;
	}

	/** Return the list of optimality cuts */
	public List<BendersCutA> getOptimalityCuts() {
		return mOptimalityCuts;
	}

	/**
	 * Return the complete list of all the cuts
	 * 
	 * @return the list of cuts
	 */
	public List<BendersCutA> getAllCuts() {
		List<BendersCutA> listCuts = new ArrayList<>(mFeasibilityCuts);
		listCuts.addAll(mOptimalityCuts);
		return listCuts;
	}

	/**
	 * Solve the master problem
	 * 
	 * @throws Exception
	 * @return the status: optimal, infeasible
	 */
	public abstract SolverStatus solve() throws Exception;

	/**
	 * Get the current state of the master problem
	 * 
	 * @param relax
	 *            the relaxation flag
	 * @return the current state
	 */
	public abstract BendersMasterProblemCurrentStateA getCurrentState(
			boolean relax);

	/**
	 * Compute the master solution
	 * 
	 * @return the solution
	 */
	public abstract SolutionBI computeSolution();

	/**
	 * Export the LP model
	 */
	public abstract void saveLP();

	/**
	 * Dispose the model
	 */
	public abstract void disposeModel();

	/**
	 * Destructor to call at the end of Benders
	 */
	public abstract void end();

	/**
	 * Get the bound value
	 * 
	 * @return the bound
	 */
	public abstract double getBoundValue();

	/**
	 * @return the number of nodes
	 */
	public abstract int getNbNodes();
}
