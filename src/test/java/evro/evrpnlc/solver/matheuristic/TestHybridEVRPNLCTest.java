/*
 * Runs the matheuristic as its command-line entry point and then directly, and checks what it
 * prints and writes. The first test swaps System.out for a buffer, reads the printed objective,
 * then parses the written solution file back and rechecks its feasibility and objective against
 * the instance. The second test expects an unknown -v value to be refused. The third test
 * initializes the parameter readers itself, since main is not run. It then checks the CSV row that
 * an ILSStatsCollector writes during solve.
 */
package evro.evrpnlc.solver.matheuristic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.GlobalParametersReader;
import evro.evrpnlc.checker.ConstraintHandlerFactory;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.evaluator.EvaluationDelegatesFactory;
import evro.evrpnlc.io.InstanceParser;
import evro.evrpnlc.io.ParserVRPREPNew;
import evro.evrpnlc.io.WriterVRPREP;
import evro.evrpnlc.solver.assemblingBenders.SubProblemVersion;
import evro.evrpnlc.solver.lsSMD.utilities.ILSStatsCollector;
import evro.evrpnlc.utilities.benders.base.BendersParametersFactory;

/**
 * The matheuristic as started from the command line, on examples/tiny.xml where the routes of customers 1
 * and 2 both charge at station 4 at time 2.5 unless one of them moves.
 */
class TestHybridEVRPNLCTest {

	/**
	 * Both parameter files travel in one -p argument, joined by "--".
	 */
	private static final String PARAMETERS = "-p=src/main/resources/config/globalParameters.xml--src/main/resources/config/matheuristicParameters.xml";

	@Test
	void writtenSolutionKeepsACapacityOfOneAndItsObjective() throws Exception {
		// The real stream is kept so the finally block can restore it; a throwing main would
		// otherwise leave later tests printing into the buffer.
		final PrintStream out = System.out;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush pushes every println into the buffer before toString reads it.
		System.setOut(new PrintStream(buffer, true));
		try {
			TestHybridEVRPNLC.main(new String[] { PARAMETERS, "-i=examples/tiny.xml", "-c=1", "-v=2", "-s=3", "-t=77", "-w" });
		} finally {
			System.setOut(out);
		}
		final String printed = buffer.toString();
		assertTrue(printed.contains("Feasible = true"), printed);
		// (?m) lets ^ and $ match at each line, so the OF line is found anywhere in the output;
		// \S+ captures the number exactly as printed.
		final Matcher of = Pattern.compile("(?m)^OF = (\\S+)$").matcher(printed);
		assertTrue(of.find(), printed);

		final InstanceEVRPNLC instance = new InstanceParser().read("examples/tiny.xml");
		// Sets the station capacity to 1, the value passed as -c, so the deep check judges the
		// solution under the same limit the solver used.
		instance.setCSCapacity(1);
		// The file name carries the -t, -v and -c values and the instance name given to main
		// above.
		final SolutionI written = new ParserVRPREPNew().readSolution(GlobalParameters.SOLUTIONS_FOLDER + "solMatheuristic_t77_v2_tiny_C1.xml");
		assertEquals(3, written.getNbRoutes());
		assertTrue(ConstraintHandlerFactory.newSolutionConstraintHandler().checkConstraintsDeep(written, instance, true));
		// The recomputed cost must match the printed OF within 1e-6, so the file and the console
		// describe the same solution.
		assertEquals(Double.parseDouble(of.group(1)), EvaluationDelegatesFactory.newEvaluationDelegates().evaluate(written, instance), 1e-6);
	}

	@Test
	void unknownSubProblemVersionIsRefused() {
		// -v=2 is accepted in the first test; 5 must throw before any solving.
		assertThrows(IllegalArgumentException.class,
				() -> TestHybridEVRPNLC.main(new String[] { PARAMETERS, "-i=examples/tiny.xml", "-v=5" }));
	}

	@Test
	void statisticsCollectorCountsEachEvaluatedMoveInItsColumn(@TempDir Path dir) throws Exception {
		// Without main, the three readers are initialized here, before the solver and the
		// MatheuristicParameters values below are used.
		BendersParametersFactory.initialize("/config/bendersParameters.xml");
		GlobalParametersReader.initialize("src/main/resources/config/globalParameters.xml");
		MatheuristicParametersReader.initialize("src/main/resources/config/matheuristicParameters.xml");
		// Under @TempDir, JUnit deletes the CSV after the test.
		final String file = dir.resolve("ils.csv").toString();
		new HybridEVRPNLC(EvaluationDelegatesFactory.newEvaluationDelegates(), ConstraintHandlerFactory.newSolutionConstraintHandler(),
				null, null, null, new WriterVRPREP(), Integer.MAX_VALUE, SubProblemVersion.Strategy3)
				.solve(new InstanceParser().read("examples/small.xml"), MatheuristicParameters.TIMELIMIT, 1, MatheuristicParameters.NB_ITERATIONS,
						MatheuristicParameters.NB_ITERATIONS_CALL_CUTALGO, MatheuristicParameters.TMAX_DECAY, MatheuristicParameters.TMAX_MIN_PERC,
						MatheuristicParameters.TIMELIMIT_CUTALGO_ALL, SubProblemVersion.Strategy3, MatheuristicParameters.TIMELIMIT_CUTALGO_SP,
						false, false, MatheuristicParameters.ADD_ROUTES_1CUSTOMER, null, null, null, new ILSStatsCollector(file, 0));
		final List<String> lines = Files.readAllLines(Path.of(file));
		final List<String> labels = List.of(lines.get(0).split(";"));
		final String[] row = lines.get(1).split(";");
		// Columns are looked up by label, so the test does not depend on their order; a missing
		// label gives index -1 and fails with an exception.
		final Function<String, Long> column = label -> Long.parseLong(row[labels.indexOf(label)]);
		// every move not evaluated in exponential time is counted once, by its kind of evaluation
		assertTrue(column.apply("mNbMoves") > 0);
		// The three evaluation counters must add up to mNbMoves.
		assertEquals(column.apply("mNbMoves"), column.apply("mNbEvalMoveCT") + column.apply("mNbEvalMoveMemory")
				+ column.apply("mNbEvalMoveApproximation"));
	}
}
