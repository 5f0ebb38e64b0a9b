/*
 * Evaluates splitting one route after customer move.i into two depot-to-depot routes, with
 * move.value as the change in objective: the two new routes' OF minus the old route's OF, or
 * Double.MAX_VALUE when infeasible. computeLBEvaluation bounds each half from the route's
 * cumulative time and energy plus a charging lower bound, and stops as soon as the partial value
 * is non-negative. computeExactEvaluation, allowed only on moves still inexact, settles each half
 * by an energy check, the long-term memory keyed by node sequence, or the charging-insertion
 * algorithm, and writes new results back to memory. Each outcome also updates the statistics
 * counters.
 */
package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.solver.lsSMD.data.RouteCouple;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.ILSStatistics;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.solver.lsSMD.utilities.MoveEvalType;
import evro.evrpnlc.solver.lsSMD.utilities.MoveFeasType;
import evro.evrpnlc.solver.lsSMD.utilities.RouteEvalType;
import evro.evrpnlc.solver.lsSMD.utilities.TMaxHandler;

public class SeparateSMDEvaluator extends MoveSMDEvaluator {

	// -----------------------------------------------------------
	// Constructor(s)
	// -----------------------------------------------------------

	public SeparateSMDEvaluator(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler,
					FRVCPAlgorithmLSI algo) {
		super(instance, instanceArgs, tMaxHandler, algo);
	}
	
	public SeparateSMDEvaluator(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler,
			FRVCPAlgorithmLSI algo, LongTermMemoryI longTermMemory) {
		super(instance, instanceArgs, tMaxHandler, algo, longTermMemory);
	}
	
	public SeparateSMDEvaluator(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler,
			FRVCPAlgorithmLSI algo, LongTermMemoryI longTermMemory, ILSStatistics statistics) {
		super(instance, instanceArgs, tMaxHandler, algo, longTermMemory, statistics);
	}

	// -----------------------------------------------------------
	// Public method(s)
	// -----------------------------------------------------------

	public void computeLBEvaluation(SolutionLSSMD sol, SeparateSMD move) {
		double batteryCapacity = mInstance.getBatteryCapacity();
		String newKey1 = null;
		String newKey2 = null;
		
		boolean exactEval1 = false;
		boolean exactEval2 = false;
		boolean useMemory = false;
		
		int pos = sol.getPositionOf(move.i);
		int rIdx = sol.getRouteIdxOf(move.i);
		RouteLS route = sol.getRoute(rIdx);
		
		// A route with a single customer cannot be separated
		if (route.size() == 3) {
			move.exactEval = true;
			move.value = 0.0;
			return;
		}
		// Start from minus the old route's OF; each half then adds its own time, so a negative
		// final value means the split lowers total time.
		move.value = - route.getOF();
		
		// The first half keeps positions 0..pos and returns straight to the depot. If its bare
		// driving time already breaks the time limit, no amount of charging can make the move
		// feasible.
		double totalTime = getTotalDrivingTimeSplitted(route, pos);
		if (!checkFeasibilityTime(totalTime)) {
			move.exactEval = true;
			move.value = Double.MAX_VALUE;
			updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
		}
		else {
			double totalEnergy = getTotalEnergySplitted(route, pos);
			// Within battery capacity no charging stop is needed, so the driving time is the exact
			// OF of the first half.
			if (checkFeasibilityEnergy(totalEnergy)) {
				move.value += totalTime;
				exactEval1 = true;
				updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
			}
			else {
				// Adds a lower bound on detour plus charging time for the excess energy
				// (totalEnergy - batteryCapacity); failing the time limit even with this bound
				// proves infeasibility.
				totalTime += getLBDetourAndChargingTimeSplitted(route, pos, totalEnergy - batteryCapacity);
				if (!checkFeasibilityTime(totalTime)) {
					move.exactEval = true;
					move.value = Double.MAX_VALUE;
					updateRouteEvalStats(RouteEvalType.CONSTANT_TIME_LB);
				}
				else {
					double moveLBValue = move.value + totalTime;
					// Memory is consulted only while the bound still leaves room for improvement;
					// otherwise the bound alone is kept and the cutoff below ends the evaluation.
					if (moveLBValue < 0.0) {
						newKey1 = getUpdatedKeySplitted(route, pos);
						RouteCouple routeMemory = getRoute(newKey1);
						if (routeMemory != null) {
							routeMemory.incrementFrequency();
							double routeOFMemory = routeMemory.getOF();
							
							useMemory = true;
							updateRouteEvalStats(RouteEvalType.MEMORY);
							// A stored Double.MAX_VALUE means this node sequence was already found
							// infeasible.
							if (routeOFMemory == Double.MAX_VALUE) {
								move.value = Double.MAX_VALUE;
								move.exactEval = true;
							}
							else {
								move.value += routeOFMemory;
								exactEval1 = true;
							}
						}
						else {
							updateRouteEvalStats(RouteEvalType.APPROXIMATION);
							move.value = moveLBValue;
						}
					}
					else {
						move.value = moveLBValue;
					}
				}
			}
		}
		
		// Both infeasibility outcomes of the first half end here, so the second half is never
		// evaluated for them.
		if (move.exactEval) {
			if (useMemory)
				updateMoveEvalStats(MoveEvalType.MEMORY);
			else
				updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
			updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
			return;
		}

		// The second half can only add non-negative time, so a value already at or above zero
		// cannot become an improvement.
		if (move.value >= 0) {
			if (useMemory)
				updateMoveEvalStats(MoveEvalType.MEMORY);
			else
				updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
			updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
			return;
		}
		
		// The second half runs from the depot through positions pos+1 to the end; its bare driving
		// and processing time is checked against the limit first.
		totalTime = getTotalDrivingTimeNew(route, pos);
		if (!checkFeasibilityTime(totalTime)) {
			move.exactEval = true;
			move.value = Double.MAX_VALUE;
			updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
		}
		else {
			double moveLBValue = move.value + totalTime;
			// Cutoff on the bound. Example: old OF 100 and first-half time 60 give -40; a
			// second-half driving time of 45 then gives 5, so the move is dropped with value 5 and
			// exactEval false.
			if (moveLBValue >= 0.0) {
				move.value = moveLBValue;
				move.exactEval = false;
				if (useMemory)
					updateMoveEvalStats(MoveEvalType.MEMORY);
				else
					updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
				updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
				return;
			}

			double totalEnergy = getTotalEnergyNew(route, pos);
			if (checkFeasibilityEnergy(totalEnergy)) {
				move.value += totalTime;
				exactEval2 = true;
				updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
			}
			else {
				
				// Same charging lower bound as for the first half, built on the second half's
				// nodes and the excess energy of that half.
				totalTime += getLBDetourAndChargingTimeNew(route, pos, totalEnergy - batteryCapacity);
				if (!checkFeasibilityTime(totalTime)) {
					move.exactEval = true;
					move.value = Double.MAX_VALUE;
					updateRouteEvalStats(RouteEvalType.CONSTANT_TIME_LB);
				}
				else {
					moveLBValue = move.value + totalTime;
					
					if (moveLBValue >= 0.0) {
						move.value = moveLBValue;
						move.exactEval = false;
						if (useMemory)
							updateMoveEvalStats(MoveEvalType.MEMORY);
						else
							updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
						updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
						return;
					}
					
					// The second half's memory lookup is reached only when the bound is still
					// negative.
					newKey2 = getUpdatedKeyNew(route, pos);
					RouteCouple routeMemory = getRoute(newKey2);
					if (routeMemory != null) {
						routeMemory.incrementFrequency();
						double routeOFMemory = routeMemory.getOF();
						
						useMemory = true;
						updateRouteEvalStats(RouteEvalType.MEMORY);
						if (routeOFMemory == Double.MAX_VALUE) {
							move.value = Double.MAX_VALUE;
							move.exactEval = true;
						}
						else {
							move.value += routeOFMemory;
							exactEval2 = true;
						}
					}
					else {
						move.value = moveLBValue;
						updateRouteEvalStats(RouteEvalType.APPROXIMATION);
					}
				}
			}
		}

		if (!move.exactEval) {
			// The move counts as exact only if both halves got exact values, either
			// energy-feasible or from memory; otherwise move.value is a lower bound left for
			// computeExactEvaluation.
			move.exactEval = (exactEval1 && exactEval2) ? true : false;
			if (move.exactEval) {
				updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
				if (useMemory)
					updateMoveEvalStats(MoveEvalType.MEMORY);
				else
					updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
			}
			else {
				updateMoveEvalStats(MoveEvalType.APPROXIMATION);
			}
		}
		else {
			updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
			if (useMemory)
				updateMoveEvalStats(MoveEvalType.MEMORY);
			else
				updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);			
		}
	}
	
	/**
	 * First-half time: cumulative time stored at pos, the leg from the node at pos back to the
	 * depot, and the depot processing time.
	 */
	private double getTotalDrivingTimeSplitted(RouteLS route, int pos) {
		int nodeID = route.getAtPosition(pos);
		int depotID = mInstance.getDepotID();
		
		double totalTime = 0;
		totalTime += route.getCumulTime(pos);
		totalTime += getDrivingTime(nodeID, depotID);
		totalTime += getProcessingTime(depotID);
		return totalTime;
	}
	
	/**
	 * First-half energy: cumulative energy stored at pos plus the leg back to the depot; unlike
	 * time, it has no processing term.
	 */
	private double getTotalEnergySplitted(RouteLS route, int pos) {
		int nodeID = route.getAtPosition(pos);
		int depotID = mInstance.getDepotID();
		
		double totalEnergy = 0;
		totalEnergy += route.getCumulEnergy(pos);
		totalEnergy += getEnergy(nodeID, depotID);
		return totalEnergy;
	}
	
	/**
	 * Lower bound on added time: the smallest detour over the new closing leg and over the kept
	 * positions 0..pos, plus the energy to recharge (excess plus that detour's energy) divided by
	 * mMaxSlope. Example: excess 10, detour energy 2 and mMaxSlope 4 add 3 to the detour time.
	 */
	private double getLBDetourAndChargingTimeSplitted(RouteLS route, int pos, double lbEnergyToCharge) {
		int nodeID = route.getAtPosition(pos);
		int depotID = mInstance.getDepotID();
		
		double minDetourTime = mInstanceArgs.mMinDetourTime[nodeID][depotID];
		minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(0, pos));
		double minDetourEnergy = mInstanceArgs.mMinDetourEnergy[nodeID][depotID];
		minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(0, pos));
		
		double lbTime = minDetourTime;
		lbTime += (lbEnergyToCharge + minDetourEnergy) / mInstanceArgs.mMaxSlope;
		return lbTime;
	}
	
	/**
	 * Second-half time: depot processing, the new leg from the depot to the node at pos+1 and its
	 * processing, then the stored remainder cumulTime(last) - cumulTime(pos+1), which avoids
	 * walking the suffix.
	 */
	private double getTotalDrivingTimeNew(RouteLS route, int pos) {
		int nodeIDNext = route.getAtPosition(pos + 1);
		int depotID = mInstance.getDepotID();
		
		double totalTime = 0;
		totalTime += getProcessingTime(depotID);
		
		totalTime += getDrivingTime(depotID, nodeIDNext);
		totalTime += getProcessingTime(nodeIDNext);
		
		totalTime += route.getCumulTime(route.size() - 1) - route.getCumulTime(pos + 1);
		return totalTime;
	}
	
	/**
	 * Second-half energy: the new leg from the depot plus the stored energy difference from pos+1
	 * to the last position.
	 */
	private double getTotalEnergyNew(RouteLS route, int pos) {
		int nodeIDNext = route.getAtPosition(pos + 1);
		int depotID = mInstance.getDepotID();
		
		double totalEnergy = 0;
		totalEnergy += getEnergy(depotID, nodeIDNext);
		
		totalEnergy += route.getCumulEnergy(route.size() - 1) - route.getCumulEnergy(pos + 1);
		return totalEnergy;
	}
	
	/**
	 * Same bound as for the first half, with the minimum detour taken over the new opening leg and
	 * over positions pos+1 to the last.
	 */
	private double getLBDetourAndChargingTimeNew(RouteLS route, int pos, double lbEnergyToCharge) {
		int nodeIDNext = route.getAtPosition(pos + 1);
		int depotID = mInstance.getDepotID();
		
		double minDetourTime = mInstanceArgs.mMinDetourTime[depotID][nodeIDNext];
		minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(pos + 1, route.size() - 1));
		double minDetourEnergy = mInstanceArgs.mMinDetourEnergy[depotID][nodeIDNext];
		minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(pos + 1, route.size() - 1));
		
		double lbTime = minDetourTime;
		lbTime += (lbEnergyToCharge + minDetourEnergy) / mInstanceArgs.mMaxSlope;
		return lbTime;
	}
	
	/**
	 * Precondition: move.exactEval must be false, otherwise IllegalStateException. Recomputes both
	 * halves rather than reusing the lower-bound value, and leaves exactEval false only when the
	 * cutoff ends it early.
	 */
	public void computeExactEvaluation(SolutionLSSMD sol, SeparateSMD move) {
		if (move.exactEval)
			throw new IllegalStateException();
		
		int rIdx = sol.getRouteIdxOf(move.i);
		int pos = sol.getPositionOf(move.i);
		RouteLS route = sol.getRoute(rIdx);
		
		double eval = - route.getOF();
		boolean useLabelingAlgo = false;

		// An energy-feasible first half needs no charging, so its driving time is its exact OF.
		double totalEnergy = getTotalEnergySplitted(route, pos);
		if (checkFeasibilityEnergy(totalEnergy)) {
			double totalTime = getTotalDrivingTimeSplitted(route, pos);
			eval += totalTime;
		}
		else {
			String newKey = getUpdatedKeySplitted(route, pos);
			RouteCouple newRouteCouple1 = getRoute(newKey);
			if (newRouteCouple1 != null) {
				double evalMemory = newRouteCouple1.getOF();
				// A remembered infeasible route marks the move infeasible; eval still grows, but
				// the check after this block returns before eval is used.
				if (evalMemory == Double.MAX_VALUE) {
					move.exactEval = true;
					move.value = Double.MAX_VALUE;
				}
				eval += evalMemory;
			}
			else {
				RouteI newRoute1 = getUpdatedRouteSplitted(route, pos);
				
				// Runs the charging-insertion algorithm; a null result means no feasible charging
				// plan was found and is stored under the key as RouteCouple.emptyCouple.
				newRoute1 = insertChargingDecisions(newRoute1);
				
				useLabelingAlgo = true;
				updateRouteEvalStats(RouteEvalType.EXPONENTIAL);
				if (newRoute1 == null) {
					move.exactEval = true;
					move.value = Double.MAX_VALUE;
					updateLongTermMemory(newKey, RouteCouple.emptyCouple);
				}
				else {
					eval += newRoute1.getOF();
					updateLongTermMemory(newKey, new RouteCouple((RouteArray)newRoute1));
				}
			}
		}
		
		if (move.exactEval) {
			if (useLabelingAlgo)
				updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
			else
				updateMoveEvalStats(MoveEvalType.MEMORY);
			updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
			return;
		}
		
		// The second half's driving time is a lower bound on its OF, so a non-negative sum with
		// the first half's exact value cuts the move off without running the algorithm again.
		double totalTime = getTotalDrivingTimeNew(route, pos);
		double evalLB = eval + totalTime;
		if (evalLB >= 0.0) {
			move.exactEval = false;
			move.value = evalLB;
			if (useLabelingAlgo)
				updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
			else
				updateMoveEvalStats(MoveEvalType.MEMORY);
			updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
			return;
		}
		
		// Same three-way resolution for the second half; when energy suffices, the driving time
		// computed above is its exact OF.
		totalEnergy = getTotalEnergyNew(route, pos);
		if (checkFeasibilityEnergy(totalEnergy)) {
			eval += totalTime;
		}
		else {
			String newKey = getUpdatedKeyNew(route, pos);
			RouteCouple newRouteCouple2 = getRoute(newKey);
			if (newRouteCouple2 != null) {
				double evalMemory = newRouteCouple2.getOF();
				if (evalMemory == Double.MAX_VALUE) {
					move.exactEval = true;
					move.value = Double.MAX_VALUE;
				}
				eval += evalMemory;
			}
			else {
				RouteI newRoute2 = getUpdatedRouteNew(route, pos);
				
				newRoute2 = insertChargingDecisions(newRoute2);
				
				useLabelingAlgo = true;
				updateRouteEvalStats(RouteEvalType.EXPONENTIAL);
				if (newRoute2 == null) {
					move.exactEval = true;
					move.value = Double.MAX_VALUE;
					updateLongTermMemory(newKey, RouteCouple.emptyCouple);
				}
				else {
					eval += newRoute2.getOF();
					updateLongTermMemory(newKey, new RouteCouple((RouteArray)newRoute2));
				}
			}
		}
		
		// Reaching here with exactEval still false means both halves were resolved exactly, so
		// eval is the final value.
		if (!move.exactEval) {
			move.exactEval = true;
			move.value = eval;
			if (useLabelingAlgo)
				updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
			else
				updateMoveEvalStats(MoveEvalType.MEMORY);
			updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
		}
		else {
			if (useLabelingAlgo)
				updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
			else
				updateMoveEvalStats(MoveEvalType.MEMORY);
			updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
		}
	}
	
	/**
	 * Copies positions 0..pos and appends the depot, passing 0.0 for the two extra insert
	 * arguments. Example: depot,a,b,c,depot with pos 2 gives depot,a,b,depot.
	 */
	private RouteI getUpdatedRouteSplitted(RouteLS route, int pos) {
		RouteArray routeUpdated = new RouteArray();
		
		for (int i = 0; i <= pos; i ++) {
			int currentNodeID = route.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0.0, 0.0);
		}
		routeUpdated.insert(mInstance.getDepotID(), 0.0, 0.0);
		return routeUpdated;
	}
	
	/**
	 * The depot followed by positions pos+1 to the end; for the same example it gives
	 * depot,c,depot.
	 */
	private RouteI getUpdatedRouteNew(RouteLS route, int pos) {
		RouteArray routeUpdated = new RouteArray();
		
		routeUpdated.insert(mInstance.getDepotID(), 0.0, 0.0);
		
		for (int i = pos + 1; i < route.size(); i ++) {
			int currentNodeID = route.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0.0, 0.0);
		}
		return routeUpdated;
	}
	
	/**
	 * Memory key of the first half: the route's key for positions 0..pos, then '_' and the depot
	 * ID; SeparateSMDExecutor builds keys with the same layout.
	 */
	private String getUpdatedKeySplitted(RouteLS route, int pos) {
		StringBuilder key = new StringBuilder();
		key.append(route.getKey(0, pos));
		key.append('_');
		key.append(mInstance.getDepotID());
		return key.toString();
	}
	
	/**
	 * Memory key of the second half: the depot ID, '_', then the route's key for positions pos+1
	 * to the last.
	 */
	private String getUpdatedKeyNew(RouteLS route, int pos) {
		StringBuilder key = new StringBuilder();
		key.append(mInstance.getDepotID());
		key.append('_');
		key.append(route.getKey(pos + 1, route.size() - 1));
		return key.toString();
	}
}
