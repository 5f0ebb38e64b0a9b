package evro.evrpnlc.solver.assemblingBenders;

import com.gurobi.gurobi.GRB;
import com.gurobi.gurobi.GRBEnv;
import com.gurobi.gurobi.GRBException;
import com.gurobi.gurobi.GRBLinExpr;
import com.gurobi.gurobi.GRBVar;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.ChargingOperationTask;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.solver.GRBSolver;
import evro.evrpnlc.solver.SolverStatus;
import evro.evrpnlc.utilities.Maths;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

import java.util.ArrayList;
import java.util.List;

/**
 * Piecewise and Flow formulation of the AssemblingSubProblem problem
 *
 */
public class SubProblemMILPV3 extends SubProblemMILPCoupledA {

    // --------------------------- Routes -----------------------
    /** The routes */
    private RouteI[] mRoutes;
    /** The duration of each route */
    private double[] mRoutesDuration;
    /** Starting time of each operation */
    private GRBVar[] mS;
    /** Waiting time of each operation */
    private GRBVar[] mWait;
    /** Equals 1 if the detour is performed to the CS */
    private GRBVar[] mSch;
    /** Segment selection of the piecewise charging function at the exit of the CS */
    private GRBVar[][] mW;
    /** Segment selection of the piecewise charging function at the entry in the CS */
    private GRBVar[][] mZ;
    /** Alpha variable for convex combination in CS entry */
    private GRBVar[][] mAlphaS;
    /** Alpha variable for convex combination in CS exit */
    private GRBVar[][] mAlphaE;
    /** Position (time) on the charging function of each operation on its entering in the CS */
    protected GRBVar[] mSC;
    /** Position (time) on the charging function of each operation on its exit of the CS */
    protected GRBVar[] mEC;
    /** SoC of each operation on its entering in the CS */
    private GRBVar[] mYStart;
    /** SoC of each operation on its exit of the CS */
    private GRBVar[] mYEnd;
    /** Delta time of each operation */
    private GRBVar[] mDelta;

    // --------------------------- Disjunctive -----------------------
    /** Equals to true if a swap is possible from operation i to operation j at the same CS */
    private boolean[][][] mIsTransferPossible;
    /** Equals to true if a swap is performed */
    private GRBVar[][][] mV;
    /** Flow circulation on disjunctive arc */
    private GRBVar[][][] mF;
    /** Flow circulation on the source arc */
    private GRBVar[][] mFSource;
    /** Flow circulation on the sink arc */
    private GRBVar[][] mFSink;
    /** Flow circulation on the arc between source and sink */
    private GRBVar[] mFArcSourceSink;

    // -------------------- Useful r data structures ------------------------
    /** The charging operation of each phase */
    private ChargingOperationTask[] mOperations;
    /** Tells if the current operation is the first one of its route */
    private boolean[] mIsFirst;
    // --------------- For each operation ----------------
    /** Tells if the detour can be removed */
    private boolean[] mCanBeRemoved;
    /** Minimal starting time for each operation */
    private double[] mEarliestStartingTime;
    /** Maximal starting time for each operation */
    private double[] mLatestStartingTime;
    /** Maximal ending time for each operation */
    private double[] mLatestEndingTime;
    /** Minimal ending time for each operation */
    private double[] mEarliestEndingTime;
    /** SoC saving for each operation when the detour to the CS is performed */
    private double[] mEnergyDetourSaving;
    /** Minimal SoC to charge for each operation */
    private double[] mEnergyMinToCharge;
    /** Time saving for each operation when the detour to the CS is performed */
    private double[] mTimeDetourSaving;
    /** Tells if an energy tracking is useful for each operation */
    private boolean[] mUsefulEnergyTracking;
    // ----------------- FOR EACH Route ---------------
    /** Tells if an energy tracking is useful for each Route */
    private boolean[] mUsefulRouteEnergyTracking;

    /** The operations at each CS */
    private List<Integer>[] mOperationsPosPerCS;
    /** The operations in each route */
    private List<Integer>[] mOperationsPosPerRoute;
    /** Arrival time at the first charging operation in each route */
    private double[] mTimeAtFirstOp;
    /** SoC of the vehicle at its first charging operation in each route */
    private double[] mSoCAtFirstOp;
    /** Time between an operation position to the next in each route */
    private double[][] mTimeLagPerRoute;
    /** Energy between an operation position to the next in each route */
    private double[][] mEnergyLagPerRoute;

    /**
     * Constructor
     *
     * @param instance The instance to solve
     * @param env the Gurobi environment
     * @throws GRBException
     */
    public SubProblemMILPV3(InstanceEVRPNLC instance, GRBEnv env) throws GRBException {
        super(instance, env);
    }

    /**
     * Solve the sub problem corresponding to the input master problem
     *
     * @param routes the master routes
     * @param operationsPerRoute the charging operation in each route
     * @param timelimit the time limit
     * @return the solver status to check if the problem is solved
     */
    @Override
    public SolverStatus solve(RouteI[] routes, List<ChargingOperationTask>[] operationsPerRoute, double timelimit) {
        // Initialize the data round
        mRoutes = routes;
        try {
            // 1) build the model
            buildModel(operationsPerRoute, timelimit);
            // 2) solve the model
            SolverStatus status = solveModel();
            return status;
        } catch (GRBException e) {
            e.printStackTrace();
            throw new IllegalStateException("Error when building the model");
        }
    }

    /**
     * Compute a feasible solution
     */
    @Override
    public void computeSolution(SolutionBI solution) {
        try {
            if (mSolver.getSolCount() > 0) {
                int nbRoutes = mRoutes.length;
                int nbOperations = mOperations.length;
                double[][] timeMatrix = mInstance.getTimeMatrix();
                double[] processingTimes = mInstance.getProcessingTimes();
                // Compute the variables and route
                double[] startingTimeArray = new double[nbOperations], waitingTimeArray = new double[nbOperations];
                boolean[] detour = new boolean[nbOperations];
                double[] chargingAmountArray = new double[nbOperations];
                for (int i = 0; i < nbOperations; i++) {
                    detour[i] = true; // by default there is a detour
                    startingTimeArray[i] = mS[i].get(GRB.DoubleAttr.X);

                    if (!mIsFirst[i]) {
                        waitingTimeArray[i] = mWait[i].get(GRB.DoubleAttr.X);
                    }
                    if (mUsefulEnergyTracking[i]) {
                        chargingAmountArray[i] = mYEnd[i].get(GRB.DoubleAttr.X) - mYStart[i].get(GRB.DoubleAttr.X);
                        if (mCanBeRemoved[i]) {
                            double sch = mSch[i].get(GRB.DoubleAttr.X);
                            if (sch <= GRBSolver.ZERO_TOLERANCE) {
                                detour[i] = false; // no detour to the CS
                                if (chargingAmountArray[i] > 1) {
                                    throw new IllegalStateException("No detour to this CS but charging amount equal to " + chargingAmountArray[i]);
                                }
                            }
                        }
                    } else {
                        chargingAmountArray[i] = -1;
                    }
                }
                Node[] nodes = mInstance.getNodes();
                int previousNodeID = -1;
                for (int r = 0; r < nbRoutes; r++) {
                    RouteI route = mRoutes[r];
                    RouteArray newRoute = new RouteArray();
                    int posOpInRoute = 0, nodeID;
                    int nbNodesInRoute = route.size();
                    double of = 0, waitingTime, chargingAmount;
                    boolean first = true;
                    double startingTime = 0;
                    for (int k = 0; k < nbNodesInRoute; k++) {
                        nodeID = route.getAtPosition(k);
                        // Compute time
                        if (k != 0) {
                            of += timeMatrix[previousNodeID][nodeID];
                        }
                        Node node = nodes[nodeID];
                        switch (node.getType()) {
                            case DEPOT:
                                newRoute.insert(nodeID, 0, 0);
                                of += processingTimes[nodeID];
                                break;
                            case CUSTOMER:
                                newRoute.insert(nodeID, 0, 0);
                                of += processingTimes[nodeID];
                                break;
                            case CHARGING_STATION:
                                // Find the operation id
                                int opID = mOperationsPosPerRoute[r].get(posOpInRoute);
                                if (detour[opID]) {
                                    if (mUsefulEnergyTracking[opID]) {
                                        chargingAmount = chargingAmountArray[opID];
                                        chargingAmount = Maths.floor(chargingAmount, mInstance.getNbDecimals());
                                        of += mDelta[opID].get(GRB.DoubleAttr.X);
                                    } else {
                                        chargingAmount = route.getChargingAmount(k);
                                        chargingAmount = Maths.floor(chargingAmount, mInstance.getNbDecimals());
                                        of += mOperations[opID].getDuration();
                                    }
                                    chargingAmount = Math.max(0, chargingAmount);
                                    if (first) {
                                        first = false;
                                        if (posOpInRoute == 0) {
                                            startingTime += startingTimeArray[opID] - mEarliestStartingTime[opID];
                                        } else {
                                            startingTime += waitingTimeArray[opID];
                                        }
                                        startingTime = Maths.floor(startingTime, mInstance.getNbDecimals());
                                        newRoute.setStartTime(startingTime);
                                        newRoute.insert(nodeID, 0, chargingAmount);
                                    } else {
                                        waitingTime = Maths.floor(waitingTimeArray[opID], mInstance.getNbDecimals());
                                        waitingTime = Math.max(0, waitingTime);
                                        of += waitingTime;
                                        newRoute.insert(nodeID, waitingTime, chargingAmount);
                                    }
                                    of += processingTimes[nodeID];
                                } else {
                                    // Remove the time saving of the detour
                                    of -= mTimeDetourSaving[opID];
                                    if (first) {
                                        if (posOpInRoute == 0) {
                                            startingTime += startingTimeArray[opID] - mEarliestStartingTime[opID];
                                        } else {
                                            startingTime += waitingTimeArray[opID];
                                        }
                                    }
                                }
                                posOpInRoute++;
                                break;
                        }
                        previousNodeID = nodeID;
                    }
                    newRoute.setOF(of);
                    ((Solution) solution).addRoute(newRoute);
                }
            } else {
                throw new IllegalStateException("Cannot compute the solution since the solver status is equal to " + mSolver.getSolverStatus().toString());
            }
        } catch (GRBException e) {
            e.printStackTrace();
            throw new IllegalStateException("Error when building the model");
        }
    }

    // ---------------------------------------------------------------------
    // ------ Solve the model
    // ---------------------------------------------------------------------
    /**
     * Solve the model and store some solution information
     *
     * @throws GRBException if something goes wrong when solving
     */
    private SolverStatus solveModel() throws GRBException {
        mSolver.getModel().optimize();
        SolverStatus status = mSolver.getSolverStatus(), statusToReturn = SolverStatus.INFEASIBLE;

        StringBuilder s = new StringBuilder();
        s.append("[Solver] \nOptimization finished in " + mSolver.getSolveTime() + " : " + status + "\n");
        if (status != SolverStatus.INFEASIBLE) {
            s.append("Objective = " + mSolver.getObjectiveValue());
        }
        if (status.equals(SolverStatus.TIME_LIMIT)) {
            System.out.println("TIME LIMIT");
            if (mSolver.getSolCount() > 0) {
                statusToReturn = SolverStatus.OPTIMAL;
            }
        } else {
            statusToReturn = status;
        }
        return statusToReturn;
    }

    /**
     * Initialize all the attributes of the problem. It contains different loops over the charging operations.
     *
     * @param operationsPerRoute the operations in each route
     */
    private void initializeAttributes(List<ChargingOperationTask>[] operationsPerRoute) {
        // Store the operations per CS
        int nbCSs = mInstance.getNbCSs();
        mOperationsPosPerCS = new List[nbCSs];
        for (int i = 0; i < nbCSs; i++) {
            mOperationsPosPerCS[i] = new ArrayList();
        }
        int nbRoutes = mRoutes.length, nbOperations = 0;
        for (int r = 0; r < nbRoutes; r++) {
            nbOperations += operationsPerRoute[r].size();
        }
        // Storing information related to the care where each operation is treated in the route
        mLatestStartingTime = new double[nbOperations];
        mEarliestStartingTime = new double[nbOperations];
        mLatestEndingTime = new double[nbOperations];
        mEarliestEndingTime = new double[nbOperations];
        mOperations = new ChargingOperationTask[nbOperations];
        mIsFirst = new boolean[nbOperations];
        mCanBeRemoved = new boolean[nbOperations];
        mUsefulEnergyTracking = new boolean[nbOperations];
        mUsefulRouteEnergyTracking = new boolean[nbRoutes];

        mEnergyDetourSaving = new double[nbOperations];
        mTimeDetourSaving = new double[nbOperations];

        mRoutesDuration = new double[nbRoutes];
        mOperationsPosPerRoute = new List[nbRoutes];
        mSoCAtFirstOp = new double[nbRoutes];
        mTimeAtFirstOp = new double[nbRoutes];

        mTimeLagPerRoute = new double[nbRoutes][];
        mEnergyLagPerRoute = new double[nbRoutes][];
        double[][] timeMatrix = mInstance.getTimeMatrix();
        double[] processingTimes = mInstance.getProcessingTimes();
        double[][] energyMatrix = mInstance.getEnergyMatrix();
        double batteryCapacity = mInstance.getBatteryCapacity(), Tmax = mInstance.getTmax();
        // ----------- Initialize the object variables -----------------

        int idxArray = 0;
        for (int r = 0; r < nbRoutes; r++) {
            // We compute the information related to each route
            RouteI route = mRoutes[r];

            List<ChargingOperationTask> listOpInRoute = operationsPerRoute[r];
            int nbOpInRoute = listOpInRoute.size();
            mRoutesDuration[r] = route.getOF();
            mOperationsPosPerRoute[r] = new ArrayList(nbOpInRoute);
            mTimeLagPerRoute[r] = new double[nbOpInRoute];
            mEnergyLagPerRoute[r] = new double[nbOpInRoute];

            // We need the technical time at the first charging phase 
            // to compute its earliest starting time
            mTimeAtFirstOp[r] = listOpInRoute.get(0).getEarliestStart();
            int[] posOpInRoute = new int[nbOpInRoute];

            // We need the position of iteration on r
            int currentPosition = 0;
            for (int k = 0; k < nbOpInRoute; k++) {
                // We store the operations in each route and collect some information
                ChargingOperationTask operation = listOpInRoute.get(k);
                // Update the structures related to operations 
                int localcsID = mInstance.getLocalCSID(operation.getNode());
                mOperationsPosPerRoute[r].add(idxArray);
                mOperationsPosPerCS[localcsID].add(idxArray);
                // Storing the operation
                mOperations[idxArray] = operation;
                if (k == 0) {
                    mIsFirst[idxArray] = true;
                }
                // We compute the related position
                int nodeID = operation.getNode().getID();
                int pos = positionOf(route, nodeID, currentPosition);
                posOpInRoute[k] = pos;
                currentPosition = pos + 1;
                idxArray++;
            }
            // ------------ Time Lag in Route -------------------
            // We compute the time lags between each operation (if they are consecutives)
            // or before the last operation
            currentPosition = route.size() - 1;
            double timeToNext = 0;
            int p;
            for (int k = nbOpInRoute - 1; k >= 0; k--) {
                timeToNext = 0;
                for (p = posOpInRoute[k]; p < currentPosition; p++) {
                    timeToNext += timeMatrix[route.getAtPosition(p)][route.getAtPosition(p + 1)];
                    timeToNext += processingTimes[route.getAtPosition(p + 1)];
                }
                currentPosition = posOpInRoute[k];
                mTimeLagPerRoute[r][k] = timeToNext;
            }

            // --------------- Energy tracking ---------------------
            if (nbOpInRoute >= 2) {
                mUsefulRouteEnergyTracking[r] = true;
                double SoCAtFirstOp = batteryCapacity;
                for (p = 0; p < posOpInRoute[0]; p++) {
                    SoCAtFirstOp -= energyMatrix[route.getAtPosition(p)][route.getAtPosition(p + 1)];
                }
                mSoCAtFirstOp[r] = SoCAtFirstOp;

                // We need to compute the energy lag until the depot
                // between each operation in the current route
                double energyToNext = 0;
                currentPosition = route.size() - 1;
                for (int k = nbOpInRoute - 1; k >= 0; k--) {
                    energyToNext = 0;
                    for (p = posOpInRoute[k]; p < currentPosition; p++) {
                        energyToNext += energyMatrix[route.getAtPosition(p)][route.getAtPosition(p + 1)];
                    }
                    currentPosition = posOpInRoute[k];
                    mEnergyLagPerRoute[r][k] = energyToNext;
                }
                for (int k = 0; k < nbOpInRoute; k++) {
                    int idxOp = mOperationsPosPerRoute[r].get(k);
                    mUsefulEnergyTracking[idxOp] = true;
                    int nodeID = mOperations[idxOp].getNode().getID();
                    int nodeIDBefore = route.getAtPosition(posOpInRoute[k] - 1);
                    int nodeIDAfter = route.getAtPosition(posOpInRoute[k] + 1);
                    double energyDetourSaving = energyMatrix[nodeIDBefore][nodeID] + energyMatrix[nodeID][nodeIDAfter] - energyMatrix[nodeIDBefore][nodeIDAfter];
                    mEnergyDetourSaving[idxOp] = energyDetourSaving;
                    double timeDetourSaving = timeMatrix[nodeIDBefore][nodeID] + timeMatrix[nodeID][nodeIDAfter] - timeMatrix[nodeIDBefore][nodeIDAfter];
                    mTimeDetourSaving[idxOp] = timeDetourSaving;
                }

                // ------------ Process Energy and Time Lag -------------
                double timeMinToCharge, energyConsumption, energyMinToCharge, earliestTime;
                double[] timeMinToChargeArray = new double[nbOpInRoute];
                boolean[] canBeRemovedArray = new boolean[nbOpInRoute];
                // ------------ For first operation ----------------
                int idxOp = mOperationsPosPerRoute[r].get(0);
                energyConsumption = batteryCapacity - mSoCAtFirstOp[r] + mEnergyLagPerRoute[r][0] - mEnergyDetourSaving[idxOp];
                if (energyConsumption <= batteryCapacity + GlobalParameters.DECIMAL_PRECISION) {
                    mCanBeRemoved[idxOp] = true;
                    canBeRemovedArray[0] = true;
                    mEarliestStartingTime[idxOp] = mTimeAtFirstOp[r] - GlobalParameters.DECIMAL_PRECISION;
                    mEarliestEndingTime[idxOp] = mTimeAtFirstOp[r] - GlobalParameters.DECIMAL_PRECISION;
                    earliestTime = mTimeAtFirstOp[r] - mTimeDetourSaving[idxOp];
                } else {
                    // We need to charge something
                    energyMinToCharge = Math.max(mEnergyDetourSaving[idxOp], mEnergyLagPerRoute[r][0] - mSoCAtFirstOp[r]);
                    timeMinToCharge = mInstance.getChargingTime(listOpInRoute.get(0).getNode(), mSoCAtFirstOp[r], energyMinToCharge);
                    timeMinToChargeArray[0] = timeMinToCharge;
                    // We compute the earliest starting time
                    earliestTime = mTimeAtFirstOp[r];
                    mEarliestStartingTime[idxOp] = earliestTime - GlobalParameters.DECIMAL_PRECISION;
                    earliestTime += timeMinToCharge;
                    mEarliestEndingTime[idxOp] = earliestTime - GlobalParameters.DECIMAL_PRECISION;
                }
                double latestTime;
                // We compute for each operation in route r
                // but on its first operation
                for (int k = 1; k < nbOpInRoute; k++) {
                    // We retrieve some values
                    idxOp = mOperationsPosPerRoute[r].get(k);
                    energyConsumption = mEnergyLagPerRoute[r][k - 1] + mEnergyLagPerRoute[r][k] - mEnergyDetourSaving[idxOp];
                    earliestTime += mTimeLagPerRoute[r][k - 1];
                    // earliestTime and the earliest starting time of idxOperations have the same value unless
                    // idxOp can be removed. Actually in this case, earliestTime does not vary, while the earliest
                    // starting time can be further than current earliestTime. We show it in the next instruction
                    mEarliestStartingTime[idxOp] = earliestTime - GlobalParameters.DECIMAL_PRECISION;
                    if (energyConsumption <= batteryCapacity + GlobalParameters.DECIMAL_PRECISION) {
                        mCanBeRemoved[idxOp] = true;
                        // The detour can be removed
                        canBeRemovedArray[k] = true;
                        // Since we are going toward a depot
                        // Equivalent to timeMinToChargeArray[k] always = 0
                        // we can skip the charging time
                        mEarliestEndingTime[idxOp] = earliestTime - GlobalParameters.DECIMAL_PRECISION;
                        // Subtract the time saving on the lag
                        earliestTime -= mTimeDetourSaving[idxOp];
                    } else {
                        energyMinToCharge = Math.max(mEnergyDetourSaving[idxOp], mEnergyLagPerRoute[r][k - 1] + mEnergyLagPerRoute[r][k] - batteryCapacity);
                        timeMinToCharge = mInstance.getChargingTime(listOpInRoute.get(k).getNode(), 0, energyMinToCharge);
                        timeMinToChargeArray[k] = timeMinToCharge;
                        earliestTime += timeMinToCharge;

                        mEarliestEndingTime[idxOp] = earliestTime - GlobalParameters.DECIMAL_PRECISION;
                    }
                }
                // In any cases, the vehicle has to go until the depot so 
                // we increase the current earliest time by the time lag
                // until the depot
                earliestTime += mTimeLagPerRoute[r][nbOpInRoute - 1];

                // We do a same loop for the latest time. We start from the end of the route
                // and update temporary variables (mLatestEndingTime and mLatestStartingTime).
                latestTime = Tmax - mTimeLagPerRoute[r][nbOpInRoute - 1];
                for (int k = nbOpInRoute - 1; k >= 0; k--) {
                    idxOp = mOperationsPosPerRoute[r].get(k);
                    if (canBeRemovedArray[k]) {
                        // We can remove the detour
                        // which means that the operation can be executed later
                        latestTime += mTimeDetourSaving[idxOp];
                    }
                    mLatestEndingTime[idxOp] = latestTime + GlobalParameters.DECIMAL_PRECISION;
                    latestTime -= timeMinToChargeArray[k];
                    mLatestStartingTime[idxOp] = latestTime + GlobalParameters.DECIMAL_PRECISION;
                }
            } else {
                mUsefulRouteEnergyTracking[r] = false;
                int idxOp = mOperationsPosPerRoute[r].get(0);
                mEarliestStartingTime[idxOp] = listOpInRoute.get(0).getEarliestStart() - GlobalParameters.DECIMAL_PRECISION;
                mLatestStartingTime[idxOp] = listOpInRoute.get(0).getLatestStart() + GlobalParameters.DECIMAL_PRECISION;
                mEarliestEndingTime[idxOp] = listOpInRoute.get(0).getEarliestEnd() - GlobalParameters.DECIMAL_PRECISION;
                mLatestEndingTime[idxOp] = listOpInRoute.get(0).getLatestEnd() + GlobalParameters.DECIMAL_PRECISION;

            }
        }

    }

    /**
     * return the position of the node in the route
     *
     * @param route the route
     * @param nodeID the node id
     * @param startPosition the position from which the search starts
     * @return the first position of the node from startPosition, or -1 if it is not found
     */
    private int positionOf(RouteI route, int nodeID, int startPosition) {
        for (int j = startPosition; j < route.size(); j++) {
            if (route.getAtPosition(j) == nodeID) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Build the model
     *
     * @param operationsPerRoute the charging operations in each route
     * @param timelimit the time limit allocated to solve the problem
     * @throws GRBException if something goes wrong when building the model
     */
    private void buildModel(List<ChargingOperationTask>[] operationsPerRoute, double timelimit) throws GRBException {
        initializeAttributes(operationsPerRoute);
        computePossibleTransfer();
        // Set the time limit and initialize the model
        mSolver.setTimeLimit(timelimit);
        mSolver.initializeModel();
        addVariables();
        mSolver.getModel().update();
        addConstraints();
        mSolver.getModel().update();
        addObjective();
        mSolver.getModel().update();
        mSolver.setInitialized(true);
    }

    /**
     * Compute the possible transfer depending on the charging time windows of each operation
     */
    private void computePossibleTransfer() {
        int nbCSs = mInstance.getNbCSs();
        mIsTransferPossible = new boolean[nbCSs][][];
        for (int k = 0; k < nbCSs; k++) {
            int nbOperationsAtCS = mOperationsPosPerCS[k].size(), indexI, indexJ;
            mIsTransferPossible[k] = new boolean[nbOperationsAtCS][nbOperationsAtCS];
            for (int i = 0; i < nbOperationsAtCS; i++) {
                indexI = mOperationsPosPerCS[k].get(i);
                // i.e. flow from i to j
                for (int j = 0; j < nbOperationsAtCS; j++) {
                    if (i != j) {
                        indexJ = mOperationsPosPerCS[k].get(j);
                        if (mEarliestStartingTime[indexI] - GlobalParameters.DECIMAL_PRECISION <= mLatestStartingTime[indexJ]) {
                            mIsTransferPossible[k][i][j] = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Add the variables of the model
     */
    private void addVariables() {
        int nbOperations = mOperations.length, nbCSs = mInstance.getNbCSs();
        // Variables for each operation
        mS = new GRBVar[nbOperations]; // Starting time of operation i
        mWait = new GRBVar[nbOperations];
        mSch = new GRBVar[nbOperations]; // Variable to model a detour to CS
        mDelta = new GRBVar[nbOperations]; // Charging time per operation

        mSC = new GRBVar[nbOperations];// Charging function time at the beginning of the operation
        mEC = new GRBVar[nbOperations];// Charging function time at the end of the operation
        mYStart = new GRBVar[nbOperations];// SoC at the beginning of the operation
        mYEnd = new GRBVar[nbOperations];// SoC at the end of the operation

        mW = new GRBVar[nbOperations][];
        mZ = new GRBVar[nbOperations][];
        mAlphaS = new GRBVar[nbOperations][];
        mAlphaE = new GRBVar[nbOperations][];

        // Variables related to disjunctives arcs
        mV = new GRBVar[nbCSs][][];
        mF = new GRBVar[nbCSs][][];
        mFSource = new GRBVar[nbCSs][];
        mFSink = new GRBVar[nbCSs][];
        mFArcSourceSink = new GRBVar[nbCSs];
        double batteryCapacity = mInstance.getBatteryCapacity();
        int[] nbBreakPointsArray = mInstance.getNbBreakPoints();
        int[] csTypes = mInstance.getCSTypes();
        double maxWaitingTime = mInstance.getMaxWaitingTime();
        try {
            int cstypeID, csLocalID, nbBreakPoints;
            for (int i = 0; i < nbOperations; i++) {
                if (mCanBeRemoved[i]) {
                    mS[i] = mSolver.getModel().addVar(mEarliestStartingTime[i], mLatestStartingTime[i], 0.0, GRB.CONTINUOUS, String.format("s(%s)", i));
                    mSch[i] = mSolver.getModel().addVar(0.0, 1.0, 0.0, GRB.BINARY, String.format("sch(%s)", i));
                } else {
                    mS[i] = mSolver.getModel().addVar(mEarliestStartingTime[i], mLatestStartingTime[i], 0.0, GRB.CONTINUOUS, String.format("s(%s)", i));
                }
                if (!mIsFirst[i]) {
                    mWait[i] = mSolver.getModel().addVar(0.0, maxWaitingTime, 0.0, GRB.CONTINUOUS, String.format("wait(%s)", i));
                }
                if (mUsefulEnergyTracking[i]) {
                    mYStart[i] = mSolver.getModel().addVar(0.0, batteryCapacity, 0.0, GRB.CONTINUOUS, String.format("yS(%s)", i));
                    mYEnd[i] = mSolver.getModel().addVar(0.0, batteryCapacity, 0.0, GRB.CONTINUOUS, String.format("yE(%s)", i));
                    mDelta[i] = mSolver.getModel().addVar(0, +GRB.INFINITY, 0.0, GRB.CONTINUOUS, String.format("delta(%s)", i));
                    mSC[i] = mSolver.getModel().addVar(0, +GRB.INFINITY, 0.0, GRB.CONTINUOUS, String.format("sc(%s)", i));
                    mEC[i] = mSolver.getModel().addVar(0, +GRB.INFINITY, 0.0, GRB.CONTINUOUS, String.format("ec(%s)", i));
                    Node csNode = mOperations[i].getNode();
                    csLocalID = mInstance.getLocalCSID(csNode);
                    cstypeID = csTypes[csLocalID];
                    nbBreakPoints = nbBreakPointsArray[cstypeID];

                    mZ[i] = new GRBVar[nbBreakPoints - 1];
                    mW[i] = new GRBVar[nbBreakPoints - 1];
                    mAlphaS[i] = new GRBVar[nbBreakPoints];
                    mAlphaE[i] = new GRBVar[nbBreakPoints];

                    for (int b = 0; b < nbBreakPoints; b++) {
                        if (b > 0) {
                            mZ[i][b - 1] = mSolver.getModel().addVar(0.0, 1.0, 0.0, GRB.BINARY, String.format("z(%s,%s)", i, b));
                            mW[i][b - 1] = mSolver.getModel().addVar(0.0, 1.0, 0.0, GRB.BINARY, String.format("w(%s,%s)", i, b));
                        }
                        mAlphaS[i][b] = mSolver.getModel().addVar(0.0, 1.0, 0.0, GRB.CONTINUOUS, String.format("alphaS(%s,%s)", i, b));
                        mAlphaE[i][b] = mSolver.getModel().addVar(0.0, 1.0, 0.0, GRB.CONTINUOUS, String.format("alphaE(%s,%s)", i, b));
                    }
                }
            }
            int[] capaCSArray = mInstance.getCapacityCSs();
            for (int k = 0; k < nbCSs; k++) {
                int nbOperationsAtCS = mOperationsPosPerCS[k].size(), indexI, indexJ;
                mV[k] = new GRBVar[nbOperationsAtCS][nbOperationsAtCS];
                mF[k] = new GRBVar[nbOperationsAtCS][nbOperationsAtCS];
                mFSource[k] = new GRBVar[nbOperationsAtCS];
                mFSink[k] = new GRBVar[nbOperationsAtCS];

                for (int i = 0; i < nbOperationsAtCS; i++) {
                    indexI = mOperationsPosPerCS[k].get(i);
                    // i.e. flow from i to j
                    for (int j = 0; j < nbOperationsAtCS; j++) {
                        if (mIsTransferPossible[k][i][j]) {
                            indexJ = mOperationsPosPerCS[k].get(j);
                            mV[k][i][j] = mSolver.getModel().addVar(0.0, 1.0, 0.0, GRB.BINARY, String.format("v(%s,%s)", indexI, indexJ));
                            mF[k][i][j] = mSolver.getModel().addVar(0.0, 1.0, 0.0, GRB.CONTINUOUS, String.format("f(%s,%s)", indexI, indexJ));
                        }
                    }
                    mFSource[k][i] = mSolver.getModel().addVar(0.0, 1.0, 0.0, GRB.CONTINUOUS, String.format("f(%s,%s)", "source_" + k, indexI));
                    mFSink[k][i] = mSolver.getModel().addVar(0.0, 1.0, 0.0, GRB.CONTINUOUS, String.format("f(%s,%s)", indexI, "sink_" + k));
                }
                mFArcSourceSink[k] = mSolver.getModel().addVar(0.0, capaCSArray[k], 0.0, GRB.CONTINUOUS, "f(source_" + k + ",sink_" + k + ")");
            }

        } catch (GRBException e) {
            e.printStackTrace();
            throw new IllegalStateException("Error when adding the X variables");
        }
    }

    private void addConstraints() {
        addConstraintPiecewiseConvex();
        addFlowConstraints();
        addDisjunctiveConstraints();
        addTimeLagInRoute();
        addEnergyLagInRoute();
        addDetourConstraints();
        addEnergyDepotConstraints();
        addStartEndConstraints();
        addWaitingTimeRoute();
    }

    private void addStartEndConstraints() {

    }

    private void addDetourConstraints() {
        int[] nbBreakPointsArray = mInstance.getNbBreakPoints();
        double[][][] chargingTimePoints = mInstance.getPiecewisePoints();
        int[] csTypes = mInstance.getCSTypes();
        int nbOperations = mOperations.length;
        try {
            GRBLinExpr expr = new GRBLinExpr();
            int csLocalID, cstypeID, nbBreakPoints;
            Node csNode;
            for (int i = 0; i < nbOperations; i++) {
                if (mCanBeRemoved[i]) {
                    csNode = mOperations[i].getNode();
                    csLocalID = mInstance.getLocalCSID(csNode);
                    cstypeID = csTypes[csLocalID];
                    nbBreakPoints = nbBreakPointsArray[cstypeID];

                    expr.clear();
                    expr.addTerm(1.0, mDelta[i]);
                    expr.addTerm(-chargingTimePoints[cstypeID][nbBreakPoints - 1][0], mSch[i]);
                    mSolver.getModel().addConstr(expr, GRB.LESS_EQUAL, 0.0, String.format("CZ(%s)", i));
                }
            }
        } catch (GRBException e) {
            e.printStackTrace();
            throw new IllegalStateException("Error when building the detour constraints");
        }
    }

    private void addEnergyDepotConstraints() {
        try {
            int nbRoutes = mOperationsPosPerRoute.length;
            GRBLinExpr expr = new GRBLinExpr();
            int indexEnd, nbOperationsInRoute;
            double constant;
            for (int r = 0; r < nbRoutes; r++) {
                if (mUsefulRouteEnergyTracking[r]) {
                    nbOperationsInRoute = mOperationsPosPerRoute[r].size();
                    indexEnd = mOperationsPosPerRoute[r].get(nbOperationsInRoute - 1);
                    expr.clear();
                    expr.addTerm(1.0, mYEnd[indexEnd]);
                    constant = mEnergyLagPerRoute[r][nbOperationsInRoute - 1];
                    if (mCanBeRemoved[indexEnd]) {
                        expr.addTerm(-mEnergyDetourSaving[indexEnd], mSch[indexEnd]);
                        constant -= mEnergyDetourSaving[indexEnd];
                    }
                    mSolver.getModel().addConstr(expr, GRB.GREATER_EQUAL, constant, String.format("CEDepot(%s)", r));
                }
            }

        } catch (GRBException e) {
            e.printStackTrace();
            throw new IllegalStateException("Error when adding the energy depot constraints");
        }
    }

    /**
     * Add Piecewise inequalities
     */
    private void addConstraintPiecewiseConvex() {
        int[] nbBreakPointsArray = mInstance.getNbBreakPoints();
        double[][][] chargingTimePoints = mInstance.getPiecewisePoints();
        int[] csTypes = mInstance.getCSTypes();
        int nbOperations = mOperations.length;
        try {
            GRBLinExpr exprS = new GRBLinExpr(), exprD = new GRBLinExpr(), exprO = new GRBLinExpr(),
                    exprQ = new GRBLinExpr(), exprZX = new GRBLinExpr(), exprWX = new GRBLinExpr(),
                    exprAlphaSZ = new GRBLinExpr(), exprAlphaEW = new GRBLinExpr(), expr = new GRBLinExpr();
            int csLocalID, cstypeID, nbBreakPoints;
            Node csNode;
            for (int i = 0; i < nbOperations; i++) {
                if (mUsefulEnergyTracking[i]) {
                    csNode = mOperations[i].getNode();
                    csLocalID = mInstance.getLocalCSID(csNode);
                    cstypeID = csTypes[csLocalID];
                    nbBreakPoints = nbBreakPointsArray[cstypeID];

                    expr.clear();
                    expr.addTerm(1.0, mDelta[i]);
                    expr.addTerm(-1.0, mEC[i]);
                    expr.addTerm(1.0, mSC[i]);
                    mSolver.getModel().addConstr(expr, GRB.EQUAL, 0.0, String.format("CDelta(%s)", i));

                    // Exactly one segment selected at start and at end
                    exprZX.clear();
                    exprWX.clear();
                    for (int b = 1; b < nbBreakPoints; b++) {
                        exprZX.addTerm(1.0, mZ[i][b - 1]);
                        exprWX.addTerm(1.0, mW[i][b - 1]);
                    }
                    exprZX.addConstant(-1);
                    exprWX.addConstant(-1);
                    mSolver.getModel().addConstr(exprZX, GRB.EQUAL, 0.0, String.format("CSumZ(%s)", i));
                    mSolver.getModel().addConstr(exprWX, GRB.EQUAL, 0.0, String.format("CSumW(%s)", i));
                    exprS.clear();
                    exprS.addTerm(-1, mSC[i]);
                    exprQ.clear();
                    exprQ.addTerm(-1, mYStart[i]);
                    exprD.clear();
                    exprD.addTerm(-1, mEC[i]);
                    exprO.clear();
                    exprO.addTerm(-1, mYEnd[i]);
                    exprAlphaSZ.clear();
                    exprAlphaEW.clear();
                    for (int b = 0; b < nbBreakPoints; b++) {
                        exprS.addTerm(chargingTimePoints[cstypeID][b][0], mAlphaS[i][b]);
                        exprQ.addTerm(chargingTimePoints[cstypeID][b][1], mAlphaS[i][b]);
                        exprD.addTerm(chargingTimePoints[cstypeID][b][0], mAlphaE[i][b]);
                        exprO.addTerm(chargingTimePoints[cstypeID][b][1], mAlphaE[i][b]);
                        exprAlphaSZ.addTerm(1.0, mAlphaS[i][b]);
                        exprAlphaEW.addTerm(1.0, mAlphaE[i][b]);
                        if (b > 0) {
                            exprAlphaSZ.addTerm(-1.0, mZ[i][b - 1]);
                            exprAlphaEW.addTerm(-1.0, mW[i][b - 1]);
                            if (b < nbBreakPoints - 1) {
                                expr.clear();
                                expr.addTerm(1.0, mAlphaS[i][b]);
                                expr.addTerm(-1.0, mZ[i][b - 1]);
                                expr.addTerm(-1.0, mZ[i][b]);
                                mSolver.getModel().addConstr(expr, GRB.LESS_EQUAL, 0.0, String.format("CConvexStart(%s,%s)", i, b));
                                expr.clear();
                                expr.addTerm(1.0, mAlphaE[i][b]);
                                expr.addTerm(-1.0, mW[i][b - 1]);
                                expr.addTerm(-1.0, mW[i][b]);
                                mSolver.getModel().addConstr(expr, GRB.LESS_EQUAL, 0.0, String.format("CConvexEnd(%s,%s)", i, b));
                            }
                        }
                    }
                    mSolver.getModel().addConstr(exprS, GRB.EQUAL, 0.0, String.format("CStartTime(%s)", i));
                    mSolver.getModel().addConstr(exprQ, GRB.EQUAL, 0.0, String.format("CStartSOC(%s)", i));
                    mSolver.getModel().addConstr(exprD, GRB.EQUAL, 0.0, String.format("CEndTime(%s)", i));
                    mSolver.getModel().addConstr(exprO, GRB.EQUAL, 0.0, String.format("CEndSOC(%s)", i));
                    mSolver.getModel().addConstr(exprAlphaSZ, GRB.EQUAL, 0.0, String.format("CConvexStartSum(%s)", i));
                    mSolver.getModel().addConstr(exprAlphaEW, GRB.EQUAL, 0.0, String.format("CConvexEndSum(%s)", i));

                    expr.clear();
                    expr.addTerm(1.0, mAlphaS[i][0]);
                    expr.addTerm(-1.0, mZ[i][0]);

                    mSolver.getModel().addConstr(expr, GRB.LESS_EQUAL, 0.0, String.format("CConvexStart0(%s)", i));
                    expr.clear();
                    expr.addTerm(1.0, mAlphaE[i][0]);
                    expr.addTerm(-1.0, mW[i][0]);

                    mSolver.getModel().addConstr(expr, GRB.LESS_EQUAL, 0.0, String.format("CConvexEnd0(%s)", i));
                    if (nbBreakPoints  > 1) {
                        expr.clear();
                        expr.addTerm(1.0, mAlphaS[i][nbBreakPoints  - 1]);
                        expr.addTerm(-1.0, mZ[i][nbBreakPoints - 2]);
                        mSolver.getModel().addConstr(expr, GRB.LESS_EQUAL, 0.0, String.format("CConvexStartLast(%s)", i));
                        expr.clear();
                        expr.addTerm(1.0, mAlphaE[i][nbBreakPoints - 1]);
                        expr.addTerm(-1.0, mW[i][nbBreakPoints - 2]);
                        mSolver.getModel().addConstr(expr, GRB.LESS_EQUAL, 0.0, String.format("CConvexEndLast(%s)", i));
                    }
                }
            }
        } catch (GRBException e) {
            e.printStackTrace();
            throw new IllegalStateException("Error when building the convex piecewise constraints");
        }
    }

    private void addEnergyLagInRoute() {
        try {
            int nbRoutes = mOperationsPosPerRoute.length;
            GRBLinExpr expr = new GRBLinExpr();
            double constant;

            int nbOperationsInRoute, indexI, indexJ;
            for (int r = 0; r < nbRoutes; r++) {
                if (mUsefulRouteEnergyTracking[r]) {
                    nbOperationsInRoute = mOperationsPosPerRoute[r].size();
                    indexI = mOperationsPosPerRoute[r].get(0);
                    mYStart[indexI].set(GRB.DoubleAttr.LB, mSoCAtFirstOp[r]);
                    mYStart[indexI].set(GRB.DoubleAttr.UB, mSoCAtFirstOp[r]);
                    for (int i = 0; i < nbOperationsInRoute - 1; i++) {
                        indexI = mOperationsPosPerRoute[r].get(i);
                        indexJ = mOperationsPosPerRoute[r].get(i + 1);

                        expr.clear();
                        expr.addTerm(1.0, mYStart[indexJ]);
                        expr.addTerm(-1.0, mYEnd[indexI]);
                        constant = -mEnergyLagPerRoute[r][i];
                        if (mCanBeRemoved[indexI]) {
                            expr.addTerm(mEnergyDetourSaving[indexI], mSch[indexI]);
                            constant += mEnergyDetourSaving[indexI];
                        }
                        mSolver.getModel().addConstr(expr, GRB.EQUAL, constant, String.format("CLagE(%s,%s)", r, indexI));
                    }
                }
            }
        } catch (GRBException e) {
            e.printStackTrace();
            throw new IllegalStateException("Error when adding the energy lag route constraints");
        }
    }

    private void addWaitingTimeRoute() {
        try {
            int nbRoutes = mOperationsPosPerRoute.length;
            GRBLinExpr expr = new GRBLinExpr();
            int nbOperationsInRoute, indexI;
            for (int r = 0; r < nbRoutes; r++) {
                nbOperationsInRoute = mOperationsPosPerRoute[r].size();
                expr.clear();
                for (int i = 1; i < nbOperationsInRoute; i++) {
                    indexI = mOperationsPosPerRoute[r].get(i);
                    expr.addTerm(1.0, mWait[indexI]);
                }
                mSolver.getModel().addConstr(expr, GRB.LESS_EQUAL, mInstance.getMaxWaitingTime(), String.format("CWait(%s)", r));
            }
            
        } catch (GRBException e) {
            e.printStackTrace();
            throw new IllegalStateException("Error when adding the time lag route constraints");
        }
    }

    private void addTimeLagInRoute() {
        try {
            int nbRoutes = mOperationsPosPerRoute.length;
            GRBLinExpr expr = new GRBLinExpr();
            double constant;
            int nbOperationsInRoute, indexI, indexJ;
            for (int r = 0; r < nbRoutes; r++) {
                nbOperationsInRoute = mOperationsPosPerRoute[r].size();
                indexI = mOperationsPosPerRoute[r].get(0);
                for (int k = 0; k < nbOperationsInRoute - 1; k++) {
                    indexI = mOperationsPosPerRoute[r].get(k);
                    indexJ = mOperationsPosPerRoute[r].get(k + 1);

                    expr.clear();
                    constant = mTimeLagPerRoute[r][k];
                    expr.addTerm(1.0, mS[indexJ]);
                    expr.addTerm(-1.0, mWait[indexJ]);
                    expr.addTerm(-1.0, mS[indexI]);
                    if (mUsefulEnergyTracking[indexI]) {
                        expr.addTerm(-1.0, mDelta[indexI]);
                    } else {
                        constant += mOperations[indexI].getDuration();
                    }
                    if (mCanBeRemoved[indexI]) {
                        expr.addTerm(-mTimeDetourSaving[indexI], mSch[indexI]);
                        constant -= mTimeDetourSaving[indexI];
                    }
                    mSolver.getModel().addConstr(expr, GRB.EQUAL, constant, String.format("CLagT(%s,%s)", r, indexI));
                }
                // Add the last constraints for the time max in the latest operation in each route
                indexI = mOperationsPosPerRoute[r].get(nbOperationsInRoute - 1);
                if (mUsefulEnergyTracking[indexI]) {
                    expr.clear();
                    expr.addTerm(1.0, mS[indexI]);
                    expr.addTerm(1.0, mDelta[indexI]);
                    constant = mInstance.getTmax() - mTimeLagPerRoute[r][nbOperationsInRoute - 1];
                    if (mCanBeRemoved[indexI]) {
                        expr.addTerm(mTimeDetourSaving[indexI], mSch[indexI]);
                        constant += mTimeDetourSaving[indexI];
                    }
                    mSolver.getModel().addConstr(expr, GRB.LESS_EQUAL, constant, String.format("CTMax(%s)", r));
                }
            }
        } catch (GRBException e) {
            e.printStackTrace();
            throw new IllegalStateException("Error when adding the time lag route constraints");
        }
    }

    private void addDisjunctiveConstraints() {
        int nbCSs = mInstance.getNbCSs();
        try {
            GRBLinExpr exprDisjV = new GRBLinExpr(), exprDisj = new GRBLinExpr(), exprTrans = new GRBLinExpr();
            int nbOperationsAtCS, indexI, indexJ, indexL;
            double bigM, constant;

            for (int k = 0; k < nbCSs; k++) {
                nbOperationsAtCS = mOperationsPosPerCS[k].size();
                // i.e. flow from i to j
                for (int i = 0; i < nbOperationsAtCS; i++) {
                    indexI = mOperationsPosPerCS[k].get(i);
                    for (int j = 0; j < nbOperationsAtCS; j++) {
                        indexJ = mOperationsPosPerCS[k].get(j);
                        // We check if swap can be possible
                        if (mIsTransferPossible[k][i][j]) {
                            exprDisj.clear();
                            bigM = mEarliestStartingTime[indexJ] - mLatestEndingTime[indexI];
                            exprDisj.addTerm(1.0, mS[indexJ]);
                            exprDisj.addTerm(-1.0, mS[indexI]);
                            constant = bigM;
                            if (mUsefulEnergyTracking[indexI]) {
                                exprDisj.addTerm(-1.0, mDelta[indexI]);
                            } else {
                                // Add the duration of operation i not related to energy
                                constant += mOperations[indexI].getDuration();
                            }
                            exprDisj.addTerm(bigM, mV[k][i][j]);
                            mSolver.getModel().addConstr(exprDisj, GRB.GREATER_EQUAL, constant, String.format("CDisj(%s,%s)", indexI, indexJ));
                            // We add valid inequalities to avoid a cycle on two vertices
                            if (i < j && mIsTransferPossible[k][j][i]) {
                                exprDisjV.clear();
                                exprDisjV.addTerm(1.0, mV[k][i][j]);
                                exprDisjV.addTerm(1.0, mV[k][j][i]);
                                mSolver.getModel().addConstr(exprDisjV, GRB.LESS_EQUAL, 1.0, String.format("CDisjV(%s,%s)", indexI, indexJ));

                            }
                            // Ajouter un seulement si les 3 paires de noeud sont possibles
                            for (int l = 0; l < nbOperationsAtCS; l++) {
                                if (mIsTransferPossible[k][i][l] && mIsTransferPossible[k][j][l]) {
                                    indexL = mOperationsPosPerCS[k].get(l);
                                    exprTrans.clear();
                                    exprTrans.addTerm(1.0, mV[k][i][l]);
                                    exprTrans.addTerm(-1.0, mV[k][i][j]);
                                    exprTrans.addTerm(-1.0, mV[k][j][l]);
                                    mSolver.getModel().addConstr(exprTrans, GRB.GREATER_EQUAL, -1.0, String.format("CTrans(%s,%s,%s)", indexI, indexJ, indexL));
                                }
                            }
                        }
                    }
                }
            }

        } catch (GRBException e) {
            e.printStackTrace();
            throw new IllegalStateException("Error when adding the disjunctive constraints");
        }
    }

    private void addFlowConstraints() {
        int nbCSs = mInstance.getNbCSs();
        try {
            GRBLinExpr exprIn = new GRBLinExpr(), exprOut = new GRBLinExpr(), exprInSink = new GRBLinExpr(),
                    exprOutSource = new GRBLinExpr(), expr = new GRBLinExpr();

            int nbOperationsAtCS, indexI, indexJ;
            double constant;
            int[] capaCSArray = mInstance.getCapacityCSs();
            for (int k = 0; k < nbCSs; k++) {
                nbOperationsAtCS = mOperationsPosPerCS[k].size();

                exprInSink.clear();
                exprInSink.addTerm(1.0, mFArcSourceSink[k]);
                exprOutSource.clear();
                exprOutSource.addTerm(1.0, mFArcSourceSink[k]);

                for (int i = 0; i < nbOperationsAtCS; i++) {
                    indexI = mOperationsPosPerCS[k].get(i);
                    // i.e. flow from i to j
                    exprIn.clear();
                    exprOut.clear();
                    exprInSink.addTerm(1.0, mFSink[k][i]);
                    exprOutSource.addTerm(1.0, mFSource[k][i]);
                    for (int j = 0; j < nbOperationsAtCS; j++) {
                        if (i != j) {
                            indexJ = mOperationsPosPerCS[k].get(j);
                            // We check if swap can be possible
                            if (mIsTransferPossible[k][i][j]) {
                                expr.clear();
                                expr.addTerm(1.0, mF[k][i][j]);
                                expr.addTerm(-capaCSArray[k], mV[k][i][j]);
                                mSolver.getModel().addConstr(expr, GRB.LESS_EQUAL, 0.0, String.format("CFV(%s,%s)", indexI, indexJ));
                                exprOut.addTerm(1.0, mF[k][i][j]);
                            }
                            if (mIsTransferPossible[k][j][i]) {
                                exprIn.addTerm(1.0, mF[k][j][i]);
                            }
                        }
                    }
                    
                    exprIn.addTerm(1.0, mFSource[k][i]);
                    exprOut.addTerm(1.0, mFSink[k][i]);
                    constant = 1;
                    if (mCanBeRemoved[indexI]) {
                        exprIn.addTerm(-1.0, mSch[indexI]);
                        exprOut.addTerm(-1.0, mSch[indexI]);
                        constant = 0.0;
                    }
                    mSolver.getModel().addConstr(exprIn, GRB.EQUAL, constant, String.format("Cin(%s)", indexI));
                    mSolver.getModel().addConstr(exprOut, GRB.EQUAL, constant, String.format("Cout(%s)", indexI));
                }
                mSolver.getModel().addConstr(exprInSink, GRB.EQUAL, capaCSArray[k], "CFlowSink_" + k);
                mSolver.getModel().addConstr(exprOutSource, GRB.EQUAL, capaCSArray[k], "CFlowSource_" + k);
            }
        } catch (GRBException e) {
            e.printStackTrace();
            throw new IllegalStateException("Error when adding the flow constraints");
        }
    }

    /**
     * Add the objective function
     */
    private void addObjective() {
        try {
            GRBLinExpr expr = new GRBLinExpr();
            double constant = 0.0;
            int nbOperations = mOperations.length;
            for (int i = 0; i < nbOperations; i++) {
                if (mUsefulEnergyTracking[i]) {
                    expr.addTerm(1.0, mDelta[i]);
                    constant -= mOperations[i].getDuration();
                    if (mCanBeRemoved[i]) {
                        // Actually we add a time detour
                        expr.addTerm(mTimeDetourSaving[i], mSch[i]);
                        constant -= mTimeDetourSaving[i];
                    }
                }
                if (!mIsFirst[i]) {
                    expr.addTerm(1.0, mWait[i]);
                }
            }
            expr.addConstant(constant);
            mSolver.getModel().setObjective(expr, GRB.MINIMIZE);
        } catch (GRBException e) {
            e.printStackTrace();
            throw new IllegalStateException("Error when building the objective function");
        }
    }
}
