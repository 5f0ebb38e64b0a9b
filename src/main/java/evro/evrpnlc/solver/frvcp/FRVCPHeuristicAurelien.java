/*
 * Links the heuristic framework to its own base solver, created from the instance at construction,
 * and supplies the fixed short label that marks this variant's printed summaries and written
 * solution files.
 */
package evro.evrpnlc.solver.frvcp;

import evro.evrpnlc.checker.ConstraintHandler;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.evaluator.EvaluationDelegatesI;

public class FRVCPHeuristicAurelien extends FRVCPHeuristicA 
{

	public FRVCPHeuristicAurelien(InstanceEVRPNLC 	instance, 	EvaluationDelegatesI evaluator, ConstraintHandler handler, FRVCPCollector collector) 
	{
		super(instance, evaluator, handler, collector);
	}

	@Override
	protected String getAlgorithmName()
	{
		return "PROC_AUR";
	}
	
	@Override
	protected FRVCPHeuristicBaseA getSolver(InstanceEVRPNLC instance) {
		return new FRVCPHeuristicBaseAurelien(instance);
	}

}
