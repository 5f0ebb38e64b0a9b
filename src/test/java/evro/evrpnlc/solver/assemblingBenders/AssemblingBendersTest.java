/*
 * Checks AssemblingBenders on examples/tiny.xml, with a pool of routes the labeling algorithm has
 * made charge-feasible. pool turns customer sequences into routes and stores each route's
 * evaluated cost. cheapestCombination finds the best cost by brute force as a reference. solve
 * runs the assembly with a given station capacity and subproblem version and writes its statistics
 * to stats.csv in a per-test temporary directory. The constraint handler then checks each
 * assembled solution, including cases where a station capacity of 1 forces routes to be
 * rescheduled.
 */
package evro.evrpnlc.solver.assemblingBenders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.checker.ConstraintHandler;
import evro.evrpnlc.checker.ConstraintHandlerFactory;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.evaluator.EvaluationDelegatesFactory;
import evro.evrpnlc.evaluator.EvaluationDelegatesI;
import evro.evrpnlc.io.InstanceParser;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPLabelingAlgoLS;

/**
 * The Benders assembly on examples/tiny.xml, from a pool of routes charged by the labeling algorithm.
 */
class AssemblingBendersTest {

	private final InstanceEVRPNLC mInstance = new InstanceParser().read("examples/tiny.xml");
	private final EvaluationDelegatesI mEvaluator = EvaluationDelegatesFactory.newEvaluationDelegates();
	private final ConstraintHandler mHandler = ConstraintHandlerFactory.newSolutionConstraintHandler();

	/**
	 * JUnit fills this with a fresh temporary directory, where solve writes stats.csv.
	 */
	@TempDir
	Path mDir;

	/** One route per customer: those of customers 1 and 2 charge at station 4 at the same time */
	static final int[][] SINGLES = { { 1 }, { 2 }, { 3 } };

	/** The routes the labeling algorithm makes of the sequences of customers it can charge */
	private List<RouteI> pool(int[][] sequences) {
		final FRVCPLabelingAlgoLS algo = new FRVCPLabelingAlgoLS(mInstance);
		final List<RouteI> pool = new ArrayList<>();
		for (int[] customers : sequences) {
			final RouteArray sequence = new RouteArray();
			sequence.insert(0, 0, 0);
			for (int customer : customers) {
				sequence.insert(customer, 0, 0);
			}
			sequence.insert(0, 0, 0);
			// Returns null when a sequence cannot be charged feasibly, and such sequences are left
			// out of the pool.
			final RouteI route = algo.makeFeasible(sequence);
			if (route != null) {
				// The stored cost is what cheapestCombination adds up, so it must be set before
				// the pool is used.
				route.setOF(mEvaluator.evaluate(route, mInstance));
				pool.add(route);
			}
		}
		return pool;
	}

	/** A copy of a route waiting before its first charge */
	private RouteI waiting(RouteI route, double waitingTime) {
		final RouteArray copy = new RouteArray();
		for (int i = 0; i < route.size(); i++) {
			// Position 1 is the first node after the depot; for the routes of customers 1 and 2
			// this is station 4, so the copy waits there before charging.
			copy.insert(route.getAtPosition(i), i == 1 ? waitingTime : 0, route.getChargingAmount(i));
		}
		copy.setOF(mEvaluator.evaluate(copy, mInstance));
		return copy;
	}

	/** The cheapest set of routes of the pool visiting each customer once, by enumeration */
	private double cheapestCombination(List<RouteI> pool) {
		double best = Double.MAX_VALUE;
		// Each bitmask from 1 to 2^n - 1 picks a non-empty subset of the pool; with the 5 routes
		// of the first test this is 31 subsets.
		for (int mask = 1; mask < 1 << pool.size(); mask++) {
			final Set<Integer> visited = new HashSet<>();
			double of = 0;
			boolean partition = true;
			for (int r = 0; r < pool.size(); r++) {
				if ((mask & 1 << r) != 0) {
					of += pool.get(r).getOF();
					for (int node : pool.get(r).getRoute()) {
						// The depot and station 4 may repeat; a customer seen a second time makes
						// add return false and breaks the partition.
						partition &= node == 0 || node == 4 || visited.add(node);
					}
				}
			}
			// The subset must be a partition that covers all three customers.
			if (partition && visited.size() == 3) {
				best = Math.min(best, of);
			}
		}
		// Stays Double.MAX_VALUE when no subset covers the customers exactly once.
		return best;
	}

	private static Solution solution(List<RouteI> routes) {
		final Solution solution = new Solution();
		routes.forEach(solution::addRoute);
		return solution;
	}

	private SolutionI solve(List<RouteI> pool, int capacity, int version) {
		final String collector = new File(mDir.toFile(), "stats.csv").getPath();
		// Only the capacity and the version change between tests; the statistics rows go to the
		// collector path.
		return new AssemblingBenders(mEvaluator, mHandler).solve(mInstance, pool, 60, capacity, 0,
				SubProblemVersion.convert(version), 10, false, false, false, collector);
	}

	@Test
	void assemblesTheCheapestCombinationOfThePool() {
		final List<RouteI> pool = pool(SINGLES);
		for (RouteI route : pool(new int[][] { { 1 }, { 2 } })) {
			// Costlier copies of the routes of customers 1 and 2 that wait 0.1 first, giving the
			// master more choices than it needs.
			pool.add(waiting(route, 0.1));
		}
		// A capacity of Integer.MAX_VALUE means the station never limits the assembly.
		final SolutionI solution = solve(pool, Integer.MAX_VALUE, 3);
		assertNotNull(solution);
		assertTrue(mHandler.checkConstraintsDeep(solution, mInstance, true, GlobalParameters.PRECISION));
		assertEquals(cheapestCombination(pool), mEvaluator.evaluate(solution, mInstance), 1e-4);
	}

	@Test
	void reschedulingVersionsShiftRoutesToKeepAStationCapacityOfOne() {
		final List<RouteI> pool = pool(SINGLES);
		mInstance.setCSCapacity(1);
		// With capacity 1, the three single routes taken as they are break the rule, because
		// routes 1 and 2 charge at station 4 at the same time.
		assertFalse(mHandler.checkConstraintsDeep(solution(pool), mInstance, false, GlobalParameters.PRECISION));
		// Versions 1 to 3 must still use all three routes, shifted in time so that only one
		// vehicle charges at a time.
		for (int version = 1; version <= 3; version++) {
			final SolutionI solution = solve(pool, 1, version);
			assertNotNull(solution, "version " + version);
			assertEquals(3, solution.getNbRoutes());
			assertTrue(mHandler.checkConstraintsDeep(solution, mInstance, true, GlobalParameters.PRECISION), "version " + version);
		}
	}

	@Test
	void fixedScheduleVersionFindsNoAssemblyWhenRoutesWouldHaveToMove() throws IOException {
		final List<RouteI> pool = pool(SINGLES);
		// Version 0 with capacity 1 returns null.
		assertNull(solve(pool, 1, 0));
		// the statistics show no incumbent, whatever the master's bound
		final List<String> stats = Files.readAllLines(mDir.resolve("stats.csv"));
		final List<String> labels = List.of(stats.get(0).split(";"));
		assertEquals(Double.MAX_VALUE, Double.parseDouble(stats.get(1).split(";")[labels.indexOf("Incumbent")]));
		// With capacity 2 the routes can charge together, so version 0 finds an assembly.
		final SolutionI solution = solve(pool, 2, 0);
		assertNotNull(solution);
		assertTrue(mHandler.checkConstraintsDeep(solution, mInstance, true, GlobalParameters.PRECISION));
	}
}
