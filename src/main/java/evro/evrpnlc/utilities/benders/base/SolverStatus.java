package evro.evrpnlc.utilities.benders.base;

/**
 * Status of a solver run.
 */
public enum SolverStatus {
	OPTIMAL, INFEASIBLE, UNBOUNDED, CUTOFF, TIME_LIMIT, SOLUTION_LIMIT, UNKNOWN_STATUS
}
