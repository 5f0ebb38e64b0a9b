/*
 * Base class for Benders solution algorithms. `solve` stores the problem and instance, builds a
 * fresh tracking metric and solution recorder, and seeds a bound from any initial solution. It
 * then hands control to the subclass's `solveMain`. The getters and `reset` read this state, so
 * `reset` needs `solve` to have run first.
 */
package evro.evrpnlc.utilities.benders.base;

import evro.evrpnlc.utilities.benders.data.InstanceBI;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

public abstract class BendersAlgorithmA {
	protected InstanceBI mInstance;
	protected BendersAttributes mAttributes;
	protected BendersTrackingMetric mTrackingMetric;
	protected BendersSolutionRecorder mSolRecorder;
	public BendersSeparableProblemA mProblem;

	public BendersAlgorithmA(final BendersAttributes attributes){
		mAttributes = attributes;
	}

	public void solve(BendersSeparableProblemA sepProblem, InstanceBI instance, SolutionBI initSolution, int timeLimit, boolean savePool) throws Exception {
		mProblem = sepProblem;
		mInstance = instance;
		mTrackingMetric = new BendersTrackingMetric(timeLimit);
		// An initial solution's objective is an achievable value. It therefore bounds the optimum
		// from above when minimizing and from below when maximizing.
		if (initSolution != null) {
			if (mAttributes.getDirection().equals(BendersAttributes.BendersDirection.MINIMIZATION)) {
				mTrackingMetric.updateUpperBound(initSolution.getOF());				
			}else{
				mTrackingMetric.updateLowerBound(initSolution.getOF());				
			}
		}
		// `savePool` chooses the pool-keeping recorder. Both recorder kinds start from
		// `initSolution`, which may be null here.
		if (!savePool){			
		    mSolRecorder = new BendersSolutionRecorder(initSolution);
		}else{
			mSolRecorder = new BendersSolutionPoolRecorder(initSolution);
		}
		solveMain();
	}

	public abstract void solveMain() throws Exception;

	public InstanceBI getInstance() {
		return mInstance;
	}

	public BendersTrackingMetric getTrackingMetric() {
		return mTrackingMetric;
	}

	public void reset() {
		mTrackingMetric.reset();
		mSolRecorder.reset();
	}

	public BendersSolutionRecorder getSolutionRecorder() {
		return mSolRecorder;
	} 
}
