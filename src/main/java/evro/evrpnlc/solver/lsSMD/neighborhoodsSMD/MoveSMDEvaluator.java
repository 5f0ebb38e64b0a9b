/*
 * Shared base for move evaluators in the SMD local search. It holds the instance, its arguments, a
 * maximum-duration handler, the FRVCP repair algorithm, and two optional collaborators: long-term
 * memory and statistics. Subclasses read travel time, energy and processing times through index
 * helpers. They test a route against the current time limit and the battery capacity, and repair
 * routes by asking the algorithm to insert charging decisions. Memory and statistics calls do
 * nothing when those collaborators are not supplied, so evaluators built with the shorter
 * constructors run without caching or counting.
 */
package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.solver.lsSMD.data.RouteCouple;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.ILSStatistics;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.solver.lsSMD.utilities.MoveEvalType;
import evro.evrpnlc.solver.lsSMD.utilities.MoveFeasType;
import evro.evrpnlc.solver.lsSMD.utilities.RouteEvalType;
import evro.evrpnlc.solver.lsSMD.utilities.TMaxHandler;

public abstract class MoveSMDEvaluator {
	
	// CLASS ATTRIBUTES
	
	protected static final boolean DISPLAY = false;
	protected static final boolean CHECK = false;
	
	// INSTANCE ATTRIBUTES
	
	protected final InstanceEVRPNLC mInstance;
	protected final InstanceArgs mInstanceArgs;
	/**
	 * Queried on every time check rather than cached, so the limit used is whatever the handler
	 * returns at that moment.
	 */
	private final TMaxHandler mTMaxHandler;
	private final FRVCPAlgorithmLSI mAlgo;
	/**
	 * May be null; route lookups then return null and inserts are skipped.
	 */
	private final LongTermMemoryI mLongTermMemory;
	/**
	 * May be null; the three statistics methods then return at once.
	 */
	private final ILSStatistics mStatistics;
	
	public MoveSMDEvaluator(InstanceEVRPNLC instance, InstanceArgs instanceArgs, 
			TMaxHandler tMaxHandler, FRVCPAlgorithmLSI algo) {
		// Leaves both the memory and the statistics null.
		this(instance, instanceArgs, tMaxHandler, algo, null, null);
	}

	public MoveSMDEvaluator(InstanceEVRPNLC instance, InstanceArgs instanceArgs, 
			TMaxHandler tMaxHandler, FRVCPAlgorithmLSI algo, LongTermMemoryI longTermMemory) {
		this(instance, instanceArgs, tMaxHandler, algo, longTermMemory, null);
	}

	public MoveSMDEvaluator(InstanceEVRPNLC instance, InstanceArgs instanceArgs, 
			TMaxHandler tMaxHandler, FRVCPAlgorithmLSI algo, LongTermMemoryI longTermMemory,
			ILSStatistics statistics) {
		this.mInstance = instance;
		this.mInstanceArgs = instanceArgs;
		this.mTMaxHandler = tMaxHandler;
		this.mAlgo = algo;
		this.mLongTermMemory = longTermMemory;
		this.mStatistics = statistics;
	}

	/**
	 * Stores the route under the key only when a memory exists; otherwise the route is not cached.
	 */
	protected void updateLongTermMemory(String key, RouteCouple route) {
		if(mLongTermMemory != null) {
			mLongTermMemory.insert(key, route);
		}
	}
	
	/**
	 * A null return means either that no memory is attached or that the memory gave null for the
	 * key, so callers must then evaluate the route themselves.
	 */
	protected RouteCouple getRoute(String key) {
		if(mLongTermMemory != null) {
			return mLongTermMemory.getRoute(key);
		}else {
			return null;
		}
	}
	
	protected boolean checkFeasibilityTime(double totalTime) {
		double tMax = this.mTMaxHandler.getTMax();
		// Allows a small tolerance so floating-point rounding on accumulated sums does not reject
		// a route: with tMax 100, a total just above 100 but within DECIMAL_PRECISION is still
		// feasible.
		if(totalTime <= tMax + GlobalParameters.DECIMAL_PRECISION) {
			return true;
		}else {
			return false;
		}
	}
	
	protected boolean checkFeasibilityEnergy(double totalEnergy) {
		double batteryCapacity = this.mInstance.getBatteryCapacity();
		// Same tolerance as the time check, applied to the battery capacity.
		if(totalEnergy <= batteryCapacity + GlobalParameters.DECIMAL_PRECISION) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Returns whatever the FRVCP algorithm produces for the route; what comes back when no
	 * charging plan works depends on that algorithm.
	 */
	protected RouteI insertChargingDecisions(RouteI route) {
		RouteI routeRepaired = this.mAlgo.makeFeasible(route); // Use the FRVCP algorithm
		return routeRepaired;
	}
	
	protected double getDrivingTime(int nodeID1, int nodeID2) {
		double[][] timeMatrix = this.mInstance.getTimeMatrix();
		return timeMatrix[nodeID1][nodeID2];
	}
	
	protected double getProcessingTime(int nodeID) {
		double[] processingTime = this.mInstance.getProcessingTimes();
		return processingTime[nodeID];
	}
	
	protected double getEnergy(int nodeID1, int nodeID2) {
		double[][] energyMatrix = this.mInstance.getEnergyMatrix();
		return energyMatrix[nodeID1][nodeID2];
	}
	
	/**
	 * Maps a position to a node ID: positions below the customer count become customer i+1, and
	 * any other position becomes depot node 0. With 10 customers, 3 gives 4 and 10 gives 0.
	 */
	protected int getNodeID(int i) {
		if(i < this.mInstance.getNbCustomers()) {
			return i+1;
		}else {
			return 0;
		}
	}


	protected void updateMoveEvalStats(MoveEvalType evalType) {
		if(this.mStatistics == null) {
			return;
		}
		
		// Exponential-time evaluations are kept out of the overall move count and only feed their
		// own counter.
		if(!evalType.equals(MoveEvalType.EXPONENTIAL_TIME)) {
			mStatistics.incrementNbMoves();
		}
		
		switch(evalType) {
			case CONSTANT_TIME:
				mStatistics.incrementNbEvalMoveCT();
				break;
			case MEMORY:
				mStatistics.incrementNbEvalMoveMemory();
				break;
			case APPROXIMATION:
				mStatistics.incrementNbEvalMoveApproximation();
				break;
			case EXPONENTIAL_TIME:
				mStatistics.incrementNbEvalMoveET();
				break;
			// Any other value is counted in the total but in no specific counter.
			default:
				break;
		}
	}
	
	protected void updateMoveFeasibilityStats(MoveFeasType evalType) {
		if(this.mStatistics == null) {
			return;
		}
		
		switch(evalType) {
			case FEASIBLE:
				mStatistics.incrementNbFeasibleMoves();
				break;
			case INFEASIBLE:
				mStatistics.incrementNbInfeasibleMoves();
				break;
			case CUTOFF:
				mStatistics.incrementNbCutOffMoves();
				break;
			default:
				break;
		}
	}
	
	protected void updateRouteEvalStats(RouteEvalType evalType) {
		if(this.mStatistics == null) {
			return;
		}
		
		// As with moves, exponential route evaluations bypass the overall route count.
		if(!evalType.equals(RouteEvalType.EXPONENTIAL)) {
			mStatistics.incrementNbEvalRouteTotal();
		}
		
		switch(evalType) {
			case CONSTANT_TIME:
				mStatistics.incrementNbEvalRouteCT();
				break;
			case CONSTANT_TIME_LB:
				mStatistics.incrementNbEvalRouteCTLB();
				break;
			case MEMORY:
				mStatistics.incrementNbEvalRouteMemory();
				break;
			case APPROXIMATION:
				mStatistics.incrementNbEvalRouteApprox();
				break;
			case EXPONENTIAL:
				mStatistics.incrementNbEvalRouteET();
				break;
			default:
				break;
		}
	}
}
