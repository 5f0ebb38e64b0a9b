/*
 * Chains a shaker: each of mNb rounds shakes the previous round's result, so a value of zero or
 * less returns the input unchanged.
 */
package evro.evrpnlc.solver.lsSMD.shaker;

import evro.evrpnlc.utilities.ls.SolutionLSI;
import evro.evrpnlc.utilities.ls.SolutionShakerI;

public class MultipleShaker implements SolutionShakerI {

    private final ShakerEVRPNLA mShaker;
    private final int mNb;

    public MultipleShaker(ShakerEVRPNLA shaker, int n) {
        mShaker = shaker;
        mNb = n;
    }

    @Override
    public SolutionLSI shakeSolution(SolutionLSI solution) {
        SolutionLSI solCurrent;

        solCurrent = solution;
        for (int i = 0; i < mNb; i++)
            solCurrent = mShaker.shakeSolution(solCurrent);

        return solCurrent;
    }

}
