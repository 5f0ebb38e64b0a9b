/*
 * Builds and queries a Gurobi master problem that picks a subset of candidate routes so that each
 * customer lies on exactly one chosen route, with one variable per route. createMasterProblemMain
 * sets solver options and then calls createVariables, createConstraints and createObjective in
 * that order, since the later two index the array mX that createVariables fills. getCurrentState
 * and computeSolution read mX from the registered callback if there is one, otherwise from the
 * solved model. Position r in mRoutes always corresponds to mX[r].
 */
package evro.evrpnlc.solver.assemblingBenders;

import com.gurobi.gurobi.GRB;
import com.gurobi.gurobi.GRBException;
import com.gurobi.gurobi.GRBLinExpr;
import com.gurobi.gurobi.GRBVar;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.Computer;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.NodeType;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.utilities.Maths;
import evro.evrpnlc.utilities.benders.base.BendersMasterProblemCurrentStateA;
import evro.evrpnlc.utilities.benders.base.BendersParameters;
import evro.evrpnlc.utilities.benders.base.grb.GRBBendersCallback;
import evro.evrpnlc.utilities.benders.base.grb.GRBMasterProblemA;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MasterProblemAss extends GRBMasterProblemA
{
    private final int mSeed;
    /**
     * When true and the model is not relaxed, MIPFocus is set to 1, steering Gurobi toward finding
     * feasible solutions.
     */
    private final boolean mFeasibleFocus;

    protected final List<RouteI> mRoutes;
    /**
     * Null until createVariables runs, so constraints, objective and every reader depend on it
     * having run first.
     */
    protected GRBVar[] mX;

    public MasterProblemAss(InstanceEVRPNLC instance, List<RouteI> routes, int seed, boolean feasibleFocus) throws Exception
    {
        super(instance);
        mRoutes = routes;
        mSeed = seed;
        mFeasibleFocus = feasibleFocus;
    }

    /**
     *
     * @param routes : the routes considered
     * @return the list of routes associated with each arc
     */
    private List<Integer>[][] computeRoutesPerArc(List<RouteI> routes)
    {
        // Lists, for each ordered pair (i,j) of depot and customer nodes with i != j, the indices
        // of routes that go directly from i to j once charging stations are removed; diagonal
        // entries stay null. For example, a route 0-3-S-5-0 with station S becomes 0-3-5-0 and is
        // added to arcs (0,3), (3,5) and (5,0).
        final InstanceEVRPNLC instance = (InstanceEVRPNLC)getInstance();

        final int nbNodes = instance.getNbCustomers()+1;
        List<Integer>[][] routesPerArc = new List[nbNodes][nbNodes];
        for(int i=0;i<nbNodes;++i)
            for(int j=0;j<nbNodes;++j)
                if(i != j)
                    routesPerArc[i][j] = new ArrayList<>(2);

        final int nbRoutes = routes.size();
        for(int r=0;r<nbRoutes;++r)
        {
            final RouteI route = mRoutes.get(r);
            final List<Integer> nodesPerRoute = convert(route).getRoute();
            for(int i=0;i<nodesPerRoute.size()-1;++i)
            {
                final int from = nodesPerRoute.get(i);
                final int to = nodesPerRoute.get(i+1);
                routesPerArc[from][to].add(r);
            }
        }
        return routesPerArc;
    }

    // Copy of the route without its charging stations
    private RouteI convert(RouteI route)
    {
        final InstanceEVRPNLC instance = (InstanceEVRPNLC)getInstance();
        final Node[] nodes = instance.getNodes();

        final int nbNodes = route.size();
        RouteArray newRoute = new RouteArray();
        for(int i=0;i<nbNodes;++i)
        {
            final int id = route.getAtPosition(i);
            if(!nodes[id].getType().equals(NodeType.CHARGING_STATION))
                newRoute.insert(id,0d,0d);
        }
        // The copy keeps the original objective value even though its station visits were dropped.
        newRoute.setOF(route.getOF());
        return newRoute;
    }

    @Override
    protected void createMasterProblemMain(boolean toRelax,SolutionBI initialSolution) throws GRBException
    {
        if(!toRelax)
        {
            if(initialSolution != null)
            {
                // The cutoff is the initial objective after Maths.truncate, minus
                // DECIMAL_PRECISION, so Gurobi prunes branches that cannot beat that value and a
                // solution merely equal to the initial one is not sought.
                double cutOff = Maths.truncate(initialSolution.getOF(),GlobalParameters.PRECISION)-GlobalParameters.DECIMAL_PRECISION;
                getSolver().setCutOff(cutOff);
            }
        }
        getSolver().setSeed(mSeed);
        if(!toRelax && mFeasibleFocus)
            getSolver().getEnvironment().set(GRB.IntParam.MIPFocus,1);
        getSolver().initializeModel();
        createVariables(toRelax);
        // update() applies the pending changes before the next stage adds to the model.
        getSolver().getModel().update();
        createConstraints();
        getSolver().getModel().update();
        createObjective();
        getSolver().getModel().update();
        getSolver().setInitialized(true);
    }

    /**
     * Bounds the number of selected routes around n: the upper bound is the larger of n+1 and
     * ceil(1.1n), the lower bound the smaller of n-1 and floor(0.9n), so the interval always
     * covers at least n-1 to n+1; for n = 5 it is [4 ; 6]. The senses '<' and '>' are Gurobi's
     * less-or-equal and greater-or-equal.
     */
    private void addIntervalNbRoutesConstraints(int n)
    {
        try
        {
            GRBLinExpr exprLB = new GRBLinExpr();
            GRBLinExpr exprUB = new GRBLinExpr();

            final int nbRoutes = mRoutes.size();
            for(int r=0;r<nbRoutes;++r)
            {
                exprLB.addTerm(1.0,mX[r]);
                exprUB.addTerm(1.0,mX[r]);
            }
            int nUB = Math.max(n+1,(int)Math.ceil(1.1d*n));
            int nLB = Math.min(n-1,(int)Math.floor(0.9d*n));
            System.out.println("#Routes in interval -> ["+nLB+" ; "+nUB+"] vs "+n);
            getSolver().getModel().addConstr(exprUB,'<',nUB,"CUB");
            getSolver().getModel().addConstr(exprLB,'>',nLB,"CLB");
        }
        catch(GRBException e)
        {
            e.printStackTrace();
            throw new IllegalStateException("Error when adding the constraints imposing that each customer is visited exactly once");
        }
    }

    /**
     * Sets a MIP start: routes of the given solution, matched to mRoutes by getKey, start at 1,
     * all others at 0. If keys repeat in mRoutes the last index wins; a solution route with no
     * matching key adds null, which matches no index and is ignored.
     */
    private void createInitialSolution(SolutionBI initialSolution)
    {
        HashMap<String, Integer> map = new HashMap<>();
        for(int i=0;i<mRoutes.size();++i)
        {
            String key = mRoutes.get(i).getKey();
            map.put(key,i);
        }
        HashSet<Integer> idxInSol = new HashSet<>();
        Solution initialSol = (Solution)initialSolution;
        for(RouteI route:initialSol.getRoutes())
        {
            String key = route.getKey();
            idxInSol.add(map.get(key));
        }

        try
        {
            for(int i=0;i<mRoutes.size();++i)
                if(idxInSol.contains(i))
                    mX[i].set(GRB.DoubleAttr.Start,1.0d);
                else
                    mX[i].set(GRB.DoubleAttr.Start,0.0d);
        }
        catch(GRBException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Bounds are [0,1] and the objective coefficient is 0 here; the real coefficients come later
     * from setObjective.
     */
    protected void createVariables(boolean toRelax)
    {
        try
        {
            final int nbRoutes = mRoutes.size();
            mX = new GRBVar[nbRoutes];
            for(int r=0;r<nbRoutes;++r)
                if(toRelax)
                    mX[r] = getSolver().getModel().addVar(0d,1d,0d,GRB.CONTINUOUS,"x("+r+")");
                else
                    mX[r] = getSolver().getModel().addVar(0d,1d,0d,GRB.BINARY,"x("+r+")");
        }
        catch(GRBException e)
        {
            e.printStackTrace();
            throw new IllegalStateException("Error when creating the route variables");
        }
    }

    protected void createConstraints() throws GRBException
    {
        addConstraintsVisitOnceEachCustomer();
    }

    /**
     * One equality per customer: the variables of the routes containing it must sum to 1. Customer
     * ids are taken to be 1 to nbCustomers, stored at row id-1; depot and station ids add nothing.
     * A customer that no route contains gets 0 = 1, which makes the model infeasible.
     */
    private void addConstraintsVisitOnceEachCustomer()
    {
        final InstanceEVRPNLC instance = (InstanceEVRPNLC)getInstance();
        final int nbCustomers = instance.getNbCustomers();
        final Node[] nodes = instance.getNodes();
        try
        {
            GRBLinExpr[] exprArray = new GRBLinExpr[nbCustomers];
            for(int i=0;i<nbCustomers;++i)
                exprArray[i] = new GRBLinExpr();

            final int nbRoutes = mRoutes.size();
            for(int r=0;r<nbRoutes;++r)
            {
                final RouteI route = mRoutes.get(r);
                for(Integer nodeID:route.getRoute())
                    if(nodes[nodeID].getType() == NodeType.CUSTOMER)
                        exprArray[nodeID-1].addTerm(1.0d,mX[r]);
            }
            for(int i=0;i<nbCustomers;++i)
                getSolver().getModel().addConstr(exprArray[i],GRB.EQUAL,1.0d,"C"+(i+1));
        }
        catch(GRBException e)
        {
            e.printStackTrace();
            throw new IllegalStateException("Error when adding the constraints imposing that each customer is visited exactly once");
        }
    }

    /**
     * Coefficients are durations recomputed with Computer.getDuration, not the routes' stored
     * getOF(); the direction follows BENDERS_DIRECTION and any other value throws
     * IllegalStateException.
     */
    protected void createObjective()
    {
        try
        {
            final InstanceEVRPNLC instance = (InstanceEVRPNLC)getInstance();
            GRBLinExpr obj = new GRBLinExpr();
            final int nbRoutes = mRoutes.size();
            for(int r=0;r<nbRoutes;++r)
            {
                final RouteI route = mRoutes.get(r);
                double duration = Computer.getDuration(route,instance,GlobalParameters.PRECISION);
                obj.addTerm(duration,mX[r]);
            }
            switch(BendersParameters.BENDERS_DIRECTION)
            {
                case MAXIMIZATION:
                    getSolver().getModel().setObjective(obj,GRB.MAXIMIZE);
                    break;
                case MINIMIZATION:
                    getSolver().getModel().setObjective(obj,GRB.MINIMIZE);
                    break;
                default:
                    throw new IllegalStateException();
            }
        }
        catch(GRBException e)
        {
            e.printStackTrace();
            throw new IllegalStateException("Error when acreating the objective function");
        }
    }

    @Override
    public BendersMasterProblemCurrentStateA getCurrentState(boolean round)
    {
        try
        {
            GRBBendersCallback callback = getCallback();
            if(getCallback() == null)
                return getCurrentStateNo(round);
            else
                return getCurrentStateCallback(round,callback);
        }
        catch (GRBException e)
        {
            throw new RuntimeException("Error when generating current master problem state "+e);
        }
    }

    /**
     * When integerNode is true, the values fetched with that flag are rounded to whole numbers,
     * e.g. 0.99999 becomes 1.0; otherwise the fractional values are returned as read.
     */
    protected BendersMasterProblemCurrentStateA getCurrentStateCallback(boolean integerNode,GRBBendersCallback callback) throws GRBException
    {
        final double[] xValues;
        if(integerNode)
        {
            xValues = callback.getVariableValue(mX, true);
            for(int i=0;i<xValues.length;++i)
                xValues[i] = (int) Math.round(xValues[i]);
        }
        else
            xValues = callback.getVariableValue(mX,false);
        final double obj = callback.getObjectiveValue(integerNode);
        final double objBest = callback.getCurrentBestObjective(integerNode);
        final double bound = callback.getCurrentBestBound(integerNode);

        return new MasterProblemCurrentStateAss(obj,objBest,bound,mX,xValues);
    }

    /**
     * Reads the model's solution attributes, so a finished optimize with a solution is required;
     * objBest equals obj because outside a callback there is no separate incumbent.
     */
    protected BendersMasterProblemCurrentStateA getCurrentStateNo(boolean integerNode)throws GRBException
    {

        final double[] xValues = getSolver().getModel().get(GRB.DoubleAttr.X, mX);
        if(integerNode)
            for(int i=0;i<xValues.length;++i)
                xValues[i] = (int) Math.round(xValues[i]);
        final double obj = getSolver().getObjectiveValue();
        final double objBest = obj;
        final double bound = getSolver().getObjectiveBound();

        return new MasterProblemCurrentStateAss(obj,objBest,bound,mX,xValues);
    }

    /**
     * Keeps routes whose value exceeds 0.9999, which accepts integer values carried with solver
     * tolerance, such as 0.99997, and rejects fractional relaxation values.
     */
    @Override
    public SolutionBI computeSolution()
    {
        Solution solution = new Solution();
        final int nbRoutes = mRoutes.size();
        try
        {
            GRBBendersCallback callback = getCallback();
            final double[] xValues;
            if(getCallback() == null)
                xValues = getSolver().getModel().get(GRB.DoubleAttr.X,mX);
            else
                xValues = callback.getVariableValue(mX,true);

            for(int r=0;r<nbRoutes;++r)
                if(xValues[r] > 0.9999d)
                {
                    final RouteI route = mRoutes.get(r);
                    solution.addRoute(route);
                }
        }
        catch (GRBException e)
        {
            e.printStackTrace();
            throw new IllegalStateException("Error when computing the current solution");
        }
        return solution;
    }
}
