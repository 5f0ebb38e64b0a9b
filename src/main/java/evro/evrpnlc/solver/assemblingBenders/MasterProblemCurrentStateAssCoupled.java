/*
 * Extends the master state with a Gurobi variable for the subproblem objective estimate and a
 * value for it, both fixed at construction. getSubProblemObjEstimation then returns that stored
 * value instead of the base class's zero.
 */
package evro.evrpnlc.solver.assemblingBenders;

import com.gurobi.gurobi.GRBVar;

public class MasterProblemCurrentStateAssCoupled extends MasterProblemCurrentStateAss
{

    private final GRBVar mSubPObjEstimation;
    private final double mSubPObjEstimationValue;

    public MasterProblemCurrentStateAssCoupled(double objectiveValue,double bestObjectiveValue,double boundValue,GRBVar[] mX,double[] mXValues,GRBVar subPObjEstimation,double subPObjEstimationValue)
    {
        super(objectiveValue,bestObjectiveValue,boundValue,mX,mXValues);
        mSubPObjEstimation = subPObjEstimation;
        mSubPObjEstimationValue = subPObjEstimationValue;
    }

    public GRBVar getSubPObjEstimationVar(){return mSubPObjEstimation;}

    @Override
    public double getSubProblemObjEstimation()
    {
        // Returns the value given to the constructor; it is not re-read from the variable that
        // getSubPObjEstimationVar returns.
        return mSubPObjEstimationValue;
    }
}
