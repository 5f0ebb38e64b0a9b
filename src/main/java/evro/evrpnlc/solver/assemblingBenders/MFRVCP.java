/*
 * Checks whether the charging operations of a given solution can be scheduled by the chosen
 * subproblem and, if they can, asks the subproblem for a new solution. The constructor picks the
 * subproblem variant once, solve rebuilds CurrentData from the solution on every call, and end
 * releases the subproblem.
 */
package evro.evrpnlc.solver.assemblingBenders;

import com.gurobi.gurobi.GRBEnv;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.ChargingOperationTask;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MFRVCP {

	private final InstanceEVRPNLC mInstance;
	private final SubProblemA mSubP;

	/**
	 * Strategies 0 to 3 select SubProblemV0 to SubProblemV3; only V1 to V3 receive the Gurobi
	 * environment, and any other value throws IllegalStateException.
	 */
	public MFRVCP(InstanceEVRPNLC instance, GRBEnv env, int strategy, double timeLimit) {
		mInstance = instance;
		switch (strategy) {
		case 0:
			mSubP = new SubProblemV0(instance, timeLimit, null);
			break;
		case 1:
			mSubP = new SubProblemV1(instance, timeLimit, null, env);
			break;
		case 2:
			mSubP = new SubProblemV2(instance, timeLimit, null, env);
			break;
		case 3:
			mSubP = new SubProblemV3(instance, timeLimit, null, env);
			break;
		default:
			throw new IllegalStateException();
		}

	}

	public SolutionI solve(SolutionI solution, double timeLimit) {
		// build data
		final CurrentData data = buildData(solution);
		// Solve SubPY
		final boolean feasible = mSubP.isFeasible(data, timeLimit, true);
		SolutionI solutionNew = null;

		// Returns null when the subproblem finds the data infeasible; the input must be a
		// SolutionBI, or the cast throws ClassCastException.
		if (feasible) {
			solutionNew = (SolutionI) mSubP.computeSolution((SolutionBI) solution);
		}
		return solutionNew;
	}

	private CurrentData buildData(SolutionI solution) {
		// Lists
		List<RouteI> currentRoutes = new ArrayList<>();
		List<RouteI> currentRoutesWCS = new ArrayList<>();
		List<RouteI> currentRoutesWNCS = new ArrayList<>();

		HashMap<RouteI, List<ChargingOperationTask>> currentOperationsInRoute = new HashMap<>();
		HashMap<RouteI, Integer> currentRoutesIDMap = new HashMap<>();

		final int nbRoutes = solution.getNbRoutes();
		List<RouteI> routes = solution.getRoutes();
		for (int r = 0; r < nbRoutes; ++r) {
			RouteI route = routes.get(r);

			currentRoutes.add(route);
			// The route's index in the solution serves as its ID.
			currentRoutesIDMap.put(route, r);

			List<ChargingOperationTask> listOPInRoute = ChargingOperationTask
					.getChargingOperationTasksInRoute(mInstance, route,
							GlobalParameters.PRECISION);

			currentOperationsInRoute.put(route, listOPInRoute);

			// reset the charging operations
			for (ChargingOperationTask op : listOPInRoute) {
				op.reset();
			}

			// Each route goes into exactly one of the two lists, depending on whether it has any
			// charging operation.
			if (listOPInRoute.isEmpty()) {
				currentRoutesWNCS.add(route);
			} else {
				currentRoutesWCS.add(route);
			}

		}

		return new CurrentData(currentRoutes, currentRoutesWCS, currentRoutesWNCS, currentRoutesIDMap,
				currentOperationsInRoute);
	}

	/**
	 * Call once no more solve calls will follow, since this ends the subproblem.
	 */
	public void end() {
		mSubP.end();
	}

}
