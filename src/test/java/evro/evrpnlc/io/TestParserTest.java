/*
 * Runs TestParser's main on the tiny instance with a feasible solution file and an infeasible one.
 * Standard output is captured to check the printed verdict and the names of the broken
 * constraints.
 */
package evro.evrpnlc.io;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class TestParserTest {

	static String run(String... args) throws Exception {
		final PrintStream out = System.out;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// An auto-flushing stream, so everything main prints reaches the buffer before it is read.
		System.setOut(new PrintStream(buffer, true));
		try {
			TestParser.main(args);
		} finally {
			// Restores the real standard output even if main throws, so later tests print
			// normally.
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	void feasibleSolutionIsAccepted() throws Exception {
		final String printed = run("examples/tiny.xml", "examples/tiny-solution.xml");
		// The captured output doubles as the failure message, showing what was printed when a
		// check fails.
		assertTrue(printed.contains("Instance tiny"), printed);
		assertTrue(printed.contains("Feasible = true"), printed);
	}

	@Test
	void infeasibleSolutionIsRefusedWithItsViolations() throws Exception {
		final String printed = run("examples/tiny.xml", "examples/tiny-infeasible.xml");
		assertTrue(printed.contains("Feasible = false"), printed);
		assertTrue(printed.contains("ConstraintCustomersVisited violated"), printed);
		assertTrue(printed.contains("ConstraintRouteStartEnd violated"), printed);
		assertTrue(printed.contains("ConstraintRouteCharge violated"), printed);
	}
}
