package evro.evrpnlc.utilities.ls;

/**
 * Defines the contract used to compare two solutions.
 * <p>
 * Each kind of solution should provide its implementation of the method {@link SolutionLSComparatorI#compare compare}.
 * 
 */
public interface SolutionLSComparatorI {

	enum Result {
		BETTER, WORST, EQUAL
	};

	/**
	 * Compares the two distinct given solutions.
	 * 
	 * @return {@code BETTER} if {@code s1} is better than {@code s2},
	 *         {@code EQUAL} if they are equivalent, {@code WORST} otherwise.
	 */
	Result compare(SolutionLSI s1, SolutionLSI s2);
}
