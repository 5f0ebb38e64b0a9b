/*
 * Schedules the charging operations of a fixed set of routes so that no charging station runs more
 * operations at once than its capacity, each route keeps the time gap between its consecutive
 * operations, and the total inserted waiting time is as small as possible. solve stores the
 * routes. buildModel then gives every operation one global index, works out which ordered pairs
 * may share a charger, and adds variables, constraints and objective in that order before
 * optimising. computeSolution must follow a solve that found a solution, because it reads the
 * start and wait values back into rebuilt routes.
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
 * Attention transformation des index ! Pour les operations et les routes !! Il
 * n'y a pas ici d'alteration des index : il suffit juste d'enumerer les
 * operations ou chaque operation sous une certaine route donnee, puis de
 * prendre les operations par tranches entre les routes
 * 
 */
public class SubProblemMILPV2 extends SubProblemMILPCoupledA {

	/**
	 * Routes of the current call, set by solve; computeSolution walks this same array, so it must
	 * match the operation lists passed to solve.
	 */
	private RouteI[] mRoutes;

	/**
	 * Start time per operation, by global index, bounded by that operation's widened time window.
	 */
	private GRBVar[] mS;
	/**
	 * Wait inserted before each operation; entries stay null for the first operation of a route,
	 * which has no earlier operation in its route.
	 */
	private GRBVar[] mWait;
	private boolean[][][] mIsTransferPossible;// isTransferPossible[k][i][j] = true if i can realize his operation
												// before j in the charging station k (local indexing)
	private GRBVar[][][] mV;
	/**
	 * Flow on arc i to j of station k's network, created only for possible transfers; with
	 * integral flows a source-to-sink path lists the operations one charger serves in turn.
	 */
	private GRBVar[][][] mF;
	/**
	 * Flow from station k's source into its i-th operation, letting that operation open a
	 * charger's sequence.
	 */
	private GRBVar[][] mFSource;
	/**
	 * Flow from the i-th operation into station k's sink, letting that operation close a charger's
	 * sequence.
	 */
	private GRBVar[][] mFSink;
	/**
	 * Direct source-to-sink flow of station k, bounded by its capacity; with capacity 3 and two
	 * chains in use it carries 1.
	 */
	private GRBVar[] mFArcSourceSink;

	/**
	 * All operations of all routes in one array: route 0 first, and each route's operations in
	 * list order.
	 */
	private ChargingOperationTask[] mOperations;
	private boolean[] mIsFirst; // if the operation u is a first one in a route
	private HashMap<Integer, Integer> mMapOpRoute; // mapping the index in mOperations to the index of route
	private double[] mEarliestStartingTime; // earliest starting time
	private double[] mLatestStartingTime; // latest starting time
	/**
	 * Global indices grouped by local station ID; the position in a list is the local index used
	 * by mV, mF, mFSource, mFSink and mIsTransferPossible.
	 */
	private List<Integer>[] mOperationsPosPerCS; // the idx of charging operation for each charging station
	private List<Integer>[] mOperationsPosPerRoute; // the idx of charging operation for each route
	/**
	 * Per route, the gap between the end of operation k and the start of operation k+1 in the task
	 * data; routes with fewer than two operations keep null.
	 */
	private double[][] mTimeLagPerRoute;

	public SubProblemMILPV2(InstanceEVRPNLC instance, GRBEnv env) throws GRBException {
		super(instance, env);
	}

	/**
	 * A GRBException while building or solving is printed and rethrown as IllegalStateException,
	 * so callers get either a status or an unchecked exception.
	 */
	@Override
	public SolverStatus solve(RouteI[] routes, List<ChargingOperationTask>[] operationsPerRoute, double timelimit) {
		mRoutes = routes;
		SolverStatus status;
		try {
			buildModel(operationsPerRoute, timelimit);
			status = solveModel();
		} catch (GRBException e) {
			e.printStackTrace();
			throw new IllegalStateException("Error when building the model");
		}
		return status;

	}

	/**
	 * The solution must be a Solution, since it is cast when each rebuilt route is appended.
	 * Depots and customers are copied with zero wait and zero charge. Each charging-station visit
	 * takes the route's next operation in order, so the visits must match the operation list one
	 * to one, or the list lookup goes out of range.
	 */
	@Override
	public void computeSolution(SolutionBI solution) {
		try {
			if (mSolver.getSolCount() > 0) {
				// Let's compute now the schedule of the operations
				int nbRoutes = mRoutes.length;

				int nbOperations = mOperations.length;
				double[] startingTimeArray = new double[nbOperations];
				double[] waitingTimeArray = new double[nbOperations];
				for (int i = 0; i < nbOperations; i++) {
					startingTimeArray[i] = mS[i].get(GRB.DoubleAttr.X);
					// Only non-first operations have a wait variable; the first entries of
					// waitingTimeArray stay 0.
					if (!mIsFirst[i]) {
						waitingTimeArray[i] = mWait[i].get(GRB.DoubleAttr.X);
					}
				}

				Node[] nodes = mInstance.getNodes();
				for (int r = 0; r < nbRoutes; r++) {
					RouteI route = mRoutes[r];
					double ofRoute = route.getOF(); // this OF does not take into account the waiting time that will
													// occur

					RouteArray newRoute = new RouteArray();
					int nbNodesInRoute = route.size();
					int posOpInRoute = 0; // the position of the operation in the current route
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

							// posOpInRoute counts charging-station visits seen so far in this
							// route, giving the route-local position that maps to the global
							// operation index.
							int opID = mOperationsPosPerRoute[r].get(posOpInRoute);
							if (posOpInRoute == 0) {
								// The first operation is inserted without waiting time; its delay shifts the route start
								newRoute.insert(nodeID, 0, route.getChargingAmount(k));
								// How far the first operation starts after its widened earliest
								// start becomes the route start time; for example, an earliest
								// start of 10 and a solved start of 14 give 4, and Math.max keeps
								// it non-negative.
								double waitingTime = startingTimeArray[opID] - mEarliestStartingTime[opID];
								newRoute.setStartTime(Math.max(0, waitingTime));

							} else {
								double waitingTime = waitingTimeArray[opID];
								// Rounded with Maths.floor to the instance's number of decimals
								// before use, so the value added to the objective and the stored
								// wait are the same.
								waitingTime = Maths.floor(waitingTime, mInstance.getNbDecimals());

								// Only waits after the first operation raise the route objective;
								// the first operation's delay moves the start time instead.
								ofRoute = ofRoute + waitingTime;
								newRoute.insert(nodeID, Math.max(0.0, waitingTime), route.getChargingAmount(k));
							}

							posOpInRoute++;

							break;
						default:
							break;
						}
					}
					// The original objective plus all rounded in-route waits.
					newRoute.setOF(ofRoute);
					((Solution) solution).addRoute(newRoute);

				}

			} else {
				// Reached when no solution exists, for example infeasible or time limit without an
				// incumbent; no routes are added then.
				throw new IllegalStateException(
						"Cannot compute the solution since the solver status is equal to " + mSolver.getSolverStatus().toString());
			}
		} catch (GRBException e) {
			e.printStackTrace();
			throw new IllegalStateException("Error when building the model");
		}

	}

	/**
	 * After optimising, a time-limit stop with an incumbent is reported as OPTIMAL and one without
	 * as INFEASIBLE, so callers treat any schedule found as usable even if not proven optimal;
	 * other statuses pass through unchanged.
	 */
	private SolverStatus solveModel() throws GRBException {

		mSolver.getModel().optimize();
		SolverStatus status = mSolver.getSolverStatus();

		StringBuilder s = new StringBuilder();
		s.append("[Solver] \n" + "Optimization finished in " + mSolver.getSolveTime() + " : " + status + "\n");
		if (status != SolverStatus.INFEASIBLE) {
			s.append("Objective = " + mSolver.getObjectiveValue());
		}
		if (status.equals(SolverStatus.TIME_LIMIT)) {
			if (mSolver.getSolCount() > 0) {
				System.out.println("TimeLimit -> " + mSolver.getObjectiveValue());
				return SolverStatus.OPTIMAL;

			} else {
				System.out.println("TimeLimit -> INFEASIBLE");
				return SolverStatus.INFEASIBLE;
			}
		} else {
			return status;
		}

	}

	/**
	 * Assigns consecutive global indices route by route and fills the per-route and per-station
	 * index lists, the windows and the first-operation flags. It then stores each route's gaps
	 * between consecutive operations; a gap of zero or less throws IllegalStateException.
	 */
	private void initializeAttributes(List<ChargingOperationTask>[] operationsPerRoute) {
		int nbCSs = mInstance.getNbCSs();
		mOperationsPosPerCS = new List[nbCSs];
		for (int i = 0; i < nbCSs; i++) {
			mOperationsPosPerCS[i] = new ArrayList<Integer>();
		}
		int nbRoutes = mRoutes.length;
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
		double maxWaitingTime = mInstance.getTmax();
		mTimeLagPerRoute = new double[nbRoutes][];
		HashMap<ChargingOperation, Integer> mapOpIdx = new HashMap<>();
		for (int r = 0; r < nbRoutes; r++) {
			RouteI route = mRoutes[r];
			List<ChargingOperationTask> listOpInRoute = operationsPerRoute[r];
			int nbOpInRoute = listOpInRoute.size();
			mOperationsPosPerRoute[r] = new ArrayList<Integer>(nbOpInRoute);
			for (int k = 0; k < nbOpInRoute; k++) {
				ChargingOperationTask operation = listOpInRoute.get(k);
				mapOpIdx.put(operation, idxArray);
				mOperationsPosPerRoute[r].add(idxArray);
				// Station lists use the local station ID, so mOperationsPosPerCS[k].get(i) turns a
				// local index i back into a global one.
				int localcsID = mInstance.getLocalCSID(operation.getNode());
				mOperationsPosPerCS[localcsID].add(idxArray);
				mOperations[idxArray] = operation;
				mMapOpRoute.put(idxArray, r);
				// Both window ends are widened by DECIMAL_PRECISION, so even an exact window such
				// as [10, 10] leaves the start variable a small range.
				mEarliestStartingTime[idxArray] = operation.getEarliestStart() - GlobalParameters.DECIMAL_PRECISION;
				mLatestStartingTime[idxArray] = operation.getLatestStart() + GlobalParameters.DECIMAL_PRECISION;
				// Only the first operation of each route is flagged; it gets no wait variable and
				// no lag constraint toward an earlier operation.
				if (k == 0) {
					mIsFirst[idxArray] = true;
				}
				idxArray++;
			}
			// Precompute for the route
			if (nbOpInRoute > 1) {
				mTimeLagPerRoute[r] = new double[nbOpInRoute - 1];
				int currentPosition = 0; // position in the route if we search for the position of the operations in
											// a route
				for (int k = 0; k < nbOpInRoute - 1; k++) {
					int idxOp1 = mOperationsPosPerRoute[r].get(k);
					int idxOp2 = mOperationsPosPerRoute[r].get(k + 1);
					int nodeID1 = mOperations[idxOp1].getNode().getID();
					int nodeID2 = mOperations[idxOp2].getNode().getID();
					// Each search starts just after the previous match, so repeated visits to the
					// same station are matched in route order.
					int pos1 = positionOf(route, nodeID1, currentPosition);
					currentPosition = pos1 + 1;
					int pos2 = positionOf(route, nodeID2, currentPosition);
					currentPosition = pos2;
					// For example, if operation 1 ends at 20 and operation 2 starts at 35 in the
					// task data, the lag is 15.
					mTimeLagPerRoute[r][k] = mOperations[idxOp2].getStart() - mOperations[idxOp1].getEnd();
					if (mTimeLagPerRoute[r][k] <= 0) {
						throw new IllegalStateException();
					}
				}

			}
		}
	}

	/**
	 * Linear scan from startPosition for the first occurrence of nodeID; returns -1 if it does not
	 * occur from there on.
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
	 * Order matters: the attributes feed the transfer matrix, which decides which v and f
	 * variables exist, and update() between stages brings the added items into the model before
	 * the next stage uses them.
	 */
	private void buildModel(List<ChargingOperationTask>[] operationsPerRoute, double timelimit) throws GRBException {
		initializeAttributes(operationsPerRoute);
		computePossibleTransfer();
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
	 * Marks that i may precede j at the same station when i, started at its earliest time, ends no
	 * later than j's latest start, with a further DECIMAL_PRECISION of tolerance. For example,
	 * earliest start 10 and duration 5 give 15, so a latest start of 20 for j allows the pair and
	 * one of 12 does not. The diagonal stays false.
	 */
	private void computePossibleTransfer() {
		int nbCSs = mInstance.getNbCSs();
		mIsTransferPossible = new boolean[nbCSs][][];
		for (int k = 0; k < nbCSs; k++) {
			int nbOperationsAtCS = mOperationsPosPerCS[k].size();
			mIsTransferPossible[k] = new boolean[nbOperationsAtCS][nbOperationsAtCS];
			// Let's filled the matrix
			for (int i = 0; i < nbOperationsAtCS; i++) {
				int indexI = mOperationsPosPerCS[k].get(i);
				double durationI = mOperations[indexI].getDuration();
				for (int j = 0; j < nbOperationsAtCS; j++) {
					if (i != j) {
						int indexJ = mOperationsPosPerCS[k].get(j);
						if (mEarliestStartingTime[indexI] + durationI - GlobalParameters.DECIMAL_PRECISION <= mLatestStartingTime[indexJ]) {// we
																														// can
																														// do
																														// it
																														// otherwise
																														// impossible
							// By default if j starts after i in the upper bound we assume that we can
							// perform i before j.
							mIsTransferPossible[k][i][j] = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Start times take the widened windows as bounds. Waits exist only for non-first operations
	 * and are capped by the instance's maximum waiting time. v and f exist only for possible
	 * transfers, and every operation gets a source arc and a sink arc.
	 */
	private void addVariables() {
		int nbOperations = mOperations.length;
		int nbCSs = mInstance.getNbCSs();
		mS = new GRBVar[nbOperations];
		mWait = new GRBVar[nbOperations];
		mV = new GRBVar[nbCSs][][];
		mF = new GRBVar[nbCSs][][];
		mFSource = new GRBVar[nbCSs][];
		mFSink = new GRBVar[nbCSs][];
		mFArcSourceSink = new GRBVar[nbCSs];
		try {
			// Starting time of operations
			for (int i = 0; i < nbOperations; i++) {
				mS[i] = mSolver.getModel().addVar(mEarliestStartingTime[i], mLatestStartingTime[i], 0, GRB.CONTINUOUS,
						String.format("s(%s)", i));
				if (!mIsFirst[i]) {
					mWait[i] = mSolver.getModel().addVar(0, mInstance.getMaxWaitingTime(), 0, GRB.CONTINUOUS,
							String.format("w(%s)", i));
				}
			}
			int[] capaCSArray = mInstance.getCapacityCSs();
			for (int k = 0; k < nbCSs; k++) {
				int nbOperationsAtCS = mOperationsPosPerCS[k].size();
				mV[k] = new GRBVar[nbOperationsAtCS][nbOperationsAtCS];
				mF[k] = new GRBVar[nbOperationsAtCS][nbOperationsAtCS];
				mFSource[k] = new GRBVar[nbOperationsAtCS];
				mFSink[k] = new GRBVar[nbOperationsAtCS];
				for (int i = 0; i < nbOperationsAtCS; i++) {
					int indexI = mOperationsPosPerCS[k].get(i);
					for (int j = 0; j < nbOperationsAtCS; j++) {
						if (i != j && mIsTransferPossible[k][i][j]) {
							int indexJ = mOperationsPosPerCS[k].get(j);
							mV[k][i][j] = mSolver.getModel().addVar(0.0, 1.0, 0, GRB.BINARY,
									String.format("v(%s,%s)", indexI, indexJ));
							mF[k][i][j] = mSolver.getModel().addVar(0.0, 1.0, 0, GRB.CONTINUOUS,
									String.format("f(%s,%s)", indexI, indexJ));
						}
					}

					mFSource[k][i] = mSolver.getModel().addVar(0.0, 1.0, 0, GRB.CONTINUOUS,
							String.format("f(%s,%s)", "source_" + k, indexI));
					mFSink[k][i] = mSolver.getModel().addVar(0.0, 1.0, 0, GRB.CONTINUOUS,
							String.format("f(%s,%s)", indexI, "sink_" + k));
				}
				mFArcSourceSink[k] = mSolver.getModel().addVar(0.0, capaCSArray[k], 0, GRB.CONTINUOUS,
						"f(source_" + k + ",sink_" + k + ")");
			}
		} catch (GRBException e) {
			e.printStackTrace();
			throw new IllegalStateException("Error when adding the X variables");
		}
	}

	/**
	 * All four groups reference variables from addVariables, so this must run after the update
	 * that follows it.
	 */
	private void addConstraints() {
		addFlowConstraints();
		addDisjunctiveConstraints();
		addTimeLagInRoute();
		addWaitingTimeRoute();

	}

	/**
	 * Caps each route's total wait over its non-first operations at the instance's maximum waiting
	 * time; a route with at most one operation gets the empty constraint 0 <= max.
	 */
	private void addWaitingTimeRoute() {
		try {
			int nbRoutes = mOperationsPosPerRoute.length;
			GRBLinExpr expr = new GRBLinExpr();

			for (int r = 0; r < nbRoutes; r++) {
				int nbOperationsInRoute = mOperationsPosPerRoute[r].size();
				// The shared expression is cleared per route; otherwise terms from earlier routes
				// would build up.
				expr.clear();
				// Ignore the first operation
				for (int i = 1; i < nbOperationsInRoute; i++) {
					int indexI = mOperationsPosPerRoute[r].get(i);
					expr.addTerm(1.0, mWait[indexI]);
				}
				mSolver.getModel().addConstr(expr, GRB.LESS_EQUAL, mInstance.getMaxWaitingTime(),
						String.format("CWait(%s)", r));
			}
		} catch (GRBException e) {
			e.printStackTrace();
			throw new IllegalStateException("Error when adding the time lag route constraints");
		}

	}

	/**
	 * Links consecutive operations of a route by s_j - w_j - s_i = d_i + lag, so j starts exactly
	 * its lag after i ends, plus its wait; because w_j >= 0, j cannot start sooner. For example,
	 * s_i 10, d_i 10, lag 15 and s_j 40 give w_j 5.
	 */
	private void addTimeLagInRoute() {
		try {
			int nbRoutes = mOperationsPosPerRoute.length;
			GRBLinExpr expr = new GRBLinExpr();

			for (int r = 0; r < nbRoutes; r++) {
				// For each route
				int nbOperationsInRoute = mOperationsPosPerRoute[r].size();

				for (int i = 0; i < nbOperationsInRoute - 1; i++) {
					int indexI = mOperationsPosPerRoute[r].get(i);
					ChargingOperation opI = mOperations[indexI];
					int indexJ = mOperationsPosPerRoute[r].get(i + 1);
					ChargingOperation opJ = mOperations[indexJ];
					expr.clear();
					expr.addTerm(1.0, mS[indexJ]);
					expr.addTerm(-1.0, mWait[indexJ]);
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

			for (int k = 0; k < nbCSs; k++) {
				int nbOperationsAtCS = mOperationsPosPerCS[k].size();
				for (int i = 0; i < nbOperationsAtCS; i++) {
					int indexI = mOperationsPosPerCS[k].get(i);
					ChargingOperation opI = mOperations[indexI];
					for (int j = 0; j < nbOperationsAtCS; j++) {
						int indexJ = mOperationsPosPerCS[k].get(j);
						ChargingOperation opJ = mOperations[indexJ];
						if (i != j && mIsTransferPossible[k][i][j]) {
							exprDisj.clear();

							// s_{j}-s_{i}-d_{i}*v_{i,j} >= -M*(1-v_{i,j})
							exprDisj.addTerm(1.0, mS[indexJ]);
							exprDisj.addTerm(-1.0, mS[indexI]);
							exprDisj.addTerm(-opI.getDuration(), mV[k][i][j]);
							// TODO here, we can reduce the value of the Big M
							double bigM = mLatestStartingTime[indexI] - mEarliestStartingTime[indexJ];
							exprDisj.addTerm(-bigM, mV[k][i][j]);
							mSolver.getModel().addConstr(exprDisj, GRB.GREATER_EQUAL, -bigM,
									String.format("CDisj(%s,%s)", indexI, indexJ));

							// Added once per unordered pair, and only when both orders are
							// possible, so two operations cannot each precede the other.
							if (i < j && mIsTransferPossible[k][j][i]) {
								// v_{i,j}+V_{j,i}<=1: at most one
								exprDisjV.clear();
								exprDisjV.addTerm(1.0, mV[k][i][j]);
								exprDisjV.addTerm(1.0, mV[k][j][i]);
								mSolver.getModel().addConstr(exprDisjV, GRB.LESS_EQUAL, 1.0,
										String.format("CDisjV(%s,%s)", indexI, indexJ));
							}

							for (int l = 0; l < nbOperationsAtCS; l++) {
								if (l != i && l != j) {
									// v[i][l] and v[j][l] exist only for possible transfers, so
									// both are checked before use; v[i][j] exists under the
									// enclosing condition.
									if (mIsTransferPossible[k][i][l] && mIsTransferPossible[k][j][l]) {
										// transitivity: v_{i,j} = 1 and v_{j,l} = 1 imply v_{i,l} = 1
										int indexL = mOperationsPosPerCS[k].get(l);
										// v_{i,l} - v_{i,j} - v_{j,l} >= -1
										exprTrans.clear();
										exprTrans.addTerm(1.0, mV[k][i][l]);
										exprTrans.addTerm(-1.0, mV[k][i][j]);
										exprTrans.addTerm(-1.0, mV[k][j][l]);
										mSolver.getModel().addConstr(exprTrans, GRB.GREATER_EQUAL, -1.0,
												String.format("CTrans(%s,%s,%s)", indexI, indexJ, indexL));
									}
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

	/**
	 * Builds a network per station in which every operation has in-flow 1 and out-flow 1, and the
	 * source sends and the sink receives exactly the capacity. With integral flows the operations
	 * split into at most capacity chains, one charger each. f <= v ties a used arc to the ordering
	 * variable, which the disjunctive constraints turn into start-time precedence. For example,
	 * capacity 2 with operations a, b and c may use source-a-c-sink and source-b-sink.
	 */
	private void addFlowConstraints() {
		int nbCSs = mInstance.getNbCSs();
		try {
			GRBLinExpr exprIn = new GRBLinExpr();
			GRBLinExpr exprOut = new GRBLinExpr();
			GRBLinExpr exprInSink = new GRBLinExpr();
			GRBLinExpr exprOutSource = new GRBLinExpr();
			GRBLinExpr expr = new GRBLinExpr();
			int[] capaCSArray = mInstance.getCapacityCSs();
			for (int k = 0; k < nbCSs; k++) {
				int nbOperationsAtCS = mOperationsPosPerCS[k].size();
				exprInSink.clear();
				exprInSink.addTerm(1.0, mFArcSourceSink[k]);
				exprOutSource.clear();
				exprOutSource.addTerm(1.0, mFArcSourceSink[k]);

				for (int i = 0; i < nbOperationsAtCS; i++) {
					int indexI = mOperationsPosPerCS[k].get(i);
					exprIn.clear();
					exprOut.clear();
					exprInSink.addTerm(1.0, mFSink[k][i]);
					exprOutSource.addTerm(1.0, mFSource[k][i]);
					for (int j = 0; j < nbOperationsAtCS; j++) {
						if (i != j) {
							int indexJ = mOperationsPosPerCS[k].get(j);
							if (mIsTransferPossible[k][i][j]) {
								exprOut.addTerm(1.0, mF[k][i][j]);
							}
							if (mIsTransferPossible[k][j][i]) {
								exprIn.addTerm(1.0, mF[k][j][i]);
							}
							if (mIsTransferPossible[k][i][j]) {
								// Add a linking
								expr.clear();
								expr.addTerm(1.0, mF[k][i][j]);
								expr.addTerm(-1.0, mV[k][i][j]);
								mSolver.getModel().addConstr(expr, GRB.LESS_EQUAL, 0.0,
										String.format("CFV(%s,%s)", indexI, indexJ));
							}
						}
					}
					// The source arc counts as incoming and the sink arc as outgoing, so any
					// operation can open or close a chain.
					exprIn.addTerm(1.0, mFSource[k][i]);
					exprOut.addTerm(1.0, mFSink[k][i]);
					mSolver.getModel().addConstr(exprIn, GRB.EQUAL, 1.0, String.format("Cin(%s)", indexI));
					mSolver.getModel().addConstr(exprOut, GRB.EQUAL, 1.0, String.format("Cout(%s)", indexI));
				}
				// Both totals equal the capacity; the direct source-to-sink arc takes up any
				// chargers left unused.
				mSolver.getModel().addConstr(exprInSink, GRB.EQUAL, capaCSArray[k], "CFlowSink_" + k);
				mSolver.getModel().addConstr(exprOutSource, GRB.EQUAL, capaCSArray[k], "CFlowSource_" + k);
			}
		} catch (GRBException e) {
			e.printStackTrace();
			throw new IllegalStateException("Error when adding the flow constraints");
		}

	}

	/**
	 * Minimises the summed waits of all non-first operations; the first operation's delay, which
	 * only moves the route start, is not penalised.
	 */
	private void addObjective() {
		try {
			// minimise the waiting time
			GRBLinExpr expr = new GRBLinExpr();
			int nbRoutes = mOperationsPosPerRoute.length;

			for (int r = 0; r < nbRoutes; r++) {
				int nbOpInRoute = mOperationsPosPerRoute[r].size();
				// Let's ignore the first
				for (int i = 1; i < nbOpInRoute; i++) {
					int indexI = mOperationsPosPerRoute[r].get(i);
					expr.addTerm(1.0, mWait[indexI]);
				}
			}

			mSolver.getModel().setObjective(expr, GRB.MINIMIZE);
		} catch (GRBException e) {
			e.printStackTrace();
			throw new IllegalStateException("Error when building the objective function");
		}
	}

}
