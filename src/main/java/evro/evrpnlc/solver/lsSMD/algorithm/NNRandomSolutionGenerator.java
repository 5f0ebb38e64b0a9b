/*
 * Builds each starting solution by running a NearestNeighborHeuristic from a randomly chosen
 * customer. It then stamps the resulting routes with the current iteration through the base class.
 * The value n is passed on as the number of nearest candidates the heuristic draws from.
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

public class NNRandomSolutionGenerator extends RandomSolutionGeneratorEVRPNL {

	private final NearestNeighborHeuristic mHeuristic;
	
	public NNRandomSolutionGenerator(final InstanceEVRPNLC instance,
							final InstanceArgs instanceArgs,
							final TMaxHandler tMaxHandler,
							final FRVCPAlgorithmLSI algo,
							final LongTermMemoryI longTermMemory,
							final RandomGenerator rnd,
							final IterationCounter it,
							final int n) {
		
		super(instance, instanceArgs, tMaxHandler, algo, longTermMemory, rnd, it);
		
		mHeuristic = new NearestNeighborHeuristic(mInstance, mInstanceArgs, mTMaxHandler, mAlgo, mLongTermMemory, mRnd, n);
	}
	
	@Override
	public SolutionLSI genSolution() {
		int nbCustomers = mInstance.getNbCustomers();
		// A customer position between 0 and nbCustomers-1; the heuristic adds one when it writes
		// the position into the tour.
		int idx = mRnd.nextInt(0, nbCustomers - 1);
		mHeuristic.setStartingNodeID(idx);
		// The cast assumes the heuristic's run returns a SolutionCouple, which setIteration needs
		// as well.
		SolutionCouple sol = (SolutionCouple) mHeuristic.run();
		setIteration(sol);
		return sol;
	}
}
