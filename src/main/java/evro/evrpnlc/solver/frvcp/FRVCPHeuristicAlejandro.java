/*
 * Pairs the heuristic framework with its matching base solver, built fresh from the instance, and
 * tags its results with a fixed short algorithm label shown in summary lines and solution file
 * names.
 */
package evro.evrpnlc.solver.frvcp;

import evro.evrpnlc.checker.ConstraintHandler;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.evaluator.EvaluationDelegatesI;

public class FRVCPHeuristicAlejandro extends FRVCPHeuristicA 
{

	public FRVCPHeuristicAlejandro(InstanceEVRPNLC 	instance, 	EvaluationDelegatesI evaluator, ConstraintHandler handler, FRVCPCollector collector) 
	{
		super(instance, evaluator, handler, collector);
	}

	@Override
	protected String getAlgorithmName()
	{
		return "PROC_ALEJ";
	}
	
	@Override
	protected FRVCPHeuristicBaseA getSolver(InstanceEVRPNLC instance) 
	{
		return new FRVCPHeuristicBaseAlejandro(instance);
	}

}
