/*
 * Separate move for one node index, carrying the inherited value and exactEval flag, both shown by
 * toString.
 */
package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

public class SeparateSMD extends MoveSMDA {
	
	/**
	 * Node index, also this move's slot in Separate's matrix.
	 */
	protected final int i;
	
	/** Constructor. */
	public SeparateSMD(int i) {
		this.i = i;
	}

	/**
	 * To string.
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("SEPARATE ");
		s.append("(");
		s.append(i);
		s.append(") -> ");
		s.append(value);
		s.append("\t(");
		s.append(exactEval);
		s.append(")");
		String str = new String(s);
		return s.toString();
	}
}
