/*
 * Holds the subproblem settings and creates a dedicated Gurobi environment that is silent,
 * single-threaded, seeded, time-limited and set to a higher numeric focus, with a feasibility
 * tolerance of 1e-7.
 */
package evro.evrpnlc.solver.assemblingBenders;

import com.gurobi.gurobi.GRB;
import com.gurobi.gurobi.GRBEnv;
import com.gurobi.gurobi.GRBException;

public class SubProblemAttributes {

    protected final SubProblemVersion mVersionSP;
    protected final SubProblemStatistics mStatisticsSP;
    protected final GRBEnv mEnvSP;
    protected final double mTimeLimitSP;
    protected final boolean mStopMILPAtFirstCut;
    protected final boolean mSolveMILPAtFractionalNode;
    public SubProblemAttributes(SubProblemVersion versionSP, SubProblemStatistics statisticsSP, double timeLimitSP, boolean stopMILPAtFirstCut, boolean solveMILPAtFractionalNode, int seed){
        this.mVersionSP = versionSP;
        this.mStatisticsSP = statisticsSP;
        this.mTimeLimitSP = timeLimitSP;
        this.mStopMILPAtFirstCut = stopMILPAtFirstCut;
        this.mSolveMILPAtFractionalNode = solveMILPAtFractionalNode;

        // generateEnv reads mTimeLimitSP, so it must be called after that field is assigned.
        mEnvSP = generateEnv(seed);
    }
    private GRBEnv generateEnv(int seedInt)
    {
        GRBEnv env = null;
        try
        {
            // The empty environment lets the parameters be set before start() activates it.
            env = new GRBEnv(true);
            env.set(GRB.IntParam.LogToConsole,0);
            env.set(GRB.IntParam.OutputFlag, 0);
            env.set(GRB.DoubleParam.FeasibilityTol, 1e-07);
            env.set(GRB.IntParam.Threads,1);
            env.set(GRB.IntParam.Seed, seedInt);
            env.set(GRB.DoubleParam.TimeLimit, mTimeLimitSP);
            env.set(GRB.IntParam.NumericFocus, 2);


            env.start();

            return env;

        } catch (GRBException e) {
            e.printStackTrace();
            // Any Gurobi failure is printed and rethrown as an IllegalStateException without a
            // message, so construction fails.
            throw new IllegalStateException();
        }
    }
}
