package evro.evrpnlc.solver;

/**
 * Helpers on Gurobi objects for the solvers of this package.
 */
public class GRBUtilities {

	/**
	 * @return the status of a Gurobi status code
	 */
	public static SolverStatus convertGurobiStatus(int status) {
		return SolverStatus.valueOf(evro.evrpnlc.utilities.benders.base.grb.GRBUtilities.convertGurobiStatus(status).name());
	}
}
