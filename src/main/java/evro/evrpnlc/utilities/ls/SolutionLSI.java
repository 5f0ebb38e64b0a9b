package evro.evrpnlc.utilities.ls;

/**
 * General framework for solutions for ILS.
 * <p>
 * To use this interface, you should implement the method
 * {@link SolutionLSI#getOF getOF}.
 * <p>
 * The objective function value can be calculated using a specific objective
 * function calculator specify for the problem. See interface {@code OFCalculatorI}.
 * 
 */
public interface SolutionLSI extends Cloneable {

	/**
	 * Gets the evaluation obtained for this solution.
	 * 
	 * @return The objective function of the solution (a real number).
	 */
	double getOF();

}
