/*
 * Extends the subproblem base with a solve step that receives the routes, an array of charging
 * task lists and a best known lower bound, and reports the resulting solver status.
 */
package evro.evrpnlc.solver.assemblingBenders;

import com.gurobi.gurobi.GRBEnv;
import com.gurobi.gurobi.GRBException;

import evro.evrpnlc.data.ChargingOperationTask;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.solver.SolverStatus;

import java.util.List;

public abstract class SubProblemMILPCoupledA extends SubProblemMILPA{
	public SubProblemMILPCoupledA(InstanceEVRPNLC instance, GRBEnv env) throws GRBException {
		super(instance, env);
	}

	abstract SolverStatus solve(RouteI[] routeArray, List<ChargingOperationTask>[] chOpTasks, double bestKnownLb);
	
}
