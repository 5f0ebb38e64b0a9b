/*
 * Checks whether the charging operations attached to the current routes can be scheduled, one
 * coupled group of routes at a time, and turns failures into cuts. Both separate and isFeasible
 * first ask the decomposition for groups of routes (connected components) and for the routes it
 * leaves out. They then run two fast capacity checks per group, fixed part and then energetic
 * reasoning, and build a MILP solver only for groups that pass both. Each group's MILP is then
 * solved, and the per-group state kept in mCCSolvers and mHasBeenCalled is what computeSolution,
 * getObjectiveValue and isFeasible() read, so those must follow a call to separate or isFeasible.
 * end releases the solvers and the shared Gurobi environment.
 */
package evro.evrpnlc.solver.assemblingBenders;

import com.gurobi.gurobi.GRBEnv;
import com.gurobi.gurobi.GRBException;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.ChargingOperationTask;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.solver.SolverStatus;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SubProblemCoupledA extends SubProblemA {

	protected final GRBEnv mEnv;
	private final CapacityChecker mChecker;
	private final SubProblemDecompositionA mDecomposition; 
	/**
	 * When true, all operations of the component's routes are passed to the checks; otherwise the
	 * operations come from getAllOperationMandatoryRouteData.
	 */
	private final boolean mAreOperationsFixed;

	/**
	 * One solver per component, read by component index; rebuilt on every separate or isFeasible
	 * call.
	 */
	private List<SubProblemMILPCoupledA> mCCSolvers;
	private Set<RouteI>[] mCCSetOfRoutes; 
	/**
	 * Marks which component solvers were actually solved in the last call; computeSolution
	 * requires every entry to be set.
	 */
	private boolean[] mHasBeenCalled;

	/**
	 * Routes copied as they are into the solution: the routes in data.mRoutesWNCS plus those the
	 * decomposition leaves out.
	 */
	private final List<RouteI> mRoutesNotToConsider;

	public SubProblemCoupledA(InstanceEVRPNLC instance, double timeLimit, SubProblemStatistics statistics, GRBEnv env, 
			SubProblemDecompositionA decomposition, boolean fixedOperations) {
		super(instance, timeLimit, statistics);
		this.mEnv = env;
		this.mChecker = new CapacityChecker(instance);
		this.mDecomposition = decomposition;
		this.mRoutesNotToConsider = new ArrayList<RouteI>();
		this.mAreOperationsFixed = fixedOperations;
	}

	/**
	 * Subclasses supply the concrete MILP; it is called once per component that passes both
	 * capacity checks.
	 */
	protected abstract SubProblemMILPCoupledA buildSolverMILP() throws GRBException;


	/**
	 * If any component fails a capacity check, the merged conflict results of those checks are
	 * returned and no MILP is solved; if solveMILP is false an empty result is returned. Otherwise
	 * each component MILP is solved: infeasible components give feasibility cuts, and a positive
	 * optimal objective marks the component's routes as underestimated with that value.
	 */
	@Override
	public SubProblemResult separate(CurrentData data, double timelimit, boolean solveMILP, boolean stopMILPAtFirstCut) {
		SubProblemResult result = null;

		SubProblemDecompositionA.DecompositionResults dResults = this.mDecomposition.decompose(data.mRoutesWCS, data.mOperationsPerRoute);
		// Cleared first so routes from a previous call do not leak into computeSolution.
		this.mRoutesNotToConsider.clear();
		this.mRoutesNotToConsider.addAll(data.mRoutesWNCS);
		this.mRoutesNotToConsider.addAll(dResults.routesNotToConsider);
		this.mCCSetOfRoutes = dResults.setOfRoutesArray;
		final int nbConnectedComponents = this.mCCSetOfRoutes.length; 
		// Solvers are appended only for passing components; the MILP loop still reads them by
		// component index, which lines up because it is reached only when every component passed.
		this.mCCSolvers = new ArrayList<SubProblemMILPCoupledA>(nbConnectedComponents);
		this.mHasBeenCalled = new boolean[nbConnectedComponents];

		List<SubProblemResult1> listSPResult = new ArrayList<SubProblemResult1>();

		for(int j = 0; j < nbConnectedComponents; j++) {
			CurrentData.OperationRouteData opRouteData;
			if(this.mAreOperationsFixed) {
				opRouteData = data.getAllOperationRouteData(this.mCCSetOfRoutes[j]);
			}
			else {
				opRouteData = data.getAllOperationMandatoryRouteData(this.mInstance, this.mCCSetOfRoutes[j]);
			}

			// The fixed-part check runs first; energetic reasoning runs only when it finds no
			// conflict.
			SubProblemResult spResult = this.mChecker.getListSetOfRoutesInConflictFixedPart(
					opRouteData.listOperations, opRouteData.mapOpRoute);
			if(spResult instanceof SubProblemResult1) {
				listSPResult.add((SubProblemResult1) spResult);
				updateSP(SubProblemStatistics.SPType.INFEASIBLE_APPROX_FP);
				updateSPCuts(SubProblemStatistics.SPCut.FP, ((SubProblemResult1) spResult).getNbConflicts());
			}
			else {
				spResult = this.mChecker.getListSetOfRoutesInConflictEnergeticReasoning(
						opRouteData.listOperations, opRouteData.mapOpRoute);
				if(spResult instanceof SubProblemResult1) {
					listSPResult.add((SubProblemResult1) spResult);
					updateSP(SubProblemStatistics.SPType.INFEASIBLE_APPROX_NRJ);
					updateSPCuts(SubProblemStatistics.SPCut.NRJ, ((SubProblemResult1) spResult).getNbConflicts());
				}
				else {
					try {
						this.mCCSolvers.add(this.buildSolverMILP());
					} catch (GRBException e) {
						e.printStackTrace();
						throw new IllegalStateException("Error when building the MILP subproblem");
					}
				}
			}
		}

		// The statistics count the whole call as infeasible, together with the number of
		// components.
		if(!listSPResult.isEmpty()) {
			updateSP(SubProblemStatistics.SPCallType.INFEASIBLE, nbConnectedComponents);
			return SubProblemResult1.mergeResults(listSPResult);
		}
		else if(!solveMILP) {
			return new SubProblemResultEmpty();
		}


		List<Set<RouteI>> listSetRoutesInConflict = new ArrayList<Set<RouteI>>();
		List<Set<RouteI>> listSetRoutesUnderestimated = new ArrayList<Set<RouteI>>();
		List<Double> listObj = new ArrayList<Double>();

		for(int i = 0; i < nbConnectedComponents; i++) {
			// Set before solving so computeSolution and getObjectiveValue know this solver holds a
			// result.
			this.mHasBeenCalled[i] = true;
			RouteI[] routeArray = this.mCCSetOfRoutes[i].toArray(new RouteI[this.mCCSetOfRoutes[i].size()]);
			@SuppressWarnings("unchecked")
			List<ChargingOperationTask>[] listOpPerRoute = this.getListOperationPerRoute(routeArray, data);

			SubProblemMILPCoupledA solver = this.mCCSolvers.get(i);
			// Each solve is capped by the smaller of the caller's limit and this subproblem's own
			// limit, e.g. min(30, 60) = 30.
			SolverStatus status = solver.solve(routeArray, listOpPerRoute, Math.min(timelimit, this.mTimeLimit));
			switch(status) {
			case OPTIMAL:
				final double objectiveValue = this.mCCSolvers.get(i).getObjectiveValue();
				// Objectives not above DECIMAL_PRECISION count as plain feasible; above it the
				// value is kept, e.g. 2.5 is added to listObj alongside a copy of the component's
				// routes.
				if(objectiveValue > GlobalParameters.DECIMAL_PRECISION) {
					listObj.add(objectiveValue);
					listSetRoutesUnderestimated.add(new HashSet<RouteI>(this.mCCSetOfRoutes[i]));
					updateSP(SubProblemStatistics.SPType.FEASIBLE_MOD_OF);
				}
				else {
					updateSP(SubProblemStatistics.SPType.FEASIBLE);
				}
				break;
			case INFEASIBLE:
				listSetRoutesInConflict.add(new HashSet<RouteI>(this.mCCSetOfRoutes[i]));
				updateSP(SubProblemStatistics.SPType.INFEASIBLE);
				updateSPCuts(SubProblemStatistics.SPCut.BENDERS_FEASIBLE, 1);
				break;
			// Any status other than OPTIMAL or INFEASIBLE aborts the call.
			default:
				throw new IllegalStateException("Unknown status -> " + status);
			}

			// With stopMILPAtFirstCut the loop ends after the first infeasible component, leaving
			// later entries of mHasBeenCalled false.
			if(stopMILPAtFirstCut && !listSetRoutesInConflict.isEmpty()) {
				break;
			}
		}

		if(listSetRoutesInConflict.isEmpty()) {
			if(listSetRoutesUnderestimated.isEmpty()) {
				updateSP(SubProblemStatistics.SPCallType.FEASIBLE, nbConnectedComponents);
			}
			else {
				updateSP(SubProblemStatistics.SPCallType.FEASIBLE_MOD_OF, nbConnectedComponents);
			}
		}
		else {
			updateSP(SubProblemStatistics.SPCallType.INFEASIBLE, nbConnectedComponents);
		}

		result = new SubProblemResultFull(listSetRoutesInConflict, listSetRoutesUnderestimated, listObj);
		return result;
	}

	/**
	 * Runs the same checks as separate but only answers yes or no; with stopAtFirst it returns on
	 * the first failing check or infeasible MILP.
	 */
	@Override
	public boolean isFeasible(CurrentData data, double timelimit, boolean stopAtFirst) {
		SubProblemDecompositionA.DecompositionResults dResults = this.mDecomposition.decompose(data.mRoutesWCS, data.mOperationsPerRoute);
		this.mRoutesNotToConsider.clear();
		this.mRoutesNotToConsider.addAll(data.mRoutesWNCS);
		this.mRoutesNotToConsider.addAll(dResults.routesNotToConsider);
		this.mCCSetOfRoutes = dResults.setOfRoutesArray;
		final int nbConnectedComponents = this.mCCSetOfRoutes.length; 
		this.mCCSolvers = new ArrayList<SubProblemMILPCoupledA>();

		boolean feasible = true;
		boolean[] checkMILP = new boolean[nbConnectedComponents]; 
		this.mHasBeenCalled = new boolean[nbConnectedComponents];

		for(int j = 0; j < nbConnectedComponents; j++) {
			CurrentData.OperationRouteData opRouteData;
			if(this.mAreOperationsFixed) {
				opRouteData = data.getAllOperationRouteData(this.mCCSetOfRoutes[j]);
			}
			else {
				opRouteData = data.getAllOperationMandatoryRouteData(this.mInstance, this.mCCSetOfRoutes[j]);
			}

			SubProblemResult spResult = this.mChecker.getListSetOfRoutesInConflictFixedPart(
					opRouteData.listOperations, opRouteData.mapOpRoute);
			if(spResult instanceof SubProblemResult1) {
				checkMILP[j] = false;
				// A null keeps mCCSolvers aligned with component indices so the MILP loop can use
				// get(i); end skips these nulls.
				this.mCCSolvers.add(null);
				feasible = false;
				if(stopAtFirst) {
					return false;
				}
			}
			else {
				spResult = this.mChecker.getListSetOfRoutesInConflictEnergeticReasoning(
						opRouteData.listOperations, opRouteData.mapOpRoute);
				if(spResult instanceof SubProblemResult1) {
					checkMILP[j] = false;
					this.mCCSolvers.add(null);
					feasible = false;
					if(stopAtFirst) {
						return false;
					}
				}
				else {
					checkMILP[j] = true;
					try {
						this.mCCSolvers.add(this.buildSolverMILP());
					} catch (GRBException e) {
						e.printStackTrace();
						throw new IllegalStateException("Error when building the MILP subproblem");
					}
				}
			}
		}

		for(int i = 0; i < nbConnectedComponents; i++) {
			// Only components that passed both checks have a solver to solve.
			if(checkMILP[i]) {
				this.mHasBeenCalled[i] = true;
				RouteI[] routeArray = this.mCCSetOfRoutes[i].toArray(new RouteI[this.mCCSetOfRoutes[i].size()]);
				@SuppressWarnings("unchecked")
				List<ChargingOperationTask>[] listOpPerRoute = this.getListOperationPerRoute(routeArray, data);

				SubProblemMILPCoupledA solver = this.mCCSolvers.get(i);
				SolverStatus status = solver.solve(routeArray, listOpPerRoute, Math.min(timelimit, this.mTimeLimit));
				switch(status) {
				case OPTIMAL:
					break;
				case INFEASIBLE:
					feasible = false;
					if(stopAtFirst) {
						return feasible;
					}
					break;
				default:
					throw new IllegalStateException("Unknown status -> " + status);
				}
			}
		}

		return feasible;
	}

	/**
	 * Builds, for each route in the given order, its operation list from data, so index r of the
	 * result matches routes[r] for the solver.
	 */
	private List<ChargingOperationTask>[] getListOperationPerRoute(RouteI[] routes, CurrentData data) {
		int nbRoutes = routes.length;
		@SuppressWarnings("unchecked")
		List<ChargingOperationTask>[] listOpPerRoute = new List[nbRoutes];
		for(int r = 0; r < nbRoutes; r++) {
			listOpPerRoute[r] = data.mOperationsPerRoute.get(routes[r]);
		}
		return listOpPerRoute;
	}

	/**
	 * Starts from the routes left out, then lets each component solver add its own part; throws if
	 * any solver was not solved in the last call.
	 */
	@Override
	public SolutionBI computeSolution(SolutionBI solution) {
		Solution newSolution = new Solution();
		for(RouteI route: this.mRoutesNotToConsider) {
			newSolution.addRoute(route);
		}
		int nbC = this.mCCSolvers.size();
		for(int i = 0; i < nbC; i++) {
			if(!this.mHasBeenCalled[i]) {
				System.out.println(Arrays.toString(this.mHasBeenCalled));
				throw new IllegalStateException();
			}
			this.mCCSolvers.get(i).computeSolution(newSolution);
		}

		return newSolution;
	}

	/**
	 * Ends each built solver, then releases and disposes the shared environment, so this object
	 * cannot solve again afterwards.
	 */
	@Override
	public void end() {
		if(this.mCCSolvers != null) {
			for(SubProblemMILPCoupledA solver: this.mCCSolvers) {
				if(solver != null) {
					solver.end();
				}
			}
		}
		try {
			this.mEnv.release();
			this.mEnv.dispose();
		} catch (GRBException e) {
			e.printStackTrace();
			throw new IllegalStateException("Can't dispose Gurobi environment");
		}
	}

	/**
	 * Sums the objectives of the components whose solver was solved in the last call.
	 */
	@Override
	public double getObjectiveValue() {
		double obj = 0.0;
		int nbC = this.mCCSolvers.size();
		for(int i = 0; i < nbC; i++) {
			if(this.mHasBeenCalled[i]) {
				obj += this.mCCSolvers.get(i).getObjectiveValue();
			}
		}
		return obj;
	}

	/**
	 * True only when every built solver was solved and reports feasible; with no solvers it
	 * returns true.
	 */
	@Override
	public boolean isFeasible() {
		int nbC = this.mCCSolvers.size();
		for(int i = 0; i < nbC; i++) {
			if(!this.mHasBeenCalled[i] || !this.mCCSolvers.get(i).isFeasible()) {
				return false;
			}
		}
		return true;
	}

}
