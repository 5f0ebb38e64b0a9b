/*
 * Tracks the best upper and lower bounds seen so far and reports their gap as a percentage of the
 * upper bound's magnitude. Both bounds start at plus or minus Double.MAX_VALUE, which marks them
 * as unset.
 */
package evro.evrpnlc.utilities.benders.tracking;

public class Gap
{
    private Number mUB;
    private Number mLB;

    public Gap()
    {
        mUB = Double.MAX_VALUE;
        mLB = -Double.MAX_VALUE;
    }

    public Number getValue()
    {
        double UB = mUB.doubleValue();
        double LB = mLB.doubleValue();
        double gap = 0.0;

        // An unset bound or a zero upper bound gives Double.MAX_VALUE instead of a percentage; UB
        // 100 and LB 90 give 10.0.
        if(UB != 0 && UB != Double.MAX_VALUE && LB != -Double.MAX_VALUE)
            gap = ((UB - LB) / Math.abs(UB)) * 100.0;
        else
            return Double.MAX_VALUE;
            
        return gap;
    }

    public void reset()
    {
        mUB = Double.MAX_VALUE;
        mLB = -Double.MAX_VALUE;
    }

    public boolean updateUB(Number newUB)
    {
        // Only a strictly smaller value replaces the bound; the return value tells whether it
        // changed.
        if(newUB.doubleValue() < mUB.doubleValue())
        {
            mUB = newUB;
            return true;
        }
        return false;
    }

    public boolean updateLB(Number newLB)
    {
        if(newLB.doubleValue() > mLB.doubleValue())
        {
            mLB = newLB;
            return true;
        }
        return false;
    }

    public String toString()
    {
        // Begins with Object's default text, the class name and hash code.
        String str = super.toString();
        str += ("\tLB\t" + mLB + "\tUB\t" + mUB);
        return str;
    }

    public Number getLB()
    {
        return mLB;
    }

    public Number getUB()
    {
        return mUB;
    }
    
    public boolean isUBUpdated(){
        if(mUB.doubleValue() != Double.MAX_VALUE)
            return true;
        return false;
    }
    
    public boolean isLBUpdated(){
        if(mLB.doubleValue() != -Double.MAX_VALUE)
            return true;
        return false;
    }
}
