/*
 * Randomizes the Clarke and Wright heuristic by changing the order in which savings pairs are
 * taken. A BitSet holds the indices of pairs not yet used. Each step picks one of the first few
 * remaining indices at random and removes it, and the run ends once every index has been used.
 */
package evro.evrpnlc.solver.lsSMD.algorithm;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.TMaxHandler;
import evro.evrpnlc.utilities.randomGenerator.RandomGenerator;

import java.util.BitSet;

public class ClarkeAndWrightHeuristicRnd extends ClarkeAndWrightHeuristic {
	
	private static final int p = 5;
	
	private final RandomGenerator mRnd;
	private BitSet set;
	
	public ClarkeAndWrightHeuristicRnd(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler, FRVCPAlgorithmLSI algo, RandomGenerator rnd) {
		super(instance, instanceArgs, tMaxHandler, algo);
		mRnd = rnd;
	}

	@Override
	protected void init(int nbPairs) {
		set = new BitSet();
		// Marks every pair index from 0 to nbPairs-1 as still available.
		set.set(0, nbPairs);
	}
	
	@Override
	protected boolean stop(int idx, int nbPairs) {
		// The stop test ignores idx and nbPairs and looks only at whether pairs remain.
		return set.isEmpty();
	}
	
	@Override
	protected int selectNextIdx(int idx) {
		/* Pick randomly among the first p remaining pairs */
		double y = mRnd.nextDouble();
		// With ten pairs left, min(9, 5) is 5 and cc is between 0 and 4. With one left, cc is 0,
		// so that last pair is taken.
		int cc = (int) Math.floor(y*Math.min(set.cardinality()-1, p));
		int id = set.nextSetBit(0);
		for (; id >= 0 && cc > 0; cc--, id = set.nextSetBit(id + 1)) {}
		// Clearing the index keeps it from being picked again.
		set.clear(id);
		return id;
	}
	
}
