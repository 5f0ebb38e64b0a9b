package evro.evrpnlc.solver.assemblingBenders;

import com.gurobi.gurobi.GRBEnv;
import com.gurobi.gurobi.GRBException;

import evro.evrpnlc.data.InstanceEVRPNLC;

/**
 * This class calls the separation and capacity check procedure based on decomposing operations at a CS
 * ({@link SubProblemDecomposition2}) and uses {@link SubProblemMILPV3} as MILP
 *
 */
public class SubProblemV3 extends SubProblemCoupledA{


	public SubProblemV3(InstanceEVRPNLC instance, double timeLimitMax,
			SubProblemStatistics statistics, GRBEnv env) {
		super(instance, timeLimitMax, statistics, env , new SubProblemDecomposition2(instance, new CapacityChecker(instance)),false);
	}
	
	@Override
	protected SubProblemMILPCoupledA buildSolverMILP() throws GRBException {
		return new SubProblemMILPV3(mInstance, mEnv);
	}
}
