/*
 * Scores moving a block of consecutive nodes so that it follows node i2, either within one route
 * or from one route into another. The block starts at node i1 and spans getLength1()+1 positions.
 * Each score in move.value is the change in summed route objective (new minus old), where
 * Double.MAX_VALUE marks an infeasible result and move.exactEval tells whether the value is exact
 * or only a lower bound. computeLBEvaluation is the cheap first pass: it patches cached cumulative
 * times and energies arc by arc, adds a charging-time lower bound when the battery is exceeded,
 * and consults the long-term route memory keyed by node-order strings. computeExactEvaluation may
 * follow only on moves the first pass left inexact; it rebuilds the affected routes, runs
 * insertChargingDecisions, and stores each result under the same keys so later passes can reuse
 * it.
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

/**
 * Move evaluator for Relocation of consecutive nodes
 * 
 */
public class RelocateSMDEvaluator extends MoveSMDEvaluator {
	public RelocateSMDEvaluator(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler, FRVCPAlgorithmLSI algo) {
		super(instance, instanceArgs, tMaxHandler, algo);
	}

	public RelocateSMDEvaluator(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler, FRVCPAlgorithmLSI algo, 
			LongTermMemoryI longTermMemory) {
		super(instance, instanceArgs, tMaxHandler, algo, longTermMemory);
	}

	public RelocateSMDEvaluator(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler, FRVCPAlgorithmLSI algo, 
			LongTermMemoryI longTermMemory, ILSStatistics statistics) {
		super(instance, instanceArgs, tMaxHandler, algo, longTermMemory, statistics);
	}

	/**
	 * Sends the move to the same-route or the two-route bound, depending on whether i1 and i2
	 * currently lie in one route; afterwards move.value holds an exact delta, a lower bound, or
	 * Double.MAX_VALUE.
	 */
	public void computeLBEvaluation(SolutionLSSMD sol, RelocateSMD move) {
		int rIdx1 = sol.getRouteIdxOf(move.i1);
		int rIdx2 = sol.getRouteIdxOf(move.i2);
		if (rIdx1 == rIdx2) {
			computeLBEvaluationSame(sol, move, rIdx1);
		}
		else {
			computeLBEvaluationDiff(sol, move, rIdx1, rIdx2);
		}
	}

	/**
	 * Two-route bound: route 1's cost without the block is added first, then route 2's cost with
	 * the block inserted. Each route is settled in the cheapest way available: plain arc patching
	 * when the battery suffices, the memory when a charging route for that node order was already
	 * computed, and otherwise a lower bound from driving time plus the minimum detour and charging
	 * time. exactEval1 and exactEval2 record which route costs are exact, so the move is exact
	 * only if both are.
	 */
	private void computeLBEvaluationDiff(SolutionLSSMD sol, RelocateSMD move, int idx1, int idx2) {
		double batteryCapacity = mInstance.getBatteryCapacity();
		String newKey1 = null;
		String newKey2 = null;
		boolean exactEval1 = false;
		boolean exactEval2 = false;
		boolean useMemory = false;
		int pos1 = sol.getPositionOf(move.i1);
		int pos2 = sol.getPositionOf(move.i2);
		int length1 = move.getLength1();
		RouteLS route1 = sol.getRoute(idx1);
		RouteLS route2 = sol.getRoute(idx2);

		// A block ending at or past route 1's last position is not relocated and is scored as an
		// exact zero change. Example: size 5 (positions 0..4), pos1 3 and length1 1 give 4 >= 4.
		if (pos1 + length1 >= route1.size() - 1) {
			move.exactEval = true;
			move.value = 0d;
			return;
		}

		// Starts from minus both old objectives; each route's new cost or bound is added as soon
		// as it is determined.
		move.value = -route1.getOF() - route2.getOF();

		// Determine LB of route 1
		if (route1.size() > 3 + length1) {
			// Reached only when route 1 keeps more than two nodes after losing its length1+1
			// nodes, e.g. size 6 with length1 1 leaves 4.
			double totalTime = getTotalDrivingTimeExt(route1, pos1, length1);
			// If the patched time without any charging already fails the time check, adding
			// charging stops cannot bring it back, so the move is infeasible.
			if (!checkFeasibilityTime(totalTime)) {
				move.exactEval = true;
				move.value = Double.MAX_VALUE;
				updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
			}
			else {
				double totalEnergy = getTotalEnergyExt(route1, pos1, length1);
				// Within battery capacity no charging is needed, so the patched time is route 1's
				// exact new cost.
				if (checkFeasibilityEnergy(totalEnergy)) {
					move.value += totalTime;
					exactEval1 = true;
					updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
				}
				else {					
					// The energy deficit beyond the battery capacity feeds the lower bound on
					// extra detour and charging time.
					totalTime += getLBDetourAndChargingTimeExt(route1, pos1, length1, 
							totalEnergy - batteryCapacity);
					// No feasible route exists
					if (!checkFeasibilityTime(totalTime)) {
						move.exactEval = true;
						move.value = Double.MAX_VALUE;
						updateRouteEvalStats(RouteEvalType.CONSTANT_TIME_LB);
					}
					else {						
						// The bound passes the time check, so the memory is consulted for the
						// exact charging route of this node order. A hit also bumps its frequency
						// counter, and a stored Double.MAX_VALUE means that order is already known
						// to be infeasible.
						newKey1 = getUpdatedKeyExt(route1, pos1, length1);
						RouteCouple routeMemory = getRoute(newKey1);
						if (routeMemory != null) {
							routeMemory.incrementFrequency();
							double routeOFMemory = routeMemory.getOF();
							useMemory = true;
							updateRouteEvalStats(RouteEvalType.MEMORY);
							if (routeOFMemory == Double.MAX_VALUE){
								move.value = Double.MAX_VALUE;
								move.exactEval = true;
							}
							else {
								move.value += routeOFMemory;
								exactEval1 = true;
							}
						}
						else {
							// Memory miss: the lower bound stands in for route 1's cost and
							// exactEval1 stays false, so the exact pass is still needed.
							move.value+=totalTime;
							updateRouteEvalStats(RouteEvalType.APPROXIMATION);
						}
					}
				}
			}
			// Here move.exactEval is set only by an infeasible finding, so the pass stops before
			// route 2 is examined.
			if (move.exactEval){
				if (useMemory){					
					updateMoveEvalStats(MoveEvalType.MEMORY);
				}
				else {				
					updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
				}
				updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
				return;
			}
			// Cutoff if value is not negative
			else if (move.value >= 0){
				if (useMemory){					
					updateMoveEvalStats(MoveEvalType.MEMORY);
				}
				else {				
					updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
				}
				updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
				return;					
			}
		}
		else{
			// Route 1 shrinks to two nodes, e.g. size 4 with length1 1. Its new cost counts as
			// zero, so minus its old objective is already its exact contribution.
			exactEval1 = true;
		}

		// Determine LB of route2
		double totalTime = getTotalDrivingTimeIns(route1, route2, pos1, length1, pos2);
		// Route 2's time with the block spliced in after pos2, before any charging; failing the
		// time check here is final for the same reason as for route 1.
		if (!checkFeasibilityTime(totalTime)) {
			move.exactEval = true;
			move.value = Double.MAX_VALUE;
			updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
		}
		else {			
			// moveLBValue adds route 2's uncharged time, and charging only adds to it. A sum at
			// zero or above therefore proves the move does not improve, and it is stored as an
			// inexact cutoff value.
			double moveLBValue = move.value+totalTime;
			if (moveLBValue >= 0) {
				move.value = moveLBValue;
				move.exactEval = false;
				if (useMemory){ 
					updateMoveEvalStats(MoveEvalType.MEMORY);
				}
				else {				
					updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
				}
				updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
				return;
			}
			else{
				// The energy computation is paid for only while the bound is still negative.
				double totalEnergy = getTotalEnergyIns(route1, route2, pos1, length1, pos2);
				if (checkFeasibilityEnergy(totalEnergy)) {
					move.value = moveLBValue;
					exactEval2 = true;
					updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
				}
				else {					
					// Worst case: get a lower bound for the time required for charging
					totalTime += getLBDetourAndChargingTimeIns(route1, route2, pos1, length1, pos2, 
							totalEnergy - batteryCapacity);
					// No feasible route exists
					if (!checkFeasibilityTime(totalTime)) {
						move.exactEval = true;
						move.value = Double.MAX_VALUE;
						updateRouteEvalStats(RouteEvalType.CONSTANT_TIME_LB);
					}
					else{
						// Same cutoff test as above, now with the charging lower bound included.
						moveLBValue = move.value + totalTime;
						if (moveLBValue >= 0) {
							move.value = moveLBValue;
							move.exactEval = false;
							if (useMemory){
								updateMoveEvalStats(MoveEvalType.MEMORY);
							}
							else {							
								updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
							}
							updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
							return;
						}						
						else {							
							// Memory lookup for route 2's node order after insertion. On a hit the
							// stored cost is added to move.value, which still excludes route 2's
							// time, so it replaces the bound.
							newKey2 = getUpdatedKeyIns(route1, route2, pos1, length1, pos2);
							RouteCouple routeMemory = getRoute(newKey2);
							if (routeMemory != null) {
								routeMemory.incrementFrequency();
								double routeOFMemory = routeMemory.getOF();
								useMemory = true;
								updateRouteEvalStats(RouteEvalType.MEMORY);
								if (routeOFMemory == Double.MAX_VALUE){
									move.value = Double.MAX_VALUE;
									move.exactEval = true;
								}
								else {
									move.value += routeOFMemory;									
									exactEval2 = true;
								}
							}
							else {
								// Memory miss: the bound including the charging estimate stays as
								// the value, and exactEval2 stays false.
								move.value = moveLBValue;
								updateRouteEvalStats(RouteEvalType.APPROXIMATION);
							}
						}
					}
				}
			}
		}

		// exactEval is still false only when no infeasibility was found; the move counts as exact
		// and feasible only if neither route cost is a bound.
		if (!move.exactEval){
			move.exactEval = exactEval1 && exactEval2;
			if (move.exactEval){
				updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
				if (useMemory){					
					updateMoveEvalStats(MoveEvalType.MEMORY);
				}
				else {				
					updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
				}
			}
			else {				
				updateMoveEvalStats(MoveEvalType.APPROXIMATION);
			}
		}
		else{
			// An infeasible finding is credited to the memory if any route cost came from it,
			// otherwise to constant-time work.
			if (useMemory) {				
				updateMoveEvalStats(MoveEvalType.MEMORY);
			}
			else {
				updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
			}
			updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
		}
	}

	/**
	 * Same-route bound. A value of 0 is kept as an exact result for moves that leave the order
	 * unchanged or are not relocated. Otherwise the patched time and energy decide between an
	 * exact delta, a bound, a memory value or infeasibility.
	 */
	private void computeLBEvaluationSame(SolutionLSSMD sol, RelocateSMD move, int idx) {
		int pos1 = sol.getPositionOf(move.i1);
		int pos2 = sol.getPositionOf(move.i2);
		int length1 = move.getLength1();

		move.value = 0;
		// Inserting after the node just before the block, e.g. pos1 4 and pos2 3, leaves the order
		// unchanged.
		if (pos1 == pos2 + 1) {
			move.exactEval = true;
			return;
		}

		// An insertion point inside the block or at its last node, e.g. pos1 2, length1 2 and pos2
		// 3 or 4, also scores zero. These early returns let the six-arc patch below assume the
		// removed and added arcs are distinct.
		if (pos1 < pos2 && pos1 + length1 >= pos2) {
			move.exactEval = true;
			return;
		}

		RouteLS route = sol.getRoute(idx);
		// The block must not reach the route's last position, as in the two-route case.
		if (pos1 + length1 >= route.size() - 1) {
			move.exactEval = true;
			return;
		}

		// The same nodes stay in the route, so processing times are unchanged and only arc times
		// differ.
		double totalTime = getTotalDrivingTime(route, pos1, length1, pos2);
		if (!checkFeasibilityTime(totalTime)) {
			move.exactEval = true;
			move.value = Double.MAX_VALUE;
			updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
			updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
			updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
		}
		else {
			double totalEnergy = getTotalEnergy(route, pos1, length1, pos2);
			if (checkFeasibilityEnergy(totalEnergy)) {
				// Battery suffices, so the delta is exact: new time minus the route's current
				// objective.
				move.value = totalTime - route.getOF();
				move.exactEval = true;
				updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
				updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
				updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
			}
			else {
				// We need to charge sometimes. How much? Get a lower bound for the time required
				totalTime += getLBDetourAndChargingTime(route, pos1, length1, pos2, totalEnergy-mInstance.getBatteryCapacity());
				// NO feasible route exists
				if (!checkFeasibilityTime(totalTime)) {
					move.exactEval = true;
					move.value = Double.MAX_VALUE;
					updateRouteEvalStats(RouteEvalType.CONSTANT_TIME_LB);
					updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
					updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
				}
				else {
					// With the charging bound the delta is only a lower bound; memory is consulted
					// only if that bound still shows an improvement.
					move.value = totalTime - route.getOF();
					move.exactEval = false;
					if (move.value < 0) {						
						String newKey = getUpdatedKey(route, pos1, length1, pos2);
						RouteCouple routeMemory = getRoute(newKey);
						if (routeMemory != null) {
							routeMemory.incrementFrequency();
							double routeOFMemory = routeMemory.getOF();
							move.exactEval = true;
							updateRouteEvalStats(RouteEvalType.MEMORY);
							updateMoveEvalStats(MoveEvalType.MEMORY);
							if (routeOFMemory == Double.MAX_VALUE) {
								move.value = Double.MAX_VALUE;
								updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
							}
							else {
								// A stored cost turns the bound into an exact delta.
								move.value = routeOFMemory - route.getOF();
								updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
							}
						}
						else {
							updateRouteEvalStats(RouteEvalType.APPROXIMATION);
							updateMoveEvalStats(MoveEvalType.APPROXIMATION);
						}
					}
					else {
						// A bound at zero or above rules the move out without the exact pass.
						updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
						updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
					}
				}
			}
		}
	}

	/**
	 * Patches the route's total cumulative time by swapping three arcs for three others. Example:
	 * route 0,a,b,c,d,0 with posExt 1, lengthExt 0 and posIns 3 drops (0,a), (a,b) and (c,d) and
	 * adds (0,b), (c,a) and (a,d), giving 0,b,c,a,d,0. The same formula holds when posIns lies
	 * before the block, and arcs inside the block keep their direction, so they stay out of the
	 * sum.
	 */
	private double getTotalDrivingTime(RouteLS route, int posExt, int lengthExt, int posIns) {
		int nodeIDPrevExt = route.getAtPosition(posExt-1);
		int nodeIDRemoveExtFirst = route.getAtPosition(posExt);
		int nodeIDRemoveExtLast = route.getAtPosition(posExt + lengthExt);
		int nodeIDNextExt = route.getAtPosition(posExt + lengthExt + 1);
		int nodeIDPrevIns = route.getAtPosition(posIns);
		int nodeIDNextIns = route.getAtPosition(posIns + 1);
		double deltaTime = 0;

		// Remove arcs
		deltaTime -= getDrivingTime(nodeIDPrevExt, nodeIDRemoveExtFirst);
		deltaTime -= getDrivingTime(nodeIDRemoveExtLast, nodeIDNextExt);
		deltaTime -= getDrivingTime(nodeIDPrevIns, nodeIDNextIns);
		// Insert arcs
		deltaTime += getDrivingTime(nodeIDPrevExt, nodeIDNextExt);
		deltaTime += getDrivingTime(nodeIDPrevIns, nodeIDRemoveExtFirst);
		deltaTime += getDrivingTime(nodeIDRemoveExtLast, nodeIDNextIns);

		double totalTime = route.getTotalCumulTime() + deltaTime;
		return totalTime;
	}

	/**
	 * Energy counterpart of getTotalDrivingTime, patching the same three removed and three added
	 * arcs against the route's total cumulative energy.
	 */
	private double getTotalEnergy(RouteLS route, int posExt, int lengthExt, int posIns) {
		int nodeIDPrevExt = route.getAtPosition(posExt-1);
		int nodeIDRemoveExtFirst = route.getAtPosition(posExt);
		int nodeIDRemoveExtLast = route.getAtPosition(posExt + lengthExt);
		int nodeIDNextExt = route.getAtPosition(posExt + lengthExt + 1);
		int nodeIDPrevIns = route.getAtPosition(posIns);
		int nodeIDNextIns = route.getAtPosition(posIns + 1);
		double deltaEnergy = 0;

		// Remove arcs
		deltaEnergy -= getEnergy(nodeIDPrevExt, nodeIDRemoveExtFirst);
		deltaEnergy -= getEnergy(nodeIDRemoveExtLast, nodeIDNextExt);
		deltaEnergy -= getEnergy(nodeIDPrevIns, nodeIDNextIns);
		// Insert arcs
		deltaEnergy += getEnergy(nodeIDPrevExt, nodeIDNextExt);
		deltaEnergy += getEnergy(nodeIDPrevIns, nodeIDRemoveExtFirst);
		deltaEnergy += getEnergy(nodeIDRemoveExtLast, nodeIDNextIns);

		double totalEnergy = route.getTotalCumulEnergy() + deltaEnergy;
		return totalEnergy;
	}

	/**
	 * Lower bound on the extra time the reordered route needs when it exceeds the battery. It
	 * finds the smallest minimum-detour time and energy over the new route's arcs, taking the
	 * three new arcs from the instance matrices and the unchanged stretches from the route's range
	 * queries. The result is that detour time plus (deficit + detour energy) / mMaxSlope. Example:
	 * deficit 10, detour energy 2, mMaxSlope 4 and detour time 5 give 5 + 12/4 = 8.
	 */
	private double getLBDetourAndChargingTime(RouteLS route, int posExt, int lengthExt, int posIns, 
			double lbEnergyToCharge) {
		// Compute lower energy requirements
		int nodeIDPrevExt = route.getAtPosition(posExt-1);
		int nodeIDRemoveExtFirst = route.getAtPosition(posExt);
		int nodeIDRemoveExtLast = route.getAtPosition(posExt + lengthExt);
		int nodeIDNextExt = route.getAtPosition(posExt + lengthExt + 1);
		int nodeIDPrevIns = route.getAtPosition(posIns);
		int nodeIDNextIns = route.getAtPosition(posIns + 1);

		// Minimum detour for new arcs
		double minDetourTimeNewArcs = mInstanceArgs.mMinDetourTime[nodeIDPrevExt][nodeIDNextExt];
		minDetourTimeNewArcs = Math.min(minDetourTimeNewArcs, mInstanceArgs.mMinDetourTime[nodeIDPrevIns][nodeIDRemoveExtFirst]);
		minDetourTimeNewArcs = Math.min(minDetourTimeNewArcs, mInstanceArgs.mMinDetourTime[nodeIDRemoveExtLast][nodeIDNextIns]);
		double minDetourEnNewArcs = mInstanceArgs.mMinDetourEnergy[nodeIDPrevExt][nodeIDNextExt];
		minDetourEnNewArcs = Math.min(minDetourEnNewArcs, mInstanceArgs.mMinDetourEnergy[nodeIDPrevIns][nodeIDRemoveExtFirst]);
		minDetourEnNewArcs = Math.min(minDetourEnNewArcs, mInstanceArgs.mMinDetourEnergy[nodeIDRemoveExtLast][nodeIDNextIns]);

		// Min. detour for arcs unaffected
		double minDetourTime;
		double minDetourEnergy;
		// Block moves forward: the new order is 0..posExt-1, posExt+lengthExt+1..posIns, the
		// block, then posIns+1..end, and each range query covers one of these stretches.
		if (posExt < posIns) {
			// Process nodes up until posExt
			minDetourTime = route.getMinDetourTime(0,posExt-1);
			// Process nodes from posExt+lengthExt+1 up to posIns
			minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(posExt+lengthExt+1, posIns));
			minDetourEnergy = route.getMinDetourEnergy(0,posExt-1);
			minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(posExt+lengthExt+1, posIns));
			// Process the nodes that were relocated (just the extracted...)
			if (lengthExt > 0) {
				// Only a block of two or more nodes has inner arcs to query.
				minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(posExt, posExt+lengthExt));
				minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(posExt, posExt+lengthExt));
			}
			// Process nodes from posIns+1 onwards
			if (posIns+1 != route.size()-1) {
				// The tail stretch is queried only when it holds more than the last node alone,
				// i.e. has at least one arc.
				minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(posIns+1, route.size()-1));
				minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(posIns+1, route.size()-1));
			}
		}
		else {
			// Process nodes up until posIns
			minDetourTime = route.getMinDetourTime(0,posIns);
			// Process nodes from posIns+1 up to posExt-1
			minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(posIns+1, posExt-1));
			// Same segments for the energy
			minDetourEnergy = route.getMinDetourEnergy(0,posIns);
			// Block moves backward: the new order is 0..posIns, the block, posIns+1..posExt-1,
			// then the rest. The middle stretch is not empty because the caller returns early when
			// pos1 equals pos2+1.
			minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(posIns+1, posExt-1));
			// Process the nodes that were removed (just the extracted...)
			if (lengthExt > 0) {
				minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(posExt, posExt+lengthExt));
				minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(posExt, posExt+lengthExt));
			}
			// Process nodes from posExt+lengthExt+1 only onwards
			if (posExt+lengthExt+1 != route.size()-1) {
				minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(posExt+lengthExt+1,route.size()-1));
				minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(posExt+lengthExt+1,route.size()-1));
			}
		}

		// Take the minimum
		minDetourTime = Math.min(minDetourTime, minDetourTimeNewArcs);
		// Time and energy minima are taken separately, so they may come from different arcs; this
		// keeps the result a lower bound.
		minDetourEnergy = Math.min(minDetourEnergy, minDetourEnNewArcs);

		// Compute lower bound
		double lbTime = minDetourTime;
		// Charging must restore at least the deficit plus the cheapest detour's energy; dividing
		// by mMaxSlope turns that energy into time.
		lbTime += (lbEnergyToCharge + minDetourEnergy)/mInstanceArgs.mMaxSlope;

		return lbTime;
	}

	/**
	 * Total time of route 1 after the block is cut out and its neighbours are joined. Example:
	 * route 0,a,b,c,0 with pos 1 and length 1 subtracts t(0,a), a's processing time, the
	 * cumulative time from a to b and t(b,c), then adds t(0,c), leaving 0,c,0.
	 */
	private double getTotalDrivingTimeExt(RouteLS route, int pos, int length) {
		int nodeIDPrev= route.getAtPosition(pos-1);
		int nodeIDRemoveFirst = route.getAtPosition(pos);
		int nodeIDRemoveLast = route.getAtPosition(pos + length);
		int nodeIDNext = route.getAtPosition(pos + length + 1);
		double deltaTime = 0;

		deltaTime -= getDrivingTime(nodeIDPrev, nodeIDRemoveFirst);
		deltaTime -= getProcessingTime(nodeIDRemoveFirst);
		// Subtract between first to last time
		if (length > 0) {
			deltaTime -= route.getCumulTime(pos + length) - route.getCumulTime(pos);
		}
		deltaTime -= getDrivingTime(nodeIDRemoveLast, nodeIDNext);
		deltaTime += getDrivingTime(nodeIDPrev, nodeIDNext);

		double totalTime = route.getTotalCumulTime() + deltaTime;
		return totalTime;
	}

	/**
	 * Energy counterpart of getTotalDrivingTimeExt; with no per-node energy term, the cumulative
	 * difference between the block's first and last positions covers its inner arcs.
	 */
	private double getTotalEnergyExt(RouteLS route, int pos, int length) {
		// Subtract extraction driving energy
		int nodeIDPrev = route.getAtPosition(pos-1);
		int nodeIDRemoveFirst = route.getAtPosition(pos);
		int nodeIDRemoveLast = route.getAtPosition(pos + length);
		int nodeIDNext = route.getAtPosition(pos + length + 1);
		double deltaEnergy = 0;

		deltaEnergy -= getEnergy(nodeIDPrev, nodeIDRemoveFirst);
		// Subtract between first to last energy
		if (length > 0) {
			deltaEnergy -= route.getCumulEnergy(pos + length) - route.getCumulEnergy(pos);
		}
		deltaEnergy -= getEnergy(nodeIDRemoveLast, nodeIDNext);
		deltaEnergy += getEnergy(nodeIDPrev, nodeIDNext);

		return route.getTotalCumulEnergy() + deltaEnergy;
	}

	/**
	 * Detour and charging bound for route 1 without the block. The minima run over the joining arc
	 * (prev,next), the stretch before the block and, when it holds an arc, the stretch after it;
	 * the block's own arcs are excluded because those nodes leave the route.
	 */
	private double getLBDetourAndChargingTimeExt(RouteLS route, int pos, int length, 
			double lbEnergyToCharge) {
		// Compute lower energy requirements after extracting
		int nodeIDPrev = route.getAtPosition(pos-1);
		int nodeIDNext = route.getAtPosition(pos + length + 1);

		// Min. detour for new arc
		double minDetourTime = mInstanceArgs.mMinDetourTime[nodeIDPrev][nodeIDNext];
		// Min. detour for arcs before extraction and nodes after
		minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(0,pos-1));
		if (pos+length+1 != route.size()-1) {
			minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(pos+length+1,route.size()-1));
		}

		double minDetourEnergy = mInstanceArgs.mMinDetourEnergy[nodeIDPrev][nodeIDNext];
		minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(0,pos-1));
		if (pos+length+1 != route.size()-1) {
			minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(pos+length+1,route.size()-1));
		}

		// Compute lower bound on time
		double lbTime = minDetourTime;
		lbTime += (lbEnergyToCharge + minDetourEnergy)/mInstanceArgs.mMaxSlope;

		return lbTime;
	}

	/**
	 * Route 2's total time with the block spliced between positions posIns and posIns+1: one arc
	 * is replaced by two, and the block brings its first node's processing time plus its inner
	 * cumulative time read from route 1. Example: splicing a,b between x and y adds t(x,a) +
	 * t(b,y) + p(a) + (cumul(b) - cumul(a)) - t(x,y).
	 */
	private double getTotalDrivingTimeIns(RouteLS routeExt, RouteLS routeIns, int posExt, int lengthExt, int posIns) {
		int nodeIDPrev = routeIns.getAtPosition(posIns);
		int nodeIDNext = routeIns.getAtPosition(posIns + 1);
		int nodeIDRemoveFirst = routeExt.getAtPosition(posExt);
		int nodeIDRemoveLast = routeExt.getAtPosition(posExt + lengthExt);
		double deltaTime = 0;

		// Subtract previous arc
		deltaTime -= getDrivingTime(nodeIDPrev, nodeIDNext);
		// Add new arcs
		deltaTime += getDrivingTime(nodeIDPrev, nodeIDRemoveFirst);
		deltaTime += getDrivingTime(nodeIDRemoveLast, nodeIDNext);
		// Add processing times
		deltaTime += getProcessingTime(nodeIDRemoveFirst);
		if (lengthExt > 0) {
			deltaTime += routeExt.getCumulTime(posExt + lengthExt) - routeExt.getCumulTime(posExt);
		}

		double totalTime = routeIns.getTotalCumulTime() + deltaTime;
		return totalTime;
	}

	/**
	 * Energy counterpart of getTotalDrivingTimeIns; the block's inner energy is read from route
	 * 1's cumulative values.
	 */
	private double getTotalEnergyIns(RouteLS routeExt, RouteLS routeIns, int posExt, int lengthExt, int posIns) {
		int nodeIDPrev = routeIns.getAtPosition(posIns);
		int nodeIDNext = routeIns.getAtPosition(posIns + 1);
		int nodeIDRemoveFirst = routeExt.getAtPosition(posExt);
		int nodeIDRemoveLast = routeExt.getAtPosition(posExt + lengthExt);
		double deltaEnergy = 0;

		// Subtract previous arc
		deltaEnergy -= getEnergy(nodeIDPrev, nodeIDNext);
		// Add new arcs
		deltaEnergy += getEnergy(nodeIDPrev, nodeIDRemoveFirst);
		deltaEnergy += getEnergy(nodeIDRemoveLast, nodeIDNext);
		// Add energy between first and last inserted node
		if (lengthExt > 0) {
			deltaEnergy += routeExt.getCumulEnergy(posExt + lengthExt) - routeExt.getCumulEnergy(posExt);
		}

		double totalEnergy = routeIns.getTotalCumulEnergy() + deltaEnergy;
		return totalEnergy;
	}

	/**
	 * Bound for route 2 after insertion, taken over the two new arcs, the block's inner arcs read
	 * from route 1, and route 2's stretches before and after the insertion point.
	 */
	private double getLBDetourAndChargingTimeIns(RouteLS routeExt, RouteLS routeIns, int posExt, 
			int lengthExt, int posIns, double lbEnergyToCharge) {
		// Compute lower energy requirements after inserting
		int nodeIDPrev = routeIns.getAtPosition(posIns);
		int nodeIDNext = routeIns.getAtPosition(posIns + 1);
		int nodeIDRemoveFirst = routeExt.getAtPosition(posExt);
		int nodeIDRemoveLast = routeExt.getAtPosition(posExt + lengthExt);

		// Min. detour for new arc
		double minDetourTime = mInstanceArgs.mMinDetourTime[nodeIDPrev][nodeIDRemoveFirst];
		// Min. detour for inserted arcs and the rest of the route
		if (lengthExt > 0) {
			minDetourTime = Math.min(minDetourTime, routeExt.getMinDetourTime(posExt,posExt+lengthExt));
		}
		minDetourTime = Math.min(minDetourTime, mInstanceArgs.mMinDetourTime[nodeIDRemoveLast][nodeIDNext]);
		minDetourTime = Math.min(minDetourTime, routeIns.getMinDetourTime(0,posIns));
		if (posIns+1 != routeIns.size()-1) {
			minDetourTime = Math.min(minDetourTime, routeIns.getMinDetourTime(posIns+1, routeIns.size()-1));
		}

		double minDetourEnergy = mInstanceArgs.mMinDetourEnergy[nodeIDPrev][nodeIDRemoveFirst];
		if (lengthExt > 0) {
			minDetourEnergy = Math.min(minDetourEnergy, routeExt.getMinDetourEnergy(posExt,posExt+lengthExt));
		}
		minDetourEnergy = Math.min(minDetourEnergy, mInstanceArgs.mMinDetourEnergy[nodeIDRemoveLast][nodeIDNext]);
		minDetourEnergy = Math.min(minDetourEnergy, routeIns.getMinDetourEnergy(0,posIns));
		if (posIns+1 != routeIns.size()-1) {
			minDetourEnergy = Math.min(minDetourEnergy, routeIns.getMinDetourEnergy(posIns+1, routeIns.size()-1));
		}

		// Compute lower bound on time
		double lbTime = minDetourTime;
		lbTime += (lbEnergyToCharge + minDetourEnergy)/mInstanceArgs.mMaxSlope;

		return lbTime;
	}

	/**
	 * Exact pass. The move must still be inexact; calling this on an already exact move throws
	 * IllegalStateException.
	 */
	public void computeExactEvaluation(SolutionLSSMD sol, RelocateSMD move) {
		if (move.exactEval) {
			throw new IllegalStateException();
		}
		int rIdx1 = sol.getRouteIdxOf(move.i1);
		int rIdx2 = sol.getRouteIdxOf(move.i2);
		if (rIdx1 == rIdx2) {
			computeExactEvaluationSame(sol, move, rIdx1);
		}
		else {
			computeExactEvaluationDiff(sol, move, rIdx1, rIdx2);
		}		
	}

	/**
	 * Exact two-route evaluation: eval adds up minus both old objectives plus both new costs. Each
	 * cost comes from arc patching when the battery suffices, else from memory, else from a fresh
	 * route run through insertChargingDecisions. That result, or RouteCouple.emptyCouple when the
	 * call returns null, is stored for later lookups.
	 */
	private void computeExactEvaluationDiff(SolutionLSSMD sol, RelocateSMD move, int idx1, int idx2) {
		int pos1 = sol.getPositionOf(move.i1);
		int pos2 = sol.getPositionOf(move.i2);
		int length1 = move.getLength1();

		RouteLS route1 = sol.getRoute(idx1);
		double eval = -route1.getOF();
		boolean useLabelingAlgo = false;

		// Position pos1 of route 1 must hold move.i1's node ID, and the block must end before the
		// route's last position; either mismatch is printed and throws.
		if (route1.getAtPosition(pos1) != getNodeID(move.i1)) {
			System.out.println(route1.getAtPosition(pos1) + " vs " + getNodeID(move.i1));
			throw new IllegalStateException();
		}
		if (pos1 + length1 >= route1.size()-1) {
			System.out.println(pos1+length1 + " vs " + (route1.size()-1));
			throw new IllegalStateException();
		}
		// A route emptied down to two nodes contributes only minus its old objective, as in the
		// bound pass.
		if (route1.size() > 3 + length1) {
			double totalEnergy = getTotalEnergyExt(route1, pos1, length1);
			// Energy within capacity: no charging decision is needed, and the patched driving time
			// is used as the cost.
			if (checkFeasibilityEnergy(totalEnergy)) {
				double totalTime = getTotalDrivingTimeExt(route1, pos1, length1);
				eval += totalTime;
			}
			else {
				String newKey = getUpdatedKeyExt(route1, pos1, length1);
				RouteCouple newRouteCouple1 = getRoute(newKey);
				if (newRouteCouple1 != null) {
					double evalMemory = newRouteCouple1.getOF();
					if (evalMemory == Double.MAX_VALUE){
						move.exactEval = true;
						move.value = Double.MAX_VALUE;
					}
					// When the stored cost is Double.MAX_VALUE, move.value is already set, so this
					// sum is not used.
					eval += evalMemory;
				}
				else {
					// Memory miss: route 1 is rebuilt without the block and
					// insertChargingDecisions adds charging; a null result means no feasible route
					// and is remembered as emptyCouple.
					RouteI newRoute1 = getUpdatedRouteExt(route1, pos1, length1);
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
						updateLongTermMemory(newKey, new RouteCouple((RouteArray) newRoute1));
					}
				}
			}		
		}
		// Infeasibility of route 1 ends the evaluation; the statistics credit the labeling run if
		// one happened, else the memory.
		if (move.exactEval){
			if (useLabelingAlgo) {			
				updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
			}
			else {				
				updateMoveEvalStats(MoveEvalType.MEMORY);
			}
			updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
			return;
		}

		RouteLS route2 = sol.getRoute(idx2);
		eval -= route2.getOF();
		double totalEnergy = getTotalEnergyIns(route1, route2, pos1, length1, pos2);
		double totalTime = getTotalDrivingTimeIns(route1, route2, pos1, length1, pos2);
		// Battery suffices, so route 2's cost is its patched time.
		if (checkFeasibilityEnergy(totalEnergy)) {
			eval += totalTime;
		}
		else {
			// Before paying for a charging route, driving time alone serves as a lower bound for
			// route 2; if eval plus that time is at zero or above, the move is returned as an
			// inexact cutoff.
			double evalLB = eval + totalTime;
			if (evalLB >= 0) {
				move.exactEval = false;
				move.value = evalLB;
				if (useLabelingAlgo) {					
					updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
				}
				else {				
					updateMoveEvalStats(MoveEvalType.MEMORY);
				}
				updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
				return;
			}			
			// Otherwise route 2's charging route is taken from memory, or computed and stored, as
			// for route 1.
			String newKey = getUpdatedKeyIns(route1, route2, pos1, length1, pos2);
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
				RouteI newRoute2 = getUpdatedRouteIns(route1, route2, pos1, length1, pos2);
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
					updateLongTermMemory(newKey, new RouteCouple((RouteArray) newRoute2));
				}				
			}
		}
		// A move still inexact here has both route costs settled, so the accumulated eval becomes
		// its exact value.
		if (!move.exactEval) {
			move.exactEval = true;
			move.value = eval;
			if (useLabelingAlgo) {				
				updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
			}
			else {				
				updateMoveEvalStats(MoveEvalType.MEMORY);
			}
			updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
		}
		else {
			if (useLabelingAlgo) {				
				updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
			}
			else {				
				updateMoveEvalStats(MoveEvalType.MEMORY);
			}
			updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
		}
	}

	/**
	 * Same-route exact evaluation goes only through the memory or a fresh charging route, with no
	 * energy-based shortcut; eval is the new cost minus the current objective.
	 */
	private void computeExactEvaluationSame(SolutionLSSMD sol, RelocateSMD move, int idx) {
		RouteLS route = sol.getRoute(idx);
		double eval = -route.getOF();

		int pos1 = sol.getPositionOf(move.i1);
		int pos2 = sol.getPositionOf(move.i2);
		int length1 = move.getLength1();
		String newKey = getUpdatedKey(route, pos1, length1, pos2);
		RouteCouple newRouteMemory = getRoute(newKey);
		if (newRouteMemory != null) {
			double evalMemory = newRouteMemory.getOF();
			updateMoveEvalStats(MoveEvalType.MEMORY);
			// A memory hit counts as infeasible when the stored cost is Double.MAX_VALUE.
			if (evalMemory == Double.MAX_VALUE) {
				updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
			}
			else {
				updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
			}
			eval += evalMemory;
		}
		else {
			RouteI newRoute = getUpdatedRoute(route, pos1, length1, pos2);
			newRoute = insertChargingDecisions(newRoute);
			updateRouteEvalStats(RouteEvalType.EXPONENTIAL);
			updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
			// A null result from insertChargingDecisions means no feasible charging route exists;
			// the empty couple is stored so the bound pass can reject this order at once.
			if (newRoute == null) {
				move.value = Double.MAX_VALUE;
				move.exactEval = true;
				updateLongTermMemory(newKey, RouteCouple.emptyCouple);
				updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
			}
			else {
				updateLongTermMemory(newKey, new RouteCouple((RouteArray) newRoute));
				eval += newRoute.getOF();
				updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
			}
		}
		// Only a memory hit or a successful computation reaches here with exactEval still false,
		// and the accumulated eval becomes the value.
		if (!move.exactEval) {
			move.exactEval = true;
			move.value = eval;
		}
	}
	/**
	 * Rebuilds the reordered node sequence by copying four position ranges in the same order that
	 * getUpdatedKey encodes. Only node IDs are carried over, each inserted with two zero values.
	 * Example: positions 0..5 with posExt 1, lengthExt 1 and posIns 4 yield 0, 3, 4, 1, 2, 5.
	 */
	private RouteI getUpdatedRoute(RouteLS route, int posExt, int lengthExt, int posIns) {
		RouteArray routeUpdated = new RouteArray();
		int nbNodes = route.size();

		if (posExt < posIns) {
			for (int i = 0; i < posExt; i++) {
				int currentNodeID = route.getAtPosition(i);
				routeUpdated.insert(currentNodeID, 0d, 0d);
			}
			for(int i = posExt + lengthExt + 1; i <= posIns; i++){
				int currentNodeID = route.getAtPosition(i);
				routeUpdated.insert(currentNodeID, 0d, 0d);
			}
			for(int i = posExt; i < posExt + lengthExt + 1; i ++){
				int currentNodeID = route.getAtPosition(i);
				routeUpdated.insert(currentNodeID, 0d, 0d);
			}
			for(int i = posIns + 1; i < nbNodes; i++){
				int currentNodeID = route.getAtPosition(i);
				routeUpdated.insert(currentNodeID, 0d, 0d);
			}
		}
		else{
			// Backward move, e.g. positions 0..5 with posExt 3, lengthExt 1 and posIns 0 yield 0,
			// 3, 4, 1, 2, 5.
			for(int i = 0; i <= posIns; i++){
				int currentNodeID = route.getAtPosition(i);
				routeUpdated.insert(currentNodeID, 0d, 0d);
			}
			for(int i = posExt; i < posExt + lengthExt + 1; i ++){
				int currentNodeID = route.getAtPosition(i);
				routeUpdated.insert(currentNodeID, 0d, 0d);
			}
			for(int i = posIns+1; i < posExt; i++){
				int currentNodeID = route.getAtPosition(i);
				routeUpdated.insert(currentNodeID, 0d, 0d);
			}
			for(int i = posExt + lengthExt+1; i < nbNodes; i++){
				int currentNodeID = route.getAtPosition(i);
				routeUpdated.insert(currentNodeID, 0d, 0d);
			}
		}

		return routeUpdated;
	}

	/**
	 * Memory key of the reordered route, joining its four stretch keys with '_' in the order
	 * getUpdatedRoute copies them. The bound pass and the exact pass both call it, so they look up
	 * and store the same string for a given move. The builder capacity is only a starting size.
	 */
	private String getUpdatedKey(RouteLS route, int posExt, int lengthExt, int posIns) {
		StringBuilder key = new StringBuilder(route.size() * 2);

		// An insertion right after the node before the block leaves the order unchanged, so the
		// route's current key is returned.
		if (posIns + 1 == posExt) {
			return route.getKey();
		}

		if (posIns < posExt) {
			// Process nodes up until posIns
			key.append(route.getKey(0, posIns));
			key.append('_');
			// Process the nodes that were relocated
			key.append(route.getKey(posExt, posExt + lengthExt));
			key.append('_');
			// Process the nodes that were ignored
			key.append(route.getKey(posIns + 1, posExt - 1));
			key.append('_');
			// Process nodes from posExt+lengthExt+1 onwards
			key.append(route.getKey(posExt + lengthExt + 1, route.size() - 1));
		}
		else {
			// Process nodes up until posExt
			key.append(route.getKey(0, posExt - 1));
			key.append('_');
			// Process the nodes that were ignored
			key.append(route.getKey(posExt + lengthExt + 1, posIns));
			key.append('_');				
			// Process the nodes that were relocated
			key.append(route.getKey(posExt, posExt + lengthExt));
			key.append('_');
			// Process nodes from posIns+1 onwards
			key.append(route.getKey(posIns + 1, route.size() - 1));
		}
		String keyS = key.toString();

		return keyS;
	}

	/**
	 * Route 1 with positions pos..pos+length dropped; e.g. positions 0..4 with pos 1 and length 1
	 * keep 0, 3, 4.
	 */
	private RouteI getUpdatedRouteExt(RouteLS route, int pos, int length) {
		RouteArray routeUpdated = new RouteArray();
		int nbNodes = route.size();
		// Process nodes up until posExt
		for (int i = 0; i < pos; i++) {
			int currentNodeID = route.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0d, 0d);
		}
		// process the nodes after the end of the sequence removed
		for(int i = pos + length + 1; i < nbNodes; i++){
			int currentNodeID = route.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0d, 0d);
		}		

		return routeUpdated;
	}

	/**
	 * Key for route 1 without the block: the stretch before it and the stretch after it, joined
	 * with one '_'.
	 */
	private String getUpdatedKeyExt(RouteLS route, int pos, int length) {
		StringBuilder key = new StringBuilder(route.size() * 2);

		// Process nodes up until posExt
		key.append(route.getKey(0,pos-1));
		key.append('_');
		// Process the nodes after the sequence extracted
		key.append(route.getKey(pos+length+1, route.size()-1));
		String keyS = key.toString();
		return keyS;
	}

	/**
	 * Route 2 with route 1's block copied between positions posIns and posIns+1; e.g. route 2
	 * positions 0..3, posIns 1 and a two-node block give 0, 1, block, 2, 3.
	 */
	private RouteI getUpdatedRouteIns(RouteLS routeExt, RouteLS routeIns, int posExt, int lengthExt, int posIns) {
		RouteArray routeUpdated = new RouteArray();
		int nbNodes = routeIns.size();

		// Process nodes up until posIns
		for (int i = 0; i <= posIns; i++) {
			int currentNodeID = routeIns.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0d, 0d);
		}
		// Process the nodes that are going to be inserted
		for(int i = posExt; i < posExt + lengthExt + 1; i++){
			int currentNodeID = routeExt.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0d, 0d);					
		}
		// Process the nodes after posIns
		for (int i = posIns + 1; i < nbNodes; i++) {
			int currentNodeID = routeIns.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0d, 0d);
		}
		return routeUpdated;
	}

	/**
	 * Key for route 2 after insertion, made of three stretches joined with '_': its head through
	 * posIns, the block's key taken from route 1, and its tail. The capacity allows for the extra
	 * block nodes.
	 */
	private String getUpdatedKeyIns(RouteLS routeExt, RouteLS routeIns, int posExt, int lengthExt, int posIns) {
		StringBuilder key = new StringBuilder(routeIns.size() * 2 + 2 * (1+lengthExt));

		// Process nodes up until posIns
		key.append(routeIns.getKey(0,posIns));
		key.append('_');
		// Process the nodes that were added
		key.append(routeExt.getKey(posExt, posExt + lengthExt));
		key.append('_');
		// Process the nodes after posIns
		key.append(routeIns.getKey(posIns + 1, routeIns.size()-1));
		String keyS = key.toString();
		return keyS;
	}
}
