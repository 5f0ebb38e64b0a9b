/*
 * Caches route evaluations under string keys in a HashMap and counts lookups, hits and inserts.
 * Entries whose objective is Double.MAX_VALUE are treated as infeasible by the pruning and
 * printing code. cleanMemory prunes low-frequency entries only once the size reaches mSizeMax. The
 * two tMax methods drop entries that a changed limit invalidates, and cleanMemoryForce empties the
 * map without resetting the statistics.
 */
package evro.evrpnlc.solver.lsSMD.utilities;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.solver.lsSMD.data.RouteCouple;
import evro.evrpnlc.utilities.Maths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LongTermMemory implements LongTermMemoryI {

	private final int mSizeMax;
	private final int mNbToRemove;

	private final HashMap<String, RouteCouple> mRouteMemoryMap = new HashMap<>();

	// Statistics
	private int mNbCalls;
	private int mNbCallsWithSuccess;
	private int mNbAdds;
	private int mNbInfeasibleAdds;

	private int mNbDumps;

	public LongTermMemory(int sizeMax, int nbToRemove) {
		this.mSizeMax = sizeMax;
		this.mNbToRemove = nbToRemove;

		this.mNbCalls = 0;
		this.mNbCallsWithSuccess = 0;
		this.mNbAdds = 0;
		this.mNbInfeasibleAdds = 0;

		this.mNbDumps = 0;
	}


	@Override
	public double getEvaluation(String key) {
		RouteCouple route = mRouteMemoryMap.get(key);
		// Returns -1 for a missing key and does not touch the call statistics, unlike getRoute.
		if (route == null)
			return -1;
		return route.getOF();
	}

	@Override
	public RouteCouple getRoute(String key) {
		RouteCouple route = mRouteMemoryMap.get(key);
		if (route != null)
			mNbCallsWithSuccess++;
		mNbCalls++;
		return route;

	}

	@Override
	public void insert(String key, RouteCouple route) {
		// Keys may be inserted only once; callers must check with getRoute or getEvaluation first
		// or face an IllegalStateException.
		if (mRouteMemoryMap.containsKey(key))
			throw new IllegalStateException();

		// A route equal to the empty couple is counted as an infeasible add but is still stored.
		if (route.equals(RouteCouple.emptyCouple)) {
			mNbInfeasibleAdds++;
		}

		mNbAdds++;
		this.mRouteMemoryMap.put(key, route);
	}

	@Override
	public void cleanMemory() {
		if (mRouteMemoryMap.size() < mSizeMax)
			return;

		mNbDumps++;

		List<Integer> frequencyList = new ArrayList<>();
		for (Iterator<Map.Entry<String, RouteCouple>> it = mRouteMemoryMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, RouteCouple> entry = it.next();
			frequencyList.add(entry.getValue().getFrequency());
		}

		Collections.sort(frequencyList);
		// Every entry with frequency at or below the value at sorted index mNbToRemove is removed.
		// Ties can therefore remove extra entries: frequencies 1,1,2,2,5 with mNbToRemove 2 give
		// limit 2 and remove four entries. mNbToRemove must be below the map size or get throws.
		final int limit = frequencyList.get(mNbToRemove);

		// Second pass on the memory, removing solutions
		for (Iterator<Map.Entry<String, RouteCouple>> it = mRouteMemoryMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, RouteCouple> entry = it.next();
			if (entry.getValue().getFrequency() <= limit) {
				it.remove();
			}
		}

	}

	@Override
	public void cleanMemoryDecreaseTMax(double tMax) {
		for (Iterator<Map.Entry<String, RouteCouple>> it = mRouteMemoryMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, RouteCouple> entry = it.next();
			// Infeasible entries are kept; a feasible entry goes only when its objective exceeds
			// tMax by more than DECIMAL_PRECISION.
			if (entry.getValue().getOF() != Double.MAX_VALUE
					&& entry.getValue().getOF() > tMax + GlobalParameters.DECIMAL_PRECISION) {
				it.remove();
			}
		}

	}

	@Override
	public void cleanMemoryIncreaseTMax() {
		for (Iterator<Map.Entry<String, RouteCouple>> it = mRouteMemoryMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, RouteCouple> entry = it.next();
			// Removes only the infeasible entries, leaving feasible ones with any objective.
			if (entry.getValue().getOF() == Double.MAX_VALUE) {
				it.remove();
			}
		}

	}

	@Override
	public void cleanMemoryForce() {
		this.mRouteMemoryMap.clear();
	}

	@Override
	public void printMemory() {
		System.out.println("------>>>>>>> LONG TERM MEMORY <<<<<<<<---------");
		System.out.println("Memory size = " + this.mRouteMemoryMap.size());
		int nbInfeasible = 0;
		for (Iterator<Map.Entry<String, RouteCouple>> it = mRouteMemoryMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, RouteCouple> entry = it.next();
			if (entry.getValue().getOF() == Double.MAX_VALUE) {
				nbInfeasible++;
			}
		}

		// With an empty map this divides 0 by 0, giving NaN before Maths.floor.
		System.out.println("% Infeasibility = " + Maths.floor(nbInfeasible * 100.0 / this.mRouteMemoryMap.size(), 2));
	}


	public int getNbSolPutInMemory() {
		return this.mNbAdds;
	}

	public int getNbInfSolPutInMemory() {
		return this.mNbInfeasibleAdds;
	}

	public int getNbCallsToMemory() {
		return this.mNbCalls;
	}

	public int getNbCallsToMemoryWithSuccess() {
		return this.mNbCallsWithSuccess;
	}

	public int getNbDumps() {
		return this.mNbDumps;
	}
}
