package evro.evrpnlc;

/**
 * Java class storing the global parameters
 */
public class GlobalParameters {
	/** Number of decimals kept when values are rounded */
	public static final int PRECISION = GlobalParametersReader.get("PRECISION", Integer.class);
	/** Tolerance of the comparisons between values */
	public static final double DECIMAL_PRECISION = GlobalParametersReader.get("DECIMAL_PRECISION", Double.class);
	/** Folder where solutions are written */
	public static final String SOLUTIONS_FOLDER = GlobalParametersReader.get("SOLUTIONS_FOLDER", String.class);
	/** Folder where the models of the solver are written */
	public static final String SOLVER_LP_FOLDER = GlobalParametersReader.get("SOLVER_LP_FOLDER", String.class);
	/** Number of threads of the solver */
	public static final int SOLVER_NB_THREADS = GlobalParametersReader.get("SOLVER_NB_THREADS", Integer.class);
	/** Solver tolerance: 10^-SOLVER_PRECISION */
	public static final int SOLVER_PRECISION = GlobalParametersReader.get("SOLVER_PRECISION", Integer.class);
}
