package evro.evrpnlc.utilities.ls;

import java.util.ArrayList;
import java.util.List;

/**
 * To be extended in order to define a new neighborhood in a local search
 * implementation.
 * <p>
 * A neighborhood is a class that specifies how to explore the neighborhood of
 * another (reference) solution. For this, it contains general methods and hooks 
 * in order to enhance/customize its behavior. These foster the implementation of search procedures 
 * involving in particular speed-up techniques like better/first-improvement, recorded move, incremental evaluation, etc
 * <p>
 * This class represents a neighborhood structure defined as the set of possible
 * moves from a reference solution.
 * <p>
 * To define an exploration order different than the natural one over a set of K
 * moves (0,1,2,.., K) from the initial solution, you should define a set of
 * parameters that allows to correspond each integer in [0, K] with a given move
 * in procedure {@code nextNeighbor}
 * 
 */
public abstract class NeighborhoodA {
	
	/**
	 * The base class stores the chosen value in strategy but never acts on it; nextNeighbor has to
	 * read the field to apply it.
	 */
	public enum ExplorationStrategy {
		
		FIRST_IMPROVEMENT, 
		
		BEST_IMPROVEMENT,
		
		BEST;
	}

	/**
	 * Specifies how the exploration of this neighborhood is performed.
	 */
	protected ExplorationStrategy strategy = ExplorationStrategy.FIRST_IMPROVEMENT;

	/**
	 * The initial solution design by the methode explore
	 */
	protected SolutionLSI initSolution    = null;

	/**
	 * The local optimum design by the method explore
	 */
	protected SolutionLSI localOptimum = null;

	/**
	 * {@code MINIMIZATION} if the sought solutions have minimum objective
	 * function value
	 * 
	 * {@code MAXIMIZATION} if the sought solutions have maximum objective
	 * function value
	 */
	protected OptimizationCriterion criterion = null;

	/**
	 * The comparator designed for this class (That is the neighborhood
	 * exploration)
	 */
	protected SolutionLSComparatorI comparator;

	/**
	 * The search iteration given to the current neighborhood exploration
	 */
	protected int iteration       = 0;

	/**
	 * Generic constructor with the dominance function set to the one defined by
	 * the objective function.
	 * 
	 * @param criterion
	 *            {@code MINIMIZATION} if the sought solutions have minimum
	 *            objective function value
	 * 
	 *            {@code MAXIMIZATION} if the sought solutions have maximum
	 *            objective function value
	 */
	public NeighborhoodA(OptimizationCriterion criterion) {
		this(criterion, new OFComparator(criterion));
	}

	/**
	 * Generic constructor with the default dominance function specified as a
	 * parameter.
	 * 
	 * @param criterion
	 *            {@code MINIMIZATION} if the sought solutions have minimum
	 *            objective function value
	 * 
	 *            {@code MAXIMIZATION} if the sought solutions have maximum
	 *            objective function value
	 * @param comparator
	 *            Comparison function between two solutions.
	 *            <p>
	 */
	public NeighborhoodA(OptimizationCriterion criterion, SolutionLSComparatorI comparator) {
		this.criterion = criterion;
		this.comparator = comparator;
	}

	/**
	 * This method is the general engine used to explore a neighborhood with the
	 * first-improvement strategy for a given reference solution in a local search
	 * process.
	 * <p>
	 * This process relies on the use of other methods that may
	 * be overridden in subclasses in order to customize the process and use
     * other more appropriate modelling and/or algorithmic techniques.
	 * <p>
	 *
	 * @param initSol
	 *            The reference solution from which we want to explore this neighborhood.
	 * 
	 * @param iteration
	 *            The search iteration (when available, keep {@code 0} when a
	 *            single neighborhood exploration is done),
	 * 
	 *            <p>
	 * @return The solution returned by the exploration of the neighborhood. 
	 *         Note that {@code null} is returned if no neighbor has been found.
	 */
	public final SolutionLSI explore(SolutionLSI initSol, int iteration) {
		// Always passes FIRST_IMPROVEMENT, replacing any strategy set by an earlier call.
		return explore(initSol, ExplorationStrategy.FIRST_IMPROVEMENT, iteration);
	}

	/**
	 * This method is the general engine used to explore (in a first, best or
	 * best-improvement fashion) a neighborhood for a given reference solution.
	 * <p>
	 * This process relies on the use of other methods
	 * that may be overridden in subclasses in order to customize it and use
	 * other more appropriate modelling and techniques.
	 * <p>
	 *
	 * @param initSol
	 *            The reference solution from which we want to explore this neighborhood.
	 * 
	 * @param strategy
	 *            The exploration strategy to use.
	 * 
	 * @param iteration
	 *            The search iteration (when available, keep {@code 0} when a
	 *            single neighborhood exploration is done),
	 * 
	 *            <p>
	 * @return The solution returned by the exploration of the neighborhood. 
	 *         Note that {@code null} is returned if an empty neighborhood was given or no neighbor was found.
	 */
	public final SolutionLSI explore(SolutionLSI initSol, ExplorationStrategy strategy, int iteration) {
 		// All fields are set before init so that init and nextNeighbor see the new reference
 		// solution, strategy and iteration; localOptimum is cleared so no result of an earlier
 		// exploration remains visible while they run.
 		this.initSolution = initSol;
		this.strategy = strategy;
		this.iteration = iteration;
		this.localOptimum = null;

		init();

		// nextNeighbor is called once with first set to true, and its result is the outcome of
		// explore, so the chosen strategy must be carried out inside that single call; null means
		// no neighbor was accepted.
		localOptimum = nextNeighbor(true);

		end();

		return localOptimum;
	}

	/**
	 * Specifies how the given neighborhood should be completely explored.
	 * <p>
	 * Note that because all subclasses must define their exploration order, the
	 * order of the neighbors will depend on how a {@code NeighborhoodA}
	 * object is accessed. A linear access of neighbors with the {@code nextNeighbor} will thus yields the
	 * expected neighborhood.
	 *
	 * @param cur
	 *            The reference solution from which we want to explore this neighborhood.
	 * @return The neighbors of {@code cur}. 
	 *         List is empty if the neighborhood has no solution.
	 */
	public final List<SolutionLSI> buildNeighborhood(SolutionLSI cur) {
		// Only the reference solution is reset here; strategy, iteration and localOptimum keep the
		// values of the last explore call, or their defaults.
		this.initSolution = cur;

		ArrayList<SolutionLSI> neighbors = new ArrayList<>();
		
		init();

		// The first call passes true and the following ones false, matching the contract of
		// nextNeighbor(boolean).
		SolutionLSI neighbor = nextNeighbor(true);


		// nextNeighbor must eventually return null or this loop never ends; a null neighbor
		// therefore never appears in the list.
		while (neighbor != null) {
			neighbors.add(neighbor);
			neighbor = nextNeighbor();
		}

		end();

		return neighbors;
	}

	/**
	 * Generates the next neighbor from the current solution. This method relies
	 * on the method {@code nextNeighbor(boolean first)} with the first
	 * parameter set to {@code false}.
	 * <p>
	 *
	 * @return The next neighbor from the current solution or {@code null} if there
	 *         is no more solution.
	 */
	protected final SolutionLSI nextNeighbor() {
		return this.nextNeighbor(false);
	}

	/**
	 * Generates the next neighbor from the current solution.
	 * <p>
	 * This method represents a unique access to the neighbors in the
	 * neighborhood. You must thus define how this neighborhood is explored with
	 * this method so that it is compatible with the search modelling in {@code explore}.
	 * <p>
	 *
	 * @param first
	 *            {@code true} if the call is made for the first time since the
	 *            declaration of this neighborhood or the first time since a
	 *            successful call to the {@code end()} method,
	 *            {@code false} otherwise.
	 * @return The next neighbor from the current solution or {@code null} if there is no more
	 * solution.
	 */
	protected abstract SolutionLSI nextNeighbor(boolean first);

	/**
	 * The initialization of this neighborhood exploration for a new solution
	 * must be made in this method.
	 */
	protected abstract void init();

	/**
	 * You can make here the last operations at the end of the neighborhood exploration.
	 */
	protected abstract void end();
}
