/*
 * Produces a giant tour of all customers for SplitHeuristicA. It starts at startingNodeID and
 * repeatedly moves to a random pick among the n unvisited customers nearest to the current one.
 * Nearness is computed once, in the constructor, as the arc's time plus its energy divided by the
 * fastest charging slope.
 */
package evro.evrpnlc.solver.lsSMD.algorithm;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.solver.lsSMD.utilities.TMaxHandler;
import evro.evrpnlc.utilities.randomGenerator.RandomGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NearestNeighborHeuristic extends SplitHeuristicA {

	private final RandomGenerator mRnd;
	/**
	 * For each customer position, all other customer positions ordered from nearest to farthest;
	 * these are positions in getCustomerNodes, not node IDs.
	 */
	private final List<Integer>[] mNearestCustomers;
	private int n;
	
	public NearestNeighborHeuristic(final InstanceEVRPNLC instance,
									final InstanceArgs instanceArgs,
									final TMaxHandler tMaxHandler,
									final FRVCPAlgorithmLSI algo,
									final LongTermMemoryI longTermMemory,
									final RandomGenerator rnd,
									final int n) {
		
		super(instance, instanceArgs, tMaxHandler, algo, longTermMemory);
		mRnd = rnd;
		mNearestCustomers = computeNearestCustomers();
		this.n = n;
	}
	
	private List<Integer>[] computeNearestCustomers() {
		int nbCustomers = mInstance.getNbCustomers();
		List[] n = new List[nbCustomers];
		final double[][] timeMatrix = mInstance.getTimeMatrix();
		final double[][] energyMatrix = mInstance.getEnergyMatrix();
		final double pMax = mInstance.getFastestChargingSlope();
		Node[] customerNodes = mInstance.getCustomerNodes();
		
		for (int i = 0; i < nbCustomers; i++) {
			final int id1 = customerNodes[i].getID();
			n[i] = new ArrayList<>();
			final double[] value = new double[nbCustomers];
			for (int j = 0; j < nbCustomers; j++) {
				if (j != i) {
					n[i].add(j);
					final int id2 = customerNodes[j].getID();
					// The matrices are indexed by node ID, while the lists and value hold customer
					// positions; value[i] stays 0, but i is never in its own list.
					value[j] = timeMatrix[id1][id2] + energyMatrix[id1][id2] / pMax;
				}
			}
			Collections.sort(n[i], new Comparator<Integer>() {

				@Override
				public int compare(final Integer o1, final Integer o2) {
					return Double.compare(value[o1], value[o2]);
				}
			});
		}
		return n;
	}

	@Override
	protected int[] generateTour() {
		int nbCustomers = mInstance.getNbCustomers();
		int[] tour = new int[mInstance.getNbCustomers() + 1];
		
		//Starting node
		int nbC = 0;
		int currentI = startingNodeID;
		// Slot 0 of the tour stays 0 and slots 1..nbCustomers hold customer positions plus one;
		// for example, with 3 customers visited as 1, 0, 2, the tour is [0, 2, 1, 3].
		tour[nbC + 1] = currentI + 1;
		nbC++;
		Set<Integer> set = new HashSet<>();
		set.add(currentI);
		
		//Construction
		while (set.size() < nbCustomers) {
			currentI = getNextCustomer(currentI, set, n);
			
			//Nth node
			tour[nbC + 1] = currentI + 1;
			set.add(currentI);
			nbC++;
		}
		return tour;
	}
	
	private int getNextCustomer(final int currentI, final Set<Integer> set, final int n) {
		List<Integer> neighbors = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			int j = mNearestCustomers[currentI].get(i);
			if (!set.contains(j)) {
				neighbors.add(j);
			}
		}
		// When all n nearest are visited, the scan continues past them to the first unvisited
		// customer, which then becomes the only candidate; for example, with n=2, list [5,2,8] and
		// visited {5,2}, the result is 8.
		int i = n;
		if (neighbors.isEmpty()) {
			while (neighbors.isEmpty() && set.contains(mNearestCustomers[currentI].get(i))) {
				i++;
			}
			neighbors.add(mNearestCustomers[currentI].get(i));
		}
		int idx = mRnd.nextInt(0, neighbors.size() - 1);
		return neighbors.get(idx);
	}
}
