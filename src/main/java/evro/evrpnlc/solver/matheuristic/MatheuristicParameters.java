/*
 * Exposes the matheuristic settings as constants, each read by key and type from
 * MatheuristicParametersReader once, when this class is first initialized, so later changes to the
 * source are not seen.
 */
package evro.evrpnlc.solver.matheuristic;

/**
 * Java class storing algorithms parameters
 */
public class MatheuristicParameters {
    //Formulation / Algorithm parameters
    public static final int TIMELIMIT = MatheuristicParametersReader.get("TIMELIMIT", Integer.class);
    /**
     * Each boxed result is unboxed into a primitive field, so a null value for any key makes class
     * initialization fail.
     */
    public static final int TIMELIMIT_LS = MatheuristicParametersReader.get("TIMELIMIT_LS", Integer.class);      
    public static final int NB_ITERATIONS = MatheuristicParametersReader.get("NB_ITERATIONS", Integer.class);
    public static final int NB_ITERATIONS_CALL_CUTALGO = MatheuristicParametersReader.get("NB_ITERATIONS_CALL_CUTALGO", Integer.class);
    public static final double TMAX_DECAY = MatheuristicParametersReader.get("TMAX_DECAY", Double.class);
    public static final double TMAX_MIN_PERC = MatheuristicParametersReader.get("TMAX_MIN_PERC", Double.class);
    public static final int TIMELIMIT_CUTALGO_ALL = MatheuristicParametersReader.get("TIMELIMIT_CUTALGO_ALL", Integer.class);
    public static final int TIMELIMIT_CUTALGO_SP = MatheuristicParametersReader.get("TIMELIMIT_CUTALGO_SP", Integer.class);
    /**
     * Same unboxing rule for this Boolean flag.
     */
    public static final boolean ADD_ROUTES_1CUSTOMER = MatheuristicParametersReader.get("ADD_ROUTES_1CUSTOMER", Boolean.class);
}
