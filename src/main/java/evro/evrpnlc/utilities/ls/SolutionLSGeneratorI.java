package evro.evrpnlc.utilities.ls;

/**
 * This generates an initial solution for our problem.
 * <p>
 * For our purpose any kind of generator can be implemented.
 * Hence, you are free of choice on the meaning of "initial solution" for your problem.
 */
public interface SolutionLSGeneratorI {

	SolutionLSI genSolution();
}
