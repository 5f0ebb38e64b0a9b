/*
 * Perturbs a paired solution by pulling out a cluster of customers that lie close to a random seed
 * customer, then reinserting each one, in shuffled order, into a different existing route, into a
 * route opened during this shake, or into a new single-customer route. Candidate positions pass
 * through cheap time and energy filters and a lower bound on charging time before a full charging
 * repair by the FRVCP algorithm. Repaired routes are cached in the long-term memory under a route
 * key, so a later insertion at the same key reuses them. Both halves of the couple are then
 * rebuilt together, and depots are activated or deactivated in the SMD handler to match routes
 * that were opened or emptied.
 */
package evro.evrpnlc.solver.lsSMD.shaker;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.solver.lsSMD.data.RouteCouple;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.neighborhoodsSMD.SMDDepotHandler;
import evro.evrpnlc.solver.lsSMD.utilities.Converter;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.IterationCounter;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.solver.lsSMD.utilities.TMaxHandler;
import evro.evrpnlc.utilities.Utilities;
import evro.evrpnlc.utilities.ls.SolutionLSI;
import evro.evrpnlc.utilities.randomGenerator.RandomGenerator;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class ClusterShaker extends ShakerEVRPNLA {

    /**
     * Lower bound on the cluster size, and also the extra length added to each neighbour list
     * beyond the maximum cluster size.
     */
    private static final int NB_NODES_TO_REMOVE_MIN = 5;
    private final RandomGenerator mRnd;
    /**
     * Bounds for the cluster size, seed included, set once in the constructor from the number of
     * customers.
     */
    private final int mNbMinToRemove;
    private final int mNbMaxToRemove;
    private final FRVCPAlgorithmLSI mAlgo;
    private final double[][] mTimeMatrix; // N * N driving matrix cost
    private final double[][] mEnergyMatrix; // NxN matrix of arc energy consumption
    private final double[] mProcessingArray; // N array of customer processing times
    private final double mSlopeMax; // Max slope
    /**
     * For each customer index, the nearest other customer indices by travel-plus-recharge time,
     * nearest first.
     */
    private final List<Integer>[] mListNearestNodes;

    /**
     * Orders customer indices by ascending value in the given row; the signum keeps the double
     * difference in -1..1 before the int cast.
     */
    class DistanceComparator implements Comparator<Integer> {
        final double[] mDistance;
    	DistanceComparator(double[] distance) { mDistance = distance; }
		@Override
		public int compare(Integer o1, Integer o2) { return((int)Math.signum(mDistance[o1]-mDistance[o2])); }        
    }
    
    /**
     * With 100 customers the cluster holds 5 to 10 nodes (ceil(sqrt(100)) = 10); with 16 customers
     * both bounds are 4.
     */
    public ClusterShaker(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler, IterationCounter counter, FRVCPAlgorithmLSI algo, LongTermMemoryI lMemory, SMDDepotHandler handler, RandomGenerator rnd) {
        super(instance, instanceArgs, counter, lMemory, handler, tMaxHandler);
        mRnd = rnd;
        mNbMaxToRemove = (int)Math.ceil(Math.sqrt(instance.getNbCustomers()));
        mNbMinToRemove = Math.min(mNbMaxToRemove, NB_NODES_TO_REMOVE_MIN);
        mAlgo = algo;
        mTimeMatrix = instance.getTimeMatrix();
        mEnergyMatrix = instance.getEnergyMatrix();
        mProcessingArray = instance.getProcessingTimes();
        mSlopeMax = instance.getFastestChargingSlope();
        mListNearestNodes = computeListNearestNodes(instance);
    }

    /**
     * Builds the neighbour lists over customer indices 0..n-1, not node IDs; the node ID of each
     * index is read from the customer node array.
     */
    private List<Integer>[] computeListNearestNodes(InstanceEVRPNLC instance) {
		int nbCustomers = instance.getNbCustomers();
		List[] list = new List[nbCustomers];
		Node[] nodes = instance.getCustomerNodes();
		double[][] distanceMatrix = new double[nbCustomers][nbCustomers];
		for(int i=0;i<nbCustomers;i++) {
			int nodeID1 = nodes[i].getID();
			for(int j=0;j<nbCustomers;j++) {
				if(i == j) 
					continue;
				int nodeID2 = nodes[j].getID();
				// Energy divided by the fastest charging slope turns consumption into the least
				// time needed to recharge it, so the distance weighs both driving and charging.
				distanceMatrix[i][j] = mTimeMatrix[nodeID1][nodeID2] + mEnergyMatrix[nodeID1][nodeID2]/mSlopeMax;
			}
		}
		
	    for(int i=0;i<nbCustomers;i++) {
	    	list[i] = Utilities.listInteger(0, nbCustomers - 1);
	    	// The diagonal stays 0, so customer i normally sorts to the front of its own list.
	    	Collections.sort(list[i], new DistanceComparator(distanceMatrix[i]));
	    }
		
	    for(int i=0;i<nbCustomers;i++) {
	    	// Drops the first (nearest) entry and keeps up to mNbMaxToRemove + 4 neighbours;
	    	// subList returns a view of the sorted list.
	    	list[i] = list[i].subList(1, Math.min(list[i].size(), mNbMaxToRemove + NB_NODES_TO_REMOVE_MIN));
	    }
	    
	    return(list);
	}

    @Override
	public SolutionLSI shakeSolution(SolutionLSI solution) {
    	SolutionCouple sol = (SolutionCouple) solution;
        checkBuiltSolution(sol);
        List<Integer> nodesToRemove = getNodesToRemove();
		// Seeding a fresh Random from mRnd keeps the shuffle reproducible when mRnd is seeded.
		Random rnd = new Random(mRnd.nextLong());
        // The shuffle sets the order in which removed customers are reinserted, which changes
        // where later ones can go.
        Collections.shuffle(nodesToRemove, rnd);
        SolutionLSI newSol = insert(sol, nodesToRemove);
        checkBuiltSolution((SolutionCouple) newSol);
        return(newSol);
	}

	private List<Integer> getNodesToRemove() {
		int size = mInstance.getNbCustomers();
		int seedNodeID = mRnd.nextInt(0, size - 1);
		// Drawn between the two constructor bounds, so every cluster has at least the seed and the
		// neighbours picked below.
		int nbNodesToRemove = mRnd.nextInt(mNbMinToRemove, mNbMaxToRemove);
		nbNodesToRemove--;	// The seed node is already taken into account
		List<Integer> listNodesToRemove = getListNodesToRemove(seedNodeID, nbNodesToRemove);
		listNodesToRemove.add(seedNodeID);
		return(listNodesToRemove);
	}

	/**
	 * Takes n entries of the seed's neighbour list; the BitSet marks list positions still
	 * available, and clearing a position stops it from being picked twice.
	 */
	private List<Integer> getListNodesToRemove(int id, int n) {
		List<Integer> list = new ArrayList<Integer>();
		int nbRemoved = 0;
		int size = mListNearestNodes[id].size();
		BitSet set = new BitSet(size);
		set.set(0,  size);			// All the nodes are set to 1
		int idToRemove;
		while(nbRemoved < n) {
			idToRemove = selectNode(set);
			// The node to remove is base on the position in the list
			list.add(mListNearestNodes[id].get(idToRemove));
			set.clear(idToRemove);
			nbRemoved++;
		}
		return(list);
	}

	/**
	 * With the counter starting at 0 the loop body never runs, so the first set position is
	 * returned and neighbours are taken nearest first.
	 */
	private int selectNode(BitSet fragment) {
		int id = fragment.nextSetBit(0);
		int cc = 0;
		while(id >= 0 && cc > 0) {
			cc--;
			id = fragment.nextSetBit(id + 1);
		}
		return(id);
	}

	/**
	 * Removes the cluster route by route, reinserts each node, then assembles the new pair of
	 * solutions; routes1[r] left null marks a route that was emptied and dropped.
	 */
	private SolutionLSI insert(SolutionCouple sol, List<Integer> listNodesToRemove) {
		// Routes touched here are stamped with the previous iteration number, both on setIteration
		// and in the depot handler calls.
		int iteration = getIteration() - 1;
		SolutionLSSMD sol2 = sol.getSolution2();
		SolutionI sol1 = sol.getSolution1();
        int nbRoutes = sol.getNbRoutes();
        List<RouteCouple> listNewRoutes = new ArrayList<RouteCouple>();
        InsertionMove bestMove = null;
        RouteI[] routes1 = new RouteI[nbRoutes];
        RouteLS[] routes2 = new RouteLS[nbRoutes];
        // Need to list the nodes to be removed per route
        Set<Integer>[] setNodesToRemovePerRoute = new Set[nbRoutes];
        boolean[] modified = new boolean[nbRoutes];
        for(int r=0;r<nbRoutes;r++)
        	setNodesToRemovePerRoute[r] = new HashSet<Integer>();
        for(Integer node : listNodesToRemove) {
        	int routeIdx = sol2.getRouteIdxOf(node);
        	// Customer index plus one is the node ID held in the routes, and removeNodes compares
        	// against these IDs.
        	setNodesToRemovePerRoute[routeIdx].add(node + 1);
        }
        int nbRoutesRemoved = 0;
        for(int r=0;r<nbRoutes;r++) {
        	if(setNodesToRemovePerRoute[r].isEmpty()) {
        		routes1[r] = sol1.getRoutes().get(r);
        		routes2[r] = sol2.getRoute(r);
        	} else {
        		modified[r] = true;
        		RouteCouple routeNew = removeNodes(sol1.getRoutes().get(r), sol2.getRoute(r), setNodesToRemovePerRoute[r]);
        		// When the shortened route cannot be repaired, the whole route is kept unchanged
        		// and its customers are taken off the reinsertion list, so they stay where they
        		// were.
        		if(routeNew == null) {
					for(Integer node : setNodesToRemovePerRoute[r])
						listNodesToRemove.remove(Integer.valueOf(node - 1));
        			routes1[r] = sol1.getRoutes().get(r);
        			routes2[r] = sol2.getRoute(r);
        			modified[r] = false;
        		} else {
	        		// An empty couple means only two nodes or fewer would remain; the route is
	        		// dropped and counted so the final route count stays right.
	        		if(!routeNew.equals(RouteCouple.emptyCouple)) {
	        			routes1[r] = routeNew.getRoute1();
	        			routes2[r] = routeNew.getRoute2();
	            	} else {
	            		nbRoutesRemoved++;
	            	}
        		}
        	}
        }
        // The source route index comes from the original sol2, so a node is never put back into
        // the route it came from.
        for(Integer node : listNodesToRemove) {
        	int routeIdx = sol2.getRouteIdxOf(node);
        	// Evaluate the insertion in the current routes
        	List<InsertionMove> listMoves = new ArrayList<InsertionMove>();
        	for(int r=0;r<nbRoutes;r++) {
        		if(r==routeIdx)	// Do not reinsert in the same route
        			continue;
        		// Skips routes dropped above; routes1 is the array that marks them.
        		if(routes1[r] == null)
        			continue;
            	InsertionMove move = getEvalInsertionInRoute(routes2[r], r, false, node + 1);
            	if(move != null)
            		listMoves.add(move);
        	}
        	// Evaluate the insertion in the new routes
        	for(int r=0;r<listNewRoutes.size();r++) {
        		InsertionMove move = getEvalInsertionInRoute(listNewRoutes.get(r).getRoute2(), r, true, node + 1);
            	if(move != null)
            		listMoves.add(move);
        	}
        	if(!listMoves.isEmpty()) {
        		// Built before the draw because its objective weights the new-route option; this
        		// call throws if even a lone customer cannot be made feasible.
        		RouteCouple routeC = createNewRoute(node + 1);
        		// When the draw lands in the slice reserved for the single-customer route, null is
        		// returned and that route is opened instead.
        		bestMove = selectBestMove(listMoves, routeC);	// Roulette-wheel selection
        		if(bestMove != null) {
        			if(bestMove.isNew) {
        				// Add the node to the list of new routes
        				RouteCouple newRouteC = insertInRoute(listNewRoutes.get(bestMove.rIdx).getRoute2(), node + 1, bestMove.pos);
        				// For new routes rIdx indexes listNewRoutes, so the route opened earlier
        				// in this shake is replaced in place.
        				listNewRoutes.set(bestMove.rIdx, newRouteC);
        			} else {
        				// Add the node to the list of current routes
         				modified[bestMove.rIdx] = true;
        				RouteLS route = routes2[bestMove.rIdx];
        				RouteCouple newRouteC = insertInRoute(route, node + 1, bestMove.pos);
        				routes1[bestMove.rIdx] = newRouteC.getRoute1();
         				routes2[bestMove.rIdx] = newRouteC.getRoute2();
          			}
      			} else {
      				// Add a new route containing only the node
      				listNewRoutes.add(routeC);
      			}
        	} else {
        		RouteCouple route = createNewRoute(node + 1);
        		listNewRoutes.add(route);
        	}
        }
        // Extract the original routes
        List<RouteLS> listNewRoutes2 = new ArrayList<RouteLS>();
        Solution newSol1 = new Solution();
        // Kept and modified routes plus opened routes, minus emptied ones, which matches how many
        // depot IDs are filled below.
        int nbNewRoutes = nbRoutes + listNewRoutes.size() - nbRoutesRemoved;
        int[] depotID = new int[nbNewRoutes];
        int idx = 0;
        double newOF = 0.0;
        // Surviving routes keep their original order and their original depot; the objective is
        // summed route by route.
        for(int i=0;i<nbRoutes;i++) {
        	if(routes1[i] != null) {
        		newSol1.addRoute(routes1[i]);
        		listNewRoutes2.add(routes2[i]);
        		newOF += routes1[i].getOF();
        		depotID[idx] = sol2.getDepotNodeIDOf(i);
        		idx++;
        		routes2[i].setIteration(iteration);
        	}
        }
        // Extract the new routes
        for(int i=0;i<listNewRoutes.size();i++) {
        	newSol1.addRoute(listNewRoutes.get(i).getRoute1());
        	listNewRoutes2.add(listNewRoutes.get(i).getRoute2());
        	listNewRoutes.get(i).getRoute2().setIteration(iteration);
			newOF += listNewRoutes.get(i).getRoute1().getOF();
			// Each opened route takes a free depot from the handler, which is activated for the
			// current iteration.
			depotID[idx] = mSMDHandler.getAvailableDepot();
			mSMDHandler.activate(depotID[idx], iteration);
			idx++;
        }
        // Update the SMD handler
        for(int i=0;i<nbRoutes;i++) {
        	if(routes1[i] == null) {
        		mSMDHandler.disactivate(sol2.getDepotNodeIDOf(i), iteration);
        	}
        }
        // Build solution2
        SolutionLSSMD newSol2 = buildSol(listNewRoutes2, newOF, depotID);
        newSol1.setOF(newOF);
        SolutionCouple solCouple = new SolutionCouple(newSol1, newSol2);
        return(solCouple);
	}

	/**
	 * Weights are inverse costs: for the new route with OF 50 and moves of cost 10 and 25, total =
	 * 0.02 + 0.1 + 0.04 = 0.16. A draw of 0.12 reaches the second move (0.1 + 0.04 = 0.14 >=
	 * 0.12), while a draw above 0.14 passes every move.
	 */
	private InsertionMove selectBestMove(List<InsertionMove> listMoves, RouteCouple routeC) {
		double total = 1/routeC.getOF();
		for(InsertionMove move : listMoves) {
			total += (1/move.evaluation);
		}
		double rnd = mRnd.nextDouble(0.0, total);
		total = 0.0;
		for(InsertionMove move : listMoves) {
			total += 1/move.evaluation;
			if(total >= rnd)
				return(move);
		}
		// The new-route weight is in the total but not in the second pass, so it owns the top
		// slice of the wheel.
		return(null);
	}

	/**
	 * Rebuilds the route without the given node IDs, then lets the charging algorithm repair it,
	 * since removing customers can leave charging stops that no longer fit.
	 */
	private RouteCouple removeNodes(RouteI route1, RouteLS route2, Set<Integer> listNodesToRemove) {
		RouteArray newRoute1 = new RouteArray();
		int nbNodes = route2.size();
		// Positions include both depots, so depot, a, b, depot with a and b removed leaves 2 and
		// the route is dropped.
		if(nbNodes - listNodesToRemove.size() <= 2)
			return(RouteCouple.emptyCouple);	// A new route is to be created
		for(int i=0;i<nbNodes;i++) {
			int nodeID = route2.getAtPosition(i);
			if(!listNodesToRemove.contains(nodeID))
				newRoute1.insert(nodeID, 0.0, 0.0);
		}
		newRoute1 = (RouteArray) insertChargingDecisions(newRoute1);
		if(newRoute1 == null)
			return(null);	// The reduced route cannot be made feasible
		RouteLS newRoute2 = Converter.convertRoute(mInstance, mInstanceArgs, newRoute1, false);
		return(new RouteCouple(newRoute1, newRoute2));
	}

	/**
	 * When evaluation needed a charging repair, the repaired route was stored under this same key,
	 * so it is normally found here with its stations already placed.
	 */
	private RouteCouple insertInRoute(RouteLS route, int nodeToInsert, int pos) {
    	String newKey = getUpdatedKey(route, nodeToInsert, pos);
    	RouteCouple routeMemory = getRoute(newKey);
    	if(routeMemory != null) {
    		// Cached entries may hold only the first route; the converted form is stored back so
    		// the next hit skips the conversion.
    		if(routeMemory.getRoute2() == null)
    			routeMemory.setRoute2(Converter.convertRoute(mInstance, mInstanceArgs, routeMemory.getRoute1(), false));
    		return(routeMemory);
    	}
		// Reached when insertion needed no charging or when no memory is set, so the route is
		// built from plain node IDs.
		RouteI newRoute1 = getUpdatedRoute(route, nodeToInsert, pos);
		RouteLS newRoute2 = Converter.convertRoute(mInstance, mInstanceArgs, newRoute1, true);
		return(new RouteCouple((RouteArray) newRoute1, newRoute2));
	}

	/**
	 * Creates, or fetches from memory, the round trip depot, customer, depot.
	 */
	private RouteCouple createNewRoute(int node) {
		RouteArray route1 = new RouteArray();
		int depotID = mInstance.getDepotID();

		// First check if it already exists in the memory
    	String newKey = depotID + "_" + node + "_" + depotID;
    	RouteCouple route = getRoute(newKey);
    	if(route == null) {
			route1.insert(depotID, 0.0, 0.0);
			route1.insert(node, 0.0, 0.0);
			route1.insert(depotID, 0.0, 0.0);
			double totalTime = this.getDrivingTime(depotID, node) + this.getDrivingTime(node, depotID) + this.getProcessingTime(node);
			double totalEnergy = this.getEnergy(depotID, node) + this.getEnergy(node, depotID);
	    	// If the round trip fits the battery, its objective is just driving plus processing
	    	// time and nothing is cached.
	    	if(checkFeasibilityEnergy(totalEnergy)) {
				route1.setOF(totalTime);
			} else {
				route1 = (RouteArray) insertChargingDecisions(route1);
				if(route1 == null) {
					// The failure is cached as an empty couple before throwing, so the key is
					// marked as infeasible in the memory.
					updateLongTermMemory(newKey, RouteCouple.emptyCouple);
	    			throw new IllegalStateException("Cannot create a route with node " + node);
				}
				updateLongTermMemory(newKey, new RouteCouple(route1));
			}
			RouteLS route2 = Converter.convertRoute(mInstance, mInstanceArgs, route1, false);
			return(new RouteCouple(route1, route2));
    	} else {
    		if(route.getRoute2() == null) {
    			route.setRoute2(Converter.convertRoute(mInstance, mInstanceArgs, route.getRoute1(), false));
    		}
    		return(route);
    	}
	}

	/**
	 * Keeps the cheapest insertion position; values equal to Double.MAX_VALUE never beat the
	 * starting minimum, so a route with no feasible position yields null.
	 */
	private InsertionMove getEvalInsertionInRoute(RouteLS route, int rIdx, boolean isNew, int nodeID) {
		double minInsValue = Double.MAX_VALUE;
		int nbNodes = route.size();
		int iBest = -1;
		// Position i inserts between route positions i and i + 1, so the last position is
		// excluded.
		for(int i=0;i<nbNodes-1;i++) {
			double insValue = getEvalInsertionAtPosition(route, nodeID, i);
			if(insValue < minInsValue) {
				minInsValue = insValue;
				iBest = i;
			}
		}
		if(iBest != -1) {
			// Stores the increase over the current route objective, which is what the roulette
			// wheel weights.
			return(new InsertionMove(minInsValue - route.getOF(), rIdx, isNew, iBest));
		}
		return(null);
	}
    
	/**
	 * Returns the full objective of the route after insertion, or Double.MAX_VALUE when
	 * infeasible, using checks in increasing order of cost so most positions are rejected before
	 * any repair.
	 */
	private double getEvalInsertionAtPosition(RouteLS route, int nodeToInsert, int i) {
    	// TO DO: the time windows are not respected by this process!!!
		// at this step of the algorithm, we only check the travelling time w.r.t. Tmax
		
		// Compute the total time of the new route including the insertion of the customer at the position i
    	double totalTime = getTotalDrivingTime(route, nodeToInsert, i);
    	// First check if total time is within the limit and return infinite if it is not feasible
    	// the total waiting time and time warp are supposed to be 0
    	if(!checkFeasibilityTime(totalTime))
   			return(Double.MAX_VALUE);
    	
    	// Then check whether the total energy is within the battery capacity
    	double totalEnergy = getTotalEnergy(route, nodeToInsert, i);
    	// Energy is feasible: no charging is needed
    	if(checkFeasibilityEnergy(totalEnergy))
    		return(totalTime);
    	
    	// Calculate a lower bound on the detour time (with excess of energy) *and* charging time
    	// The minimum detour is taken over the two new arcs and the segments before and after the insertion
    	totalTime += getLBDetourAndChargingTime(route, nodeToInsert, i, totalEnergy - mInstance.getBatteryCapacity());
    	// The lower bound only adds time, so failing here proves no charging plan can fit the time
    	// limit.
    	if(!checkFeasibilityTime(totalTime))
   			return(Double.MAX_VALUE);
    	
    	// Check in the long- term memory if it is already part of it
    	String newKey = getUpdatedKey(route, nodeToInsert, i);
    	RouteCouple routeMemory = getRoute(newKey);
    	// A cached route is counted as used again and its objective is returned without rerunning
    	// the repair.
    	if(routeMemory != null) {
    		routeMemory.incrementFrequency();
    		return(routeMemory.getOF());
    	}
    	
    	// Build the new route
    	RouteI newRoute = getUpdatedRoute(route, nodeToInsert, i);
    	// Build the new route considering the charging strategy (the exact detour times are determined)
    	newRoute = insertChargingDecisions(newRoute);
    	// Both outcomes are cached, so a repeated insertion at this key stops at the memory
    	// lookup.
    	if(newRoute == null) {
      		updateLongTermMemory(newKey, RouteCouple.emptyCouple);
    		return(Double.MAX_VALUE);
    	} else {
    		updateLongTermMemory(newKey, new RouteCouple((RouteArray) newRoute));
    		return(newRoute.getOF());
    	}
    }

    /**
     * A null memory turns caching off: inserts are ignored and lookups always miss.
     */
    protected void updateLongTermMemory(String key, RouteCouple route) {
		if(mLongTermMemory != null)
			mLongTermMemory.insert(key, route);
	}

    protected RouteCouple getRoute(String key) {
		if(mLongTermMemory != null)
			return(mLongTermMemory.getRoute(key));
		return(null);
	}

	/**
	 * Delta over the route's cumulative time: remove arc prev-next, add prev-new and new-next,
	 * plus the new customer's processing time.
	 */
	private double getTotalDrivingTime(RouteLS route, int nodeToInsert, int posIns) {
		int nodeIDPrev = route.getAtPosition(posIns);
		int nodeIDNext = route.getAtPosition(posIns + 1);
		double deltaTime = 0.0;
		deltaTime -= getDrivingTime(nodeIDPrev, nodeIDNext);
		deltaTime += getDrivingTime(nodeIDPrev, nodeToInsert);
		deltaTime += getDrivingTime(nodeToInsert, nodeIDNext);
		deltaTime += getProcessingTime(nodeToInsert);
    	double totalTime = route.getTotalCumulTime() + deltaTime;
    	return(totalTime);
	}
	

	/**
	 * Same arc delta as for time but on energy, with no processing term.
	 */
	private double getTotalEnergy(RouteLS route, int nodeToInsert, int posIns) {
		int nodeIDPrev = route.getAtPosition(posIns);
		int nodeIDNext = route.getAtPosition(posIns + 1);
		double deltaEnergy = 0.0;
		deltaEnergy -= getEnergy(nodeIDPrev, nodeIDNext);
		deltaEnergy += getEnergy(nodeIDPrev, nodeToInsert);
		deltaEnergy += getEnergy(nodeToInsert, nodeIDNext);
    	double totalEnergy = route.getTotalCumulEnergy() + deltaEnergy;
    	return(totalEnergy);
	}
 	
	/**
	 * Lower bound = cheapest detour time near the insertion plus (excess energy + cheapest detour
	 * energy) / max slope; with excess 10, detour energy 2 and slope 4 the charging part is 3.
	 */
	private double getLBDetourAndChargingTime(RouteLS route, int nodeToInsert, int posIns, double lbEnergyToCharge) {
		int nodeIDPrev = route.getAtPosition(posIns);
		int nodeIDNext = route.getAtPosition(posIns + 1);
		double minDetourTime = mInstanceArgs.mMinDetourTime[nodeIDPrev][nodeToInsert];
		minDetourTime = Math.min(minDetourTime, mInstanceArgs.mMinDetourTime[nodeToInsert][nodeIDNext]);
		minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(0, posIns));
		// The segment after the insertion is examined only when the next node is not already the
		// final depot.
		if(posIns + 1 != route.size() - 1)
			minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(posIns + 1, route.size() - 1));
		
		// Calculate the min energy with detour
		double minDetourEnergy = mInstanceArgs.mMinDetourEnergy[nodeIDPrev][nodeToInsert];
		minDetourEnergy = Math.min(minDetourEnergy, mInstanceArgs.mMinDetourEnergy[nodeToInsert][nodeIDNext]);
		minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(0, posIns));
		if(posIns + 1 != route.size() - 1)
			minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(posIns + 1, route.size() - 1));
		
		double lbTime = minDetourTime;
		// Keep in mind that a lower bound on the energy to charge is computed taking into account the original route
		// Therefore, it may not be accurate in some situations (e.g. discontinuity)
		// The charging time covers the energy to charge plus the minimum detour energy at the fastest slope
		lbTime += (lbEnergyToCharge + minDetourEnergy)/mInstanceArgs.mMaxSlope;
		return(lbTime);
	}
	
  	/**
  	 * Both checks allow an overrun up to the global decimal precision to absorb rounding.
  	 */
  	private boolean checkFeasibilityTime(double totalTime) {
    	double tMax = mTMaxHandler.getTMax();
		if(totalTime <= tMax + GlobalParameters.DECIMAL_PRECISION)
			return(true);
		else 
			return(false);
    }
    
    private boolean checkFeasibilityEnergy(double totalEnergy) {
    	double batteryCapacity = mInstance.getBatteryCapacity();
		if(totalEnergy <= batteryCapacity + GlobalParameters.DECIMAL_PRECISION)
			return(true);
		else 
			return(false);
    }
    
    /**
     * Returns null when the algorithm finds no feasible charging plan; callers treat that as
     * infeasible.
     */
    private RouteI insertChargingDecisions(RouteI route) {
    	RouteI routeRepaired = this.mAlgo.makeFeasible(route);
    	return(routeRepaired);
    }
    
    private double getProcessingTime(int i) {
    	return(mProcessingArray[i]);
    	}

    private double getDrivingTime(int i, int j) {
    	return(mTimeMatrix[i][j]);
    }
 
    private double getEnergy(int i, int j) {
    	return(mEnergyMatrix[i][j]);
    }

	/**
	 * Copies positions 0..posIns, the new node, then the rest; times and energies are left at 0.
	 */
	private RouteI getUpdatedRoute(RouteLS route, int nodeToInsert, int posIns) {
 		RouteArray routeUpdated = new RouteArray();
		int nbNodes = route.size();
		for(int i=0;i<=posIns;i++) {
			int currentNodeID = route.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0.0, 0.0);
		}
		routeUpdated.insert(nodeToInsert, 0.0, 0.0);
		for(int i=posIns+1;i<nbNodes;i++) {
			int currentNodeID = route.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0.0, 0.0);
		}
		return(routeUpdated);
	}

    /**
     * The key is the prefix key, the new node and the suffix key joined by underscores, so it
     * names the same route as one built by getUpdatedRoute with the same arguments.
     */
    private String getUpdatedKey(RouteLS route, int nodeToInsert, int posIns) {
    	StringBuilder key = new StringBuilder(route.size() * 2 + 2); // Extra room for separators
		key.append(route.getKey(0, posIns));
		key.append('_');
		key.append(nodeToInsert);
		key.append('_');
		key.append(route.getKey(posIns + 1, route.size() - 1));
		String keyS = key.toString();
    	return(keyS);
    }
    
    /**
     * rIdx indexes routes2 when isNew is false and listNewRoutes when true; pos is the position
     * after which the node goes.
     */
    class InsertionMove {
		final double evaluation;
		final int rIdx;
		final boolean isNew;
		final int pos;
		
		public InsertionMove(double evaluation, int rIdx, boolean isNew, int pos) {
			this.evaluation = evaluation;
			this.rIdx = rIdx;
			this.isNew = isNew;
			this.pos = pos;
		}
		
		@Override
		public String toString() {
			return(evaluation + " (" +rIdx + "," + isNew + "," + pos + ")");
		}
	}

}
