/*
 * Holds the solver's time limit and iteration count, read through LSParametersReader when the
 * class loads.
 */
package evro.evrpnlc.solver.lsSMD;

public class LSParameters {
	
	/* Nb iterations and algorithm timelimit*/
	
	public static final int TIMELIMIT = LSParametersReader.get("TIMELIMIT", Integer.class);
	public static final int NB_ITERATIONS = LSParametersReader.get("NB_ITERATIONS", Integer.class);

	
	
}
