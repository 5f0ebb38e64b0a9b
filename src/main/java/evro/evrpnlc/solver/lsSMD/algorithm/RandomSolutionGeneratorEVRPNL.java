/*
 * Base for starting-solution generators. It holds the instance, its arguments, the TMaxHandler,
 * the FRVCP algorithm, the long-term memory, the random generator and the iteration counter for
 * subclasses. Its setIteration lets a subclass stamp each route of a generated solution's second
 * part with the counter's iteration minus one.
 */
package evro.evrpnlc.solver.lsSMD.algorithm;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.IterationCounter;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.solver.lsSMD.utilities.TMaxHandler;
import evro.evrpnlc.utilities.ls.SolutionLSGeneratorI;
import evro.evrpnlc.utilities.ls.SolutionLSI;
import evro.evrpnlc.utilities.randomGenerator.RandomGenerator;

import java.util.List;

public abstract class RandomSolutionGeneratorEVRPNL implements SolutionLSGeneratorI {

	protected final RandomGenerator mRnd;

    protected final InstanceEVRPNLC mInstance;
    protected final InstanceArgs mInstanceArgs;
	protected final TMaxHandler mTMaxHandler;
	protected final LongTermMemoryI mLongTermMemory;
	protected final FRVCPAlgorithmLSI mAlgo;

	/**
	 * Read when setIteration runs, so routes get the counter's value at that moment, not at
	 * construction.
	 */
	private final IterationCounter mIt;

	public RandomSolutionGeneratorEVRPNL(final InstanceEVRPNLC instance,
										 final InstanceArgs instanceArgs,
										 final TMaxHandler tMaxHandler,
										 final FRVCPAlgorithmLSI algo,
										 final LongTermMemoryI longTermMemory,
										 final RandomGenerator rnd,
										 final IterationCounter it) {
		mInstance = instance;
		mInstanceArgs = instanceArgs;
		mTMaxHandler = tMaxHandler;

		mLongTermMemory = longTermMemory;
		mAlgo = algo;
		mRnd = rnd;
		mIt = it;
	}
	
	private int getIteration() {
		return mIt.getIteration();
	}
	
	protected void setIteration(final SolutionLSI solution) {
		// Only SolutionCouple results are supported; the couple's first solution is left
		// untouched.
		SolutionCouple sol = (SolutionCouple) solution;
		List<RouteLS> routes = sol.getSolution2().getListRoutes();
		for (RouteLS route : routes) {
			route.setIteration(getIteration() - 1);
		}
	}
}
