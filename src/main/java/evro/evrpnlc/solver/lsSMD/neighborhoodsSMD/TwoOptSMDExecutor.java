package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.solver.lsSMD.data.RouteCouple;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Classe permettant de modifier une solution selon un 2opt
 *
 */
public class TwoOptSMDExecutor extends MoveSMDExecutor{

	
	/**
	 * Constructeur
	 * 
	 * @param instance Instance du problème
	 * @param instanceArgs Arguments de l'instance
	 * @param longTermMemory Mémoire de long terme
	 * @param handler Gestionnaire de dépôts virtuels
	 */
	public TwoOptSMDExecutor(InstanceEVRPNLC instance, InstanceArgs instanceArgs,
			LongTermMemoryI longTermMemory, SMDDepotHandler handler) {
		super(instance, instanceArgs, longTermMemory, handler);
		
	}
	
	/**
	 * Applique un 2opt
	 * 
	 * @param initSol Solution initiale
	 * @param move 2opt à appliquer
	 * @param iteration Itération actuelle
	 * @return Solution modifiée suite à l'application du mouvement
	 */
	public SolutionCouple applyMove(SolutionCouple initSol, TwoOptSMD move, int iteration) {
		SolutionI initSol1 = initSol.getSolution1();
		SolutionLSSMD initSol2 = initSol.getSolution2();
		
		int rIdx1 = initSol2.getRouteIdxOf(move.i1);
		int rIdx2 = initSol2.getRouteIdxOf(move.i2);
		int pos1 = initSol2.getPositionOf(move.i1);
		int pos2 = initSol2.getPositionOf(move.i2);
		RouteCouple newRoute1 = null;
		RouteCouple newRoute2 = null;
		int nbRoutes = initSol.getNbRoutes();
		int nbNewRoutes = nbRoutes;
		RouteLS route1 = initSol2.getRoute(rIdx1);
		
		boolean ofToCompute1 = false;
		boolean ofToCompute2 = false;
		
		
		if(rIdx1 == rIdx2) {
			if(pos2 < pos1) {
				int temp = pos1;
				pos1 = pos2;
				pos2 = temp;
			}
			String newKey = getUpdatedKeySame(initSol2.getRoute(rIdx1), pos1, pos2);
			newRoute1 = getRoute(newKey);
			if(newRoute1 == null) {
				RouteI newRoute = getUpdatedRouteSame(route1, pos1, pos2);
				newRoute1 = new RouteCouple((RouteArray) newRoute);
				ofToCompute1 = true;
			}
			if(newRoute1.getRoute2() == null) {
				RouteLS route2 = computeRouteLS(newRoute1.getRoute1(), ofToCompute1);
				newRoute1.setRoute2(route2);
			}
			newRoute1.getRoute2().setIteration(iteration);
		}
		else {

			RouteLS route2 = initSol2.getRoute(rIdx2);
			if(!isEmpty(route1, route2, pos1, pos2)) {
				String newKey = getUpdatedKeyDiff(route1, route2, pos1, pos2);
				newRoute1 = getRoute(newKey);
				
				if(newRoute1 == null) {
					RouteI newRoute = getUpdatedRouteDiff(route1, route2, pos1, pos2);
					newRoute1 = new RouteCouple((RouteArray) newRoute);
					ofToCompute1 = true;
				}
				
				if(newRoute1.getRoute2() == null) {
					RouteLS routeNew2 = computeRouteLS(newRoute1.getRoute1(), ofToCompute1);
					newRoute1.setRoute2(routeNew2);
				}
				newRoute1.getRoute2().setIteration(iteration);
			}
			else {
				nbNewRoutes--;
			}
			if(!isEmpty(route2, route1, pos2, pos1)) {
				String newKey = getUpdatedKeyDiff(route2, route1, pos2, pos1);
				newRoute2 = getRoute(newKey);
				
				if(newRoute2 == null) {
					RouteI newRoute = getUpdatedRouteDiff(route2, route1, pos2, pos1);
					newRoute2 = new RouteCouple((RouteArray) newRoute);
					ofToCompute2 = true;
				}
				
				if(newRoute2.getRoute2() == null) {
					RouteLS routeNew2 = computeRouteLS(newRoute2.getRoute1(), ofToCompute2);
					newRoute2.setRoute2(routeNew2);
				}
				newRoute2.getRoute2().setIteration(iteration);
			}
			else {
				nbNewRoutes--;
			}	
		}

		
		// Mise à jour de la solution
		List<RouteLS> listNewRoutes2 = new ArrayList<RouteLS>();
		Solution newSol1 = new Solution();
		List<RouteI> listRoutes1 = initSol1.getRoutes();
		int[] depotID = new int[nbNewRoutes]; 
		int idx = 0;
		for(int i = 0; i < nbRoutes; i++) {
			boolean add = true;
			if(i == rIdx1) {
				if(newRoute1 != null) {
					listNewRoutes2.add(newRoute1.getRoute2());
					newSol1.addRoute(newRoute1.getRoute1());
				}
				else {
					disactivateDepotID(initSol2.getDepotNodeIDOf(i), iteration);
					add = false;
				}	
			}
			else if(i == rIdx2) {
				if(newRoute2 != null) {
					listNewRoutes2.add(newRoute2.getRoute2());
					newSol1.addRoute(newRoute2.getRoute1());
				}
				else {
					disactivateDepotID(initSol2.getDepotNodeIDOf(i), iteration);
					add = false;
				}	
			}
			else {
				listNewRoutes2.add(initSol2.getRoute(i));
				newSol1.addRoute(listRoutes1.get(i));
			}
			if(add) {
				depotID[idx] = initSol2.getDepotNodeIDOf(i);
				idx++;
			}
		}
		double newOF = move.value + initSol.getOF();
		SolutionLSSMD newSol2 = buildSol(listNewRoutes2, newOF, depotID);
		newSol1.setOF(newOF);
		SolutionCouple solCouple = new SolutionCouple(newSol1, newSol2);
		
		
		return solCouple;
	}
	
	/**
	 * Construit la route obtenue en inversant le segment [pos1, pos2]
	 */
	private RouteI getUpdatedRouteSame(RouteLS route, int pos1, int pos2) {
		RouteArray routeUpdated = new RouteArray();
		
		for(int i = 0; i < pos1; i++) {
			int currentNodeID = route.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0.0, 0.0);	
		}
		for(int i = pos2; i >= pos1; i--) {
			int currentNodeID = route.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0.0, 0.0);
		}
		int nbNodes = route.size();
		for(int i = pos2+1; i < nbNodes; i++) {
			int currentNodeID = route.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0.0, 0.0);
		}
		return routeUpdated;
	
	}

	/**
	 * Clé de la route obtenue en inversant le segment [pos1, pos2]
	 */
	private String getUpdatedKeySame(RouteLS route, int pos1, int pos2) {
		StringBuilder key = new StringBuilder();
		key.append(route.getKey(0, pos1-1));
		key.append('_');
		for(int p = pos2; p >= pos1; p--) {
			int currentNodeID = route.getAtPosition(p);
			key.append(currentNodeID + 95);
		}
		key.append(route.getKey(pos2+1, route.size()-1));
		return key.toString();
	
	}
	
	/**
	 * Construit la route formée du début de route1 (jusqu'à pos1 inclus)
	 * et de la fin de route2 (après pos2)
	 */
	private RouteI getUpdatedRouteDiff(RouteLS route1, RouteLS route2, int pos1, int pos2) {
		RouteArray routeUpdated = new RouteArray();
		
		for(int i = 0; i <= pos1; i++) {
			int currentNodeID = route1.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0.0, 0.0);
		}
		int nbNodes = route2.size();
		for(int i = pos2+1; i < nbNodes; i++) {
			int currentNodeID = route2.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0.0, 0.0);
		}
		return routeUpdated;
	}
	
	/**
	 * Clé de la route formée du début de route1 (jusqu'à pos1 inclus)
	 * et de la fin de route2 (après pos2)
	 */
	private String getUpdatedKeyDiff(RouteLS route1, RouteLS route2, int pos1, int pos2) {
		StringBuilder key = new StringBuilder();
		key.append(route1.getKey(0, pos1));
		key.append('_');
		key.append(route2.getKey(pos2+1, route2.size()-1));
		return key.toString();
	}
	
	/**
	 * Fonction indiquant s'il reste des nœuds 
	 * dans une route après application du 2opt
	 * 
	 * @param route1 Route dont le début est conservé
	 * @param route2 Route dont la fin est conservée
	 * @param mPos1 Position du 1er nœud du 2opt
	 * @param mPos2 Position du 2ème nœud du 2opt
	 * @return si la route est vide 
	 * (en prenant exemple sur les dépots virtuels situés en début et fin de route)
	 */
	private boolean isEmpty(RouteLS route1, RouteLS route2, int mPos1, int mPos2) {
		if(mPos1 == 0 && mPos2 == route2.size() - 2) {
			return true;
		}
		else {
			return false;
		}	
	}

}
