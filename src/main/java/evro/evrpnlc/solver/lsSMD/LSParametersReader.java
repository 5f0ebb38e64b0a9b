package evro.evrpnlc.solver.lsSMD;

import evro.evrpnlc.utilities.ParametersReader;

/**
 * Reads the local search parameters; nothing initialises it, so the shipped defaults are read.
 */
public class LSParametersReader {

	private static final ParametersReader READER = new ParametersReader("/config/lsParameters.xml");

	public static void initialize(String path) {
		READER.initialize(path);
	}

	public static <T> T get(String name, Class<T> type) {
		return READER.get(name, type);
	}
}
