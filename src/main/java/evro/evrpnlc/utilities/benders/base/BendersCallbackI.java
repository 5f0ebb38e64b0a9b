/*
 * Operations a solver callback offers the Benders code: reading objective values, bounds and
 * variable values, adding cuts as integer or continuous constraints, and ending. Each query takes
 * an `isMIPNode` flag.
 */
package evro.evrpnlc.utilities.benders.base;

import com.gurobi.gurobi.GRBVar;

public interface BendersCallbackI {
	public void end();
	
	public double getCurrentBestObjective(boolean isMIPNode);
	
	public double getCurrentBestBound(boolean isMIPNode);

	public double getObjectiveValue(boolean isMIPNode);

	public void addIntegerCut(BendersCutA cut);
	
	public void addContinuousCut(BendersCutA cut);

	public double getVariableValue(GRBVar var, boolean isMIPNode);
	
	public double [] getVariableValue(GRBVar [] vars, boolean isMIPNode);
}
