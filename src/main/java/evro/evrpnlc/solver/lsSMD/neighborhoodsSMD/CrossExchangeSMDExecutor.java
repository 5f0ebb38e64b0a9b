/*
 * Applies a cross-exchange move to a pair of solution views, swapping one node segment for another
 * either inside one route or between two routes. applyMove reads route indices and positions from
 * the second view and builds a string key for each changed route. It reuses a route couple stored
 * under that key when there is one; otherwise it builds the node sequence and its LS form. Each
 * changed route is then stamped with the iteration. Both views are rebuilt in the original route
 * order, with unchanged routes added as they are, and the objective becomes the old value plus the
 * move's value.
 */
package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.solver.lsSMD.data.RouteCouple;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;

import java.util.ArrayList;
import java.util.List;

public class CrossExchangeSMDExecutor 
                    extends MoveSMDExecutor
{
    // == Constructors =========================================================

    public CrossExchangeSMDExecutor(InstanceEVRPNLC instance,
                                 InstanceArgs instanceArgs,
                 LongTermMemoryI longTermMemory,
                 SMDDepotHandler handler)
    {
        super(instance, instanceArgs, longTermMemory, handler);
    }
    
    
    // == CrossExchange Executor ===============================================

    public SolutionCouple applyMove(SolutionCouple initSol, CrossExchangeSMD move, int iteration) 
    {
        // Extract info from move and solution
        SolutionI solution1 = initSol.getSolution1();
        SolutionLSSMD solution2 = initSol.getSolution2();
        // Both nodes are located in the second view; each segment starts at its node's position,
        // and a length l spans positions pos..pos+l, so l+1 nodes.
        int rIdx1 = solution2.getRouteIdxOf(move.i1);
        int rIdx2 = solution2.getRouteIdxOf(move.i2);
        int pos1 = solution2.getPositionOf(move.i1);
        int pos2 = solution2.getPositionOf(move.i2);
        int l1 = move.getLength1();
        int l2 = move.getLength2();
        RouteCouple newRouteCouple1 = null, newRouteCouple2 = null;
        // nbNewRoutes equals nbRoutes because a cross-exchange only moves nodes between existing
        // routes and never adds or drops one.
        int nbRoutes = initSol.getNbRoutes(), nbNewRoutes = nbRoutes;
        RouteLS route1 = solution2.getRoute(rIdx1); 
        RouteLS route2 = solution2.getRoute(rIdx2);
        // Each flag is true only when its route is built here rather than found by key, and it is
        // passed on to computeRouteLS.
        boolean ofToCompute1 = false, ofToCompute2 = false;
        
        // Update routes
        if(rIdx1 == rIdx2)
        {
            // In same route
            // - Force <rIdx1,pos1> before <rIdx2,pos2>
            if(pos2 < pos1)
            {
                // Positions and lengths are swapped as pairs so each segment keeps its own length;
                // the same-route builders need pos1 < pos2 to read prefix, second segment, middle,
                // first segment and suffix in that order.
                int tempPos = pos1, tempLength = l1;
                pos1 = pos2; pos2 = tempPos;
                l1 = l2; l2 = tempLength;
            }
            
            // - Route swap
            String newKey = getUpdatedKeySame(route1, pos1, l1, pos2, l2);
            // The key is made from the same slices as the rebuilt route, so a couple stored under
            // it can be used without building the node sequence.
            newRouteCouple1 = getRoute(newKey);
            if(newRouteCouple1 == null)
            {
                RouteI newRoute1 = getUpdatedRouteSame(route1, pos1, l1, pos2, l2); 
                newRouteCouple1 = new RouteCouple((RouteArray)newRoute1);
                ofToCompute1 = true;
            }
            // A stored couple may still lack its LS form, which is then computed from the plain
            // route.
            if(newRouteCouple1.getRoute2() == null)
            {
                RouteLS newRoute2 = computeRouteLS(newRouteCouple1.getRoute1(), ofToCompute1);
                newRouteCouple1.setRoute2(newRoute2);
            }
            // The iteration stamp is set on reused routes as well as new ones.
            newRouteCouple1.getRoute2().setIteration(iteration);
        }
        else
        { // Different routes 
            // - Route1 update
            String newKey = getUpdatedKeyDiff(route1, route2, pos1, l1, pos2, l2);
            newRouteCouple1 = getRoute(newKey);
            if(newRouteCouple1 == null)
            {
                RouteI newRoute = getUpdatedRouteDiff(route1, route2, pos1, l1, pos2, l2);
                newRouteCouple1 = new RouteCouple((RouteArray)newRoute);
                ofToCompute1 = true;
            } 
            if(newRouteCouple1.getRoute2() == null)
            {
                RouteLS newRoute2 = computeRouteLS(newRouteCouple1.getRoute1(), ofToCompute1);
                newRouteCouple1.setRoute2(newRoute2);
            }
            newRouteCouple1.getRoute2().setIteration(iteration);
            // - Route2 update
            newKey = getUpdatedKeyDiff(route2, route1, pos2, l2, pos1, l1);
            // The second route repeats the first step with the routes, positions and lengths
            // swapped, so route1's segment takes the place of route2's.
            newRouteCouple2 = getRoute(newKey);
            if(newRouteCouple2 == null)
            {
                RouteI newRoute = getUpdatedRouteDiff(route2, route1, pos2, l2, pos1, l1);
                newRouteCouple2 = new RouteCouple((RouteArray)newRoute);
                ofToCompute2 = true;
            }
            if(newRouteCouple2.getRoute2() == null)
            {
                RouteLS newRoute2 = computeRouteLS(newRouteCouple2.getRoute1(), ofToCompute2);
                newRouteCouple2.setRoute2(newRoute2);
            }
            newRouteCouple2.getRoute2().setIteration(iteration);
        }
        
        // Update solution
        List<RouteLS> listNewRoutes2 = new ArrayList<> ();
        Solution newSol1 = new Solution();
        List<RouteI> listRoutes1 = solution1.getRoutes();
        int[] depotID = new int[nbNewRoutes];
        int idx = 0;
        // Routes are walked in their original order so indices stay aligned; in the same-route
        // case rIdx1 equals rIdx2, so the first branch matches and newRouteCouple2, still null, is
        // never read.
        for(int i = 0; i < nbRoutes; i++)
        {
            if(i == rIdx1)
            {
                // Update route rO1
                listNewRoutes2.add(newRouteCouple1.getRoute2());
                newSol1.addRoute(newRouteCouple1.getRoute1());
            }
            else if(i == rIdx2)
            {
                // Update route rO2
                listNewRoutes2.add(newRouteCouple2.getRoute2());
                newSol1.addRoute(newRouteCouple2.getRoute1());
            }
            else
            {
                // Keep unmodified routes
                listNewRoutes2.add(solution2.getRoute(i));
                newSol1.addRoute(listRoutes1.get(i));
            }
            // Each route keeps its slot, so its depot node ID is carried over by index.
            depotID[idx] = solution2.getDepotNodeIDOf(i);
            ++idx;
        }
        
        // Set OF 
        double newOF = move.value + initSol.getOF();
        // move.value is a change in objective added to the current total, e.g. 250.0 plus -3.5
        // gives 246.5; the route objectives are not summed again.
        SolutionLSSMD newSol2 = buildSol(listNewRoutes2, newOF, depotID);
        newSol1.setOF(newOF);
        SolutionCouple solCouple = new SolutionCouple(newSol1, newSol2);
        
        // Return new solution
        return solCouple;
    }
    
    
    /*
     * Updated routes ==========================================================
     */

    private RouteI getUpdatedRouteSame(RouteLS route, int pos1, int l1, 
                                                      int pos2, int l2) 
    {
        // Init route
        RouteArray routeUpdated = new RouteArray();
        // Rebuilds as prefix, second segment, middle, first segment, suffix, all bounds inclusive;
        // e.g. [0,1,2,3,4,5,6,0] with pos1=1, l1=0, pos2=4, l2=1 gives [0] + [4,5] + [2,3] + [1] +
        // [6,0] = [0,4,5,2,3,1,6,0]. Each node is inserted with 0.0 for both values.
        int nbNodes = route.size();
        
        // Build new route
        for(int i = 0; i < pos1; i++)
        { 
            int currentNodeID = route.getAtPosition(i); 
            routeUpdated.insert(currentNodeID, 0.0, 0.0);
        }
        for(int i = pos2; i <= (pos2 + l2); i++)
        {
            int currentNodeID = route.getAtPosition(i); 
            routeUpdated.insert(currentNodeID, 0.0, 0.0);
        }
        for(int i = (pos1 + l1 + 1); i < pos2; i++)
        {
            int currentNodeID = route.getAtPosition(i); 
            routeUpdated.insert(currentNodeID, 0.0, 0.0);
        }
        for(int i = pos1; i <= (pos1 + l1); i++)
        {
            int currentNodeID = route.getAtPosition(i); 
            routeUpdated.insert(currentNodeID, 0.0, 0.0);
        }
        for(int i = (pos2 + l2 + 1); i < nbNodes; i++)
        {
            int currentNodeID = route.getAtPosition(i); 
            routeUpdated.insert(currentNodeID, 0.0, 0.0);
        }
        
        return routeUpdated;
    }
    
    /**
     * Joins the keys of the same five slices as getUpdatedRouteSame, in the same order and
     * separated by '_', so the key follows the rebuilt node order.
     */
    private String getUpdatedKeySame(RouteLS route, int pos1, int l1, 
                                                    int pos2, int l2) 
    {
        StringBuilder key = new StringBuilder();
        key.append(route.getKey(0, pos1 - 1));
        key.append('_');
        key.append(route.getKey(pos2, pos2 + l2));
        key.append('_');
        key.append(route.getKey(pos1 + l1 + 1, pos2 - 1));
        key.append('_');
        key.append(route.getKey(pos1, pos1 + l1));
        key.append('_');
        key.append(route.getKey(pos2 + l2 + 1, route.size() - 1));
        return key.toString();
    }
    
    // -------------------------------------------------------------------------
    
    private RouteI getUpdatedRouteDiff(RouteLS route1, RouteLS route2, int pos1, int l1, int pos2, int l2) 
    {
        // init route 
        RouteArray routeUpdated = new RouteArray();
        // Takes route1's nodes before pos1, then route2's positions pos2..pos2+l2, then route1's
        // nodes after pos1+l1; e.g. route1 [0,1,2,3,0], route2 [0,7,8,9,0], pos1=2, l1=0, pos2=1,
        // l2=1 gives [0,1,7,8,3,0], and the swapped call gives [0,2,9,0].
        int nbNodes = route1.size();
        
        // build first part
        for(int i = 0; i < pos1; i++)
        {
            int currentNodeID = route1.getAtPosition(i);
            routeUpdated.insert(currentNodeID, 0.0, 0.0);
        }
        
        // build second part
        for(int i = pos2; i <= (pos2 + l2); i++)
        {
            int currentNodeID = route2.getAtPosition(i);
            routeUpdated.insert(currentNodeID, 0.0, 0.0);
        }
        
        // build third part
        for(int i = (pos1 + l1 + 1); i < nbNodes; i++)
        {
            int currentNodeID = route1.getAtPosition(i);
            routeUpdated.insert(currentNodeID, 0.0, 0.0);
        }
        
        return routeUpdated;
    }

    /**
     * Keys the three slices read by getUpdatedRouteDiff in the same order, so applyMove can look
     * the route up before building it.
     */
    private String getUpdatedKeyDiff(RouteLS route1, RouteLS route2, int pos1, int l1, int pos2, int l2) 
    {
        StringBuilder key = new StringBuilder();
        key.append(route1.getKey(0, pos1 - 1));
        key.append('_');
        key.append(route2.getKey(pos2, pos2 + l2));
        key.append('_');
        key.append(route1.getKey(pos1 + l1 + 1, route1.size() - 1));
        return key.toString();
    }
}
