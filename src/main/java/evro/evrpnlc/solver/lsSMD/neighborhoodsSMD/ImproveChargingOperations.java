/*
 * Reoptimizes every route of a solution couple in one neighbor. Each route's node order is copied
 * into a plain route and passed to makeFeasible. The result goes into the first view and is
 * converted back to LS form for the second. Route objectives are summed into the new total. With
 * improving_only set, the neighbor is dropped and the current solution returned unless newOF is
 * below the current objective by more than DECIMAL_PRECISION. Otherwise both views are paired,
 * checked and returned.
 */
package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionComparatorEVRPNLC;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.utilities.Converter;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.IterationCounter;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.utilities.ls.SolutionLSI;

import java.util.ArrayList;
import java.util.List;

public class ImproveChargingOperations
                    extends NeighborhoodSMDA
{
    // == Attributes ===========================================================
    private final FRVCPAlgorithmLSI mAlgo;
    private final InstanceArgs mInstanceArgs;
    
    // == Constructor ==========================================================

    public ImproveChargingOperations(SolutionComparatorEVRPNLC comparator,
            InstanceEVRPNLC instance,
            InstanceArgs instanceArgs,
            IterationCounter counter,
            FRVCPAlgorithmLSI algo, 
            LongTermMemoryI lMemory,
            SMDDepotHandler dHandler)
    {
        super(comparator, instance, counter, lMemory, dHandler);
        mAlgo = algo;
        mInstanceArgs = instanceArgs;
    }


    // == Initializer ==========================================================

    @Override
    protected void init()
    { super.init(); }
    
    
    // == Neighborhood explorer ================================================
    @Override
    protected SolutionLSI nextNeighbor(boolean improving_only) 
    {
        //--- Variables
        SolutionCouple initSol = (SolutionCouple)initSolution;
        SolutionLSSMD solution2 = initSol.getSolution2();
        int nbRoutes = initSol.getNbRoutes();
        Solution newSol1 = new Solution();
        List<RouteLS> listNewRoutes2 = new ArrayList<> ();
        double newOF = 0.0;
        // Depots are not changed here, so each route's depot node ID is copied from the current
        // second view.
        int[] depotNodeID = new int[nbRoutes];
        
        //--- Generate new routes 
        for(int r = 0; r < nbRoutes; r++)
        {
        	depotNodeID[r] = solution2.getDepotNodeIDOf(r);
        	
            //--- Reoptimize route
        	RouteLS routeO = solution2.getRoute(r);
        	// Only the node order is handed to makeFeasible; the values of the LS route are not
        	// carried over.
        	RouteI route = convert(routeO);
            RouteI optimizedRoute = mAlgo.makeFeasible(route);
            
            //--- Update solution1
            newSol1.addRoute(optimizedRoute);
            
            //--- Convert route for solution 2
            RouteLS optimizedRoute2 = Converter.convertRoute(mInstance, mInstanceArgs, optimizedRoute,false);           
            // The new LS route is stamped with the current iteration before it joins the second
            // view.
            optimizedRoute2.setIteration(getIteration());
            listNewRoutes2.add(optimizedRoute2);
            
            //--- Update OF
            newOF += optimizedRoute.getOF();
        }
        
                
        //--- If first improvement and solution not improving --> reject move
        if(improving_only && initSolution.getOF() <= newOF + GlobalParameters.DECIMAL_PRECISION)
        { return initSolution; }
        
        //--- Build solution2
        SolutionLSSMD newSol2 = buildSol(listNewRoutes2, newOF, depotNodeID);
        
        //--- Set couple
        SolutionCouple newSolution = new SolutionCouple(newSol1, newSol2);
        checkBuiltSolution(newSolution);
        
        //--- Return solution
        return newSolution;
    }
    
    // Copies the node sequence of an LS route into a plain route
    private RouteI convert(RouteLS routeO)
    {
    	// Each node is inserted with 0.0 for both values.
    	RouteArray route = new RouteArray();
    	int size = routeO.size();
    	for(int i = 0; i < size; i++)
    	{
    		route.insert(routeO.getAtPosition(i), 0.0, 0.0);
    	}
    	
    	return route;
    }
    
    private SolutionLSSMD buildSol(List<RouteLS> listRoutes, double of, int[] depotNodeID)
    {
        // Build arrays
        int nbRoutes = listRoutes.size();
        // Arrays are indexed by node: a customer with ID id goes to slot id-1, and each route's
        // depot to slot depotNodeID[i] with position 0.
        int nbNodes = mSMDHandler.getNbNodes();
        
        int[] nodeRouteIdx = new int[nbNodes];
        int[] nodePos = new int[nbNodes];
        
        for(int i = 0; i < nbRoutes; i++)
        {
            RouteLS route = listRoutes.get(i);
            for(int k = 1; k < route.size() - 1; k++) // Position k = 0 and route.length()-1 are depots
            {
                int id = route.getAtPosition(k);
                nodeRouteIdx[id - 1] = i;
                nodePos[id - 1] = k;
            }
            
            // Depots
            nodeRouteIdx[depotNodeID[i]] = i;
            nodePos[depotNodeID[i]] = 0;
        }
        
        // Build objects
        SolutionLSSMD solution = new SolutionLSSMD(listRoutes, of, nodeRouteIdx, nodePos, depotNodeID);        
        
        // Return value
        return solution;
    }
    
	
}
