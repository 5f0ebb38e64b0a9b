/*
 * Supplies starting solutions from the savings heuristic through the generator interface of
 * RandomSolutionGeneratorEVRPNL. The random generator is only passed on to the parent.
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

public class ClarkeAndWrightSolutionGenerator extends RandomSolutionGeneratorEVRPNL {
	
	private final ClarkeAndWrightHeuristic mHeuristic;
	
	public ClarkeAndWrightSolutionGenerator(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler, FRVCPAlgorithmLSI algo, LongTermMemoryI longTermMemory, RandomGenerator rnd, IterationCounter it) {
		super(instance, instanceArgs, tMaxHandler, algo, longTermMemory, rnd, it);
		// The heuristic is built once from fields set by the parent constructor and reused by
		// every genSolution call.
		mHeuristic = new ClarkeAndWrightHeuristic(mInstance, mInstanceArgs, mTMaxHandler, mAlgo);
	}
	
	@Override
	public SolutionLSI genSolution() {
		// The cast holds because run returns the SolutionCouple made by buildSolution.
		// setIteration is applied before the couple is returned.
		SolutionCouple sol = (SolutionCouple)mHeuristic.run();
		setIteration(sol);
		return sol;
	}
	
}
