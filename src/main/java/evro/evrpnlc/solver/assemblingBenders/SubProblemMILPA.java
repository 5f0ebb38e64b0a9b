/*
 * Base for a subproblem that owns one Gurobi solver built from the shared environment for one
 * instance; subclasses implement computeSolution to fill a SolutionBI, callers then read the
 * objective or feasibility, and end() disposes the model.
 */
package evro.evrpnlc.solver.assemblingBenders;

import com.gurobi.gurobi.GRBEnv;
import com.gurobi.gurobi.GRBException;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.solver.GRBModelWriter;
import evro.evrpnlc.solver.GRBSolver;
import evro.evrpnlc.utilities.Maths;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

import java.io.IOException;

public abstract class SubProblemMILPA {

	protected InstanceEVRPNLC mInstance;
	protected GRBSolver mSolver;
	
	public SubProblemMILPA(InstanceEVRPNLC instance, GRBEnv env) throws GRBException {
		mSolver = new GRBSolver(false, env); 
		mInstance = instance;
	}
	
	abstract void computeSolution(SolutionBI solution);

	public void saveLP() {
		try {
			// The LP file is named after the instance and written under the configured solver
			// folder.
			mSolver.setModelWriter(new GRBModelWriter(GlobalParameters.SOLVER_LP_FOLDER, mInstance.getName()));
			mSolver.exportModelInLPFormat("model");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void end() {
		this.mSolver.disposeModel();
	}

	public double getObjectiveValue() {
		return Maths.floor(mSolver.getObjectiveValue(), GlobalParameters.PRECISION);
	}
	
	public boolean isFeasible() {
		// Feasible here only means the solver holds at least one solution, not that it is optimal.
		if (mSolver.getSolCount() > 0)
			return true;
		
		return false;
			
	}
}
