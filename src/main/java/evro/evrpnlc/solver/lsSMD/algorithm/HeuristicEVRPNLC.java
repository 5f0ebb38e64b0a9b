/*
 * Base class for route-building heuristics. It stores the instance, its arguments, the time-limit
 * handler, the FRVCP algorithm and an optional long-term memory for subclasses to use. Each
 * subclass implements run to build and return a solution.
 */
package evro.evrpnlc.solver.lsSMD.algorithm;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.solver.lsSMD.utilities.TMaxHandler;
import evro.evrpnlc.utilities.ls.SolutionLSI;

public abstract class HeuristicEVRPNLC {
	
	/**
	 * Constant flag that subclasses can read before calling checkBuiltSolution.
	 */
	protected static final boolean CHECK = false;
	
	protected final InstanceEVRPNLC mInstance;
	protected final InstanceArgs mInstanceArgs;
	protected final TMaxHandler mTMaxHandler;
	protected final FRVCPAlgorithmLSI mAlgo;
	protected final LongTermMemoryI mLongTermMemory;
	
	public HeuristicEVRPNLC(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler, FRVCPAlgorithmLSI algo, LongTermMemoryI memory) {
		mInstance = instance;
		mInstanceArgs = instanceArgs;
		mTMaxHandler = tMaxHandler;
		mAlgo = algo;
		mLongTermMemory = memory;
	}
	
	public HeuristicEVRPNLC(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler, FRVCPAlgorithmLSI algo) {
		// Leaves the long-term memory null, so subclasses built this way must not depend on it.
		this(instance, instanceArgs, tMaxHandler, algo, null);
	}
	
	public abstract SolutionLSI run();
	
	/**
	 * Empty hook that subclasses may override to check a finished solution.
	 */
	protected void checkBuiltSolution(SolutionCouple solution) {
	}
	
}
