package evro.evrpnlc.solver.pccm;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.NodeType;
import evro.evrpnlc.utilities.Maths;
import evro.evrpnlc.utilities.Timer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

import org.jgrapht.util.FibonacciHeap;
import org.jgrapht.util.FibonacciHeapNode;

public abstract class PCCMAlgorithmA {

    public static boolean DISPLAY = false;

    protected final InstanceEVRPNLC mInstance;
    
    protected final double maxSlope;

    // Node information
    protected final double initSoC;

    protected final int nodeLocalIDDep;
    protected final int nodeLocalIDArr;

    protected final Node[] nodes;

    protected final List<Integer>[] adjacencyList;

    // Data structures
    protected PriorityQueue<PCCMLabel>[] arrayUnsetLabels;
    protected List<PCCMLabel>[] arraySetLabels;

    protected FibonacciHeap<Integer> heap;
    protected boolean[] inHeap;
    protected double[] key;
    protected FibonacciHeapNode<Integer>[] nodesF;

    // Lower/upper bounds
    protected double[] lbTimeToEndArray;
    protected double[] ubDepTimeArray;
    protected double[] lbArrEnergyArray;
    protected double[] ubDepEnergyArray;
    protected double[] lbEnergyToEndArray;
    protected double[] lbTimeChargeToEndArray;

    private final Timer timerBoundsComputation;
    private final Timer timerLabelingAlgorithm;

    /**
     * Constructor.
     *
     * @param instance The data.
     * @param initSoC Initial battery level.
     * @param nodes List of nodes.
     * @param adjacencyList The list of adjancency.
     * @param nodeLocalIDDep Local ID of departure.
     * @param nodeLocalIDArr Local ID of arrival.
     */
    public PCCMAlgorithmA(InstanceEVRPNLC instance, double initSoC,
            Node[] nodes, List<Integer>[] adjacencyList,
            int nodeLocalIDDep, int nodeLocalIDArr) {

        mInstance = instance;
        this.initSoC = initSoC;
        this.maxSlope = instance.getFastestChargingSlope();
        this.nodeLocalIDDep = nodeLocalIDDep;
        this.nodeLocalIDArr = nodeLocalIDArr;
        this.nodes = nodes;
        this.adjacencyList = adjacencyList;

        timerBoundsComputation = new Timer();
        timerBoundsComputation.start();
        timerBoundsComputation.pause();

        timerLabelingAlgorithm = new Timer();
        timerLabelingAlgorithm.start();
        timerLabelingAlgorithm.pause();
    }

    public PCCMAlgorithmA(InstanceEVRPNLC instance, double initSoC,
            Node[] nodes, List<Integer>[] adjacencyList,
            int nodeLocalIDDep, int nodeLocalIDArr, double maxSlope) {

        mInstance = instance;
        this.maxSlope = maxSlope;
        this.initSoC = initSoC;
        this.nodeLocalIDDep = nodeLocalIDDep;
        this.nodeLocalIDArr = nodeLocalIDArr;
        this.nodes = nodes;
        this.adjacencyList = adjacencyList;

        timerBoundsComputation = new Timer();
        timerBoundsComputation.start();
        timerBoundsComputation.pause();

        timerLabelingAlgorithm = new Timer();
        timerLabelingAlgorithm.start();
        timerLabelingAlgorithm.pause();
    }

    /**
     * Gets the computation time of the bound computation.
     * @return The time of the bound computation.
     */
    public long getTimeBoundsComputation() {
        return timerBoundsComputation.readTime();
    }

    /**
     * Gets the computation time of the labeling algorithm.
     * @return The time of the labeling algorithm.
     */
    public long getTimeLabelingAlgorithm() {
        return timerLabelingAlgorithm.readTime();
    }

    /**
     * The multi-objective shortest path algorithm based on energy-time
     * labels.
     *
     * @param dominance True if labels dominated by already set labels are
     * discarded.
     * @param stopAtFirst True if the algorithm stops once the first label is
     * set at the arrival node.
     */
    public void runMultiObjShortestPathAlgorithm(boolean dominance, boolean stopAtFirst) {
        timerBoundsComputation.resume();
        timerBoundsComputation.pause();

        timerLabelingAlgorithm.resume();

        int nbNodes = nodes.length;
        double[][] energyMatrix = mInstance.getEnergyMatrix();
        double[][] timeMatrix = mInstance.getTimeMatrix();
        double[] processingTimes = mInstance.getProcessingTimes();

        // Local state of the variables
        this.inHeap = new boolean[nbNodes];
        Arrays.fill(inHeap, false);
        this.key = new double[nbNodes];
        Arrays.fill(key, -1);
        this.arrayUnsetLabels = new PriorityQueue[nbNodes];
        this.arraySetLabels = new List[nbNodes];
        this.nodesF = new FibonacciHeapNode[nbNodes];
        for (int i = 0; i < nbNodes; i++) {
            arrayUnsetLabels[i] = new PriorityQueue<>(new PCCMLabelSort());
            arraySetLabels[i] = new ArrayList<>();
        }
        heap = new FibonacciHeap<>();

        // Add the first label to the queue.
        PCCMLabel firstLabel = buildFirstLabel(initSoC);
        nodesF[nodeLocalIDDep] = new FibonacciHeapNode<>(nodeLocalIDDep);
        key[nodeLocalIDDep] = firstLabel.keyTime;
        heap.insert(nodesF[nodeLocalIDDep], firstLabel.keyTime);
        inHeap[nodeLocalIDDep] = true;
        arrayUnsetLabels[nodeLocalIDDep].offer(firstLabel);

        while (!heap.isEmpty()) {
            // Extract the minimum in the heap
            FibonacciHeapNode<Integer> minNodeF = heap.removeMin();
            int minNodeLocalID = minNodeF.getData();
            int minNodeID = nodes[minNodeLocalID].getID();
            inHeap[minNodeLocalID] = false;
            nodesF[minNodeLocalID] = null;
            key[minNodeLocalID] = -1;

            // Pick a non-set label at minNodeLocalID, and set label.
            PCCMLabel labelToSet = arrayUnsetLabels[minNodeLocalID].poll();

            // Compute supporting points with actual times and energies
            labelToSet = computeSupportingPoints(labelToSet);

            if (dominance) {
                if (isDominated(labelToSet, arraySetLabels[minNodeLocalID])) {
                    insertNewNodeInHeap(minNodeLocalID);
                    continue;
                }
            }

            if (nodes[minNodeLocalID].getType() == NodeType.CHARGING_STATION
                    && labelToSet.lastVisitedCS != minNodeLocalID) {
                List<PCCMLabel> listNewLabels = buildListOfLabels(labelToSet);
                for (PCCMLabel newLabelCS : listNewLabels) {
                    arrayUnsetLabels[minNodeLocalID].offer(newLabelCS);
                }
                insertNewNodeInHeap(minNodeLocalID);
                continue;
            }

            if (minNodeLocalID != nodeLocalIDArr) {
                arraySetLabels[minNodeLocalID].add(labelToSet);

                // Adjacency list of minNodeLocalID
                // Scan the adjacent nodes
                int nbAdjacentNodes = adjacencyList[minNodeLocalID].size();
                for (int k = 0; k < nbAdjacentNodes; k++) {

                    int nodeLocalID = adjacencyList[minNodeLocalID].get(k);
                    int nodeID = nodes[nodeLocalID].getID();
                    // Check whether the node can be inserted among possible
                    // ancestors of the considered label.
                    if (canBeExtendedTo(labelToSet, nodeLocalID)) {
                        PCCMLabel newLabel = relaxArc(labelToSet, nodeLocalID,
                                energyMatrix[minNodeID][nodeID], processingTimes[nodeID] + timeMatrix[minNodeID][nodeID]);
                        if (newLabel != null) {
                            arrayUnsetLabels[nodeLocalID].offer(newLabel);
                            if (inHeap[nodeLocalID]) {
                                if (newLabel.keyTime < key[nodeLocalID]) {
                                    heap.decreaseKey(nodesF[nodeLocalID], newLabel.keyTime);
                                    key[nodeLocalID] = newLabel.keyTime;
                                }
                            } else {
                                nodesF[nodeLocalID] = new FibonacciHeapNode<>(nodeLocalID);
                                heap.insert(nodesF[nodeLocalID], newLabel.keyTime);
                                inHeap[nodeLocalID] = true;
                                key[nodeLocalID] = newLabel.keyTime;
                            }
                        }
                    }
                }

                insertNewNodeInHeap(minNodeLocalID);
            } else {
                arraySetLabels[minNodeLocalID].add(labelToSet);
                if (stopAtFirst) {
                    break;
                }
                insertNewNodeInHeap(minNodeLocalID);
            }
        }

        timerLabelingAlgorithm.pause();
    }

    /**
     * Inserts the node again in the fibonacci heap, keyed by its best unset
     * label, if any unset label remains.
     *
     * @param localNodeID Local ID of the node
     */
    private void insertNewNodeInHeap(int localNodeID) {
        if (!arrayUnsetLabels[localNodeID].isEmpty()) {
            double newKey = arrayUnsetLabels[localNodeID].peek().keyTime;
            nodesF[localNodeID] = new FibonacciHeapNode<>(localNodeID);
            heap.insert(nodesF[localNodeID], newKey);
            inHeap[localNodeID] = true;
            key[localNodeID] = newKey;
        }
    }

    /**
     * Computes the supporting points of the label.
     *
     * @param currentLabel The label to complete.
     * @return The completed label.
     */
    private PCCMLabel computeSupportingPoints(PCCMLabel currentLabel) {
        if (currentLabel.timeLastArc == 0 && currentLabel.energyLastArc == 0) {
            return currentLabel;
        }
        int currentNodeLocalID = currentLabel.nodeAssociatedWithLabel;
        double[][] supportingPoints = currentLabel.supportingPoints;
        int nbPoints = currentLabel.getNbSupportingPoints();
        double[][] newTempSupportingPoints = new double[2][nbPoints];
        int lastK = -1;
        boolean computeFirstPoint = false;
        // Shift the supporting points and search for the first index k whose
        // point exceeds the energy or time upper bound at the node.
        for (int k = 0; k < nbPoints; k++) {
            // Shift the point
            newTempSupportingPoints[0][k] = supportingPoints[0][k] + currentLabel.timeLastArc;
            newTempSupportingPoints[1][k] = supportingPoints[1][k] - currentLabel.energyLastArc;
            if (lastK == -1) {
                if (newTempSupportingPoints[1][k] > ubDepEnergyArray[currentNodeLocalID] + GlobalParameters.DECIMAL_PRECISION
                        || newTempSupportingPoints[0][k] > ubDepTimeArray[currentNodeLocalID] + GlobalParameters.DECIMAL_PRECISION) {
                    lastK = k;
                    break;
                }
            }
        }
        if (lastK == -1) {
            lastK = nbPoints;
        }
        int firstK;
        for (firstK = 0; firstK < lastK; firstK++) {
            if (newTempSupportingPoints[1][firstK] >= lbArrEnergyArray[currentNodeLocalID] - GlobalParameters.DECIMAL_PRECISION) {
                break;
            }
        }
        if (firstK == lastK) {
            if (firstK != 0 && firstK != nbPoints) {
                computeFirstPoint = true;
            } else {
                throw new IllegalStateException();
            }
        }
        if (firstK != 0) {
            computeFirstPoint = true;
            firstK--;
        }
        if (lastK != nbPoints) {
            lastK++;
        }

        double[][] newSupportingPoints = null;
        double[] newSlope = null;
        double[] newYIntercept = null;
        if (!computeFirstPoint) {
            newSupportingPoints = new double[2][lastK];
            for (int k = 0; k < lastK; k++) {
                newSupportingPoints[0][k] = newTempSupportingPoints[0][k];
                newSupportingPoints[1][k] = newTempSupportingPoints[1][k];
            }

            // New slopes
            if (currentLabel.slope != null) {
                int nbRemovedPoints = nbPoints - lastK;
                int nbCurrentSegments = currentLabel.slope.length;
                int nbNewSegments = nbCurrentSegments - nbRemovedPoints;
                if (nbNewSegments > 0) {
                    newSlope = new double[nbNewSegments];
                    newYIntercept = new double[nbNewSegments];
                    for (int k = 0; k < nbNewSegments; k++) {
                        newSlope[k] = currentLabel.slope[k];
                        newYIntercept[k] = currentLabel.yIntercept[k] - currentLabel.energyLastArc - currentLabel.timeLastArc * currentLabel.slope[k];
                    }
                }
            }
        } else {
            int nbNewPoints = lastK - firstK;
            newSupportingPoints = new double[2][nbNewPoints];
            double slope = currentLabel.slope[firstK];
            double yIntercept = currentLabel.yIntercept[firstK] - currentLabel.energyLastArc - currentLabel.timeLastArc * currentLabel.slope[firstK];
            double tripTime = (lbArrEnergyArray[currentNodeLocalID] - yIntercept) / slope;
            newSupportingPoints[0][0] = tripTime;
            newSupportingPoints[1][0] = lbArrEnergyArray[currentNodeLocalID];
            for (int k = firstK + 1; k < lastK; k++) {
                newSupportingPoints[0][k - firstK] = newTempSupportingPoints[0][k];
                newSupportingPoints[1][k - firstK] = newTempSupportingPoints[1][k];
            }

            // New slopes
            if (nbNewPoints > 1) {
                newSlope = new double[nbNewPoints - 1];
                newYIntercept = new double[nbNewPoints - 1];
                for (int k = firstK; k < lastK - 1; k++) {
                    newSlope[k - firstK] = currentLabel.slope[k];
                    newYIntercept[k - firstK] = currentLabel.yIntercept[k] - currentLabel.energyLastArc - currentLabel.timeLastArc * currentLabel.slope[k];
                }
            }
        }

        PCCMLabel newLabel = new PCCMLabel(
                currentNodeLocalID,
                currentLabel.keyTime,
                currentLabel.tripTime,
                currentLabel.lastVisitedCS,
                currentLabel.socAtArrLastCS,
                currentLabel.energyConsumedSinceLastCS,
                newSupportingPoints, newSlope, newYIntercept,
                0.0, 0.0, currentLabel.parent);

        return newLabel;
    }

    /**
     * Builds the first label of the algorithm.
     *
     * @param initSoC Initial energy level.
     * @return The first label.
     */
    private PCCMLabel buildFirstLabel(double initSoC) {
        double[][] supportingPoints = new double[2][1];
        supportingPoints[0][0] = 0;
        supportingPoints[1][0] = initSoC;
        double keyTime;
        double energyToEnd = lbEnergyToEndArray[nodeLocalIDDep];
        if (initSoC + GlobalParameters.DECIMAL_PRECISION > energyToEnd) {
            keyTime = lbTimeToEndArray[nodeLocalIDDep];
        } else {
            keyTime = lbTimeChargeToEndArray[nodeLocalIDDep] - initSoC / maxSlope;
        }

        PCCMLabel firstLabel = new PCCMLabel(nodeLocalIDDep, keyTime,
                0, -1, initSoC, 0, supportingPoints, null, 0.0, 0.0, null);
        return firstLabel;
    }

    /**
     * Checks whether the node of localID id nextNodeLocalID can be inserted
     * among the possible ancestors of the considered label.
     *
     * @param currentLabel The label from where we assess the validity of the
     * arc.
     * @param nextNodeLocalID Localid of the next node.
     * @return True if nextNodeID can be inserted between
     * currentLabel.lastCustomerID and the nodeID of the label.
     */
    private boolean canBeExtendedTo(PCCMLabel currentLabel, int nextNodeLocalID) {
        
        Node nextNode = nodes[nextNodeLocalID];
        if (nextNode.getType() == NodeType.CHARGING_STATION) {
            List<Integer> parents = currentLabel.getPathFromLastCustomer();
            List<Node> csNodes = new ArrayList<>();
            boolean check = false;
            boolean stop = false;
            for (int i = parents.size() - 1; i >= 0; i--) {
                Node parentNode = nodes[parents.get(i)];
                if (parentNode.equals(nextNode)) {
                    check = true;
                    stop = true;
                    break;
                }
                switch (parentNode.getType()) {
                case DEPOT:
                    stop = true;
                    break;
                case CUSTOMER:
                    stop = true;
                    break;
                case CHARGING_STATION:
                    csNodes.add(parentNode);
                }
                if (stop) {
                    break;
                }
            }
            if (check) {
                // Check whether a parent CS node is faster that the one to extend
                for (Node csParentNode : csNodes) {
                    if (mInstance.isCSFaster(csParentNode, nextNode)) {
                        return true;
                    }
                }
                return false;
            } else {
                return true;
            }
        }  else {
            return true;
        }
    }

    /**
     * Builds a new label from the current one by extending towards an
     * adjacent node with local ID nextNodeLocalID.
     *
     * @param currentLabel A label set at a non-dominated node.
     * @param nextNodeLocalID The identifier of node.
     * @param energyArc The energy cost of the arc.
     * @param timeArc The time of the arc, including the processing time at
     * the next node.
     * @return A new label at node nextNodeID derived from currentLabel.
     */
    private PCCMLabel relaxArc(PCCMLabel currentLabel, int nextNodeLocalID, double energyArc, double timeArc) {

        // New label
        double batteryCapacity = mInstance.getBatteryCapacity();
        double newEnergyConsumedSinceLastCS;
        int newLastVisited;
        double newSoCAtLastCS;

        if (nodes[currentLabel.nodeAssociatedWithLabel].getType() == NodeType.CHARGING_STATION) { // Last node was a charging station, a new section starts.
            newEnergyConsumedSinceLastCS = energyArc;
            newLastVisited = currentLabel.nodeAssociatedWithLabel;
            newSoCAtLastCS = currentLabel.getFirstSupportingPointSoC();
        } else { // The current section goes on
            newEnergyConsumedSinceLastCS = currentLabel.energyConsumedSinceLastCS + energyArc;
            newLastVisited = currentLabel.lastVisitedCS;
            newSoCAtLastCS = currentLabel.socAtArrLastCS;
        }

        // Check energy
        double maxSoCAtNextNode = currentLabel.getLastSupportingPointSoC() - energyArc;
        if (maxSoCAtNextNode < lbArrEnergyArray[nextNodeLocalID] - GlobalParameters.DECIMAL_PRECISION) {
            return null;
        }
        double minSoCAtNextNode = Math.max(lbArrEnergyArray[nextNodeLocalID], newSoCAtLastCS - newEnergyConsumedSinceLastCS);
        double energyToChargeAtLastCS = Math.max(0, lbArrEnergyArray[nextNodeLocalID] + newEnergyConsumedSinceLastCS - newSoCAtLastCS);

        // Check detour time
        double tripTime = currentLabel.tripTime + timeArc;
        double minTime = tripTime;
        if (energyToChargeAtLastCS > GlobalParameters.DECIMAL_PRECISION) {
            if (newLastVisited == -1) // Case use the battery from the depot
            {
                return null;
            }
            if (newSoCAtLastCS + energyToChargeAtLastCS > batteryCapacity + GlobalParameters.DECIMAL_PRECISION) {
                return null;
            }
            Node csNode = nodes[newLastVisited];
            double chargingTime = mInstance.getChargingTime(csNode, newSoCAtLastCS, energyToChargeAtLastCS);
            minTime += chargingTime;
        }
        if (minTime > ubDepTimeArray[nextNodeLocalID] + GlobalParameters.DECIMAL_PRECISION) {
            return null;
        }

        double keyTime;
        if (minSoCAtNextNode + GlobalParameters.DECIMAL_PRECISION > lbEnergyToEndArray[nextNodeLocalID]) {
            keyTime = minTime + lbTimeToEndArray[nextNodeLocalID];
        } else {
            keyTime = minTime + lbTimeChargeToEndArray[nextNodeLocalID] - minSoCAtNextNode / maxSlope;
        }

        PCCMLabel newLabel = new PCCMLabel(
                nextNodeLocalID, keyTime,
                tripTime, newLastVisited, newSoCAtLastCS, newEnergyConsumedSinceLastCS,
                currentLabel.supportingPoints,
                currentLabel.slope,
                currentLabel.yIntercept,
                timeArc, energyArc, currentLabel);

        return newLabel;
    }

    /**
     * Builds a list of labels when we set a label at a charging station. The
     * list contains the labels that reach the charging station with different
     * initial states of charge.
     *
     * @param currentLabel The label to be set.
     * @return A list of labels, one for each retained supporting point of
     * the current label.
     */
    private List<PCCMLabel> buildListOfLabels(PCCMLabel currentLabel) {
        List<PCCMLabel> listLabels = new ArrayList<>();
        int currentNodeLocalID = currentLabel.nodeAssociatedWithLabel;
        Node currentNode = nodes[currentNodeLocalID];

        if (currentNode.getType() == NodeType.CHARGING_STATION) {
            double[][] supportingPointsCS = mInstance.getSupportingPoints(currentNode);
            double[] slopeCS = mInstance.getSlope(currentNode);
            int nbPointsCS = supportingPointsCS[0].length;

            double[][] supportingPoints = currentLabel.getSupportingPoints();
            int nbPoints = currentLabel.getNbSupportingPoints();
            for (int k = 0; k < nbPoints; k++) {

                double tripTime = supportingPoints[0][k];
                double socAtCS = supportingPoints[1][k];
                if (tripTime > ubDepTimeArray[currentNodeLocalID]) {
                    continue;
                }

                // Check whether the slope is adequate
                if (k < nbPoints - 1) {
                    double currentSlope = currentLabel.slope[k];
                    double csSlope = mInstance.getSlope(currentNode, Math.max(0, Maths.floor(socAtCS, GlobalParameters.PRECISION)));
                    if (currentSlope >= csSlope) {
                        continue;
                    }
                }

                int csNodeLocalID = currentLabel.nodeAssociatedWithLabel;
                if (currentLabel.lastVisitedCS != -1) {
                    // Check whether we can reach it
                    if (socAtCS + currentLabel.energyConsumedSinceLastCS > ubDepEnergyArray[currentLabel.lastVisitedCS] + GlobalParameters.DECIMAL_PRECISION) {
                        continue;
                    }
                }

                // All checks are done, we add a new label.
                int firstK = 0;
                double socFloor = Math.max(0, Maths.floor(socAtCS, GlobalParameters.PRECISION));
                for (; firstK < nbPointsCS; firstK++) {
                    if (supportingPointsCS[1][firstK] > socFloor) {
                        break;
                    }
                }
                double energyToEnd = lbEnergyToEndArray[currentNodeLocalID];
                double[] newSlope = null;
                int nbNewPoints = nbPointsCS - firstK + 1;
                double[][] newSupportingPoints = new double[2][nbNewPoints];
                newSupportingPoints[0][0] = tripTime;
                newSupportingPoints[1][0] = socAtCS;
                double shiftTime = mInstance.getTime(currentNode, socAtCS);
                for (int l = firstK; l < nbPointsCS; l++) {
                    newSupportingPoints[0][l - firstK + 1] = tripTime + supportingPointsCS[0][l] - shiftTime;
                    newSupportingPoints[1][l - firstK + 1] = supportingPointsCS[1][l];
                }
                if (nbNewPoints > 1) {
                    newSlope = new double[nbNewPoints - 1];
                    for (int l = firstK; l < nbPointsCS; l++) {
                        newSlope[l - firstK] = slopeCS[l - 1];
                    }
                }
                double keyTime;
                if (socAtCS > energyToEnd - GlobalParameters.DECIMAL_PRECISION) {
                    keyTime = tripTime + lbTimeToEndArray[currentNodeLocalID];
                } else {
                    keyTime = tripTime + lbTimeChargeToEndArray[currentNodeLocalID] - socAtCS / maxSlope;
                }
                PCCMLabel newLabel = new PCCMLabel(csNodeLocalID, keyTime,
                        tripTime, csNodeLocalID, currentLabel.socAtArrLastCS, currentLabel.energyConsumedSinceLastCS,
                        newSupportingPoints, newSlope, 0.0, 0.0, currentLabel.parent);
                listLabels.add(newLabel);
            }

            return listLabels;
        } else {
            listLabels.add(currentLabel);
            return listLabels;
        }
    }

    private boolean isDominated(PCCMLabel newLabel, List<PCCMLabel> listLabels) {
        for (PCCMLabel label : listLabels) {
            if (label.dominates(newLabel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Displays the number of labels set at the node of local ID 1, and these
     * labels.
     */
    public void displayNonDominatedLabelsAll() {
        System.out.println("\n\n///////////// NB NON DOMINATED LABELS //////////////////");
        System.out.println(arraySetLabels[1].size());
        for (PCCMLabel label : arraySetLabels[1]) {
            System.out.println(label);
        }
    }
    
    /**
     * Displays the non-dominated labels found at the arrival node.
     */
    public void displayNonDominatedLabels() {
        System.out.println("\n\n///////////// NON DOMINATED LABELS //////////////////");
        for (PCCMLabel label : arraySetLabels[nodeLocalIDArr]) {
            System.out.println(label);
        }
    }

    /**
     * Converts a path of local node IDs to a list of nodes.
     */
    protected List<Node> convertPathToNode(List<Integer> path) {
        List<Node> pathNodes = new ArrayList<>();
        for (int k = 0; k < path.size(); k++) {
            pathNodes.add(nodes[path.get(k)]);
        }
        return pathNodes;
    }

    /**
     * Sort labels in lexicographic order.
     */
    static class PCCMLabelSort implements Comparator<PCCMLabel> {

        @Override
        public int compare(PCCMLabel one, PCCMLabel two) {
            if (one.keyTime < two.keyTime) {
                return -1;
            } else if (one.keyTime > two.keyTime) {
                return 1;
            } else {
                return (int) Math.signum(one.supportingPoints[1][0] - two.supportingPoints[1][0]);
            }
        }
    }
}
