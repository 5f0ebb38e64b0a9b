/*
 * Computes shortest-path distances on a directed graph given as parallel arrays of lists:
 * adjacencyList[u].get(k) is the head of an arc whose length is arcLength[u].get(k). Each method
 * makes one pass over the node indices and relaxes the outgoing arcs of every node already
 * reached. That pass is exact only when every arc points from a lower to a higher index, or from
 * higher to lower for the reverse pass. Double.MAX_VALUE marks a node not yet reached.
 */
package evro.evrpnlc.utilities.graph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BellmanAlgorithm {

    /**
     * Returns the shortest distance from nodeDepID to nodeArrID, or Double.MAX_VALUE when no path
     * exists or nodeArrID is below nodeDepID. Each node's arcs are relaxed only after every
     * lower-indexed node has been handled, so arc lengths may be negative.
     */
    public static double runAlgorithmOneToOneDAG(int nbNodes, int nodeDepID, int nodeArrID, List<Integer>[] adjacencyList, List<Double>[] arcLength) {

        double[] dist = new double[nbNodes];

        for (int i = 0; i < nbNodes; i++)
            dist[i] = Double.MAX_VALUE;

        dist[nodeDepID] = 0.0;

        for (int u = 0; u < nbNodes; u++) {

            // All arcs into nodeArrID come from lower indices, and those have all been relaxed by
            // now, so its distance is final and the remaining nodes can be skipped.
            if (u == nodeArrID)
                return dist[nodeArrID];

            // Skipping unreached nodes avoids adding a length to Double.MAX_VALUE, so their
            // successors keep the marker.
            if (dist[u] != Double.MAX_VALUE) {
                int size = adjacencyList[u].size();
                for (int k = 0; k < size; k++) {
                    int v = adjacencyList[u].get(k);
                    double weight = arcLength[u].get(k);
                    double newDist = dist[u] + weight;
                    if (dist[v] > newDist) {
                        dist[v] = newDist;
                    }
                }
            }
        }

        // Reached only when the loop never meets nodeArrID, that is when it lies outside 0 to
        // nbNodes-1.
        return Double.MAX_VALUE;
    }

    /**
     * Same pass without the early exit, returning the distance from nodeDepID to every node;
     * unreachable nodes keep Double.MAX_VALUE.
     */
    public static double[] runAlgorithmOneToManyDAG(int nbNodes, int nodeDepID, List<Integer>[] adjacencyList, List<Double>[] arcLength) {

        double[] dist = new double[nbNodes];

        for (int i = 0; i < nbNodes; i++)
            dist[i] = Double.MAX_VALUE;

        dist[nodeDepID] = 0.0;

        for (int u = 0; u < nbNodes; u++) {

            if (dist[u] != Double.MAX_VALUE) {
                int size = adjacencyList[u].size();
                for (int k = 0; k < size; k++) {
                    int v = adjacencyList[u].get(k);
                    double weight = arcLength[u].get(k);
                    double newDist = dist[u] + weight;
                    if (dist[v] > newDist) {
                        dist[v] = newDist;
                    }
                }
            }
        }
        return dist;
    }

    public static double[] runAlgorithmOneToManyDAGReverse(int nbNodes, int nodeDepID, List<Integer>[] adjacencyList, List<Double>[] arcLength) {

        double[] dist = new double[nbNodes];

        for (int i = 0; i < nbNodes; i++)
            dist[i] = Double.MAX_VALUE;

        dist[nodeDepID] = 0.0;

        // Scanning from the highest index down suits lists in which each arc points to a lower
        // index, like the reversed lists built in main; the result is then each node's distance to
        // nodeDepID in the forward graph.
        for (int u = nbNodes - 1; u >= 0; u--) {

            if (dist[u] != Double.MAX_VALUE) {
                int size = adjacencyList[u].size();
                for (int k = 0; k < size; k++) {
                    int v = adjacencyList[u].get(k);
                    double weight = arcLength[u].get(k);
                    double newDist = dist[u] + weight;
                    if (dist[v] > newDist) {
                        dist[v] = newDist;
                    }
                }
            }
        }
        return dist;
    }


    public static void main(String[] args) {
        int nbNodes = 6;
        List<Integer>[] adjacencyList = new List[nbNodes];
        List<Double>[] arcLengthList = new List[nbNodes];
        List<Integer>[] adjacencyListReverse = new List[nbNodes];
        List<Double>[] arcLengthListReverse = new List[nbNodes];

        for (int i = 0; i < nbNodes; i++) {
            adjacencyList[i] = new ArrayList<>();
            arcLengthList[i] = new ArrayList<>();
            adjacencyListReverse[i] = new ArrayList<>();
            arcLengthListReverse[i] = new ArrayList<>();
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

        adjacencyListReverse[1].add(0);
        arcLengthListReverse[1].add(5.0);

        adjacencyListReverse[2].add(0);
        arcLengthListReverse[2].add(3.0);
        adjacencyListReverse[2].add(1);
        arcLengthListReverse[2].add(2.0);

        adjacencyListReverse[3].add(1);
        arcLengthListReverse[3].add(6.0);
        adjacencyListReverse[3].add(2);
        arcLengthListReverse[3].add(7.0);

        adjacencyListReverse[4].add(2);
        arcLengthListReverse[4].add(4.0);
        adjacencyListReverse[4].add(3);
        arcLengthListReverse[4].add(1.0);

        adjacencyListReverse[5].add(4);
        arcLengthListReverse[5].add(2.0);

        // From node 1 the first two calls give 8.0 for node 5 (arcs 1 to 2 to 4 to 5, lengths
        // 2+4+2), and node 0 stays at Double.MAX_VALUE. The reverse call from node 5 gives [9.0,
        // 8.0, 6.0, 3.0, 2.0, 0.0]; for example, node 0 gets min(3+6, 5+8) = 9 through node 2.
        int begin = 1;
        int end = 5;

        System.out.println(BellmanAlgorithm.runAlgorithmOneToOneDAG(nbNodes, begin, end, adjacencyList, arcLengthList));
        System.out.println(Arrays.toString(BellmanAlgorithm.runAlgorithmOneToManyDAG(nbNodes, begin, adjacencyList, arcLengthList)));
        System.out.println(Arrays.toString(BellmanAlgorithm.runAlgorithmOneToManyDAGReverse(nbNodes, end, adjacencyListReverse, arcLengthListReverse)));

    }
}
