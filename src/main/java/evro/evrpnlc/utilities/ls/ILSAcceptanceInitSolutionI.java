package evro.evrpnlc.utilities.ls;

/**
 * Checks if a solution is acceptable as starting point for a local search.
 * <p>
 * To be implemented in applications where a solution may be non acceptable for
 * local search. For instance, in a flow/load problem you may be restricted to
 * consider only feasible solutions with respect to some given constraint(s) to
 * avoid to lose time in unfruitful search.
 * 
 */
public interface ILSAcceptanceInitSolutionI {

	/**
	 * Checks if the local search from the given solution is allowed. If it is not
	 * allowed, the solution may be shaken again.
	 * 
	 * @param sol
	 *            Candidate solution.
	 * @return {@code true} if the given solution is considered as a starting
	 *         solution to continue the search, {@code false} otherwise
	 */
	public boolean isAcceptable(SolutionLSI sol);
}
