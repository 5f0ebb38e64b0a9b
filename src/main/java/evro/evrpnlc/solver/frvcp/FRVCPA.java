/*
 * Decides where a route should visit charging stations. The solve entry points can first strip the
 * route's station visits. If the stripped route already passes the charge check, it is returned as
 * it is; otherwise it goes to the subclass's solveMain. The class also offers precomputation
 * helpers that subclasses call on the station-free node list: the time slack under Tmax, bounds on
 * charge at each node, and per-arc boolean tables of which stations or station pairs may be
 * inserted. Every helper reads the same instance matrices, and each indexes arc i as the leg from
 * list position i to position i+1.
 */
package evro.evrpnlc.solver.frvcp;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.checker.ConstraintHandler;
import evro.evrpnlc.checker.ConstraintRouteCharge;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.NodeType;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.evaluator.EvaluationDelegatesI;
import evro.evrpnlc.io.WriterVRPREP;
import evro.evrpnlc.utilities.Timer;

import java.util.List;

public abstract class FRVCPA 
{
	protected static final boolean DISPLAY = false;
	
	protected final InstanceEVRPNLC mInstance;
	protected final EvaluationDelegatesI mEvaluator;
	protected final ConstraintHandler mHandler;
	protected final FRVCPCollector mCollector;
	
	public FRVCPA(	InstanceEVRPNLC 	instance,
					EvaluationDelegatesI evaluator,
					ConstraintHandler 	handler,
					FRVCPCollector		collector)
	{
		mInstance   = instance;
		mEvaluator  = evaluator;
		mHandler 	= handler;
		mCollector 	= collector;
	}

	/**
	 * Returns the route, after any station stripping, when checkNeedOfCS is set and the route
	 * passes the charge check; otherwise returns what solveMain gives. With checkNeedOfCS false,
	 * solveMain always runs, even on a route that needs no charging.
	 */
	public RouteI solve(RouteI routeInitial, boolean removeCS, boolean checkNeedOfCS) 
	{
		RouteI 	routeWCS;
		if(removeCS)
			routeWCS 		= removeVisitsToCS(routeInitial);
		else
			routeWCS 		= routeInitial;
		
		RouteI 	routeOptimized;
		
		if(checkNeedOfCS && isRouteEnergyFeasible(routeWCS))
			routeOptimized = routeWCS;
		else
			routeOptimized = solveMain(routeWCS);
		
		return routeOptimized;
	}
	
	/**
	 * Solves the route without its charging stations, prints a summary line and optionally writes the route.
	 * @param routeInitial
	 * @return the optimized route
	 */
	public RouteI solve(RouteI routeInitial, int idRoute, boolean writeSol) 
	{
		// [1] Initial static parameters
		RouteI 						routeWCS 		= removeVisitsToCS(routeInitial);
		// The timer spans only the feasibility check and solveMain; removing the stations above
		// happens before it starts.
		Timer timer = new Timer();
		timer.start();
		
		// [2] Solve main
		RouteI 	routeOptimized;
		if(isRouteEnergyFeasible(routeWCS))
			routeOptimized = routeWCS;
		else
			routeOptimized 		= solveMain(routeWCS);
		
		timer.stop();
		
		// [7] Collect data
		String instanceName = mInstance.getName();
		String algoName		= getAlgorithmName();
		double evaluation 	= mEvaluator.evaluate(routeOptimized, mInstance, GlobalParameters.PRECISION);
		boolean feasible 	= mHandler.checkConstraintsDeep(routeOptimized, mInstance, true);
		// The summary line is semicolon-separated in this order: instance name, route id,
		// algorithm label, evaluation value, feasibility flag.
		System.out.println(instanceName + ";" + idRoute + ";" + algoName + ";" + evaluation + ";" + feasible );
		
		// [8] Write route
		if(writeSol && routeOptimized!=null)
		{
			// [8.1] Write solution in file
			WriterVRPREP writer = new WriterVRPREP();
			// The file name joins the solutions folder, algorithm label, instance name and route
			// id, so different algorithms run on the same route write to distinct files.
			writer.write(GlobalParameters.SOLUTIONS_FOLDER + "route_" + getAlgorithmName() + "_" + mInstance.getName() + "_" + idRoute + ".xml", mInstance, routeOptimized, idRoute);
		}
		
		return routeOptimized;
	}

	/**
	 * Tests only the route-charge constraint, not the handler's full set, so a route accepted here
	 * can still fail other constraints.
	 */
	private boolean isRouteEnergyFeasible(RouteI route) 
	{
		ConstraintRouteCharge ct 		= new ConstraintRouteCharge();
		boolean isFeasible 				= ct.checkConstraintDeep(route,mInstance,false,GlobalParameters.PRECISION);
		return isFeasible;
	}

	/**
	 * Reads the route position by position and passes each node not typed as a charging station to
	 * insert(nodeID, 0, 0) on a new RouteArray; the input route is only read.
	 */
	private RouteI removeVisitsToCS(RouteI route) 
	{
		RouteArray routeWCS				= new RouteArray();
		int nbNodesVisited 				= route.size();
		Node[] nodes 					= mInstance.getNodes();
		for(int i = 0 ; i < nbNodesVisited ; i++)
		{
			int nodeID 	= route.getAtPosition(i);
			if(nodes[nodeID].getType()!=NodeType.CHARGING_STATION)
				routeWCS.insert(nodeID, 0, 0);
		}
		return routeWCS;
	}
	
	/**
	 * Counts nodes typed as charging stations, returning -1 for a null route so that a missing
	 * route differs from one with zero stations.
	 */
	private int getNbCSs(RouteI route)
	{
		if(route == null)
		{
			return -1;
		}
		else
		{
			int nbCSs = 0;
			List<Integer> listNodesID = route.getRoute();
			for(int i = 0 ; i < listNodesID.size() ; i++)
			{
				if(mInstance.getNode(listNodesID.get(i)).getType() == NodeType.CHARGING_STATION)
				{
					nbCSs++;
				}
			}
			return nbCSs;
		}
	}

	/**
	 * Called by both solve methods whenever the station-free route is not already charge-feasible,
	 * or when checkNeedOfCS skips that test.
	 */
	protected abstract RouteI solveMain(RouteI route);
	
	protected abstract String getAlgorithmName();

	// For each arc of the route, marks the ordered pairs of distinct charging stations that can be chained within the available time
	protected boolean[][][] computePossibleCSLink(List<Integer> listNodeID, double maxAvailTime)
	{
		double[][]	energyMatrix 			= mInstance.getEnergyMatrix();
		double		batteryCapacity			= mInstance.getBatteryCapacity();
		double[][] 	timeMatrix 				= mInstance.getTimeMatrix();
		int			nbNodesInRoute			= listNodeID.size();
		int 		nbCSs					= mInstance.getNbCSs();
		// A list of n nodes has n-1 arcs. The result is indexed [arc][first station][second
		// station] by position in getCSNodes, not by node ID.
		int 		nbPossiblePositionForCSs= nbNodesInRoute - 1;
		Node[]		csNodes					= mInstance.getCSNodes();
		boolean[][][] possibleLink			= new boolean[nbPossiblePositionForCSs][nbCSs][nbCSs];

		for(int i =  0 ; i < nbPossiblePositionForCSs ; i++)
		{
			int id1 = listNodeID.get(i);
			int id2 = listNodeID.get(i+1);
			for(int j = 0 ; j < nbCSs ; j++)
			{
				int idCS1 = csNodes[j].getID();
				for(int j2 = 0 ; j2 < nbCSs ; j2++)
				{
					if(j2 != j)
					{
						int idCS2 = csNodes[j2].getID();
						// A pair is rejected when driving between the two stations takes more
						// energy than the battery holds.
						if(energyMatrix[idCS1][idCS2] > batteryCapacity)
							continue;
						// Extra travel from replacing id1->id2 with id1->CS1->CS2->id2; for
						// example, legs of 4, 6 and 5 against a direct 8 give 4+6+5-8 = 7.
						// Charging time is not counted here.
						double detourTime = (timeMatrix[id1][idCS1] + timeMatrix[idCS1][idCS2] + timeMatrix[idCS2][id2] - timeMatrix[id1][id2]);
						if(detourTime <= maxAvailTime)
						{
							possibleLink[i][j][j2] = true;
						}
					}
				}
			}
		}
		return possibleLink;
	}

	/**
	 * Stores isCSStrictlyFaster for every ordered pair of distinct stations, indexed by position
	 * in getCSNodes; the diagonal stays false.
	 */
	@SuppressWarnings("unused")
	private boolean[][] computeFasterMatrix() 
	{
		int nbCSs 					= mInstance.getNbCSs();
		boolean[][] fasterMatrix	= new boolean[nbCSs][nbCSs];
		Node[] csNodes				= mInstance.getCSNodes();
		for(int j = 0 ; j < nbCSs ; j++)
		{
			for(int j2 = 0 ; j2 < nbCSs ; j2++)
			{
				if(j != j2)
					fasterMatrix[j][j2] = mInstance.isCSStrictlyFaster(csNodes[j], csNodes[j2]);
			}
		}
		return fasterMatrix;
	}

	/**
	 * Starts from processingTimes[0] and adds, for each arc, its travel time plus the processing
	 * time of its arrival node. For example, Tmax 40 with arcs of 10 and 15, processing 5 at the
	 * middle node and 0 elsewhere gives 40-(0+10+5+15+0) = 10. The result is negative when the
	 * route already exceeds Tmax.
	 */
	protected double computeMaxAvailableTimeToDetourAndCharge(List<Integer> listNodeID) 
	{
		double[][] 	timeMatrix 	= mInstance.getTimeMatrix();
		double[] 	processingTimes	= mInstance.getProcessingTimes();
		double 		tMax 		= mInstance.getTmax();
		int			nbNodesInRoute	= listNodeID.size();
		double 		totalTime		= processingTimes[0];

		for(int i = 0 ; i < nbNodesInRoute - 1 ; i++)
		{
			int id1 = listNodeID.get(i);
			int id2 = listNodeID.get(i+1);
			totalTime 		= totalTime + timeMatrix[id1][id2] + processingTimes[id2];
		}
		double maxAvailTime = tMax - totalTime;
		return maxAvailTime;
	}

	/**
	 * Marks, per arc, each single station whose detour fits within maxAvailTime; the result is
	 * indexed [arc][station position].
	 */
	protected boolean[][] computePossibleCSDetour(List<Integer> listNodeID, double maxAvailTime, boolean onlyOne) 
	{
		Node[] csNodes							= mInstance.getCSNodes();
		double[][] 	timeMatrix 					= mInstance.getTimeMatrix();
		double[][]	energyMatrix 				= mInstance.getEnergyMatrix();
		int			nbNodesInRoute				= listNodeID.size();
		int			nbCSs						= mInstance.getNbCSs();
		int			nbPossiblePositionForCSs	= nbNodesInRoute-1;
		boolean[][] possibleDetour 				= new boolean[nbPossiblePositionForCSs][nbCSs];

		for(int i = 0 ; i < nbPossiblePositionForCSs ; i++)
		{
			int id1 = listNodeID.get(i);
			int id2 = listNodeID.get(i+1);
			for(int j = 0 ; j < nbCSs ; j++)
			{
				int idCS 	= csNodes[j].getID();
				// Check with time
				double detourTime = (timeMatrix[id1][idCS] + timeMatrix[idCS][id2] - timeMatrix[id1][id2]);
				// With onlyOne true, the detour time also includes the value getChargingTime
				// returns for that station with start 0 and the detour's extra energy. With
				// onlyOne false, only the travel detour is tested.
				if(onlyOne)
				{
					// Check with energy
					double detourEnergy = (energyMatrix[id1][idCS] + energyMatrix[idCS][id2] - energyMatrix[id1][id2]);
					double chargeTime = mInstance.getChargingTime(csNodes[j], 0, detourEnergy, mInstance.getNbDecimals());
					detourTime += chargeTime;
				}
				
				if(detourTime <= maxAvailTime)
					possibleDetour[i][j] = true;
			}
		}
		return possibleDetour;
	}

	/**
	 * An arc is drivable without a station when its energy plus the next node's minimum departure
	 * charge fits within the current node's maximum charge. For example, 20 + 15 = 35 <= 40 marks
	 * it true.
	 */
	protected boolean[] computePossibleDirectConnection(List<Integer> listNodeID, double[] minSoCAtDeparture, double[] maxSoCAtArrival)
	{
		int nbNodes								= listNodeID.size();
		double[][] energyMatrix 				= mInstance.getEnergyMatrix();
		boolean[] possible						= new boolean[nbNodes-1];
		for(int i = 0 ; i < nbNodes - 1 ; i++)
		{
			int node1ID 						= listNodeID.get(i);
			int node2ID 						= listNodeID.get(i+1);
			if(energyMatrix[node1ID][node2ID] + minSoCAtDeparture[i+1] <= maxSoCAtArrival[i])
			{
				possible[i] = true;
			}
		}
		return possible;
	}

	/**
	 * For each arc and station, slot 0 is true when the arc's start can reach the station within
	 * its maximum charge. Slot 1 is true when leaving the station with a full battery still
	 * arrives at the next node with at least that node's minimum departure charge.
	 */
	protected boolean[][][] computePossibleConnectionToFromCS(List<Integer> listNodeID, double[] minSoCAtDeparture, double[] maxSoCAtArrival)
	{
		int nbNodes 					= listNodeID.size();
		int nbCSs						= mInstance.getNbCSs();
		Node[] csNodes					= mInstance.getCSNodes();
		double batteryCapacity 			= mInstance.getBatteryCapacity();
		double[][] energyMatrix 		= mInstance.getEnergyMatrix();
		boolean[][][] possible 			= new boolean[nbNodes - 1][nbCSs][2];
		
		for(int i = 0 ; i < nbNodes - 1 ; i++)
		{
			int node1ID 				= listNodeID.get(i);
			int node2ID 				= listNodeID.get(i+1);
			for(int k = 0 ; k < nbCSs ; k++)
			{
				int nodeCSID = csNodes[k].getID();
				if(energyMatrix[node1ID][nodeCSID] <= maxSoCAtArrival[i])
				{
					possible[i][k][0] = true;
				}
				if(batteryCapacity - energyMatrix[nodeCSID][node2ID] >= minSoCAtDeparture[i+1])
				{
					possible[i][k][1] = true;
				}
			}
		}
		return possible;
	}
	

	/**
	 * For each node, takes the least energy needed to reach any station or the depot, starting
	 * from battery capacity; departing with less leaves none of them reachable.
	 */
	protected double[] computeMinSoCAtDeparture(List<Integer> listNodeID) 
	{
		int nbNodes 				= listNodeID.size();
		Node[] csNodes				= mInstance.getCSNodes();
		Node depot 					= mInstance.getDepotNode();
		double[][] energyMatrix 	= mInstance.getEnergyMatrix();
		double batteryCapacity		= mInstance.getBatteryCapacity();
		int nbCSs					= mInstance.getNbCSs();
		double[] minSoCAtDeparture 	= new double[nbNodes];
		
		for(int i = 0 ; i < nbNodes ; i++)
		{
			int nodeID 			= listNodeID.get(i);
			double minEnergy 	= batteryCapacity;
			for(int l = 0 ; l < nbCSs ; l++)
			{
				if(energyMatrix[nodeID][csNodes[l].getID()] < minEnergy)
					minEnergy = energyMatrix[nodeID][csNodes[l].getID()];
			}
			if(energyMatrix[nodeID][depot.getID()] < minEnergy)
				minEnergy = energyMatrix[nodeID][depot.getID()];
			minSoCAtDeparture[i] = minEnergy;
		}
		return minSoCAtDeparture;
	}
	
	/**
	 * Mirrors the method above on incoming legs: battery capacity minus the cheapest energy from
	 * any station or the depot into the node. A vehicle arriving from one of those cannot have
	 * more, so capacity 100 with a cheapest inbound leg of 30 gives 70.
	 */
	protected double[] computeMaxSoCAtArrival(List<Integer> listNodeID) 
	{
		int nbNodes 				= listNodeID.size();
		Node[] csNodes				= mInstance.getCSNodes();
		Node depot 					= mInstance.getDepotNode();
		double[][] energyMatrix 	= mInstance.getEnergyMatrix();
		double batteryCapacity		= mInstance.getBatteryCapacity();
		int nbCSs					= mInstance.getNbCSs();
		double[] maxSoCAtDeparture 	= new double[nbNodes];
		
		for(int i = 0 ; i < nbNodes ; i++)
		{
			int nodeID 			= listNodeID.get(i);
			double minEnergy 	= batteryCapacity;
			for(int l = 0 ; l < nbCSs ; l++)
			{
				if(energyMatrix[csNodes[l].getID()][nodeID] < minEnergy)
					minEnergy = energyMatrix[csNodes[l].getID()][nodeID];
			}
			if(energyMatrix[depot.getID()][nodeID] < minEnergy)
				minEnergy = energyMatrix[depot.getID()][nodeID];
			maxSoCAtDeparture[i] = batteryCapacity - minEnergy;
		}
		return maxSoCAtDeparture;
	}
}
