/*
 * Checks charging-station capacity for a set of charging operations. It splits the operations by
 * station and hands each station's list, with that station's capacity from the instance, to that
 * station's own checker. Three checks exist: the plain one, a fixed-part one and an
 * energetic-reasoning one. Each is offered as a feasibility test, as a list of conflicting
 * operation subsets, as the union of routes in those subsets, and as one route set per subset.
 * Route lookups use a map from operation to route that the caller supplies, and the per-station
 * checkers are built once in the constructor and reused by every call.
 */
package evro.evrpnlc.solver.assemblingBenders;

import evro.evrpnlc.data.ChargingOperationTask;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CapacityCheckerEx {

	/**
	 * One checker per station, indexed by local station ID; this index must match the one that
	 * getLocalCSID returns in sortOperationPerCS.
	 */
	private CapacityCheckerCSI[] mCheckCSArray;
	private InstanceEVRPNLC mInstance;

	public CapacityCheckerEx(InstanceEVRPNLC instance) {
		mInstance = instance;
		final int nbCSs = instance.getNbCSs();
		// The array is typed by the interface but filled with CapacityCheckerCSProcedure
		// instances, so every station is checked by the same procedure.
		mCheckCSArray = new CapacityCheckerCSProcedure[nbCSs];
		for (int i = 0; i < nbCSs; ++i)
			mCheckCSArray[i] = new CapacityCheckerCSProcedure();
	}

	/**
	 * Returns the conflict subsets of all stations joined in station order; a station without
	 * conflicts adds nothing, so an empty result means no station reported a conflict.
	 */
	public List<List<ChargingOperationTask>> getListOfSubsetofOperationsInConflict(
			List<ChargingOperationTask> listChargingOperations) {
		final int nbCSs = mInstance.getNbCSs();

		final List<ChargingOperationTask>[] operationsAtCS = sortOperationPerCS(
				listChargingOperations);

		final int[] capacityCSs = mInstance.getCapacityCSs();

		List<List<ChargingOperationTask>> listAllSubsetOpInConflict = new ArrayList<>();
		for (int i = 0; i < nbCSs; ++i) {
			// Each station sees only its own operations, which is an empty list when no operation
			// uses that station.
			final List<List<ChargingOperationTask>> listSubsetOpInConflict = mCheckCSArray[i]
					.separate(operationsAtCS[i], capacityCSs[i]);
			listAllSubsetOpInConflict.addAll(listSubsetOpInConflict);
		}
		return listAllSubsetOpInConflict;
	}

	/**
	 * Union of the routes over all conflicting subsets, so a route with operations in several
	 * subsets appears once. Example: subsets {a1,b1} and {a2,c1}, where a1 and a2 lie on route A,
	 * give {A, B, C}.
	 */
	public Set<RouteI> getSetOfRoutesInConflict(
			List<ChargingOperationTask> listChargingOperations,
			HashMap<ChargingOperationTask, RouteI> mapOpRoute) {
		final List<List<ChargingOperationTask>> listSubsetOfOpInConlict = getListOfSubsetofOperationsInConflict(
				listChargingOperations);
		Set<RouteI> setRoutesInConflict = new HashSet<>();
		for (List<ChargingOperationTask> list : listSubsetOfOpInConlict) {
			for (ChargingOperationTask op : list) {
				setRoutesInConflict.add(mapOpRoute.get(op));
			}
		}
		return setRoutesInConflict;
	}

	/**
	 * Keeps one route set per conflicting subset, in subset order, and merges duplicates only
	 * inside a subset. Example: subsets {a1,b1} and {a2,c1}, where a1 and a2 lie on route A, give
	 * [{A,B},{A,C}].
	 */
	public List<Set<RouteI>> getListSetOfRoutesInConflict(
			List<ChargingOperationTask> listChargingOperations,
			HashMap<ChargingOperationTask, RouteI> mapOpRoute) {
		final List<List<ChargingOperationTask>> listSubsetOfOpInConlict = getListOfSubsetofOperationsInConflict(
				listChargingOperations);
		List<Set<RouteI>> listSetRoutesInConflict = new ArrayList<>(
				listSubsetOfOpInConlict.size());
		for (List<ChargingOperationTask> list : listSubsetOfOpInConlict) {
			Set<RouteI> setRoutesInConflict = new HashSet<>();
			for (ChargingOperationTask op : list) {
				setRoutesInConflict.add(mapOpRoute.get(op));
			}
			listSetRoutesInConflict.add(setRoutesInConflict);
		}
		return listSetRoutesInConflict;
	}

	/**
	 * Same per-station split and joining as the plain version, but each station runs
	 * separateFixedPart instead.
	 */
	public List<List<ChargingOperationTask>> getListOfSubsetofOperationsInConflictFixedPart(
			List<ChargingOperationTask> listChargingOperations) {
		final int nbCSs = mInstance.getNbCSs();

		final List<ChargingOperationTask>[] operationsAtCS = sortOperationPerCS(
				listChargingOperations);

		final int[] capacityCSs = mInstance.getCapacityCSs();

		List<List<ChargingOperationTask>> listAllSubsetOpInConflict = new ArrayList<>();
		for (int i = 0; i < nbCSs; ++i) {
			final List<List<ChargingOperationTask>> listSubsetOpInConflict = mCheckCSArray[i]
					.separateFixedPart(operationsAtCS[i], capacityCSs[i]);
			listAllSubsetOpInConflict.addAll(listSubsetOpInConflict);
		}
		return listAllSubsetOpInConflict;
	}

	/**
	 * Union of routes over the fixed-part conflict subsets; a route appears once however many
	 * subsets hold its operations.
	 */
	public Set<RouteI> getSetOfRoutesInConflictFixedPart(
			List<ChargingOperationTask> listChargingOperations,
			HashMap<ChargingOperationTask, RouteI> mapOpRoute) {
		final List<List<ChargingOperationTask>> listSubsetOfOpInConlict = getListOfSubsetofOperationsInConflictFixedPart(
				listChargingOperations);
		Set<RouteI> setRoutesInConflict = new HashSet<>();
		for (List<ChargingOperationTask> list : listSubsetOfOpInConlict) {
			for (ChargingOperationTask op : list) {
				setRoutesInConflict.add(mapOpRoute.get(op));
			}
		}
		return setRoutesInConflict;
	}

	/**
	 * One route set per fixed-part conflict subset, in the same order as the subsets.
	 */
	public List<Set<RouteI>> getListSetOfRoutesInConflictFixedPart(
			List<ChargingOperationTask> listChargingOperations,
			HashMap<ChargingOperationTask, RouteI> mapOpRoute) {
		final List<List<ChargingOperationTask>> listSubsetOfOpInConlict = getListOfSubsetofOperationsInConflictFixedPart(
				listChargingOperations);
		List<Set<RouteI>> listSetRoutesInConflict = new ArrayList<>(
				listSubsetOfOpInConlict.size());
		for (List<ChargingOperationTask> list : listSubsetOfOpInConlict) {
			Set<RouteI> setRoutesInConflict = new HashSet<>();
			for (ChargingOperationTask op : list) {
				setRoutesInConflict.add(mapOpRoute.get(op));
			}
			listSetRoutesInConflict.add(setRoutesInConflict);
		}
		return listSetRoutesInConflict;
	}

	/**
	 * Same split and joining again, with each station running separateEnergeticReasoning.
	 */
	public List<List<ChargingOperationTask>> getListOfSubsetofOperationsInConflictEnergeticReasoning(
			List<ChargingOperationTask> listChargingOperations) {
		final int nbCSs = mInstance.getNbCSs();

		final List<ChargingOperationTask>[] operationsAtCS = sortOperationPerCS(
				listChargingOperations);

		final int[] capacityCSs = mInstance.getCapacityCSs();

		List<List<ChargingOperationTask>> listAllSubsetOpInConflict = new ArrayList<>();
		for (int i = 0; i < nbCSs; ++i) {
			final List<List<ChargingOperationTask>> listSubsetOpInConflict = mCheckCSArray[i]
					.separateEnergeticReasoning(operationsAtCS[i],
							capacityCSs[i]);
			listAllSubsetOpInConflict.addAll(listSubsetOpInConflict);
		}
		return listAllSubsetOpInConflict;
	}

	/**
	 * Union of routes over the energetic-reasoning conflict subsets.
	 */
	public Set<RouteI> getSetOfRoutesInConflictEnergeticReasoning(
			List<ChargingOperationTask> listChargingOperations,
			HashMap<ChargingOperationTask, RouteI> mapOpRoute) {
		final List<List<ChargingOperationTask>> listSubsetOfOpInConlict = getListOfSubsetofOperationsInConflictEnergeticReasoning(
				listChargingOperations);
		Set<RouteI> setRoutesInConflict = new HashSet<>();
		for (List<ChargingOperationTask> list : listSubsetOfOpInConlict) {
			for (ChargingOperationTask op : list) {
				setRoutesInConflict.add(mapOpRoute.get(op));
			}
		}
		return setRoutesInConflict;
	}

	/**
	 * One route set per energetic-reasoning conflict subset, in subset order.
	 */
	public List<Set<RouteI>> getListSetOfRoutesInConflictEnergeticReasoning(
			List<ChargingOperationTask> listChargingOperations,
			HashMap<ChargingOperationTask, RouteI> mapOpRoute) {
		final List<List<ChargingOperationTask>> listSubsetOfOpInConlict = getListOfSubsetofOperationsInConflictEnergeticReasoning(
				listChargingOperations);
		List<Set<RouteI>> listSetRoutesInConflict = new ArrayList<>(
				listSubsetOfOpInConlict.size());
		for (List<ChargingOperationTask> list : listSubsetOfOpInConlict) {
			Set<RouteI> setRoutesInConflict = new HashSet<>();
			for (ChargingOperationTask op : list) {
				setRoutesInConflict.add(mapOpRoute.get(op));
			}
			listSetRoutesInConflict.add(setRoutesInConflict);
		}
		return listSetRoutesInConflict;
	}

	/**
	 * Stops at the first station its checker reports as infeasible, so later stations are not
	 * checked; returns true when the instance has no stations.
	 */
	public boolean isFeasible(List<ChargingOperationTask> operations) {
		final int nbCSs = mInstance.getNbCSs();

		final List<ChargingOperationTask>[] operationsAtCS = sortOperationPerCS(
				operations);

		final int[] capacityCSs = mInstance.getCapacityCSs();

		for (int i = 0; i < nbCSs; ++i) {
			boolean feasible = mCheckCSArray[i].isFeasible(operationsAtCS[i],
					capacityCSs[i]);
			if (!feasible) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same early exit as isFeasible, but each station runs the fixed-part test.
	 */
	public boolean isFeasibleFixedPart(List<ChargingOperationTask> operations) {
		final int nbCSs = mInstance.getNbCSs();

		final List<ChargingOperationTask>[] operationsAtCS = sortOperationPerCS(
				operations);

		final int[] capacityCSs = mInstance.getCapacityCSs();

		for (int i = 0; i < nbCSs; ++i) {
			boolean feasible = mCheckCSArray[i].isFeasibleFixedPart(
					operationsAtCS[i], capacityCSs[i]);
			if (!feasible) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same early exit, but each station runs the energetic-reasoning test.
	 */
	public boolean isFeasibleEnergeticReasoning(
			List<ChargingOperationTask> operations) {
		final int nbCSs = mInstance.getNbCSs();

		final List<ChargingOperationTask>[] operationsAtCS = sortOperationPerCS(
				operations);

		final int[] capacityCSs = mInstance.getCapacityCSs();

		for (int i = 0; i < nbCSs; ++i) {
			boolean feasible = mCheckCSArray[i].isFeasibleEnergeticReasoning(
					operationsAtCS[i], capacityCSs[i]);
			if (!feasible) {
				return false;
			}
		}
		return true;
	}

	// groups the operations by the local ID of their charging station
	@SuppressWarnings("unchecked")
	private List<ChargingOperationTask>[] sortOperationPerCS(
			List<ChargingOperationTask> operations) {

		final int nbCSs = mInstance.getNbCSs();

		// Java does not allow a generic array to be created, which is why a raw array is used here
		// with the unchecked warning suppressed.
		List<ChargingOperationTask>[] operationsAtCS = new List[nbCSs];

		for (int i = 0; i < nbCSs; ++i) {
			operationsAtCS[i] = new ArrayList<ChargingOperationTask>();
		}

		for (ChargingOperationTask operation : operations) {
			// Each operation's node must map to a local ID in [0, nbCSs), or the add below throws
			// ArrayIndexOutOfBoundsException; each bucket keeps the input order.
			int localCSID = mInstance.getLocalCSID(operation.getNode());
			operationsAtCS[localCSID].add(operation);
		}

		return operationsAtCS;
	}
}
