/*
 * Adds bookkeeping to the iterated local search through its callback hook. When a run starts, the
 * record of local optima is cleared. After each completed iteration, the local-search result's
 * routes go to an optional route saver and its objective, floored to GlobalParameters.PRECISION,
 * is recorded. The active depots of the current search solution are then passed to the SMD depot
 * handler. The saver, the handler and the iteration counter all come from the caller.
 */
package evro.evrpnlc.solver.lsSMD.algorithm;

import com.gurobi.gurobi.GRBException;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.neighborhoodsSMD.SMDDepotHandler;
import evro.evrpnlc.solver.lsSMD.utilities.IterationCounter;
import evro.evrpnlc.solver.lsSMD.utilities.RouteSaver;
import evro.evrpnlc.utilities.Maths;
import evro.evrpnlc.utilities.ls.ILS;
import evro.evrpnlc.utilities.ls.InstanceLS;
import evro.evrpnlc.utilities.ls.LSCallback;
import evro.evrpnlc.utilities.ls.LocalSearchAlgorithmA;
import evro.evrpnlc.utilities.ls.OptimizationCriterion;
import evro.evrpnlc.utilities.ls.SolutionLSComparatorI;
import evro.evrpnlc.utilities.randomGenerator.RandomGenerator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ILSEVRPNL extends ILS {
	
	
	protected final RouteSaver mRouteSaver;
	private final SMDDepotHandler mSMDHandler;
	/**
	 * Floored objective values seen since the last BEGIN; getNbDifferentLocalOptima returns its
	 * size, so equal values after flooring count once.
	 */
	private final HashSet<Double> mLocalOptimaSet = new HashSet<>();
	private final IterationCounter mItCounter;

	public ILSEVRPNL(final InstanceLS instance, 
					 final OptimizationCriterion criterion,
					 final SolutionLSComparatorI comparator, 
					 final long maxRunTime, 
					 final int maxIterations, 
					 final LocalSearchAlgorithmA ls,
					 final RandomGenerator rnd,
					 final RouteSaver routeSaver,
					 final SMDDepotHandler handler,
					 final IterationCounter counter) throws GRBException { 
		
		super(instance, criterion, comparator, maxRunTime, maxIterations, ls, rnd);
		mRouteSaver = routeSaver;
		mSMDHandler = handler;
		mItCounter = counter;
	}
	
	@Override
	public void callback(final LSCallback callback) {
		super.callback(callback);
		switch (callback) {
		case BEGIN:
			mLocalOptimaSet.clear();
		break;
		case ITERATION_COMPLETED:
			// Both inherited fields are cast to SolutionCouple, so any other solution type fails
			// here.
			saveRoutes((SolutionCouple) solutionLS);
			addNewLocalOptima((SolutionCouple) solutionLS);
			setSMDHandler(
					((SolutionCouple) searchSolution).getSolution2());
		break;
		default:
		break;
		}
	}
	
	protected void setSMDHandler(final SolutionLSSMD solution) {
		Set<Integer> setActiveDepots = new HashSet<>();
		int nbRoutes = solution.getNbRoutes();
		for (int i = 0; i < nbRoutes; i++) {
			// A repeated depot node ID or a route with two or fewer entries stops the run with
			// IllegalStateException.
			if (!setActiveDepots.add(solution.getDepotNodeIDOf(i)))
				throw new IllegalStateException();
			if (solution.getRoute(i).size() <= 2) {
				System.out.println(solution.getRoute(i));
				throw new IllegalStateException();
			}
		}
		// Uses the counter's iteration minus one, the same offset RandomSolutionGeneratorEVRPNL
		// stamps on generated routes.
		mSMDHandler.modify(setActiveDepots, mItCounter.getIteration() - 1);
	}

	private void addNewLocalOptima(final SolutionCouple solutionLS) {
		double of = solutionLS.getOF();
		double ofRounded = Maths.floor(of, GlobalParameters.PRECISION);
		mLocalOptimaSet.add(ofRounded);
	}

	private void saveRoutes(final SolutionCouple solution) {
		if (mRouteSaver != null) {
			SolutionI sol1 = solution.getSolution1();
			SolutionLSSMD sol2 = solution.getSolution2();
			List<RouteI> listRoutes = sol1.getRoutes();
			for(int i = 0; i < listRoutes.size(); i++) {
				// Pairs route i of the first solution with the key of route i of the second, so
				// both must list their routes in the same order.
				mRouteSaver.addRoute(listRoutes.get(i), sol2.getRoute(i).getKey());
			}
		}
	}
	
	public int getNbDifferentLocalOptima() {
		return mLocalOptimaSet.size();
	}

}
