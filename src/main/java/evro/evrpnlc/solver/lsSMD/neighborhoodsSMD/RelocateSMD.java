/*
 * Describes one relocate move by its moved index i1 and target index i2; value, exactEval and
 * idxHeap come from MoveSMDA.
 */
package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

public class RelocateSMD extends MoveSMDA {
	protected final int i1;
	protected final int i2; 
	
	public RelocateSMD(int i1, int i2) {
		super();
		
		this.i1 = i1;
		this.i2 = i2;
	}
	
	public int getLength1() {
		return 0;
	}
	
	/**
	 * Prints, for example, "RELOCATE (3,7) -> -2.5" then a tab and "(true)".
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		
		s.append("RELOCATE ("); 
		s.append(i1);
		s.append(",");
		s.append(i2);
		s.append(")");
		
		s.append(" -> ");
		s.append(value);
		s.append("\t(");
		s.append(exactEval);
		s.append(")");
		
		new String(s);
		return s.toString();
	}
}
