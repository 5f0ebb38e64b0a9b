package evro.evrpnlc.solver.assemblingBenders;

import evro.evrpnlc.utilities.ParametersReader;

/**
 * Reads the parameters of the Benders route assembly; nothing initialises it, so the shipped defaults are read.
 */
public class AssemblingBendersParametersReader {

	private static final ParametersReader READER = new ParametersReader("/config/assemblingBendersParameters.xml");

	public static void initialize(String path) {
		READER.initialize(path);
	}

	public static <T> T get(String name, Class<T> type) {
		return READER.get(name, type);
	}
}
