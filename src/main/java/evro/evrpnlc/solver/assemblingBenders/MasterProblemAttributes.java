/*
 * Holds two values fixed at construction, an int seed and a boolean focus flag, visible to
 * subclasses and package code.
 */
package evro.evrpnlc.solver.assemblingBenders;

public class MasterProblemAttributes
{
    protected final int mSeed;
    protected final boolean mFeasFocus;

    public MasterProblemAttributes(int seed,boolean focus)
    {
        mSeed = seed;
        mFeasFocus = focus;
    }
}
