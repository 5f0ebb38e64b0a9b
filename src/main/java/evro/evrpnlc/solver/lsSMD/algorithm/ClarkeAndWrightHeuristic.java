/*
 * Builds a starting solution with the savings method over time and energy. run scores every
 * ordered customer pair by the gain from joining the end of one route to the start of another and
 * sorts them best first. generateRoutes then merges single-customer routes in that order while the
 * tMax limit and the battery capacity still hold. Over-capacity routes are repaired through
 * makeFeasible, and buildSolution packs the routes both as a Solution and as a SolutionLSSMD with
 * node lookup tables. The protected hooks init, stop and selectNextIdx by default visit each pair
 * once in sorted order.
 */
package evro.evrpnlc.solver.lsSMD.algorithm;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.utilities.Converter;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.TMaxHandler;
import evro.evrpnlc.utilities.ls.SolutionLSI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ClarkeAndWrightHeuristic extends HeuristicEVRPNLC {
		
	/**
	 * A candidate merge where customer i ends one route and j starts another. The combined saving
	 * drives sorting, while the time and energy parts update route totals.
	 */
	public class Pair implements Comparable<Pair>{
		final int i;
		final int j;
		final double saving;
		final double savingTime;
		final double savingEnergy;

		public Pair(int i, int j, double saving, double savingT, double savingE) {
			this.i = i;
			this.j = j;
			this.saving = saving;
			this.savingTime = savingT;
			this.savingEnergy = savingE;
		}

		@Override
		public int compareTo(Pair o) {
			// Sorts by descending saving: comparing a pair with saving 5 to one with saving 3
			// gives signum(3-5) = -1, so the larger saving comes first.
			return (int)Math.signum((o.saving - this.saving));
		}

		@Override
		public String toString() {
			return "i = " + i + " j = " + j + " saving = " + saving;
		}		
	}
	
	
	public ClarkeAndWrightHeuristic(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler, FRVCPAlgorithmLSI algo) {
		super(instance, instanceArgs, tMaxHandler, algo);
	}
	
	public SolutionLSI run() {
		List<Pair> listPairs = computePairs();
		Collections.sort(listPairs);
		List<RouteI> listRoutes = generateRoutes(listPairs);
		SolutionLSI solution = buildSolution(listRoutes);
		
		return solution;
	}
	
	private SolutionLSI buildSolution(List<RouteI> listRoutes) {
		List<RouteLS> listRoutes2 = new ArrayList<RouteLS>();
		Solution sol1 = new Solution();
		double obj = 0.0;
		for (RouteI route1 : listRoutes) {
			sol1.addRoute(route1);
			obj += route1.getOF();
			RouteLS route2 = Converter.convertRoute(mInstance, mInstanceArgs, route1, false);
			listRoutes2.add(route2);
		}
		
		int nbRoutes = listRoutes2.size();
		int nbCustomers = mInstance.getNbCustomers();
		// Customer ID k maps to slot k-1, and each route gets its own depot slot after the
		// customers.
		int nbNodes = nbCustomers + nbRoutes + 1;
		int[] nodeRouteIdx = new int[nbNodes];
		int[] nodePos = new int[nbNodes];
		int[] depot = new int[nbRoutes];
		
		for (int i = 0; i < nbRoutes; i++) {
			RouteLS route = listRoutes2.get(i);
			// Positions 0 and size-1 hold the depot, so only inner customers are indexed.
			for (int k = 1; k < route.size()-1; k++) {
				int id = route.getAtPosition(k);
				nodeRouteIdx[id-1] = i;
				nodePos[id-1] = k;
			}
			/* Depots */
			nodeRouteIdx[nbCustomers+i] = i;
			nodePos[nbCustomers+i] = 0;
			depot[i] = nbCustomers+i;
		}
		
		SolutionLSSMD sol2 = new SolutionLSSMD(listRoutes2, obj, nodeRouteIdx, nodePos, depot);
		
		SolutionCouple solCouple = new SolutionCouple(sol1, sol2);
		checkBuiltSolution(solCouple);
		
		return solCouple;
	}

	protected List<RouteI> generateRoutes(List<Pair> listPairs) {
		init(listPairs.size());
		int nbCustomers = mInstance.getNbCustomers();
		int idx = -1, tourI = 1;
		double[][] timeMatrix = mInstance.getTimeMatrix();
		double[] processingTime = mInstance.getProcessingTimes();
		double[][] energyMatrix = mInstance.getEnergyMatrix();
		int depotID = mInstance.getDepotID();
		
		int[] tour = new int[nbCustomers+1];
		double[] timeTour = new double[nbCustomers+1];
		double[] energyTour = new double[nbCustomers+1];
		LinkedList<Integer>[] tours = new LinkedList[nbCustomers+1];
		
		// tour[k] is the label of the route holding customer k, and tours[label] holds that
		// route's customers in order. Labels start as each customer's own index.
		for (int i = 1; i <= nbCustomers; i++) {
			tour[i] = i;
			tours[i] = new LinkedList<>();
			tours[i].add(i);
			
			energyTour[i] = energyMatrix[depotID][i] + energyMatrix[i][depotID];
			// Each customer first forms a depot round trip. The time also includes the customer's
			// processing time, which no saving subtracts, so it stays counted after merges.
			timeTour[i] = timeMatrix[depotID][i] + timeMatrix[i][depotID] + processingTime[i];
		}
		
			
		
		// idx moves through the sorted pairs via the hooks, and unusable pairs are skipped with
		// continue. With one customer there are no pairs, so stop(-1, 0) is true and nothing
		// merges.
		while(true) {
			final boolean stopped = stop(idx, listPairs.size());
			if (!stopped) {
				idx = selectNextIdx(idx);
				Pair selectedPair = listPairs.get(idx);
				// A merge needs i to be the last customer of its route and j the first of a
				// different route. This way appending keeps both orders, and a route is never
				// joined to itself.
				if (tours[tour[selectedPair.i]].getLast() != selectedPair.i ||
						tours[tour[selectedPair.j]].getFirst() != selectedPair.j ||
						tour[selectedPair.i] == tour[selectedPair.j]) {
					continue;
				}
				if (!possibleMerge(tour, timeTour, energyTour, selectedPair)) {
					continue;
				}
			}
			
			if (stopped) break;
						
			Pair selectedPair = listPairs.get(idx);
			
			tourI = tour[selectedPair.i];
			int tourJ = tour[selectedPair.j];
			
			// Every customer of tourJ is relabelled and appended after i, so afterward no entry of
			// tour[] points to tourJ.
			for(int l = 0; l < tours[tourJ].size(); l++) {
				int k = tours[tourJ].get(l);
				tour[k] = tourI;
				tours[tourI].addLast(k);
			}
			
			// The totals use the same formula that possibleMerge checked, so a merged route stays
			// within the limits it passed.
			timeTour[tourI]+= timeTour[tourJ]-selectedPair.savingTime;
			energyTour[tourI]+= energyTour[tourJ]-selectedPair.savingEnergy;
			
			// Nulling tourJ makes buildListOfRoutes skip it.
			tours[tourJ]=null;
			timeTour[tourJ]= Double.MAX_VALUE;
			energyTour[tourJ] = Double.MAX_VALUE;
		}						
		
		List<RouteI> listRoutes = buildListOfRoutes(tours, timeTour, energyTour);
		return listRoutes;
	}
	
	protected void init(int nbPairs) {		
	}
	
	/**
	 * By default the loop stops once idx reaches the last pair index. Since idx starts at -1, each
	 * pair is considered at most once.
	 */
	protected boolean stop(int idx, int nbPairs) {
		if (idx >= nbPairs - 1) return true;
		return false;
	}
	
	protected int selectNextIdx(int idx) {
		idx++;
		return idx;
	}


	private List<RouteI> buildListOfRoutes(LinkedList<Integer>[] tours, double[] timeTour, double[] energyTour){
		int nbCustomers = mInstance.getNbCustomers();
		int depotID = mInstance.getDepotID();
		List<List<Integer>> list = new ArrayList<List<Integer>>();
		List<RouteI> listRoutes = new ArrayList<RouteI>();
		for(int i = 1; i<=nbCustomers; i++) {
			if (tours[i]!= null) {
				tours[i].addFirst(depotID);
				tours[i].addLast(depotID);
				list.add(tours[i]);
				
				RouteArray route = new RouteArray();
				for(Integer l:tours[i]) {
					route.insert(l, 0.0, 0.0);
				}
				route.setOF(timeTour[i]);
				// A merged route cannot enter this branch, because possibleMerge tested the same
				// total against the same margin. Only an unmerged round trip can exceed the
				// capacity here.
				if (energyTour[i] > mInstance.getBatteryCapacity() + GlobalParameters.DECIMAL_PRECISION) {
					// Energy exceeds the battery capacity: let the FRVCP algorithm make the route feasible
					route = (RouteArray) mAlgo.makeFeasible(route);
					if (route == null) throw new IllegalStateException("The instance is infeasible");
				}
				
				listRoutes.add(route);
			}
		}
		return listRoutes;
	}
	
	private boolean possibleMerge(int[] tour, double[] timeTour, double[] energyTour, Pair pair) {
		// For example, route times 30 and 25 with savingTime 12 give 43, which is rejected if
		// above tMax plus DECIMAL_PRECISION. Energy is then checked the same way against battery
		// capacity.
		double time = timeTour[tour[pair.i]] + timeTour[tour[pair.j]] - pair.savingTime;
		if ( time > mTMaxHandler.getTMax() + GlobalParameters.DECIMAL_PRECISION) return false;
		
		double energy = energyTour[tour[pair.i]] + energyTour[tour[pair.j]] - pair.savingEnergy;
		if (energy > mInstance.getBatteryCapacity() + GlobalParameters.DECIMAL_PRECISION) return false;
		
		return true;
	}

	private List<Pair> computePairs() {
		List<Pair> list = new ArrayList<Pair>();
		int nbCustomers = mInstance.getNbCustomers();
		double[][] timeMatrix = mInstance.getTimeMatrix();
		double[][] energyMatrix = mInstance.getEnergyMatrix();
		double pMax = mInstance.getFastestChargingSlope();
		int depotID = mInstance.getDepotID();
		
		for(int i=1; i<=nbCustomers; i++) {
			for(int j=1; j<=nbCustomers; j++) {
				if (i==j) continue;
				// This is the gain from going from i to j directly instead of through the depot;
				// for example, 10 + 12 - 5 = 17. Both (i, j) and (j, i) are listed, giving n(n-1)
				// pairs.
				double savingTime = (timeMatrix[i][depotID] + timeMatrix[depotID][j] - timeMatrix[i][j]);
				double savingEnergy = (energyMatrix[i][depotID] + energyMatrix[depotID][j] - energyMatrix[i][j]);
				double saving = savingTime + savingEnergy/pMax;
				Pair pair = new Pair(i, j, saving, savingTime, savingEnergy);
				
				list.add(pair);
			}
		}
				
		return list;
	}

}
