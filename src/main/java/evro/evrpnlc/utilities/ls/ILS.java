package evro.evrpnlc.utilities.ls;

import evro.evrpnlc.utilities.Timer;
import evro.evrpnlc.utilities.randomGenerator.RandomGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * General framework for Iterated Local Search (ILS).
 * 
 */
public class ILS extends LocalSearchAlgorithmA {
	private static final boolean OUTPUT = false;
	/**
	 * Underlying local search algorithm, typically variable neighborhood
	 * descent.
	 */
	protected LocalSearchAlgorithmA ls;

	protected List<SolutionShakerI> scList;

	/**
	 * The best local optimum found so far.
	 */
	protected SolutionLSI localOptimum;

	/**
	 * The solution obtained from the local search, to be possibly accepted to
	 * continue the search.
	 */
	protected SolutionLSI solutionLS;
	/**
	 * The solution that will be used to build the next shaken solution. At the
	 * beginning of the local search, this solution is set to the initial
	 * solution. In the course of the search, this solution is updated each time
	 * a new local optimum is found.
	 */
	protected SolutionLSI searchSolution;

	/**
	 * To determine if the initial solution obtained by shaking of the current
	 * search solution should be accepted as starting solution.
	 */
	protected ILSAcceptanceInitSolutionI mAcceptInitSol;

	/**
	 * Tracks the number of iterations performed by the local search.
	 */
	private int nbItLocalSearch;

	private final RandomGenerator mRnd;

	private final Timer mTimerShaking;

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
	 * @param ls
	 *            The local search to be applied at each iteration.
	 * 
	 * @param rnd
	 *            Random number generator.
	 */
	public ILS(InstanceLS instance, OptimizationCriterion criterion, long maxRunTime, int maxIterations,
			LocalSearchAlgorithmA ls, RandomGenerator rnd) {
		super(instance, criterion, maxRunTime, maxIterations);
		this.ls = ls;
		mRnd = rnd;
		mAcceptInitSol = new ILSAcceptanceInitSolutionDefault();
		mTimerShaking = new Timer();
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
	 * @param comparator
	 *            Comparison function between two solutions to this problem.
	 * 
	 * @param maxRunTime
	 *            The time limit for the search in seconds.
	 * 
	 * @param maxIterations
	 *            The maximal number of iterations that can be performed.
	 * 
	 * @param ls
	 *            The local search to be applied at each iteration.
	 * 
	 * @param rnd
	 *            Random number generator.
	 */
	public ILS(InstanceLS instance, OptimizationCriterion criterion, SolutionLSComparatorI comparator, long maxRunTime,
			int maxIterations, LocalSearchAlgorithmA ls, RandomGenerator rnd) {
		super(instance, criterion, comparator, maxRunTime, maxIterations);
		this.ls = ls;
		mRnd = rnd;
		mAcceptInitSol = new ILSAcceptanceInitSolutionDefault();
		mTimerShaking = new Timer();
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
	 *            Improving solutions are also better in the order defined by
	 *            this comparator, which is used to determine the best found
	 *            solution (among the local optima).
	 * @param ls
	 *            The local search to be applied at each iteration.
	 * @param rnd
	 *            Random number generator.
	 */
	public ILS(InstanceLS instance, OptimizationCriterion criterion, SolutionLSComparatorI comparator,
			LocalSearchAlgorithmA ls, RandomGenerator rnd) {
		super(instance, criterion, comparator);
		this.ls = ls;
		mRnd = rnd;
		mAcceptInitSol = new ILSAcceptanceInitSolutionDefault();
		mTimerShaking = new Timer();
	}

	/**
	 * Constructor using no termination criterion (the search will run
	 * indefinitely unless its {@code stop} method is redefined).
	 * 
	 * @param instance
	 *            The problem instance to tackle.
	 * 
	 * @param ls
	 *            The local search to be applied at each iteration.
	 * 
	 * @param rnd
	 *            Random number generator.
	 */
	public ILS(InstanceLS instance, OptimizationCriterion criterion, LocalSearchAlgorithmA ls, RandomGenerator rnd) {
		super(instance, criterion);
		this.ls = ls;
		mRnd = rnd;
		mAcceptInitSol = new ILSAcceptanceInitSolutionDefault();
		mTimerShaking = new Timer();
	}

	public void setAcceptanceInitSolChecker(ILSAcceptanceInitSolutionI acceptanceInitSol) {
		mAcceptInitSol = acceptanceInitSol;
	}

	public void addSolutionShaker(SolutionShakerI sc) {
		if (scList == null)
			scList = new ArrayList<>();
		scList.add(sc);
	}

	/**
	 * Iterated Local Search (ILS) algorithm.
	 * <p>
	 * This method runs ILS starting from the initial solution that was given in
	 * the call of {@code run}.
	 * <p>
	 * The best local optimum found is returned.
	 * <p>
	 * The {@code stop} method is used to determine termination. It can be
	 * overridden to define an application-dependant termination criterion if necessary.
	 * <p>
	 * Upon termination, this method fires the {@code END} event defined in {@link LSCallback}.
	 * <p>
	 *  
	 */
	@Override
	protected SolutionLSI localSearch() {
		int scIdx;
		nbItLocalSearch = 0;
		localOptimum = initSolutionLS;
		searchSolution = initSolutionLS;

		callback(LSCallback.BEGIN);
		mTimerShaking.start();
		mTimerShaking.pause();
		while (!stop()) {
		
			callback(LSCallback.ITERATION_BEGINS);
			
			if (nbIterations != 0) {
				mTimerShaking.resume();
				scIdx = mRnd.nextInt(0, scList.size() - 1);
				initSolutionLS = scList.get(scIdx).shakeSolution(searchSolution);
				int nbConsecutiveShakes = 0;
				while (!mAcceptInitSol.isAcceptable(initSolutionLS) && nbConsecutiveShakes < 5) {
					scIdx = mRnd.nextInt(0, scList.size() - 1);
					initSolutionLS = scList.get(scIdx).shakeSolution(initSolutionLS);
					nbConsecutiveShakes++;
				}
				mTimerShaking.pause();
			}

			// Determine a new solution from the current search solution
			// by looking the local optima
			solutionLS = ls.run(initSolutionLS);
			nbItLocalSearch += ls.getNbIterations();

			if (comparator.compare(solutionLS, localOptimum) == SolutionLSComparatorI.Result.BETTER) {// Improving
																										// local
																										// optimum
																										// so
																										// far
				localOptimum = solutionLS;
				callback(LSCallback.IMPROVING_SOLUTION_FOUND);

				searchSolution = solutionLS;
			}
			callback(LSCallback.ITERATION_COMPLETED);
		}
		
		callback(LSCallback.END);
		mTimerShaking.stop();
		return localOptimum;
	}

	/**
	 * Average number of iterations done for each local search launched during
	 * {@code run}.
	 * 
	 * @return The average number of iterations done for each local search
	 *         launched during {@code run}.
	 */
	public double getAverageLocalSearchNbIterations() {
		return (double) nbItLocalSearch / nbIterations;
	}

	public int getLocalSearchLastNbIterations() {
		return ls.getNbIterations();
	}

	public double getTimeShaking() {
		return (mTimerShaking.readTimeMS());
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
