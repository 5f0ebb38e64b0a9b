/*
 * Common base for SMD neighborhoods, minimizing through the generic neighborhood framework. Before
 * a search it checks that the starting solution has one route per active depot and clears the
 * long-term memory. After a search it records the current iteration. That record lets
 * getModifiedRoutes return only routes whose iteration stamp is at least the recorded one, so a
 * later pass can limit work to routes changed since the previous one.
 */
package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.utilities.IterationCounter;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.utilities.ls.NeighborhoodA;
import evro.evrpnlc.utilities.ls.OptimizationCriterion;
import evro.evrpnlc.utilities.ls.SolutionLSComparatorI;

import java.util.HashMap;

public abstract class NeighborhoodSMDA extends NeighborhoodA {	
	
	// CLASS ATTRIBUTES
	
	protected static final boolean DISPLAY = false;
	protected static final boolean CHECK = false;
	
	// INSTANCE ATTRIBUTES

	protected final InstanceEVRPNLC mInstance;	
	protected final LongTermMemoryI mLongTermMemory;
	private final IterationCounter mItCounter;
	/**
	 * Starts at -1, so before the first end call any route stamped with iteration -1 or later
	 * counts as modified.
	 */
	protected int mLastIteration;
	protected final SMDDepotHandler mSMDHandler;
	
	public NeighborhoodSMDA(SolutionLSComparatorI comparator, InstanceEVRPNLC instance, 
			IterationCounter counter, LongTermMemoryI longTermMemory, SMDDepotHandler dHandler) {
		super(OptimizationCriterion.MINIMIZATION, comparator);
		this.mLastIteration = -1; 
		this.mInstance = instance;
		this.mItCounter = counter;
		this.mLongTermMemory = longTermMemory;
		this.mSMDHandler = dHandler;
	}
	
	// CLASS METHODS
	
	@Override	
	protected void init() {
		// Assumes the initial solution is a SolutionCouple; its second solution is the one checked
		// against the handler.
		SolutionLSSMD initSol2 = ((SolutionCouple)this.initSolution).getSolution2();
		if(initSol2.getNbRoutes() != this.mSMDHandler.getNbActiveDepots()) {
			System.out.println(initSol2.getNbRoutes()+" vs "+this.mSMDHandler.getNbActiveDepots());
			throw new IllegalStateException();
		}
		// Cached routes from earlier searches are dropped before each new search.
		this.cleanMemory();
	}	
	
	@Override
	public void end() {
		this.setLastIteration(mItCounter.getIteration());
	}
	
	private void setLastIteration(int iteration) {
		this.mLastIteration = iteration;
	}

	private void cleanMemory() {
		if(mLongTermMemory != null) {			
			mLongTermMemory.cleanMemory();		
		}
	}
		
	protected HashMap<Integer, RouteLS> getModifiedRoutes(){					
		SolutionCouple sol = (SolutionCouple)this.initSolution;
		SolutionLSSMD sol2 = sol.getSolution2();
		int nbRoutes = sol.getNbRoutes();
		HashMap<Integer, RouteLS> mapRoutes = new HashMap<Integer, RouteLS>();
		for(int i = 0 ; i < nbRoutes ; i++) {
			RouteLS route = sol2.getRoute(i);
			// A route of size 2 holds only its two ends and no customer, and is treated as an
			// invalid state.
			if(route.size() == 2) {
				System.out.println(sol2);
				throw new IllegalStateException();
			}
			// With mLastIteration 7, routes stamped 7 or later are returned keyed by route index,
			// and older ones are skipped.
			if(route.getIteration() >= mLastIteration) {
				mapRoutes.put(i, route);
			}
		}
		return mapRoutes;
	}
	
	protected int convert(int nodeID, int rIdx, SolutionLSSMD sol) {
		// Only customer IDs from 1 to the customer count are accepted and mapped to zero-based
		// indexes; a depot ID 0 throws.
		if(nodeID > 0 && nodeID <= mInstance.getNbCustomers()) {
			return nodeID - 1;
		}else {
			throw new IllegalArgumentException();
		}		
	}
	
	protected int getIteration() {
		return this.mItCounter.getIteration();
	}
	
	/* To check the satisfiability of each route which has been built */
	protected void checkBuiltSolution(SolutionCouple solution) {};
}
