/*
 * Replaces every route whose objective exceeds the current tMax, and that has more than three
 * positions, with pieces made by splitting its customer sequence in halves. The split repeats on
 * any half that the feasibility algorithm could not make feasible. Each piece is built
 * depot-to-depot and looked up in the long-term memory by a key of its node IDs; otherwise it goes
 * to the feasibility algorithm and is converted to the local-search representation. A split
 * route's depot node ID is deactivated and each piece activates a newly available one. Both
 * representations are then rebuilt with the summed objective and fresh node-to-route index arrays.
 */
package evro.evrpnlc.solver.matheuristic;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.InstanceEVRPNLC;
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
import evro.evrpnlc.utilities.ls.SolutionLSI;

import java.util.ArrayList;
import java.util.List;

/**
 * Repairs a solution by recursively splitting in halves the routes whose objective exceeds the current tMax.
 */
public class SolutionReparator {
    private static final boolean CHECK = false;
    private static final boolean OUTPUT = false;

	private final InstanceEVRPNLC mInstance;
	private final InstanceArgs mInstanceArgs;
	protected final IterationCounter mItCounter;
	private final SMDDepotHandler mSMDHandler;
    private final TMaxHandler mTMaxHandler;
	private final LongTermMemoryI mLongTermMemory;

    private final FRVCPAlgorithmLSI mAlgo;
	
	public SolutionReparator(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler,
                IterationCounter counter, FRVCPAlgorithmLSI algo,
                LongTermMemoryI lMemory, SMDDepotHandler handler) {

        mInstance = instance;
		mInstanceArgs = instanceArgs;
        mItCounter = counter;
        mLongTermMemory = lMemory;
        mSMDHandler = handler;
        mTMaxHandler = tMaxHandler;
        mAlgo = algo;
    }
	
	/**
	 * Routes are read by index r from both representations, so route r of the first must match
	 * route r of the second. Kept routes keep their depot node ID. The pieces of a split route are
	 * inserted in place, so the original route order is preserved.
	 */
	public SolutionLSI repair(SolutionLSI solution) {
		SolutionCouple sol = (SolutionCouple) solution;
		SolutionI sol1 = sol.getSolution1();
		SolutionLSSMD sol2 = sol.getSolution2();
        int nbRoutes = sol1.getNbRoutes();
        double tMax = mTMaxHandler.getTMax();

        List<RouteI> listRoutes1 = sol1.getRoutes();
        List<RouteLS> listRoutes2 =  sol2.getListRoutes();

        List<RouteI> listNewRoutes1 = new ArrayList<>();
        List<RouteLS> listNewRoutes2 = new ArrayList<>();
        List<Integer> listDepotID = new ArrayList<>();
        double newOF = 0d;

		for (int r=0; r<nbRoutes; r++) {
            RouteLS route = listRoutes2.get(r);
            // size > 3 means at least two customers between the depot ends (depot, c1, c2, depot).
            // An over-tMax route with a single customer (size 3) is kept unchanged because it
            // cannot be cut.
            if (route.getOF() > tMax+GlobalParameters.DECIMAL_PRECISION && route.size() > 3) {
                mSMDHandler.disactivate(sol2.getDepotNodeIDOf(r), mItCounter.getIteration());
                List<RouteCouple> listReparationResults = repair(route);
                for (RouteCouple rc : listReparationResults) {
                    newOF += rc.getOF();
                    listNewRoutes1.add(rc.getRoute1());
                    listNewRoutes2.add(rc.getRoute2());
                    // Each piece's depot is activated at the current iteration right after it is
                    // taken, before the next piece requests one.
                    int depotID = mSMDHandler.getAvailableDepot();
                    mSMDHandler.activate(depotID, mItCounter.getIteration());
                    listDepotID.add(depotID);
                }
            } else {
                newOF += route.getOF();
                listNewRoutes1.add(listRoutes1.get(r));
                listNewRoutes2.add(listRoutes2.get(r));
                listDepotID.add(sol2.getDepotNodeIDOf(r));
            }
        }

		
		// The three lists grew in lockstep, one entry per output route, so index r refers to the
		// same route in each.
		int nbNewRoutes = listNewRoutes1.size();
        int[] depotIDArray = new int[nbNewRoutes];
        Solution newSol1 = new Solution();
        for (int r=0; r<nbNewRoutes; r++) {
            depotIDArray[r] = listDepotID.get(r);
            newSol1.addRoute(listNewRoutes1.get(r));
        }

        checkDepotNodeID(depotIDArray);

        SolutionLSSMD newSol2 = buildSolution2(listNewRoutes2, newOF, depotIDArray);
        newSol1.setOF(newOF);

		SolutionCouple solCouple = new SolutionCouple(newSol1, newSol2);

        checkBuiltSolution(solCouple);

		return solCouple;
	}

    /**
     * Customer node IDs are stored at index id-1, while depot node IDs are stored at their own
     * index with position 0. For example, customer 5 at position 2 of route 1 gives
     * nodeRouteIdx[4]=1 and nodePos[4]=2. Positions 0 and size-1 are the depot ends and are
     * skipped.
     */
    private SolutionLSSMD buildSolution2(List<RouteLS> listRoutes, double of,  int[] depotNodeID) {
        int nbRoutes = listRoutes.size();
        int nbNodes = mSMDHandler.getNbNodes();
        int[] nodeRouteIdx = new int[nbNodes];
        int[] nodePos = new int[nbNodes];
        for (int i=0; i<nbRoutes; i++) {
            RouteLS route = listRoutes.get(i);
            for (int k=1; k<route.size()-1; k++) {
                int id = route.getAtPosition(k);
                nodeRouteIdx[id-1] = i;
                nodePos[id-1] = k;
            }
            nodeRouteIdx[depotNodeID[i]] = i;
            nodePos[depotNodeID[i]] = 0;
        }

        SolutionLSSMD solution = new SolutionLSSMD(listRoutes, of, nodeRouteIdx, nodePos, depotNodeID);

        return solution;
    }

    /**
     * A piece whose first route is null could not be made feasible, so its converted route is
     * split again. Successful pieces are appended left half first, keeping the customer order.
     */
    private List<RouteCouple> repair(RouteLS routeToRepair) {
        List<RouteCouple> listReparationResults = new ArrayList<>();
        int size = routeToRepair.size() - 2;
        if (size == 1) {
            // A single customer cannot be cut: it cannot be served alone
            throw new IllegalStateException("The instance is infeasible");
        }
        // For example, 5 customers (size 7) give cutPosition 2, so the halves are positions 1..2
        // and 3..5.
        int cutPosition = size / 2;

        RouteCouple route1 = createRoute(routeToRepair, 1, cutPosition);
        if (route1.getRoute1() == null) {
            listReparationResults.addAll(repair(route1.getRoute2()));
        } else {
            listReparationResults.add(route1);
        }

        RouteCouple route2 = createRoute(routeToRepair, cutPosition+1, size);
        if (route2.getRoute1() == null) {
            listReparationResults.addAll(repair(route2.getRoute2()));
        } else {
            listReparationResults.add(route2);
        }

        return listReparationResults;
    }

    /**
     * Builds depot, customers at positions p1..p2, depot, all inserted with zero values. The key
     * has the form depotID_id1_..._idn_depotID.
     */
    private RouteCouple createRoute(RouteLS routeToRepair, int p1, int p2) {
        RouteArray route = new RouteArray();
        StringBuilder keyBuilder = new StringBuilder();
        int nodeID, depotID = mInstance.getDepotID();
        route.insert(depotID, 0d, 0d);
        keyBuilder.append(depotID);
        keyBuilder.append("_");
        for (int k=p1; k<=p2; k++) {
            nodeID = routeToRepair.getAtPosition(k);
            route.insert(nodeID, 0d, 0d);
            keyBuilder.append(nodeID);
            keyBuilder.append("_");
        }

        keyBuilder.append(depotID);
        route.insert(depotID, 0d, 0d);
		
		String key = keyBuilder.toString();
		// A memory entry whose first route is null records a sequence already known to be
		// infeasible, so the feasibility algorithm is not called again for it.
		RouteCouple routeMemory = mLongTermMemory.getRoute(key);
        RouteArray routeFeasible1 = null;
        RouteLS routeFeasible2 = null;
		if (routeMemory == null) {
            routeFeasible1 = (RouteArray) mAlgo.makeFeasible(route);
            // A null result marks the piece as infeasible: the raw route is converted with the
            // flag true, and the null first route tells repair to split it further.
            if (routeFeasible1 == null) {
                routeFeasible2 = Converter.convertRoute(mInstance, mInstanceArgs, route, true);
            } else {
                routeFeasible2 = Converter.convertRoute(mInstance, mInstanceArgs, routeFeasible1, false);
            }
		} else {
			routeFeasible1 = routeMemory.getRoute1();
			if (routeFeasible1 != null) {
				routeFeasible2 = routeMemory.getRoute2();
				// A cached entry may hold only the first route; in that case the second is derived
				// from it by conversion.
				if (routeFeasible2 == null) {
					routeFeasible2 = Converter.convertRoute(mInstance, mInstanceArgs, routeFeasible1, false);
				}
			} else {
				routeFeasible2 = Converter.convertRoute(mInstance, mInstanceArgs, route, true);
			}
		}
        // Stamps the current iteration on the local-search route, whether it came from memory or
        // was newly built.
        routeFeasible2.setIteration(mItCounter.getIteration());

        return new RouteCouple(routeFeasible1, routeFeasible2);
    }
	
	private void checkBuiltSolution(SolutionCouple solution) {
	}

    private void checkDepotNodeID(int[] depotNodeID) {
    }

}
