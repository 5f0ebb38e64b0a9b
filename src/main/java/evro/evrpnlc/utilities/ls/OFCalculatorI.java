package evro.evrpnlc.utilities.ls;

/**
 * Objective function calculator for ILS.
 * <p>
 * To use this interface, you should implement the method {@link OFCalculatorI#calcOF calcOF}.
 * 
 */
public interface OFCalculatorI {

	/**
	 * Method used to calculate the objective function of a solution.
	 * 
	 * @param instance
	 *            The problem instance to tackle.
	 * @param solution
	 *            The solution to evaluate.
	 * @return The objective function value of the given solution.
	 */
	double calcOF(InstanceLS instance, SolutionLSI solution);
}
