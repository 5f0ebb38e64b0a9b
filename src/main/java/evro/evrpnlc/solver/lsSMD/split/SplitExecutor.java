/*
 * Splits a tour into depot-to-depot routes by building a shortest-path graph over tour positions
 * and solving it with a Bellman algorithm from position 0 to the last position. buildGraph walks
 * the tour once. It keeps time, energy and minimum-detour labels for every open start position,
 * and adds an arc (j, i) for each route serving tour[j+1..i] that passes cheap lower-bound tests.
 * getEvaluation prices each candidate route and stores the outcome in the long-term memory under a
 * key built from the visit sequence. In online mode, routes that need charging get unweighted arcs
 * priced later by a SplitArcComputer; otherwise mAlgo.makeFeasible prices them up front.
 */
package evro.evrpnlc.solver.lsSMD.split;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.evaluator.EvaluationDelegatesFactory;
import evro.evrpnlc.evaluator.EvaluationDelegatesI;
import evro.evrpnlc.solver.lsSMD.data.RouteCouple;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.solver.lsSMD.utilities.RouteSaver;
import evro.evrpnlc.solver.lsSMD.utilities.TMaxHandler;
import evro.evrpnlc.utilities.graph.valuedGraph.BellmanAlgorithm;
import evro.evrpnlc.utilities.graph.valuedGraph.GraphSP;
import evro.evrpnlc.utilities.graph.valuedGraph.Path;

public class SplitExecutor
{
	private final InstanceEVRPNLC mInstance;
	private final InstanceArgs mInstanceArgs;
	private final FRVCPAlgorithmLSI mAlgo;
	private final LongTermMemoryI mLongTermMemory;
	/**
	 * May be null; routes are then never copied into a saver.
	 */
	private final RouteSaver mRouteSaver;
	private final TMaxHandler mTMaxHandler;
	
	/**
	 * Builds an executor without a RouteSaver, so saveRoute is never reached.
	 */
	public SplitExecutor(
			InstanceEVRPNLC instance, InstanceArgs instanceArgs, 
			TMaxHandler tMaxHandler, FRVCPAlgorithmLSI algo, 
			LongTermMemoryI longTermMemory)
	{
		this(instance, instanceArgs, tMaxHandler, algo, longTermMemory, null);
	}
	
	public SplitExecutor(
			InstanceEVRPNLC instance, InstanceArgs instanceArgs, 
			TMaxHandler tMaxHandler, FRVCPAlgorithmLSI algo, 
			LongTermMemoryI longTermMemory, RouteSaver routeSaver)
	{
		mInstance = instance;
		mInstanceArgs = instanceArgs;
		mAlgo = algo;
		mLongTermMemory = longTermMemory;
		mTMaxHandler = tMaxHandler;
		mRouteSaver = routeSaver;
	}
	
	/**
	 * Each consecutive node pair (j, i) on the returned path stands for one route that visits
	 * tour[j+1] through tour[i] between two depot visits.
	 */
	public Path splitTour(int[] tour, boolean online)
	{
		Path path = split(tour, online);
		return path;
	}
	
	private Path split(int[] tour, boolean online)
	{
		GraphSP graph = buildGraph(tour, online);
		Path path = null;
		if (online)
		{
			SplitArcComputer computer = new SplitArcComputer(mInstance, mAlgo, mLongTermMemory, tour, mRouteSaver);
			path = BellmanAlgorithm.runAlgorithmOneToOneWithPath(graph, 0, tour.length - 1, computer, false);
		}
		else
		{
			path = BellmanAlgorithm.runAlgorithmOneToOneWithPath(graph, 0, tour.length - 1, null, false);
		}
		return path;
	}
	
	/**
	 * Called only after getEvaluation has stored the key, so the memory lookup finds the route
	 * whose first member is saved.
	 */
	private void saveRoute(String key)
	{
		mRouteSaver.addRoute(mLongTermMemory.getRoute(key).getRoute1(), key);
	}
	
	private GraphSP buildGraph(int[] tour, boolean online)
	{
		int nbNodes = tour.length;
		double[][] timeMatrix = mInstance.getTimeMatrix();
		double[] processingTime = mInstance.getProcessingTimes();
		double batteryCapacity = mInstance.getBatteryCapacity();
		double[][] energyMatrix = mInstance.getEnergyMatrix();

		double maxSlope = mInstance.getFastestChargingSlope();
		double tMax = mTMaxHandler.getTMax();
		int depotID = mInstance.getDepotID();
		
		// Each label array is indexed by start position j and describes the open route depot,
		// tour[j+1..i], without the return leg.
		double[] timeArray = new double[nbNodes];
		double[] minDetourTimeArray = new double[nbNodes];
		double[] energyArray = new double[nbNodes];
		double[] minDetourEnergyArray = new double[nbNodes];
		StringBuilder[] keyArray = new StringBuilder[nbNodes];
		GraphSP graph = new GraphSP(nbNodes);
		// Start positions below startIdx are no longer extended, since the inner loop begins
		// there.
		int startIdx = 0;
		
		// Initialising labels for index 0 //
		String keyDepot = new StringBuilder("_").append(depotID).toString();
		// Keys read like "0_3_7_0" for depot 0 serving customers 3 then 7, so identical visit
		// sequences share one memory entry across calls.
		int id = tour[0];
		timeArray[0] = 0;
		energyArray[0] = 0;
		minDetourTimeArray[0] = 0;
		minDetourEnergyArray[0] = 0;
		keyArray[0] = new StringBuilder(Integer.toString(depotID));
		
		// Computing labels for i >= 1 //
		for (int i = 1; i < nbNodes; i++)
		{
			id = tour[i];
			int idPrev = tour[i - 1];
			double time = timeMatrix[idPrev][id] + processingTime[id];
			double detourTime = mInstanceArgs.mMinDetourTime[idPrev][id];
			double energy = energyMatrix[idPrev][id];
			double detourEnergy = mInstanceArgs.mMinDetourEnergy[idPrev][id];
			// The return leg is added only when evaluating, so the stored labels stay valid for
			// extension to the next customer.
			double timeDepot = (timeMatrix[id][depotID] + processingTime[depotID]);
			double detourTimeDepot = mInstanceArgs.mMinDetourTime[id][depotID];
			double energyDepot = energyMatrix[id][depotID];
			double detourEnergyDepot = mInstanceArgs.mMinDetourEnergy[id][depotID];
			
			// Updating labels for j < i //
			for (int j = startIdx; j < i; j++)
			{
				// Every open start gains the new customer in its key, whether or not the route
				// proves feasible.
				keyArray[j].append('_');
				keyArray[j].append(Integer.toString(id));
				
				if (j == i - 1) // j = i - 1
				{
					// Start j = i - 1 opens its route here, so its labels are overwritten with the
					// depot-to-customer leg.
					timeArray[j] = timeMatrix[depotID][id] + processingTime[id];
					energyArray[j] = energyMatrix[depotID][id];
					minDetourTimeArray[j] = mInstanceArgs.mMinDetourTime[depotID][id];
					minDetourEnergyArray[j] = mInstanceArgs.mMinDetourEnergy[depotID][id];
				}
				else // j < i - 1
				{
					timeArray[j] += time;
					energyArray[j] += energy;
					// The detour labels keep the cheapest single-arc detour seen so far, the lower
					// bound used by extendable.
					minDetourTimeArray[j] = Math.min(minDetourTimeArray[j], detourTime);
					minDetourEnergyArray[j] = Math.min(minDetourEnergyArray[j], detourEnergy);
				}
				
				// advance startIdx
				if (!extendable(
						timeArray[j], energyArray[j], minDetourTimeArray[j], minDetourEnergyArray[j], 
						tMax, batteryCapacity, maxSlope))
				{
					// Since j rises within the loop, every start up to j is dropped for all later
					// customers.
					startIdx = j + 1;
				}
				else
				{
					StringBuilder routeKey = new StringBuilder(keyArray[j]);
					routeKey.append(keyDepot);
					double evaluation = getEvaluation(
							routeKey.toString(), 
							timeArray[j] + timeDepot, energyArray[j] + energyDepot,
							Math.min(minDetourTimeArray[j], detourTimeDepot),
							Math.min(minDetourEnergyArray[j], detourEnergyDepot),
							j + 1, i, tour, depotID, tMax, batteryCapacity, maxSlope, online);
					
					// Double.MAX_VALUE marks a route proved infeasible, which also closes this
					// start.
					if (evaluation == Double.MAX_VALUE)
					{
						startIdx = j + 1;
					}
					else if (evaluation == -1)
					{
						// An unweighted arc leaves pricing to the SplitArcComputer during the
						// shortest-path run.
						graph.addEdge(j, i);
					}
					else
					{
						graph.addEdge(j, i, evaluation);
						if ( mRouteSaver != null ) saveRoute(routeKey.toString());
					}
				}
			}
			// Position i becomes a new start whose key begins with the depot.
			keyArray[i] = new StringBuilder(Integer.toString(depotID));
		}
		
		return graph;
	}
	
	// Fast time feasibility test of (i,j) for a route from i to j //
	private boolean extendable(
			double time, double energy, double minDetourTime, double minDetourEnergy, 
			double tMax, double batteryCapacity, double maxSlope)
	{
		// LB1 = TimeRoute + DetourTimeDepot > tMax
		if (time > tMax + GlobalParameters.DECIMAL_PRECISION)
		{
			return false;
		}
		//No charging needed//
		if (energy < batteryCapacity + GlobalParameters.DECIMAL_PRECISION)
		{
			return true;
		}
		
		// LB2
		double lbTime = time + minDetourTime;
		// Example: time 100, minDetourTime 5, energy 120, capacity 100, minDetourEnergy 4,
		// maxSlope 2 gives 100 + 5 + 24 / 2 = 117, rejected when tMax is 110.
		double energyToCharge = energy - batteryCapacity + minDetourEnergy;
		lbTime += energyToCharge / maxSlope;
		if (lbTime > tMax + GlobalParameters.DECIMAL_PRECISION)
		{
			return false;
		}
		
		return true;
	}
	
	private double getEvaluation(
			String key, double time, double energy, double minDetourTime, 
			double minDetourEnergy, int fromIdx, double toIdx, int[] tour, 
			int depotID, double tMax, double batteryCapacity, double maxSlope, boolean online)
	{
		// A cached entry, feasible or empty, is returned directly through its OF.
		RouteCouple routeMemory = mLongTermMemory.getRoute(key); 
		if (routeMemory == null)
		{
			// LB1 computation
			if (time > tMax + GlobalParameters.DECIMAL_PRECISION)
			{
				// The infeasible outcome is cached so later splits skip this sequence.
				mLongTermMemory.insert(key, RouteCouple.emptyCouple);
				return Double.MAX_VALUE;
			}
			// Energy feasibility under reachable battery capacity
			if (energy < batteryCapacity + GlobalParameters.DECIMAL_PRECISION)
			{
				// The route is already a feasible one
				RouteArray route = new RouteArray();
				// Zeros fill the insert arguments; the objective is set separately from the label
				// time.
				route.insert(depotID, 0, 0);
				for (int i = fromIdx; i <= toIdx; i++)
				{
					route.insert(tour[i], 0, 0);
				}
				route.insert(depotID, 0, 0);
				route.setOF(time);
				
				// Test //
				EvaluationDelegatesI evaluator = EvaluationDelegatesFactory.newEvaluationDelegates();
				// The label time must match a full evaluation within DECIMAL_PRECISION, otherwise
				// the route is printed and an exception stops the run.
				double trueOF = evaluator.evaluate(route, mInstance);
				if (Math.abs(time - trueOF) > GlobalParameters.DECIMAL_PRECISION)
				{
					System.out.println("ComputedOFRoute = " + time + "\tTrueOFRoute = " + trueOF);
					System.out.println("key = " + key);
					System.out.println(route);
					throw new IllegalStateException();
				}
				
				
				mLongTermMemory.insert(key, new RouteCouple(route));
				return time;
			}
			
			// LB2 computation
			double lbTime = time + minDetourTime;
			double energyToCharge = energy - batteryCapacity + minDetourEnergy;
			lbTime += energyToCharge / maxSlope;
			if (lbTime > tMax + GlobalParameters.DECIMAL_PRECISION)
			{
				mLongTermMemory.insert(key, RouteCouple.emptyCouple);
				return Double.MAX_VALUE;
			}
			
			// In online mode, return -1 to compute feasibility later on
			if (online) return -1;

			// else compute feasibility //
			
			RouteArray route = new RouteArray();
			route.insert(depotID, 0, 0);
			for (int i = fromIdx; i <= toIdx; i++)
			{
				route.insert(tour[i], 0, 0);
			}
			route.insert(depotID, 0, 0);
			// A null result means no feasible charging plan exists; this is cached as an empty
			// couple.
			RouteI feasibleRoute = mAlgo.makeFeasible(route);

			if (feasibleRoute == null)
			{
				mLongTermMemory.insert(key, RouteCouple.emptyCouple);
				return Double.MAX_VALUE;
			}
			
			mLongTermMemory.insert(key, new RouteCouple((RouteArray) feasibleRoute));
			
			return feasibleRoute.getOF();
		}

		return routeMemory.getOF();
	}
}
