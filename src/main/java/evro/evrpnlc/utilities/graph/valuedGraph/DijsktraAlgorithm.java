/*
 * Dijkstra shortest paths on a GraphSP from a source s, using a Fibonacci heap keyed by tentative
 * distance. Three variants share the same loop: one stops when t leaves the heap and returns the
 * path, one stops there and returns only the distance, and one runs until the heap is empty and
 * returns the whole distance array. Arc weights that are still NaN are computed on demand by the
 * WeightComputer and written back onto the arc, so later calls on the same graph reuse them.
 */
package evro.evrpnlc.utilities.graph.valuedGraph;

import java.util.Arrays;

import org.jgrapht.util.FibonacciHeap;
import org.jgrapht.util.FibonacciHeapNode;

public class DijsktraAlgorithm {
	public static Path runAlgorithmOneToOneWithPath(GraphSP graph, int s, int t, WeightComputer computer) {
		int nbNodes = graph.getV();
		boolean[] settled = new boolean[nbNodes];
		double[] dist = new double[nbNodes];
		int[] pred = new int[nbNodes];

		FibonacciHeap<Integer> heap = new FibonacciHeap<>();
		FibonacciHeapNode[] nodesF = new FibonacciHeapNode[nbNodes];

		for (int i = 0; i < nbNodes; i++) {
			dist[i] = Double.MAX_VALUE;
			settled[i] = false;
			nodesF[i] = new FibonacciHeapNode<Integer>(i);
			heap.insert(nodesF[i], Double.MAX_VALUE);
		}

		dist[s] = 0;
		// Giving s key 0.0 while every other node holds Double.MAX_VALUE makes s the first node
		// removed.
		heap.decreaseKey(nodesF[s], 0.0);

		while (!heap.isEmpty()) {
			FibonacciHeapNode<Integer> nodeMinF = heap.removeMin();
			int nodeMin = nodeMinF.getData();
			// Stopping when t is removed means nodes still in the heap are never expanded.
			if (nodeMin == t) {
				// target unreachable from s
				if (dist[t] == Double.MAX_VALUE)
					return null;
				Path path = new Path(dist[t]);
				int i = t;
				// Walking pred from t back to s and prepending each node gives the path in order
				// s..t, with dist[t] as its cost.
				while (i != s) {
					path.addFirst(i);
					i = pred[i];
				}
				path.addFirst(s);
				return path;
			}
			settled[nodeMin] = true;
			// A node removed with an infinite distance is skipped, so no arc is relaxed from a
			// node that was never reached.
			if (dist[nodeMin] != Double.MAX_VALUE) {
				for (GraphSP.AdjListNode i : graph.getAdjList(nodeMin)) {
					int newNode = i.getV();
					if (!settled[newNode]) {
						double weight = i.getWeight();
						if (Double.isNaN(weight)) {
							weight = computer.computeWeight(nodeMin, newNode);
							i.setWeight(weight);
						}
						double newDistance = dist[nodeMin] + weight;
						// The strict comparison keeps the first predecessor found when two paths
						// have equal length.
						if (dist[newNode] > newDistance) {
							dist[newNode] = newDistance;
							pred[newNode] = nodeMin;
							heap.decreaseKey(nodesF[newNode], newDistance);
						}
					}
				}
			}
		}
		return null;
	}

	public static double runAlgorithmOneToOne(GraphSP graph, int s, int t, WeightComputer computer) {
		int nbNodes = graph.getV();
		boolean[] settled = new boolean[nbNodes];
		double[] dist = new double[nbNodes];
		int[] pred = new int[nbNodes];

		FibonacciHeap<Integer> heap = new FibonacciHeap<>();
		FibonacciHeapNode[] nodesF = new FibonacciHeapNode[nbNodes];

		for (int i = 0; i < nbNodes; i++) {
			dist[i] = Double.MAX_VALUE;
			settled[i] = false;
			nodesF[i] = new FibonacciHeapNode<Integer>(i);
			heap.insert(nodesF[i], Double.MAX_VALUE);
		}

		dist[s] = 0;
		heap.decreaseKey(nodesF[s], 0.0);

		while (!heap.isEmpty()) {
			FibonacciHeapNode<Integer> nodeMinF = heap.removeMin();
			int nodeMin = nodeMinF.getData();
			// When t was never reached, its dist is still Double.MAX_VALUE, and that value is
			// returned.
			if (nodeMin == t) {
				return dist[t];
			}
			settled[nodeMin] = true;
			if (dist[nodeMin] != Double.MAX_VALUE) {
				for (GraphSP.AdjListNode i : graph.getAdjList(nodeMin)) {
					int newNode = i.getV();
					if (!settled[newNode]) {
						double weight = i.getWeight();
						if (Double.isNaN(weight)) {
							weight = computer.computeWeight(nodeMin, newNode);
							i.setWeight(weight);
						}
						double newDistance = dist[nodeMin] + weight;
						if (dist[newNode] > newDistance) {
							dist[newNode] = newDistance;
							pred[newNode] = nodeMin;
							heap.decreaseKey(nodesF[newNode], newDistance);
						}
					}
				}
			}
		}
		return Double.MAX_VALUE;
	}

	public static double[] runAlgorithmOneToMany(GraphSP graph, int s, WeightComputer computer) {
		int nbNodes = graph.getV();
		boolean[] settled = new boolean[nbNodes];
		double[] dist = new double[nbNodes];
		int[] pred = new int[nbNodes];

		FibonacciHeap<Integer> heap = new FibonacciHeap<>();
		FibonacciHeapNode[] nodesF = new FibonacciHeapNode[nbNodes];

		for (int i = 0; i < nbNodes; i++) {
			dist[i] = Double.MAX_VALUE;
			settled[i] = false;
			nodesF[i] = new FibonacciHeapNode<Integer>(i);
			heap.insert(nodesF[i], Double.MAX_VALUE);
		}

		dist[s] = 0;
		heap.decreaseKey(nodesF[s], 0.0);

		// There is no early exit here, so every node is removed once and the loop runs nbNodes
		// times.
		while (!heap.isEmpty()) {
			FibonacciHeapNode<Integer> nodeMinF = heap.removeMin();
			int nodeMin = nodeMinF.getData();
			settled[nodeMin] = true;
			if (dist[nodeMin] != Double.MAX_VALUE) {
				for (GraphSP.AdjListNode i : graph.getAdjList(nodeMin)) {
					int newNode = i.getV();
					if (!settled[newNode]) {
						double weight = i.getWeight();
						if (Double.isNaN(weight)) {
							weight = computer.computeWeight(nodeMin, newNode);
							i.setWeight(weight);
						}
						double newDistance = dist[nodeMin] + weight;
						if (dist[newNode] > newDistance) {
							dist[newNode] = newDistance;
							pred[newNode] = nodeMin;
							heap.decreaseKey(nodesF[newNode], newDistance);
						}
					}
				}
			}
		}
		// Unreachable nodes keep Double.MAX_VALUE; pred is filled but not returned.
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
		g.addEdge(3, 4, 1);
		g.addEdge(4, 5, 2);
		int begin = 1;
		int end = 5;
		// Starting from node 1, settling 1 sets dist 2=2 and 3=6, and settling 2 sets 4=6 and 5=4;
		// node 5 is then the minimum, so this line prints 4.0.
		System.out.println(runAlgorithmOneToOne(g, begin, end, null));
		// No arc enters node 0, so index 0 stays Double.MAX_VALUE; the remaining entries are 0, 2,
		// 6, 6 and 4, because the path 3 to 4 gives 7, which does not beat 6.
		System.out.println(Arrays.toString(runAlgorithmOneToMany(g, begin, null)));
	}

}
