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
 * 
 * Implémentation de la classe NeighborhoodSMDA
 * pour sélectionner le meilleur voisin du 2opt
 * 
 *
 */
public class TwoOpt extends NeighborhoodSMDA {

	/**
	 * Evaluateur lié à ce 2opt
	 */
	private final TwoOptSMDEvaluator mEvaluator;
	
	/**
	 * Exécuteur lié au 2opt
	 */
	private final TwoOptSMDExecutor mExecutor;
	
	/**
	 *  Itérateur sur les 2opt pour lesquels l'évaluation exacte est calculée
	 */
	private final MoveSMDIterator mIteratorExact;
	
	/**
	 * Itérateur sur les 2opt pour lesquels seule une B.I est calculée
	 */
	private final MoveSMDIterator mIteratorLB;
	
	/**
	 * Matrice symétrique répertoriant les 2opt
	 */
	private TwoOptSMD[][] matrix;
	
	/**
	 * Constructeur
	 * 
	 * @param comparator Comparateur de solutions
	 * @param instance Instance du problème à résoudre
	 * @param instanceArgs Arguments liés à l'instance
	 * @param tMaxHandler Gestionnaire de tmax
	 * @param counter Compteur d'itérations
	 * @param algo Algorithme de FR 
	 * @param lMemory Mémoire de long terme
	 * @param handler Gestionnaire de dépôts virtuels
	 * @param statistics Statistiques de la méthode
	 */
	public TwoOpt(SolutionComparatorEVRPNLC comparator, InstanceEVRPNLC instance,
		InstanceArgs instanceArgs, TMaxHandler tMaxHandler, IterationCounter counter,
		FRVCPAlgorithmLSI algo, LongTermMemoryI lMemory, SMDDepotHandler handler, 
		ILSStatistics statistics) {
		
		super(comparator, instance, counter, lMemory, handler);
		mEvaluator = new TwoOptSMDEvaluator(instance, instanceArgs, tMaxHandler, algo,
			lMemory, statistics);
		mExecutor = new TwoOptSMDExecutor(instance, instanceArgs, lMemory, handler);
		int n = handler.getN();
		mIteratorExact = new MoveSMDIterator(n);
		mIteratorLB = new MoveSMDIterator(n);
	}
	
	
	/**
	 * Initialisation des données pour une solution donnée
	 */
	@Override
	protected void init() {
		//Raz
		super.init();
		if(!mIteratorExact.isInitialized()) {
			mIteratorExact.setInitialized(true);
			mIteratorLB.setInitialized(true);
			// Création de la matrice et insertion dans le tas
			initializeMatrixAndHeap();
			
		}
		else {	
			// Mise à jour de l'SMD et des évaluations en conséquence
			updateSMD();
			mIteratorExact.reset();
			mIteratorLB.reset();
		}

	}
	
	
	
	private void initializeMatrixAndHeap() {
		SolutionComparatorEVRPNLC comparatorOF 
		= (SolutionComparatorEVRPNLC) comparator;
		
		SolutionCouple initSol = (SolutionCouple) initSolution;
		
		int n = mSMDHandler.getN();
		int total = mSMDHandler.getNbNodes();
		
		SolutionLSSMD initSol2 = initSol.getSolution2();
		matrix = new TwoOptSMD[total][total];
		for(int i = 0; i < total; i++) {
			for(int j = i+1; j < total; j++) {
				if(i < n || j < n) {
					TwoOptSMD move = new TwoOptSMD(i, j);
					matrix[i][j] = move;
					matrix[j][i] = move;
					if((i < n || mSMDHandler.isActive(i)) && (j < n || mSMDHandler.isActive(j))) {
						mEvaluator.computeLBEvaluation(initSol2, move);
						if(	comparatorOF.compare(move.value, 0.0).equals(SolutionLSComparatorI.Result.BETTER)) {
							if(move.exactEval)
								mIteratorExact.insert(move);
							else
								mIteratorLB.insert(move);
						}
					}
				}
			}
		}	
	}
	
	/**
	 * Mise à jour de la structure de données du 2opt
	 */
	private void updateSMD() {
		SolutionCouple sol = (SolutionCouple) initSolution;
		SolutionLSSMD sol2 = sol.getSolution2();
		HashMap<Integer, RouteLS> map = getModifiedRoutes();	
		List<Integer> listNode = new ArrayList<Integer>();
		
		// Récupération des nœuds des routes modifiées
		for(Map.Entry<Integer, RouteLS> entry : map.entrySet()) {
			RouteLS route = entry.getValue();
			for(int i = 1; i < route.size()-1; i++) { 
				int node = convert(route.getAtPosition(i), entry.getKey(), sol2);
				listNode.add(node);
			}
			int node = sol2.getDepotNodeIDOf(entry.getKey());
			listNode.add(node);
		}
		
		// gestion des dépôts supprimés
		List<Integer> listRemovedDepots = mSMDHandler.getRemovedDepotNodes(mLastIteration);
		for(Integer depotID : listRemovedDepots) {
			remove(depotID);
		}
		
		// Mise à jour de la SMD et des coûts
		updateSMDValues(listNode, sol2);
	}
	
	/**
	 * Mise à jour de la structure de données d'un ensemble de nœuds
	 * 
	 * @param listNode Liste de nœuds dont le lien avec au moins un autre
	 * 			 nœud a été modifié
	 * @param sol Solution initiale
	 */
	private void updateSMDValues(List<Integer> listNode, SolutionLSSMD sol) {
		int total = mSMDHandler.getNbNodes();
		int n = mSMDHandler.getN();
		int nb = 0;
		boolean[][] updated = new boolean[total][total];
		for(Integer idx1 : listNode) {
			for(int j = 0; j < total; j++) {
				TwoOptSMD move = matrix[idx1][j];
				if(move != null && !updated[idx1][j] && (j < n || mSMDHandler.isActive(j))) {
					update(move, sol);
					updated[idx1][j] = true;
					updated[j][idx1] = true;
					nb++;
				}
			}
		}
	}
	
	/**
	 * Retire des tas les 2opt impliquant un nœud
	 * @param nodeID Nœud dont les 2opt sont à supprimer
	 */
	private void remove(int nodeID) {
		int n = mSMDHandler.getN();
		for(int i = 0; i < n; i++) {
			TwoOptSMD move = matrix[i][nodeID];
			int idxHeap = move.idxHeap;
			boolean exactEval = move.exactEval;
			if(idxHeap != -1) {
				if(exactEval) {
					mIteratorExact.delete(idxHeap);
					
				}
				else {
					mIteratorLB.delete(idxHeap);
				}
			}	
		}
	}
	
	/**
	 * Mise à jour d'un 2opt
	 * @param move 2opt à calculer
	 * @param sol Solution initiale
	 */
	private void update(TwoOptSMD move, SolutionLSSMD sol) {
		SolutionComparatorEVRPNLC comparatorOF 
		= (SolutionComparatorEVRPNLC) comparator;
		
		double exEval = move.value;
		boolean exactEval = move.exactEval;
		move.exactEval = false;
		
		mEvaluator.computeLBEvaluation(sol, move);
		
		if(move.idxHeap == -1) {
			if(	comparatorOF.compare(move.value, 0.0).equals(SolutionLSComparatorI.Result.BETTER)) {
				if(move.exactEval)
					mIteratorExact.insert(move);
				else
					mIteratorLB.insert(move);
			}
		}
		else if(exactEval) {
			if(	comparatorOF.compare(move.value, 0.0).equals(SolutionLSComparatorI.Result.BETTER)) {
				if(move.exactEval) {
					if(move.value < exEval)
						mIteratorExact.updateAfterDecreaseValue(move.idxHeap);
					else
						mIteratorExact.updateAfterIncreaseValue(move.idxHeap);
				}
				else {
					mIteratorExact.delete(move.idxHeap);
					mIteratorLB.insert(move);
				}
			}
			else {
				mIteratorExact.delete(move.idxHeap);
	
			}
		}
		else {
			if(	comparatorOF.compare(move.value, 0.0).equals(SolutionLSComparatorI.Result.BETTER)) {
				if(move.exactEval) {
					mIteratorLB.delete(move.idxHeap);
					mIteratorExact.insert(move);
				}
				else {
					if(move.value < exEval)
						mIteratorLB.updateAfterDecreaseValue(move.idxHeap);
					else
						mIteratorLB.updateAfterIncreaseValue(move.idxHeap);
				}
			}
			else {
				mIteratorLB.delete(move.idxHeap);
			}
		}
	}

	/**
	 * Retourne la prochaine solution voisine à la solution initiale
	 * 
	 * @param improving_only Ne prendre que les solutions améliorantes
	 * 			en vue d'appliquer un critère d'acceptation strict
	 * @return Solution voisine, ou la solution initiale si aucun 2opt améliorant
	 */
	@Override
	protected SolutionLSI nextNeighbor(boolean improving_only) {
		TwoOptSMD bestMove = getFirstImprovementMove();
		
		// Cas où aucune solution améliorante n'a été trouvée 
		if(bestMove == null) {
			return initSolution;
		}
		
		// Mise à jour de la solution
		SolutionCouple solution = mExecutor.applyMove((SolutionCouple) initSolution, bestMove, getIteration());
		
		checkBuiltSolution(solution);
		return solution;
	}
	
	/**
	 * Fonction retournant le premier 2opt améliorant
	 * (1er mouvement contenu dans les itérateurs non vides et améliorant)
	 * 
	 * @return 2opt améliorant
	 */
	private TwoOptSMD getFirstImprovementMove() {
		SolutionComparatorEVRPNLC comparatorOF 
		= (SolutionComparatorEVRPNLC) comparator;
		SolutionCouple initSol = (SolutionCouple) initSolution;
		SolutionLSSMD initSol2 = initSol.getSolution2();
		
		TwoOptSMD currentMove = (TwoOptSMD) mIteratorExact.next();
		if(currentMove != null) {
			if(!currentMove.exactEval) {
				throw new IllegalStateException();
			}
			else {
				return currentMove;
			}
		}
		else {
			int nb = 1;
			currentMove = (TwoOptSMD) mIteratorLB.next();
			while(currentMove != null) {
				nb++;
				if(currentMove.exactEval) {
					throw new IllegalStateException();
				}
				double exValue = currentMove.value;
				mEvaluator.computeExactEvaluation(initSol2, currentMove);
				if(comparatorOF.compare(currentMove.value, exValue).equals(SolutionLSComparatorI.Result.BETTER)) {
					System.out.println("LB = " + exValue + "\t Exact = " + currentMove.value);
					throw new IllegalStateException();
				}
				
				mIteratorLB.delete(currentMove.idxHeap);

				if(	comparatorOF.compare(currentMove.value, 0.0).equals(SolutionLSComparatorI.Result.BETTER)) {
					return currentMove;
				}
	
				currentMove = (TwoOptSMD) mIteratorLB.next();

			}
			return currentMove;
		}
	}
}
