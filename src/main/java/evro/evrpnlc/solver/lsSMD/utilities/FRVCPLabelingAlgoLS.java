/*
 * Takes a route given as a list of node IDs and looks for charging-station visits to insert
 * between its consecutive nodes. It builds a layered graph and runs a PCCMAlgorithmRoute labeling
 * search over it. Each call to makeFeasible or getOF first filters, for each gap between positions
 * i and i+1, the direct arc, the arcs into and out of each station, single-station detours and
 * ordered station pairs by energy and time. From those flags it builds the node array, the
 * adjacency lists and six per-node bound arrays. The per-node minimum energy to the depot or a
 * station is computed once and shared by all calls, along with the tMax source and the timing
 * counters.
 */
package evro.evrpnlc.solver.lsSMD.utilities;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.solver.pccm.PCCMAlgorithmRoute;
import evro.evrpnlc.utilities.Timer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of a labeling algorithm that solves the FRVCP in the local
 * search.
 */
public class FRVCPLabelingAlgoLS implements FRVCPAlgorithmLSI
{
	private final InstanceEVRPNLC mInstance;
	/**
	 * Supplies tMax for routes whose size is not 3; routes of size 3 read the instance tMax
	 * directly.
	 */
	private final TMaxHandler mTMaxHandler;
	/**
	 * For each node, the least energy needed to reach the depot or any charging station; it serves
	 * as the minimum state of charge kept at departure and as the lower bound on arrival energy.
	 */
	private final double[] mMinEnergyToCSArray;
	private final Node[] mCSNodes;
	private final double[][] mTimeMatrix;
	private final double[][] mEnergyMatrix;
	private final double[] mProcessingTimes;
	private final double mBatteryCapacity;
	private final double mMaxSlope;
	/**
	 * Both timers are started then paused in the constructor, so each resume/pause pair in
	 * makeFeasible adds only that call's time to a running total.
	 */
	private final Timer mTimer,mTimerPreprocessing;
	private int mNbOfRuns;
	
	/**
	 * Sums of the per-run times reported by PCCMAlgorithmRoute, in whatever unit that class uses.
	 */
	private long mTotalTimeBoundsComputation,mTotalTimeLabelingAlgorithm;

	public FRVCPLabelingAlgoLS(final InstanceEVRPNLC instance)
	{
		// Builds a TMaxHandler from the instance tMax.
		this(instance,new TMaxHandler(instance.getTmax()));
	}

	public FRVCPLabelingAlgoLS(final InstanceEVRPNLC instance,TMaxHandler tMaxHandler) 
	{
		mInstance = instance;
		mTMaxHandler = tMaxHandler;
		mTimeMatrix = mInstance.getTimeMatrix();
		mEnergyMatrix = mInstance.getEnergyMatrix();
		mProcessingTimes = mInstance.getProcessingTimes();
		mCSNodes = mInstance.getCSNodes();
		// Must run after mEnergyMatrix and mCSNodes are assigned, since computeMinEnergyToCS reads
		// both.
		mMinEnergyToCSArray = computeMinEnergyToCS();
		
		mBatteryCapacity = mInstance.getBatteryCapacity();
		mMaxSlope = mInstance.getFastestChargingSlope();
		
		// Exact evaluation time statistic
		mNbOfRuns = 0;		
		mTimer = new Timer();
		mTimer.start();
		mTimer.pause();
		
		mTimerPreprocessing = new Timer();
		mTimerPreprocessing.start();
		mTimerPreprocessing.pause();
		
		mTotalTimeBoundsComputation = 0;
		mTotalTimeLabelingAlgorithm = 0;
	}
	
	/**
	 * Starts from the energy to the depot and lowers it to the cheapest station, so the result is
	 * the minimum over the depot and all stations.
	 */
	private double[] computeMinEnergyToCS()
	{
		final int nbNodes = mInstance.getNbNodes();
		final Node[] nodes = mInstance.getNodes();
		
		final double[] minEnergyToCSArray = new double[nbNodes];
		
		final int depotID = mInstance.getDepotID();
		final int nbCSs = mInstance.getNbCSs();
		
		int idI;
		
		for (int i=0;i<nbNodes;i++)
		{
			idI = nodes[i].getID();
			
			double minEnergyToCS = mEnergyMatrix[idI][depotID];
			
			for (int k=0;k<nbCSs;k++)
			{
				final int csID = mCSNodes[k].getID();
				final double energy = mEnergyMatrix[idI][csID];
				
				if (energy < minEnergyToCS)
				{
					minEnergyToCS = energy;
				}
			}
			
			// The value is stored at the node's position in the instance node array, while
			// computeMinSoCAtDeparture and computeLB read it back by node ID.
			minEnergyToCSArray[i] = minEnergyToCS;
		}
			
		return minEnergyToCSArray;
	}
	
	/**
	 * Runs the same preprocessing and labeling as makeFeasible but returns only the objective
	 * value, without touching the timers or the run count.
	 */
	public double getOF(final List<Integer> listRouteID) 
	{
		final double maxDetourTime = computeMaxAvailableTimeToDetourAndCharge(listRouteID);
		
		final double[] minSoCAtDeparture = computeMinSoCAtDeparture(listRouteID);
		final boolean[] possibleDirectConnection = computePossibleDirectConnection(listRouteID,minSoCAtDeparture);
		final boolean[][][] possibleCSConnection = computePossibleConnectionToFromCS(listRouteID, minSoCAtDeparture);
		// Passing false leaves charging time out of the detour test, so only extra driving time is
		// compared to the slack.
		final boolean[][] possibleCSDetour = computePossibleCSDetour(listRouteID, maxDetourTime,false);
		final boolean[][][] possibleCSLink = computePossibleCSLink(listRouteID,maxDetourTime);
	
		// Local IDs follow buildNodes: the first route position is the source and the last one is
		// the sink of the labeling search.
		final int nodeLocalIDDep = 0;
		final int nodeLocalIDArr = listRouteID.size()-1;
		
		final Node[] nodes = buildNodes(listRouteID);
		final List<Integer>[] adjacencyList = computeAdjacencyList(nodes, listRouteID, possibleDirectConnection, possibleCSConnection, possibleCSDetour, possibleCSLink);
		final double[][] lbMatrix = computeLB(nodes,listRouteID);

		// The six bound arrays are passed by row index in the order computeLB fills them: time,
		// energy and time-plus-charge to the end, then latest departure time, least arrival energy
		// and greatest departure energy.
		final PCCMAlgorithmRoute algo = new PCCMAlgorithmRoute(mInstance, mMaxSlope, mBatteryCapacity, nodes, adjacencyList, 
				nodeLocalIDDep, nodeLocalIDArr, lbMatrix[0], lbMatrix[1], lbMatrix[2], lbMatrix[3], lbMatrix[4], lbMatrix[5]);
		
		algo.runMultiObjShortestPathAlgorithm(true, true);
	    return algo.getOF();
	}

	/**
	 * Returns the route built from the labeling search with its objective value set, or null when
	 * the search finds no solution.
	 */
	@Override
	public RouteI makeFeasible(RouteI route) 
	{
		mTimer.resume();
		mNbOfRuns++;
		
		// Only the five filtering steps fall inside the preprocessing timer; node building,
		// adjacency, bounds and the search are counted by mTimer alone.
		mTimerPreprocessing.resume();
		final List<Integer> listRouteID = route.getRoute();
		final double maxDetourTime = computeMaxAvailableTimeToDetourAndCharge(listRouteID);
		
		final double[] minSoCAtDeparture = computeMinSoCAtDeparture(listRouteID);
		final boolean[] possibleDirectConnection = computePossibleDirectConnection(listRouteID,minSoCAtDeparture);
		final boolean[][][] possibleCSConnection = computePossibleConnectionToFromCS(listRouteID, minSoCAtDeparture);
		final boolean[][] possibleCSDetour = computePossibleCSDetour(listRouteID, maxDetourTime,false);
		final boolean[][][] possibleCSLink = computePossibleCSLink(listRouteID,maxDetourTime);
		
		mTimerPreprocessing.pause();
		
		
		final int nodeLocalIDDep = 0;
		final int nodeLocalIDArr = listRouteID.size()-1;
		
		final Node[] nodes = buildNodes(listRouteID);
		final List<Integer>[] adjacencyList = computeAdjacencyList(nodes, listRouteID, possibleDirectConnection, possibleCSConnection, possibleCSDetour, possibleCSLink);
		final double[][] lbMatrix = computeLB(nodes,listRouteID);
		
		final PCCMAlgorithmRoute algo = new PCCMAlgorithmRoute(mInstance, mMaxSlope, mBatteryCapacity, nodes, adjacencyList, 
				nodeLocalIDDep, nodeLocalIDArr, lbMatrix[0], lbMatrix[1], lbMatrix[2], lbMatrix[3], lbMatrix[4], lbMatrix[5]);
		
		algo.runMultiObjShortestPathAlgorithm(true, true);
		
		// The per-run timings are added even when no solution is found.
		mTotalTimeBoundsComputation += algo.getTimeBoundsComputation();
		mTotalTimeLabelingAlgorithm += algo.getTimeLabelingAlgorithm();
		
		RouteArray optimizedRoute = null;
		
		if (algo.hasFoundSolution())
		{
			optimizedRoute = algo.getOptimizedRoute();
			optimizedRoute.setOF(algo.getOF());
		}
		
		mTimer.pause();
		return optimizedRoute;
	}
	
	/**
	 * Route nodes take local IDs 0..n-1, followed by n-1 blocks of nbCSs station copies, one block
	 * per gap between consecutive route positions.
	 */
	private Node[] buildNodes(final List<Integer> route)
	{
		final int nbNodesInRoute = route.size();
		final int nbCSs = mInstance.getNbCSs();
		// Example: a route of 4 nodes and 3 stations gives 4 + 3*3 = 13 local nodes.
		final int nbNodes = nbNodesInRoute + nbCSs*(nbNodesInRoute-1);
		
		final Node[] nodesInInstance = mInstance.getNodes();
		final Node[] nodes = new Node[nbNodes];
			
		for (int i=0;i<nbNodesInRoute;i++)
		{
			nodes[i] = nodesInInstance[route.get(i)];
		}
		
		for (int i=0;i<nbNodesInRoute-1;i++)
		{
			// The arraycopy copies references, so every block points to the same station Node
			// objects and nodes[j].getID() gives the station's instance ID.
			System.arraycopy(mCSNodes, 0, nodes, nbNodesInRoute+i*nbCSs, nbCSs);
		}
		
		return nodes;		
	}
	
	/**
	 * The numerotation of the nodes is the following: for i from 0 to n-1: the
	 * client of the route at position i has ID i; for i from 0 to n-2: the CS j
	 * inserted after the client positioned at i in the route has now ID
	 * n+i*nbCSs+j
	 */
	private List<Integer>[] computeAdjacencyList(
		final Node[] nodes, 
		final List<Integer> route, 
		final boolean[] possibleDirectConnection, 
		final boolean[][][] possibleCSConnection, 
		final boolean[][] possibleCSDetour,
		final boolean[][][] possibleCSLink)
	{
		// Each list holds outgoing local IDs, so arcs only run forward from gap i into route
		// position i+1 or within gap i's block.
		final int nbNodes = nodes.length;
		final List<Integer>[] adjacencyList = new List[nbNodes];
	
		for (int i=0;i<nbNodes;i++)
		{
			adjacencyList[i] = new ArrayList<Integer>();
		}
		
		final int nbCSs = mInstance.getNbCSs();
		final int nbNodesInRoute = route.size();
		int localIdCS;
		
		//First: add CSs
		for (int i=0;i<nbNodesInRoute-1;i++)
		{
			if (possibleDirectConnection[i])
			{
				adjacencyList[i].add(i+1);
			}

			final int beginIdx = nbNodesInRoute+i*nbCSs;
			final int endIdx = nbNodesInRoute+(i+1)*nbCSs;
			
			for (int j=beginIdx;j<endIdx;j++)
			{
				// Recovers the station's index in mCSNodes from its position in the block.
				// Example: with n=4 and nbCSs=3, gap 1 spans 7..9, and j=8 gives (8-4)%3 = 1.
				localIdCS = (j-nbNodesInRoute)%nbCSs;
				
				// The arcs into and out of a station copy are added only when a single detour to
				// that station fits the time slack; the entry and exit energy flags are then
				// tested separately.
				if (possibleCSDetour[i][localIdCS])
				{
					if (possibleCSConnection[i][localIdCS][0])
					{
						adjacencyList[i].add(j);
					}

					if (possibleCSConnection[i][localIdCS][1])
					{
						adjacencyList[j].add(i+1);
					}
				}
			}
		}
		
		int idxCS2;
		
		// A second pass adds station-to-station arcs inside each gap's block. These depend only on
		// possibleCSLink, not on the single-detour flag.
		for (int i=0;i<nbNodesInRoute-1;i++)
		{
			final int beginIdx = nbNodesInRoute+i*nbCSs;
			final int endIdx = nbNodesInRoute+(i+1)*nbCSs;
			
			for (int j1=beginIdx;j1<endIdx;j1++)
			{
				localIdCS = (j1 - nbNodesInRoute)%nbCSs;
				
				for (int j2=beginIdx;j2<endIdx;j2++)
				{
					idxCS2 = (j2 - nbNodesInRoute)%nbCSs;
					
					if (possibleCSLink[i][localIdCS][idxCS2])
					{
						adjacencyList[j1].add(j2);
					}
				}
			}
		}			
		
		
		return adjacencyList;
	}			
	
	
	private double[][] computeLBDeltaDetour(
			final Node[] nodes, 
			final List<Integer> route, 
			final boolean[] possibleDirectConnection, 
			final boolean[][][] possibleCSConnection, 
			final boolean[][] possibleCSDetour,
			final boolean[][][] possibleCSLink)
		{
		
			final int nbNodes = nodes.length;
			final double[][] minDetourArray = new double[nbNodes][nbNodes];
			
			final double[][] timeMatrix = mInstance.getTimeMatrix();
			final double[][] energyMatrix = mInstance.getEnergyMatrix();
			
			final int nbCSs = mInstance.getNbCSs();
			final int nbNodesInRoute = route.size();
			
			//First: min extra charging time per unit of energy 
			final double fastestSlope = mInstance.getFastestChargingSlope();
			
			int nodeID1,nodeID2;
			
			int localIdCS;
			
			for (int i=0;i<nbNodesInRoute-1;i++)
			{
				nodeID1 = route.get(i);
				nodeID2 = route.get(i+1);
				
				
				
				final int beginIdx = nbNodesInRoute+i*nbCSs;
				final int endIdx = nbNodesInRoute+(i+1)*nbCSs;
				
				for (int j=beginIdx;j<endIdx;j++)
				{
					localIdCS = (j-nbNodesInRoute)%nbCSs;
					
					final int idxCS = nodes[j].getID();
					
					double minDetour = Double.MAX_VALUE;
					double detour;
					
					if (possibleCSDetour[i][localIdCS])
					{						
						detour = timeMatrix[nodeID1][idxCS] + timeMatrix[idxCS][nodeID2] - timeMatrix[nodeID1][nodeID2];
						detour += (energyMatrix[nodeID1][idxCS]+energyMatrix[idxCS][nodeID2]-energyMatrix[nodeID1][nodeID2])/fastestSlope;
						
						if (detour < minDetour)
						{
							minDetour = detour;					
						}
						
					}
					
					minDetourArray[i][j] = minDetour;
					
					for (int j2=beginIdx;j2<endIdx;j2++)
					{
						final int localIdCS2 = (j2-nbNodesInRoute)%nbCSs;
						
						final int idxCS2 = nodes[j2].getID();
						
						double minDetour2 = Double.MAX_VALUE;
						
						if (possibleCSLink[i][localIdCS][localIdCS2])
						{
							double detour2 = timeMatrix[idxCS][idxCS2] + timeMatrix[idxCS2][nodeID2] - timeMatrix[idxCS][nodeID2];
							detour2 += (energyMatrix[idxCS][idxCS2]+energyMatrix[idxCS2][nodeID2]-energyMatrix[idxCS][nodeID2])/fastestSlope;
							
							if (detour2 < minDetour2)
							{
								minDetour2 = detour2;
							}
						}
						minDetourArray[j][j2] = minDetour2;
					}
					
				}
					
					
			}
					
					
			return minDetourArray;
			
		}
			
	/**
	 * Flags ordered pairs of distinct stations (j then j2) visited in sequence between positions i
	 * and i+1.
	 */
	private boolean[][][] computePossibleCSLink(final List<Integer> route,double maxAvailTime)
	{
		final int nbNodesInRoute = route.size();
		final int nbCSs = mInstance.getNbCSs();
		final int nbPossiblePositionForCSs = nbNodesInRoute-1;

		final boolean[][][] possibleLink = new boolean[nbPossiblePositionForCSs][nbCSs][nbCSs];

		int id1,id2,idCS1,idCS2;
		
		for (int i=0;i<nbPossiblePositionForCSs;i++)
		{
			id1 = route.get(i);
			id2 = route.get(i+1);

			for (int j=0;j<nbCSs;j++)
			{
				idCS1 = mCSNodes[j].getID();
				
				for (int j2=0;j2<nbCSs;j2++)
				{
					if (j2 == j)
					{
						continue;
					}
					
					idCS2 = mCSNodes[j2].getID();
					
					// Skips a pair when even a full battery cannot cover the leg between the two
					// stations.
					if (mEnergyMatrix[idCS1][idCS2] > mBatteryCapacity)
					{
						continue;
					}
					
					// Extra driving time of the path i -> station j -> station j2 -> i+1 over the
					// direct leg; charging time is not included.
					final double detourTime = mTimeMatrix[id1][idCS1] + mTimeMatrix[idCS1][idCS2] + mTimeMatrix[idCS2][id2] - mTimeMatrix[id1][id2];
					if (detourTime <= maxAvailTime)
					{
						possibleLink[i][j][j2] = true;
					}
				}

			}
		}

		return possibleLink;
	}

	private boolean[][] computeFasterMatrix()
	{
		final int nbCSs = mInstance.getNbCSs();

		final boolean[][] fasterMatrix = new boolean[nbCSs][nbCSs];

		for (int j=0;j<nbCSs;j++)
		{
			for (int j2=0;j2<nbCSs;j2++)
			{
				if (j == j2)
				{
					continue;
				}

				fasterMatrix[j][j2] = mInstance.isCSStrictlyFaster(mCSNodes[j], mCSNodes[j2]);
			}
		}

		return fasterMatrix;
	}

	/**
	 * Compute and return the maximal available time to detour to a CS or to
	 * charge
	 */
	private double computeMaxAvailableTimeToDetourAndCharge(final List<Integer> route)
	{
		// Sums the time of the route with no stations, then returns how much of tMax is left for
		// detours and charging; the result is negative when the plain route already exceeds tMax.
		final int nbNodesInRoute = route.size();

		// The total starts from the processing time at index 0, and each leg then adds travel time
		// plus the processing time at its end node.
		double totalTime = mProcessingTimes[0];

		int id1,id2;
		for (int i=0;i<nbNodesInRoute-1;i++)
		{
			id1 = route.get(i);
			id2 = route.get(i+1);

			totalTime += mTimeMatrix[id1][id2] + mProcessingTimes[id2];
		}
		
		double tMax;
		// Routes of size 3 are measured against the instance tMax; all others use the handler's
		// current value.
		if (route.size() == 3)
		{
			tMax = mInstance.getTmax();
		}
		else
		{
			tMax = mTMaxHandler.getTMax();
		}

		// Example: tMax 100 and a plain route time of 70 leave 30, so a detour of 25 passes the
		// later filters and one of 35 does not.
		final double maxAvailTime = tMax - totalTime;

		return maxAvailTime;
	}

	/**
	 * Flags each station j as a possible single detour in gap i when its extra driving time, plus
	 * charging time when onlyOne is set, fits within maxAvailTime.
	 */
	private boolean[][] computePossibleCSDetour(
		final List<Integer> route, 
		final double maxAvailTime,
		final boolean onlyOne)
	{
		final int nbNodesInRoute = route.size();
		final int nbCSs = mInstance.getNbCSs();

		final int nbPossiblePositionForCSs = nbNodesInRoute-1;

		final boolean[][] possibleDetour = new boolean[nbPossiblePositionForCSs][nbCSs];

		int id1,id2,idCS;
		double detourEnergy;
		for (int i=0;i<nbPossiblePositionForCSs;i++)
		{
			id1 = route.get(i);
			id2 = route.get(i+1);

			for (int j=0;j<nbCSs;j++)
			{
				idCS = mCSNodes[j].getID();
				
				double detourTime = mTimeMatrix[id1][idCS] + mTimeMatrix[idCS][id2] - mTimeMatrix[id1][id2];
				
				if (onlyOne)
				{
					detourEnergy = mEnergyMatrix[id1][idCS] + mEnergyMatrix[idCS][id2] - mEnergyMatrix[id1][id2];
					// Charging time is asked for from a level of 0.0 up to the extra energy the
					// detour uses.
					final double chargeTime = mInstance.getChargingTime(mCSNodes[j], 0.0, detourEnergy,mInstance.getNbDecimals() );
					detourTime += chargeTime;
				}
				
				if (detourTime <= maxAvailTime)
				{
					possibleDetour[i][j] = true;
				}
			}
		}

		return possibleDetour;
	}

	/**
	 * Fills the bounds by walking the route backwards, so each node's value adds one leg to the
	 * values already summed for the positions after it.
	 */
	private double[][] computeLB(final Node[] nodes,final List<Integer> listNodeID)
	{
		final int nbNodes = nodes.length;
		final int nbCSs = mInstance.getNbCSs();

		final double[] lbTimeToEndArray = new double[nbNodes];
		final double[] lbEnergyToEndArray = new double[nbNodes];
		final double[] lbTimeChargeToEndArray = new double[nbNodes];

		final double[] ubDepTimeArray = new double[nbNodes];
		final double[] lbArrEnergyArray = new double[nbNodes];
		final double[] ubDepEnergyArray = new double[nbNodes];

		final int nbNodesInRoute = listNodeID.size();
		double energy = 0;
		double time = 0;
		double timeAndCharge = 0;

		int nextID,currentID;
		int beginIdx,endIdx;

		// The last route position is never written in the backward loop, so its to-end bounds stay
		// 0.
		nextID = listNodeID.get(nbNodesInRoute-1);

		for (int i=nbNodesInRoute-2;i>=0;i--)
		{
			beginIdx = nbNodesInRoute+i*nbCSs;
			endIdx = nbNodesInRoute+(i+1)*nbCSs;

			for (int j=beginIdx;j<endIdx;j++)
			{
				currentID = nodes[j].getID();

				// A station copy in gap i goes straight to route position i+1, so its bound is
				// that leg plus the sums already gathered from i+1 to the end, which are in time,
				// energy and timeAndCharge at this point.
				lbTimeToEndArray[j] = time + mTimeMatrix[currentID][nextID] + mProcessingTimes[nextID];

				lbEnergyToEndArray[j] = energy + mEnergyMatrix[currentID][nextID];

				// The charging term converts the leg's energy into time at the fastest slope.
				lbTimeChargeToEndArray[j] = timeAndCharge + (mTimeMatrix[currentID][nextID] + mProcessingTimes[nextID] + mEnergyMatrix[currentID][nextID]/mMaxSlope);
			}

			// The running sums are updated only after the station copies are filled, because those
			// copies must use the sums from position i+1, not from i.
			currentID = listNodeID.get(i);
			
			time += mTimeMatrix[currentID][nextID] + mProcessingTimes[nextID];
			energy += mEnergyMatrix[currentID][nextID];
			timeAndCharge += mTimeMatrix[currentID][nextID] + mProcessingTimes[nextID] + mEnergyMatrix[currentID][nextID]/mMaxSlope;

			lbTimeToEndArray[i] = time;
			lbEnergyToEndArray[i] = energy;
			lbTimeChargeToEndArray[i] = timeAndCharge;
			
			nextID = currentID;
		}
		
		double lbEnergyToCharge;
		
		double tMax;
		
		if (listNodeID.size() == 3)
		{
			tMax = mInstance.getTmax();
		}
		else
		{
			tMax = mTMaxHandler.getTMax();
		}
		
		for (int i=0;i<nbNodes;i++)
		{
			currentID = nodes[i].getID();

			// The energy beyond one full battery that must still be charged before the end.
			lbEnergyToCharge = lbEnergyToEndArray[i] - mBatteryCapacity;

			ubDepTimeArray[i] = tMax - lbTimeToEndArray[i];

			if (lbEnergyToCharge > 0)
			{
				// Example: tMax 100, time to end 60, energy to end 70, capacity 50 and slope 2
				// give a latest departure of 100 - 60 - 20/2 = 30.
				ubDepTimeArray[i] -= lbEnergyToCharge/mMaxSlope;
			}

			// This lookup uses the node ID, which for station copies is the shared station Node's
			// ID.
			lbArrEnergyArray[i] = mMinEnergyToCSArray[currentID];
			ubDepEnergyArray[i] = mBatteryCapacity;
		}

		// Row order is fixed, and the PCCMAlgorithmRoute constructor reads it by position.
		final double [][] lbMatrix = new double[6][];
		lbMatrix[0] = lbTimeToEndArray;
		lbMatrix[1] = lbEnergyToEndArray;
		lbMatrix[2] = lbTimeChargeToEndArray;

		lbMatrix[3] = ubDepTimeArray;
		lbMatrix[4] = lbArrEnergyArray;
		lbMatrix[5] = ubDepEnergyArray;

		return lbMatrix;
	}

	/**
	 * Keeps the direct arc i -> i+1 when leaving i with at most capacity minus its reserve still
	 * covers the leg plus the reserve at i+1.
	 */
	private boolean[] computePossibleDirectConnection(
			final List<Integer> listNodeID, 
			final double[] minSoCAtDeparture)
	{
		final int nbNodes = listNodeID.size();

		final boolean[] possible = new boolean[nbNodes-1];

		int node1ID, node2ID;
		for (int i=0;i<nbNodes-1;i++)
		{
			node1ID = listNodeID.get(i);
			node2ID = listNodeID.get(i+1);

			// Example: capacity 50, leg energy 30, reserves 10 at i and 8 at i+1 give 30 + 8 <=
			// 40, so the arc is kept.
			if (mEnergyMatrix[node1ID][node2ID] + minSoCAtDeparture[i+1] <= mBatteryCapacity - minSoCAtDeparture[i])
			{
				possible[i] = true;
			}
		}

		return possible;
	}

	/**
	 * Index 0 flags that station k can be reached from position i, and index 1 that position i+1
	 * can be reached from station k; both are tested per gap.
	 */
	private boolean[][][] computePossibleConnectionToFromCS(final List<Integer> listNodeID, final double[] minSoCAtDeparture)
	{
		final int nbNodes = listNodeID.size();
		final int nbCSs = mInstance.getNbCSs();

		final boolean[][][] possible = new boolean[nbNodes-1][nbCSs][2];

		int node1ID, node2ID, nodeCSID;
		for (int i=0;i<nbNodes-1;i++)
		{
			node1ID = listNodeID.get(i);
			node2ID = listNodeID.get(i+1);

			for (int k=0;k<nbCSs;k++)
			{
				nodeCSID = mCSNodes[k].getID();

				if (mEnergyMatrix[node1ID][nodeCSID] <= mBatteryCapacity - minSoCAtDeparture[i])
				{
					possible[i][k][0] = true;
				}

				// Assumes the vehicle leaves the station with a full battery and must still arrive
				// at i+1 holding its reserve.
				if (mEnergyMatrix[nodeCSID][node2ID] + minSoCAtDeparture[i+1] <= mBatteryCapacity)
				{
					possible[i][k][1] = true;
				}
			}
		}

		return possible;
	}

	/**
	 * Maps each route position to its node's reserve energy from mMinEnergyToCSArray.
	 */
	private double[] computeMinSoCAtDeparture(final List<Integer> listNodeID)
	{
		final int nbNodes = listNodeID.size();

		final double[] minSoCAtDeparture = new double[nbNodes];

		int nodeID;
		for (int i=0;i<nbNodes;i++)
		{
			nodeID = listNodeID.get(i);
			minSoCAtDeparture[i] = mMinEnergyToCSArray[nodeID];
		}

		return minSoCAtDeparture;
	}

	/**
	 * Cumulative makeFeasible time in milliseconds; getOF calls are not included.
	 */
	public double getTime()
	{
		return mTimer.readTimeMS();
	}

	/**
	 * Time1 and Time2 are the bounds-computation and labeling totals summed from
	 * PCCMAlgorithmRoute.
	 */
	public void printTime()
	{
		System.out.println("#Calls to exact evaluation = " + mNbOfRuns);
		System.out.println("Time exact evaluation = " + mTimer.getTimeString(6, true, false));
		
		System.out.println("Time1 = " + mTotalTimeBoundsComputation);
		System.out.println("Time2 = " + mTotalTimeLabelingAlgorithm);
		System.out.println("Time preprocc= " + mTimerPreprocessing.getTimeString(6, true, false));
	}
	
	/**
	 * Counts makeFeasible calls only.
	 */
	public int getNbOfRuns()
	{
		return mNbOfRuns;
	}
}
