package evro.evrpnlc.solver.matheuristic;

import evro.evrpnlc.utilities.ParametersReader;

/**
 * Reads the matheuristic parameters of the file given with -p.
 */
public class MatheuristicParametersReader {

	private static final ParametersReader READER = new ParametersReader("/config/matheuristicParameters.xml");

	public static void initialize(String path) {
		READER.initialize(path);
	}

	public static <T> T get(String name, Class<T> type) {
		return READER.get(name, type);
	}
}
