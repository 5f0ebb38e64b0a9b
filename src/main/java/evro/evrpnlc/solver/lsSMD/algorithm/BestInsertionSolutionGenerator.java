/*
 * Produces starting solutions by running a best-insertion heuristic from a randomly chosen
 * customer index. Each call picks a new index, hands it to the heuristic, runs it, and records the
 * current iteration on the result through setIteration. The heuristic is built once and reused
 * across calls, so only its starting node changes between runs.
 */
package evro.evrpnlc.solver.lsSMD.algorithm;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.IterationCounter;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.solver.lsSMD.utilities.TMaxHandler;
import evro.evrpnlc.utilities.ls.SolutionLSI;
import evro.evrpnlc.utilities.randomGenerator.RandomGenerator;

public class BestInsertionSolutionGenerator extends RandomSolutionGeneratorEVRPNL {
	
	private final BestInsertionHeuristic mHeuristic;
	
	public BestInsertionSolutionGenerator(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler, FRVCPAlgorithmLSI algo, LongTermMemoryI longTermMemory, RandomGenerator rnd, IterationCounter it) {
		super(instance, instanceArgs, tMaxHandler, algo, longTermMemory, rnd, it);
		// The heuristic is built from the inherited fields, so it shares the instance, time-limit
		// handler, FRVCP algorithm and long-term memory with this generator.
		mHeuristic = new BestInsertionHeuristic(mInstance, mInstanceArgs, mTMaxHandler, mAlgo, mLongTermMemory);
	}
	
	@Override
	public SolutionLSI genSolution() {
		int nbCustomers = mInstance.getNbCustomers();
		int idx = mRnd.nextInt(0, nbCustomers-1);
		mHeuristic.setStartingNodeID(idx);
		// The cast expects the heuristic to return a SolutionCouple, as setIteration is called on
		// it next.
		SolutionCouple sol = (SolutionCouple)mHeuristic.run();
		setIteration(sol);
		return sol;
	}
	
}
