/*
 * Reads examples/tiny.xml and checks the values the parser derives from it: node types, the time
 * and energy matrices, service times, fleet limits and the piecewise charging function. The
 * remaining tests write a single solution, a pool of solutions, a single route and a list of
 * routes with WriterVRPREP into JUnit temporary directories. They then read each back with
 * ParserVRPREPNew and check that node order, waiting times, amounts charged and start times
 * survive the round trip.
 */
package evro.evrpnlc.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.NodeType;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.data.SolutionI;

class InstanceAndSolutionFilesTest {

	static final String TINY = "examples/tiny.xml";

	@Test
	void parserReadsNodesMatricesFleetAndChargingFunction() {
		final InstanceEVRPNLC instance = new InstanceParser().read(TINY);
		assertEquals("tiny", instance.getName());
		assertEquals(0, instance.getDepotID());
		assertEquals(NodeType.CUSTOMER, instance.getNode(3).getType());
		assertEquals(4, instance.getCSNodes()[0].getID());
		assertEquals(3, instance.getNbCustomers());
		// Station 4 is the first charging station, so its local index is 0.
		assertEquals(0, instance.getLocalCSID(instance.getNode(4)));
		// distance 0 -> 4 is 5: time 5 / speed 2, energy 5 * rate 3
		assertEquals(2.5, instance.getTimeMatrix()[0][4], 1e-12);
		assertEquals(15.0, instance.getEnergyMatrix()[4][0], 1e-12);
		// Indexed by node id, so the depot (0) and station 4 have no service time.
		assertArrayEquals(new double[] { 0, 0.5, 0.5, 0.25, 0 }, instance.getProcessingTimes());
		assertEquals(15.0, instance.getTmax());
		assertEquals(36.0, instance.getBatteryCapacity());
		// The breakpoints of station 4 as (time, charge) pairs: 24 charged by 0.5, and the full 36
		// by 1.5.
		assertArrayEquals(new double[][] { { 0, 0 }, { 0.5, 24 }, { 1.5, 36 } }, instance.getPiecewisePoints()[0]);
	}

	@Test
	void chargingFunctionGivesTimesAcrossSegments() {
		final InstanceEVRPNLC instance = new InstanceParser().read(TINY);
		final var cs = instance.getNode(4);
		// The slopes follow from the breakpoints: 24 / 0.5 = 48 and (36 - 24) / (1.5 - 0.5) = 12.
		assertArrayEquals(new double[] { 48, 12 }, instance.getSlope(cs));
		// A charge of exactly 24 counts in the upper segment, and so does the full battery of 36.
		assertEquals(1, instance.getSegment(cs, 24));
		assertEquals(1, instance.getSegment(cs, 36));
		// Reaching 30 takes 0.5 to reach 24, then 6 / 12 = 0.5 more, for a total of 1.0.
		assertEquals(1.0, instance.getTime(cs, 30), 1e-12);
		// 12 -> 24 at 48 per hour, then 24 -> 30 at 12 per hour
		assertEquals(0.25 + 0.5, instance.getChargingTime(cs, 12, 18), 1e-12);
		// The largest slope over the stations; tiny.xml has one station, whose fast segment
		// charges 48 per hour.
		assertEquals(48, instance.getFastestChargingSlope());
	}

	/** A route charging 6.5 at station 4 after waiting 0.125, starting at 1.75 */
	private static RouteArray chargingRoute() {
		final RouteArray route = new RouteArray();
		route.insert(0, 0, 0);
		// Position 1 waits 0.125 and then charges 6.5; these are the values read back at index 1
		// below.
		route.insert(4, 0.125, 6.5);
		route.insert(1, 0, 0);
		route.insert(0, 0, 0);
		// A non-zero start time, so the round trip shows the start time is written and read back.
		route.setStartTime(1.75);
		return route;
	}

	@Test
	void writtenSolutionIsReadBackWithChargesWaitsAndStartTimes(@TempDir Path dir) {
		final InstanceEVRPNLC instance = new InstanceParser().read(TINY);
		final Solution solution = new Solution();
		solution.addRoute(chargingRoute());
		final RouteArray route2 = new RouteArray();
		route2.insert(0, 0, 0);
		route2.insert(3, 0, 0);
		route2.insert(0, 0, 0);
		solution.addRoute(route2);
		final String file = new File(dir.toFile(), "sol.xml").getPath();
		new WriterVRPREP().write(file, instance, solution, "test");

		final SolutionI read = new ParserVRPREPNew().readSolution(file);
		assertEquals(2, read.getNbRoutes());
		final RouteI first = read.getRoutes().get(0);
		assertEquals(List.of(0, 4, 1, 0), first.getRoute());
		// Waiting time and amount charged are looked up by position in the route, and position 1
		// is station 4.
		assertEquals(0.125, first.getWaitingTime(1));
		assertEquals(6.5, first.getChargingAmount(1));
		assertEquals(1.75, first.getStartTime());
		assertEquals(List.of(0, 3, 0), read.getRoutes().get(1).getRoute());
	}

	@Test
	void writtenPoolsAndRoutesAreReadBack(@TempDir Path dir) {
		final InstanceEVRPNLC instance = new InstanceParser().read(TINY);
		final RouteArray route = chargingRoute();
		final Solution solution = new Solution();
		solution.addRoute(route);
		final WriterVRPREP writer = new WriterVRPREP();
		final String pool = new File(dir.toFile(), "pool.xml").getPath();
		// The same solution written twice, so the pool must keep both entries rather than merge
		// them.
		writer.write(pool, instance, List.<SolutionI>of(solution, solution), "test");
		final List<SolutionI> solutions = new ParserVRPREPNew().readListSolutions(pool);
		assertEquals(2, solutions.size());
		assertEquals(List.of(0, 4, 1, 0), solutions.get(1).getRoutes().get(0).getRoute());
		assertEquals(1.75, solutions.get(1).getRoutes().get(0).getStartTime());

		final String one = new File(dir.toFile(), "route.xml").getPath();
		writer.write(one, instance, route, 3);
		final RouteI readRoute = new ParserVRPREPNew().readRoute(one);
		assertEquals(List.of(0, 4, 1, 0), readRoute.getRoute());
		assertEquals(6.5, readRoute.getChargingAmount(1));

		final String routes = new File(dir.toFile(), "routes.xml").getPath();
		// A list holding the same route twice; the second copy is read to check that the waiting
		// time is kept in each entry.
		writer.write(routes, instance, List.<RouteI>of(route, route));
		final List<RouteI> readRoutes = new ParserVRPREPNew().readListRoutes(routes);
		assertEquals(2, readRoutes.size());
		assertEquals(0.125, readRoutes.get(1).getWaitingTime(1));
	}
}
