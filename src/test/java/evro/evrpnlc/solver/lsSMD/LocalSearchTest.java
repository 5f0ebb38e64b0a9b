/*
 * Links the local search pieces in two tests. On the tiny instance, the labeling algorithm turns a
 * depot-1-depot sequence that breaks the charge rule into a feasible route that stops at station
 * 4. On the small instance, a Clarke and Wright start solution is checked to be the same for
 * several seeds. It is then improved by a VND over four neighborhoods. One Tmax handler, labeling
 * algorithm, iteration counter, memory and comparator are shared by the generator and all the
 * neighborhoods. The end solution must keep every customer, satisfy all the constraints, cost no
 * more than the start solution, and store a cost equal to its re-evaluation.
 */
package evro.evrpnlc.solver.lsSMD;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.checker.ConstraintCustomersVisited;
import evro.evrpnlc.checker.ConstraintHandlerFactory;
import evro.evrpnlc.checker.ConstraintRouteCharge;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.evaluator.EvaluationDelegatesFactory;
import evro.evrpnlc.io.InstanceParser;
import evro.evrpnlc.solver.lsSMD.algorithm.ClarkeAndWrightSolutionGenerator;
import evro.evrpnlc.solver.lsSMD.data.SolutionComparatorEVRPNLC;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.neighborhoodsSMD.CrossExchange2;
import evro.evrpnlc.solver.lsSMD.neighborhoodsSMD.Relocate2;
import evro.evrpnlc.solver.lsSMD.neighborhoodsSMD.SMDDepotHandler;
import evro.evrpnlc.solver.lsSMD.neighborhoodsSMD.Separate;
import evro.evrpnlc.solver.lsSMD.neighborhoodsSMD.TwoOpt;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPLabelingAlgoLS;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.IterationCounter;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemory;
import evro.evrpnlc.solver.lsSMD.utilities.RouteSaver;
import evro.evrpnlc.solver.matheuristic.TMaxHandlerDecay;
import evro.evrpnlc.solver.matheuristic.VNDEVRPNLC;
import evro.evrpnlc.utilities.ls.OptimizationCriterion;
import evro.evrpnlc.utilities.randomGenerator.RandomGeneratorFactory;

/**
 * The local search pieces joined as HybridEVRPNLC joins them.
 */
class LocalSearchTest {

	private static boolean visitsEachCustomerOnce(SolutionI solution, InstanceEVRPNLC instance) {
		// The deep check on a whole solution, with the flag set and the program's precision.
		return new ConstraintCustomersVisited().checkConstraintDeep(solution, instance, true, GlobalParameters.PRECISION);
	}

	@Test
	void labelingAlgorithmMakesARouteChargeFeasible() {
		final InstanceEVRPNLC instance = new InstanceParser().read("examples/tiny.xml");
		final RouteArray sequence = new RouteArray();
		sequence.insert(0, 0, 0);
		sequence.insert(1, 0, 0);
		sequence.insert(0, 0, 0);
		final ConstraintRouteCharge charge = new ConstraintRouteCharge();
		// Without a station stop, the route 0 1 0 breaks the charge rule.
		assertFalse(charge.checkConstraint(sequence, instance, false, GlobalParameters.PRECISION));

		final RouteI route = new FRVCPLabelingAlgoLS(instance).makeFeasible(sequence);
		assertNotNull(route);
		assertTrue(route.getRoute().contains(4), route.toString());
		// The full route check, not only the charge rule, must hold on the route the labeling
		// algorithm returns.
		assertTrue(ConstraintHandlerFactory.newRouteConstraintHandler().checkConstraintsDeep(route, instance, true));
		// The stored cost must match a fresh evaluation within 1e-6.
		assertEquals(EvaluationDelegatesFactory.newEvaluationDelegates().evaluate(route, instance), route.getOF(), 1e-6);
	}

	@Test
	void clarkeAndWrightThenVNDKeepEveryCustomerAndDoNotWorsen() {
		final InstanceEVRPNLC instance = new InstanceParser().read("examples/small.xml");
		final InstanceArgs args = new InstanceArgs(instance);
		// Built with the instance Tmax as both of its first two arguments and 1. as its third, and
		// shared by the generator, the labeling algorithm and every neighborhood.
		final TMaxHandlerDecay tMaxHandler = new TMaxHandlerDecay(instance.getTmax(), instance.getTmax(), 1.);
		final FRVCPLabelingAlgoLS algo = new FRVCPLabelingAlgoLS(instance, tMaxHandler);
		final IterationCounter counter = new IterationCounter();
		final LongTermMemory memory = new LongTermMemory(3000000, 2000000);
		final SolutionComparatorEVRPNLC comparator = new SolutionComparatorEVRPNLC();

		// Seed 1 gives the reference solution, and the generator's result is cast to
		// SolutionCouple.
		final SolutionCouple start = (SolutionCouple) new ClarkeAndWrightSolutionGenerator(instance, args, tMaxHandler, algo,
				null, RandomGeneratorFactory.getFactory().newRndGenWithSeed(1), counter).genSolution();
		assertTrue(visitsEachCustomerOnce(start, instance));
		// the plain savings heuristic does not depend on the seed
		for (long seed = 2; seed <= 5; seed++) {
			final SolutionCouple other = (SolutionCouple) new ClarkeAndWrightSolutionGenerator(instance, args, tMaxHandler, algo,
					null, RandomGeneratorFactory.getFactory().newRndGenWithSeed(seed), counter).genSolution();
			// Routes are compared through their text form.
			assertEquals(start.getRoutes().toString(), other.getRoutes().toString());
		}
		assertEquals(EvaluationDelegatesFactory.newEvaluationDelegates().evaluate(start, instance), start.getOF(), 1e-6);

		final int nbRoutes = start.getNbRoutes();
		// Sized from the start solution: the number of customers, twice the number of routes, and
		// the number of routes.
		final SMDDepotHandler depotHandler = new SMDDepotHandler(instance.getNbCustomers(), 2 * nbRoutes, nbRoutes);
		final VNDEVRPNLC vnd = new VNDEVRPNLC(instance, OptimizationCriterion.MINIMIZATION, counter, 10, 1000, new RouteSaver());
		// The neighborhoods are added in this order, and all of them share the same comparator,
		// counter, memory and depot handler.
		vnd.addNeighborhood(new Relocate2(comparator, instance, args, tMaxHandler, counter, algo, memory, depotHandler, null));
		vnd.addNeighborhood(new CrossExchange2(comparator, instance, args, tMaxHandler, counter, algo, memory, depotHandler, null));
		vnd.addNeighborhood(new TwoOpt(comparator, instance, args, tMaxHandler, counter, algo, memory, depotHandler, null));
		vnd.addNeighborhood(new Separate(comparator, instance, args, tMaxHandler, counter, algo, memory, depotHandler, null));
		final SolutionCouple end = (SolutionCouple) vnd.run(start);

		// The small tolerance lets the cost match the start solution within rounding.
		assertTrue(end.getOF() <= start.getOF() + 1e-9);
		assertTrue(visitsEachCustomerOnce(end, instance));
		// Beyond the customers being visited once, every solution constraint must hold after the
		// neighborhood moves.
		assertTrue(ConstraintHandlerFactory.newSolutionConstraintHandler().checkConstraintsDeep(end, instance, true));
		assertEquals(EvaluationDelegatesFactory.newEvaluationDelegates().evaluate(end, instance), end.getOF(), 1e-6);
	}
}
