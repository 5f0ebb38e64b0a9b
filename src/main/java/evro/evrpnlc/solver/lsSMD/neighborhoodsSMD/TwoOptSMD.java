package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

/**
 * 
 * Classe caractérisant un 2opt (orienté)
 */
public class TwoOptSMD extends MoveSMDA {

	/**
	 * Premier nœud du 2opt
	 */
	protected final int i1;
	
	/**
	 * Second nœud du 2opt
	 */
	protected final int i2;
	

	
	/**
	 *  Constructeur
	 *  
	 * 
	 * @param i1 Premier nœud
	 * @param i2 Second nœud
	 */
	public TwoOptSMD(int i1, int i2) {
		this.i1 = i1;
		this.i2 = i2;
	}

	
	/**
	 * Affichage du mouvement
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("TWO-OPT (");
		s.append(i1);
		s.append(",");
		s.append(i2);
		s.append(") -> ");
		s.append(value);
		s.append("\t(");
		s.append(exactEval);
		s.append(")");
		String q = new String(s);
		return s.toString();
	}
	
	
}
