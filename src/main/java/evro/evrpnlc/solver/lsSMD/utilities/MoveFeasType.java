/*
 * Possible outcomes of evaluating a move: feasible, infeasible, or cut off.
 */
package evro.evrpnlc.solver.lsSMD.utilities;

public enum MoveFeasType {
	FEASIBLE, INFEASIBLE, CUTOFF
}
