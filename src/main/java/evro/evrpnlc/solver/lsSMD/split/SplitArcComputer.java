/*
 * Prices one split arc as a route: computeWeight(i, j) builds a route that starts at the depot,
 * visits tour positions i+1..j and returns to the depot. It asks the FRVCP algorithm to make that
 * route feasible and records the result in long-term memory under a key of the form
 * "depot_a_b_depot". It returns the route's objective value. When a RouteSaver is given, each
 * feasible route is also passed to it.
 */
package evro.evrpnlc.solver.lsSMD.split;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.solver.lsSMD.data.RouteCouple;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.solver.lsSMD.utilities.RouteSaver;
import evro.evrpnlc.utilities.graph.valuedGraph.WeightComputer;

public class SplitArcComputer implements WeightComputer
{
	private final InstanceEVRPNLC mInstance;
	private final FRVCPAlgorithmLSI mAlgo;
	private final LongTermMemoryI mLongTermMemory;
	private final RouteSaver mRouteSaver;
	private final int[] mTour;
	
	public SplitArcComputer(
			InstanceEVRPNLC instance, FRVCPAlgorithmLSI algo, 
			LongTermMemoryI longTermMemory, int[] tour)
	{
		// Without a saver, computeWeight never calls saveRoute.
		this(instance, algo, longTermMemory, tour, null);
	}
	
	public SplitArcComputer(
			InstanceEVRPNLC instance, FRVCPAlgorithmLSI algo, 
			LongTermMemoryI longTermMemory, int[] tour, RouteSaver saver)
	{
		mInstance = instance;
		mAlgo = algo;
		mLongTermMemory = longTermMemory;
		mRouteSaver = saver;
		mTour = tour;
	}
	
	private void saveRoute(String key)
	{
		// Reads back the couple that computeWeight has just inserted, so it must run after that
		// insert.
		mRouteSaver.addRoute(mLongTermMemory.getRoute(key).getRoute1(), key);
	}
	
	@Override
	public double computeWeight(int i, int j)
	{
		int depotID = mInstance.getDepotID();
		StringBuilder key = new StringBuilder();
		RouteArray route = new RouteArray();
		route.insert(depotID, 0.0, 0.0);

		key.append(depotID);
		key.append('_');
		// Position i itself is excluded. When j equals i the loop is skipped and the route holds
		// only the two depot visits.
		for (int l = i + 1; l <= j; l++)
		{
			route.insert(mTour[l], 0.0, 0.0);
			key.append(mTour[l]);
			key.append('_');
		}
		route.insert(depotID, 0.0, 0.0);
		key.append(depotID);
		
		RouteI feasibleRoute = mAlgo.makeFeasible(route);
		String keyS = key.toString();
		
		if (feasibleRoute == null)
		{
			mLongTermMemory.insert(keyS, RouteCouple.emptyCouple);
			// An infeasible arc gets the largest double as its weight and is stored as the empty
			// couple under its key.
			return Double.MAX_VALUE;
		}
		mLongTermMemory.insert(keyS, new RouteCouple((RouteArray) feasibleRoute));
		if (mRouteSaver != null) saveRoute(keyS);
		return feasibleRoute.getOF();
	}
}
