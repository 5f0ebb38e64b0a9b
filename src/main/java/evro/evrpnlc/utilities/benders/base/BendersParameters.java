package evro.evrpnlc.utilities.benders.base;

/**
 * The parameters used in Benders
 */
public final class BendersParameters {

	/** Folder where solutions are stored */
	public static final String RESULTS_FOLDER = BendersParametersFactory
			.get("RESULTS_FOLDER", String.class);

	/** Folder where LP models are stored */
	public static final String SOLVER_LP_FOLDER = BendersParametersFactory
			.get("SOLVER_LP_FOLDER", String.class);

	/** Time limit of the solver */
	public final static int SOLVER_TIMELIMIT = BendersParametersFactory.get(
			"SOLVER_TIMELIMIT", Integer.class);

	/** Number of threads of the solver */
	public final static int SOLVER_NB_THREADS = BendersParametersFactory.get(
			"SOLVER_NB_THREADS", Integer.class);

	/** Targeted gap for Benders */
	public final static double GAP_TARGET = BendersParametersFactory.get(
			"GAP_TARGET", Double.class);

	/** Targeted gap for Benders with relaxation */
	public final static double GAP_TARGET_RELAX = BendersParametersFactory.get(
			"GAP_TARGET_RELAX", Double.class);

	/** Nb iterations with relaxation */
	public final static int NB_ITERATIONS_RELAX = BendersParametersFactory.get(
			"NB_ITERATIONS_RELAX", Integer.class);

	/** Percentage of violation of the cuts with relaxation */
	public final static double PERC_VIOLATION_RELAX = BendersParametersFactory
			.get("PERC_VIOLATION_RELAX", Double.class);

	/**
	 * Update the best solution if the continuous subproblem is feasible for
	 * (relax + act BC)
	 */
	public final static boolean UPDATE_SOLUTION_ASAS_FEASIBLE = BendersParametersFactory
			.get("UPDATE_SOLUTION_ASAS_FEASIBLE", Boolean.class);


	// -------------------------------------------------------------------------
	// DECLARATIONS RELATIVE TO BENDERS
	// -------------------------------------------------------------------------

	/** Strategy for Benders */
	public final static BendersAttributes.BendersStrategy BENDERS_STRATEGY = BendersAttributes.BendersStrategy
			.valueOf(BendersParametersFactory.get("BENDERS_STRATEGY",
					String.class));

	/** Approach used for Benders */
	public final static BendersAttributes.BendersRelax BENDERS_RELAX = BendersAttributes.BendersRelax
			.valueOf(BendersParametersFactory.get("BENDERS_RELAX", String.class));

	/** Cut generation: Feasibility or optimality or all */
	public static final BendersAttributes.BendersCutGeneration BENDERS_CUTGENERATION = BendersAttributes.BendersCutGeneration
			.valueOf(BendersParametersFactory.get("BENDERS_CUTGENERATION",
					String.class));

	/** Min or Max problem */
	public static final BendersAttributes.BendersDirection BENDERS_DIRECTION = BendersAttributes.BendersDirection
			.valueOf(BendersParametersFactory.get("BENDERS_DIRECTION",
					String.class));

	/** Display the output of the master problem */
	public static final boolean DISPLAY_MASTER_OUTPUT = BendersParametersFactory
			.get("DISPLAY_MASTER_OUTPUT", Boolean.class);

}
