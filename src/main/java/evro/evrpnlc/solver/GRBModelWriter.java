package evro.evrpnlc.solver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Writes the models of an instance into a folder, created if missing.
 */
public class GRBModelWriter extends evro.evrpnlc.utilities.benders.base.grb.GRBModelWriter {

	public GRBModelWriter(String folder, String instanceName) throws IOException {
		super(folder, instanceName);
		Files.createDirectories(Paths.get(folder));
	}
}
