/*
 * Solves one EVRPNLC instance with an iterated local search that calls a cut-based subproblem
 * solver, then checks the result, reports it and writes it to files. solve builds one set of
 * shared objects: an iteration counter, TMax handler, labeling algorithm, long-term memory, route
 * pool and depot handler. The initial solution generator, the four neighborhoods, the cluster
 * shaker, the reparator, the converter and the ILS all use these same objects. The ILS starts from
 * a Clarke-and-Wright solution and yields both a relaxed solution and a best feasible one. Both
 * are checked and evaluated, passed to the optional collectors, printed and written.
 */
package evro.evrpnlc.solver.matheuristic;

import com.gurobi.gurobi.GRBException;

import evro.evrpnlc.checker.ConstraintHandler;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.evaluator.EvaluationDelegatesI;
import evro.evrpnlc.io.WriterI;
import evro.evrpnlc.solver.assemblingBenders.SubProblemVersion;
import evro.evrpnlc.solver.lsSMD.algorithm.ClarkeAndWrightSolutionGenerator;
import evro.evrpnlc.solver.lsSMD.algorithm.ILSEVRPNLCAcceptanceInitSolutionObj;
import evro.evrpnlc.solver.lsSMD.data.SolutionComparatorEVRPNLC;
import evro.evrpnlc.solver.lsSMD.neighborhoodsSMD.CrossExchange2;
import evro.evrpnlc.solver.lsSMD.neighborhoodsSMD.Relocate2;
import evro.evrpnlc.solver.lsSMD.neighborhoodsSMD.SMDDepotHandler;
import evro.evrpnlc.solver.lsSMD.neighborhoodsSMD.Separate;
import evro.evrpnlc.solver.lsSMD.neighborhoodsSMD.TwoOpt;
import evro.evrpnlc.solver.lsSMD.shaker.ClusterShaker;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPLabelingAlgoLS;
import evro.evrpnlc.solver.lsSMD.utilities.ILSStatistics;
import evro.evrpnlc.solver.lsSMD.utilities.ILSStatsCollector;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.IterationCounter;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemory;
import evro.evrpnlc.solver.lsSMD.utilities.RouteSaver;
import evro.evrpnlc.utilities.ls.OptimizationCriterion;
import evro.evrpnlc.utilities.ls.SolutionLSGeneratorI;
import evro.evrpnlc.utilities.ls.SolutionLSI;
import evro.evrpnlc.utilities.ls.SolutionShakerI;
import evro.evrpnlc.utilities.randomGenerator.RandomGenerator;
import evro.evrpnlc.utilities.randomGenerator.RandomGeneratorFactory;

import java.util.List;

public class HybridEVRPNLC {

	private static final boolean OUTPUT = false;

	/**
	 * Scores the solutions that solve returns, and is also handed to the subproblem solver.
	 */
	private final EvaluationDelegatesI mEvaluator;
	/**
	 * Checks the relaxed and feasible solutions in depth; the subproblem solver also receives this
	 * same handler.
	 */
	private final ConstraintHandler mHandler;
	/**
	 * The three collectors may be null; solve skips each null one. Each non-null one gets one
	 * update and is then flushed and closed.
	 */
	private final HybridLocalSearchCollector mCollectorLS;
	private final HybridCutAlgoCollector mCollectorCutAlgo;
	private final HybridSummaryCollector mCollectorMath;
	private final WriterI mWriter;
	/**
	 * Only passed to the LS, cut-algorithm and summary collectors; the search itself never reads
	 * it.
	 */
	private final int mCapacity;
	/**
	 * Sets the version used to build the subproblem solver and the version the collectors record.
	 * The versionSP argument of solve only chooses the TMax decay and the printed version, so the
	 * two can differ.
	 */
	private final SubProblemVersion mVersionSP;

	public HybridEVRPNLC(final EvaluationDelegatesI evaluator,
			final ConstraintHandler handler,
			final HybridLocalSearchCollector collectorLS,
			final HybridCutAlgoCollector collectorCutAlgo,
			final HybridSummaryCollector collectorMath,
			final WriterI writer, 
			final int capacity,
			final SubProblemVersion versionSP) {

		mEvaluator = evaluator;
		mHandler = handler;
		mCollectorLS = collectorLS;
		mCollectorCutAlgo = collectorCutAlgo;
		mCollectorMath = collectorMath;
		mWriter = writer;
		mCapacity = capacity;
		mVersionSP = versionSP;
	}

	/**
	 * Returns the relaxed solution from the ILS and only writes the best feasible one to disk.
	 * Under SubProblemVersion.Strategy0 the TMax handler gets a minimum equal to Tmax and a decay
	 * of 1. Under any other version the minimum is Tmax times minPercTMax and the decay is
	 * decayTMax.
	 */
	public SolutionI solve(InstanceEVRPNLC instance, 
			final int timeLimit,
			final long seed,
			final int nbMaxIt,
			final int nbItCallCutAlgo,
			final double decayTMax,
			final double minPercTMax,
			final int timeLimitCutAlgo,
			final SubProblemVersion versionSP,
			final double timeLimitSP,
			final boolean solveMILPAtFractionalNode,
			final boolean stopMILPAtFirstCut,
			final boolean addRoutes1Customer,
			final String pathSolutionFile,
			final String pathRoutesFile,
			final String pathSolutionFileLS,
			final ILSStatsCollector statisticsCollector) throws GRBException {
		// The remainder keeps the seed within int range before the cast. For example, 2147483650
		// becomes 3, and a negative seed such as -5 stays negative.
		int seedInt = (int) (seed % Integer.MAX_VALUE);

		System.out.println("SEED = " + seed);
		/* ------------------------------------------------ */

		/**** Random number generator ****/
		RandomGenerator rd = RandomGeneratorFactory.getFactory().newRndGenWithSeed(seed);

		/** Instance arguments **/
		InstanceArgs  args = new InstanceArgs(instance);

		/**** Memory ****/
		int minInterval = 3000000;
		int maxInterval = 2000000;

		// One memory instance is shared by all four neighborhoods, the shaker, the reparator and
		// the ILS. The counters reported to the LS collector therefore add up the calls from all
		// of them.
		LongTermMemory lMemory = new LongTermMemory(minInterval, maxInterval);


		/** Maximum length of a route **/
		TMaxHandlerDecay tMaxHandler;
		// deactivate the decay of TMax
		if(versionSP.equals(SubProblemVersion.Strategy0))
			tMaxHandler = new TMaxHandlerDecay(instance.getTmax(), instance.getTmax(), 1.);
		else
			tMaxHandler = new TMaxHandlerDecay(instance.getTmax(), instance.getTmax() * minPercTMax, decayTMax);

		/**** Labeling Algorithm ****/
		FRVCPLabelingAlgoLS algo = new FRVCPLabelingAlgoLS(instance, tMaxHandler);

		/** * ILS Implementation * **/

		/**** Solution comparator ****/
		SolutionComparatorEVRPNLC sComparator = new SolutionComparatorEVRPNLC();


		/** Iteration counter **/
		IterationCounter counter = new IterationCounter();

		/** Pool of routes **/
		RouteSaver saver = new RouteSaver();


		/**** Neighborhoods ****/
		ILSStatistics statisticsILS = statisticsCollector != null ? new ILSStatistics() : null;

		// Assigned once below. The generator gets the same TMax handler, labeling algorithm,
		// random generator and counter as the rest of the search.
		SolutionLSGeneratorI sg;


		// (1) -- Initial solution
		sg = new ClarkeAndWrightSolutionGenerator(instance,
				args, 
				tMaxHandler,
				algo,
				null,
				rd,
				counter);

		SolutionLSI initSolution = sg.genSolution();
		// Assumes the generated solution also implements SolutionI. Its route count sizes the
		// depot handler built next.
		int nbRoutes = ((SolutionI)  initSolution).getRoutes().size();


		// Sized from the initial route count, e.g. 5 initial routes give the arguments 2 * 5 = 10
		// and 5. Every neighborhood, the shaker, the reparator and the converter share this
		// handler.
		SMDDepotHandler depotHandler = new SMDDepotHandler(instance.getNbCustomers(),
				2 * nbRoutes,
				nbRoutes);

		// (2) -- Relocate 2
		Relocate2 relocate2N = new Relocate2(sComparator,
				instance, 
				args,
				tMaxHandler,
				counter,
				algo,
				lMemory,
				depotHandler,
				statisticsILS);


		// (3) -- Two-Opt
		TwoOpt twoOptN = new TwoOpt(sComparator,
				instance, 
				args,
				tMaxHandler,
				counter,
				algo,
				lMemory,
				depotHandler,
				statisticsILS);

		// (4) -- Separate route
		Separate separateN = new Separate(sComparator,
				instance, 
				args,
				tMaxHandler,
				counter,
				algo,
				lMemory,
				depotHandler,
				statisticsILS);

		// (5) -- Cross Exchange 2
		CrossExchange2 crossExchange2N = new CrossExchange2(sComparator,
				instance, 
				args,
				tMaxHandler,
				counter,
				algo,
				lMemory,
				depotHandler,
				statisticsILS);

		/**** Local Search VND ****/
		VNDEVRPNLC ls = new VNDEVRPNLC(instance,
				OptimizationCriterion.MINIMIZATION,
				counter,
				timeLimit, nbMaxIt, saver);	
		// Neighborhoods are registered in this order (relocate, cross-exchange, two-opt,
		// separate), which differs from the order they were built in.
		ls.addNeighborhood( relocate2N );
		ls.addNeighborhood( crossExchange2N );
		ls.addNeighborhood( twoOptN );
		ls.addNeighborhood( separateN );


		/**** Solution shakers ****/
		SolutionShakerI shakerCluster = new ClusterShaker( instance,
				args,
				tMaxHandler,
				counter,
				algo,
				lMemory,
				depotHandler,
				rd);


		/**** Cut algorithm ****/
		SPEVRPNLC sp = new SPEVRPNLC(instance,
				seedInt,
				timeLimitCutAlgo,
				mVersionSP,
				timeLimitSP,
				addRoutes1Customer,
				mEvaluator,
				mHandler);

		/**** Solution reparator ****/
		SolutionReparator solReparator = new SolutionReparator( instance,
				args,
				tMaxHandler,
				counter,
				algo,
				lMemory,
				depotHandler);

		// to convert solution from assembling benders to ILS solution
		ConverterObj converter = new ConverterObj(instance,
				args,
				depotHandler,
				counter);

		/* 3. ILS algorithm */
		ILSEVRPNLC ils = new ILSEVRPNLC(instance,
				OptimizationCriterion.MINIMIZATION,
				sComparator,
				timeLimit,
				nbMaxIt,
				ls,
				rd,
				saver,
				depotHandler,
				counter,
				tMaxHandler,
				solReparator,
				nbItCallCutAlgo,
				sp,
				lMemory,
				converter);	

		/**** Solution shaker ****/
		ils.addSolutionShaker(shakerCluster);
		// Set before run so that the check applies to the initial solution passed in.
		ils.setAcceptanceInitSolChecker(new ILSEVRPNLCAcceptanceInitSolutionObj());

		/* 4. Solve the problem */
		SolutionI solutionRelaxed = (SolutionI) ils.run(initSolution);
		// Read after run. This is a separate result from the relaxed solution that run returns.
		SolutionI solutionFeas = ils.getBestFeasibleSolution();


		/* 5. Check the solution */
		final boolean feasibleRelaxed = mHandler.checkConstraintsDeep(solutionRelaxed, instance, false);

		// The relaxed solution is checked with the last flag false and the feasible one with true.
		// The checks differ only in that flag.
		final double objComputedRelaxed = mEvaluator.evaluate(solutionRelaxed, instance);

		// If the ILS found no feasible solution, this line and the next one receive null.
		final boolean feasible = mHandler.checkConstraintsDeep(solutionFeas, instance, true);
		final double objComputed = mEvaluator.evaluate(solutionFeas, instance);
		/* ------------------------------------------------ */

		// dump results
		if(mCollectorLS != null) {
			// Records the relaxed solution's feasibility and objective, along with ILS, labeling
			// and memory counters.
			mCollectorLS.update(instance.getName(),
					mCapacity,
					mVersionSP,
					seed,
					ils.getTime().readTimeMS(),
					feasibleRelaxed,
					objComputedRelaxed,
					ils.getNbIterations(),
					ils.getNbDifferentLocalOptima(),
					ils.getAverageLocalSearchNbIterations(),
					algo.getNbOfRuns(),
					algo.getTime(),
					ils.getTimeShaking(),
					lMemory.getNbSolPutInMemory(),
					lMemory.getNbInfSolPutInMemory(),
					lMemory.getNbCallsToMemory(),
					lMemory.getNbCallsToMemoryWithSuccess(),
					lMemory.getNbDumps()
					);
			// Flushed before closing so the row just added is written out.
			mCollectorLS.flush();
			mCollectorLS.closeCollector();
		}
		// Skipped when no feasible solution exists or no output path is given.
		if(solutionFeas != null && pathSolutionFile != null)
			mWriter.write(pathSolutionFile, instance, solutionFeas, "Matheuristic - Sample et al. (2018)");

		// statisticsILS was created only when statisticsCollector is non-null. Inside this branch
		// it is therefore never null.
		if(statisticsCollector != null) {
			statisticsCollector.update(instance.getName(),
					statisticsILS.getNbEvalRouteTotal(),
					statisticsILS.getNbEvalRouteCT(),
					statisticsILS.getNbEvalRouteCTLB(),
					statisticsILS.getNbEvalRouteMemory(),
					statisticsILS.getNbEvalRouteApprox(),
					statisticsILS.getNbEvalRouteET(), 
					statisticsILS.getNbMoves(),
					statisticsILS.getNbEvalMoveCT(),
					statisticsILS.getNbEvalMoveET(),
					statisticsILS.getNbEvalMoveMemory(),
					statisticsILS.getNbEvalMoveApproximation(),
					statisticsILS.getNbFeasibleMoves(),
					statisticsILS.getNbInfeasibleMoves(),
					statisticsILS.getNbCutoffMoves()
					);
			// Flush and close end this collector's use for this call.
			statisticsCollector.flush();
			statisticsCollector.closeCollector();
		}


		// Read even when no cut collector is given, because the printout below also uses these
		// values.
		SPStatistics statistics = sp.getStatistics();
		if (mCollectorCutAlgo != null){
			// The version recorded here is mVersionSP, the one the subproblem solver was built
			// with.
			mCollectorCutAlgo.update(instance.getName(),
					mCapacity, 
					mVersionSP, 
					statistics.getNbTimes(),
					statistics.getNbTimesCutOffProvided(),
					statistics.getNbTimesFeasOpt(),
					statistics.getNbTimesInfProved(),
					statistics.getNbTimesTimeLimitFeas(),
					statistics.getNbTimesTimeLimitNoSol(),
					statistics.getAvgGap(),
					statistics.getNbRoutes(),
					statistics.getTime(),
					statistics.getTimeMaster(),
					statistics.getTimeSP(),
					statistics.getNbCuts(),
					statistics.getNbBendersFeasCuts(),
					statistics.getNbBendersOptCuts(),
					statistics.getNbFPCuts(),
					statistics.getNbNRJCuts(),
					statistics.getNbCallsToSP(),
					statistics.getNbCallsFeasible(),
					statistics.getNbCallsFeasibleModOF(),
					statistics.getNbCallsInfeasible(),
					statistics.getNbSPSolved(),
					statistics.getNbSPFeasible(),
					statistics.getNbSPFeasibleModOF(),
					statistics.getNbSPInfeasibleApproxFP(),
					statistics.getNbSPInfeasibleApproxNRJ(),
					statistics.getNbSPInfeasible(),
					statistics.getNbMinSPInCall(),
					statistics.getNbMaxSPInCall()
					);
			mCollectorCutAlgo.flush();
			mCollectorCutAlgo.closeCollector();
		}

		//-------
		// STATS
		//-------
		System.out.println("------------------------------------------");
		// These two lines report the best feasible solution, not the relaxed one that is returned.
		System.out.println("Feasible = " + feasible);
		System.out.println("OF = " + objComputed);
		System.out.println("------------------------------------------");
		System.out.println("SP version = " 
				+ SubProblemVersion.convert(versionSP));
		System.out.println("------------------------------------------");
		// Total time, then its split into ILS time and cut-algorithm time as tracked by the ILS.
		System.out.println("CPU Time (ms) = " + ils.getTime().readTimeMS());
		System.out.println("CPU Time - ILS (ms) = " + ils.getTimeILS());
		System.out.println("CPU Time - Cut algo (ms) = " + ils.getTimeCutAlgo());
		System.out.println("------------------------------------------");
		// Reported as counts and averages straight from the subproblem statistics, without any
		// scaling here.
		System.out.println("# Times assembling phase = " + statistics.getNbTimes());
		System.out.println("Avg # SPs solved = " + statistics.getNbSPSolved());
		System.out.println("Avg # SPs solved -> feasible = " 
				+ statistics.getNbSPFeasible());
		System.out.println("Avg # SPs solved -> feasible with modified OF = " 
				+ statistics.getNbSPFeasibleModOF());
		System.out.println("Avg # SPs solved -> infeasible (FP) = " 
				+ statistics.getNbSPInfeasibleApproxFP());
		System.out.println("Avg # SPs solved -> infeasible (NRJ) = " 
				+ statistics.getNbSPInfeasibleApproxNRJ());
		System.out.println("Avg # SPs solved -> infeasible (MILP) = " 
				+ statistics.getNbSPInfeasible());
		System.out.println("------------------------------------------");
		System.out.println("# FP cuts = "
				+ statistics.getNbFPCuts());
		System.out.println("# NRJ cuts = "
				+ statistics.getNbNRJCuts());
		System.out.println("# BF cuts = " 
				+ statistics.getNbBendersFeasCuts());
		System.out.println("# BO cuts = " 
				+ statistics.getNbBendersOptCuts());
		System.out.println("------------------------------------------");
		// Shows how often the TMax handler lowered its limit and the lowest value it reached.
		System.out.println("# Tmax decrease = " + tMaxHandler.getNbTimesDecrease());
		System.out.println("Tmax minimum value = " + tMaxHandler.getTMaxMin());
		System.out.println("------------------------------------------");

		if(mCollectorMath != null) {
			// Stores both the feasible and the relaxed results, plus the size of the long-term
			// route pool and the TMax decay figures.
			mCollectorMath.update( instance.getName(),
					mCapacity,
					mVersionSP,
					seed,
					ils.getTime().readTimeMS(),	
					ils.getTimeILS(),
					ils.getTimeCutAlgo(),
					feasible,
					objComputed,
					feasibleRelaxed,
					objComputedRelaxed,
					ils.getNbRoutesLongTermPool(),
					tMaxHandler.getNbTimesDecrease(),
					tMaxHandler.getTMaxMin()
					);
			// Closed after its single update, like the other collectors.
			mCollectorMath.flush();
			mCollectorMath.closeCollector();
		}
		
		// The relaxed ILS solution goes to the LS path under the same label used for the feasible
		// file.
		if(solutionRelaxed != null && pathSolutionFileLS != null)
			mWriter.write(pathSolutionFileLS, instance, solutionRelaxed, "Matheuristic - Sample et al. (2018)");
		
		if(pathRoutesFile != null) {
			// Dumps the routes held in the ILS long-term pool, not just those of the final
			// solution.
			List<RouteI> routes = ils.getRoutesInLongTermPool();
			mWriter.write(pathRoutesFile, instance, routes);
		}
		
		// The caller gets the relaxed result. The feasible solution is only available through the
		// files and collectors above.
		return solutionRelaxed;
	}
	
}
