package evro.evrpnlc.solver.matheuristic;

import com.gurobi.gurobi.GRBException;

import evro.evrpnlc.checker.ConstraintHandler;
import evro.evrpnlc.checker.ConstraintHandlerFactory;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.evaluator.EvaluationDelegatesFactory;
import evro.evrpnlc.evaluator.EvaluationDelegatesI;
import evro.evrpnlc.solver.lsSMD.algorithm.ILSEVRPNL;
import evro.evrpnlc.solver.lsSMD.data.SolutionComparatorEVRPNLC;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.neighborhoodsSMD.SMDDepotHandler;
import evro.evrpnlc.solver.lsSMD.utilities.IterationCounter;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.solver.lsSMD.utilities.RouteSaver;
import evro.evrpnlc.utilities.Timer;
import evro.evrpnlc.utilities.ls.InstanceLS;
import evro.evrpnlc.utilities.ls.LSCallback;
import evro.evrpnlc.utilities.ls.LocalSearchAlgorithmA;
import evro.evrpnlc.utilities.ls.OptimizationCriterion;
import evro.evrpnlc.utilities.ls.SolutionLSComparatorI;
import evro.evrpnlc.utilities.ls.SolutionLSI;
import evro.evrpnlc.utilities.randomGenerator.RandomGenerator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ILSEVRPNLC extends ILSEVRPNL{

    //********************************* Static attributes
    /**
     * Set to true to print information
     */
    private static final boolean OUTPUT = false;

    //********************************** Attributes
    /**
     * Long term memory
     */
    private final LongTermMemoryI mMemory;
    
    /**
     * Converter of solutions
     */
    private final ConverterObj mConverter;

    /**
     * Handler of Tmax
     */
    private final TMaxHandlerDecay mTMaxHandler;

    /**
     * Number of iterations between two calls of the cut generation algorithm
     */
    private final int mNbIterationsSP;

    /**
     * Set partitioning model solved by the cut generation algorithm
     */
    private final SPEVRPNLC mSP;

    /**
     * Repairs the search solution when no feasible solution is saved
     */
    private final SolutionReparator mSolReparator;

    /**
     * Objective function of the best feasible solution
     */
    private double mBestFeasibleOF;

    /**
     * Best feasible solution
     */
    private SolutionI mBestFeasible;

    /**
     * Best feasible solution saved
     */
    private SolutionI mBestFeasibleSaved;

    /**
     * Best relaxed solution saved
     */
    private SolutionLSI mBestRelaxedSaved;

    /**
     * To store key and routes
     */
    private final RouteSaver mRouteSaverLongTerm;

    /**
     * Timer for ILS time limit
     */
    private final Timer timerILS;

    /**
     * Timer for the cut generation algorithm
     */
    private final Timer timerCutAlgo;
    //********************************** Functions
    public ILSEVRPNLC(InstanceLS instance, OptimizationCriterion criterion, SolutionLSComparatorI comparator, long maxRunTime,
    int maxIterations, LocalSearchAlgorithmA ls, RandomGenerator rnd, RouteSaver routeSaver, SMDDepotHandler handler, 
    IterationCounter counter, TMaxHandlerDecay tMaxHandler, SolutionReparator solReparator, int n, SPEVRPNLC sp, LongTermMemoryI memory, ConverterObj converter
    )throws GRBException {
        super(instance, criterion, comparator, maxRunTime, maxIterations, ls, rnd, routeSaver, handler, counter);
        this.mTMaxHandler = tMaxHandler;
        this.mNbIterationsSP = n;
        this.mSP = sp;
        this.mSolReparator = solReparator;
        this.mConverter = converter;
        this.mMemory = memory;
        //Initialize information
        this.mRouteSaverLongTerm = new RouteSaver();
        this.timerILS = new Timer();
        this.timerCutAlgo = new Timer();
    }
    
    /**
     * Callback functions called during the execution of the local search
     * @param callback
     */
    @Override
    public void callback(LSCallback callback) {
        //Reuse the functions of ILSEVRPNL
        super.callback(callback);
        switch(callback){
            case BEGIN:
                this.mBestFeasibleOF = Double.MAX_VALUE;
                this.timerILS.start();
                break;
            case ITERATION_COMPLETED:
                this.timerILS.pause();
                //Update feasible solution
                this.updateFeasibleSolution();
                if(this.isTimeToComputeFeasibleSol()){
                    this.updateFeasibleSolutionSaved();
                    this.updateRelaxedSolutionSaved();
                    //*********************************************** Run cut generation algorithm
                    if(this.timerCutAlgo.isStarted()){
                        this.timerCutAlgo.resume();
                    }
                    else{
                        this.timerCutAlgo.start();
                    }
                    List<SolutionI> poolSol = this.runCutGenerationAlgorithmPool();
                    this.timerCutAlgo.pause();
                    this.updateAttributesPool(poolSol);
                }
                this.timerILS.resume();
                break;
            case IMPROVING_SOLUTION_FOUND:
                // Store routes composing the solution found by the VND-SMD-LS
                saveRoutesLongTerm(((SolutionCouple)this.localOptimum).getSolution1().getRoutes());
                break;
            case END:
                this.timerILS.stop();
                this.timerCutAlgo.stop();
                break;
            default:
                break;
        }
    }
    
    private void updateFeasibleSolution() {
        VNDEVRPNLC vnd = (VNDEVRPNLC)ls;
        SolutionI bestFeasibleSolutionLS = vnd.getBestSavedFeasibleSolution();
        if (bestFeasibleSolutionLS == null) {
            return;
        }
        SolutionComparatorEVRPNLC comp = (SolutionComparatorEVRPNLC) this.comparator;
        if (this.mBestFeasibleOF == Double.MAX_VALUE || comp.compare(bestFeasibleSolutionLS.getOF(), this.mBestFeasibleOF) == SolutionLSComparatorI.Result.BETTER) {
            this.mBestFeasible = bestFeasibleSolutionLS;
            this.mBestFeasibleOF = bestFeasibleSolutionLS.getOF();
            // Add only new routes in the dictionnary 
            saveRoutesLongTerm(this.mBestFeasible.getRoutes());
        }
    }

    /**
     * Checks if the best feasible solution is to be updated.
     * A solution is promising if it is BETTER than the previously Best Feasible Solution
     * @return true if promising (false if not)
     */
    private boolean updateFeasibleSolutionSaved() {
        if (this.mBestFeasible != null && (this.mBestFeasibleSaved == null || ((SolutionComparatorEVRPNLC)this.comparator).compare(this.mBestFeasibleOF, this.mBestFeasibleSaved.getOF()).equals(SolutionLSComparatorI.Result.BETTER) )) {
            System.out.println("Current best OF = "+this.mBestFeasibleOF);
            this.mBestFeasibleSaved = this.mBestFeasible;
            return true;
        }
        return false;
    }

    /**
     * Checks if the best relaxed solution is to be updated.
     * A relaxed solution is promising if it is BETTER than the previously Best Relaxed Solution
     * @return true if promising (false if not)
     */
    private boolean updateRelaxedSolutionSaved() {
        if (this.mBestRelaxedSaved != null){
            if (!this.comparator.compare(this.localOptimum, this.mBestRelaxedSaved).equals(SolutionLSComparatorI.Result.BETTER)) {
                return false;
            }
        }
        this.mBestRelaxedSaved = this.localOptimum;
        return true;
    }  

    /**
     * Updates the saved solutions, the long term memory and Tmax with the pool of solutions
     * returned by the cut generation algorithm (the last solution of the pool is kept as the best one)
     * @param listPoolCut solutions returned by the cut generation algorithm
     */
    private void updateAttributesPool(List<SolutionI> listPoolCut){
        if(!listPoolCut.isEmpty()){
            SolutionI solCutAlgo = listPoolCut.get(listPoolCut.size() - 1);
            this.mBestFeasibleSaved = solCutAlgo;
            System.out.println("Current best OF = "+this.mBestFeasibleSaved.getOF());
            this.mBestFeasibleOF = this.mBestFeasibleSaved.getOF();
            List<RouteI> routes = this.mSP.getOriginalRoutes(solCutAlgo);
            this.saveRoutesLongTerm(routes);
            // Store the routes of every solution of the pool
            for (SolutionI sol : listPoolCut) {
                List<RouteI> routesPool = this.mSP.getOriginalRoutes(sol);
                this.saveRoutesLongTerm(routesPool);
            }
            if (((SolutionComparatorEVRPNLC)this.comparator).compare(this.mBestFeasibleSaved.getOF(), this.mBestRelaxedSaved.getOF()).equals(SolutionLSComparatorI.Result.BETTER)) {
                // Rebuild the best relaxed solution from the original routes
                Solution solution = new Solution();
                double of = 0.0;
                for (RouteI route : routes) {
                    solution.addRoute(route);
                    of += route.getOF();
                }
                solution.setOF(of);
                this.mBestRelaxedSaved = this.buildSolutionCouple(solution);
            }
        }
        if (this.mBestFeasibleSaved == null) {
            this.mTMaxHandler.decreaseTMax();
            this.mMemory.cleanMemoryDecreaseTMax(this.mTMaxHandler.getTMax());
            this.searchSolution = this.mSolReparator.repair(this.searchSolution);
            this.localOptimum = this.searchSolution;
            this.mBestFeasibleOF = Double.MAX_VALUE;
        }
        else if(mTMaxHandler.resetTMax()){
            this.mMemory.cleanMemoryIncreaseTMax();
            this.mBestFeasibleOF = this.mBestFeasibleSaved.getOF();
        }
        if(this.comparator.compare(this.mBestRelaxedSaved, this.localOptimum).equals(SolutionLSComparatorI.Result.BETTER)){
            //Comparison between best relaxed solution and local optimum
            this.searchSolution = this.mBestRelaxedSaved;
            this.localOptimum = this.mBestRelaxedSaved;
            this.setSMDHandler(((SolutionCouple)this.searchSolution).getSolution2());
        }
        this.mRouteSaver.clear();
    }
    private SolutionLSI buildSolutionCouple(SolutionI sol) {
        SolutionLSSMD sol2Converted = this.mConverter.convertSolution(sol, false, false);
        SolutionCouple solCouple = new SolutionCouple((Solution)sol, sol2Converted);
        return solCouple;
    }

    /**
     * Checks if a given solution is OK with respect to its objective function and the constraints (without capacity).
     * Shows the result on the standard output.
     *
     * @param solution Solution that needs to be checked
     */
    protected void checkBuiltSolution(SolutionCouple solution) {
        boolean error = false;
        // Create the evaluator and the handler
        EvaluationDelegatesI evaluator
                = EvaluationDelegatesFactory.newEvaluationDelegates();
        ConstraintHandler handler
                = ConstraintHandlerFactory.newSolutionConstraintHandlerWithoutCapacity();
        // Assess the objective function
        double trueOF = evaluator.evaluate(solution.getSolution1(), (InstanceEVRPNLC) this.instance);
        if (Math.abs(trueOF - solution.getOF()) > 0.001) {
            System.out.println("ComputedOF = " + solution.getOF() + "\tTrueOF = " + trueOF);
            error = true;
        }
        // Assess the constraints
        if (!handler.checkConstraintsDeep(solution.getSolution1(), (InstanceEVRPNLC) this.instance, true)) {
            System.out.println("Not feasible");
            error = true;
        }
        if(error){
            System.out.println(solution);
            throw new IllegalStateException();
        }
    }

    /**
     * Stores the given routes in the long term memory
     * @param routes routes to store
     */
    private void saveRoutesLongTerm(List<RouteI> routes){
        for (RouteI route : routes) {
            this.mRouteSaverLongTerm.addRoute(route, route.getKey());
        }
    }

    /**
     * Return true if the current iteration is a multiple of the number of iterations between two calls of the
     * cut generation algorithm, false if it is the initial iteration.
     * @return
     */
    private boolean isTimeToComputeFeasibleSol() {
        if(this.nbIterations != 0 && this.nbIterations % this.mNbIterationsSP == 0){
            return true;
        }
        return false;
    }

    /**
     * Runs the cut generation algorithm with a sp formulation in order to get the best solution 
     * with the current list of routes proposed.
     */
    private SolutionI runCutGenerationAlgorithm(){
        //Merge route saved in LT and ST
        List<RouteI> poolRoutes = this.mergeRoutes(this.mRouteSaver.getRouteList(), this.mRouteSaverLongTerm.getRouteList());
        SolutionI sol = null;
        try {
            sol = this.mSP.solve(poolRoutes, this.mBestFeasibleSaved, false, false, true);
        } catch (GRBException e) {
            e.printStackTrace();
            throw new IllegalStateException("Error when running the cut generation algorithm");
        }
        return sol;
    }
    private List<SolutionI> runCutGenerationAlgorithmPool(){
        //Merge route saved in LT and ST
        List<RouteI> poolRoutes = this.mergeRoutes(this.mRouteSaver.getRouteList(), this.mRouteSaverLongTerm.getRouteList());
        List<SolutionI> poolSol = new ArrayList<>();
        try {
            poolSol = this.mSP.solvePool(poolRoutes, this.mBestFeasibleSaved, false, false, true);

        } catch (GRBException e) {
            e.printStackTrace();
            throw new IllegalStateException("Error when running the cut generation algorithm");
        }
        return poolSol;
    }



    /**
     * Merges two lists of routes, keeping only the first route found for each key
     * @param list1
     * @param list2
     * @return the merged list without duplicates
     */

    private List<RouteI> mergeRoutes(List<RouteI> list1, List<RouteI> list2) {
        Set<String> keys = new HashSet<>();
        List<RouteI> list = new ArrayList<>();
    
        // Ajouter des objets à la première liste sans doublons
        for (RouteI route : list1) {
            String key = route.getKey();
            if (keys.add(key)) {
                list.add(route); // Ajouter l'objet à la liste si sa clé n'est pas déjà présente
            }
        }
    
        // Ajouter des objets à la seconde liste sans doublons (tout en vérifiant s'ils ne sont pas déjà présents dans la première liste)
        for (RouteI route : list2) {
            String key = route.getKey();
            if (keys.add(key)) {
                list.add(route); // Ajouter l'objet à la liste si sa clé n'est pas déjà présente
            }
        }
    
        return list;
    }

    public SolutionI getBestFeasibleSolution() {
            return this.mBestFeasibleSaved;
    }

    public double getTimeILS() {
            return this.timerILS.readTimeMS();
    }

    public double getTimeCutAlgo() {
            return this.timerCutAlgo.readTimeMS();
    }
    public int getNbRoutesLongTermPool(){
        return this.mRouteSaverLongTerm.getRouteList().size();
    }
    public List<RouteI> getRoutesInLongTermPool(){
        return this.mRouteSaverLongTerm.getRouteList();
    }
}
