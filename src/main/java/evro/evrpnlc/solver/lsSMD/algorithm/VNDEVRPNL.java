/*
 * A VND subclass with two hooks. saveRoutes stores each route with its key in the shared
 * RouteSaver, and callback counts finished iterations in the shared IterationCounter.
 */
package evro.evrpnlc.solver.lsSMD.algorithm;

import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.utilities.IterationCounter;
import evro.evrpnlc.solver.lsSMD.utilities.RouteSaver;
import evro.evrpnlc.utilities.ls.InstanceLS;
import evro.evrpnlc.utilities.ls.LSCallback;
import evro.evrpnlc.utilities.ls.OptimizationCriterion;
import evro.evrpnlc.utilities.ls.VND;

import java.util.List;

public class VNDEVRPNL extends VND
{
    
    private final RouteSaver mRouteSaver;
    private final IterationCounter mItCounter;
    
    
    public VNDEVRPNL(InstanceLS instance, OptimizationCriterion criterion, IterationCounter counter,
            long maxRunTime, int maxIterations, RouteSaver routeSaver)
    {
        super(instance, criterion, maxRunTime, maxIterations);
        mRouteSaver = routeSaver;
        mItCounter = counter;
    }

    
    
    /**
     * Pairs route i of solution1 with the key of route i of solution2, so both lists must hold the
     * same routes in the same order, as SplitHeuristicA builds them.
     */
    protected void saveRoutes(SolutionCouple solution) {
            SolutionI sol1 = solution.getSolution1();
            SolutionLSSMD sol2 = solution.getSolution2();
            List<RouteI> listRoutes = sol1.getRoutes();
            for (int i = 0; i < listRoutes.size(); i++) {
        	mRouteSaver.addRoute( listRoutes.get(i), sol2.getRoute(i).getKey() );
            }
    }

    
    @Override
    public void callback(LSCallback callback)
    {
        // The base handling runs first, and only ITERATION_COMPLETED also advances the counter.
        super.callback(callback);
        switch(callback) {
        	case ITERATION_COMPLETED: mItCounter.incrementCounter(); break;
        	default: break;
        }
    }

    
    

}
