package evro.evrpnlc.solver.assemblingBenders;

import evro.evrpnlc.utilities.benders.base.BendersCutA;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

import java.util.List;

public interface SubProblemI {

	/**
	 * Separate the current solution. New constraints can have been created after
	 * the separation.
	 * 
	 * @param currentData current data
	 * @param masterProb current MP state
	 * @param minViolation minimum violation
	 * @return the new cuts.
	 */
	List<BendersCutA> separate(CurrentData currentData, MasterProblemCurrentStateAss masterProb, double minViolation);

	/**
	 * Recompute missing values of the solution sol.
	 * 
	 * @param sol the solution to complete
	 * @return the recomputed solution
	 */
	SolutionBI computeSolution(SolutionBI sol);

	void end();

	double getObjectiveValue();

	boolean isFeasible();
}
