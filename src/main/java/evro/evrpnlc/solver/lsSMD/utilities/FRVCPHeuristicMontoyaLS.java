package evro.evrpnlc.solver.lsSMD.utilities;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.checker.ConstraintRouteCharge;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.evaluator.EvaluationDelegatesFactory;
import evro.evrpnlc.evaluator.EvaluationDelegatesI;
import evro.evrpnlc.solver.frvcp.FRVCPHeuristicBaseAlejandro;
import evro.evrpnlc.utilities.Timer;

import java.util.List;

/**
 * Heuristic to solve the Feasible Route Vehicle Charging Scheduling Problem. 
 * This class "unpacks" the matrix and list of feasible detour required by
 * the underlying heuristic.
 *
 */
public class FRVCPHeuristicMontoyaLS implements FRVCPAlgorithmLSI{
	/* **************************************************************** */
	/*   Attributes   */
	/* **************************************************************** */
	private final InstanceEVRPNLC mInstance;
	private final TMaxHandler mTMaxHandler;
	/**
	 * Receives the feasibility tables built in makeFeasible, so the tables and the heuristic must
	 * agree on their shapes and index order.
	 */
	private final FRVCPHeuristicBaseAlejandro mHeuristic;
	/**
	 * One entry per node: the smallest energy needed to reach the depot or any charging station
	 * from it.
	 */
	private final double[] mMinEnergyToCSArray;
	private final Node[] mCSNodes;
	private final double[][] mTimeMatrix;
	private final double[][] mEnergyMatrix;
	private final double[] mProcessingTimes;
	private final double mBatteryCapacity;

	/**
	 * Number of calls to makeFeasible.
	 */
	private int mNbOfRuns;

	/**
	 * Timer
	 */
	private final Timer mTimer;

	/**
	 * Detailed Timer
	 */
	private final Timer mTimerPreprocessing;

	/* **************************************************************** */
	/*   Constructor(s)   */
	/* **************************************************************** */
	public FRVCPHeuristicMontoyaLS(InstanceEVRPNLC instance) {
		this(instance, new TMaxHandler(instance.getTmax()));
	}

	public FRVCPHeuristicMontoyaLS(InstanceEVRPNLC instance, TMaxHandler tMaxHandler) {
		mInstance = instance;
		mTMaxHandler = tMaxHandler;
		mHeuristic = new FRVCPHeuristicBaseAlejandro(instance);

		mTimeMatrix = mInstance.getTimeMatrix();
		mEnergyMatrix = mInstance.getEnergyMatrix();
		mProcessingTimes = mInstance.getProcessingTimes();
		mCSNodes = mInstance.getCSNodes();
		// Must run after mEnergyMatrix and mCSNodes are assigned, since computeMinEnergyToCS reads
		// both.
		mMinEnergyToCSArray = computeMinEnergyToCS();
		mBatteryCapacity = mInstance.getBatteryCapacity();

		mNbOfRuns = 0;

		mTimer = new Timer();
		mTimer.start();
		mTimer.pause();
		mTimerPreprocessing = new Timer();
		mTimerPreprocessing.start();
		mTimerPreprocessing.pause();
	}

	/**
	 * Compute the minimum energy to reach a charging station (or the depot)
	 * from every node.
	 */
	private double[] computeMinEnergyToCS(){
		int nbNodes = mInstance.getNbNodes();
		Node[] nodes = mInstance.getNodes();
		double[] minEnergyToCSArray = new double[nbNodes];
		int depotID = mInstance.getDepotID();
		int nbCSs = mInstance.getNbCSs();

		for(int i = 0; i < nbNodes; i++){
			int idI = nodes[i].getID();
			// The depot is the first candidate, so the value is defined even when the instance has
			// no charging stations.
			double minEnergyToCS = mEnergyMatrix[idI][depotID];
			for(int k =0; k <nbCSs; k++){
				int csID = mCSNodes[k].getID();
				double energy = mEnergyMatrix[idI][csID];
				if(energy < minEnergyToCS){
					minEnergyToCS = energy;
				}
			}
			minEnergyToCSArray[i] = minEnergyToCS;
		}
		return minEnergyToCSArray;
	}

	/* **************************************************************** */
	/*   Methods   */
	/* **************************************************************** */
	/**
	 * Solve the problem of making the route feasible. If this is possible, 
	 * the resulting route is returned, otherwise, this method returns null.
	 *
	 * @param route The route to be made feasible 
	 * @return The feasible route if one can be found, otherwise, null.
	 */
	@Override
	public RouteI makeFeasible(RouteI route) {
		// mTimer covers the whole call; mTimerPreprocessing covers only the feasibility check and
		// the table building.
		mTimer.resume();
		mNbOfRuns++;

		mTimerPreprocessing.resume();
		List<Integer> listRouteID = route.getRoute();
		ConstraintRouteCharge ct = new ConstraintRouteCharge(); 
		// A route already feasible is returned unchanged with only its OF updated. In that case
		// the heuristic is not called.
		boolean isFeasible = ct.checkConstraintDeep(route, mInstance, false, GlobalParameters.PRECISION); 
		if(isFeasible) {
			EvaluationDelegatesI evaluator = EvaluationDelegatesFactory.newEvaluationDelegates();
			double of = evaluator.evaluate(route, mInstance);
			route.setOF(of);
			mTimer.pause();
			mTimerPreprocessing.pause();
			return route;
		}

		// ---------- ---------- ---------- ---------- ---------- 
		// Compute total available detour time
		// to plan the charging
		// ---------- ---------- ---------- ---------- ---------- 

		double maxDetourTime = computeMaxAvailableTimeToDetourAndCharge(listRouteID);

		// ---------- ---------- ---------- ---------- ---------- 
		// Compute the minimum SoC required
		// at the departure of each node
		// ---------- ---------- ---------- ---------- ---------- 

		double[] minSoCAtDeparture = computeMinSoCAtDeparture(listRouteID);

		// ---------- ---------- ---------- ---------- ---------- 
		// Compute possible direct connections to the next node
		// in the route
		// ---------- ---------- ---------- ---------- ---------- 

		boolean[] possibleDirectConnection = computePossibleDirectConnection(listRouteID, minSoCAtDeparture);

		// ---------- ---------- ---------- ---------- ---------- 
		// Compute possible connections from each node to a
		// charging station (index 0) and from the charging
		// station to the next node in the route (index 1)
		// ---------- ---------- ---------- ---------- ---------- 

		boolean[][][] possibleCSConnection = computePossibleConnectionToFromCS(listRouteID, minSoCAtDeparture);

		// ---------- ---------- ---------- ---------- ---------- 
		// Compute which detours involving charging stations
		// are time feasible
		// ---------- ---------- ---------- ---------- ---------- 

		boolean[][] possibleCSDetour = computePossibleCSDetour(listRouteID, maxDetourTime, false);

		// ---------- ---------- ---------- ---------- ---------- 
		// Compute which detours involving the links between
		// charging stations are time feasible
		// ---------- ---------- ---------- ---------- ---------- 

		boolean[][][] possibleCSLink = computePossibleCSLink(listRouteID, maxDetourTime);

		mTimerPreprocessing.pause();

		RouteI optimizedRoute = mHeuristic.solve(route, 
				possibleDirectConnection,
				possibleCSConnection,
				possibleCSDetour, 
				possibleCSLink);

		mTimer.pause();

		return optimizedRoute;
	}

	/**
	 * Computes the time feasible detours of the form: i --> c1 --> c2 --> j, where 
	 * i and j are nodes in the original route (unsorted) and c1 and c2 are charging
	 * stations which are inserted between the node i and the next node j in the 
	 * route.
	 * 
	 * @param route The (possibly) unfeasible route for which a feasible route
	 * is sought
	 * @param maxAvailTime The maximum available slack time that the detour can take
	 * @return For each node in the route (first coordinate), and for each charging
	 * stations that can be inserted between this node and the next node in the
	 * route by means of a detour, if this detour is time feasible then the second
	 * and third coordinates of the returned value for this detour is set to true, 
	 * otherwise, it is returned as false.
	 */
	private boolean[][][] computePossibleCSLink(List<Integer> route, double maxAvailTime){
		int nbNodesInRoute = route.size();
		int nbCSs = mInstance.getNbCSs();

		// Among the nbNodesInRoute there are 
		// nbNodesInRoute - 1 positions where a
		// detour can be inserted
		int nbPossiblePositionForCSs = nbNodesInRoute - 1;

		// One row per gap between consecutive route nodes, so index i means the gap from position
		// i to i + 1.
		boolean[][][] possibleLink = new boolean[nbPossiblePositionForCSs][nbCSs][nbCSs];

		for(int i = 0; i < nbPossiblePositionForCSs; i++){
			int id1 = route.get(i);
			int id2 = route.get(i + 1);

			for(int j = 0; j < nbCSs; j++){
				int idCS1 = mCSNodes[j].getID();

				for(int j2 = 0; j2 < nbCSs; j2++){
					// Pairs using the same station twice are skipped. The station-to-station arc
					// must fit within one full battery.
					if(j2 != j){
						int idCS2 = mCSNodes[j2].getID();
						if(!(mEnergyMatrix[idCS1][idCS2] > mBatteryCapacity)){
							// Extra time compared with the direct arc. Example: i->c1 5, c1->c2 4,
							// c2->j 6, i->j 7 give 5 + 4 + 6 - 7 = 8.
							double detourTime = mTimeMatrix[id1][idCS1] 
									+ mTimeMatrix[idCS1][idCS2]
											+ mTimeMatrix[idCS2][id2] 
													- mTimeMatrix[id1][id2];

							if(detourTime <= maxAvailTime){
								possibleLink[i][j][j2] = true;
							}
						}
					}
				}
			}
		}

		return possibleLink;
	}

	private double computeMaxAvailableTimeToDetourAndCharge(List<Integer> route){
		int nbNodesInRoute = route.size();

		double totalTime = mProcessingTimes[0];

		for(int i = 0; i < (nbNodesInRoute - 1); i++){
			int id1 = route.get(i);
			int id2 = route.get(i + 1);

			// Sums travel and processing times only; charging time is not included, so the slack
			// must cover both the detour and the charging.
			totalTime += mTimeMatrix[id1][id2] + mProcessingTimes[id2];

		}

		// Example: TMax 100 and a route total of 80 leave 20 for detours and charging.
		double maxAvailTime = mTMaxHandler.getTMax() - totalTime;

		return maxAvailTime;
	}

	/**
	 * Computes the time feasible detours from one node i to the next
	 * node j, by means of charging station c.
	 * 
	 * @param route The (possibly) unfeasible route for which a feasible route
	 * is sought
	 * @param maxAvailTime The maximum available slack time that the detour can take
	 * @param onlyOne true if the charging operation costs should be added
	 * @return For each node in the route (first coordinate), and for each charging
	 * stations that can be visited between this node and the next node in the
	 * route by means of a detour, if this detour is time feasible then the second
	 * coordinate of the returned value for this node and charging station 
	 * is set to true, otherwise, it is returned as false.  
	 */
	private boolean[][] computePossibleCSDetour(List<Integer> route, 
			double maxAvailTime,
			boolean onlyOne){
		int nbNodesInRoute = route.size();
		int nbCSs = mInstance.getNbCSs();

		// Among the nbNodesInRoute there are 
		// nbNodesInRoute - 1 positions where a
		// detour can be inserted
		int nbPossiblePositionForCSs = nbNodesInRoute - 1;

		boolean[][] possibleDetour = new boolean[nbPossiblePositionForCSs][nbCSs];

		for(int i = 0; i < nbPossiblePositionForCSs; i++){
			int id1 = route.get(i);
			int id2 = route.get(i + 1);

			for(int j = 0; j < nbCSs; j++){
				int idCS = mCSNodes[j].getID();
				double detourTime = mTimeMatrix[id1][idCS] + mTimeMatrix[idCS][id2]
						- mTimeMatrix[id1][id2];

				// The only call passes false, so charging time is left out. With true, the extra
				// detour energy is charged from an empty battery.
				if(onlyOne){
					double detourEnergy = mEnergyMatrix[id1][idCS] 
							+ mEnergyMatrix[idCS][id2]
									- mEnergyMatrix[id1][id2];
					double chargeTime = mInstance.getChargingTime(mCSNodes[j], 0, detourEnergy, mInstance.getNbDecimals());
					detourTime = detourTime + chargeTime;
				}

				if(detourTime <= maxAvailTime){
					possibleDetour[i][j] = true;
				}
			}
		}

		return possibleDetour;
	}

	/**
	 * Computes the connection, i.e., the direct connection, from one node i
	 * to the next node j in the route.
	 * 
	 * @param listNodeID The unsorted route
	 * @param minSoCAtDeparture Minimum SoC required to be able to come back to
	 * a charging station at the departure of each node of the route
	 * 
	 * @return For each node of the route, if there is a direct connection between 
	 * this node and the next one, then this is true, otherwise, it is false.
	 */
	private boolean[] computePossibleDirectConnection(List<Integer> listNodeID,
			double[] minSoCAtDeparture){
		int nbNodes = listNodeID.size();

		// An empty route makes this size negative, and the allocation throws
		// NegativeArraySizeException.
		boolean[] possible = new boolean[nbNodes - 1];
		for(int i = 0; i < nbNodes - 1; i++){
			int node1ID = listNodeID.get(i);
			int node2ID = listNodeID.get(i + 1);
			// The arc must fit between the reserve kept at i and the reserve needed at j. Example:
			// capacity 100, reserves 10 and 15, and an arc of 70 give 85 <= 90, which passes.
			if(mEnergyMatrix[node1ID][node2ID] + minSoCAtDeparture[i + 1]
					<= mBatteryCapacity - minSoCAtDeparture[i]){
				possible[i] = true;
			}
		}

		return possible;
	}

	/**
	 * Computes a connection from one node i and the next node j
	 * in the route passing by a detour to charging station c.
	 * 
	 * @param listNodeID The unsorted route
	 * @param minSoCAtDeparture Minimum SoC required to be able to come back to
	 * a charging station at the departure of each node of the route
	 * 
	 * @return For each node i of the route and each charging station c, the
	 * third coordinate 0 is true if going from i to c is energy feasible, and
	 * the third coordinate 1 is true if going from c to j is energy feasible.
	 */
	private boolean[][][] computePossibleConnectionToFromCS(List<Integer> listNodeID,
			double[] minSoCAtDeparture){
		int nbNodes = listNodeID.size();
		int nbCSs = mInstance.getNbCSs();
		boolean[][][] possible = new boolean[nbNodes - 1][nbCSs][2];

		for(int i = 0; i < nbNodes - 1; i++){
			int node1ID = listNodeID.get(i);
			int node2ID = listNodeID.get(i + 1);

			for(int k = 0; k < nbCSs; k++){
				int nodeCSID = mCSNodes[k].getID();				
				// Reaching the station must not dip into the reserve required at i.
				if(mEnergyMatrix[node1ID][nodeCSID] <= mBatteryCapacity - minSoCAtDeparture[i]){
					possible[i][k][0] = true;
				}

				// Assumes a full battery when leaving the station; the arc plus the reserve at j
				// must fit in capacity.
				if(mEnergyMatrix[nodeCSID][node2ID] + minSoCAtDeparture[i + 1]
						<= mBatteryCapacity){
					possible[i][k][1] = true;
				}
			}
		}

		return possible;
	}

	/**
	 * Computes the minimum SoC required at the beginning of
	 * each node in the route such that it is feasible (at 
	 * least from the energy point of view) to come back to a
	 * charging station.
	 * 
	 * @param listNodeID The unsorted route
	 * @return The minimum SoC required at the beginning of
	 * each node in the route.
	 */
	private double[] computeMinSoCAtDeparture(List<Integer> listNodeID){
		int nbNodes = listNodeID.size();

		double[] minSoCAtDeparture = new double[nbNodes];

		for(int i = 0; i < nbNodes; i++){
			int nodeID = listNodeID.get(i);
			minSoCAtDeparture[i] = mMinEnergyToCSArray[nodeID];
		}

		return minSoCAtDeparture;
	}

	/**
	 * Get the time spent performing exact evaluation of routes in
	 * miliseconds.
	 */
	public double getTime() {
		return mTimer.readTimeMS();
	}

	/**
	 * Print the time details
	 */
	public void printTime() {
		System.out.println("#Calls to exact evaluation = " + mNbOfRuns);
		System.out.println("Time exact evaluation = " + mTimer.getTimeString(6, true, false));
		System.out.println("Time preprocc= " + mTimerPreprocessing.getTimeString(6, true, false));
	}

	public int getNbOfRuns() {
		return mNbOfRuns;
	}
}
