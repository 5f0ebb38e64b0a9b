/*
 * Command-line check that loads an instance and a solution file and reports whether the solution
 * is feasible for that instance. It needs two arguments: the instance path first, the solution
 * path second.
 */
package evro.evrpnlc.io;

import evro.evrpnlc.checker.ConstraintHandler;
import evro.evrpnlc.checker.ConstraintHandlerFactory;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.SolutionI;

public class TestParser {

	// -------------------------------------------------------------------------

	public static void main(final String[] args) throws Exception {
		final InstanceParserI parser = new InstanceParser();
		// Fewer than two arguments make args[0] or args[1] throw ArrayIndexOutOfBoundsException.
		final InstanceEVRPNLC instance = parser.read(args[0]);
		System.out.println(instance);

		final ParserI parserSol = new ParserVRPREPNew();
		final SolutionI solution = parserSol.readSolution(args[1]);

		// The instance must be loaded before this point, because the constraint check takes it as
		// an argument.
		final ConstraintHandler handler = ConstraintHandlerFactory
				.newSolutionConstraintHandler();
		final boolean feasible = handler.checkConstraintsDeep(solution,
				instance, true);
		System.out.println("Feasible = " + feasible);
	}

	// -------------------------------------------------------------------------
}
