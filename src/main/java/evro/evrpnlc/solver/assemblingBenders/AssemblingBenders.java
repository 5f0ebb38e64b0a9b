/*
 * Runs one Benders decomposition on the given list of routes for an EVRPNLC instance, then checks
 * and scores the result and writes one statistics row to a file. solve sets the CS capacity on the
 * instance and builds master- and sub-problem attributes that share the seed. It hands a
 * SubProblemStatistics object to the sub-problem attributes so the counts gathered during the run
 * can be read back afterward. The returned solution is checked by the ConstraintHandler, valued by
 * the evaluator and reported through an AssemblingBendersCollector that is opened and closed
 * within the call.
 */
package evro.evrpnlc.solver.assemblingBenders;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.checker.ConstraintHandler;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.evaluator.EvaluationDelegatesI;
import evro.evrpnlc.utilities.benders.base.BendersDecomposition;

import java.util.List;

/**
 * Benders decomposition for the assembling
 * ALGO.
 */
public class AssemblingBenders {

    /**
     * Supplies only the objective written to the collector row; it plays no part in choosing the
     * solution.
     */
    private final EvaluationDelegatesI mEvaluator;

    /**
     * Its verdict, computed with tolerance GlobalParameters.PRECISION, only fills the Feasible
     * column and does not change what solve returns.
     */
    private final ConstraintHandler mHandler;

    public AssemblingBenders(EvaluationDelegatesI evaluator, ConstraintHandler handler) {
        mEvaluator = evaluator;
        mHandler = handler;
    }

    /**
     * Run the program and record its statistics in the collector file.
     *
     * @return the solution found by the decomposition, possibly null
     */
    public SolutionI solve(InstanceEVRPNLC instance, List<RouteI> routes, int timeLimit, int capacity, int seed,
                                    SubProblemVersion versionSP, double timeLimitSP, boolean solveMILPAtFractionalNode,
                                    boolean stopMILPAtFirstCut, boolean output, String pathCollector) {

        // This changes the caller's instance, so the capacity stays set after solve returns; the
        // same value goes into the Capacity column.
        instance.setCSCapacity(capacity);

        // The same object goes into the sub-problem attributes and is read after the run, so every
        // count in the row is what the sub-problems recorded in it.
        SubProblemStatistics statisticsSP = new SubProblemStatistics();

        MasterProblemAttributes attributesMP = new MasterProblemAttributes(seed, false);

        SubProblemAttributes attributesSP = new SubProblemAttributes(versionSP, statisticsSP, timeLimitSP, stopMILPAtFirstCut, solveMILPAtFractionalNode, seed);
        SeparableProblemAss problem = new SeparableProblemAss(routes, attributesMP, attributesSP);

        BendersDecomposition decomposition = new BendersDecomposition();

        try {
            decomposition.solve(problem, instance, null, output, timeLimit, false);
            SolutionI solution = (SolutionI) decomposition.getSolutionRecorder().getSolution();
            boolean feasible = mHandler.checkConstraintsDeep(solution, instance, true, GlobalParameters.PRECISION);
            double objEvaluator = mEvaluator.evaluate(solution, instance);

            // Reached only once the decomposition and checks finish without throwing; the
            // one-argument constructor turns append off and auto-flush on.
            AssemblingBendersCollector collector = new AssemblingBendersCollector(pathCollector);

            statisticsSP.print();

            // Both branches write the same row, differing only in the objective column.
            if (solution != null) {
                collector.update(instance.getName(), capacity, versionSP, decomposition.getBendersAttributes(), decomposition.getTrackingMetric(),
                        feasible, objEvaluator, routes.size(), statisticsSP.getNbCuts(), statisticsSP.getNbBendersFeasibilityCuts(),
                        statisticsSP.getNbBendersOptimalityCuts(), statisticsSP.getNbFPCuts(), statisticsSP.getNbNRJCuts(),
                        statisticsSP.getNbCallsToSP(), statisticsSP.getNbCallsFeasible(), statisticsSP.getNbCallsFeasibleModOF(), statisticsSP.getNbCallsInfeasible(),
                        statisticsSP.getNbSPSolved(), statisticsSP.getNbSPFeasible(), statisticsSP.getNbSPFeasibleModOF(), statisticsSP.getNbSPInfeasibleApproxFP(), statisticsSP.getNbSPInfeasibleApproxNRJ(), statisticsSP.getNbSPInfeasible(), statisticsSP.getNbMinSPInCall(), statisticsSP.getNbMaxSPInCall());
            }
            else{
                //No solution found: the objective is recorded as -1
                collector.update(instance.getName(), capacity, versionSP, decomposition.getBendersAttributes(), decomposition.getTrackingMetric(),
                        feasible, -1, routes.size(), statisticsSP.getNbCuts(), statisticsSP.getNbBendersFeasibilityCuts(),
                        statisticsSP.getNbBendersOptimalityCuts(), statisticsSP.getNbFPCuts(), statisticsSP.getNbNRJCuts(),
                        statisticsSP.getNbCallsToSP(), statisticsSP.getNbCallsFeasible(), statisticsSP.getNbCallsFeasibleModOF(), statisticsSP.getNbCallsInfeasible(),
                        statisticsSP.getNbSPSolved(), statisticsSP.getNbSPFeasible(), statisticsSP.getNbSPFeasibleModOF(), statisticsSP.getNbSPInfeasibleApproxFP(), statisticsSP.getNbSPInfeasibleApproxNRJ(), statisticsSP.getNbSPInfeasible(), statisticsSP.getNbMinSPInCall(), statisticsSP.getNbMaxSPInCall());

            }
            collector.closeCollector();

            return solution;
        }
        catch(Exception e){
            e.printStackTrace();
            // The new exception carries no message or cause, so the printed stack trace is the
            // only record of the original failure.
            throw new IllegalStateException();
        }

    }

}
