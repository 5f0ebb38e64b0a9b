/*
 * Acts as the Benders subproblem for a fixed list of routes: it takes the routes the master has
 * selected, passes them with their charging operations to one of four strategy objects, and turns
 * the strategy's result into Gurobi cuts over the master's route variables. Charging operations
 * are built and sorted once per route at construction, then reset before each separation. Integer
 * and continuous separation both go through buildData, the strategy's separate call and buildCuts,
 * and differ only in the two MILP flags they pass. The objective value and the solution are
 * delegated to the same strategy object.
 */
package evro.evrpnlc.solver.assemblingBenders;

import com.gurobi.gurobi.GRBEnv;
import com.gurobi.gurobi.GRBLinExpr;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.ChargingOperationTask;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.utilities.Utilities;
import evro.evrpnlc.utilities.benders.base.BendersCutA;
import evro.evrpnlc.utilities.benders.base.BendersMasterProblemCurrentStateA;
import evro.evrpnlc.utilities.benders.base.BendersSubProblemA;
import evro.evrpnlc.utilities.benders.base.grb.GRBBendersCut;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SubProblemAss extends BendersSubProblemA {


    /**
     * The strategy chosen by versionSP; separation, objective value, solution building, cleanup
     * and the optimality-cut counter all go through it.
     */
    private final SubProblemA mSubPbAlgo;
    private final boolean mSolveMILPAtFractionalNode;
    private final boolean mStopMILPAtFirstCut; // The subproblem MILP search stops as soon as a Benders cut has been found.
    /**
     * The position r of a route in this list is the index used with the master's getXVar(r) and
     * getXValue(r), and also the index into mOperationsPerRoute.
     */
    private final List<RouteI> mRoutes;

    //This attribute is for resolving the subproblem, no needs to rebuild this list always.
    private final List<List<ChargingOperationTask>> mOperationsPerRoute;

    // ================================================================================================================
    // Constructor

    public SubProblemAss(InstanceEVRPNLC instance, SubProblemStatistics statisticsSubProblem, List<RouteI> routes, SubProblemVersion versionSP, boolean solveMILPAtFractionalNode, boolean stopMILPAtFirstCut, GRBEnv env, double timelimit) throws Exception {
        super(instance);
        mSolveMILPAtFractionalNode = solveMILPAtFractionalNode;
        mStopMILPAtFirstCut = stopMILPAtFirstCut;
        mRoutes = routes;
        // Must run after mRoutes is assigned, because buildOperationsPerRoute iterates over it;
        // mInstance comes from the super constructor.
        mOperationsPerRoute = buildOperationsPerRoute();

        switch (versionSP) {
            case Strategy0:
                mSubPbAlgo = new SubProblemV0(instance, timelimit, statisticsSubProblem);
                break;
            case Strategy1:
                mSubPbAlgo = new SubProblemV1(instance, timelimit, statisticsSubProblem, env);
                break;
            case Strategy2:
                mSubPbAlgo = new SubProblemV2(instance, timelimit, statisticsSubProblem, env);
                break;
            case Strategy3:
                mSubPbAlgo = new SubProblemV3(instance, timelimit, statisticsSubProblem, env);
                break;
            default:
                throw new IllegalStateException("Unknown subproblem version -> " + versionSP);
        }
    }

    public SubProblemAss(InstanceEVRPNLC instance, SubProblemStatistics statisticsSubProblem, List<RouteI> routes, SubProblemVersion versionSP, boolean solveMILPAtFractionalNode, boolean stopMILPAtFirstCut, GRBEnv env) throws Exception {
        // Passes 1e100 as the strategy time limit, so no practical limit applies.
        this(instance, statisticsSubProblem, routes, versionSP, solveMILPAtFractionalNode, stopMILPAtFirstCut, env, 1e100);
    }

    public SubProblemAss(InstanceEVRPNLC instance, List<RouteI> routes, SubProblemVersion versionSP, boolean solveMILPAtFractionalNode, boolean stopMILPAtFirstCut, GRBEnv env) throws Exception {
        // Passes null as the statistics collector and delegates with no explicit time limit.
        this(instance, null, routes, versionSP, solveMILPAtFractionalNode, stopMILPAtFirstCut, env);
    }


    /**
     * Builds one sorted operation list per route, in mRoutes order, so entry r belongs to route r;
     * a route with no charging operations gets an empty list.
     */
    private List<List<ChargingOperationTask>> buildOperationsPerRoute() {
        List<List<ChargingOperationTask>> list = new ArrayList<>();
        InstanceEVRPNLC instance = (InstanceEVRPNLC) mInstance;
        int nbDecimals = instance.getNbDecimals();
        for (RouteI route : mRoutes) {
            List<ChargingOperationTask> listOpInRoute = ChargingOperationTask.getChargingOperationTasksInRoute(instance, route, nbDecimals);
            Collections.sort(listOpInRoute, ChargingOperationTask.ChargingOperationComparator);
            list.add(listOpInRoute);
        }
        return list;
    }

    // ================================================================================================================
    // Public functions
    @Override
    public List<BendersCutA> separateInteger(BendersMasterProblemCurrentStateA masterState, double timelimit) {
        // The cast means the master state must be a MasterProblemCurrentStateAss, or a
        // ClassCastException is thrown.
        MasterProblemCurrentStateAss ms = (MasterProblemCurrentStateAss) masterState;
        CurrentData data = buildData(true, ms);
        // At an integer node the MILP is always solved (true), and whether it stops at the first
        // cut follows the configured flag.
        SubProblemResult result = mSubPbAlgo.separate(data, timelimit, true, mStopMILPAtFirstCut);
        List<BendersCutA> listCuts = buildCuts(result, masterState, data);
        return listCuts;
    }

    @Override
    public List<BendersCutA> separateContinuous(BendersMasterProblemCurrentStateA masterState, double timelimit, double violation) {
        MasterProblemCurrentStateAss ms = (MasterProblemCurrentStateAss) masterState;
        CurrentData data = buildData(false, ms);
        // At a fractional node whether the MILP runs follows the configuration, and the search
        // always stops at the first cut.
        SubProblemResult result = mSubPbAlgo.separate(data, timelimit, mSolveMILPAtFractionalNode, true);
        List<BendersCutA> listCuts = buildCuts(result, masterState, data);
        return listCuts;
    }

    // This function should be called after the resolution of the subproblem
    @Override
    public double getObjectiveValue() {
        return mSubPbAlgo.getObjectiveValue();
    }

    @Override
    public void end() {
        mSubPbAlgo.end();
    }


    @Override
    public SolutionBI computeSolution(SolutionBI solution) {
        // The total objective is recomputed as the sum of the route objectives, replacing any
        // value the strategy stored; for example, two routes with OF 120 and 80 give 200.
        Solution sol = (Solution)mSubPbAlgo.computeSolution(solution);
        double ofTotal = 0;
        for (RouteI route : sol.getRoutes()) {
            ofTotal += route.getOF();
        }
        sol.setOF(ofTotal);
        return sol;
    }

    // ================================================================================================================
    // Private functions
    private List<BendersCutA> buildCuts(SubProblemResult result, BendersMasterProblemCurrentStateA masterState, CurrentData data) {
        // An empty result produces an empty cut list; any result type other than the three handled
        // here throws.
        if (result instanceof SubProblemResultEmpty) {
            return new ArrayList<>(1);
        } else if (result instanceof SubProblemResult1) {
            return buildCuts1((SubProblemResult1) result, masterState, data.mRoutesIDMap);
        } else if (result instanceof SubProblemResultFull) {
            return buildCutsFull((SubProblemResultFull) result, masterState, data.mRoutesIDMap);
        }
        throw new IllegalStateException("Unknown subproblem result");
    }

    private List<BendersCutA> buildCuts1(SubProblemResult1 result, BendersMasterProblemCurrentStateA ms, HashMap<RouteI, Integer> routesIDMap)
    {
        MasterProblemCurrentStateAss msA = (MasterProblemCurrentStateAss) ms;
        List<BendersCutA> listCuts = new ArrayList<>();

        // Conflict k is described by the k-th entry of both mListSetOfRoutesInf and mListCapacity,
        // so the two lists must be aligned.
        int nbConflicts = result.getNbConflicts();
        for (int k = 0; k < nbConflicts; k++) {
            BendersCutA cut;
            int capacity = result.mListCapacity.get(k);
            // A capacity of -1 selects the generic no-good cut over the route set; any other value
            // yields a capacity cut.
            if(capacity == -1){
                cut = buildBendersFeasibilityCut(result.mListSetOfRoutesInf.get(k), msA, routesIDMap);
            }
            else{
                cut = buildFeasibilityCut(result.mListSetOfRoutesInf.get(k), result.mListCapacity.get(k), msA, routesIDMap);
            }
            listCuts.add(cut);
        }

        return listCuts;
    }

    private List<BendersCutA> buildCutsFull(SubProblemResultFull result, BendersMasterProblemCurrentStateA ms, HashMap<RouteI, Integer> routesIDMap)
    {
        // Full results require the coupled master state, which supplies the subproblem objective
        // estimation variable.
        MasterProblemCurrentStateAssCoupled msCoupled = (MasterProblemCurrentStateAssCoupled) ms;
        List<BendersCutA> listCuts = new ArrayList<>();

        for(Set<RouteI> routes: result.mListSetOfRoutesInf) {
            BendersCutA cut = buildBendersFeasibilityCut(routes, msCoupled, routesIDMap);
            listCuts.add(cut);
        }
        double objectiveEstimation = ms.getSubProblemObjEstimation();

        // Optimality cuts come from unions of evaluated route sets whose summed evaluation exceeds
        // the master's current estimate.
        List<ResultSplitOptimalityCut> listSplit = splitOptimalityResults(result.mListSetOfRoutesUnderEval, result.mListEval, objectiveEstimation);

        for(ResultSplitOptimalityCut o: listSplit) {
            BendersCutA cut = buildBendersOptimalityCut(o.routes,o.value,msCoupled, routesIDMap);
            listCuts.add(cut);
        }
        return listCuts;
    }

    /**
     * Builds the expression sum of x_r minus capacity over the conflicting routes and checks it at
     * the current master point. For example, three selected routes with capacity 2 give 3 - 2 = 1,
     * which passes. A value below -DECIMAL_PRECISION throws.
     */
    private BendersCutA buildFeasibilityCut(Collection<RouteI> routes, int capacity, MasterProblemCurrentStateAss ms, HashMap<RouteI, Integer> routesIDMap) {
        double cutValue = 0;
        GRBLinExpr expr = new GRBLinExpr();
        for (RouteI route : routes) {
            // Every route must be present in routesIDMap; unboxing a missing key throws a
            // NullPointerException.
            int idx = routesIDMap.get(route);
            expr.addTerm(1, ms.getXVar(idx));
            cutValue += ms.getXValue(idx);
        }
        expr.addConstant(-capacity);
        cutValue -= capacity;
        if (cutValue < -GlobalParameters.DECIMAL_PRECISION) {
            throw new IllegalStateException("The cut is not valid -> " + cutValue + " (should be greater than 0)");
        }

        GRBBendersCut cut = new GRBBendersCut(BendersCutA.BendersCutType.FEASIBILITY_CUT, expr);
        return cut;
    }

    /**
     * Builds sum of x_r minus (|routes| - 1). When every route in the set is selected, the current
     * value is exactly 1; for example, four routes give 4 - 3 = 1. A negative value beyond the
     * tolerance throws.
     */
    private BendersCutA buildBendersFeasibilityCut(Collection<RouteI> routes, MasterProblemCurrentStateAss msA, HashMap<RouteI, Integer> routesIDMap){
        GRBLinExpr expr = new GRBLinExpr();
        double cutValue = 0;
        int constant = routes.size()-1;
        for(RouteI route: routes){
            int routeID = routesIDMap.get(route);
            expr.addTerm(1, msA.getXVar(routeID));

            cutValue += msA.getXValue(routeID);

        }
        expr.addConstant(-constant);
        cutValue -= constant;
        if (cutValue < -GlobalParameters.DECIMAL_PRECISION) {
            throw new IllegalStateException("The cut is not valid -> " + cutValue + " (should be greater than 0)");
        }
        GRBBendersCut cut = new GRBBendersCut(BendersCutA.BendersCutType.FEASIBILITY_CUT, expr);
        return cut;
    }

    /**
     * Builds value * (sum of x_r + 1 - |routes|) minus the estimation variable, so the coefficient
     * on value is 1 when all routes are selected. For example, two selected routes with value 50
     * and an estimate of 30 give 50 * (2 - 1) - 30 = 20. An invalid value is only printed, and the
     * cut is still returned.
     */
    private BendersCutA buildBendersOptimalityCut(Collection<RouteI> routes, double objectiveValue, MasterProblemCurrentStateAssCoupled ms, HashMap<RouteI, Integer> routesIDMap)
    {
        // Counts each optimality cut built, one at a time, in the strategy's statistics.
        mSubPbAlgo.updateSPCuts(SubProblemStatistics.SPCut.BENDERS_OPT, 1);

        GRBLinExpr expr = new GRBLinExpr();
        double cutValue = 0;
        int constant = 1 - routes.size();
        for(RouteI route: routes){
            int routeID = routesIDMap.get(route);
            expr.addTerm(objectiveValue, ms.getXVar(routeID));

            cutValue += objectiveValue*ms.getXValue(routeID);
        }

        expr.addConstant(constant*objectiveValue);
        cutValue += constant*objectiveValue;
        expr.addTerm(-1, ms.getSubPObjEstimationVar());
        cutValue -= ms.getSubProblemObjEstimation();
        GRBBendersCut cut = new GRBBendersCut(BendersCutA.BendersCutType.OPTIMALITY_CUT, expr);
        if(cutValue < -GlobalParameters.DECIMAL_PRECISION)
        {
            System.out.println("The cut is not valid -> " + cutValue + " (should be greater than 0)");
        }

        return cut;
    }


    /**
     * A Splitting optimality Cut is defined by :
     * A set of routes;
     * A Value: Evaluation of the graph.
     */
    public class ResultSplitOptimalityCut {
        final Set<RouteI> routes;
        final double value;


        public ResultSplitOptimalityCut(Set<RouteI> routes, double value) {
            this.routes = routes;
            this.value = value;
        }
    }


    /**
     * Enumerates the subsets given by Utilities.powerSetList over indices 0..n-1, takes the union
     * of their route sets and the sum of their evaluations, and keeps a subset only if that sum
     * exceeds objectiveEstimation by more than DECIMAL_PRECISION. For example, with evaluations 30
     * and 40 and an estimate of 50, index 0 alone (30) and index 1 alone (40) are dropped, while
     * both together (70) are kept. The work grows exponentially with n.
     */
    private  List<ResultSplitOptimalityCut> splitOptimalityResults(List<Set<RouteI>> listSetOfRoutesUnderEval, List<Double> listEval, double objectiveEstimation) {

        int n = listSetOfRoutesUnderEval.size();
        Set<Integer> feasibleCCSet = new HashSet<>();
        for (int i = 0; i < n; i++) {
            feasibleCCSet.add(i);
        }
        List<Set<Integer>> powerSet = Utilities.powerSetList(feasibleCCSet, false, false);
        List<ResultSplitOptimalityCut> listResults = new ArrayList<>();
        for (Set<Integer> set : powerSet) {
            Set<RouteI> routes = new HashSet<>();
            double value = 0;
            for (int j : set) {
                routes.addAll(listSetOfRoutesUnderEval.get(j));
                value += listEval.get(j);
            }
            if(objectiveEstimation < value -GlobalParameters.DECIMAL_PRECISION) {
                listResults.add(new ResultSplitOptimalityCut(routes,value));
            }
        }
        return listResults;
    }


    /**
     * The CurrentData is composed of:
     * - Routes : the list of the routes active in the master solution
     * - RoutesWCS : The list of mRoutes with at least one charging operation.
     * - RoutesWNCS : The list of mRoutes with no charging operation.
     * - RoutesID: A map that for each route provides its ID.
     * - The list of charging operations in each routes: This list is sorted, the management of the number of charging station can be managed in a linear way.
     */
    private CurrentData buildData(boolean integerNode, MasterProblemCurrentStateAss ms) {
        // Subset of mRoutes that are active in the current mRoutes, all mRoutes that are activate but with no operations
        //are included in RoutesWNCS
        List<RouteI> currentRoutes = new ArrayList<>();
        List<RouteI> currentRoutesWCS = new ArrayList<>();
        List<RouteI> currentRoutesWNCS = new ArrayList<>();
        HashMap<RouteI, List<ChargingOperationTask>> currentOperationsInRoute = new HashMap<>();
        HashMap<RouteI, Integer> currentRoutesIDMap = new HashMap<>();


        // Route values from master problem
        int nbRoutes = mRoutes.size();
        for (int r = 0; r < nbRoutes; r++) {
            // The exact comparison with 1 admits a route only when its master value is exactly
            // 1.0; any fractional value leaves the route out.
            if (ms.getXValue(r) == 1) {
                RouteI route = mRoutes.get(r);
                currentRoutes.add(route);
                // Stores the original index r so that the cut builders can find the matching
                // master variable.
                currentRoutesIDMap.put(route, r);


                List<ChargingOperationTask> listOPInRoute = mOperationsPerRoute.get(r);
                currentOperationsInRoute.put(route, listOPInRoute);
                for (ChargingOperationTask op : listOPInRoute) {
                    // The task objects in mOperationsPerRoute are reused on every call, so their
                    // state is reset before each separation.
                    op.reset();
                }

                if (listOPInRoute.isEmpty()) {
                    currentRoutesWNCS.add(route);
                } else {
                    currentRoutesWCS.add(route);
                }
            }
        }

        // Routes appear in the lists in increasing index order.
        return new CurrentData(currentRoutes, currentRoutesWCS, currentRoutesWNCS, currentRoutesIDMap, currentOperationsInRoute);
    }
}
