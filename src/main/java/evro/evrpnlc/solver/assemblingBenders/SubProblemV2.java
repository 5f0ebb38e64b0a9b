package evro.evrpnlc.solver.assemblingBenders;

import com.gurobi.gurobi.GRBEnv;
import com.gurobi.gurobi.GRBException;

import evro.evrpnlc.data.InstanceEVRPNLC;

/**
 * This class calls the separation and capacity check procedure based on decomposing operations at a CS
 * ({@link SubProblemDecomposition}) and uses {@link SubProblemMILPV2} as MILP
 *
 */
public class SubProblemV2 extends SubProblemCoupledA{

	public SubProblemV2(InstanceEVRPNLC instance, double timeLimitMax,
			SubProblemStatistics statistics, GRBEnv env) {
		super(instance, timeLimitMax, statistics, env , new SubProblemDecomposition(instance, new CapacityChecker(instance)),true);
	}
	
	@Override
	protected SubProblemMILPCoupledA buildSolverMILP() throws GRBException {
		return new SubProblemMILPV2(mInstance, mEnv);
	}

	
}
