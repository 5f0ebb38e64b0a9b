/*
 * Ranks a candidate against a best-known solution by objective, lower being better, within
 * GlobalParameters.DECIMAL_PRECISION.
 */
package evro.evrpnlc.solver.lsSMD.data;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.utilities.ls.SolutionLSComparatorI;
import evro.evrpnlc.utilities.ls.SolutionLSI;

public class SolutionComparatorEVRPNLC implements SolutionLSComparatorI
{

    @Override
    public Result compare(SolutionLSI c, SolutionLSI bks)
    {
	return compare(c.getOF(), bks.getOF());
    }

    
    public Result compare(double cOF, double bksOF)
    {
	if (bksOF - cOF > GlobalParameters.DECIMAL_PRECISION) {
            return  Result.BETTER;
        }
        else if (cOF - bksOF < GlobalParameters.DECIMAL_PRECISION) {
            return  Result.EQUAL;
        }
        else {
            return Result.WORST;
        }
    }

}
