/*
 * Keeps one SeparateSMD move per node index and two heaps of improving moves: one for moves whose
 * value is exact and one for moves valued by a lower bound. On its first call, init evaluates
 * every move; on later calls it re-evaluates only the moves of nodes in modified routes and resets
 * both iterators. nextNeighbor takes a move from the exact heap if it has one. Otherwise it
 * evaluates lower-bound moves exactly until one stays improving, then hands that move to
 * SeparateSMDExecutor to build the new solution couple.
 */
package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionComparatorEVRPNLC;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.ILSStatistics;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.IterationCounter;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.solver.lsSMD.utilities.TMaxHandler;
import evro.evrpnlc.utilities.ls.SolutionLSComparatorI;
import evro.evrpnlc.utilities.ls.SolutionLSI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SMD neighborhood with one move per customer node.
 * Moves are first assessed with a lower bound, then exactly.
 */
public class Separate extends NeighborhoodSMDA {

	private final SeparateSMDEvaluator mEvaluator;
	private final SeparateSMDExecutor mExecutor;
	private final MoveSMDIterator mIteratorExact;
	private final MoveSMDIterator mIteratorLB;

	/**
	 * Indexed by node index 0 to n-1; each move records its heap position in idxHeap, which is -1
	 * while it is in no heap.
	 */
	private SeparateSMD[] matrix;

	/** Constructor. */
	public Separate(SolutionComparatorEVRPNLC comparator, InstanceEVRPNLC instance,
			InstanceArgs instanceArgs, TMaxHandler tMaxHandler, IterationCounter counter,
			FRVCPAlgorithmLSI algo, LongTermMemoryI lMemory, SMDDepotHandler dHandler, ILSStatistics statistics) {
		super(comparator, instance, counter, lMemory, dHandler);
		this.mEvaluator = new SeparateSMDEvaluator(instance, instanceArgs, tMaxHandler, algo, lMemory, statistics);
		this.mExecutor = new SeparateSMDExecutor(instance, instanceArgs, lMemory, dHandler);
		int n = dHandler.getN();
		this.mIteratorExact = new MoveSMDIterator(n/2);
		this.mIteratorLB = new MoveSMDIterator(n/2);
	}

	/**
	 * Initialize the iterator with the moves with better value than the initial solution.
	 */
	@Override
	protected void init() {
		super.init();
		// The exact iterator's initialized flag tells the first call from later ones; both flags
		// are always set together.
		if (!this.mIteratorExact.isInitialized()) {
			this.mIteratorExact.setInitialized(true);
			this.mIteratorLB.setInitialized(true);
			initializeMatrixAndHeap();
		} else {
			updateSMD();
			this.mIteratorExact.reset();
			this.mIteratorLB.reset();
		}
	}
	
	/**
	 * Initialize the matrix
	 */
	private void initializeMatrixAndHeap() {
		SolutionComparatorEVRPNLC comparatorOF = (SolutionComparatorEVRPNLC)this.comparator;
		SolutionCouple initSol = (SolutionCouple)this.initSolution;
		SolutionLSSMD initSol2 = initSol.getSolution2();
		int n = this.mSMDHandler.getN();
		this.matrix = new SeparateSMD[n];
		for (int i=0; i<n; i++) {
			SeparateSMD move = new SeparateSMD(i);
			// Every move gets a lower-bound evaluation, which may set exactEval; only moves the
			// comparator rates better than zero enter a heap, and that flag picks which one.
			this.mEvaluator.computeLBEvaluation(initSol2, move);
			this.matrix[i] = move;
			if (comparatorOF.compare(move.value, 0d).equals(SolutionLSComparatorI.Result.BETTER)) {
				if (move.exactEval) {
					this.mIteratorExact.insert(move);
				} else {
					this.mIteratorLB.insert(move);
				}
			}
		}
	}
	
	/**
	 * Update the moves of the nodes of the modified routes.
	 */
	private void updateSMD() {
		SolutionCouple sol = (SolutionCouple)this.initSolution;
		SolutionLSSMD sol2 = sol.getSolution2();
		HashMap<Integer,RouteLS> map = this.getModifiedRoutes();
		List<Integer> listNode = new ArrayList<Integer>();
		for (Map.Entry<Integer,RouteLS> entry : map.entrySet()) {
			RouteLS route = entry.getValue();
			// Positions 0 and size-1 are skipped, so only the inner nodes of each modified route
			// are refreshed; convert maps each node and the route's map key to a matrix index.
			for (int i=1; i<route.size()-1; i++) {
				int node = convert(route.getAtPosition(i), entry.getKey(), sol2);
				listNode.add(node);
			}
		}
		updateSMDValues(listNode, sol2);
	}
	
	/**
	 * Update the evaluation of the moves of the listed nodes.
	 */
	private void updateSMDValues(List<Integer> listNode, SolutionLSSMD sol) {
		int nb = 0;
		for (Integer idx1 : listNode) {
			SeparateSMD move = this.matrix[idx1];
			update(move, sol);
			nb++;
		}
	}
	
	/**
	 * Updates the representation of the move (notably idxHeap) in the heap and in the structure of move.
	 */
	private void update(SeparateSMD move, SolutionLSSMD sol) {
		SolutionComparatorEVRPNLC comparatorOF = (SolutionComparatorEVRPNLC)this.comparator;
		// The previous value and exact flag are saved before re-evaluation, because the move
		// between heaps depends on both.
		double exEval = move.value;
		boolean exactEval = move.exactEval;
		// Cleared so that exactEval is true afterwards only if this lower-bound evaluation sets
		// it.
		move.exactEval = false;
		this.mEvaluator.computeLBEvaluation(sol, move);
		
		// not in a heap
		if (move.idxHeap == -1) {
			if (comparatorOF.compare(move.value, 0d).equals(SolutionLSComparatorI.Result.BETTER)) {
				if (move.exactEval) {
					mIteratorExact.insert(move);
				} else {
					mIteratorLB.insert(move);
				}
			}
		}
		// in the exact heap
		else if (exactEval) {
			if (comparatorOF.compare(move.value, 0d).equals(SolutionLSComparatorI.Result.BETTER)) {
				// Ex -> Ex
				if (move.exactEval) {
					// The value change decides how the heap entry is repositioned: old -3 and new
					// -5 calls updateAfterDecreaseValue, while an equal value takes the increase
					// path.
					if (move.value < exEval) {
						mIteratorExact.updateAfterDecreaseValue(move.idxHeap);
					} else
						mIteratorExact.updateAfterIncreaseValue(move.idxHeap);
				}
				// Ex -> LB
				else {
					mIteratorExact.delete(move.idxHeap);
					mIteratorLB.insert(move);
				}
			} else {
				// A move no longer better than zero leaves the heap it was in.
				mIteratorExact.delete(move.idxHeap);
			}
		}
		// in the LB heap
		else if (comparatorOF.compare(move.value, 0d).equals(SolutionLSComparatorI.Result.BETTER)) {
			// LB -> LB
			if (!move.exactEval) {
				if (move.value < exEval) {
					mIteratorLB.updateAfterDecreaseValue(move.idxHeap);
				} else
					mIteratorLB.updateAfterIncreaseValue(move.idxHeap);
			}
			// LB -> Ex
			else {
				mIteratorLB.delete(move.idxHeap);
				mIteratorExact.insert(move);
			}
		} else {
			mIteratorLB.delete(move.idxHeap);
		}
	}

	/**
	 * Applies the next improving move, if any.
	 */
	@Override
	protected SolutionLSI nextNeighbor(boolean improving_only) {
		// With no improving move left, the current solution is returned unchanged.
		SeparateSMD bestMove = getFirstImprovementMove();
		if (bestMove == null) {
			return this.initSolution;
		}
		// The executor builds a new couple for the current iteration, which checkBuiltSolution
		// receives before it is returned.
		SolutionCouple s = this.mExecutor.applyMove((SolutionCouple)this.initSolution, bestMove, getIteration());
		checkBuiltSolution(s);
		return s;
	}

	/**
	 * Returns the first improvement move.
	 */
	private SeparateSMD getFirstImprovementMove() {
		SolutionComparatorEVRPNLC comparatorOF = (SolutionComparatorEVRPNLC)this.comparator;
		SolutionCouple initSol = (SolutionCouple)this.initSolution;
		SolutionLSSMD initSol2 = initSol.getSolution2();
		// A move from the exact heap is returned at once; a non-exact move found there breaks the
		// heap split and throws.
		SeparateSMD currentMove = (SeparateSMD)this.mIteratorExact.next();
		if (currentMove != null) {
			if (currentMove.exactEval == false)
				throw new IllegalStateException();
			return currentMove;
		}
		int nb = 1;
		currentMove = (SeparateSMD)this.mIteratorLB.next();
		while (currentMove != null) {
			nb++;
			if (currentMove.exactEval)
				throw new IllegalStateException();
			double exValue = currentMove.value;
			// Each lower-bound move is evaluated exactly and removed from the LB heap by its
			// index; it is returned if still better than zero, else the next one is tried.
			this.mEvaluator.computeExactEvaluation(initSol2, currentMove);
			this.mIteratorLB.delete(currentMove.idxHeap);
			if (comparatorOF.compare(currentMove.value, 0d).equals(SolutionLSComparatorI.Result.BETTER)) {
				return currentMove;
			}
			currentMove = (SeparateSMD)this.mIteratorLB.next();
		}
		// Reached only once the LB iterator yields null, so null is returned.
		return currentMove;
	}
}
