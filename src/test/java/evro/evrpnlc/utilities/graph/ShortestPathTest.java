/*
 * Checks that the list-based, matrix-based and GraphSP-based shortest-path algorithms find the
 * same distances and path on one five-node DAG. adjacency and graph build the two inputs from
 * ARCS. Each test compares the results with FROM_0 or with the single distance 7. The one-to-one
 * searches must also return the node sequence 0, 1, 2, 3, 4. The last test checks that a weight
 * function passed at call time replaces stored arc lengths.
 */
package evro.evrpnlc.utilities.graph;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import evro.evrpnlc.utilities.graph.valuedGraph.AStarAlgorithm;
import evro.evrpnlc.utilities.graph.valuedGraph.GraphSP;
import evro.evrpnlc.utilities.graph.valuedGraph.Path;

/**
 * The shortest-path algorithms on one DAG whose ids are in topological order:
 * 0->1 (1), 0->2 (4), 1->2 (2), 2->3 (1), 1->3 (5), 3->4 (3). From 0: 0, 1, 3, 4, 7 along 0, 1, 2, 3, 4.
 */
class ShortestPathTest {

	/**
	 * Each row is {from, to, length}.
	 */
	private static final int[][] ARCS = { { 0, 1, 1 }, { 0, 2, 4 }, { 1, 2, 2 }, { 2, 3, 1 }, { 1, 3, 5 }, { 3, 4, 3 } };
	private static final double[] FROM_0 = { 0, 1, 3, 4, 7 };
	/**
	 * Distance reported for a target that cannot be reached.
	 */
	private static final double UNREACHED = Double.MAX_VALUE;

	@SuppressWarnings("unchecked")
	private static List<Integer>[] adjacency(boolean reverse, List<Double>[] lengths) {
		final List<Integer>[] adjacency = new List[5];
		for (int i = 0; i < 5; i++) {
			adjacency[i] = new ArrayList<>();
			lengths[i] = new ArrayList<>();
		}
		for (int[] arc : ARCS) {
			adjacency[arc[reverse ? 1 : 0]].add(arc[reverse ? 0 : 1]);
			lengths[arc[reverse ? 1 : 0]].add((double) arc[2]);
		}
		return adjacency;
	}

	private static GraphSP graph() {
		final GraphSP graph = new GraphSP(5);
		for (int[] arc : ARCS) {
			graph.addEdge(arc[0], arc[1], arc[2]);
		}
		return graph;
	}

	@Test
	void bellmanOnListsFollowsTopologicalOrderBothWays() {
		@SuppressWarnings("unchecked")
		final List<Double>[] lengths = new List[5], reverseLengths = new List[5];
		final List<Integer>[] adjacency = adjacency(false, lengths), reverse = adjacency(true, reverseLengths);
		// 0-1-2-3-4 costs 1+2+1+3 = 7 and beats 0-2-3-4 (8) and 0-1-3-4 (9).
		assertEquals(7.0, BellmanAlgorithm.runAlgorithmOneToOneDAG(5, 0, 4, adjacency, lengths));
		assertArrayEquals(FROM_0, BellmanAlgorithm.runAlgorithmOneToManyDAG(5, 0, adjacency, lengths));
		// Distances to node 4 over reversed arcs: from 1, the path 1-2-3-4 gives 2+1+3 = 6.
		assertArrayEquals(new double[] { 7, 6, 4, 3, 0 }, BellmanAlgorithm.runAlgorithmOneToManyDAGReverse(5, 4, reverse, reverseLengths));
	}

	@Test
	void dijkstraOnListsAndMatrixAgree() {
		@SuppressWarnings("unchecked")
		final List<Double>[] lengths = new List[5];
		final List<Integer>[] adjacency = adjacency(false, lengths);
		// Cells without an arc stay 0; the adjacency lists passed with the matrix tell which cells
		// are arcs.
		final double[][] matrix = new double[5][5];
		for (int[] arc : ARCS) {
			matrix[arc[0]][arc[1]] = arc[2];
		}
		assertEquals(7.0, DijsktraAlgorithm.runAlgorithmOneToOne(5, 0, 4, adjacency, lengths));
		assertArrayEquals(FROM_0, DijsktraAlgorithm.runAlgorithmOneToMany(5, 0, adjacency, lengths));
		assertArrayEquals(FROM_0, DijsktraAlgorithm.runAlgorithmOneToMany(5, 0, adjacency, matrix));
		// No arc leaves node 4, so 0 cannot be reached from it.
		assertEquals(UNREACHED, DijsktraAlgorithm.runAlgorithmOneToOne(5, 4, 0, adjacency, lengths));
	}

	@Test
	void valuedGraphAlgorithmsFindTheSamePath() {
		final GraphSP graph = graph();
		final List<Integer> expected = List.of(0, 1, 2, 3, 4);
		final Path bellman = evro.evrpnlc.utilities.graph.valuedGraph.BellmanAlgorithm.runAlgorithmOneToOneWithPath(graph, 0, 4, null, true);
		final Path dijkstra = evro.evrpnlc.utilities.graph.valuedGraph.DijsktraAlgorithm.runAlgorithmOneToOneWithPath(graph, 0, 4, null);
		final Path aStar = AStarAlgorithm.runAlgorithmOneToOneWithPath(graph, 0, 4, null, new double[5]);
		for (Path path : new Path[] { bellman, dijkstra, aStar }) {
			// Every algorithm must give both the weight 7 and the same node sequence.
			assertEquals(7.0, path.getWeigth());
			assertEquals(expected, path.getPath());
		}
		assertArrayEquals(FROM_0, evro.evrpnlc.utilities.graph.valuedGraph.DijsktraAlgorithm.runAlgorithmOneToMany(graph, 0, null));
		assertArrayEquals(FROM_0, evro.evrpnlc.utilities.graph.valuedGraph.BellmanAlgorithm.runAlgorithmOneToMany(graph, 0, null, true));
	}

	@Test
	void weightComputerGivesTheWeightsLeftOpen() {
		// The arcs get no lengths here; the lambda makes each weigh 1, so the result is the fewest
		// arcs, 3, via 0-1-3-4 or 0-2-3-4.
		final GraphSP graph = new GraphSP(5);
		for (int[] arc : ARCS) {
			graph.addEdge(arc[0], arc[1]);
		}
		assertEquals(3.0, evro.evrpnlc.utilities.graph.valuedGraph.DijsktraAlgorithm.runAlgorithmOneToOne(graph, 0, 4, (i, j) -> 1.0));
		assertEquals(3.0, AStarAlgorithm.runAlgorithmOneToOne(graph, 0, 4, (i, j) -> 1.0, new double[5]));
	}
}
