/*
 * Computes shortest-path distances on a GraphSP by relaxing arcs out of each vertex in the order
 * the stack yields them. That order is either the one topologicalSortUtil builds or plain index
 * order. An arc whose stored weight is NaN gets its weight from the WeightComputer on demand. The
 * one-to-one variants write that weight back onto the arc, while the one-to-many variant does not.
 * The one-to-one variants stop when the target is popped, which relies on every vertex that
 * reaches it having been popped earlier.
 */
package evro.evrpnlc.utilities.graph.valuedGraph;

import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;

/**
 *     
 * 
 *         Supported for DAG graph
 */
public class BellmanAlgorithm {
	public static Path runAlgorithmOneToOneWithPath(GraphSP graph, int s, int t, WeightComputer computer,
			boolean needsToBeSorted) {

		int V = graph.getV();
		double[] dist = new double[V];
		int[] pred = new int[V];
		boolean[] visited = new boolean[V];
		for (int i = 0; i < V; i++)
			visited[i] = false;
		Deque<Integer> stack = new LinkedList<>();
		if (needsToBeSorted) {
			for (int i = 0; i < V; i++)
				if (visited[i] == false)
					graph.topologicalSortUtil(i, visited, stack);
		} else {
			// offer appends at the tail and pop takes from the head, so unsorted runs process
			// vertices 0, 1, …, V-1 in index order.
			for (int i = 0; i < V; i++)
				stack.offer(i);
		}
		// Double.MAX_VALUE marks a vertex not yet reached; the check below skips relaxing from
		// such vertices.
		for (int i = 0; i < V; i++)
			dist[i] = Double.MAX_VALUE;
		dist[s] = 0;
		while (!stack.isEmpty()) {
			int u = stack.pop();
			if (u == t) {
				// target unreachable from s
				if (dist[t] == Double.MAX_VALUE)
					return null;
				Path path = new Path(dist[t]);
				int i = t;
				// Walks pred links back from t and prepends each vertex, so the path reads s to t;
				// pred[s] is never read.
				while (i != s) {
					path.addFirst(i);
					i = pred[i];
				}
				path.addFirst(s);
				return path;

			}
			if (dist[u] != Double.MAX_VALUE) {
				for (GraphSP.AdjListNode i : graph.getAdjList(u)) {
					double weight = i.getWeight();
					int v = i.getV();
					if (Double.isNaN(weight)) {
						weight = computer.computeWeight(u, v);
						i.setWeight(weight);
					}
					double newDist = dist[u] + weight;
					if (dist[v] > newDist) {
						dist[v] = newDist;
						pred[v] = u;
					}

				}
			}
		}
		return null;
	}

	public static double runAlgorithmOneToOne(GraphSP graph, int s, int t, WeightComputer computer,
			boolean needsToBeSorted) {
		Deque<Integer> stack = new LinkedList<>();
		int V = graph.getV();
		double[] dist = new double[V];
		int[] pred = new int[V];
		boolean[] visited = new boolean[V];
		for (int i = 0; i < V; i++)
			visited[i] = false;

		if (needsToBeSorted) {
			for (int i = 0; i < V; i++)
				if (visited[i] == false)
					graph.topologicalSortUtil(i, visited, stack);
		} else {
			for (int i = 0; i < V; i++)
				stack.offer(i);
		}
		for (int i = 0; i < V; i++)
			dist[i] = Double.MAX_VALUE;
		dist[s] = 0;
		while (!stack.isEmpty()) {
			int u = stack.pop();
			// Returns Double.MAX_VALUE when t was never reached from s.
			if (u == t) {
				return dist[t];

			}
			if (dist[u] != Double.MAX_VALUE) {
				for (GraphSP.AdjListNode arc : graph.getAdjList(u)) {
					double weight = arc.getWeight();
					int v = arc.getV();
					if (Double.isNaN(weight)) {
						weight = computer.computeWeight(u, v);
						arc.setWeight(weight);
					}
					double newDist = dist[u] + weight;
					if (dist[v] > newDist) {
						dist[v] = newDist;
						pred[v] = u;
					}

				}
			}
		}
		return Double.MAX_VALUE;
	}

	public static double[] runAlgorithmOneToMany(GraphSP graph, int s, WeightComputer computer, boolean needsToBeSorted) {
		Deque<Integer> stack = new LinkedList<>();
		int V = graph.getV();
		double[] dist = new double[V];
		int[] pred = new int[V];
		boolean[] visited = new boolean[V];
		for (int i = 0; i < V; i++)
			visited[i] = false;
		if (needsToBeSorted) {
			for (int i = 0; i < V; i++)
				if (visited[i] == false)
					graph.topologicalSortUtil(i, visited, stack);
		} else {
			for (int i = 0; i < V; i++)
				stack.offer(i);
		}
		for (int i = 0; i < V; i++)
			dist[i] = Double.MAX_VALUE;
		dist[s] = 0;
		while (!stack.isEmpty()) {
			int u = stack.pop();
			if (dist[u] != Double.MAX_VALUE) {
				for (GraphSP.AdjListNode arc : graph.getAdjList(u)) {
					double weight = arc.getWeight();
					int v = arc.getV();
					// Unlike the one-to-one variants, the computed weight is not stored on the
					// arc, so it is recomputed on every call.
					if (Double.isNaN(weight)) {
						weight = computer.computeWeight(u, v);

					}
					if (dist[v] > dist[u] + weight) {
						dist[v] = dist[u] + weight;
						pred[v] = u;
					}

				}
			}
		}
		return dist;
	}

	public static void main(String[] args) {
		GraphSP g = new GraphSP(6);
		g.addEdge(0, 1, 5);
		g.addEdge(0, 2, 3);
		g.addEdge(1, 2, 2);
		g.addEdge(1, 3, 6);
		g.addEdge(2, 3, 7);
		g.addEdge(2, 4, 4);
		g.addEdge(2, 5, 2);
		g.addEdge(3, 4, -1);
		g.addEdge(4, 5, -2);
		int begin = 1;
		int end = 5;
		// Index order is already topological here. From vertex 1 the relaxations give 2=2, 3=6,
		// 4=6 then 5, and 5=4 then 3, so 3.0 is printed.
		System.out.println(runAlgorithmOneToOne(g, begin, end, null, false));
		// Vertex 0 has no incoming arc from 1, so its entry stays Double.MAX_VALUE.
		System.out.println(Arrays.toString(runAlgorithmOneToMany(g, begin, null, false)));
	}

}
