package evro.evrpnlc.utilities.benders.base;

import evro.evrpnlc.utilities.ParametersReader;

/**
 * Reads the Benders parameters, a classpath resource or a file.
 */
public class BendersParametersFactory {

	private static final ParametersReader READER = new ParametersReader("/config/bendersParameters.xml");

	public static void initialize(String path) {
		READER.initialize(path);
	}

	public static <T> T get(String name, Class<T> type) {
		return READER.get(name, type);
	}
}
