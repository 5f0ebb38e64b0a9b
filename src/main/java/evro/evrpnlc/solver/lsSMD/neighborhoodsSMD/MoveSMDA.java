package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

public abstract class MoveSMDA 
            implements Comparable<MoveSMDA>
{
    // == Attributes ===========================================================
    
    protected int idxHeap = -1;                 // Keep track of index in heap
    protected double value = Double.MAX_VALUE;  // Value of evaluation function
    protected boolean exactEval = false;        // Is the value computed via approx. or not?
    
    
    // == Comparable interface =================================================

    @Override
    public int compareTo(MoveSMDA o)
    {
        return Double.compare(value, o.value);
    }
}
