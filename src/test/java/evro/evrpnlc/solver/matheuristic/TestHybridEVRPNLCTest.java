package evro.evrpnlc.solver.matheuristic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.checker.ConstraintHandlerFactory;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.evaluator.EvaluationDelegatesFactory;
import evro.evrpnlc.io.InstanceParser;
import evro.evrpnlc.io.ParserVRPREPNew;

/**
 * The matheuristic as started from the command line, on examples/tiny.xml where the routes of customers 1
 * and 2 both charge at station 4 at time 2.5 unless one of them moves.
 */
class TestHybridEVRPNLCTest {

	private static final String PARAMETERS = "-p=src/main/resources/config/globalParameters.xml--src/main/resources/config/matheuristicParameters.xml";

	@Test
	void writtenSolutionKeepsACapacityOfOneAndItsObjective() throws Exception {
		final PrintStream out = System.out;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			TestHybridEVRPNLC.main(new String[] { PARAMETERS, "-i=examples/tiny.xml", "-c=1", "-v=2", "-s=3", "-t=77", "-w" });
		} finally {
			System.setOut(out);
		}
		final String printed = buffer.toString();
		assertTrue(printed.contains("Feasible = true"), printed);
		final Matcher of = Pattern.compile("(?m)^OF = (\\S+)$").matcher(printed);
		assertTrue(of.find(), printed);

		final InstanceEVRPNLC instance = new InstanceParser().read("examples/tiny.xml");
		instance.setCSCapacity(1);
		final SolutionI written = new ParserVRPREPNew().readSolution(GlobalParameters.SOLUTIONS_FOLDER + "solMatheuristic_t77_v2_tiny_C1.xml");
		assertEquals(3, written.getNbRoutes());
		assertTrue(ConstraintHandlerFactory.newSolutionConstraintHandler().checkConstraintsDeep(written, instance, true));
		assertEquals(Double.parseDouble(of.group(1)), EvaluationDelegatesFactory.newEvaluationDelegates().evaluate(written, instance), 1e-6);
	}

	@Test
	void unknownSubProblemVersionIsRefused() {
		assertThrows(IllegalArgumentException.class,
				() -> TestHybridEVRPNLC.main(new String[] { PARAMETERS, "-i=examples/tiny.xml", "-v=5" }));
	}
}
