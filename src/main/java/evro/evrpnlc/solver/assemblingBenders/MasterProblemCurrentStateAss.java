/*
 * Snapshot of one master problem solve. The objective, best objective and bound go to the base
 * class, while a Gurobi variable array and a double array are kept here. The subproblem objective
 * estimate defaults to zero.
 */
package evro.evrpnlc.solver.assemblingBenders;

import com.gurobi.gurobi.GRBVar;

import evro.evrpnlc.utilities.benders.base.BendersMasterProblemCurrentStateA;

public class MasterProblemCurrentStateAss extends BendersMasterProblemCurrentStateA
{
    private final GRBVar[] mX;
    private final double[] mXValues;

    public MasterProblemCurrentStateAss(double objectiveValue,double bestObjectiveValue,double boundValue,GRBVar[] mX, double[] mXValues)
    {
        super(objectiveValue,bestObjectiveValue,boundValue);
        // Both arrays are kept by reference, not copied, so later writes to the caller's arrays,
        // or to those the getters return, show up in this state.
        this.mX = mX;
        this.mXValues = mXValues;
    }

    public final GRBVar getXVar(int index){return mX[index];}
    public final GRBVar[] getXVars(){return mX;}

    public final double getXValue(int index){return mXValues[index];}
    public final double[] getXValues(){return mXValues;}

    @Override
    public double getSubProblemObjEstimation()
    {
        // A fixed zero means no subproblem contribution is estimated; the coupled subclass
        // overrides this with its stored value.
        return 0.0d;
    }
}
