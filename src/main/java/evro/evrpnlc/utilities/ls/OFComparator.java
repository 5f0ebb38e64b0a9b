package evro.evrpnlc.utilities.ls;

/**
 * Default Comparator for ILS structure.
 * 
 */
public class OFComparator implements SolutionLSComparatorI {
	private OptimizationCriterion criterion = null;

	/**
	 * Generic constructor.
	 * 
	 * @param criterion
	 *            {@code MINIMIZATION} if the sought solutions have minimum
	 *            objective function value
	 * 
	 *            {@code MAXIMIZATION} if the sought solutions have maximum
	 *            objective function value
	 */
	public OFComparator(OptimizationCriterion criterion) {
		this.criterion = criterion;
	}

	@Override
	public Result compare(SolutionLSI s1, SolutionLSI s2) {
		int comparison;
		if (s1.getOF() == s2.getOF()) {
			comparison = 0;
		} else
			comparison = s1.getOF() < s2.getOF() ? -1 : 1;

		if (comparison == 0) {// both solutions are equal
			return Result.EQUAL;
		}

		if (this.criterion == OptimizationCriterion.MINIMIZATION && comparison < 0)
			return Result.BETTER;

		if (this.criterion == OptimizationCriterion.MAXIMIZATION && comparison > 0)
			return Result.BETTER;

		return Result.WORST;
	}

}
