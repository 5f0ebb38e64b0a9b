/*
 * Accepts every initial solution unconditionally, whatever its content.
 */
package evro.evrpnlc.utilities.ls;

public class ILSAcceptanceInitSolutionDefault implements ILSAcceptanceInitSolutionI {
	
	@Override
	public boolean isAcceptable(SolutionLSI sol) {
		return true;
	}
}
