package evro.evrpnlc.utilities.graph.simpleGraph;

import java.util.List;

/** Interface d'un graph oriente
 * 
 *
 */
public interface OrientedGraph {

	public int getNbOfVertices();

	public int getNbOfArcs();

	/**
	 * ajout d'un arc entre x et y
	 * @param x
	 * @param y
	 */
	public void addArc(int x, int y);

	public boolean existsArc(int x, int y);

	public List<Integer> getSuccessors(int x);

	public void print(); 
}
