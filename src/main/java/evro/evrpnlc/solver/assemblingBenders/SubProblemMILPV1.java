/*
 * Builds and solves a Gurobi MILP that fixes the start times of the charging tasks of given routes
 * so that no station runs more tasks at once than its capacity, then rebuilds the routes with the
 * resulting start times. solve stores the routes and calls buildModel, which flattens the tasks
 * into global indices grouped per route and per station, decides which ordered pairs at a station
 * may run back to back, and then adds variables and constraints. At each station, capacity units
 * of flow go from a source to a sink and pass through every task exactly once, each unit tracing
 * the task sequence of one charger, while big-M constraints on binary precedence variables keep
 * the start times apart. Route lag constraints keep consecutive tasks of a route a fixed distance
 * apart. computeSolution reads the s values and the arrays filled by the latest solve, so it must
 * follow a solve that found a solution.
 */
package evro.evrpnlc.solver.assemblingBenders;

import com.gurobi.gurobi.GRB;
import com.gurobi.gurobi.GRBEnv;
import com.gurobi.gurobi.GRBException;
import com.gurobi.gurobi.GRBLinExpr;
import com.gurobi.gurobi.GRBVar;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.ChargingOperation;
import evro.evrpnlc.data.ChargingOperationTask;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.solver.SolverStatus;
import evro.evrpnlc.utilities.Maths;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class defines a MILP sub-problem model that schedules the charging
 * operations of the routes at the charging stations.
 *
 */
public class SubProblemMILPV1 extends SubProblemMILPCoupledA {

	// Attributes

	private RouteI[] mRoutes; // routes to schedule
	private GRBVar[] mS; // starting times of tasks
	/**
	 * Indexed [station][local i][local j] by position in mOperationsPosPerCS[k], not by global
	 * operation index; true when i can finish before j's latest start.
	 */
	private boolean[][][] mIsTransferPossible; // is it possible to transfer from i to j in cs k

	/**
	 * v[k][i][j] is binary and equals 1 when i runs before j at station k; entries stay null for
	 * pairs whose transfer is impossible, so every use checks mIsTransferPossible first.
	 */
	private GRBVar[][][] mV; // disjunctive
	/**
	 * Flow on arc i to j at station k, capped by v[k][i][j] through the CFV constraints, so flow
	 * can only follow a chosen precedence.
	 */
	private GRBVar[][][] mF;
	/**
	 * Per station and local position, the flow from the source into the task and from the task
	 * into the sink; a unit entering from the source starts one charger's sequence, and a unit
	 * leaving to the sink ends it.
	 */
	private GRBVar[][] mFSource, mFSink;
	private GRBVar[] mFArcSourceSink; // arc source to sink for each cs
	
	private ChargingOperationTask[] mOperations; // all charging operations
	private boolean[] mIsFirst;	// is the operation the first in its sequence?

	private HashMap<Integer, Integer> mMapOpRoute; // route ID for the operation ID i
	/**
	 * Task window shifted down by DECIMAL_PRECISION; it is used as the lower bound of s and in the
	 * big-M values.
	 */
	private double[] mEarliestStartingTime;
	/**
	 * Task window shifted up by DECIMAL_PRECISION; it is used as the upper bound of s and in the
	 * big-M values.
	 */
	private double[] mLatestStartingTime;

	private List<Integer>[] mOperationsPosPerCS; 	// For CS i, contains all operation IDs which take place at this CS
	private List<Integer>[] mOperationsPosPerRoute; 	// For Route i, contains all operation IDs which are on the route

	/**
	 * Entry [r][k] is the gap between the end of task k and the start of task k+1 of route r,
	 * taken from the tasks' own timings; rows stay null for routes with fewer than two tasks.
	 */
	private double[][] mTimeLagPerRoute;
	
	// Methods

	public SubProblemMILPV1(InstanceEVRPNLC instance, GRBEnv env) throws GRBException {
		super(instance, env);
	}

	@Override
	public SolverStatus solve(RouteI[] routes, List<ChargingOperationTask>[] operationsPerRoute, double timelimit) {
		// Routes must be stored before buildModel, because initializeAttributes reads their count
		// and nodes; operationsPerRoute[r] must list route r's tasks in route order.
		mRoutes = routes;
		try {
			buildModel(operationsPerRoute, timelimit);
			SolverStatus status = solveModel();
			return status;

		} catch (GRBException e) {
			// Gurobi errors are printed and rethrown unchecked, so callers never see GRBException.
			e.printStackTrace();
			throw new IllegalStateException("Error when building the model");
		}

	}

	@Override
	public void computeSolution(SolutionBI solution) {
		try {
			// An incumbent is required; without one the method throws and names the solver status.
			if (mSolver.getSolCount() > 0) {

				int nbRoutes = mRoutes.length;
				int nbOperations = mOperations.length;
				double[] startingTimeArray = new double[nbOperations];
				for (int i = 0; i < nbOperations; i++) {
					startingTimeArray[i] = mS[i].get(GRB.DoubleAttr.X);
				}
	
				Node[] nodes = mInstance.getNodes();
				for (int r = 0; r < nbRoutes; r++) {
					RouteI route = mRoutes[r];
					RouteArray newRoute = new RouteArray();
					int nbNodesInRoute = route.size();
					// Counts the station nodes seen so far, which pairs the n-th station node with
					// the n-th task of route r; a route with more station nodes than tasks makes
					// get throw.
					int posOpInRoute = 0;
					for (int k = 0; k < nbNodesInRoute; k++) {
						int nodeID = route.getAtPosition(k);
						Node node = nodes[nodeID];

						switch (node.getType()) {
						case DEPOT:
							newRoute.insert(nodeID, 0, 0);
							break;
						case CUSTOMER:
							newRoute.insert(nodeID, 0, 0);
							break;
						case CHARGING_STATION:
							int opID = mOperationsPosPerRoute[r].get(posOpInRoute);
							ChargingOperation op = mOperations[opID];
							// Only the first task sets the route's start: s minus the task's start
							// offset within the route, for example s=42 and offset 30 give 12
							// before Maths.floor. Negative results are raised to 0. Later tasks
							// need no value, since the lag constraints tie them to the first.
							if (posOpInRoute == 0) {
								double startingTime = startingTimeArray[opID] - op.getStart();
								startingTime = Maths.floor(startingTime, mInstance.getNbDecimals());
								newRoute.setStartTime(Math.max(0, startingTime));
							}

							// Depots and customers are inserted with zero charge; station nodes
							// keep the charging amount of the input route at that position.
							newRoute.insert(nodeID, 0, route.getChargingAmount(k));
							posOpInRoute++;
							break;
						}
					}
					// The objective is copied unchanged from the input route; the cast below
					// requires solution to be a Solution.
					newRoute.setOF(route.getOF());
					
					((Solution) solution).addRoute(newRoute);
				}
				return;
			}

			throw new IllegalStateException(
					"Cannot compute the solution since the solver status is equal to " + mSolver.getSolverStatus().toString());

		} catch (GRBException e) {
			e.printStackTrace();
			throw new IllegalStateException("Error when building the model");
		}
	}

	private SolverStatus solveModel() throws GRBException {

		mSolver.getModel().optimize();

		SolverStatus status = mSolver.getSolverStatus();
		SolverStatus infeasibleStatus = SolverStatus.INFEASIBLE;

		StringBuilder s = new StringBuilder();
		s.append("[Solver] \n" + "Optimization finished in " + mSolver.getSolveTime() + " : " + status + "\n");
		if (status != infeasibleStatus) {
			s.append("Objective = " + mSolver.getObjectiveValue());
		}
		// A time-limit stop with an incumbent is reported as OPTIMAL, so the caller treats the
		// schedule as usable; without an incumbent it is reported as INFEASIBLE. Any other status
		// passes through as is.
		if (status.equals(SolverStatus.TIME_LIMIT)) {
			if (mSolver.getSolCount() > 0) {
				System.out.println("TimeLimit -> " + mSolver.getObjectiveValue());
				return SolverStatus.OPTIMAL;	// Not proven optimal, but a feasible solution was found
			}
			System.out.println("TimeLimit -> INFEASIBLE");
			return SolverStatus.INFEASIBLE;
		}

		return status;
	}

	private void initializeAttributes(List<ChargingOperationTask>[] operationsPerRoute) {
		int nbCSs = mInstance.getNbCSs();
		mOperationsPosPerCS = new List[nbCSs];
		for (int i = 0; i < nbCSs; i++) {
			mOperationsPosPerCS[i] = new ArrayList<>();
		}

		// Get the nb of operations scheduled on all routes
		int nbRoutes = mRoutes.length;
		// The total task count sizes every per-operation array below.
		int nbOperations = 0;
		for (int r = 0; r < nbRoutes; r++) {
			List<ChargingOperationTask> listOpInRoute = operationsPerRoute[r];
			nbOperations += listOpInRoute.size();
		}

		mOperationsPosPerRoute = new List[nbRoutes];
		mOperations = new ChargingOperationTask[nbOperations];
		mMapOpRoute = new HashMap<>();
		mLatestStartingTime = new double[nbOperations];
		mEarliestStartingTime = new double[nbOperations];
		mIsFirst = new boolean[nbOperations];

		int idxArray = 0;
		double Tmax = mInstance.getTmax();
		
		// Computes the time lag between consecutive operations per route
		mTimeLagPerRoute = new double[nbRoutes][];
		HashMap<ChargingOperation, Integer> mapOpIdx = new HashMap<>();
		for (int r = 0; r < nbRoutes; r++) {
			RouteI route = mRoutes[r];
			List<ChargingOperationTask> listOpInRoute = operationsPerRoute[r];
			int nbOpInRoute = listOpInRoute.size();
			mOperationsPosPerRoute[r] = new ArrayList<Integer>(nbOpInRoute);
			// Global indices are given in route order, so each route's indices are consecutive and
			// ascending; each task is also appended to its station's list by local station ID.
			for (int k = 0; k < nbOpInRoute; k++) {
				ChargingOperationTask operation = listOpInRoute.get(k);
				mapOpIdx.put(operation, idxArray);
				mOperationsPosPerRoute[r].add(idxArray);
				int localcsID = mInstance.getLocalCSID(operation.getNode());
				mOperationsPosPerCS[localcsID].add(idxArray); // Defines the disjunctive constraints
																												// between the operations at CS i
				mOperations[idxArray] = operation;
				mMapOpRoute.put(idxArray, r);
				mLatestStartingTime[idxArray] = operation.getLatestStart() + GlobalParameters.DECIMAL_PRECISION;
				mEarliestStartingTime[idxArray] = operation.getEarliestStart() - GlobalParameters.DECIMAL_PRECISION;
				if (k == 0) {
					mIsFirst[idxArray] = true;
				}
				idxArray++;
			}

			if (nbOpInRoute > 1) { // more than 1 charging operation
				mTimeLagPerRoute[r] = new double[nbOpInRoute - 1];
				int currentPosition = 0;
				for (int k = 0; k < nbOpInRoute - 1; k++) {
					int idxOp1 = mOperationsPosPerRoute[r].get(k);
					int idxOp2 = mOperationsPosPerRoute[r].get(k + 1);
					int nodeID1 = mOperations[idxOp1].getNode().getID();
					int nodeID2 = mOperations[idxOp2].getNode().getID();
					int pos1 = positionOf(route, nodeID1, currentPosition);
					currentPosition = pos1 + 1;
					int pos2 = positionOf(route, nodeID2, currentPosition);
					currentPosition = pos2;
					// For example, a task ending at 50 followed by one starting at 65 gives a lag
					// of 15. A zero or negative lag throws IllegalStateException, so consecutive
					// tasks of a route must be strictly apart.
					mTimeLagPerRoute[r][k] = mOperations[idxOp2].getStart() - mOperations[idxOp1].getEnd();;
					if (mTimeLagPerRoute[r][k] <= 0) {
					throw new IllegalStateException();
					}
				}
			}
		}

	}

	/**
	 * Scans forward from startPosition and returns the first position holding nodeID, or -1 if
	 * none does.
	 */
	private int positionOf(RouteI route, int nodeID, int startPosition) {
		for (int j = startPosition; j < route.size(); j++) {
			if (route.getAtPosition(j) == nodeID) {
				return j;
			}
		}
		return -1;
	}

	private void buildModel(List<ChargingOperationTask>[] operationsPerRoute, double timelimit) throws GRBException {

		// Per-station lists and widened windows must exist before transfers are computed, and both
		// must exist before variables are sized and created.
		initializeAttributes(operationsPerRoute);
		computePossibleTransfer();

		mSolver.setTimeLimit(timelimit);
		mSolver.initializeModel();

		// Define all the variables
		addVariables();
		// update makes the new variables usable in the constraints added next.
		mSolver.getModel().update();

		// Define all the constraints
		addConstraints();
		mSolver.getModel().update();
		mSolver.setInitialized(true);
	}

	private void computePossibleTransfer() {
		int nbCSs = mInstance.getNbCSs();
		mIsTransferPossible = new boolean[nbCSs][][];

		for (int k = 0; k < nbCSs; k++) { // all CS
			int nbOperationsAtCS = mOperationsPosPerCS[k].size();
			mIsTransferPossible[k] = new boolean[nbOperationsAtCS][nbOperationsAtCS];
			for (int i = 0; i < nbOperationsAtCS; i++) { // Pairwise comparison of the operations of each CS
				int indexI = mOperationsPosPerCS[k].get(i);
				double durationI = mOperations[indexI].getDuration();

				for (int j = 0; j < nbOperationsAtCS; j++) { // Remove the pair i==j
					if (i != j) {
						int indexJ = mOperationsPosPerCS[k].get(j);

						// For example, with i's earliest start 10 and duration 5, the left side is
						// 15 minus the precision; j's latest start 20 allows i before j, while 12
						// does not, so no v or f is made for that pair. Both directions of a pair
						// may be allowed.
						if (mEarliestStartingTime[indexI] + durationI - GlobalParameters.DECIMAL_PRECISION <= // start earlier...
								mLatestStartingTime[indexJ]) { // start later
							// Finish earlier, start same time
							mIsTransferPossible[k][i][j] = true;
						}
					}
				}

			}

		}
	}

	private void addVariables() {
		int nbOperations = mOperations.length;
		int nbCSs = mInstance.getNbCSs();
		mS = new GRBVar[nbOperations];
		mV = new GRBVar[nbCSs][][];
		mF = new GRBVar[nbCSs][][];

		mFSource = new GRBVar[nbCSs][];
		mFSink = new GRBVar[nbCSs][];
		mFArcSourceSink = new GRBVar[nbCSs];
		try {
			// Variable s_i - starting time of operation i
			for (int i = 0; i < nbOperations; i++) {
				// Every variable made in this method has a zero objective coefficient.
				mS[i] = mSolver.getModel().addVar(mEarliestStartingTime[i], mLatestStartingTime[i], 0, GRB.CONTINUOUS,
						String.format("s(%s)", i));
			}
			int[] capaCSArray = mInstance.getCapacityCSs();

			// Variable v_ijk
			// Equals to one if operation i is predecessor of operation j on CS k.
			for (int k = 0; k < nbCSs; k++) { // all CS
				int nbOperationsAtCS = mOperationsPosPerCS[k].size();
				mV[k] = new GRBVar[nbOperationsAtCS][nbOperationsAtCS];
				mF[k] = new GRBVar[nbOperationsAtCS][nbOperationsAtCS];
				mFSource[k] = new GRBVar[nbOperationsAtCS];
				mFSink[k] = new GRBVar[nbOperationsAtCS];

				for (int i = 0; i < nbOperationsAtCS; i++) { // Pairwise comparison of the operations of each CS
					int indexI = mOperationsPosPerCS[k].get(i);

					for (int j = 0; j < nbOperationsAtCS; j++) { // Remove the pair i==j

						if (i != j && mIsTransferPossible[k][i][j]) {
							int indexJ = mOperationsPosPerCS[k].get(j);
							mV[k][i][j] = mSolver.getModel().addVar(0, 1, 0, GRB.BINARY,
									String.format("v(%s,%s)", indexI, indexJ));
							mF[k][i][j] = mSolver.getModel().addVar(0, 1, 0, GRB.CONTINUOUS,
									String.format("f(%s,%s)", indexI, indexJ));
						}

					}

					// Source<->i . i<->Sink
					mFSource[k][i] = mSolver.getModel().addVar(0, 1, 0, GRB.CONTINUOUS,
							String.format("f(%s,%s)", "source_" + k, indexI));
					mFSink[k][i] = mSolver.getModel().addVar(0, 1, 0, GRB.CONTINUOUS,
							String.format("f(%s,%s)", indexI, "sink_" + k));
				}
				// Source<->Sink
				mFArcSourceSink[k] = mSolver.getModel().addVar(0, capaCSArray[k], 0, GRB.CONTINUOUS,
						"f(source_" + k + ",sink_" + k + ")");
			}

		} catch (GRBException e) {
			e.printStackTrace();
			throw new IllegalStateException("Error when adding the X variables");
		}

	}

	private void addConstraints() {
		addFlowConstraints();
		addDisjunctiveConstraints();
		addTimeLagInRoute();
	}

	private void addTimeLagInRoute() {
		try {
			int nbRoutes = mOperationsPosPerRoute.length;
			GRBLinExpr expr = new GRBLinExpr();
			for (int r = 0; r < nbRoutes; r++) {
				int nbOperationsInRoute = mOperationsPosPerRoute[r].size();
				for (int i = 0; i < nbOperationsInRoute - 1; i++) {
					int indexI = mOperationsPosPerRoute[r].get(i);
					ChargingOperation opI = mOperations[indexI];
					int indexJ = mOperationsPosPerRoute[r].get(i + 1);
					ChargingOperation opJ = mOperations[indexJ];

					expr.clear();
					// s_j - s_i equals d_i plus the lag, so the spacing of a route's tasks is
					// fixed and the whole route shifts with its first start.
					expr.addTerm(1.0, mS[indexJ]);
					expr.addTerm(-1.0, mS[indexI]);
					mSolver.getModel().addConstr(expr, GRB.EQUAL, opI.getDuration() + mTimeLagPerRoute[r][i],
							String.format("CLagRoute(%s,%s)", r, indexI));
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
			GRBLinExpr exprDisjV = new GRBLinExpr();
			GRBLinExpr exprDisj = new GRBLinExpr();
			GRBLinExpr exprTrans = new GRBLinExpr();
			for (int k = 0; k < nbCSs; k++) { // all CS
				int nbOperationsAtCS = mOperationsPosPerCS[k].size();
				for (int i = 0; i < nbOperationsAtCS; i++) { // Pairwise comparison of the operations of each CS
					int indexI = mOperationsPosPerCS[k].get(i);
					ChargingOperation opI = mOperations[indexI];

					for (int j = 0; j < nbOperationsAtCS; j++) { // Remove the pair i==j
						int indexJ = mOperationsPosPerCS[k].get(j);
						ChargingOperation opJ = mOperations[indexJ];

						if (i != j && mIsTransferPossible[k][i][j]) {

							// Disjunction
							exprDisj.clear();
							exprDisj.addTerm(1.0, mS[indexJ]);
							exprDisj.addTerm(-1.0, mS[indexI]);
							exprDisj.addTerm(-opI.getDuration(), mV[k][i][j]);
							// If v=1 this gives s_j >= s_i + d_i. If v=0 it gives s_j - s_i >= E_j
							// - L_i, which the bounds of s already ensure. For example, L_i=40 and
							// E_j=25 give M=15.
							double bigM = mLatestStartingTime[indexI] - mEarliestStartingTime[indexJ];
							exprDisj.addTerm(-bigM, mV[k][i][j]);
							mSolver.getModel().addConstr(exprDisj, GRB.GREATER_EQUAL, -bigM,
									String.format("CDisj(%s,%s)", indexI, indexJ));

							// i<j adds one constraint per unordered pair, and only when both
							// directions exist; otherwise only one v is present.
							if (i < j && mIsTransferPossible[k][j][i]) {
								// At most one is true
								exprDisjV.clear();
								exprDisjV.addTerm(1.0, mV[k][i][j]);
								exprDisjV.addTerm(1.0, mV[k][j][i]);
								mSolver.getModel().addConstr(exprDisjV, GRB.LESS_EQUAL, 1,
										String.format("CDisjV(%s,%s)", indexI, indexJ));
							}
							// Transitivity
							for (int l = 0; l < nbOperationsAtCS; l++) {
								// Enforces v_il >= v_ij + v_jl - 1, so i before j and j before l
								// forces i before l; it is added only when both arcs into l exist.
								if (l != i && l != j && mIsTransferPossible[k][i][l]
										&& mIsTransferPossible[k][j][l]) {
									int indexL = mOperationsPosPerCS[k].get(l);
									exprTrans.clear();
									exprTrans.addTerm(1.0, mV[k][i][l]);
									exprTrans.addTerm(-1.0, mV[k][i][j]);
									exprTrans.addTerm(-1.0, mV[k][j][l]);
									mSolver.getModel().addConstr(exprTrans, GRB.GREATER_EQUAL, -1,
											String.format("CTrans(%s,%s,%s)", indexI, indexJ, indexL));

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

			GRBLinExpr exprIn = new GRBLinExpr();
			GRBLinExpr exprOut = new GRBLinExpr();
			GRBLinExpr exprInSink = new GRBLinExpr();
			GRBLinExpr exprOutSource = new GRBLinExpr();
			GRBLinExpr expr = new GRBLinExpr();
			int[] capaCSArray = mInstance.getCapacityCSs();

			for (int k = 0; k < nbCSs; k++) { // all CS

				int nbOperationsAtCS = mOperationsPosPerCS[k].size();

				// Both station totals start with the source-to-sink arc, and each task's sink and
				// source arcs are added in the loop below.
				exprInSink.clear();
				exprInSink.addTerm(1.0, mFArcSourceSink[k]);

				exprOutSource.clear();
				exprOutSource.addTerm(1.0, mFArcSourceSink[k]);

				for (int i = 0; i < nbOperationsAtCS; i++) { // Pairwise comparison of the operations of each CS
					int indexI = mOperationsPosPerCS[k].get(i);
					exprIn.clear();
					exprOut.clear();
					exprInSink.addTerm(1.0, mFSink[k][i]);
					exprOutSource.addTerm(1.0, mFSource[k][i]);

					for (int j = 0; j < nbOperationsAtCS; j++) { // Remove the pair i==j

						if (i != j) {
							int indexJ = mOperationsPosPerCS[k].get(j);
							// Out vars
							if (mIsTransferPossible[k][i][j]) {
								exprOut.addTerm(1.0, mF[k][i][j]);
							}
							// In vars
							if (mIsTransferPossible[k][j][i]) {
								exprIn.addTerm(1.0, mF[k][j][i]);
							}

							// Capacity of edge f_ij
							if (mIsTransferPossible[k][i][j]) {
								// CFV keeps f_ij <= v_ij, so a unit moves from i to j only if i is
								// set before j.
								expr.clear();
								expr.addTerm(1.0, mF[k][i][j]);
								expr.addTerm(-1.0, mV[k][i][j]);
								mSolver.getModel().addConstr(expr, GRB.LESS_EQUAL, 0,
										String.format("CFV(%s,%s)", indexI, indexJ));
							}
						}

					}

					// Each task receives exactly one unit, from another task or the source, and
					// sends one, to another task or the sink. With the station totals below, the
					// tasks split into at most capacity chains, one per charger.
					exprIn.addTerm(1.0, mFSource[k][i]);
					exprOut.addTerm(1.0, mFSink[k][i]);

					// In flow
					mSolver.getModel().addConstr(exprIn, GRB.EQUAL, 1, String.format("Cin(%s)", indexI));

					// Out flow
					mSolver.getModel().addConstr(exprOut, GRB.EQUAL, 1, String.format("Cout(%s)", indexI));

				}
				// Global CS input flow
				mSolver.getModel().addConstr(exprInSink, GRB.EQUAL, capaCSArray[k], "CFlowSink_" + k);

				// Global CS output flow
				mSolver.getModel().addConstr(exprOutSource, GRB.EQUAL, capaCSArray[k], "CFlowSource_" + k);
			}

		} catch (GRBException e) {
			e.printStackTrace();
			throw new IllegalStateException("Error when adding the flow constraints");
		}
	}

}
