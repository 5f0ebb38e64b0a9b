/*
 * Runs a variable neighborhood descent over the neighborhoods registered with addNeighborhood,
 * which must be called at least once before localSearch. Each pass explores the current
 * neighborhood from the search solution using first improvement and keeps the result only if the
 * comparator rates it better. After an improvement found beyond the first neighborhood, the next
 * failure sends the search back to the first neighborhood instead of moving on. The search ends
 * when the index runs past the last neighborhood, or after a non-improving pass for which stop()
 * returns true.
 */
package evro.evrpnlc.utilities.ls;

import java.util.ArrayList;

public class VNDCycling extends LocalSearchAlgorithmA {

	private static final boolean OUTPUT = false;

	protected ArrayList<NeighborhoodA> N = null;

	protected SolutionLSI neighborSol;
	protected SolutionLSI searchSol;
	protected SolutionLSI localOptimum;
	protected NeighborhoodA n;
	protected int k;

	public VNDCycling(InstanceLS instance, OptimizationCriterion criterion,
			long maxRunTime, int maxIterations) {
		super(instance, criterion, maxRunTime, maxIterations);
	}

	public VNDCycling(InstanceLS instance, OptimizationCriterion criterion,
			SolutionLSComparatorI comparator, long maxRunTime, int maxIterations) {
		super(instance, criterion, comparator, maxRunTime, maxIterations);
	}

	public VNDCycling(InstanceLS instance, OptimizationCriterion criterion,
			SolutionLSComparatorI comparator) {
		super(instance, criterion, comparator);
	}

	public VNDCycling(InstanceLS instance, OptimizationCriterion criterion) {
		super(instance, criterion);
	}

	public void addNeighborhood(NeighborhoodA n) {
		if (N == null) {
			N = new ArrayList<NeighborhoodA>();
		}
		N.add(n);
	}

	@Override
	public SolutionLSI localSearch() {
		// The start solution is both the search point and the best solution so far, so the first
		// comparison is made against it.
		searchSol = initSolutionLS;
		localOptimum = searchSol;
		n = null;
		k = 0;
		callback(LSCallback.BEGIN);
		boolean improve;
		boolean comeBackToFirst = false;
		do {
			// Reaching one past the last neighborhood means none of them improved in turn, so the
			// current optimum is returned.
			if (k >= N.size()) {
				callback(LSCallback.END);
				return localOptimum;
			}
			callback(LSCallback.ITERATION_BEGINS);
			n = getNeighborhood(k);
			System.out.println(new StringBuilder().append("Neighborhood -> ").append(n.getClass().getSimpleName()).toString());
			improve = false;
			neighborSol = n.explore(searchSol, NeighborhoodA.ExplorationStrategy.FIRST_IMPROVEMENT, nbIterations);
			callback(LSCallback.NEIGHBORHOOD_EXPLORED);
			if (comparator.compare(neighborSol, localOptimum) == SolutionLSComparatorI.Result.BETTER) {
				searchSol = neighborSol;
				localOptimum = searchSol;
				improve = true;
				callback(LSCallback.IMPROVING_SOLUTION_FOUND);
				callback(LSCallback.SEARCH_SOLUTION_CHANGED);
				// An improvement does not change k, so the same neighborhood is explored again
				// from the new solution.
				if (k != 0) {
					comeBackToFirst = true;
				}
			} else {
				// For example, with three neighborhoods, an improvement at k=1 sets the flag, k=1
				// is explored again, and when that fails k goes to 0 rather than to 2.
				if (comeBackToFirst) {
					k = 0;
					comeBackToFirst = false;
				}
				else {
					k++;
				}
				callback(LSCallback.NEIGHBORHOOD_CHANGED);
			}
			callback(LSCallback.ITERATION_COMPLETED);
		} while (improve || (!stop()));
		return localOptimum;
	}

	protected NeighborhoodA getNeighborhood(int idx) {
		return N.get(idx);
	}

	@Override
	public void callback(LSCallback callback) {
		// Only ITERATION_COMPLETED changes state, raising the counter that is passed to explore;
		// falling into the empty default does nothing.
		switch (callback) {
		case ITERATION_COMPLETED:
			nbIterations++;
		default:
		}
	}
}
