/*
 * Computes shortest-path distances with Dijkstra's algorithm, which assumes non-negative arc
 * lengths. It uses a JGraphT Fibonacci heap that starts with every node keyed at Double.MAX_VALUE,
 * plus a handle array so that relaxations can lower keys in place. Two overloads read arc lengths
 * from a dense matrix indexed by tail and head, and walk neighbours through a BitSet with settled
 * nodes masked out. The other two read lengths from lists parallel to the adjacency lists and
 * check a boolean settled array. One-to-one variants stop when the destination leaves the heap,
 * and one-to-many variants drain it.
 */
package evro.evrpnlc.utilities.graph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import org.jgrapht.util.FibonacciHeap;
import org.jgrapht.util.FibonacciHeapNode;

public class DijsktraAlgorithm {

    /**
     * Returns the distance from nodeDepID to nodeArrID, reading arcLength[u][v] for the arc u to
     * v; only pairs listed in adjacencyList are read from the matrix.
     */
    public static double runAlgorithmOneToOne(int nbNodes, int nodeDepID, int nodeArrID, List<Integer>[] adjacencyList, double[][] arcLength) {
        BitSet[] adjacencyListBS = new BitSet[nbNodes];
        double[] distances = new double[nbNodes];

        FibonacciHeap<Integer> heap = new FibonacciHeap<>();
        // Heap handle of each node, indexed by node ID, so that a relaxation can call decreaseKey
        // on that node's entry directly.
        FibonacciHeapNode[] nodesF = new FibonacciHeapNode[nbNodes];

        // On initialise les structures de données

        for (int i = 0; i < nbNodes; i++) {
            int nbAdjacentNodes = adjacencyList[i].size();
            // A fresh bit set per node merges duplicate heads, and it lets settled nodes be masked
            // out later without touching the caller's lists.
            BitSet setAdjList = new BitSet(nbNodes);
            for (int j = 0; j < nbAdjacentNodes; j++) {
                setAdjList.set(adjacencyList[i].get(j));
            }
            adjacencyListBS[i] = setAdjList;
            distances[i] = Double.MAX_VALUE;
            nodesF[i] = new FibonacciHeapNode(i);
            heap.insert(nodesF[i], Double.MAX_VALUE);
        }


        distances[nodeDepID] = 0; // Distance de l'origine à l'origine					
        heap.decreaseKey(nodesF[nodeDepID], 0.0);  // O(1) amortized  //cas d'un fibonacci heap

        BitSet settledNodes = new BitSet(nbNodes);
        while (!heap.isEmpty()) {
            FibonacciHeapNode<Integer> nodeMinF = heap.removeMin(); // O(logn) amortized
            int nodeMin = nodeMinF.getData();
            // A node leaves the heap with its final distance, so the destination is returned as
            // soon as it is removed. An unreachable destination is still removed, with
            // Double.MAX_VALUE, because each iteration removes one node until none remain.
            if (nodeMin == nodeArrID) // Cas où on atteint la destination					
            {
                return distances[nodeMin];
            }

            settledNodes.set(nodeMin);
            // Masking out settled nodes limits relaxation and decreaseKey to nodes still in the
            // heap; each node's private copy is masked once, when that node is settled.
            adjacencyListBS[nodeMin].andNot(settledNodes); // difference de bitset avec ceux déjà visités
            BitSet adjList = adjacencyListBS[nodeMin];

            for (int newNode = adjList.nextSetBit(0); newNode >= 0; newNode = adjList.nextSetBit(newNode + 1)) {
                // Relaxation de l'arc (nodeMin, newNode)
                double newDistance = distances[nodeMin] + arcLength[nodeMin][newNode];
                // For a node removed with Double.MAX_VALUE, adding a non-negative length cannot
                // give a smaller value, so unreached nodes update nothing.
                if (newDistance < distances[newNode]) {
                    distances[newNode] = newDistance;
                    heap.decreaseKey(nodesF[newNode], newDistance); // O(1) amortized  //cas d'un fibonacci heap

                }
            }
        }
        // Every node is removed before the heap empties, so this is reached only when nodeArrID
        // lies outside 0 to nbNodes-1.
        throw new RuntimeException("The destination node " + nodeArrID + " cannot be reached");
    }

    /**
     * Same search as the matrix one-to-one method, but it empties the heap and returns every
     * node's distance from nodeDepID, with Double.MAX_VALUE for unreachable nodes.
     */
    public static double[] runAlgorithmOneToMany(int nbNodes, int nodeDepID, List<Integer>[] adjacencyList, double[][] arcLength) {
        BitSet[] adjacencyListBS = new BitSet[nbNodes];
        double[] distances = new double[nbNodes];

        FibonacciHeap<Integer> heap = new FibonacciHeap<>();
        FibonacciHeapNode[] nodesF = new FibonacciHeapNode[nbNodes];

        // On initialise les structures de données

        for (int i = 0; i < nbNodes; i++) {
            int nbAdjacentNodes = adjacencyList[i].size();
            BitSet setAdjList = new BitSet(nbNodes);
            for (int j = 0; j < nbAdjacentNodes; j++) {
                setAdjList.set(adjacencyList[i].get(j));
            }
            adjacencyListBS[i] = setAdjList;
            distances[i] = Double.MAX_VALUE;
            nodesF[i] = new FibonacciHeapNode(i);
            heap.insert(nodesF[i], Double.MAX_VALUE);
        }


        distances[nodeDepID] = 0; // Distance de l'origine à l'origine					
        heap.decreaseKey(nodesF[nodeDepID], 0.0);  // O(1) amortized  //cas d'un fibonacci heap

        BitSet settledNodes = new BitSet(nbNodes);
        while (!heap.isEmpty()) {
            FibonacciHeapNode<Integer> nodeMinF = heap.removeMin(); // O(logn) amortized
            int nodeMin = nodeMinF.getData();

            settledNodes.set(nodeMin);
            adjacencyListBS[nodeMin].andNot(settledNodes); // difference de bitset avec ceux déjà visités
            BitSet adjList = adjacencyListBS[nodeMin];

            for (int newNode = adjList.nextSetBit(0); newNode >= 0; newNode = adjList.nextSetBit(newNode + 1)) {
                // Relaxation de l'arc (nodeMin, newNode)
                double newDistance = distances[nodeMin] + arcLength[nodeMin][newNode];
                if (newDistance < distances[newNode]) {
                    distances[newNode] = newDistance;
                    heap.decreaseKey(nodesF[newNode], newDistance); // O(1) amortized  //cas d'un fibonacci heap

                }
            }
        }
        return distances;
    }

    /**
     * List-based overload: arcLength[u].get(k) is the length of the arc to
     * adjacencyList[u].get(k), so parallel arcs to one head are each relaxed and the shorter one
     * wins.
     */
    public static double runAlgorithmOneToOne(int nbNodes, int nodeDepID, int nodeArrID, List<Integer>[] adjacencyList, List<Double>[] arcLength) {
        boolean[] settled = new boolean[nbNodes];
        double[] distances = new double[nbNodes];

        FibonacciHeap<Integer> heap = new FibonacciHeap<>();
        FibonacciHeapNode[] nodesF = new FibonacciHeapNode[nbNodes];

        // On initialise les structures de données

        for (int i = 0; i < nbNodes; i++) {
            distances[i] = Double.MAX_VALUE;
            settled[i] = false;
            nodesF[i] = new FibonacciHeapNode(i);
            heap.insert(nodesF[i], Double.MAX_VALUE);
        }

        distances[nodeDepID] = 0; // Distance de l'origine à l'origine
        heap.decreaseKey(nodesF[nodeDepID], 0.0);  // O(1) amortized  //cas d'un fibonacci heap

        while (!heap.isEmpty()) {

            FibonacciHeapNode<Integer> nodeMinF = heap.removeMin(); // O(logn) amortized
            int nodeMin = nodeMinF.getData();

            if (nodeMin == nodeArrID) // Cas où on atteint la destination
                return distances[nodeMin];

            settled[nodeMin] = true;
            int size = adjacencyList[nodeMin].size();

            for (int k = 0; k < size; k++) {
                int newNode = adjacencyList[nodeMin].get(k);
                // The settled flag does the job of the bit-set mask: relaxation and decreaseKey
                // happen only for nodes still in the heap.
                if (!settled[newNode]) { // on ne considère pas les points déjà visités
                    // Relaxation de l'arc (nodeMin, newNode)
                    double newDistance = distances[nodeMin] + arcLength[nodeMin].get(k);
                    if (newDistance < distances[newNode]) {
                        distances[newNode] = newDistance;
                        heap.decreaseKey(nodesF[newNode], newDistance); // O(1) amortized  //cas d'un fibonacci heap
                    }
                }
            }
        }
        // As in the matrix variant, an unreachable destination returns Double.MAX_VALUE, so this
        // line needs a nodeArrID outside the node range.
        throw new RuntimeException("The destination node " + nodeArrID + " cannot be reached");
    }

    /**
     * Returns every node's distance from nodeDepID, draining the heap instead of stopping at a
     * destination.
     */
    public static double[] runAlgorithmOneToMany(int nbNodes, int nodeDepID, List<Integer>[] adjacencyList, List<Double>[] arcLength) {
        boolean[] settled = new boolean[nbNodes];
        double[] distances = new double[nbNodes];

        FibonacciHeap<Integer> heap = new FibonacciHeap<>();
        FibonacciHeapNode[] nodesF = new FibonacciHeapNode[nbNodes];

        // On initialise les structures de données

        for (int i = 0; i < nbNodes; i++) {
            distances[i] = Double.MAX_VALUE;
            settled[i] = false;
            nodesF[i] = new FibonacciHeapNode(i);
            heap.insert(nodesF[i], Double.MAX_VALUE);
        }

        distances[nodeDepID] = 0; // Distance de l'origine à l'origine
        heap.decreaseKey(nodesF[nodeDepID], 0.0);  // O(1) amortized  //cas d'un fibonacci heap

        while (!heap.isEmpty()) {

            FibonacciHeapNode<Integer> nodeMinF = heap.removeMin(); // O(logn) amortized
            int nodeMin = nodeMinF.getData();

            settled[nodeMin] = true;
            int size = adjacencyList[nodeMin].size();

            for (int k = 0; k < size; k++) {
                int newNode = adjacencyList[nodeMin].get(k);
                if (!settled[newNode]) { // on ne considère pas les points déjà visités
                    // Relaxation de l'arc (nodeMin, newNode)
                    double newDistance = distances[nodeMin] + arcLength[nodeMin].get(k);
                    if (newDistance < distances[newNode]) {
                        distances[newNode] = newDistance;
                        heap.decreaseKey(nodesF[newNode], newDistance); // O(1) amortized  //cas d'un fibonacci heap
                    }
                }
            }
        }
        return distances;
    }

    public static void main(String[] args) {

        int nbNodes = 6;
        List<Integer>[] adjacencyList = new List[nbNodes];
        List<Double>[] arcLengthList = new List[nbNodes];
        for (int i = 0; i < nbNodes; i++) {
            adjacencyList[i] = new ArrayList<>();
            arcLengthList[i] = new ArrayList<>();
        }
        adjacencyList[0].add(1);
        arcLengthList[0].add(5.0);
        adjacencyList[0].add(2);
        arcLengthList[0].add(3.0);
        adjacencyList[1].add(2);
        arcLengthList[1].add(2.0);
        adjacencyList[1].add(3);
        arcLengthList[1].add(6.0);
        adjacencyList[2].add(3);
        arcLengthList[2].add(7.0);
        adjacencyList[2].add(4);
        arcLengthList[2].add(4.0);
        adjacencyList[3].add(4);
        arcLengthList[3].add(1.0);
        adjacencyList[4].add(5);
        arcLengthList[4].add(2.0);

        // Both calls start from node 1. The one-to-one call prints 8.0 (arcs 1 to 2 to 4 to 5,
        // lengths 2+4+2). The one-to-many call prints Double.MAX_VALUE for node 0, which has no
        // incoming arc, then 0.0, 2.0, 6.0, 6.0 and 8.0. Node 4 takes 6 via node 2 rather than 7
        // via node 3.
        int begin = 1;
        int end = 5;

        System.out.println(DijsktraAlgorithm.runAlgorithmOneToOne(nbNodes, begin, end, adjacencyList, arcLengthList));
        System.out.println(Arrays.toString(DijsktraAlgorithm.runAlgorithmOneToMany(nbNodes, begin, adjacencyList, arcLengthList)));

    }

}
