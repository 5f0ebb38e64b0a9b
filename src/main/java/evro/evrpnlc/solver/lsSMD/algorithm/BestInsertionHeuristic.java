/*
 * Builds one ordered tour of all customers by cheapest insertion. generateTour seeds a list with
 * the depot and the starting node, then calls insertNextCustomer until the set of remaining
 * customers is empty, and copies the list without its leading depot into a tour array whose slot 0
 * stays 0.
 */
package evro.evrpnlc.solver.lsSMD.algorithm;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.solver.lsSMD.utilities.TMaxHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BestInsertionHeuristic extends SplitHeuristicA {
	
	public BestInsertionHeuristic(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler, FRVCPAlgorithmLSI algo, LongTermMemoryI longTermMemory) {
		super(instance, instanceArgs, tMaxHandler, algo, longTermMemory);
	}

	@Override
	protected int[] generateTour() {
		int nbCustomers = mInstance.getNbCustomers();

		List<Integer> list = new ArrayList<Integer>();
		int startingNode = startingNodeID;
		/* depot, then starting node */
		list.add(0);
		// The list stores node IDs, used to index nodes, while the set holds customer indices from
		// 0; this is why 1 is added here and the plain index is removed below.
		list.add(startingNode + 1);
		
		Set<Integer> set = new HashSet<>();
		for (int i = 0; i < nbCustomers; i++) {
			set.add(i);
		}
		set.remove(startingNode);
		
		while (!set.isEmpty()) {
			insertNextCustomer(startingNode, set, list);
		}
		
		/* Delete depots from seq */
		int[] tour = new int[mInstance.getNbCustomers()+1];
		// Once the set is empty the list holds the depot plus nbCustomers IDs, so indices 1 to
		// nbCustomers cover every customer.
		for (int i = 1; i <= mInstance.getNbCustomers(); i++) {
			tour[i] = list.get(i);
		}
		
		return tour;
	}
	
	private void insertNextCustomer(int startingNode, Set<Integer> set, List<Integer> list) {
		double[][] timeMatrix = mInstance.getTimeMatrix();
		double[][] energyMatrix = mInstance.getEnergyMatrix();
		double pMax = mInstance.getFastestChargingSlope();
		Node[] customerNodes = mInstance.getCustomerNodes();
		Node[] nodes = mInstance.getNodes();
		
		double detourMin = Double.MAX_VALUE;
		int jMin = -1, iMin = -1;
		
		for (Integer j : set) {
			int id = customerNodes[j].getID();
			// Position i inserts before list element i. Because the list has no closing depot,
			// placing a customer after the last element is never tried.
			for (int i = 1; i < list.size(); i++) {
				int idPred = nodes[list.get(i - 1)].getID();
				int idNext = nodes[list.get(i)].getID();
				// The score is the added time plus the added energy divided by the fastest
				// charging slope; for example, times 4+6-7 = 3 and energies 10+10-12 = 8 with
				// slope 2 give 3 + 4 = 7.
				double detour = (timeMatrix[idPred][id] + timeMatrix[id][idNext] - timeMatrix[idPred][idNext]);
				detour += (energyMatrix[idPred][id] + energyMatrix[id][idNext] - energyMatrix[idPred][idNext])/pMax;
				// A strict comparison keeps the first minimum found when scores tie.
				if (detour < detourMin) {
					detourMin = detour;
					jMin = j;
					iMin = i;
				}
			}
		}
		
		// Inserting at iMin shifts later elements right, and removing jMin shrinks the set, so the
		// loop in generateTour ends.
		list.add(iMin, customerNodes[jMin].getID());
		set.remove(jMin);
	}
}
