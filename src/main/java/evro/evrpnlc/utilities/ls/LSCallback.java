package evro.evrpnlc.utilities.ls;

/**
 * A local search callback event is fired at a particular time during the local
 * search, to be caught by a custom listener. This kind of mechanism
 * is convenient when modifying the search process without affecting much the 
 * related code. It is also convenient to monitor key search-steps.
 * <p>
 * To interrupt the search, you should use the {@code stop} method
 * defined in the {@code LocalSearchAlgorithmA} class.
 * <p>
 * Note that for each search step, there is an equivalent fired event. For
 * instance, for the exploration of a neighborhood, are defined: 
 * {@code NEIGHBORHOOD_SAME}, {@code NEIGHBORHOOD_CHANGED} and {@code NEIGHBORHOOD_EXPLORED}.
 * 
 *
 */
public enum LSCallback {
	
	/**
	 * An event fired just before the beginning of the search.
	 */
	BEGIN,
	
	/**
	 * An event fired at the beginning of a new search iteration.
	 */
	ITERATION_BEGINS,
	
	/**
	 * An event fired at the end of a search iteration.
	 */
	ITERATION_COMPLETED,
	
	/**
	 * An event fired when a local optimum has been reached by the search (i.e
	 * the the underlying local search algorithm did not find a better neighbor
	 * from the search solution).
	 */
	LOCAL_OPTIMUM_REACHED, 
	
	/**
	 * An event fired when the search solution is improved.
	 */
	IMPROVING_SOLUTION_FOUND,

	SEARCH_SOLUTION_CHANGED,

	/**
	 * An event fired when a perturbation (a shaking: in ILS)
	 * has been performed.
	 */
	PERTURBATION_PERFORMED,
	
	/**
	 * An event fired when an exploration or evaluation step reveal that a 
	 * neighborhood operator considered yielded a different neighbor of the
	 * initial solution of the neighborhood.
	 */
	NEIGHBORHOOD_CHANGED,
	
	/**
	 * An event fired when an exploration or evaluation step reveal that a 
	 * neighborhoodd operator considered yielded the same neighbor of the
	 * initial solution of the neighborhood. Such result is possible for several
	 * search techniques. For example, when the neighborhood operator 
	 * under consideration designates a facility and assigns it to itself.
	 */
	NEIGHBORHOOD_SAME,
	/**
	 * An event fired when the exploration of the neighborhood is achieved (i.e
	 * all neighbors are examined and the best one is returned).
	 */
	NEIGHBORHOOD_EXPLORED,
	/**
	 * An event fired when a neighborhood is found to be empty.
	 */
	NEIGHBORHOOD_EMPTY,
	
	
	/**
	 * An event fired just after the end of the search.
	 */
	END;
}
