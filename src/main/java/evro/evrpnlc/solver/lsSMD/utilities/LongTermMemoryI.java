/*
 * Contract for a keyed route memory: insert, lookup of a route or its evaluation, printing, and
 * pruning by size, by force, or after the tMax limit falls or rises.
 */
package evro.evrpnlc.solver.lsSMD.utilities;

import evro.evrpnlc.solver.lsSMD.data.RouteCouple;

public interface LongTermMemoryI {

	public void insert(String ID, RouteCouple route);

	public double getEvaluation(String ID);

	public RouteCouple getRoute(String ID);

	public void printMemory();

	public void cleanMemory();

	public void cleanMemoryForce();

	public void cleanMemoryDecreaseTMax(double tMax);

	public void cleanMemoryIncreaseTMax();
}
