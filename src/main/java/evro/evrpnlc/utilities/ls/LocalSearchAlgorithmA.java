package evro.evrpnlc.utilities.ls;

import evro.evrpnlc.utilities.Timer;

/**
 * General framework for local search algorithms.
 * <p>
 * To use this class, you should implement the {@link LocalSearchAlgorithmA#localSearch localSearch} and the 
 * method {@link LocalSearchAlgorithmA#callback callback}.
 * <p>
 * The first defines the local search algorithm.
 * <p>
 * The second defines how the local search responds to events fired at the end of particular predefined search steps (you may thus redefine each of them if necessary). These predefined search steps are defined in the  {@link LSCallback} class. 
 *  The local search can be interrupted on a customized killing condition by redefining the method {@code stop}.
 * <p> 
 *  You may also change the default dominance function that is used to compare
 * solutions by providing a {@link SolutionLSComparatorI}. 
 * <p>
 * The local search algorithm can be run multiple times from any starting
 * solution, using different configurations of the search process. These other
 * configurations can be done before running the local search by using the {@code run} method, which returns a solution (local optimum/improving solutions) for the given initial solution.
 * 
 */
public abstract class LocalSearchAlgorithmA {

	/**
	 * Problem instance given at construction; only the reference is stored and subclasses read it
	 * directly.
	 */
	protected InstanceLS instance;

	/**
	 * To be chosen among {@code MINIMIZATION} and {@code MAXIMIZATION} of the
	 * objective function.
	 */
	protected OptimizationCriterion criterion;

	/**
	 * Comparison function between two solutions to this problem.
	 */
	protected SolutionLSComparatorI comparator;

	/**
	 * Used to measure the time spent by the local search at each call of method {@code run}.
	 */
	protected Timer time = null;

	/**
	 * The maximal time allowed for this local search (in seconds). It represents the termination criterion of the
	 * search.
	 */
	protected long maxRunTime = Long.MAX_VALUE;

	/**
	 * The maximal number of iterations allowed for this local search. It represents the termination criterion of the
	 * search.
	 */
	protected int maxIterations = Integer.MAX_VALUE;

	/**
	 * Tracks the number of search iterations performed by this local search.
	 */
	protected int nbIterations = 0;

	/**
	 * Starting solution of the current run, set by run just before localSearch is called and
	 * replaced on every run.
	 */
	protected SolutionLSI initSolutionLS;

	/**
	 * Constructs a new local search using the given time limit to stop.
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
	 * @param maxRunTime
	 *            The maximal run time of this local search specified in
	 *            seconds.
	 * @param maxIterations
	 *            The maximal number of iterations that can be performed
	 */
	public LocalSearchAlgorithmA(InstanceLS instance, OptimizationCriterion criterion,
			SolutionLSComparatorI comparator, long maxRunTime, int maxIterations) {
		this.instance = instance;
		this.criterion = criterion;
		this.comparator = comparator;
		this.maxIterations = maxIterations;
		this.maxRunTime = maxRunTime;

		// The timer is created only here. Later runs resume it instead of starting a fresh one, so
		// maxRunTime is checked against the time this one timer reports over all runs, not per
		// run.
		time = new Timer();
	}

	/**
	 * Constructs a new local search using the given time limit to stop.
	 * <p>
	 * The dominance function is set set to the one defined by the objective
	 * function and the given optimization criterion.
	 * 
	 * @param instance
	 *            The problem instance to tackle.
	 * @param criterion
	 *            {@code MINIMIZATION} if the sought solutions have minimum
	 *            objective function value
	 * 
	 *            {@code MAXIMIZATION} if the sought solutions have maximum
	 *            objective function value
	 * @param maxRunTime
	 *            The maximal run time of this local search specified in
	 *            seconds.
	 * @param maxIterations
	 *            The maximal number of iterations that can be performed
	 */
	public LocalSearchAlgorithmA(InstanceLS instance, OptimizationCriterion criterion, long maxRunTime, int maxIterations) {
		this(instance, criterion, new OFComparator(criterion), maxRunTime, maxIterations);
	}

	/**
	 * Constructs a new local search with no termination criterion (the search
	 * will run indefinitely unless its {@code stop} method is redefined).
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
	 *            Comparison function between two solutions to this problem.
	 */
	public LocalSearchAlgorithmA(InstanceLS instance, OptimizationCriterion criterion,
			SolutionLSComparatorI comparator) {
		this(instance, criterion, comparator, Long.MAX_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Constructs a new local search with no termination criterion (the search
	 * will run indefinitely unless its {@code stop} method is redefined).
	 * <p>
	 * The dominance function is set to the one defined by the objective
	 * function.
	 * 
	 * @param instance
	 *            The problem instance to tackle.
	 * @param criterion
	 *            {@code MINIMIZATION} if the sought solutions have minimum
	 *            objective function value
	 * 
	 *            {@code MAXIMIZATION} if the sought solutions have maximum
	 *            objective function value
	 */
	public LocalSearchAlgorithmA(InstanceLS instance, OptimizationCriterion criterion) {
		this(instance, criterion, new OFComparator(criterion), Long.MAX_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Runs the local search from a given initial solution and evaluate the
	 * computational time taken for the search. 
	 * If the time of search is greater than the maximal run time value (set up at the construction) or the counter iterations value is greater than maximal number of iterations,
	 * we stop the search and return the best local solution generated. 
	 * <p>
	 * The solution object should be filled during the search which depends on
	 * the desired local search algorithm. 
	 * <p>
	 * The {@code ITERATION_COMPLETED} event is used for counting the number of search iterations performed.
	 * 
	 * @param initSolution
	 *            The initial solution to start the search from.
	 * 
	 * @return A solution which may correspond to the best local optimum found.
	 */
	public final SolutionLSI run(SolutionLSI initSolution) {
		SolutionLSI s;
		// starts the time
		if (time.isStarted()) time.resume();
		else time.start();

		// initialization
		nbIterations = 0;
		// nbIterations is reset above on every run while the timer is not, so the iteration limit
		// applies to each run separately. localSearch reads its starting point from this field.
		initSolutionLS = initSolution;
		// local search algorithm
		s = localSearch();

		// stops the time
		time.pause();
		return s;
	}

	/**
	 * Method used by the local search algorithm to determine when to stop search.
	 * <p>
	 * By default, this method stops search when the time limit or the maximal number of iterations is reached.
	 * Redefine this method to override this termination criterion.
	 * 
	 * @return {@code true} if the search should stop, {@code false} otherwise
	 */
	protected boolean stop() {
		// Either limit alone stops the search; a subclass that overrides stop replaces both checks
		// unless it calls this method.
		boolean stop = maxTimeReached();
		if (maxIterationsReached())
			stop = true;
		return stop;
	}

	/**
	 * Tests if the maximal time allowed for this local search is reached.
	 * 
	 * @return {@code true} if the maximal time associated is reached,
	 *         {@code false} otherwise.
	 */
	public final boolean maxTimeReached() {
		// Strict comparison in the seconds reported by readTimeS: with maxRunTime 5 the search
		// stops only once more than 5 seconds are reported. With the default Long.MAX_VALUE this
		// is never true.
		if (time.readTimeS() > maxRunTime) {
			return true;
		} else
			return false;
	}

	/**
	 * Tests if the maximal number of iterations allowed for this local search
	 * is reached.
	 * 
	 * @return {@code true} if the maximal number of iterations is reached,
	 *         {@code false} otherwise.
	 */
	public final boolean maxIterationsReached() {
		// This class never increments nbIterations, so the limit only takes effect if a subclass
		// counts iterations, for instance on ITERATION_COMPLETED. The test is inclusive: with
		// maxIterations 0 the search is stopped before its first iteration.
		if (nbIterations >= maxIterations)
			return true;
		else
			return false;
	}

	/**
	 * General method to implement for each local search algorithm. This method
	 * performs the search from the search solution given in the {@code run} call.
	 * 
	 * @return The best solution among all the solutions that have been
	 *         evaluated.
	 */
	protected abstract SolutionLSI localSearch();

	/**
	 * Returns the timer used in the search.
	 * 
	 * @return The timer used in the search.
	 */
	public Timer getTime() {
		// Returns the timer itself, so pausing or resuming it from outside changes the time seen
		// by maxTimeReached.
		return time;
	}

	/**
	 * To be overridden to refine the default behavior.
	 * 
	 * @param event
	 *            Enum description of the events raised in {@code LocalSearchAlgorithmA}
	 *            and derived classes.
	 */
	public abstract void callback(LSCallback event);

	/**
	 * Gets the number of iterations performed during the search.
	 * 
	 * @return The number of iterations done during the search.
	 */
	public int getNbIterations() {
		return nbIterations;
	}

}
