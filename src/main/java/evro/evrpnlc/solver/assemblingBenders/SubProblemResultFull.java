package evro.evrpnlc.solver.assemblingBenders;

import evro.evrpnlc.data.RouteI;

import java.util.List;
import java.util.Set;

public class SubProblemResultFull extends SubProblemResult{

	/**
	 * List of routes in conflict, i.e. will be cut
	 */
	protected final List<Set<RouteI>> mListSetOfRoutesInf ;
	/**
	 * Set of routes to test in the MILP (because they might be feasible)
	 */
	protected final List<Set<RouteI>> mListSetOfRoutesUnderEval ;
	
	/**
	 * Evaluation associated with each set of routes
	 */
	protected final List<Double> mListEval ;	

	public SubProblemResultFull(List<Set<RouteI>> listSetOfRoutesInf , List<Set<RouteI>> listSetOfRoutesUnderEval , List<Double> listEval) {
		mListSetOfRoutesInf		= listSetOfRoutesInf ;
		mListSetOfRoutesUnderEval	= listSetOfRoutesUnderEval ;
		mListEval				= listEval ;
	}

}
