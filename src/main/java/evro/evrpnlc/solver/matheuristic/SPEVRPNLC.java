package evro.evrpnlc.solver.matheuristic;

import com.gurobi.gurobi.GRB;
import com.gurobi.gurobi.GRBEnv;
import com.gurobi.gurobi.GRBException;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.checker.ConstraintHandler;
import evro.evrpnlc.data.Computer;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.NodeType;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.evaluator.EvaluationDelegatesI;
import evro.evrpnlc.solver.assemblingBenders.MasterProblemAttributes;
import evro.evrpnlc.solver.assemblingBenders.SeparableProblemAss;
import evro.evrpnlc.solver.assemblingBenders.SubProblemAttributes;
import evro.evrpnlc.solver.assemblingBenders.SubProblemStatistics;
import evro.evrpnlc.solver.assemblingBenders.SubProblemVersion;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPLabelingAlgoLS;
import evro.evrpnlc.utilities.benders.base.BendersDecomposition;
import evro.evrpnlc.utilities.benders.base.SolverStatus;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SPEVRPNLC 
{
	
	/** Whether the output is written */
	private static final boolean OUTPUT 					= false;
	
	/** Instance */
	private final InstanceEVRPNLC mInstance;
	/** Seed used to generate pseudo-random numbers */
	private final int mSeed;
	/** Time limit in seconds */
	private final int mTimeLimit;
	/** Version of the sub-problem */
	private final SubProblemVersion mSPVersion;
	/** Time limit of the sub-problem in seconds */
	private final double mTimeLimitSP;
	/** List all the routes with a single customer */
	private final List<RouteI> mListRoutes1Customer;
	/** Evaluator */
	private final EvaluationDelegatesI mEvaluator;
	/** Constraint handler */
	private final ConstraintHandler mHandler;
	/** Contain relevant statistics about the set partitioning problems that were solved by the solver */
	private final SPStatistics mStatistics;
	
	/**
	 * Constructor
	 * @param instance		instance EVRPNLC
	 * @param seed			initial seed
	 * @param timeLimit		maximum time for solving the problems
	 * @param versionSP		version of the sub-problems
	 * @param timeLimitSP	time limit to solve sub-problems
	 */
	public SPEVRPNLC(InstanceEVRPNLC instance, int seed, int timeLimit, SubProblemVersion versionSP, double timeLimitSP, boolean addRoutes1Customer, EvaluationDelegatesI evaluator, ConstraintHandler handler) 
	{
		this.mInstance 			= instance;
		this.mSeed				= seed;
		this.mTimeLimit 		= timeLimit; 
		this.mSPVersion			= versionSP;
		this.mTimeLimitSP		= timeLimitSP;
		// Single-customer routes are built once per solver and added to the pool of every later
		// call.
		if(addRoutes1Customer)
			this.mListRoutes1Customer 	= generateRoutesWithSingleCustomer(this.mInstance);
		else
			this.mListRoutes1Customer	= new ArrayList<RouteI>(0);
		this.mEvaluator			= evaluator;
		this.mHandler			= handler;
		
		this.mStatistics		= new SPStatistics();
	}
	
	/**
	 * Solve SE(V)RPNLC
	 * @param routes	routes generated
	 * @param solCutOff	best known solution
	 * @param solveMILPAtFractionalNode	Whether the MILP problem is solved at fractional nodes of the B&B
	 * @param stopMILPAtFirstCut		Whether the MILP problem stops when it finds a violated cutting plane
	 * @param feasFocus 				Whether the focus is more on improving feasibility in MIP
	 * @return		best solution found
	 * @throws 		GRB exception when launching Gurobi
	 */
	public SolutionI solve(List<RouteI> routes, SolutionI solCutOff, boolean solveMILPAtFractionalNode, boolean stopMILPAtFirstCut, boolean feasFocus) throws GRBException
	{
		// A supplied cut-off must be feasible. The check throws before any route pool or model is
		// built.
		if(solCutOff != null)
			this.mHandler.checkConstraintsDeep(solCutOff, mInstance, true); //throw exception if no feasible
		
		
		List<RouteI> poolOfRoutes = buildPoolOfRoutes(routes);	
		
		MasterProblemAttributes	attributesMP = new MasterProblemAttributes(this.mSeed, feasFocus);
		SubProblemStatistics statisticsSP 	= new SubProblemStatistics();
		SubProblemAttributes attributesSP	= new SubProblemAttributes(this.mSPVersion, statisticsSP, this.mTimeLimitSP, stopMILPAtFirstCut, solveMILPAtFractionalNode, this.mSeed);
	
		SolutionI solBenders = computeBendersSolution(poolOfRoutes, solCutOff, attributesMP, attributesSP, statisticsSP);
	
		this.mHandler.checkConstraintsDeep(solBenders, mInstance, true); //throw exception if no feasible
		
		// The objective is recomputed by the evaluator and stored as the OF, replacing whatever
		// value the decomposition gave the solution.
		double objComputed = this.mEvaluator.evaluate(solBenders, this.mInstance);
		
		if (solBenders != null) System.out.println("Current best OF = "+objComputed);
		
		// If Benders found nothing, the already checked cut-off is returned with its own OF. The
		// result is null when both are null.
		if(solBenders == null)
		{
			solBenders=solCutOff;
			if(solBenders != null)
				((Solution)solBenders).setOF(solCutOff.getOF());
		}
		else
			((Solution)solBenders).setOF(objComputed);
		return solBenders;
	}
	
	/**
	 * Solve SE(V)RPNLC
	 * @param routes	routes generated
	 * @param solCutOff	best known solution
	 * @param solveMILPAtFractionalNode	Whether the MILP problem is solved at fractional nodes of th B&B
	 * @param stopMILPAtFirstCut		Whether the MILP problem stops when it finds a violated cutting plane
	 * @param feasFocus 				Whether the focus is more on improving feasibility in MIP
	 * @return		pool of best solutions found
	 * @throws 		GRB exception when launching Gurobi
	 */
	public List<SolutionI> solvePool(List<RouteI> routes, SolutionI solCutOff, boolean solveMILPAtFractionalNode, boolean stopMILPAtFirstCut, boolean feasFocus) throws GRBException
	{
		if(solCutOff != null)
			this.mHandler.checkConstraintsDeep(solCutOff, mInstance, true); //throw exception if no feasible
		
		
		List<RouteI> poolOfRoutes = buildPoolOfRoutes(routes);	
		
		MasterProblemAttributes	attributesMP = new MasterProblemAttributes(this.mSeed, feasFocus);
		SubProblemStatistics statisticsSP 	= new SubProblemStatistics();
		SubProblemAttributes attributesSP	= new SubProblemAttributes(this.mSPVersion, statisticsSP, this.mTimeLimitSP, stopMILPAtFirstCut, solveMILPAtFractionalNode, this.mSeed);
	
		List<SolutionI> poolBenders = computeBendersSolutionPool(poolOfRoutes, solCutOff, attributesMP, attributesSP, statisticsSP);
	
		SolutionI solBenders = null;
		// The last pool entry is the one checked, evaluated and given the computed OF.
		if(!poolBenders.isEmpty()) 
			solBenders = poolBenders.get(poolBenders.size()-1);
			
		
		this.mHandler.checkConstraintsDeep(solBenders, mInstance, true); //throw exception if no feasible
		
		double objComputed = this.mEvaluator.evaluate(solBenders, this.mInstance);
		
		if(solBenders == null)
		{
			solBenders = solCutOff;
			if(solBenders != null)
				((Solution)solBenders).setOF(solCutOff.getOF());
		}
		else
			((Solution)solBenders).setOF(objComputed);
		// The whole pool is returned, not solBenders. The setOF above changes the last pool entry,
		// which is the same object as the one in the returned list. The cut-off fallback never
		// enters the list, and an empty pool is returned empty.
		return poolBenders;
	}
	
	/**
	 * Gets the statistics
	 * @return the statistics
	 */
	public SPStatistics getStatistics()
	{
		return this.mStatistics;
	}
	
	/**
	 * Updates the statistics
	 * @param nbRoutes		number of routes in the instance
	 * @param cutoff		whether a cut off is provided
	 * @param statisticsSP	statistics of the sub-problem
	 * @param status		status of the algorithm
	 * @param feas			whether a feasible solution was found
	 * @param gap			gap value achieved
	 * @param tl			total time limit (in seconds)
	 * @param tlMaster		total time limit for the master problem (in seconds)
	 * @param tlSP			total time limit for the sub-problem (in seconds)
	 */
	private void updateStatistics(int nbRoutes, boolean cutoff, SubProblemStatistics statisticsSP, 
			SolverStatus status, boolean feas, double gap, double tl, double tlMaster, double tlSP)
	{
		// Statistics accumulate over every solve or solvePool call on this object and are never
		// reset.
		this.mStatistics.incrementNbTimes();
		this.mStatistics.addSPStatistics(statisticsSP);
		if(cutoff)
			this.mStatistics.incrementNbTimesCutOffProvided();
		this.mStatistics.incrementNbRoutes(nbRoutes);
		this.mStatistics.incrementTime(tl);
		this.mStatistics.incrementTimeMaster(tlMaster);
		this.mStatistics.incrementTimeSP(tlSP);
		// The gap is recorded only for a time-limit stop with a feasible solution. For any other
		// status, only the counters for runs, routes, times and cuts change.
		switch(status)
		{
		case OPTIMAL: 
			this.mStatistics.incrementNbTimesFeasOpt();
			break;
		case INFEASIBLE: 
			this.mStatistics.incrementNbTimesInfProved(); 
			break;
		case TIME_LIMIT: 
			if(feas) 
			{
				this.mStatistics.incrementNbTimesTimeLimitFeas();
				this.mStatistics.updateGap(gap);
			}
			else this.mStatistics.incrementNbTimesTimeLimitNoSol(); 
			break;
		default: 
			break;
		
		}
		this.mStatistics.incrementNbBendersFeasibilityCuts(statisticsSP.getNbBendersFeasibilityCuts());
		this.mStatistics.incrementNbBendersOptimalityCuts(statisticsSP.getNbBendersOptimalityCuts());
		this.mStatistics.incrementNbFPCuts(statisticsSP.getNbFPCuts());
		this.mStatistics.incrementNbNRJCuts(statisticsSP.getNbNRJCuts());
	}
	
	/**
	 * Build the pool of routes
	 * @param routes	list of routes generated
	 * @return			the pool of routes
	 */
	private List<RouteI> buildPoolOfRoutes(List<RouteI> routes)
	{
		List<RouteI> listPoolOfRoutes = new ArrayList<RouteI>();
		Node[] nodes = this.mInstance.getNodes();
		HashSet<String> set = new HashSet<String>();
		
		for(RouteI route : routes)
		{
			// Every incoming route's OF is overwritten with its duration at
			// GlobalParameters.PRECISION. Single-customer routes already got theirs in
			// generateRoutesWithSingleCustomer.
			route.setOF(Computer.getDuration(route, this.mInstance,GlobalParameters.PRECISION));
			String key = getKey(route,nodes);
			set.add(key);
			listPoolOfRoutes.add(route);
		}
		
		// add the single-customer routes that are not already in the pool
		for(RouteI route : this.mListRoutes1Customer)
		{
			// Keys use the same node table as the incoming routes, so a duplicate single-customer
			// route is recognised even if its charging stops differ.
			String key = getKey(route,nodes);
			// Only single-customer routes are filtered by key. Routes passed in are all kept, even
			// if two of them share a key.
			if(set.add(key))
				listPoolOfRoutes.add(route);
		}
		return listPoolOfRoutes;
	}
	
	
	/**
	 * Compute the Benders solution
	 * @param routes	list of routes
	 * @param solCutOff	cut off provided to GRB
	 * @param attributesMP	attributes of the master problem
	 * @param attributesSP	attributes of the sub-problem
	 * @param statisticsSP	statistics of the sub-problem
	 * @return	a solution
	 */
	private SolutionI computeBendersSolution(List<RouteI> routes, SolutionI solCutOff, MasterProblemAttributes attributesMP, SubProblemAttributes attributesSP, SubProblemStatistics statisticsSP)
	{
		SolutionI solutionFinal = null;
		try
		{
			Math.toIntExact(System.currentTimeMillis() % Integer.MAX_VALUE);
			
			SeparableProblemAss problem = new SeparableProblemAss(routes, attributesMP, attributesSP);
			
			BendersDecomposition decomposition = new BendersDecomposition();
			// This call and the one in computeBendersSolutionPool differ only in the last flag,
			// which is false here and true for the pool variant.
			SolverStatus status = decomposition.solve(problem, this.mInstance, (SolutionBI)solCutOff, false, this.mTimeLimit, false);
			
			//retrieving best solution found
			solutionFinal = (SolutionI) decomposition.getSolutionRecorder().getSolution();	
			
			boolean feas = false;
			double gap = 0.0;
			if(solutionFinal != null) {
				feas = true;
				gap = decomposition.getTrackingMetric().getGapValue();
			}
			
			// Entries 1, 4 and 5 are read as the total, master and sub-problem solve times that
			// updateStatistics accumulates.
			double[] timeArray = decomposition.getTrackingMetric().getSolveTimeDetailsArray();
			double tl  = timeArray[1];
			double tlMaster = timeArray[4];
			double tlSP = timeArray[5];
			updateStatistics(routes.size(), solCutOff!=null, statisticsSP, status, feas, gap, tl, tlMaster, tlSP);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new IllegalStateException();
		}
		return solutionFinal;
	}
	
	/**
	 * Compute the Benders solution pool
	 * @param routes	list of routes
	 * @param solCutOff	cut off provided to GRB
	 * @param attributesMP	attributes of the master problem
	 * @param attributesSP	attributes of the sub-problem
	 * @param statisticsSP	statistics of the sub-problem
	 * @return	the pool of solutions found
	 */
	private List<SolutionI> computeBendersSolutionPool(List<RouteI> routes, SolutionI solCutOff, MasterProblemAttributes attributesMP, SubProblemAttributes attributesSP, SubProblemStatistics statisticsSP)
	{
		try
		{
			Math.toIntExact(System.currentTimeMillis() % Integer.MAX_VALUE);
			
			SeparableProblemAss problem = new SeparableProblemAss(routes, attributesMP, attributesSP);
			
			BendersDecomposition decomposition = new BendersDecomposition();
			SolverStatus status = decomposition.solve(problem, this.mInstance, (SolutionBI)solCutOff, false, this.mTimeLimit,true);
			
			//retrieving the pool of solutions found
			List<SolutionBI> poolFinal = decomposition.getSolutionRecorder().getSolutionPool();
			List<SolutionI> listSolutions = new ArrayList<SolutionI>();
			for(SolutionBI sol : poolFinal)
				listSolutions.add((SolutionI)sol);
						
			boolean feas = false;
			double gap = 0.0;
			if(!listSolutions.isEmpty()) {
				feas = true;
				gap = decomposition.getTrackingMetric().getGapValue();
			}
			
			double[] timeArray = decomposition.getTrackingMetric().getSolveTimeDetailsArray();
			double tl  = timeArray[1];
			double tlMaster = timeArray[4];
			double tlSP = timeArray[5];
			updateStatistics(routes.size(), solCutOff!=null, statisticsSP, status, feas, gap, tl, tlMaster, tlSP);
			
			return listSolutions;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new IllegalStateException();
		}
	}
	
	/**
	 * Generate an environment to launch Gurobi
	 * @return	an environment
	 */
	private GRBEnv generateEnv(int seedInt)
	{
		GRBEnv env = null;
		try 
		{
			env = new GRBEnv();
			env.set(GRB.IntParam.LogToConsole, 0);
			env.set(GRB.IntParam.OutputFlag, 0);
			env.set(GRB.DoubleParam.FeasibilityTol, 1E-7);
			env.set(GRB.IntParam.Seed, seedInt);
			env.set(GRB.IntParam.NumericFocus, 3);
			return env;		
		} 
		catch (GRBException e) 
		{
			e.printStackTrace();
			throw new IllegalStateException();
		}
	}
	
	/**
	 * Close the environment
	 * @param env	Gurobi environment
	 */
	private void closeEnv(GRBEnv env)
	{
		try 
		{  
		    env.release();  
		    env.dispose();  
		} catch (GRBException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Generate all routes with a single customer
	 * @param instance	instance EVRPNLC
	 * @return	list of the feasible single-customer routes
	 */
	private List<RouteI> generateRoutesWithSingleCustomer(InstanceEVRPNLC instance)
	{
		final FRVCPLabelingAlgoLS algo = new FRVCPLabelingAlgoLS(instance);
		List<RouteI> list = new ArrayList<RouteI>();
		
		for(Node node : instance.getCustomerNodes())
		{
			RouteI route = generateRoute(node.getID(), algo);
			// Customers without a feasible single-customer route are skipped, so the list can hold
			// fewer routes than there are customers.
			if(route != null)
			{
				route.setOF(Computer.getDuration(route, this.mInstance,GlobalParameters.PRECISION));
				list.add(route);
			}
		}
		return list;
	}
	
	/**
	 * Generate a route with only one customer
	 * @param id	ID of the customer
	 * @return		a route
	 */
	private RouteI generateRoute(int id, FRVCPLabelingAlgoLS algo)
	{
		int depotID = this.mInstance.getDepotID();
		RouteArray route = new RouteArray();
		route.insert(depotID, 0., 0.);
		route.insert(id, 0., 0.);
		route.insert(depotID, 0., 0.);
		// makeFeasible may add charging stations to the depot-customer-depot route. A null result
		// means the customer gets no single-customer route.
		RouteI routeFeasible = algo.makeFeasible(route);
		return routeFeasible;
	}
	
	/**
	 * Get the key of the route
	 * @param route	a route
	 * @param nodes	nodes of the instance
	 * @return	key of the route
	 */
	private String getKey(RouteI route, Node[] nodes)
	{
		StringBuilder s = new StringBuilder();
		int nbNodes = route.size();
		
		List<Integer> nodesInRoute = route.getRoute();
		for(int k = 0; k < nbNodes; k++)
		{
			int nodeID = route.getAtPosition(k);
			if(!nodes[nodeID].getType().equals(NodeType.CHARGING_STATION))
				s.append(nodeID+"_");
		}
		
		// The key ends with the last node ID appended a second time, so a route 0, 5, station, 3,
		// 0 (station skipped) gives "0_5_3_0_0". Routes that differ only in their charging stops
		// share a key, and an empty route fails here on index -1.
		s.append(nodesInRoute.get(nbNodes-1));
		return s.toString();
	}
	
	/**
	 * Convert a solution in the EVRPNLC into its original EVRPNL form by removing the visits to charging stations
	 * @param solution	a solution to EVRPNLC
	 * @return list of routes EVRPNL form
	 */
	public List<RouteI> getOriginalRoutes(SolutionI solution) 
	{
		ArrayList<RouteI> list = new ArrayList<RouteI>();
		final FRVCPLabelingAlgoLS algo = new FRVCPLabelingAlgoLS(mInstance);
		for(RouteI route : solution.getRoutes())
		{
			RouteI routeTransformed = removeVisitsToCS(route);
			// Charging stops are re-planned from scratch on the stripped route rather than carried
			// over from the EVRPNLC solution.
			routeTransformed=algo.makeFeasible(routeTransformed);
			list.add(routeTransformed);
		}
		return list;
	}
	
	/**
	 * Remove the visits to charging stations
	 * @param route including charging stations
	 * @return route excluding charging stations
	 */
	private RouteI removeVisitsToCS(RouteI route)
	{
		RouteArray routeWCS = new RouteArray();
		int nbNodesVisited = route.size();
		Node[] nodes= this.mInstance.getNodes();
		for(int i=0 ; i < nbNodesVisited ; i++)
		{
			int nodeID=route.getAtPosition(i);
			// Depot visits are kept and only charging-station visits are dropped, so the new route
			// keeps the customer order.
			if(nodes[nodeID].getType()!=NodeType.CHARGING_STATION)
			{
				routeWCS.insert(nodeID, 0 , 0);
			}
		}
		// If no more than two nodes remain (e.g. depot-depot), no customer was visited, and the
		// route is rejected.
		if(routeWCS.size() <=2)
		{
			System.out.println(routeWCS);
			throw new IllegalStateException();
		}
		return routeWCS;
	}
}
