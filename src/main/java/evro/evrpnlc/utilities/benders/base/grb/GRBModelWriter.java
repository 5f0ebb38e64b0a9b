/*
 * Writes Gurobi models as LP or MPS files into a folder, each file name prefixed with the instance
 * name. One shared writer is set by initialize and read by getInstance.
 */
package evro.evrpnlc.utilities.benders.base.grb;

import java.io.File;
import java.io.IOException;

import com.gurobi.gurobi.GRBException;
import com.gurobi.gurobi.GRBModel;

import evro.evrpnlc.utilities.benders.base.BendersParameters;

/**
 * Writes models as LP or MPS files named {@code <folder><instance>_<name>.lp|.mps}.
 */
public class GRBModelWriter {

	/**
	 * Stays null until initialize is called, so getInstance returns null before then.
	 */
	private static GRBModelWriter sInstance = null;

	private final String mFolder;
	private final String mInstanceName;

	protected GRBModelWriter(String folder, String instanceName) {
		mFolder = folder;
		mInstanceName = instanceName;
	}

	/**
	 * Sets the writer of the Benders models of an instance, into BendersParameters.SOLVER_LP_FOLDER.
	 */
	public static void initialize(String instanceName) {
		// Each call replaces the previous shared writer.
		sInstance = new GRBModelWriter(BendersParameters.SOLVER_LP_FOLDER, instanceName);
	}

	public static GRBModelWriter getInstance() {
		return sInstance;
	}

	public void writeLP(GRBModel model, String fileName) throws IOException {
		write(model, fileName + ".lp");
	}

	public void writeMPS(GRBModel model, String fileName) throws IOException {
		write(model, fileName + ".mps");
	}

	private void write(GRBModel model, String fileName) throws IOException {
		new File(mFolder).mkdirs();
		try {
			// The folder is joined without a separator, so it must end with one: folder "lp/",
			// instance "A" and name "master.lp" give "lp/A_master.lp".
			model.write(mFolder + mInstanceName + "_" + fileName);
		} catch (GRBException e) {
			// The GRBException is wrapped, so callers handle only IOException.
			throw new IOException(e.getMessage(), e);
		}
	}
}
