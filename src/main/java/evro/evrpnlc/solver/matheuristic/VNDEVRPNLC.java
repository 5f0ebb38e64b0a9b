package evro.evrpnlc.solver.matheuristic;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.checker.ConstraintCSCapacity;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.solver.lsSMD.algorithm.VNDEVRPNL;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.utilities.IterationCounter;
import evro.evrpnlc.solver.lsSMD.utilities.RouteSaver;
import evro.evrpnlc.utilities.ls.InstanceLS;
import evro.evrpnlc.utilities.ls.LSCallback;
import evro.evrpnlc.utilities.ls.OptimizationCriterion;
import evro.evrpnlc.utilities.ls.SolutionLSComparatorI;

/**
 * VND algorithm for the EVRP for non-linear charging technology.
 * <br>
 * Outputs the best feasible solution findable among all those
 * visited during search.
 */
public class VNDEVRPNLC extends VNDEVRPNL {

	private static final boolean OUTPUT = false;
	
	/**
	 * Constraints tester
	 */
	private final ConstraintCSCapacity mCT = new ConstraintCSCapacity();
	
	/**
	 * Best feasible solution in the whole search space.
	 */
	private SolutionCouple mBestFeasible;

	
	/**
	 * Class Constructor.
	 * 
	 * @param instance instance to use to create the initial solution, mandatory
	 * @param criterion optimization criterion
	 * @param counter counter of iterations used to check termination criteria
	 * @param maxRunTime maximum number of seconds available
	 * @param maxIterations maximum number of iterations available
	 * @param routeSaver interface for optimized route saving
	 */
	public VNDEVRPNLC(final InstanceLS instance, final OptimizationCriterion criterion, 
			final IterationCounter counter, final long maxRunTime, final int maxIterations, 
			final RouteSaver routeSaver)
	{
		super(instance, criterion, counter, maxRunTime, maxIterations, routeSaver);
	}
		
	@Override
	public void callback(LSCallback callback) {
		super.callback(callback);
		switch (callback) {
		case BEGIN:
			mBestFeasible = null;
			break;
		case ITERATION_COMPLETED:
			saveFeasibleSolution((SolutionCouple)neighborSol);
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Checks if an intermediate solution is better than the best so far,
	 * and feasible (then saves it).
	 * 
	 * @param neighborSol intermediate solution to check
	 */
	private void saveFeasibleSolution(final SolutionCouple neighborSol)
	{
		InstanceEVRPNLC inst = (InstanceEVRPNLC)instance;
		SolutionI nSol = neighborSol.getSolution1();
		if ((mBestFeasible == null || comparator.compare(neighborSol, mBestFeasible) == SolutionLSComparatorI.Result.BETTER) &&
			mCT.checkConstraint(nSol, inst, false, GlobalParameters.PRECISION))
		{
			mBestFeasible = neighborSol;
		}		
	}
	
	/**
	 * Returns the best saved feasible solution.
	 * 
	 * @return best saved feasible solution (null if none was saved)
	 * @post IF returned is not null THEN mCT.checkConstraint(returned, 
	 * this.instance, false, GlobalParameters.PRECISION) == true
	 */
	public SolutionI getBestSavedFeasibleSolution()
	{
		if (mBestFeasible != null) {
			return mBestFeasible.getSolution1();
		}
		else {
			return null;
		}
	}
}
