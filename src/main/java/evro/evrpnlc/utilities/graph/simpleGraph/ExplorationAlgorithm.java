/*
 * Declares graph exploration from one start vertex or a vertex set, and a path test between two
 * vertices.
 */
package evro.evrpnlc.utilities.graph.simpleGraph;

import java.util.Set;

public interface ExplorationAlgorithm {
	public Set<Integer> exploreGraph(OrientedGraph graph, int s);
	public Set<Integer> exploreGraph(OrientedGraph graph, Set<Integer> nodes);
	public boolean existPath(OrientedGraph graph, int s, int t);
}
