/*
 * Holds a cross-exchange move with a segment length for each of its two nodes, which the executor
 * reads as inclusive spans pos..pos+length, and prints the move together with its value and exact
 * evaluation.
 */
package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

public class CrossExchangeSMDGen extends CrossExchangeSMD
{
    // == Attributes ===========================================================
    
    protected final int l1, l2;
    
    
    // == Constructor ==========================================================

    public CrossExchangeSMDGen( int i1, int l1,
                                int i2, int l2)
    {
        // i1 and i2 are kept by the superclass; a length of 0 stands for a one-node segment.
        super(i1, i2);
        this.l1 = l1;
        this.l2 = l2;
    }
    
    
    // == Getters ==============================================================

    @Override
    public int getLength1()
    { return l1; }
    
    @Override
    public int getLength2()
    { return l2; }
    
    
    // == Display ==============================================================

    @Override
    public String toString()
    {
        // Produces text such as CROSS-EXCHANGE (3,1,7,0) -> followed by the value, a tab and
        // exactEval in parentheses.
        StringBuilder s = new StringBuilder();
        s.append("CROSS-EXCHANGE (");
        s.append(i1); s.append(",");
        s.append(l1); s.append(",");
        s.append(i2); s.append(",");
        s.append(l2); s.append(") -> ");
        s.append(value); s.append("\t(");
        s.append(exactEval); s.append(")"); 
        new String(s);
        return s.toString();
    }
}
