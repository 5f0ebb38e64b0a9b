/*
 * Accumulates counters for sub-problem activity: outcomes of single sub-problems, outcomes of
 * whole calls, the smallest and largest number of sub-problems in one call, and cuts by kind.
 * Callers raise the counters through the increment and update methods and read them back through
 * the getters. print writes a summary with raw counts and percentages. No method resets a counter,
 * so one instance holds totals for its whole lifetime. The nested enums name the same categories
 * for callers, and this class itself never reads them.
 */
package evro.evrpnlc.solver.assemblingBenders;

import evro.evrpnlc.utilities.Maths;

import java.util.Arrays;

/**
 * Class that stores statistics of the Sub-Problem
 *
 */
public class SubProblemStatistics {

    // *************************************************************
    // *************************************************************

    public static enum SPType {

        /**
         * The charging schedule resulted in a feasible solution
         */
        FEASIBLE,
        /**
         * The charging schedule resulted in an infeasible solution
         */
        INFEASIBLE,
        /**
         * This is related to the called optimal final schedule. In order to get a feasible solution
         * the final schedule was to be modified to get a new schedule that is feasible
         *
         */
        FEASIBLE_MOD_OF,

        
        /**
         * Detected and inequality through floyd as CS was over-scheduled
         */
        INFEASIBLE_APPROX_FP,

        /**
         * Detected and inequality through energy approximation as CS was over-scheduled
         */
        INFEASIBLE_APPROX_NRJ

    }

    // *************************************************************
    // *************************************************************

    public static enum SPCut {

        /**
         * Benders feasibility cut which cuts the routes responsible of the infeasibility when no charging schedule can ensure feasibility for them.
         */
        BENDERS_FEASIBLE,
        /**
         * Benders optimality cut which cuts the routes whose charging schedule does not ensure feasibility of the route and makes the cost increase.
         */
        BENDERS_OPT,
        /**
         * Floyd-based approximation tell when the capacity of the charging station is not respected
         */
        FP,
        /**
         * Energy-approximation tell when the capacity of the charging station is not respected
         */
        NRJ

    }

    // *************************************************************
    // *************************************************************

    public static enum SPCallType {

        /**
         * The call returned that the charging schedule is feasible
         */
        FEASIBLE,
        /**
         * The call returned that the charging schedule is infeasible
         */
        INFEASIBLE,
        /**
         * This is related to the called optimal final schedule. In order to get a feasible solution
         * the final schedule was to be modified to get a new schedule that is feasible
         *
         */
        FEASIBLE_MOD_OF

    }

    // *************************************************************
    // *************************************************************

    private long mNbSPSolved ;

    /**
     * Outcome counters for single sub-problems, each raised by its matching increment method.
     * print reports each one as a share of the solved total, which is a separate counter and is
     * not derived from these.
     */
    private long mNbSPInfeasible ;

    private long mNbSPFeasible ;

    private long mNbSPFeasibleModOF ;

    private long mNbSPInfeasibleApproxFP ;

    private long mNbSPInfeasibleApproxNRJ ;

    /**
     * Per-call counters: the total number of calls, followed by how many calls ended feasible,
     * infeasible or feasible after modification. print divides the last three by this total.
     */
    private long mNbCallsToSP ;

    private long mNbCallsInfeasible ;

    private long mNbCallsFeasible ;

    private long mNbCallsFeasibleModOF ;

    /**
     * Largest number of sub-problems seen in one call. It starts at 0 and only grows through
     * updateNbMaxSPInCall.
     */
    private int mNbMaxSPInCall ;

    /**
     * Smallest number of sub-problems seen in one call. See the constructor for its starting
     * value.
     */
    private int mNbMinSPInCall ;

    /**
     * Cut counters are int, unlike the long outcome counters, and grow by the amount passed to
     * each increment rather than by one.
     */
    private int mNbBendersFeasibleCuts ;

    private int mNbBendersOptimalityCuts ;

    private int mNbFPCuts ;

    private int mNbNRJCuts ;

    // *************************************************************
    // *************************************************************

    public SubProblemStatistics() {

        // Every counter starts at zero, so the totals reflect only what is recorded on this
        // instance.
        mNbSPSolved						= 0 ;

        mNbSPInfeasible					= 0 ;

        mNbSPFeasible					= 0 ;

        mNbSPFeasibleModOF				= 0 ;

        mNbSPInfeasibleApproxFP			= 0 ;

        mNbSPInfeasibleApproxNRJ		= 0 ;

        mNbCallsToSP					= 0 ;

        mNbCallsInfeasible				= 0 ;

        mNbCallsFeasible				= 0 ;

        mNbCallsFeasibleModOF			= 0 ;

        mNbMaxSPInCall					= 0 ;

        // The minimum starts at Integer.MAX_VALUE so the first updateNbMinSPInCall always replaces
        // it. If no update happens, this value is what the getter and print report.
        mNbMinSPInCall					= Integer.MAX_VALUE ;

        mNbBendersFeasibleCuts			= 0 ;

        mNbBendersOptimalityCuts		= 0 ;

        mNbFPCuts						= 0 ;

        mNbNRJCuts						= 0 ;
    }

    // *************************************************************
    // *************************************************************

    public void incrementNbSPSolved() {
        // Counts every sub-problem solved, whatever its outcome. print uses it as the denominator
        // for the outcome percentages and for the average per call.
        mNbSPSolved++ ;
    }

    // *************************************************************
    // *************************************************************

    public void incrementNbSPInfeasible() {
        mNbSPInfeasible++ ;
    }

    // *************************************************************
    // *************************************************************

    public void incrementNbSPFeasible() {
        mNbSPFeasible++ ;
    }

    // *************************************************************
    // *************************************************************

    public void incrementNbSPFeasibleModOF() {
        mNbSPFeasibleModOF++ ;
    }

    // *************************************************************
    // *************************************************************

    public void incrementNbSPInfeasibleApproxFP() {
        mNbSPInfeasibleApproxFP++ ;
    }

    // *************************************************************
    // *************************************************************

    public void incrementNbSPInfeasibleApproxNRJ() {
        mNbSPInfeasibleApproxNRJ++ ;
    }

    // *************************************************************
    // *************************************************************

    public void incrementNbBendersFeasibilityCuts(int n) {
        // Adds n in one step so a caller can record several cuts at once. n is not checked: zero
        // leaves the total unchanged and a negative value lowers it.
        mNbBendersFeasibleCuts += n ;
    }

    // *************************************************************
    // *************************************************************

    public void incrementNbBendersOptimalityCuts(int n) {
        mNbBendersOptimalityCuts += n ;
    }

    // *************************************************************
    // *************************************************************

    public void incrementNbFPCuts(int n) {
        mNbFPCuts += n ;
    }

    // *************************************************************
    // *************************************************************

    public void incrementNbNRJCuts(int n) {
        mNbNRJCuts += n ;
    }

    // *************************************************************
    // *************************************************************

    public void updateNbMaxSPInCall(int n) {
        // Keeps a running maximum. With calls of 3, 7 and 5 sub-problems the field goes 0, 3, 7,
        // 7. Values not above the current maximum, negatives included, change nothing.
        if ( n > mNbMaxSPInCall ) {
            mNbMaxSPInCall	= n ;
        }
    }

    // *************************************************************
    // *************************************************************

    public void updateNbMinSPInCall(int n) {
        // Keeps a running minimum. Starting from Integer.MAX_VALUE, calls of 3, 7 and 1 take it to
        // 3, 3, 1. Values equal to or above the current minimum change nothing.
        if ( n < mNbMinSPInCall ) {
            mNbMinSPInCall	= n ;
        }
    }

    // *************************************************************
    // *************************************************************

    public void incrementNbCallsToSP() {
        // Counts calls, not sub-problems. One call can cover many sub-problems, which is why the
        // minimum and maximum per call are tracked separately.
        mNbCallsToSP++ ;
    }

    // *************************************************************
    // *************************************************************

    public void incrementNbCallsInfeasible() {
        mNbCallsInfeasible++ ;
    }

    // *************************************************************
    // *************************************************************

    public void incrementNbCallsFeasible() {
        mNbCallsFeasible++ ;
    }

    // *************************************************************
    // *************************************************************

    public void incrementNbCallsFeasibleModOF() {
        mNbCallsFeasibleModOF++ ;
    }

    // *************************************************************
    // *************************************************************

    public long getNbSPSolved() {
        return mNbSPSolved ;
    }

    // *************************************************************
    // *************************************************************

    public long getNbSPInfeasible() {
        return mNbSPInfeasible ;
    }

    // *************************************************************
    // *************************************************************

    public long getNbSPFeasible() {
        return mNbSPFeasible ;
    }

    // *************************************************************
    // *************************************************************

    public long getNbSPFeasibleModOF() {
        return mNbSPFeasibleModOF ;
    }

    // *************************************************************
    // *************************************************************

    public long getNbSPInfeasibleApproxFP() {
        return mNbSPInfeasibleApproxFP ;
    }

    // *************************************************************
    // *************************************************************

    public long getNbSPInfeasibleApproxNRJ() {
        return mNbSPInfeasibleApproxNRJ ;
    }

    // *************************************************************
    // *************************************************************

    public long getNbCallsToSP() {
        return mNbCallsToSP ;
    }

    // *************************************************************
    // *************************************************************

    public long getNbCallsInfeasible() {
        return mNbCallsInfeasible ;
    }

    // *************************************************************
    // *************************************************************

    public long getNbCallsFeasible() {
        return mNbCallsFeasible ;
    }

    // *************************************************************
    // *************************************************************

    public long getNbCallsFeasibleModOF() {
        return mNbCallsFeasibleModOF ;
    }

    // *************************************************************
    // *************************************************************

    public int getNbMaxSPInCall() {
        return mNbMaxSPInCall ;
    }

    // *************************************************************
    // *************************************************************

    public int getNbMinSPInCall() {
        return mNbMinSPInCall ;
    }

    // *************************************************************
    // *************************************************************

    public int getNbBendersFeasibilityCuts() {
        return mNbBendersFeasibleCuts ;
    }

    // *************************************************************
    // *************************************************************

    public int getNbBendersOptimalityCuts() {
        return mNbBendersOptimalityCuts ;
    }

    // *************************************************************
    // *************************************************************

    public int getNbFPCuts() {
        return mNbFPCuts ;
    }

    // *************************************************************
    // *************************************************************

    public int getNbNRJCuts() {
        return mNbNRJCuts ;
    }

    // *************************************************************
    // *************************************************************

    public int getNbCuts() {
        // Sums the four cut counters read through their getters. Each cut is counted once as long
        // as callers record it under a single kind.
        return getNbBendersFeasibilityCuts() + getNbBendersOptimalityCuts() + getNbFPCuts() + getNbNRJCuts() ;
    }

    // *************************************************************
    // *************************************************************

    public void print() {

        // Writes four blocks to standard output in a fixed order: call outcomes, sub-problem
        // outcomes, sub-problems per call, then cuts.
        System.out.println("------>>>>>>> STATISTICS SUBPROBLEM <<<<<<<<---------");

        //Stats calls
        long[] stats	= { mNbCallsFeasible , mNbCallsFeasibleModOF , mNbCallsInfeasible } ;
        // Each share is 100.0 times a count divided by the call total, computed in double before
        // Maths.floor is applied with argument 2. For example, 3 feasible calls out of 4 give
        // 75.0. With no calls recorded the division is 0.0 by zero, which yields NaN in Java.
        double[] statsD	= { Maths.floor(100.0 * mNbCallsFeasible / mNbCallsToSP , 2) , Maths.floor(100.0 * mNbCallsFeasibleModOF / mNbCallsToSP , 2) , Maths.floor(100.0 * mNbCallsInfeasible / mNbCallsToSP , 2) } ;
        System.out.println("#Calls to SP = " + mNbCallsToSP);
        // Raw counts and shares are printed on two lines under the same label, so positions
        // correspond.
        System.out.println("(F,F_MOF,I) -> " + Arrays.toString(stats));
        System.out.println("(F,F_MOF,I) -> " + Arrays.toString(statsD));

        //Stats SPs
        stats	= new long[]{mNbSPSolved , mNbSPFeasible , mNbSPFeasibleModOF , mNbSPInfeasibleApproxFP , mNbSPInfeasibleApproxNRJ , mNbSPInfeasible } ;
        // Shares here use the solved total as denominator. For example, 2 FP-approximation
        // infeasibilities among 8 solved sub-problems give 25.0.
        statsD	= new double[]{Maths.floor(100.0 * mNbSPFeasible / mNbSPSolved , 2) , Maths.floor(100.0 * mNbSPFeasibleModOF / mNbSPSolved , 2) , Maths.floor(100.0 * mNbSPInfeasibleApproxFP / mNbSPSolved , 2) , Maths.floor(100.0 * mNbSPInfeasibleApproxNRJ / mNbSPSolved , 2) , Maths.floor(100.0 * mNbSPInfeasible / mNbSPSolved , 2)} ;
        System.out.println("\n#SPs Solved = " + mNbSPSolved);
        // The count line has six entries, the solved total first and then the five categories
        // named in the label. The share line below has only the five categories.
        System.out.println("(F,F_MOF,I_FP,I_NRJ,I) -> " + Arrays.toString(stats));
        System.out.println("(F,F_MOF,I_FP,I_NRJ,I) -> " + Arrays.toString(statsD));

        //Stats analysing how many SPs solved in the calls
        statsD	= new double[]{Maths.floor(1.0 * mNbSPSolved / mNbCallsToSP , 2) , mNbMinSPInCall , mNbMaxSPInCall } ;
        // The average is solved sub-problems divided by calls, so 10 over 4 gives 2.5. The minimum
        // and maximum are widened to double to share the array, so an untouched minimum prints as
        // 2.147483647E9.
        System.out.println("\n#SPsPerCall (Avg,Min,Max) -> " + Arrays.toString(statsD));

        //Stats Cuts
        int[] statsCuts	= { mNbBendersFeasibleCuts , mNbBendersOptimalityCuts , mNbFPCuts , mNbNRJCuts} ;
        // Cuts are printed as raw counts only, in the order Benders feasibility, Benders
        // optimality, FP, NRJ.
        System.out.println("\n#Cuts (BendersFeas,BendersOpt,FP,NRJ) -> " + Arrays.toString(statsCuts));
    }
}
