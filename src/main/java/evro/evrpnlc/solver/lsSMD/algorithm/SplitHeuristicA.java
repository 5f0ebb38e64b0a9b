/*
 * Builds a solution from one giant tour. run takes the tour from the subclass's generateTour, has
 * the SplitExecutor cut it into a Path of split positions, and buildSolution turns each
 * consecutive pair of positions into a route fetched from long-term memory. The result pairs a
 * Solution of those routes with a SolutionLSSMD of their converted forms, and it is passed to
 * checkBuiltSolution before being returned.
 */
package evro.evrpnlc.solver.lsSMD.algorithm;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.solver.lsSMD.data.RouteCouple;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.split.SplitExecutor;
import evro.evrpnlc.solver.lsSMD.utilities.Converter;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.solver.lsSMD.utilities.TMaxHandler;
import evro.evrpnlc.utilities.graph.valuedGraph.Path;
import evro.evrpnlc.utilities.ls.SolutionLSI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SplitHeuristicA extends HeuristicEVRPNLC
{
    /**
     * Built from the same constructor arguments as this heuristic, so split routes come from the
     * same long-term memory that buildSolution reads.
     */
    private final SplitExecutor mSplitExecutor;


    /**
     * Set through setStartingNodeID for subclasses; run never reads it.
     */
    protected int startingNodeID;
    

    public SplitHeuristicA(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler,
	    FRVCPAlgorithmLSI algo, LongTermMemoryI longTermMemory)
    {
	super(instance, instanceArgs, tMaxHandler, algo, longTermMemory);
	mSplitExecutor = new SplitExecutor(instance, instanceArgs, tMaxHandler, algo, longTermMemory);
    }



    protected void setStartingNodeID(int s){
	startingNodeID = s;
    }


    @Override
    public SolutionLSI run() {
        int[] tour = generateTour();
        // The path holds positions in tour, and its weight becomes the solution objective.
        Path path = mSplitExecutor.splitTour(tour, true);

        SolutionLSI solution = buildSolution(tour, path);

        return solution;
    }


    protected abstract int[] generateTour();




    private SolutionLSI buildSolution(int[] tour, Path path) {
        double obj = path.getWeigth();

        Iterator<Integer> it = path.getPath().iterator();
        int prevID = -1;
        List<RouteLS> listRoutes2 = new ArrayList<>();
        Solution sol1 = new Solution();
        int depotID = mInstance.getDepotID();

        while (it.hasNext()) {
            int currentID = it.next();
            // Each consecutive pair of path entries is one route, fetched from memory by its key.
            // Its frequency rises on every use, and its RouteLS form is converted once and then
            // cached in the couple.
            if (prevID != -1) {
                String routeKey = getKey(prevID, currentID, tour, depotID);
                RouteCouple routeCouple = mLongTermMemory.getRoute(routeKey);
                routeCouple.incrementFrequency();
                if (routeCouple.getRoute2() == null) {
                    RouteLS route2 = Converter.convertRoute(mInstance, mInstanceArgs, routeCouple.getRoute1(), false);
                    routeCouple.setRoute2(route2);
                }
                sol1.addRoute(routeCouple.getRoute1());
                listRoutes2.add(routeCouple.getRoute2());
            }
            prevID = currentID;
        }
        int nbRoutes = listRoutes2.size();

        int nbCustomers = mInstance.getNbCustomers();
        int nbNodes = nbCustomers + nbRoutes + 1; // customers + 1 depot for
						  // each route

        int[] nodeRouteIdx = new int[nbNodes];
        int[] nodePos = new int[nbNodes];
        int[] depot = new int[nbRoutes];

        // Customer c is stored at index c-1, and route i's depot copy gets index nbCustomers+i
        // with position 0; k skips each route's first and last entries. Example: with 5 customers
        // and 2 routes, customer 3 at position 2 of route 1 gives nodeRouteIdx[2]=1 and
        // nodePos[2]=2, and the depot copies take indices 5 and 6.
        for (int i = 0; i < nbRoutes; i++) {
            RouteLS route = listRoutes2.get(i);
            for (int k = 1; k < route.size() - 1; k++) {
                int id = route.getAtPosition(k);
                nodeRouteIdx[id - 1] = i; // customer IDs start at 1
                nodePos[id - 1] = k; // customer IDs start at 1
            }
            nodeRouteIdx[nbCustomers + i] = i;
            nodePos[nbCustomers + i] = 0;
            depot[i] = nbCustomers + i;
        }

        SolutionLSSMD sol2 = new SolutionLSSMD(listRoutes2, obj, nodeRouteIdx, nodePos, depot);

        SolutionCouple solCouple = new SolutionCouple(sol1, sol2);

        checkBuiltSolution(solCouple);

        return solCouple;
    }




    /**
     * Builds the memory key for the tour slice after position id1 up to and including id2, framed
     * by the depot ID and joined by underscores. Example: depot 0, tour {0,7,4,9}, id1 0 and id2 2
     * give 0_7_4_0.
     */
    private String getKey(int id1, int id2, int[] tour, int depotID) {
        StringBuilder s = new StringBuilder();
        s.append(depotID);

        for (int i = id1 + 1; i <= id2; i++) {
            s.append('_');
            s.append(tour[i]);
        }
        s.append('_');
        s.append(depotID);
        return s.toString();
    }




}
