/*
 * Base for shakers that holds the shared instance data, iteration counter, long-term memory,
 * SMDDepotHandler and TMaxHandler. It provides buildSol, which turns a list of local-search routes
 * into a SolutionLSSMD with node lookup tables. Subclasses read the current iteration through
 * getIteration and assemble their results through buildSol.
 */
package evro.evrpnlc.solver.lsSMD.shaker;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.neighborhoodsSMD.SMDDepotHandler;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.IterationCounter;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.solver.lsSMD.utilities.TMaxHandler;
import evro.evrpnlc.utilities.ls.SolutionShakerI;

import java.util.List;

public abstract class ShakerEVRPNLA implements SolutionShakerI {

    protected static final boolean CHECK = false;

    protected final InstanceEVRPNLC mInstance;
    protected final InstanceArgs mInstanceArgs;
    protected final IterationCounter mItCounter;
    protected final SMDDepotHandler mSMDHandler;
    protected final TMaxHandler mTMaxHandler;
    protected LongTermMemoryI mLongTermMemory;

    public ShakerEVRPNLA(InstanceEVRPNLC instance, InstanceArgs instanceArgs, IterationCounter counter,
            LongTermMemoryI lMemory, SMDDepotHandler handler, TMaxHandler tMaxHandler) {
        mInstance = instance;
        mInstanceArgs = instanceArgs;
        mItCounter = counter;
        mLongTermMemory = lMemory;
        mSMDHandler = handler;
        mTMaxHandler = tMaxHandler;
    }

    protected int getIteration() {
        return mItCounter.getIteration();
    }

    /**
     * Build a Solution object given a list of routes (one for each routes). The attributes of the solution
     * are computed.
     *
     * @param listRoutes
     *        - List of routes
     * @return a built solution for the list of routes
     */
    protected SolutionLSSMD buildSol(List<RouteLS> listRoutes, double of, int[] depotNodeID) {
        int nbRoutes;
        int nbNodes;
        SolutionLSSMD solution;
        int k, id, i;
        int[] nodeRouteIdx;
        int[] nodePos;
        RouteLS route;

        checkDepotNodeID(depotNodeID);

        nbRoutes = listRoutes.size();
        nbNodes = mSMDHandler.getNbNodes();

        nodeRouteIdx = new int[nbNodes];
        nodePos = new int[nbNodes];

        // Positions 1 to size-2 hold the inner nodes: node ID k is recorded at index k-1 with its
        // route index and position. The depot of route i is recorded at index depotNodeID[i] with
        // position 0, and indices not on any route keep the 0 from array creation.
        for (i = 0; i < nbRoutes; i++) {
            route = listRoutes.get(i);

            // General nodes (excluding depot)
            for (k = 1; k < route.size() - 1; k++) {
                id = route.getAtPosition(k);
                nodeRouteIdx[id - 1] = i;
                nodePos[id - 1] = k;
            }

            // Depot nodes
            nodeRouteIdx[depotNodeID[i]] = i;
            nodePos[depotNodeID[i]] = 0;
        }

        // The objective is passed in as given and is not recomputed from the routes.
        solution = new SolutionLSSMD(listRoutes, of, nodeRouteIdx, nodePos, depotNodeID);

        return solution;
    }

    protected void checkBuiltSolution(SolutionCouple solution) {
    }

    private void checkDepotNodeID(int[] depotNodeID) {
    }

}
