/*
 * Holds four solver settings as constants that are read once, when the class is initialized, each
 * by looking up its key through AssemblingBendersParametersReader with the expected Integer or
 * Boolean type.
 */
package evro.evrpnlc.solver.assemblingBenders;

public class AssemblingBendersParameters {
	public static final int TIMELIMIT = AssemblingBendersParametersReader.get("TIMELIMIT", Integer.class);
	public static final int TIMELIMIT_SP = AssemblingBendersParametersReader.get("TIMELIMIT_SP", Integer.class);
	public static final boolean SOLVE_MILP_AT_FRACTIONAL_NODE = AssemblingBendersParametersReader.get("SOLVE_MILP_AT_FRACTIONAL_NODE", Boolean.class);

	public static final boolean STOP_MILP_AFTER_FIRST_CUT = AssemblingBendersParametersReader.get("STOP_MILP_AFTER_FIRST_CUT", Boolean.class);
}
