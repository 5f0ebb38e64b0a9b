package evro.evrpnlc.utilities.ls;

/**
 * General framework for Multi-Start Local Search (MSLS).
 * 
 */
public class MSLS extends LocalSearchAlgorithmA {
	private static final boolean OUTPUT = true;
	/**
	 * Underlying local search algorithm, typically variable neighborhood
	 * descent.
	 */
	protected LocalSearchAlgorithmA ls;

	protected SolutionLSGeneratorI sg;

	/**
	 * The best local optimum found so far at each iteration of
	 * Multi-Start Local Search.
	 */
	protected SolutionLSI localOptimum;

	/**
	 * The best solution corresponding on the best local optimum obtained 
	 * from the local search. 
	 * In contrast to ILS, in MSLS the LocalOptimum is not part of the new solution perturbation process.
	 */
	protected SolutionLSI searchSolution;

	/**
	 * Constructor using a time limit and an iterations limit as termination
	 * criteria, and using the provided comparator to compare solutions.
	 * 
	 * @param instance
	 *            The problem instance to tackle.
	 * 
	 * @param criterion
	 *            {@code MINIMIZATION} if the sought solutions have minimum
	 *            objective function value
	 * 
	 *            {@code MAXIMIZATION} if the sought solutions have maximum
	 *            objective function value
	 * @param comparator
	 *            Comparison function between two solutions to this problem.
	 *            Improving solutions are also better in the order defined by
	 *            this comparator, which is used to determine the best found
	 *            solution (among the local optima).
	 * @param maxRunTime
	 *            The time limit for the search in seconds.
	 * 
	 * @param maxIterations
	 *            The maximal number of iterations that can be performed.
	 * 
	 * @param sg
	 *            Generator of feasible and random solutions.
	 * @param ls
	 *            The local search to be applied at each iteration.
	 */
	public MSLS(InstanceLS instance, OptimizationCriterion criterion, SolutionLSComparatorI comparator, long maxRunTime,
			int maxIterations, SolutionLSGeneratorI sg, LocalSearchAlgorithmA ls) {
		super(instance, criterion, comparator, maxRunTime, maxIterations);
		this.sg = sg;
		this.ls = ls;
	}

	/**
	 * Constructor using a time limit and an iterations limit as termination
	 * criteria.
	 * 
	 * @param instance
	 *            The problem instance to tackle.
	 * 
	 * @param criterion
	 *            {@code MINIMIZATION} if the sought solutions have minimum
	 *            objective function value
	 * 
	 *            {@code MAXIMIZATION} if the sought solutions have maximum
	 *            objective function value
	 * 
	 * @param maxRunTime
	 *            The time limit for the search in seconds.
	 * 
	 * @param maxIterations
	 *            The maximal number of iterations that can be performed.
	 * 
	 * @param sg
	 *            Generator of feasible and random solutions.
	 * @param ls
	 *            The local search to be applied at each iteration.
	 */
	public MSLS(InstanceLS instance, OptimizationCriterion criterion, long maxRunTime, int maxIterations,
			SolutionLSGeneratorI sg, LocalSearchAlgorithmA ls) {
		super(instance, criterion, maxRunTime, maxIterations);
		this.sg = sg;
		this.ls = ls;
	}

	/**
	 * Constructor using no termination criterion (the search will run
	 * indefinitely unless its {@code stop} method is redefined).
	 * 
	 * @param instance
	 *            The problem instance to tackle.
	 * @param criterion
	 *            {@code MINIMIZATION} if the sought solutions have minimum
	 *            objective function value
	 * 
	 *            {@code MAXIMIZATION} if the sought solutions have maximum
	 *            objective function value
	 * @param comparator
	 *            To be used as the primary ordering for comparing solutions.
	 * @param sg
	 *            Generator of feasible and random solutions.
	 * @param ls
	 *            The local search to be applied at each iteration.
	 */
	public MSLS(InstanceLS instance, OptimizationCriterion criterion, SolutionLSComparatorI comparator,
			SolutionLSGeneratorI sg, LocalSearchAlgorithmA ls) {
		super(instance, criterion, comparator);
		this.sg = sg;
		this.ls = ls;
	}

	/**
	 * Constructor using no termination criterion (the search will run
	 * indefinitely unless its {@code stop} method is redefined).
	 * 
	 * @param instance
	 *            The problem instance to tackle.
	 * @param criterion
	 *            {@code MINIMIZATION} if the sought solutions have minimum
	 *            objective function value
	 * 
	 *            {@code MAXIMIZATION} if the sought solutions have maximum
	 *            objective function value
	 * @param sg
	 *            Generator of feasible and random solutions.
	 * @param ls
	 *            The local search to be applied at each iteration.
	 */
	public MSLS(InstanceLS instance, OptimizationCriterion criterion, SolutionLSGeneratorI sg,
			LocalSearchAlgorithmA ls) {
		super(instance, criterion);
		this.sg = sg;
		this.ls = ls;
	}

	/**
	 * Multi-Start Local Search (MSLS) algorithm.
	 * <p>
	 * This method runs MSLS starting from the initial solution that was given in
	 * the call of {@code run}; later iterations start from generated solutions.
	 * <p>
	 * The best local optimum found is returned.
	 * <p>
	 * The {@code stop} method is used to determine termination. It can be
	 * overridden to define an application-dependant termination criterion if necessary.
	 * <p>
	 *  
	 */
	@Override
	protected SolutionLSI localSearch() {
		
		localOptimum = null;

		localOptimum = initSolutionLS;
		
		while (!stop()) {
			
			if (nbIterations != 0) 
				initSolutionLS = sg.genSolution();//Random solution
			
			searchSolution = ls.run(initSolutionLS);

			if (comparator.compare(searchSolution, localOptimum) == SolutionLSComparatorI.Result.BETTER) {// Improving
																										// local
																										// optimum
																										// so
																										// far
				localOptimum = searchSolution;
				callback(LSCallback.IMPROVING_SOLUTION_FOUND);
				if (OUTPUT)
					System.out.println(new StringBuilder("Current best OF after ILS -> ").append(localOptimum.getOF())
							.append("\t InitialOF = ").append(initSolutionLS.getOF())
							.append("\t #IT = ").append(nbIterations).toString());
			}
			callback(LSCallback.ITERATION_COMPLETED);
		}
		return localOptimum;
	}

	@Override
	public void callback(LSCallback callback) {
		switch (callback) {
			case ITERATION_COMPLETED :
				nbIterations++;
				break;
			default : break;
		}
	}
}
