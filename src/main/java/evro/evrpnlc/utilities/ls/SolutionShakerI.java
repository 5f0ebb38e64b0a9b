package evro.evrpnlc.utilities.ls;

/**
 * 
 * This shaker perturbs the search solution to escape from local optima in ILS.
 * <p>
 * For our purpose any kind of shaker can be implemented.
 * Hence, you are free and responsible for choosing your shaking operator and the algorithm.
 */
public interface SolutionShakerI {

	SolutionLSI shakeSolution(SolutionLSI sl);

}
