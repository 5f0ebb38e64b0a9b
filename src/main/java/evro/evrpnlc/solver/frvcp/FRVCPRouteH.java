/*
 * Keeps a route as a list of node IDs plus two lists parallel to it: the energy used since the
 * last charging station (or the start) up to each position, and the energy still needed from each
 * position to the next charging station (or the end). insertRoute loads the nodes and computes
 * both lists in full. insertCSAtPosition then splices a station in, patches only the affected
 * stretch and keeps mCSPositions sorted. The getters turn these sums into state of charge and
 * charging amounts per station, while checkEnergy and checkEnergyFull recompute the sums leg by
 * leg and print them.
 */
package evro.evrpnlc.solver.frvcp;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.NodeType;
import evro.evrpnlc.data.RouteI;

import java.util.ArrayList;
import java.util.List;

public class FRVCPRouteH {

	/**
	 * Supplies node types, the energy matrix and the battery capacity; clones share it.
	 */
	final InstanceEVRPNLC mInstance;
	
	/**
	 * Node IDs in visiting order.
	 */
	List<Integer> mNodes;
	/**
	 * Per position, the energy of the arcs from the nearest charging station before it (or
	 * position 0) up to it; null until insertRoute runs.
	 */
	List<Double> mEnergyFromLastCharge;
	/**
	 * Per position, the energy from it to the next charging station after it or to the last node;
	 * the last entry is 0.
	 */
	List<Double> mEnergyToNextCharge;
	
	/**
	 * Ascending positions in mNodes that hold charging stations; index i here is the csIdxList
	 * used by the getters.
	 */
	List<Integer> mCSPositions;
	
	public FRVCPRouteH(InstanceEVRPNLC instance) {
		mInstance = instance;
		mNodes = new ArrayList<Integer>();
		mCSPositions = new ArrayList<Integer>();
	}
	
	/**
	 * Rebuilds both energy lists from mNodes: the forward pass resets the running sum after a
	 * charging station, and the backward pass resets it before one. For D,a,CS,b,D with arcs
	 * 2,3,4,5 the forward list is [0,2,5,4,9] and the backward list is [5,3,9,5,0]. A station's
	 * own entry therefore holds the leg ending at it in the forward list and the leg starting at
	 * it in the backward list.
	 */
	private void updateInformation() {
		mEnergyFromLastCharge = new ArrayList<Double>();
		mEnergyToNextCharge = new ArrayList<Double>();
		Node[] nodes = mInstance.getNodes();
		double[][] energyMatrix = mInstance.getEnergyMatrix();
		
		int nbNodesInRoute = size();
		
		double energyFromLastCharge = 0;

		for(int k = 0; k < nbNodesInRoute; ++k) {
			int nodeID = mNodes.get(k);
			if (k > 0) {
				
				int predID = mNodes.get(k-1);
				
				if(nodes[predID].getType() == NodeType.CHARGING_STATION) {
					energyFromLastCharge = 0;
				}
				energyFromLastCharge += energyMatrix[predID][nodeID];
				
			}
			mEnergyFromLastCharge.add(energyFromLastCharge);
		}
		
		double energyToNextCharge = 0;
		// The backward pass fills an array first so that the list can then be appended in position
		// order.
		double[] energyToNextChargeArray = new double[nbNodesInRoute];
		for(int k = nbNodesInRoute-1; k >= 0; --k) {
			int nodeID = mNodes.get(k);
			nodeID = mNodes.get(k);
			if (k < nbNodesInRoute -1) {
				int nextID = mNodes.get(k+1);
				if(nodes[nextID].getType() == NodeType.CHARGING_STATION) {
					energyToNextCharge = 0;
				}

				energyToNextCharge += energyMatrix[nodeID][nextID];
				
			}
			energyToNextChargeArray[k] = energyToNextCharge;
		}
		for(int k = 0; k < nbNodesInRoute; ++k) {
			mEnergyToNextCharge.add(energyToNextChargeArray[k]);
		}
	}

	public int size() {
		return mNodes.size();
	}

	public int getNodeAtPosition(int position) {
		return mNodes.get(position);
	}
	

	/**
	 * Appends the route's nodes after any already held, records station positions by their final
	 * index, then recomputes all energy sums.
	 */
	public void insertRoute(RouteI route) {
		int nbNodesInRoute = route.size();
		Node[] nodes = mInstance.getNodes();
		for(int k = 0; k < nbNodesInRoute; ++k) {
			int nodeID = route.getAtPosition(k);
			mNodes.add(nodeID);
			if (nodes[nodeID].getType() == NodeType.CHARGING_STATION) {
				mCSPositions.add(mNodes.size() - 1);
			}
		}

		updateInformation();
	}

	/**
	 * Insert the csNodeID at the given position
	 * @param csNodeID
	 * @param position
	 */
	public void insertCSAtPosition(int csNodeID, int position) {
		int nbCSInRoute = getNbCSs();
		int nbNodes = size();
		// Only positions between two existing nodes are accepted, so the first and last nodes stay
		// fixed and both neighbours exist.
		if (position <= 0 || position >= size()) {
			throw new IllegalArgumentException("Try to insert a CS at position "+position+" size = "+size());
		}
		
		int csListIdx = 0;
		
		// csListIdx becomes the number of stations before position, which is also where the new
		// station goes in mCSPositions.
		while (csListIdx < mCSPositions.size() && mCSPositions.get(csListIdx) < position) {
			++ csListIdx;
		}
		
		Node[] nodes = mInstance.getNodes();
		
		// The stretch to patch runs from the previous station (or the start) to the next station
		// at or after position (or the last node).
		int positionPreviousCS = 0;
		
		if (csListIdx > 0){
			positionPreviousCS =  mCSPositions.get(csListIdx-1);
		}
		
		
		int positionNextCS = nbNodes - 1;
		
		if (csListIdx < nbCSInRoute){
			positionNextCS =  mCSPositions.get(csListIdx);
		}
		
		int predNodeID = getNodeAtPosition(position-1);
		int nextNodeID = getNodeAtPosition(position);
		double[][] energyMatrix = mInstance.getEnergyMatrix();
		
		
		// Entries from the previous station up to position-1 lose the arc pred->next and gain
		// pred->cs, since their next charge is now the new station. For example, take D,a,b,D with
		// arcs 2,3,4 and a station c inserted at position 2 with e(a,c)=1 and e(c,b)=2: the amount
		// removed is 7-1=6, so [9,7] becomes [3,1].
		double energyToRemove = mEnergyToNextCharge.get(position-1) - energyMatrix[predNodeID][csNodeID];
		
		// A negative result sets this flag, which later prints the route and compares it against a
		// full recomputation.
		boolean bizarre = false;
		for(int k = positionPreviousCS; k < position; ++ k){
			double exEnergy = mEnergyToNextCharge.get(k).doubleValue();
			if (exEnergy - energyToRemove < 0) {
				bizarre = true;
				System.out.println("bizarre");
			}
			mEnergyToNextCharge.set(k, exEnergy - energyToRemove);
		}
		
		// Entries from position up to the next station drop everything before the new station and
		// keep the arc cs->next. In the example 5-2=3 is removed, which turns [5,9] into [2,6].
		energyToRemove = mEnergyFromLastCharge.get(position) - energyMatrix[csNodeID][nextNodeID];
		for(int k = position; k <= positionNextCS; ++ k){
			double exEnergy = mEnergyFromLastCharge.get(k);
			if (exEnergy - energyToRemove < 0) {
				bizarre = true;
				System.out.println("positionPreviousCS = "+positionPreviousCS+" positionNextCS = "+positionNextCS);
				System.out.println("bizarre  position = "+k+" dep = "+position+" end = "+positionNextCS);
				System.out.println(this);
			}
			mEnergyFromLastCharge.set(k, exEnergy - energyToRemove);
		}
		
		// The station's own forward entry is the leg ending at it. It adds the predecessor's sum
		// unless that node is itself a station, where the sum restarts. In the example it is
		// 1+2=3.
		double energy = energyMatrix[predNodeID][csNodeID];
		
		if(nodes[predNodeID].getType() != NodeType.CHARGING_STATION) {
			energy += mEnergyFromLastCharge.get(position-1);
		}
		mEnergyFromLastCharge.add(position, energy);
		
		// Its backward entry is the leg starting at it, here 2+4=6, which gives [0,2,3,2,6] and
		// [3,1,6,4,0].
		energy = energyMatrix[csNodeID][nextNodeID];
		if(nodes[nextNodeID].getType() != NodeType.CHARGING_STATION) {
			energy += mEnergyToNextCharge.get(position);
		}
		mEnergyToNextCharge.add(position, energy);
		
		
		
		// Nodes are inserted only after both lists are patched, because the patches read positions
		// as they were before the shift.
		mNodes.add(position, csNodeID);
		mCSPositions.add(csListIdx, position);
		
		int nbCSs = getNbCSs();
		
		// Stations after the new one move one place to the right.
		for(int k = csListIdx+1; k < nbCSs; ++ k) {
			mCSPositions.set(k, mCSPositions.get(k)+1);
		}
		if(bizarre){
			System.out.println(this);
			checkEnergyFull();
		}

	}

	public int getNbCSs() {
		return mCSPositions.size();
	}

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		
		sb.append("--------Route --------\n");
		sb.append("nodes \n"+mNodes+"\n");
		sb.append("energy from last charge \n"+mEnergyFromLastCharge+"\n");
		sb.append("energy to next charge \n"+mEnergyToNextCharge+"\n");
		sb.append("----------------------\n");
		return sb.toString();
	}
	

	public List<Integer> getRoute() {
		return new ArrayList<Integer>(mNodes);
	}

	public int getFirst() {
		return mNodes.get(0);
	}

	public int getLast() {
		return mNodes.get(size()-1);
	}

	/**
	 * Return the charging amount of energy at cs with position csIdxList in the CS list
	 * @param csIdxList: index in the list (e.g., 0 for the first one)
	 * @return
	 */
	public double getChargingAmountLB(int csIdxList) {
		
		// The arrival charge assumes no energy was added at earlier stations: capacity minus every
		// leg up to this station, floored at 0. The amount is the next leg, capped at capacity,
		// minus that charge, floored at 0. With capacity 10, legs of 4 and 3 to stations 0 and 1,
		// and a next leg of 12, station 1 arrives with 3 and gets 10-3=7.
		int csPosition =  mCSPositions.get(csIdxList);
		double socAtArrivalAtCS = mInstance.getBatteryCapacity();
		
		for(int i = 0; i <= csIdxList; ++ i ) {
			int positionCS = mCSPositions.get(i);
			socAtArrivalAtCS -= mEnergyFromLastCharge.get(positionCS);
		}
		
		socAtArrivalAtCS = Math.max(0, socAtArrivalAtCS);
		
		double chargingAmount = Math.min(mEnergyToNextCharge.get(csPosition), mInstance.getBatteryCapacity()) - socAtArrivalAtCS;
		chargingAmount = Math.max(0, chargingAmount);
		
		return chargingAmount;
	}
	

	/**
	 * Return the charging amount of energy at cs with position csIdxList in the CS list
	 * @param csIdxList: index in the list (e.g., 0 for the first one)
	 * @param socAtArrivalAtCS
	 * @return
	 */
	public double getChargingAmountLB(int csIdxList, double socAtArrivalAtCS ) {
		
		int csPosition =  mCSPositions.get(csIdxList);
		// Same as the one-argument version, but the caller supplies the arrival charge.
		double chargingAmount = Math.min(mEnergyToNextCharge.get(csPosition), mInstance.getBatteryCapacity()) - socAtArrivalAtCS;
		
		chargingAmount = Math.max(0, chargingAmount);
		
		return chargingAmount;
	}
	
	
	/**
	 * Return the LB of the soc at arrival at the CS: the battery capacity minus the energy consumed
	 * before each CS up to csIdxList, floored at 0
	 * @param csIdxList
	 * @return
	 */
	public double getSocAtArrivalAtCS(int csIdxList) {
		double socAtArrivalAtCS = mInstance.getBatteryCapacity();
		
		for(int i = 0; i <= csIdxList; ++ i ) {
			int positionCS = mCSPositions.get(i);
			socAtArrivalAtCS -= mEnergyFromLastCharge.get(positionCS);
		}
		
		socAtArrivalAtCS = Math.max(0, socAtArrivalAtCS);
		
		return socAtArrivalAtCS;
	}
	

	/**
	 * Copies each list, so inserting into the clone leaves this route untouched; insertRoute must
	 * have run first, as the energy lists are null before it.
	 */
	public FRVCPRouteH cloneRoute() {
		FRVCPRouteH routeClone = new FRVCPRouteH(mInstance);
		
		routeClone.mNodes = new ArrayList<Integer>(mNodes);
		routeClone.mEnergyFromLastCharge = new ArrayList<Double>(mEnergyFromLastCharge);
		routeClone.mEnergyToNextCharge = new ArrayList<Double>(mEnergyToNextCharge);
		routeClone.mCSPositions = new ArrayList<Integer>(mCSPositions);
		
		return routeClone;
	}

	/**
	 * Prints the energy of each leg ending at a station and of the final leg, summed straight from
	 * the energy matrix.
	 */
	public void checkEnergy() {
		System.out.println("++++ Check ENERGY ++++");
		int nbCSInRoute = getNbCSs();
		double[][] energyMatrix = mInstance.getEnergyMatrix();
		int lastPositionCS = 0;
		for(int k = 0; k < nbCSInRoute; ++ k) {
			double energy = 0;
			int positionCS = mCSPositions.get(k);
			for(int p = lastPositionCS; p < positionCS; ++ p) {
				energy += energyMatrix[getNodeAtPosition(p)][getNodeAtPosition(p+1)];
			}
			System.out.println("energy to CS "+k+" = "+energy);
			lastPositionCS = positionCS;
		}
		
		double energy = 0;
		for(int p = lastPositionCS; p < size()-1; ++ p) {
			energy += energyMatrix[getNodeAtPosition(p)][getNodeAtPosition(p+1)];
		}
		System.out.println("energy to depot = "+energy);
		System.out.println("++++++++++++++++++++");
	}
	

	

	/**
	 * Recomputes both energy lists from scratch and prints them beside the stored ones when any
	 * position differs by more than DECIMAL_PRECISION; the stored lists are not changed.
	 */
	public void checkEnergyFull() {
		List<Double> energyFromLastCharge = new ArrayList<Double>();
		List<Double> energyToNextCharge = new ArrayList<Double>();
		
		int nbCSInRoute = getNbCSs();
		double[][] energyMatrix = mInstance.getEnergyMatrix();
		int lastPositionCS = 0;
		
		// Position 0 starts with no energy used; each leg then adds one cumulative entry per node
		// after its start.
		energyFromLastCharge.add(0.0);
		
		for(int k = 0; k < nbCSInRoute; ++ k) {
			double energy = 0;
			int positionCS = mCSPositions.get(k);
			for(int p = lastPositionCS; p < positionCS; ++ p) {
				energy += energyMatrix[getNodeAtPosition(p)][getNodeAtPosition(p+1)];
				energyFromLastCharge.add(energy);
			}
			
			double energyToNext = energy;
			for(int p = lastPositionCS; p < positionCS; ++ p) {
				energyToNextCharge.add(energyToNext);
				energyToNext -= energyMatrix[getNodeAtPosition(p)][getNodeAtPosition(p+1)];
			}
			lastPositionCS = positionCS;
		}
		
		double energy = 0;
		for(int p = lastPositionCS; p < size()-1; ++ p) {
			energy += energyMatrix[getNodeAtPosition(p)][getNodeAtPosition(p+1)];
			energyFromLastCharge.add(energy);
		}
		
		double energyToNext = energy;
		for(int p = lastPositionCS; p < size()-1; ++ p) {
			energyToNextCharge.add(energyToNext);
			energyToNext -= energyMatrix[getNodeAtPosition(p)][getNodeAtPosition(p+1)];
		}
		// The last node has nothing left to its next charge.
		energyToNextCharge.add(0.0);
		
		boolean display = false;
		for(int p = 0; p < size(); ++ p) {
			if (Math.abs(energyFromLastCharge.get(p) -  mEnergyFromLastCharge.get(p) ) > GlobalParameters.DECIMAL_PRECISION) {
				display = true;
				break;
			}else if (Math.abs(energyToNextCharge.get(p) -  mEnergyToNextCharge.get(p) ) > GlobalParameters.DECIMAL_PRECISION){
				display = true;
				break;
			}
		}
		
		if (display) {
			System.out.println("----------------------------");
			System.out.println("energyFromLastCharge = "+energyFromLastCharge);
			System.out.println("mEnergyFromLastCharge"+ mEnergyFromLastCharge);
			System.out.println("energyToNextCharge = "+ energyToNextCharge);
			System.out.println("mEnergyToNextCharge"+ mEnergyToNextCharge);
			
			
		}
		
	}
}
