/*
 * Accepts a solution only the first time its objective, floored to GlobalParameters.PRECISION, is
 * seen. The set of seen values is never cleared here, so two solutions with the same floored
 * objective give true and then false.
 */
package evro.evrpnlc.solver.lsSMD.algorithm;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.utilities.Maths;
import evro.evrpnlc.utilities.ls.ILSAcceptanceInitSolutionI;
import evro.evrpnlc.utilities.ls.SolutionLSI;

import java.util.HashSet;

public class ILSEVRPNLCAcceptanceInitSolutionObj implements ILSAcceptanceInitSolutionI {

	protected final HashSet<Double> mSet = new HashSet<>();
	
	@Override
	public boolean isAcceptable(final SolutionLSI sol) {
		double eval = getEval(sol);
		boolean add = mSet.add(eval);
		return add;
	}

	private Double getEval(final SolutionLSI sol) {
		double eval = sol.getOF();
		eval = Maths.floor(eval, GlobalParameters.PRECISION);
		return eval;
	}

}
