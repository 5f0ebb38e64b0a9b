package evro.evrpnlc;

import evro.evrpnlc.utilities.ParametersReader;

/**
 * Reads the global parameters; the shipped defaults are used when no file was given.
 */
public class GlobalParametersReader {

	private static final ParametersReader READER = new ParametersReader("/config/globalParameters.xml");

	public static void initialize(String path) {
		READER.initialize(path);
	}

	public static <T> T get(String name, Class<T> type) {
		return READER.get(name, type);
	}
}
