/*
 * Keeps a relocate neighborhood as a matrix of move descriptors, one per pair of a moved node
 * index below n and a target node index. Moves whose value compares better than zero sit in one of
 * two heaps: one for exactly evaluated moves and one for lower-bound evaluated moves. The first
 * init builds every move and evaluates it by lower bound. Later inits re-evaluate only the moves
 * that touch routes modified since the last iteration, and drop moves into removed depots.
 * nextNeighbor picks a move from the heaps and hands it to the executor to build the next
 * solution.
 */
package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionComparatorEVRPNLC;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.IterationCounter;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.solver.lsSMD.utilities.TMaxHandler;
import evro.evrpnlc.utilities.ls.SolutionLSComparatorI;
import evro.evrpnlc.utilities.ls.SolutionLSI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Relocate extends NeighborhoodSMDA {
	private final RelocateSMDEvaluator mEvaluator;
	private final RelocateSMDExecutor mExecutor;

	/**
	 * A move's idxHeap of -1 is read as "in neither heap"; otherwise its exactEval flag tells
	 * which of these two heaps holds it.
	 */
	private final MoveSMDIterator mIteratorExact;
	private final MoveSMDIterator mIteratorLB;
	
	private RelocateSMD[][] matrix;
	
	public Relocate(SolutionComparatorEVRPNLC comparator, InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler, IterationCounter counter, FRVCPAlgorithmLSI algo, LongTermMemoryI lMemory, SMDDepotHandler dHandler) {
		super(comparator, instance, counter, lMemory, dHandler);
		
		mEvaluator = new RelocateSMDEvaluator(
			instance,
			instanceArgs,
			tMaxHandler,
			algo,
			lMemory
		);
		mExecutor = new RelocateSMDExecutor(
				instance,
				instanceArgs,
				lMemory,
				dHandler
			);
		
		int n = dHandler.getN();
		int total = dHandler.getNbNodes();
		
		mIteratorExact = new MoveSMDIterator(n);
		mIteratorLB = new MoveSMDIterator(n);
		
		// Rows cover moved nodes below n, columns every node; columns at or above n are checked
		// with isActive before use, and the diagonal stays null.
		matrix = new RelocateSMD[n][total];
	}
	
	@Override
	protected void init() {
		super.init();
		
		// Both iterators are flagged together, so the exact iterator's flag decides whether the
		// matrix still needs building.
		if(!mIteratorExact.isInitialized()) {
			mIteratorExact.setInitialized(true);
			mIteratorLB.setInitialized(true);
			
			initializeMatrixAndHeap();
		} else {
			updateSMD();
			
			mIteratorExact.reset();
			mIteratorLB.reset();
		}
	}
	
	private void initializeMatrixAndHeap() {
		SolutionComparatorEVRPNLC comparatorOF = (SolutionComparatorEVRPNLC) comparator;
		SolutionCouple initSol = (SolutionCouple) initSolution;
		
		int total = mSMDHandler.getNbNodes();
		int n = mSMDHandler.getN();
		
		//Initialisation de la matrice
		SolutionLSSMD initSol2 = initSol.getSolution2();
		for(int i=0 ; i<n ; i++) {
			for(int j=0 ; j<total ; j++) {
				if(i != j) {
					RelocateSMD move = new RelocateSMD(i, j);
					matrix[i][j] = move;
					
					// Inactive nodes at or above n still get a move object, but no evaluation or
					// heap slot yet.
					if(j >= n && !mSMDHandler.isActive(j)) continue;
					
					//Init du move
					mEvaluator.computeLBEvaluation(initSol2, move);
					
					//Ajout du move dans le heap
					if(comparatorOF.compare(move.value, 0.0).equals(SolutionLSComparatorI.Result.BETTER)) {
						if(move.exactEval)
							mIteratorExact.insert(move);
						else
							mIteratorLB.insert(move);
					}
				}
			}
		}
	}
	
	private void updateSMD() {
		SolutionCouple sol = (SolutionCouple) initSolution;
		SolutionLSSMD sol2 = sol.getSolution2();
		
		//Récupération des routes modifiées
		HashMap<Integer, RouteLS> map = getModifiedRoutes();
		
		//Convertir les id des routes modifiées en node_id
		List<Integer> listNode1 = new ArrayList<>();	//List des node déplacé
		// listNode1 collects the interior positions of each modified route (a route of size 5
		// gives positions 1 to 3) as moved nodes; listNode2 adds each route's depot node as a
		// target.
		List<Integer> listNode2 = new ArrayList<>();
		for(Map.Entry<Integer,RouteLS> entry : map.entrySet()) {
			RouteLS route = entry.getValue();
			
			//Ajout des customers
			for(int i=1 ; i<route.size()-1 ; i++) {
				int node = convert(route.getAtPosition(i), entry.getKey(), sol2);
				listNode1.add(node);
				listNode2.add(node);
			}
			
			//Ajout du depot de la route
			int node = sol2.getDepotNodeIDOf(entry.getKey());
			listNode2.add(node);
		}
		
		//Récupération de la liste des dépots supprimés du smd
		List<Integer> listRemovedDepots = mSMDHandler.getRemovedDepotNodes(mLastIteration);
		// Moves into removed depots are taken out of whichever heap holds them; their matrix
		// entries stay.
		for(Integer depotID : listRemovedDepots) {
			remove(depotID);
		}
		
		//Mettre à jour les valeurs des moves
		updateSMDValues(listNode1, listNode2, sol2);
	}
	
	private void updateSMDValues(List<Integer> listNode1, List<Integer> listNode2, SolutionLSSMD sol) {
		int total = mSMDHandler.getNbNodes();
		int n = mSMDHandler.getN();
		int nb = 0;
		
		// Rows refreshed in the first loop are removed from set1, so the target-column loop does
		// not evaluate them a second time.
		Set<Integer> set1 = new HashSet<>();
		for(int i=0 ; i<n ; i++)
			set1.add(i);
		
		for(Integer idx1 : listNode1) {
			//MOVE: N1 en les autres...
			set1.remove(idx1);
			
			for(int j=0 ; j<total ; j++) {
				RelocateSMD move = matrix[idx1][j];
				if(move == null) continue;
				if(j >= n && !mSMDHandler.isActive(j)) continue;
				
				update(move, sol);
				nb++;
			}
		}
		
		// Unlike the row loop, this column loop does not check isActive.
		for(Integer idx2 : listNode2) {
			//MOVE: ... en N2
			Iterator<Integer> it1 = set1.iterator();
			while(it1.hasNext()) {
				int i = it1.next();
				RelocateSMD move = matrix[i][idx2];
				if(move == null) continue;
					
				update(move, sol);
				nb++;
			}
		}
	}
	
	private void remove(int nodeID) {
		int n = mSMDHandler.getN();
		for(int i=0 ; i<n ; i++) {
			RelocateSMD move = matrix[i][nodeID];
			
			int idxHeap = move.idxHeap;
			boolean exactEval = move.exactEval;
			
			//Suppression du moves du heap
			if(idxHeap != -1) {
				if(exactEval)
					mIteratorExact.delete(idxHeap);
				else
					mIteratorLB.delete(idxHeap);
			}
		}
	}
	
	private void update(RelocateSMD move, SolutionLSSMD sol) {
		SolutionComparatorEVRPNLC comparatorOF = (SolutionComparatorEVRPNLC) comparator;
		
		// The old value and heap are saved before exactEval is cleared and the move is
		// re-evaluated, so the move's heap slot can be adjusted afterwards.
		double exEval = move.value;
		boolean exactEval = move.exactEval;
		
		//Calcule de cout
		move.exactEval = false;
		mEvaluator.computeLBEvaluation(sol, move);
		
		//Gestion heap
		if(move.idxHeap == -1) {
			//Ajout du move dans le heap
			if(comparatorOF.compare(move.value, 0.0).equals(SolutionLSComparatorI.Result.BETTER)) {
				if(move.exactEval)
					mIteratorExact.insert(move);
				else
					mIteratorLB.insert(move);
			}
		} else {
			// For a move that was in the exact heap, it is re-sifted if it still improves and is
			// still exact (-5 to -8 calls updateAfterDecreaseValue). It moves to the LB heap if
			// now only lower-bounded, and is deleted if it no longer improves.
			if(exactEval) {
				if(comparatorOF.compare(move.value, 0.0).equals(SolutionLSComparatorI.Result.BETTER)) {
					if(move.exactEval) {
						if(move.value < exEval)
							mIteratorExact.updateAfterDecreaseValue(move.idxHeap);
						else
							mIteratorExact.updateAfterIncreaseValue(move.idxHeap);
					} else {
						mIteratorExact.delete(move.idxHeap);
						mIteratorLB.insert(move);
					}
				} else {
					mIteratorExact.delete(move.idxHeap);
				}
			} else {
				// Same handling for a move held in the LB heap, moving it to the exact heap when
				// the evaluator marked it exact.
				if(comparatorOF.compare(move.value, 0.0).equals(SolutionLSComparatorI.Result.BETTER)) {
					if(!move.exactEval) {
						if(move.value < exEval)
							mIteratorLB.updateAfterDecreaseValue(move.idxHeap);
						else
							mIteratorLB.updateAfterIncreaseValue(move.idxHeap);
					} else {
						mIteratorLB.delete(move.idxHeap);
						mIteratorExact.insert(move);
					}
				} else {
					mIteratorLB.delete(move.idxHeap);
				}
			}
		}
	}
	
	@Override
	protected SolutionLSI nextNeighbor(boolean improving_only) {
		//Get the best move
		RelocateSMD bestMove = getFirstImprovementMove();
		
		//Apply
		if(bestMove == null)
			return initSolution;
		
		SolutionCouple solution = mExecutor.applyMove((SolutionCouple) initSolution, bestMove, getIteration());
		checkBuiltSolution(solution);
		
		return solution;
	}
	
	private RelocateSMD getFirstImprovementMove() {
		SolutionComparatorEVRPNLC comparatorOF = (SolutionComparatorEVRPNLC) comparator;
		SolutionCouple initSol = (SolutionCouple) initSolution;
		SolutionLSSMD initSol2 = initSol.getSolution2();
		
		// The top of the exact heap is returned without further evaluation; a lower-bound flag
		// there raises IllegalStateException.
		RelocateSMD currentMove = (RelocateSMD) mIteratorExact.next();
		
		if(currentMove != null) {
			if(!currentMove.exactEval)
				throw new IllegalStateException();
			return currentMove;
		}
		
		int nb = 1;
		
		//Évaluation exacte des moves du heap LB jusqu'au premier move améliorant
		currentMove = (RelocateSMD) mIteratorLB.next();
		while(currentMove != null) {
			nb++;
			if(currentMove.exactEval) {
				throw new IllegalStateException();
			}
			
			double exValue = currentMove.value;
			mEvaluator.computeExactEvaluation(initSol2, currentMove);
			// The move leaves the LB heap whatever its exact result, so one that fails the check
			// is not tried again in this loop.
			mIteratorLB.delete(currentMove.idxHeap);
			
			if(comparatorOF.compare(currentMove.value, 0.0).equals(SolutionLSComparatorI.Result.BETTER))
				return currentMove;
			
			currentMove = (RelocateSMD) mIteratorLB.next();
		}
		
		// The loop ends only when the LB heap yields null, so this returns null.
		return currentMove;
	}
}
