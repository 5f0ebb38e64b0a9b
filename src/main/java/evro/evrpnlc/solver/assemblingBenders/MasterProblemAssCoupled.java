/*
 * Extends the route-selection master with a continuous variable, theta, that is at least 0 and is
 * added to a minimised objective of route costs, where each cost is the route's stored getOF()
 * rather than a recomputed duration. Theta is created right after the route variables, and both
 * current-state readers report its value next to the route values in a
 * MasterProblemCurrentStateAssCoupled.
 */
package evro.evrpnlc.solver.assemblingBenders;

import com.gurobi.gurobi.GRB;
import com.gurobi.gurobi.GRBException;
import com.gurobi.gurobi.GRBLinExpr;
import com.gurobi.gurobi.GRBVar;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.utilities.benders.base.BendersMasterProblemCurrentStateA;
import evro.evrpnlc.utilities.benders.base.grb.GRBBendersCallback;

import java.util.List;

public class MasterProblemAssCoupled extends MasterProblemAss
{
    /**
     * Null until createVariables runs; within this class only the objective uses it, so with no
     * constraint on it a minimisation leaves it at its lower bound 0.
     */
    private GRBVar mSubPObjEstimation;
    public MasterProblemAssCoupled(InstanceEVRPNLC instance,List<RouteI> routes,int seed,boolean feasFocus) throws Exception
    {
        super(instance,routes,seed,feasFocus);
    }

    @Override
    protected void createVariables(boolean toRelax)
    {
        try
        {
            super.createVariables(toRelax);
            mSubPObjEstimation = getSolver().getModel().addVar(0.0,GRB.INFINITY,0.0,GRB.CONTINUOUS,"theta");
        }
        catch(GRBException e)
        {
            e.printStackTrace();
            throw new IllegalStateException("Error when creating the variable estimating the sub-problem objective");
        }
    }

    @Override
    protected void createConstraints()
    {
        // Only drops the checked exception from the signature; a GRBException, if raised, is
        // printed and construction goes on to the objective.
        try{super.createConstraints();}catch(GRBException e){e.printStackTrace();}
    }

    /**
     * Always minimises, whatever BENDERS_DIRECTION says, with theta at coefficient 1.
     */
    @Override
    protected void createObjective()
    {
        try
        {
            GRBLinExpr obj = new GRBLinExpr();
            final int nbRoutes = mRoutes.size();
            for(int r=0;r<nbRoutes;++r)
            {
                final RouteI route = mRoutes.get(r);
                obj.addTerm(route.getOF(),mX[r]);
            }
            obj.addTerm(1.0,mSubPObjEstimation);
            getSolver().getModel().setObjective(obj,GRB.MINIMIZE);
        }
        catch(GRBException e)
        {
            e.printStackTrace();
            throw new IllegalStateException("Error when acreating the objective function");
        }
    }

    @Override
    protected BendersMasterProblemCurrentStateA getCurrentStateCallback(boolean integerNode,GRBBendersCallback callback) throws GRBException
    {
        final double[] xValues;
        final double subPObjEstimationValue;

        // Only route values are rounded at integer nodes; theta is passed on as read.
        if(integerNode)
        {
            xValues = callback.getVariableValue(mX, true);
            for(int i=0;i<xValues.length;++i)
                xValues[i] = (int) Math.round(xValues[i]);
            subPObjEstimationValue = callback.getVariableValue(mSubPObjEstimation,true);
        }
        else
        {
            xValues = callback.getVariableValue(mX,false);
            subPObjEstimationValue = callback.getVariableValue(mSubPObjEstimation,false);
        }
        final double obj = callback.getObjectiveValue(integerNode);
        final double objBest = callback.getCurrentBestObjective(integerNode);
        final double bound = callback.getCurrentBestBound(integerNode);

        return new MasterProblemCurrentStateAssCoupled(obj,objBest,bound,mX,xValues,mSubPObjEstimation,subPObjEstimationValue);
    }

    @Override
    protected BendersMasterProblemCurrentStateA getCurrentStateNo(boolean integerNode)throws GRBException
    {

        final double[] xValues = getSolver().getModel().get(GRB.DoubleAttr.X, mX);
        // Theta comes from the same solution as the route values, and the rounding below leaves it
        // untouched.
        final double subPObjEstimationValue = mSubPObjEstimation.get(GRB.DoubleAttr.X);
        if(integerNode)
            for(int i=0;i<xValues.length;++i)
                xValues[i] = (int) Math.round(xValues[i]);
        final double obj = getSolver().getObjectiveValue();
        final double objBest = obj;
        final double bound = getSolver().getObjectiveBound();

        return new MasterProblemCurrentStateAssCoupled(obj,objBest,bound,mX,xValues,mSubPObjEstimation,subPObjEstimationValue);
    }
}
