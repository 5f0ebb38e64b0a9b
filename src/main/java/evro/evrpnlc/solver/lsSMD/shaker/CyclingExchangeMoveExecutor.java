/*
 * Turns an evaluated cyclic exchange into a new pair of solutions: a plain Solution and a
 * SolutionLSSMD carrying local-search data. applyMove rebuilds each selected route in the
 * evaluator's cyclic donor order, reuses the memorized couple under the key the evaluator stored,
 * and builds only what is missing. forceApplyMove rebuilds every route without memory. Both copy
 * the unchanged routes and depot node IDs, overwrite the selected indices and take the objective
 * from move.mOF, so the move must be evaluated first.
 */
package evro.evrpnlc.solver.lsSMD.shaker;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.solver.lsSMD.data.RouteCouple;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.neighborhoodsSMD.MoveSMDExecutor;
import evro.evrpnlc.solver.lsSMD.neighborhoodsSMD.SMDDepotHandler;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;

import java.util.ArrayList;
import java.util.List;

public class CyclingExchangeMoveExecutor extends MoveSMDExecutor {

    public CyclingExchangeMoveExecutor(InstanceEVRPNLC instance, InstanceArgs instanceArgs,
            LongTermMemoryI longTermMemory, SMDDepotHandler handler) {
        super(instance, instanceArgs, longTermMemory, handler);
    }

    /**
     * All segments are cut from initSol2 as it was before the move, so every donor segment stays
     * intact while the new routes are built.
     */
    public SolutionCouple applyMove(SolutionCouple initSol, CyclingExchangeMove move, int iteration) {
        // --------------------------------------------
        // Initial solutions
        // --------------------------------------------
        SolutionI initSol1;
        SolutionLSSMD initSol2;

        // --------------------------------------------
        // New routes in Solution1 & Solution2
        // --------------------------------------------
        int nbSelectedRoutes;
        List<RouteCouple> listNewRoutesInMove;

        // --------------------------------------------
        // Indices for the old and new modified routes
        // --------------------------------------------
        int exIdx, exPos, exLength, length, pos;
        RouteLS exRoute;
        int idx;
        String key;
        RouteCouple newRoute;
        RouteLS route, route2;

        // --------------------------------------------
        // New solutions
        // --------------------------------------------
        int nbRoutes;
        List<RouteLS> listNewRoutes2;
        List<RouteI> listNewRoutes1;
        Solution newSol1;
        SolutionLSSMD newSol2;
        SolutionCouple solCouple;
        boolean ofToCompute;
        int[] depotID;

        initSol1 = initSol.getSolution1();
        initSol2 = initSol.getSolution2();

        // ---------------------------------------------------------------------
        // Compute the new modified routes of solution 1 and solution 2
        // ---------------------------------------------------------------------
        nbSelectedRoutes = move.getNbSelectedRoutes();
        listNewRoutesInMove = new ArrayList<RouteCouple>();

        exIdx = move.mRouteIdx[nbSelectedRoutes - 1];
        exPos = move.mPos[nbSelectedRoutes - 1];
        exLength = move.mLength[nbSelectedRoutes - 1];
        exRoute = initSol2.getRoute(exIdx);

        for (int i = 0; i < nbSelectedRoutes; i++) {
            idx = move.mRouteIdx[i];
            pos = move.mPos[i];
            length = move.mLength[i];
            route = initSol2.getRoute(idx);
            key = move.mKey[i];

            // On a memory hit, the stored couple is reused. Otherwise the sequence is rebuilt, and
            // computeRouteLS must compute its objective.
            newRoute = getRoute(key);

            if (newRoute == null) {
                RouteI newRoute1;
                // Route not found in memory: build it here
                newRoute1 = getNewRoute(exRoute, exPos, exLength, route, pos, length);
                newRoute = new RouteCouple((RouteArray) newRoute1);
                ofToCompute = true;
            }
            else ofToCompute = false;

            // A couple may hold only the plain route; its local-search form is built once and
            // stored back into the couple, where later moves can reuse it.
            if (newRoute.getRoute2() == null) {
                route2 = computeRouteLS(newRoute.getRoute1(), ofToCompute);
                newRoute.setRoute2(route2);
            }
            // Every route of the new solution, new or copied, is stamped with iteration - 1.
            newRoute.getRoute2().setIteration(iteration - 1);
            listNewRoutesInMove.add(newRoute);

            exRoute = route;
            exPos = pos;
            exLength = length;
            exIdx = idx;
        }

        // ---------------------------------------------------------------------
        // Compute the new solutions for solution 1 and solution 2
        // ---------------------------------------------------------------------

        // Initialise data structure
        nbRoutes = initSol.getNbRoutes();
        listNewRoutes2 = new ArrayList<RouteLS>();
        listNewRoutes1 = new ArrayList<RouteI>(initSol1.getRoutes());

        // Copy the previous solution
        depotID = new int[nbRoutes];
        // The unchanged entries are the same objects as in initSol2, and setIteration acts on them
        // directly. Depot node IDs are copied per route index without change.
        for (int i = 0; i < nbRoutes; i++) {
            listNewRoutes2.add(initSol2.getRoute(i));
            listNewRoutes2.get(i).setIteration(iteration - 1);
            depotID[i] = initSol2.getDepotNodeIDOf(i);
        }

        // Update the solution with the modified routes
        for (int i = 0; i < nbSelectedRoutes; i++) {
            listNewRoutes1.set(move.mRouteIdx[i], listNewRoutesInMove.get(i).getRoute1());
            listNewRoutes2.set(move.mRouteIdx[i], listNewRoutesInMove.get(i).getRoute2());
        }

        // Build attributes of the solution
        newSol1 = new Solution();
        for (int i = 0; i < nbRoutes; i++) newSol1.addRoute(listNewRoutes1.get(i));
        // move.mOF becomes the objective of both solutions without recomputation.
        newSol2 = buildSol(listNewRoutes2, move.mOF, depotID);

        newSol1.setOF(move.mOF);
        solCouple = new SolutionCouple(newSol1, newSol2);

        return solCouple;
    }

    /**
     * Applies the move without the long-term memory or the stored keys. Each new route is built
     * and passed to computeRouteLS with its objective to be computed, so mKey is not needed.
     * Unlike applyMove, it leaves route iterations unchanged.
     */
    public SolutionCouple forceApplyMove(SolutionCouple initSol, CyclingExchangeMove move) {
        // --------------------------------------------
        // Initial solution
        // --------------------------------------------
        SolutionI initSol1;
        SolutionLSSMD initSol2;

        // --------------------------------------------
        // Indices for the old and new modified routes
        // --------------------------------------------
        int exIdx, exPos, exLength, length, pos;
        RouteLS exRoute;
        int idx;
        RouteArray newRoute1;
        RouteLS newRoute2;
        RouteLS route;

        // --------------------------------------------
        // New solutions
        // --------------------------------------------
        int nbSelectedRoutes, nbRoutes;
        List<RouteCouple> listNewRoutesInMove;
        List<RouteLS> listNewRoutes2;
        List<RouteI> listNewRoutes1;
        Solution newSol1;
        SolutionLSSMD newSol2;
        SolutionCouple solCouple;
        int[] depotID;

        initSol1 = initSol.getSolution1();
        initSol2 = initSol.getSolution2();

        // ---------------------------------------------------------------------
        // Compute the new modified routes of solution 1 and solution 2
        // ---------------------------------------------------------------------
        nbSelectedRoutes = move.getNbSelectedRoutes();

        exIdx = move.mRouteIdx[nbSelectedRoutes - 1];
        exPos = move.mPos[nbSelectedRoutes - 1];
        exLength = move.mLength[nbSelectedRoutes - 1];
        exRoute = initSol2.getRoute(exIdx);

        listNewRoutesInMove = new ArrayList<RouteCouple>();

        for (int i = 0; i < nbSelectedRoutes; i++) {
            idx = move.mRouteIdx[i];
            pos = move.mPos[i];
            length = move.mLength[i];
            route = initSol2.getRoute(idx);
            newRoute1 = (RouteArray) getNewRoute(exRoute, exPos, exLength, route, pos, length);
            newRoute2 = computeRouteLS(newRoute1, true);
            listNewRoutesInMove.add(new RouteCouple(newRoute1, newRoute2));

            exRoute = route;
            exPos = pos;
            exLength = length;
            exIdx = idx;
        }

        // ---------------------------------------------------------------------
        // Compute the new solutions for solution 1 and solution 2
        // ---------------------------------------------------------------------

        // Initialise data structure
        nbRoutes = initSol.getNbRoutes();
        listNewRoutes2 = new ArrayList<RouteLS>();
        listNewRoutes1 = new ArrayList<RouteI>(initSol1.getRoutes());

        // Copy the previous solution
        depotID = new int[nbRoutes];
        for (int i = 0; i < nbRoutes; i++) {
            listNewRoutes2.add(initSol2.getRoute(i));
            depotID[i] = initSol2.getDepotNodeIDOf(i);
        }

        // Update the solution with the modified routes
        for (int i = 0; i < nbSelectedRoutes; i++) {
            listNewRoutes1.set(move.mRouteIdx[i], listNewRoutesInMove.get(i).getRoute1());
            listNewRoutes2.set(move.mRouteIdx[i], listNewRoutesInMove.get(i).getRoute2());
        }

        // Build attributes of the solution
        newSol1 = new Solution();
        for (int i = 0; i < nbRoutes; i++) newSol1.addRoute(listNewRoutes1.get(i));
        newSol1.setOF(move.mOF);
        newSol2 = buildSol(listNewRoutes2, move.mOF, depotID);

        solCouple = new SolutionCouple(newSol1, newSol2);

        return solCouple;
    }

    /**
     * Performs the same splice as the evaluator: the prefix before pos, the donor nodes
     * exPos..exPos+exLength, then the suffix after pos+length.
     */
    private RouteI getNewRoute(RouteLS exRoute, int exPos, int exLength, RouteLS route, int pos, int length) {
        RouteArray newRoute;

        newRoute = new RouteArray();

        for (int k = 0; k < pos; k++) {
            newRoute.insert(route.getAtPosition(k), 0, 0);
        }

        for (int k = exPos, end = exPos + exLength + 1; k < end; k++) {
            newRoute.insert(exRoute.getAtPosition(k), 0, 0);
        }

        for (int k = pos + length + 1; k < route.size(); k++) {
            newRoute.insert(route.getAtPosition(k), 0, 0);
        }

        return newRoute;
    }
}
