/*
 * Defines what CapacityChecker calls for a single station, passing that station's operations and
 * capacity. It has three boolean feasibility tests and three matching separation methods.
 */
package evro.evrpnlc.solver.assemblingBenders;

import evro.evrpnlc.data.ChargingOperationTask;

import java.util.List;

/**
 * Check charging station constraints for the operations.
 */
public interface CapacityCheckerCSI {

    boolean isFeasible(List<ChargingOperationTask> operations, int capacity);

    boolean isFeasibleFixedPart(List<ChargingOperationTask> operations, int capacity);

    boolean isFeasibleEnergeticReasoning(List<ChargingOperationTask> operations, int capacity);

    /**
     * Each inner list returned is one conflicting subset. CapacityChecker treats an empty outer
     * list from every station as a feasible subproblem.
     */
    List<List<ChargingOperationTask>> separate(List<ChargingOperationTask> operations, int capacity);

    List<List<ChargingOperationTask>> separateFixedPart(List<ChargingOperationTask> operations, int capacity);

    List<List<ChargingOperationTask>> separateEnergeticReasoning(List<ChargingOperationTask> operations, int capacity);
}
