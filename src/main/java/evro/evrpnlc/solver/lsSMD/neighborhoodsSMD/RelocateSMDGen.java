package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

/**
 * Moves where the sequence starting at node i1 is inserted after i2.
 */
public class RelocateSMDGen extends RelocateSMD {
	
	protected final int l1;
	
	/** Constructor. */
	public RelocateSMDGen(int i1, int l1, int i2) {
		super(i1, i2);
		this.l1 = l1;
	}

	@Override
	public int getLength1() {
		return l1;
	}
	
	/**
	 * To string.
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("RELOCATE GEN ");
		s.append("(");
		s.append(i1);
		s.append(",");
		s.append(l1);
		s.append(",");
		s.append(i2);
		s.append(") -> ");
		s.append(value);
		s.append("\t(");
		s.append(exactEval);
		s.append(")");
		String str = new String(s);
		return s.toString();
	}
}
