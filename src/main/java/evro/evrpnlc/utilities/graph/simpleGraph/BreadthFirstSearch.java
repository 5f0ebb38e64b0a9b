/*
 * Breadth-first traversals of an OrientedGraph whose vertices are indices 0..n-1, using a FIFO
 * queue and a boolean mark array sized from getNbOfVertices. One variant collects everything
 * reachable from one vertex, one does so from a set of start vertices, and one stops as soon as a
 * target appears among successors.
 */
package evro.evrpnlc.utilities.graph.simpleGraph;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

public class BreadthFirstSearch implements ExplorationAlgorithm {

	@Override
	public Set<Integer> exploreGraph(OrientedGraph graph, int s) {
		Deque<Integer> file = new ArrayDeque<>();
		int n = graph.getNbOfVertices();
		boolean marque[] = new boolean[n];
		// Marking a vertex when it is enqueued rather than when it is dequeued keeps each vertex
		// in the queue at most once.
		marque[s] = true;
		file.offer(s);
		Set<Integer> set = new HashSet<>();
		do {
			int x = file.poll();
			set.add(x);
			for (Integer y : graph.getSuccessors(x)) {
				if (!marque[y]) {
					marque[y] = true;
					file.offer(y);
				}
			}
		} while (!file.isEmpty());
		return set;
	}

	@Override
	public Set<Integer> exploreGraph(OrientedGraph graph, Set<Integer> nodes) {
		int n = graph.getNbOfVertices();
		boolean marque[] = new boolean[n];
		Set<Integer> set = new HashSet<>();
		Deque<Integer> file = new ArrayDeque<>();
		// The mark array is shared across start vertices, so a start already reached from an
		// earlier one is skipped and the result is the union of their reachable sets.
		for (Integer s : nodes) {
			if (marque[s])
				continue;
				marque[s] = true;
				file.offer(s);
				do {
					int x = file.poll();
					set.add(x);
					for (Integer y : graph.getSuccessors(x)) {
						if (!marque[y]) {
							marque[y] = true;
							file.offer(y);
						}
					}
				} while (!file.isEmpty());
			
			}
		return set;
	}

	@Override
	public boolean existPath(OrientedGraph graph, int s, int t) {
		Deque<Integer> file = new ArrayDeque<>();
		int n = graph.getNbOfVertices();
		boolean marque[] = new boolean[n];
		marque[s] = true;
		file.offer(s);
		do {
			int x = file.poll();
			for (Integer y : graph.getSuccessors(x)) {
				// The target is tested among successors before marking, so the search returns as
				// soon as any arc into t is seen, without enqueuing it.
				if (y == t)
					return true;
				if (!marque[y]) {
					marque[y] = true;
					file.offer(y);
				}
			}
		} while (!file.isEmpty());
		return false;
	}

}
