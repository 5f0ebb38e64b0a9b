/*
 * Abstract base type for subproblem results; it declares no members.
 */
package evro.evrpnlc.solver.assemblingBenders;

public abstract class SubProblemResult {
}
