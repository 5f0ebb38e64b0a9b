/*
 * Entry point for a Benders decomposition run. The constructors turn the static
 * `BendersParameters` settings into attributes and pick one concrete algorithm. `solve` runs that
 * algorithm, optionally reports to a collector, and turns the tracking metric into a
 * `SolverStatus`. The getters forward to the algorithm, so their results reflect the most recent
 * solve.
 */
package evro.evrpnlc.utilities.benders.base;

import evro.evrpnlc.utilities.benders.data.InstanceBI;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

public class BendersDecomposition {
	private BendersAttributes mAttributes;
	private BendersAlgorithmA mAlgorithm;
	/**
	 * Stays null unless the path constructor is used; in that case `solve` passes this object to
	 * the collector after each run.
	 */
	private BendersCollector mCollector = null;

	public BendersDecomposition(String pathCollector) {
		mAttributes = new BendersAttributes(BendersParameters.BENDERS_STRATEGY, BendersParameters.BENDERS_RELAX, BendersParameters.BENDERS_CUTGENERATION, BendersParameters.BENDERS_DIRECTION);
		buildAlgorithm();
		mCollector = new BendersCollector(pathCollector);
	}

	public BendersDecomposition() {
		mAttributes = new BendersAttributes(BendersParameters.BENDERS_STRATEGY, BendersParameters.BENDERS_RELAX, BendersParameters.BENDERS_CUTGENERATION, BendersParameters.BENDERS_DIRECTION);
		buildAlgorithm();
	}

	/**
	 * The strategy and relax flags choose among four algorithms. For example, ONE_TREE with RELAX
	 * gives `BendersRelaxOneTree`, and CLASSIC with NO gives `BendersClassic`.
	 */
	protected void buildAlgorithm() {
		switch (mAttributes.getStrategyAttribute()) {
		case ONE_TREE:
			if (mAttributes.getRelaxAttribute() == BendersAttributes.BendersRelax.RELAX) {
				mAlgorithm = new BendersRelaxOneTree(mAttributes);
			} else 
				mAlgorithm = new BendersOneTree(mAttributes);
			break;
		case CLASSIC:
			if (mAttributes.getRelaxAttribute() == BendersAttributes.BendersRelax.RELAX) {
				mAlgorithm = new BendersRelaxClassic(mAttributes);
			}else
				mAlgorithm = new BendersClassic(mAttributes);
			break;
		default:
			throw new RuntimeException("Unknown strategy");
		}
	}

	public SolverStatus solve(BendersSeparableProblemA sepProblem, InstanceBI i, SolutionBI initSolution, boolean output, int timeLimit, boolean savePool) throws Exception {
		if (output){
			System.out.println("******* [Benders decomposition] ********");
			System.out.println(mAttributes.toString());
		}
		mAlgorithm.solve(sepProblem,i, initSolution,timeLimit,savePool);
		// Runs after the algorithm returns, so the collector sees the final metric and recorder
		// state of this run.
		if (mCollector!=null)
			mCollector.update(this);
		// The status is read in the configured direction, the same setting the algorithm used to
		// decide which bound the initial solution seeds.
		SolverStatus status = getTrackingMetric().getStatus(mAttributes.getDirection());
		if (output){
			StringBuilder s = new StringBuilder();
			s.append("********** SUMMARY ************\n");
			s.append(getTrackingMetric().display());
			s.append("*****************************\n");
			System.out.println(s.toString());
		}
		return status;
	}
	
	/**
	 * Same run, but with `BendersParameters.SOLVER_TIMELIMIT` as the time limit.
	 */
	public SolverStatus solve(BendersSeparableProblemA sepProblem, InstanceBI i, SolutionBI initSolution, boolean output, boolean savePool) throws Exception {
		return solve(sepProblem, i, initSolution,output, BendersParameters.SOLVER_TIMELIMIT, savePool);
	}
	
	public InstanceBI getInstance() {
		return mAlgorithm.getInstance();
	}

	public BendersAttributes getBendersAttributes() {
		return mAttributes;
	}
	
	public BendersSolutionRecorder getSolutionRecorder(){
		return mAlgorithm.getSolutionRecorder();
	}

	/**
	 * Returns null if called before any solve, since the algorithm creates its metric only inside
	 * `solve`.
	 */
	public BendersTrackingMetric getTrackingMetric() {
		return mAlgorithm.getTrackingMetric();
	}

}
