/*
 * Estimates the objective value of a cyclic exchange among several routes. Each selected route
 * gives up a segment and receives the segment cut from the route selected before it, and the first
 * route receives from the last. computeEvaluation walks the routes in move order, carrying the
 * donor route, position and length from one step to the next. The private helpers price each new
 * route incrementally from the cumulative times and energies stored in the old routes. Routes
 * whose energy exceeds the battery pass a lower-bound filter, then a long-term memory lookup, and
 * reach the charging algorithm only on a miss; the result, or Double.MAX_VALUE, is written into
 * the move.
 */
package evro.evrpnlc.solver.lsSMD.shaker;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.solver.lsSMD.data.RouteCouple;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.neighborhoodsSMD.MoveSMDEvaluator;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.solver.lsSMD.utilities.TMaxHandler;

public class CyclingExchangeMoveEvaluator extends MoveSMDEvaluator {


    public CyclingExchangeMoveEvaluator(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler,
            FRVCPAlgorithmLSI algo, LongTermMemoryI longTermMemory) {
        super(instance, instanceArgs, tMaxHandler, algo, longTermMemory);
    }

    /**
     * Starts from the current objective and, for each selected route, subtracts the old route's
     * value and adds the new one. Any infeasibility stops the loop at once with mOF set to
     * Double.MAX_VALUE, so later routes are never examined.
     */
    public void computeEvaluation(SolutionLSSMD sol, CyclingExchangeMove move, int iteration) {
        RouteLS route;
        RouteCouple routeMemory;
        double evaluation;
        double totalDrivingTime, totalEnergy;
        double batteryCapacity;
        String newKey;
        RouteI newRoute;
        double routeOFMemory;
        int nbSelectedRoutes, exIdx, exPos, exLength, length, pos;
        RouteLS exRoute;
        int idx;

        batteryCapacity = mInstance.getBatteryCapacity();
        evaluation = sol.getOF();

        nbSelectedRoutes = move.getNbSelectedRoutes();

        // The donor for the first selected route is the last one, which closes the cycle: with
        // routes A, B, C, route A receives C's segment, B receives A's and C receives B's.
        exIdx = move.mRouteIdx[nbSelectedRoutes - 1];
        exPos = move.mPos[nbSelectedRoutes - 1];
        exLength = move.mLength[nbSelectedRoutes - 1];
        exRoute = sol.getRoute(exIdx);

        for (int i = 0; i < nbSelectedRoutes; i++) {

            idx = move.mRouteIdx[i];
            pos = move.mPos[i];
            length = move.mLength[i];
            route = sol.getRoute(idx);

            evaluation -= route.getOF();

            // --------------------------------------------
            // Time feasibility
            // --------------------------------------------
            totalDrivingTime = getTotalDrivingTime(exRoute, exPos, exLength, route, pos, length);
            // Adding charging never shortens the route, so a route already over the time limit
            // here cannot be repaired.
            if (!checkFeasibilityTime(totalDrivingTime)) {
                move.mOF = Double.MAX_VALUE;
                return;
            }

            // --------------------------------------------
            // Energy feasibility
            // --------------------------------------------
            totalEnergy = getTotalEnergy(exRoute, exPos, exLength, route, pos, length);
            if (checkFeasibilityEnergy(totalEnergy)) {
                // With no charging needed, the route's cost is its total time including
                // processing, so no route object is built.
                evaluation += totalDrivingTime;
            }
            else {
                // --------------------------------------------
                // Lower bound check to stop the evaluation or to delay it
                // --------------------------------------------
                totalDrivingTime += getLBDetourAndChargingTime(exRoute, exPos, exLength, route, pos, length,
                        (totalEnergy - batteryCapacity));
                // The bound adds the least detour and the least charging time needed to recover
                // the missing energy; if even that exceeds the limit, the charging algorithm is
                // skipped.
                if (!checkFeasibilityTime(totalDrivingTime)) {
                    move.mOF = Double.MAX_VALUE;
                    return;
                }

                // --------------------------------------------
                // Key of the new route
                // --------------------------------------------
                newKey = getNewKey(exRoute, exPos, exLength, route, pos, length);
                // The key is stored only on this branch; the executor reads mKey[i] to fetch the
                // memorized route.
                move.mKey[i] = newKey;
                routeMemory = getRoute(newKey);

                // --------------------------------------------
                // Route evaluation if needed
                // --------------------------------------------
                if (routeMemory != null) {
                    routeMemory.incrementFrequency();
                    routeOFMemory = routeMemory.getOF();

                    // A stored Double.MAX_VALUE marks a sequence already found to have no feasible
                    // charging plan.
                    if (routeOFMemory == Double.MAX_VALUE) {
                        move.mOF = Double.MAX_VALUE;
                        return;
                    }

                    move.mRouteOF[i] = routeOFMemory;
                    evaluation += routeOFMemory;
                }
                else {
                    // Route built and evaluated by energy algorithm FRVCP
                    newRoute = getNewRoute(exRoute, exPos, exLength, route, pos, length);
                    newRoute = insertChargingDecisions(newRoute);

                    // A null result rejects the move, and the empty couple is stored under the key
                    // so that memory knows this sequence on later lookups.
                    if (newRoute == null) {
                        move.mOF = Double.MAX_VALUE;
                        updateLongTermMemory(newKey, RouteCouple.emptyCouple);
                        return;
                    }

                    evaluation += newRoute.getOF();
                    // Feasible routes are memorized with their charging decisions, so the same
                    // sequence in a later move is priced from memory.
                    updateLongTermMemory(newKey, new RouteCouple((RouteArray) newRoute));
                }
            }

            // The old route, not the new one, becomes the next donor, because segments are cut
            // from the routes as they were before the move.
            exRoute = route;
            exPos = pos;
            exLength = length;
            exIdx = idx;
        }

        move.mOF = evaluation;
    }

    /**
     * Swaps the old segment for the donor segment: the edges into and out of the segment, the
     * first node's processing time and the segment's internal cumulative time change, and the rest
     * of the route is untouched. With old terms 5+2+10+4=21, new terms 6+3+8+5=22 and a route
     * total of 100, the result is 101.
     */
    private double getTotalDrivingTime(RouteLS exRoute, int exPos, int exLength, RouteLS route, int pos, int length) {
        int nodeIDFirstEx, nodeIDLastEx, nodeIDPrev, nodeIDFirst, nodeIDLast, nodeIDNext;
        double deltaTime, totalTime;

        nodeIDFirstEx = exRoute.getAtPosition(exPos);
        nodeIDLastEx = exRoute.getAtPosition(exPos + exLength);
        nodeIDPrev = route.getAtPosition(pos - 1);
        nodeIDFirst = route.getAtPosition(pos);
        nodeIDLast = route.getAtPosition(pos + length);
        nodeIDNext = route.getAtPosition(pos + length + 1);

        deltaTime = 0;
        deltaTime += getDrivingTime(nodeIDPrev, nodeIDFirstEx);
        deltaTime += getProcessingTime(nodeIDFirstEx);
        // A one-node segment has no internal time, so the cumulative difference is taken only for
        // longer segments.
        if (exLength > 0) deltaTime += exRoute.getCumulTime(exPos + exLength) - exRoute.getCumulTime(exPos);
        deltaTime += getDrivingTime(nodeIDLastEx, nodeIDNext);
        deltaTime -= getDrivingTime(nodeIDPrev, nodeIDFirst);
        deltaTime -= getProcessingTime(nodeIDFirst);
        if (length > 0) deltaTime -= route.getCumulTime(pos + length) - route.getCumulTime(pos);
        deltaTime -= getDrivingTime(nodeIDLast, nodeIDNext);

        totalTime = route.getTotalCumulTime() + deltaTime;

        return totalTime;
    }

    /**
     * Performs the same splice as getTotalDrivingTime on cumulative energy, with no per-node term.
     */
    private double getTotalEnergy(RouteLS exRoute, int exPos, int exLength, RouteLS route, int pos, int length) {
        int nodeIDFirstEx, nodeIDLastEx, nodeIDPrev, nodeIDFirst, nodeIDLast, nodeIDNext;
        double deltaEnergy, totalEnergy;

        nodeIDFirstEx = exRoute.getAtPosition(exPos);
        nodeIDLastEx = exRoute.getAtPosition(exPos + exLength);
        nodeIDPrev = route.getAtPosition(pos - 1);
        nodeIDFirst = route.getAtPosition(pos);
        nodeIDLast = route.getAtPosition(pos + length);
        nodeIDNext = route.getAtPosition(pos + length + 1);

        deltaEnergy = 0;
        deltaEnergy += getEnergy(nodeIDPrev, nodeIDFirstEx);
        if (exLength > 0) deltaEnergy += exRoute.getCumulEnergy(exPos + exLength) - exRoute.getCumulEnergy(exPos);
        deltaEnergy += getEnergy(nodeIDLastEx, nodeIDNext);
        deltaEnergy -= getEnergy(nodeIDPrev, nodeIDFirst);
        if (length > 0) deltaEnergy -= route.getCumulEnergy(pos + length) - route.getCumulEnergy(pos);
        deltaEnergy -= getEnergy(nodeIDLast, nodeIDNext);

        totalEnergy = route.getTotalCumulEnergy() + deltaEnergy;

        return totalEnergy;
    }

    /**
     * Computes a lower bound on the time a charging stop adds. It takes the cheapest detour time
     * over any edge of the new route, plus the missing energy and the cheapest detour energy
     * charged at the steepest slope mMaxSlope. For example, an excess of 4, a detour energy of 1,
     * a slope of 2 and a detour time of 3 give 3 + 5/2 = 5.5.
     */
    private double getLBDetourAndChargingTime(RouteLS exRoute, int exPos, int exLength, RouteLS route, int pos, int length,
            double lbEnergyToCharge) {
        double lbTime, minDetourTime, minDetourEnergy;
        int nodeIDFirstEx, nodeIDLastEx, nodeIDPrev, nodeIDNext;

        nodeIDFirstEx = exRoute.getAtPosition(exPos);
        nodeIDLastEx = exRoute.getAtPosition(exPos + exLength);
        nodeIDPrev = route.getAtPosition(pos - 1);
        nodeIDNext = route.getAtPosition(pos + length + 1);

        // Minimum detour time over the edges of the new route
        minDetourTime = mInstanceArgs.mMinDetourTime[nodeIDPrev][nodeIDFirstEx];
        minDetourTime = Math.min(minDetourTime, mInstanceArgs.mMinDetourTime[nodeIDLastEx][nodeIDNext]);
        // Scans the prefix edges up to pos-1. Segment edges are scanned only when the segment has
        // more than one node, and suffix edges only when pos+length+1 is not the last index.
        minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(0, pos - 1));
        if (exLength > 0)
            minDetourTime = Math.min(minDetourTime, exRoute.getMinDetourTime(exPos, exPos + exLength));
        if (pos + length + 1 != route.size() - 1)
            minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(pos + length + 1, route.size() - 1));

        // Minimum detour energy over the edges of the new route
        minDetourEnergy = mInstanceArgs.mMinDetourEnergy[nodeIDPrev][nodeIDFirstEx];
        minDetourEnergy = Math.min(minDetourEnergy, mInstanceArgs.mMinDetourEnergy[nodeIDLastEx][nodeIDNext]);
        minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(0, pos - 1));
        if (exLength > 0)
            minDetourEnergy = Math.min(minDetourEnergy, exRoute.getMinDetourEnergy(exPos, exPos + exLength));
        if (pos + length + 1 != route.size() - 1)
            minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(pos + length + 1, route.size() - 1));

        // Build lower bound on driving time
        lbTime = minDetourTime;
        lbTime += (lbEnergyToCharge + minDetourEnergy) / mInstanceArgs.mMaxSlope;

        return lbTime;
    }

    /**
     * Joins the keys of the prefix, the donor segment and the suffix with '_' to name the new node
     * sequence for the memory lookup.
     */
    private String getNewKey(RouteLS exRoute, int exPos, int exLength, RouteLS route, int pos, int length) {
        StringBuilder key;

        key = new StringBuilder();
        key.append(route.getKey(0, pos - 1)).append('_');
        key.append(exRoute.getKey(exPos, exPos + exLength)).append('_');
        key.append(route.getKey(pos + length + 1, route.size() - 1));

        return key.toString();
    }

    /**
     * Builds the new route's node sequence: route[0..pos-1], then exLength+1 donor nodes, then the
     * route after pos+length, each inserted with zero values. A route of size 8 with pos 2 and
     * length 1, given a three-node donor segment, yields 2 + 3 + 4 = 9 nodes.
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
