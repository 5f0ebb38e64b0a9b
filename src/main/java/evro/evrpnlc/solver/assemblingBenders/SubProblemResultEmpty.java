/*
 * Empty result returned by SubProblemV0 when no station capacity conflict is found.
 */
package evro.evrpnlc.solver.assemblingBenders;

public class SubProblemResultEmpty extends SubProblemResult{

}
