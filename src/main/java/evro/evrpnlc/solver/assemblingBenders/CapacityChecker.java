/*
 * Groups charging operations by charging station and hands each station's list and capacity to
 * that station's own CapacityCheckerCSI. There are three checking modes: full, fixed part, and
 * energetic reasoning. Each mode has a feasibility test that returns false at the first failing
 * station. Each mode also has a separation call that gathers the conflicting operation subsets
 * from all stations into ResultOPConflict objects. The route-level methods turn every subset into
 * a set of routes through mapOpRoute. They return SubProblemResultEmpty when nothing conflicts,
 * and otherwise a SubProblemResult1 built from two parallel lists: the route sets and their
 * capacities. The per-station checkers are built once and reused, while the grouping of operations
 * is rebuilt on every call.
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

public class CapacityChecker {

    /**
     * One checker per station, indexed by local CS ID, so the entry at i is always paired with
     * capacityCSs[i] and operationsAtCS[i].
     */
    private CapacityCheckerCSI[] mCheckCSArray;

    private InstanceEVRPNLC mInstance;

    public CapacityChecker(InstanceEVRPNLC instance) {
        mInstance = instance;
        int nbCSs = instance.getNbCSs();
        // The array length matches getNbCSs so that the indices produced by sortOperationPerCS
        // line up with it; every slot is filled with a CapacityCheckerCSProcedure.
        mCheckCSArray = new CapacityCheckerCSProcedure[nbCSs];
        for (int i = 0; i < nbCSs; i++) {
            mCheckCSArray[i] = new CapacityCheckerCSProcedure();
        }
    }

    /**
     * Get the list of subsets of operations in conflict for a global problem.
     * @param listChargingOperations : List of charging operations
     */
    public List<ResultOPConflict> getListOfSubsetofOperationsInConflict(List<ChargingOperationTask> listChargingOperations) {
        int nbCSs = mInstance.getNbCSs();
        List<ChargingOperationTask>[] operationsAtCS = sortOperationPerCS(listChargingOperations);
        int[] capacityCSs = mInstance.getCapacityCSs();

        List<ResultOPConflict> listAllSubsetOpInConflict = new ArrayList<>();

        // Every station is visited, including those with no operations, which receive an empty
        // list.
        for (int i = 0; i < nbCSs; i++) {
            List<List<ChargingOperationTask>> listSubsetOpInConflict = mCheckCSArray[i].separate(operationsAtCS[i], capacityCSs[i]);
            for (List<ChargingOperationTask> list : listSubsetOpInConflict) {
                // Each subset is tagged with the capacity of the station where it was found, so
                // later steps do not need to know which station that was.
                listAllSubsetOpInConflict.add(new ResultOPConflict(list, capacityCSs[i]));
            }
        }

        return listAllSubsetOpInConflict;
    }

    /**
     * Runs the full separation and converts each conflicting subset of operations into the set of
     * routes that perform those operations.
     */
    public SubProblemResult getListSetOfRoutesInConflict(List<ChargingOperationTask> listChargingOperations, HashMap<ChargingOperationTask, RouteI> mapOpRoute) {
        List<ResultOPConflict> listResult = getListOfSubsetofOperationsInConflict(listChargingOperations);

        // No subsets of operations in conflict -> feasible subproblem
        if (listResult.isEmpty()) {
            return new SubProblemResultEmpty();
        }

        // Get associated Benders cuts
        List<Set<RouteI>> listSetRoutesInConflict = new ArrayList<>(listResult.size());
        List<Integer> listCapacity = new ArrayList<>(listResult.size());
        for (ResultOPConflict result : listResult) {
            // A set is used so that a route with several operations in the same subset appears
            // once. For example, two operations of route A and one of route B give the set {A, B}
            // of size 2.
            Set<RouteI> setRoutesInConflict = new HashSet<>();
            for (ChargingOperationTask op : result.list) {
                setRoutesInConflict.add(mapOpRoute.get(op));
            }
            listSetRoutesInConflict.add(setRoutesInConflict);
            // The capacity is added at the same index as its route set, so both lists stay
            // parallel for SubProblemResult1.
            listCapacity.add(result.capacity);
        }

        return new SubProblemResult1(listSetRoutesInConflict, listCapacity);
    }

    /**
     * Get the list of subsets of operations for which the fixed part is in conflict.
     * @param listChargingOperations: List of charging operations
     */
    public List<ResultOPConflict> getListOfSubsetofOperationsInConflictFixedPart(List<ChargingOperationTask> listChargingOperations) {
        int nbCSs = mInstance.getNbCSs();
        List<ChargingOperationTask>[] operationsAtCS = sortOperationPerCS(listChargingOperations);
        int[] capacityCSs = mInstance.getCapacityCSs();

        List<ResultOPConflict> listAllSubsetOpInConflict = new ArrayList<>();

        for (int i = 0; i < nbCSs; i++) {
            List<List<ChargingOperationTask>> listSubsetOpInConflict = mCheckCSArray[i].separateFixedPart(operationsAtCS[i], capacityCSs[i]);
            for (List<ChargingOperationTask> list : listSubsetOpInConflict) {
                listAllSubsetOpInConflict.add(new ResultOPConflict(list, capacityCSs[i]));
            }
        }

        return listAllSubsetOpInConflict;
    }

    /**
     * Same conversion to route sets as the full variant, but it starts from the fixed-part
     * separation.
     */
    public SubProblemResult getListSetOfRoutesInConflictFixedPart(List<ChargingOperationTask> listChargingOperations, HashMap<ChargingOperationTask, RouteI> mapOpRoute) {
        List<ResultOPConflict> listResult = getListOfSubsetofOperationsInConflictFixedPart(listChargingOperations);

        // No subsets of operations in conflict -> feasible subproblem
        if (listResult.isEmpty()) {
            return new SubProblemResultEmpty();
        }

        // Get associated Benders cuts
        List<Set<RouteI>> listSetRoutesInConflict = new ArrayList<>(listResult.size());
        List<Integer> listCapacity = new ArrayList<>(listResult.size());
        for (ResultOPConflict result : listResult) {
            Set<RouteI> setRoutesInConflict = new HashSet<>();
            for (ChargingOperationTask op : result.list) {
                setRoutesInConflict.add(mapOpRoute.get(op));
            }
            listSetRoutesInConflict.add(setRoutesInConflict);
            listCapacity.add(result.capacity);
        }

        return new SubProblemResult1(listSetRoutesInConflict, listCapacity);
    }

    /**
     * Unlike the other two separation methods, this one stores no station capacity in its results.
     */
    public List<ResultOPConflict> getListOfSubsetofOperationsInConflictEnergeticReasoning(List<ChargingOperationTask> listChargingOperations) {
        int nbCSs = mInstance.getNbCSs();
        List<ChargingOperationTask>[] operationsAtCS = sortOperationPerCS(listChargingOperations);
        int[] capacityCSs = mInstance.getCapacityCSs();

        List<ResultOPConflict> listAllSubsetOpInConflict = new ArrayList<>();

        for (int i = 0; i < nbCSs; i++) {
            List<List<ChargingOperationTask>> listSubsetOpInConflict = mCheckCSArray[i].separateEnergeticReasoning(operationsAtCS[i], capacityCSs[i]);
            for (List<ChargingOperationTask> list : listSubsetOpInConflict) {
                // The one-argument constructor sets the capacity to -1.
                listAllSubsetOpInConflict.add(new ResultOPConflict(list));
            }
        }

        return listAllSubsetOpInConflict;
    }

    public SubProblemResult getListSetOfRoutesInConflictEnergeticReasoning(List<ChargingOperationTask> listChargingOperations, HashMap<ChargingOperationTask, RouteI> mapOpRoute) {
        List<ResultOPConflict> listResult = getListOfSubsetofOperationsInConflictEnergeticReasoning(listChargingOperations);

        // No subsets of operations in conflict -> feasible subproblem
        if (listResult.isEmpty()) {
            return new SubProblemResultEmpty();
        }

        // Get the associated Benders cuts
        List<Set<RouteI>> listSetRoutesInConflict = new ArrayList<>(listResult.size());
        List<Integer> listCapacity = new ArrayList<>(listResult.size());
        for(ResultOPConflict result : listResult) {
            Set<RouteI> setRoutesInConflict = new HashSet<>();
            for (ChargingOperationTask op : result.list) {
                setRoutesInConflict.add(mapOpRoute.get(op));
            }
            listSetRoutesInConflict.add(setRoutesInConflict);
            // In this variant every capacity added is the -1 set by the one-argument
            // ResultOPConflict constructor.
            listCapacity.add(result.capacity);
        }

        return new SubProblemResult1(listSetRoutesInConflict, listCapacity);
    }


    /**
     * Check whether a schedule of charging operations at charging stations is feasible.
     * @param operations: List of charging operations
     */
    public boolean isFeasible(List<ChargingOperationTask> operations) {
        int nbCSs = mInstance.getNbCSs();
        List<ChargingOperationTask>[] operationsAtCS = sortOperationPerCS(operations);
        int[] capacityCSs = mInstance.getCapacityCSs();
        // Stops at the first station whose checker reports infeasibility, so later stations are
        // not examined.
        for (int i = 0; i < nbCSs; i++) {
            boolean feasible = mCheckCSArray[i].isFeasible(operationsAtCS[i], capacityCSs[i]);
            if (!feasible) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check whether the fixed part of the schedule of charging operations at charging stations is feasible.
     * @param operations: List of charging operations
     */
    public boolean isFeasibleFixedPart(List<ChargingOperationTask> operations) {
        int nbCSs = mInstance.getNbCSs();
        List<ChargingOperationTask>[] operationsAtCS = sortOperationPerCS(operations);
        int[] capacityCSs = mInstance.getCapacityCSs();
        for (int i = 0; i < nbCSs; i++) {
            // Same early exit as isFeasible, but each station is checked with the fixed-part test.
            boolean feasible = mCheckCSArray[i].isFeasibleFixedPart(operationsAtCS[i], capacityCSs[i]);
            if (!feasible) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check with energetic reasoning whether a schedule of charging operations at charging stations is feasible.
     * @param operations: List of charging operations
     */
    public boolean isFeasibleEnergeticReasoning(List<ChargingOperationTask> operations) {
        int nbCSs = mInstance.getNbCSs();
        List<ChargingOperationTask>[] operationsAtCS = sortOperationPerCS(operations);
        int[] capacityCSs = mInstance.getCapacityCSs();
        for (int i = 0; i < nbCSs; i++) {
            // Same early exit, using the energetic reasoning test for each station.
            boolean feasible = mCheckCSArray[i].isFeasibleEnergeticReasoning(operationsAtCS[i], capacityCSs[i]);
            if (!feasible) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sort the list of operations per charging station.
     * @param operations : List of charging operations
     */
    private List<ChargingOperationTask>[] sortOperationPerCS(List<ChargingOperationTask> operations) {
        int nbCSs = mInstance.getNbCSs();
        // Raw array creation, because Java cannot create arrays of a generic type. Each slot is
        // then filled with its own ArrayList so that stations without operations hold an empty
        // list instead of null.
        List<ChargingOperationTask>[] operationsAtCS = new List[nbCSs];
        for (int i = 0; i < nbCSs; i++) {
            operationsAtCS[i] = new ArrayList<>();
        }

        for (ChargingOperationTask operation : operations) {
            // The local CS ID of the operation's node must lie in [0, nbCSs), or the array index
            // fails. Within each station's list, operations keep the order they had in the input
            // list.
            int localCSID = mInstance.getLocalCSID(operation.getNode());
            operationsAtCS[localCSID].add(operation);
        }

        return operationsAtCS;
    }


    /**
     * Pairs one conflicting subset of operations with the capacity of its station. As an inner
     * class, each instance also keeps a reference to the CapacityChecker that created it.
     */
    public class ResultOPConflict {

        final List<ChargingOperationTask> list;

        final int capacity;

        public ResultOPConflict(List<ChargingOperationTask> list, int capacity) {
            this.list = list;
            this.capacity = capacity;
        }

        public ResultOPConflict(List<ChargingOperationTask> list) {
            this.list = list;
            // The value -1 marks a result that carries no station capacity.
            this.capacity = -1;
        }
    }


}
