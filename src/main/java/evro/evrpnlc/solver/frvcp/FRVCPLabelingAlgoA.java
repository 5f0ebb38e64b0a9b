package evro.evrpnlc.solver.frvcp;

import evro.evrpnlc.checker.ConstraintHandler;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.evaluator.EvaluationDelegatesI;
import evro.evrpnlc.solver.pccm.PCCMAlgorithmRoute;

import java.util.List;

/**
 * Abstract class new algorithm type A
 *
 */
public abstract class FRVCPLabelingAlgoA extends FRVCPA {

	/**
	 * Constructor
	 */
	public FRVCPLabelingAlgoA(InstanceEVRPNLC instance, EvaluationDelegatesI evaluator, ConstraintHandler handler, FRVCPCollector collector) {
		super(instance, evaluator, handler, collector);
	}

	@Override
	protected RouteI solveMain(RouteI route) {
		double batteryCapacity = mInstance.getBatteryCapacity();
		double maxSlope = mInstance.getFastestChargingSlope();
		List<Integer> listRouteID = route.getRoute();
		double maxDetourTime = computeMaxAvailableTimeToDetourAndCharge(listRouteID);
		double[] minSoCAtDeparture = computeMinSoCAtDeparture(listRouteID); 
		double[] maxSoCAtArrival = computeMaxSoCAtArrival(listRouteID);
		boolean[] possibleDirectConnection = computePossibleDirectConnection(listRouteID, minSoCAtDeparture,maxSoCAtArrival);
		boolean[][][] possibleCSConnection = computePossibleConnectionToFromCS(listRouteID, minSoCAtDeparture, maxSoCAtArrival);
		boolean[][] possibleCSDetour = computePossibleCSDetour(listRouteID, maxDetourTime, false);
		boolean[][][] possibleCSLink = computePossibleCSLink(listRouteID, maxDetourTime);
			
		// Definition nodes local indices
		int nodeLocalIDDep = 0;
		int nodeLocalIDArr = listRouteID.size() - 1;

		
		// Adjacency list
		Node[] nodes = buildNodes(listRouteID);
		
		List<Integer>[] adjacencyList = computeAdjacencyList(nodes, listRouteID, possibleDirectConnection, possibleCSConnection, possibleCSDetour, possibleCSLink);
		double[][] lbMatrix = computeLB(maxSlope,nodes,listRouteID);
		
		PCCMAlgorithmRoute algo;	
		algo = new PCCMAlgorithmRoute(mInstance, maxSlope, batteryCapacity, nodes, adjacencyList, nodeLocalIDDep, nodeLocalIDArr, 
				lbMatrix[0], lbMatrix[1], lbMatrix[2], lbMatrix[3], lbMatrix[4], lbMatrix[5]);
	
		algo.runMultiObjShortestPathAlgorithm(true, true);
		RouteI optimizedRoute = algo.getOptimizedRoute();
		
	    return optimizedRoute;
	}

	/**
	 * Compute the lower bounds
	 * 0: lower bound on the time to end
	 * 1: lower bound on the energy to end
	 * 2: lower bounds on the time and charging to end
	 * 3: Upper bound on the departure time
	 * 4: Lower bound on the arrival energy
	 * 5: Upper bound on the departure energy
	 * @param maxSlope
	 * @param nodes
	 * @param listNodeID
	 * @return
	 */
	private double[][] computeLB(double maxSlope, Node[] nodes,	List<Integer> listNodeID) {
		int nbNodes = nodes.length;
		int nbCSs = mInstance.getNbCSs();
		double[][] timeMatrix = mInstance.getTimeMatrix();
		double[] processingTime = mInstance.getProcessingTimes();
		double[][] energyMatrix = mInstance.getEnergyMatrix();
		double batteryCapacity = mInstance.getBatteryCapacity();
		double Tmax = mInstance.getTmax();
		
		double[] lbTimeToEndArray = new double[nbNodes];
		double[] lbEnergyToEndArray = new double[nbNodes];
		double[] lbTimeChargeToEndArray = new double[nbNodes];
		
		double[] ubDepTimeArray = new double[nbNodes];
		double[] lbArrEnergyArray = new double[nbNodes];
		double[] ubDepEnergyArray = new double[nbNodes];
		
		int nbNodesInRoute = listNodeID.size();
		double energy = 0;
		double time = 0;
		double timeAndCharge = 0;
		
		int nextID = listNodeID.get(nbNodesInRoute-1);
		for (int i=nbNodesInRoute-2; i >= 0; -- i){
			// Treat the CS copies placed after route position i
			int beginIdx = nbNodesInRoute + i * nbCSs;
			int endIdx = nbNodesInRoute + (i+1) * nbCSs;
			
			for (int j = beginIdx; j < endIdx; ++ j){
				int currentID = nodes[j].getID();
				lbTimeToEndArray[j] = time + timeMatrix[currentID][nextID] + processingTime[nextID];
				lbEnergyToEndArray[j] = energy + energyMatrix[currentID][nextID];				
				lbTimeChargeToEndArray[j] = timeAndCharge + 
							(timeMatrix[currentID][nextID] + processingTime[nextID] + energyMatrix[currentID][nextID] / maxSlope);
			}
			int currentID = listNodeID.get(i);
			time += timeMatrix[currentID][nextID] + processingTime[nextID];
			energy += energyMatrix[currentID][nextID];				
			timeAndCharge +=  timeMatrix[currentID][nextID] + processingTime[nextID] + energyMatrix[currentID][nextID] / maxSlope;
			lbTimeToEndArray[i] = time;
			lbEnergyToEndArray[i] = energy;
			lbTimeChargeToEndArray[i] = timeAndCharge;
			nextID = currentID;
		}
		
		double[] minSoCAtArrival = computeMinEnergyToCS();
		
		for(int i = 0; i < nbNodes; ++ i){
			int currentID = nodes[i].getID();
			double lbEnergyToCharge = lbEnergyToEndArray[i] - batteryCapacity;
			ubDepTimeArray[i] = Tmax - lbTimeToEndArray[i];
			if (lbEnergyToCharge > 0) {
				ubDepTimeArray[i] -= lbEnergyToCharge / maxSlope;
			}
			
			lbArrEnergyArray[i] = minSoCAtArrival[currentID];
			ubDepEnergyArray[i] = batteryCapacity;
		}
		
		double[][] lbMatrix = new double[6][];
		lbMatrix[0] = lbTimeToEndArray;
		lbMatrix[1] = lbEnergyToEndArray;
		lbMatrix[2] = lbTimeChargeToEndArray;
		lbMatrix[3] = ubDepTimeArray;
		lbMatrix[4] = lbArrEnergyArray;
		lbMatrix[5] = ubDepEnergyArray;

		return lbMatrix;
	}
	
	/**
	 * Compute the minimum energy needed to reach any CS (or the depot) from all Nodes
	 * @return
	 */
	private double[] computeMinEnergyToCS(){
		int nbNodes = mInstance.getNbNodes();
		Node[] nodes = mInstance.getNodes();
		double[][] energyMatrix = mInstance.getEnergyMatrix();
		Node[] csNodes = mInstance.getCSNodes();
		
		double[] minEnergyToCSArray = new double[nbNodes];
		
		int depotID = mInstance.getDepotID();
		int nbCSs = mInstance.getNbCSs();
		
		for(int i = 0; i < nbNodes; ++i) {
			int idI = nodes[i].getID();
			double minEnergyToCS = energyMatrix[idI][depotID];
			for(int k = 0; k < nbCSs; ++k){
				int csID = csNodes[k].getID();
				double energy = energyMatrix[idI][csID];
				if (energy < minEnergyToCS) {
					minEnergyToCS = energy;
				}
			}
			minEnergyToCSArray[i] = minEnergyToCS;
		}		
		return minEnergyToCSArray;
	}



	/**
	 * Create all the nodes in the problem and return as list. The nodes are created as follows:
	 * First, all the fixed nodes are copied; second all the CS are copied again and again (for each position but the last)
	 * @param route
	 * @return
	 */
	private Node[] buildNodes(List<Integer> route) {
		int nbNodesInRoute = route.size();
		int nbCSs = mInstance.getNbCSs();
		int nbNodes = nbNodesInRoute + nbCSs * (nbNodesInRoute - 1);	
		// Create the list of nodes in the route
		Node[] nodesInInstance = mInstance.getNodes();
		Node[] nodes = new Node[nbNodes];
		
		for (int i = 0; i < nbNodesInRoute; ++ i){
			nodes[i] = nodesInInstance[route.get(i)];
		}
		
		for (int i = 0; i < nbNodesInRoute -1; ++ i){
			System.arraycopy(mInstance.getCSNodes(), 0, nodes, nbNodesInRoute + i * nbCSs, nbCSs);
		}
		
		return nodes;
	}





	/**
	 * Build the adjacency list of the local nodes
	 * @param nodes
	 * @param listRouteID
	 * @param possibleDirectConnection
	 * @param possibleCSConnection
	 * @param possibleCSDetour
	 * @param possibleCSLink
	 * @return
	 */
	protected abstract List<Integer>[] computeAdjacencyList(Node[] nodes, List<Integer> listRouteID, boolean[] possibleDirectConnection, 
				boolean[][][] possibleCSConnection, boolean[][] possibleCSDetour, boolean[][][] possibleCSLink);

	@Override
	protected abstract String getAlgorithmName();
	
	
}
