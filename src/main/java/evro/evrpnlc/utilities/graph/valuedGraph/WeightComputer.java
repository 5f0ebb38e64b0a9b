package evro.evrpnlc.utilities.graph.valuedGraph;

/**
 * Defines how to calculate arc weights.
 * 
 *
 */
public interface WeightComputer {

	/**
	 * Computes the weight of the arc from i to j.
	 * @param i the id of the source vertex
	 * @param j the id of the destination vertex
	 * @return the weight of the arc from i to j
	 */
	double computeWeight(int i, int j);
}
