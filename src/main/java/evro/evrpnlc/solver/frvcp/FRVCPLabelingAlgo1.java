/*
 * Builds the graph that the labeling search runs over, where the first route.size() indices are
 * route positions and each consecutive pair of positions is followed by its own block of nbCSs
 * station copies. computeAdjacencyList links each position to the next one and through each
 * permitted station copy, using the feasibility arrays indexed by leg and local station id.
 * computeLBDeltaDetour uses the same index layout to estimate, per leg, the extra cost of passing
 * through each station copy.
 */
package evro.evrpnlc.solver.frvcp;

import evro.evrpnlc.checker.ConstraintHandler;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.evaluator.EvaluationDelegatesI;

import java.util.ArrayList;
import java.util.List;

public class FRVCPLabelingAlgo1 extends FRVCPLabelingAlgoA {
    public FRVCPLabelingAlgo1(
        final InstanceEVRPNLC instance,
        final EvaluationDelegatesI evaluator,
        final ConstraintHandler handler,
        final FRVCPCollector collector) {
        super(instance, evaluator, handler, collector);
    }

    @Override
    protected List<Integer>[] computeAdjacencyList(final Node[] nodes, final List<Integer> route, final boolean[] possibleDirectConnection, final boolean[][][] possibleCSConnection, final boolean[][] possibleCSDetour, final boolean[][][] possibleCSLink) {

        final int nbNodes = nodes.length;
        final List<Integer>[] adjacencyList = new List[nbNodes];
        // Every node gets a list, so the last route position and unused copies return an empty
        // list instead of null.
        for (int i = 0; i < nbNodes; i++) {
            adjacencyList[i] = new ArrayList<>();
        }

        final int nbCSs = mInstance.getNbCSs();
        final int nbNodesInRoute = route.size();

        for (int i = 0; i < nbNodesInRoute - 1; i++) {
            if (possibleDirectConnection[i]) {
                adjacencyList[i].add(i + 1);
            }
            // Copies for leg i fill one contiguous block, e.g. with 5 route nodes and 3 stations,
            // leg 1 uses indices 8, 9 and 10.
            final int beginIdx = nbNodesInRoute + i * nbCSs;
            final int endIdx = nbNodesInRoute + (i + 1) * nbCSs;

            for (int j = beginIdx; j < endIdx; j++) {
                // Recovers the station's place inside its block, e.g. index 9 gives (9 - 5) % 3 =
                // 1.
                final int localIdCS = (j - nbNodesInRoute) % nbCSs;
                if (possibleCSDetour[i][localIdCS]) {
                    // Index 0 flags the arc from position i into the copy and index 1 the arc from
                    // the copy to i + 1, so a copy may receive only one of the two arcs.
                    if (possibleCSConnection[i][localIdCS][0]) {
                        adjacencyList[i].add(j);
                    }
                    if (possibleCSConnection[i][localIdCS][1]) {
                        adjacencyList[j].add(i + 1);
                    }
                }
            }

        }


        return adjacencyList;
    }

    protected double[][] computeLBDeltaDetour(
        final Node[] nodes,
        final List<Integer> route,
        final boolean[] possibleDirectConnection,
        final boolean[][][] possibleCSConnection,
        final boolean[][] possibleCSDetour,
        final boolean[][][] possibleCSLink) {
        final int nbNodes = nodes.length;
        final double minDetourArray[][] = new double[nbNodes][nbNodes];
        final double[][] timeMatrix = mInstance.getTimeMatrix();
        final double[][] energyMatrix = mInstance.getEnergyMatrix();

        final int nbCSs = mInstance.getNbCSs();
        final int nbNodesInRoute = route.size();
        final double fastestSlope = mInstance.getFastestChargingSlope();
        for (int i = nbNodesInRoute - 2; i >= 0; i--) {
            final int nodeID1 = route.get(i);
            final int nodeID2 = route.get(i + 1);

            final int beginIdx = nbNodesInRoute + i * nbCSs;
            final int endIdx = nbNodesInRoute + (i + 1) * nbCSs;
            for (int j = beginIdx; j < endIdx; j++) {
                final int localIdCS = (j - nbNodesInRoute) % nbCSs;
                final int idxCS = nodes[j].getID();
                // Stays Double.MAX_VALUE when the detour is not allowed, marking that copy as
                // unusable; cells outside the leg blocks remain 0.
                double minDetour = Double.MAX_VALUE;
                if (possibleCSDetour[i][localIdCS]) {
                    double detour = timeMatrix[nodeID1][idxCS] + timeMatrix[idxCS][nodeID2]
                        - timeMatrix[nodeID1][nodeID2];
                    // The extra energy is turned into time at the fastest charging slope, giving
                    // the smallest charging time that energy could need.
                    detour += (energyMatrix[nodeID1][idxCS] + energyMatrix[idxCS][nodeID2]
                        - energyMatrix[nodeID1][nodeID2]) / fastestSlope;

                    if (detour < minDetour) {
                        minDetour = detour;
                    }
                }
                minDetourArray[i][j] = minDetour;

            }
        }
        return minDetourArray;
    }

    @Override
    protected String getAlgorithmName() {
        return "LABEL_1";
    }
}
