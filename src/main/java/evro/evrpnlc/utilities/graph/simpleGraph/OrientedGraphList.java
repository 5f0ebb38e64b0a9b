package evro.evrpnlc.utilities.graph.simpleGraph;

import java.util.ArrayList;
import java.util.List;

/** Implementation dans un graphe oriente avec des listes dajacence 
 * 
 *
 */
public class OrientedGraphList implements OrientedGraph {
	private List<Integer> listAdj[]; // listAdj[i] = une liste des nodes successeurs de i
	private int nbArcs; // nombre darcs dans le graphe
	
	public OrientedGraphList(int n) {
		listAdj = new List[n];
		for (int i = 0; i < n; i++) {
			listAdj[i] = new ArrayList<>();
		}
		nbArcs = 0;
	}

	@Override
	public int getNbOfVertices() {
		return listAdj.length;
	}

	@Override
	public int getNbOfArcs() {
		return nbArcs;
	}

	@Override
	public void addArc(int x, int y) {
		listAdj[x].add(y);
		nbArcs++;
	}

	@Override
	public boolean existsArc(int x, int y) {
		return listAdj[x].contains(y);
	}

	@Override
	public List<Integer> getSuccessors(int x) {
		return listAdj[x];
	}

	@Override
	public void print() {
		int n = getNbOfVertices();
		System.out.println("Graph with " + n + " vertices");

		for (int i = 0; i < n; i++) {
			System.out.println(i + " -> " + listAdj[i]);
		}
	}

}
