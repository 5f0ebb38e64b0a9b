/*
 * Checks the feasibility rules and the evaluator against hand-built routes on examples/tiny.xml.
 * The helpers append nodes in order, each with a waiting time and an amount charged, and wrap
 * routes into a Solution. Whole solutions go through the deep check, while some tests check one
 * route at a time. The instance is read into a field, so JUnit's default per-method lifecycle
 * gives each test its own copy, and the station capacity set in one test does not carry into the
 * next.
 */
package evro.evrpnlc.checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.evaluator.EvaluationDelegatesFactory;
import evro.evrpnlc.io.InstanceParser;

/**
 * The rules on examples/tiny.xml: customers 1 and 2 need a route each, charging twice at station 4.
 */
class ConstraintsTest {

	private final InstanceEVRPNLC mInstance = new InstanceParser().read("examples/tiny.xml");

	/** 0 4 customer 4 0, charging 10 then 14.6 */
	static RouteArray farRoute(int customer, double startTime) {
		final RouteArray route = new RouteArray();
		// Each insert appends a node with its waiting time and amount charged; only the two
		// station visits here carry a charge.
		route.insert(0, 0, 0);
		route.insert(4, 0, 10);
		route.insert(customer, 0, 0);
		route.insert(4, 0, 14.6);
		route.insert(0, 0, 0);
		route.setStartTime(startTime);
		return route;
	}

	/**
	 * Builds a route that charges nothing and keeps the default start time; used for routes that
	 * need no station and for routes meant to break the charge rule.
	 */
	static RouteArray route(int... nodes) {
		final RouteArray route = new RouteArray();
		for (int node : nodes) {
			route.insert(node, 0, 0);
		}
		return route;
	}

	private Solution solution(RouteArray... routes) {
		final Solution solution = new Solution();
		for (RouteArray route : routes) {
			solution.addRoute(route);
		}
		return solution;
	}

	private boolean feasible(Constraint constraint, Solution solution) {
		// The deep check of a whole solution, always with the flag off and 6 as the last argument.
		return constraint.checkConstraintDeep(solution, mInstance, false, 6);
	}

	@Test
	void evaluatorSumsTravelServiceAndChargingTimes() {
		// travel 5 + sqrt(26), service 0.5, charging 3/48 + 7/12 then 14.6/48
		final double expected = 5 + Math.sqrt(26) + 0.5 + 3.0 / 48 + 7.0 / 12 + 14.6 / 48;
		assertEquals(expected, EvaluationDelegatesFactory.newEvaluationDelegates().evaluate(farRoute(1, 0), mInstance), 1e-9);
		// Adding the route 0 3 0 adds 4.25 to the cost, of which 0.25 is the service time of
		// customer 3.
		assertEquals(expected + 4.25, EvaluationDelegatesFactory.newEvaluationDelegates()
				.evaluate(solution(farRoute(1, 0), route(0, 3, 0)), mInstance), 1e-9);
	}

	@Test
	void customersVisitedExactlyOnce() {
		final Constraint constraint = new ConstraintCustomersVisited();
		assertTrue(feasible(constraint, solution(farRoute(1, 0), farRoute(2, 0), route(0, 3, 0))));
		// Customer 3 is left out.
		assertFalse(feasible(constraint, solution(farRoute(1, 0), farRoute(2, 0))));
		// Customer 3 is served by two routes.
		assertFalse(feasible(constraint, solution(farRoute(1, 0), farRoute(2, 0), route(0, 3, 0), route(0, 3, 0))));
		// The single-route check also catches a customer repeated within one route.
		assertFalse(constraint.checkConstraint(route(0, 3, 3, 0), mInstance, false, 6));
	}

	@Test
	void routesStartAndEndAtTheDepot() {
		final Constraint constraint = new ConstraintRouteStartEnd();
		assertTrue(constraint.checkConstraintDeep(route(0, 3, 0), mInstance, false, 6));
		// The route does not end at the depot.
		assertFalse(constraint.checkConstraintDeep(route(0, 3), mInstance, false, 6));
		// The route does not start at the depot.
		assertFalse(constraint.checkConstraintDeep(route(3, 0), mInstance, false, 6));
	}

	@Test
	void routesEndByTmaxCountingTheirStartTime() {
		final Constraint constraint = new ConstraintRouteDuration();
		final RouteArray late = route(0, 3, 0);
		// Route 0 3 0 takes 4.25, so starting at 10.75 ends at exactly the Tmax of 15, which is
		// allowed; starting at 11 ends at 15.25.
		late.setStartTime(10.75);
		assertTrue(constraint.checkConstraint(late, mInstance, false, 6));
		late.setStartTime(11);
		assertFalse(constraint.checkConstraint(late, mInstance, false, 6));
	}

	@Test
	void batteryStaysWithinItsCapacity() {
		final Constraint constraint = new ConstraintRouteCharge();
		assertTrue(constraint.checkConstraintDeep(farRoute(1, 0), mInstance, false, 6));
		// no charge: the battery runs out before the station
		assertFalse(constraint.checkConstraintDeep(route(0, 4, 1, 4, 0), mInstance, false, 6));
		// 21 left on arrival at the station: 16 more overfills the battery
		final RouteArray overcharged = route(0);
		// The battery holds 36 and the trip 0 to 4 uses 15, so 21 + 16 = 37 goes above capacity.
		overcharged.insert(4, 0, 16);
		overcharged.insert(0, 0, 0);
		assertFalse(constraint.checkConstraintDeep(overcharged, mInstance, false, 6));
	}

	@Test
	void stationCapacityCountsVehiclesChargingAtTheSameTime() {
		final Constraint constraint = new ConstraintCSCapacity();
		final Solution together = solution(farRoute(1, 0), farRoute(2, 0), route(0, 3, 0));
		// With both far routes starting at 0, both vehicles reach station 4 at 2.5 and charge
		// together.
		mInstance.setCSCapacity(1);
		assertFalse(feasible(constraint, together));
		// the second vehicle leaves once the first is done charging
		assertTrue(feasible(constraint, solution(farRoute(1, 0), farRoute(2, 0.7))));
		mInstance.setCSCapacity(2);
		assertTrue(feasible(constraint, together));
	}
}
