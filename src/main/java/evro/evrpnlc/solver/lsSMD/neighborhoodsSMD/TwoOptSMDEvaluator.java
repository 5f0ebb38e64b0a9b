/*
 * Prices 2-opt moves in two stages for a local search over electric-vehicle routes: a
 * constant-time lower bound and an exact evaluation. When i1 and i2 lie in different routes, the
 * move joins the head of one route up to i1 with the tail of the other after i2, and the head of
 * the second with the tail of the first. When they share a route, it reverses the segment between
 * them. The bound stage uses each RouteLS's cumulative time and energy, minimum detour tables and
 * a maximum charging slope, and checks long-term memory by route key. computeExactEvaluation runs
 * the charging-decision algorithm on moves left inexact and stores each result under the same key.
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
 * Holds no state of its own. Instance data, detour tables, memory and statistics come through the
 * constructor arguments to MoveSMDEvaluator.
 */
public class TwoOptSMDEvaluator extends MoveSMDEvaluator {

	// public methods

	public TwoOptSMDEvaluator(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler, FRVCPAlgorithmLSI algo) {
		super(instance, instanceArgs, tMaxHandler, algo);
	}

	public TwoOptSMDEvaluator(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler, FRVCPAlgorithmLSI algo, LongTermMemoryI longTermMemory) {
		super(instance, instanceArgs, tMaxHandler, algo, longTermMemory);
	}

	public TwoOptSMDEvaluator(InstanceEVRPNLC instance, InstanceArgs instanceArgs, TMaxHandler tMaxHandler, FRVCPAlgorithmLSI algo, LongTermMemoryI longTermMemory, ILSStatistics statistics) {
		super(instance, instanceArgs, tMaxHandler, algo, longTermMemory, statistics);
	}

	/**
	 * Leaves the result in move.value and move.exactEval. The value is the change in summed route
	 * objective, with Double.MAX_VALUE for infeasible moves. Throughout the class, a value of zero
	 * or more is recorded as a cutoff.
	 */
	public void computeLBEvaluation(final SolutionLSSMD sol, final TwoOptSMD move) {
		final int rIdx1 = sol.getRouteIdxOf(move.i1);
		final int rIdx2 = sol.getRouteIdxOf(move.i2);
		if(rIdx1 == rIdx2) {
			computeLBEvaluationSame(sol, move, rIdx1);
		}
		else {
			computeLBEvaluationDiff(sol, move, rIdx1, rIdx2);
		}
	}

	// private methods
	
	private void computeLBEvaluationDiff(final SolutionLSSMD sol, final TwoOptSMD move, final int idx1, final int idx2) {
		// Handles the two new routes in turn with the same ladder. A route is infeasible on
		// driving time alone, or exact when its energy fits the battery, or infeasible once a
		// bound on detour and charging time is added. Otherwise it gets a memory hit or a lower
		// bound. exactEval1 and exactEval2 record which routes got exact values.
		final double batteryCapacity = mInstance.getBatteryCapacity();
		String newKey1 = null;
		String newKey2 = null;
		boolean exactEval1 = false;
		boolean exactEval2 = false;
		boolean useMemory = false;
		final int pos1 = sol.getPositionOf(move.i1);
		final int pos2 = sol.getPositionOf(move.i2);
		final RouteLS route1 = sol.getRoute(idx1);
		final RouteLS route2 = sol.getRoute(idx2);

		// Both positions are the last node before the end, so swapping tails exchanges only the
		// final nodes and both routes keep their sequences. Example: route sizes 6 and 5 with
		// pos1=4 and pos2=3.
		if((pos1 == route1.size() - 2) && (pos2 == route2.size() - 2)) {
			move.exactEval = true;
			move.value = 0.;
			return;
		}
		// Each new route then adds its own objective or a lower bound of it to minus both old
		// objectives.
		move.value = - route1.getOF() - route2.getOF();
		// The first new route is route1 through pos1 followed by route2 after pos2. When isEmpty
		// holds, that route contributes nothing.
		if(!isEmpty(route1, route2, pos1, pos2)) {
			double totalTime = getTotalDrivingTimeDiff(route1, route2, pos1, pos2);
			if(!checkFeasibilityTime(totalTime)) {
				move.exactEval = true;
				move.value = Double.MAX_VALUE;
				updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
			}
			else {
				final double totalEnergy = getTotalEnergyDiff(route1, route2, pos1, pos2);
				// Within battery capacity the route needs no charging, so its objective is exactly
				// the driving time.
				if(checkFeasibilityEnergy(totalEnergy)) {
					move.value += totalTime;
					exactEval1 = true;
					updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
				}
				else {
					// The energy beyond capacity must be recharged, so the cheapest detour plus
					// the time to charge that surplus is added to the time.
					totalTime += getLBDetourAndChargingTimeDiff(route1, route2, pos1, pos2, totalEnergy - batteryCapacity);
					if(!checkFeasibilityTime(totalTime)) {
						move.exactEval = true;
						move.value = Double.MAX_VALUE;
						updateRouteEvalStats(RouteEvalType.CONSTANT_TIME_LB);
					}
					else {
						final double moveLBValue = move.value + totalTime;
						// The key describes the new route's node sequence. A stored couple gives
						// its exact objective, and a stored Double.MAX_VALUE marks a sequence
						// already found infeasible.
						newKey1 = getUpdatedKeyDiff(route1, route2, pos1, pos2);
						final RouteCouple routeMemory = getRoute(newKey1);
						if(routeMemory != null) {
							routeMemory.incrementFrequency();
							final double routeOFMemory = routeMemory.getOF();
							useMemory = true;
							updateRouteEvalStats(RouteEvalType.MEMORY);
							if(routeOFMemory == Double.MAX_VALUE) {
								move.value = Double.MAX_VALUE;
								move.exactEval = true;
							}
							else {
								// The stored objective is added to minus the old objectives, not
								// to the bound, so it replaces the bound.
								move.value += routeOFMemory;
								exactEval1 = true;
							}
						}
						else {
							move.value = moveLBValue;
							updateRouteEvalStats(RouteEvalType.APPROXIMATION);
						}
					}
				}
			}
			// Returns early when the first route alone makes the move infeasible, or when the
			// partial value already reaches zero.
			if(move.exactEval) {
				if(useMemory) {
					updateMoveEvalStats(MoveEvalType.MEMORY);
				}
				else {
					updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
				}
				updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
				return;
			}
			else if(move.value >= 0.) {
				if(useMemory) {
					updateMoveEvalStats(MoveEvalType.MEMORY);
				}
				else {
					updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
				}
				updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
				return;
			}
		}
		// The second new route is route2 through pos2 followed by route1 after pos1, so the
		// arguments are swapped in every helper call.
		if(!isEmpty(route2, route1, pos2, pos1)) {
			double totalTime = getTotalDrivingTimeDiff(route2, route1, pos2, pos1);
			if(!checkFeasibilityTime(totalTime)) {
				move.exactEval = true;
				move.value = Double.MAX_VALUE;
				updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
			}
			else {
				// The time-only bound is tested against zero before energy is computed, so a
				// non-improving move is cut off cheaply and reported as not exact.
				double moveLBValue = move.value + totalTime;
				if(moveLBValue >= 0.) {
					move.value = moveLBValue;
					move.exactEval = false;
					if(useMemory) {
						updateMoveEvalStats(MoveEvalType.MEMORY);
					}
					else {
						updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
					}
					updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
					return;
				}
				final double totalEnergy = getTotalEnergyDiff(route2, route1, pos2, pos1);
				if(checkFeasibilityEnergy(totalEnergy)) {
					move.value = moveLBValue;
					exactEval2 = true;
					updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
				}
				else {
					totalTime += getLBDetourAndChargingTimeDiff(route2, route1, pos2, pos1, totalEnergy - batteryCapacity);
					if(!checkFeasibilityTime(totalTime)) {
						move.exactEval = true;
						move.value = Double.MAX_VALUE;
						updateRouteEvalStats(RouteEvalType.CONSTANT_TIME_LB);
					}
					else {
						moveLBValue = move.value + totalTime;
						if(moveLBValue >= 0.) {
							move.value = moveLBValue;
							move.exactEval = false;
							if(useMemory) {
								updateMoveEvalStats(MoveEvalType.MEMORY);
							}
							else {
								updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
							}
							updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
							return;
						}
						// Memory is consulted only when the charging bound still leaves the value
						// negative.
						newKey2 = getUpdatedKeyDiff(route2, route1, pos2, pos1);
						final RouteCouple routeMemory = getRoute(newKey2);
						if(routeMemory != null) {
							routeMemory.incrementFrequency();
							final double routeOFMemory = routeMemory.getOF();
							useMemory = true;
							updateRouteEvalStats(RouteEvalType.MEMORY);
							if(routeOFMemory == Double.MAX_VALUE) {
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
		}

		// When neither route proved infeasible, the move is exact only if both flags were set.
		// Otherwise move.value stays a lower bound for the exact stage.
		if(!move.exactEval) {
			move.exactEval = exactEval1 && exactEval2;
			if(move.exactEval) {
				updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
				if(useMemory) {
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
		else {
			updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
			if(useMemory) {
				updateMoveEvalStats(MoveEvalType.MEMORY);
			}
			else {
				updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
			}
		}
	}

	/**
	 * Lower bound for reversing the segment between the two positions of one route. There is a
	 * single new route, so each outcome records its statistics and returns on the spot.
	 */
	private void computeLBEvaluationSame(final SolutionLSSMD sol, final TwoOptSMD move, final int idx) {
		int pos1 = sol.getPositionOf(move.i1);
		int pos2 = sol.getPositionOf(move.i2);
		final RouteLS route = sol.getRoute(idx);

		// Orders the positions so pos1 starts the segment: positions 3 and 1 become pos1=1,
		// pos2=3.
		if(pos2 < pos1) {
			int temp = pos1;
			pos1 = pos2;
			pos2 = temp;
		}
		// A segment starting at position 0 is not evaluated and gets value zero, which counts as
		// non-improving.
		if(pos1 == 0) {
			move.value = 0.;
			move.exactEval = true;
			return;
		}
		move.value = - route.getOF();
		final double totalTime = getTotalDrivingTimeSame(route, pos1, pos2);
		if(!checkFeasibilityTime(totalTime)) {
			move.exactEval = true;
			move.value = Double.MAX_VALUE;
			updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
			updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
			updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
			return;
		}
		else {
			double moveLBValue = move.value + totalTime;
			// Zero or more means the new driving time alone cannot beat the old objective, so the
			// move is cut off with only the bound.
			if(moveLBValue >= 0.) {
				move.value = moveLBValue;
				move.exactEval = false;
				updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
				updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
				return;
			}
			// Energy is computed only for moves that survive the time cutoff.
			final double totalEnergy = getTotalEnergySame(route, pos1, pos2);
			if(checkFeasibilityEnergy(totalEnergy)) {
				move.value = moveLBValue;
				move.exactEval = true;
				updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
				updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
				updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
			}
			else {
				// Adds the lower bound on detour and charging time for the energy beyond battery
				// capacity.
				final double totalTime2 = totalTime + getLBDetourAndChargingTimeSame(route, pos1, pos2, totalEnergy - mInstance.getBatteryCapacity());
				if(!checkFeasibilityTime(totalTime2)) {
					move.exactEval = true;
					move.value = Double.MAX_VALUE;
					updateRouteEvalStats(RouteEvalType.CONSTANT_TIME_LB);
					updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
					updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
				}
				else {
					moveLBValue = move.value + totalTime2;
					move.exactEval = false;
					// Memory is read only while the bound still improves. A hit makes the value
					// exact, while a miss leaves the bound for computeExactEvaluation.
					if(moveLBValue < 0.) {
						final String newKey = getUpdatedKeySame(route, pos1, pos2);
						final RouteCouple routeMemory = getRoute(newKey);
						if(routeMemory != null) {
							routeMemory.incrementFrequency();
							final double routeOFMemory = routeMemory.getOF();
							move.exactEval = true;
							updateRouteEvalStats(RouteEvalType.MEMORY);
							updateMoveEvalStats(MoveEvalType.MEMORY);
							if(routeOFMemory == Double.MAX_VALUE) {
								move.value = Double.MAX_VALUE;
								updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
							}
							else {
								move.value += routeOFMemory;
								updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
							}
						}
						else {
							move.value = moveLBValue;
							updateRouteEvalStats(RouteEvalType.APPROXIMATION);
							updateMoveEvalStats(MoveEvalType.APPROXIMATION);
						}
					}
					else {
						move.value = moveLBValue;
						updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
						updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
					}
				}
			}
		}
	}

	/**
	 * Driving time of route1 through pos1 followed by route2 from pos2+1: prefix cumulative time,
	 * the new arc, and route2's suffix difference. Processing time of the node entered by the new
	 * arc is added separately from the cumulative terms.
	 */
	private double getTotalDrivingTimeDiff(final RouteLS route1, final RouteLS route2, final int pos1, final int pos2) {
		final int nodeID1 = route1.getAtPosition(pos1);
		final int nodeIDNext2 = route2.getAtPosition(pos2+1);
		final double drivingTimeTo1 = route1.getCumulTime(pos1);
		final double drivingTimeFromNext2 = route2.getTotalCumulTime() - route2.getCumulTime(pos2+1);
		final double totalTime = drivingTimeTo1 + getDrivingTime(nodeID1, nodeIDNext2) + getProcessingTime(nodeIDNext2) + drivingTimeFromNext2;
		return totalTime;
	}

	/**
	 * Same split as getTotalDrivingTimeDiff but on cumulative energy, with no processing term.
	 */
	private double getTotalEnergyDiff(final RouteLS route1, final RouteLS route2, final int pos1, final int pos2) {
		final int nodeID1 = route1.getAtPosition(pos1);
		final int nodeIDNext2 = route2.getAtPosition(pos2+1);
		final double energyTo1 = route1.getCumulEnergy(pos1);
		final double energyFromNext2 = route2.getTotalCumulEnergy() - route2.getCumulEnergy(pos2+1);
		final double totalEnergy = energyTo1 + getEnergy(nodeID1, nodeIDNext2) + energyFromNext2;
		return totalEnergy;
	}

	/**
	 * Lower bound on extra time when lbEnergyToCharge exceeds the battery. Detour minima are taken
	 * separately for time and energy over the new arc, route1's kept prefix and route2's kept
	 * suffix. The surplus plus minimum detour energy is then charged at mMaxSlope. Example: detour
	 * time 3, detour energy 2, surplus 10 and slope 4 give 3 + 12/4 = 6.
	 */
	private double getLBDetourAndChargingTimeDiff(final RouteLS route1, final RouteLS route2, final int pos1, final int pos2, final double lbEnergyToCharge) {
		final int nodeID1 = route1.getAtPosition(pos1);
		final int nodeIDNext2 = route2.getAtPosition(pos2+1);

		double minDetourTime = mInstanceArgs.mMinDetourTime[nodeID1][nodeIDNext2];
		minDetourTime = Math.min(minDetourTime, route1.getMinDetourTime(0, pos1));
		if(!(pos2+1 == route2.size()-1)) // if nodeIDNext2 is the endgate, do nothing
			minDetourTime = Math.min(minDetourTime, route2.getMinDetourTime(pos2+1, route2.size()-1));
		double minDetourEnergy = mInstanceArgs.mMinDetourEnergy[nodeID1][nodeIDNext2];
		minDetourEnergy = Math.min(minDetourEnergy, route1.getMinDetourEnergy(0, pos1));
		if(!(pos2+1 == route2.size()-1)) // if nodeIDNext2 is the endgate, do nothing
			minDetourEnergy = Math.min(minDetourEnergy, route2.getMinDetourEnergy(pos2+1, route2.size()-1));
		
		double lbTime = minDetourTime;
		lbTime += (lbEnergyToCharge + minDetourEnergy) / mInstanceArgs.mMaxSlope;

		return lbTime;
	}

	/**
	 * Driving time after reversing pos1..pos2: prefix to pos1-1, arc to the old last segment node,
	 * then the segment's forward cumulative difference. An arc from the old first segment node to
	 * the node after follows, then the suffix. For [0,a,b,c,d,0] with pos1=1 and pos2=3, the new
	 * arcs are 0->c and a->d.
	 */
	private double getTotalDrivingTimeSame(final RouteLS route, final int pos1, final int pos2) {
		final int nodeIDPrev1 = route.getAtPosition(pos1-1);
		final int nodeID1 = route.getAtPosition(pos1);
		final int nodeID2 = route.getAtPosition(pos2);
		final int nodeIDNext2 = route.getAtPosition(pos2+1);
		final double drivingTimeToPrev1 = route.getCumulTime(pos1-1);
		final double drivingTimeFromNext2 = route.getTotalCumulTime() - route.getCumulTime(pos2+1);
		// The reversed segment's time is the forward cumulative difference between pos1 and pos2.
		// Processing at nodes pos1 and pos2+1 is added on its own in the sum below.
		final double drivingTimeReverse = route.getCumulTime(pos2) - route.getCumulTime(pos1);
		final double totalTime = drivingTimeToPrev1 + getDrivingTime(nodeIDPrev1, nodeID2) + drivingTimeReverse + getProcessingTime(nodeID1) + getDrivingTime(nodeID1, nodeIDNext2) + getProcessingTime(nodeIDNext2) + drivingTimeFromNext2;
		return totalTime;
	}

	/**
	 * Energy counterpart of getTotalDrivingTimeSame, again taking the reversed segment from the
	 * forward cumulative difference.
	 */
	private double getTotalEnergySame(final RouteLS route, final int pos1, final int pos2) {
		final int nodeIDPrev1 = route.getAtPosition(pos1-1);
		final int nodeID1 = route.getAtPosition(pos1);
		final int nodeID2 = route.getAtPosition(pos2);
		final int nodeIDNext2 = route.getAtPosition(pos2+1);
		final double energyToPrev1 = route.getCumulEnergy(pos1-1);
		final double energyFromNext2 = route.getTotalCumulEnergy() - route.getCumulEnergy(pos2+1);
		final double energyReverse = route.getCumulEnergy(pos2) - route.getCumulEnergy(pos1);
		final double totalEnergy = energyToPrev1 + getEnergy(nodeIDPrev1, nodeID2) + energyReverse + getEnergy(nodeID1, nodeIDNext2) + energyFromNext2;
		return totalEnergy;
	}

	/**
	 * Same bound as the inter-route version. Its minima cover both new arcs, the prefix up to
	 * pos1-1, the segment pos1..pos2 and, unless pos2+1 is the end, the suffix.
	 */
	private double getLBDetourAndChargingTimeSame(final RouteLS route, final int pos1, final int pos2, final double lbEnergyToCharge) {
		final int nodeIDPrev1 = route.getAtPosition(pos1-1);
		final int nodeID1 = route.getAtPosition(pos1);
		final int nodeID2 = route.getAtPosition(pos2);
		final int nodeIDNext2 = route.getAtPosition(pos2+1);

		double minDetourTime = mInstanceArgs.mMinDetourTime[nodeIDPrev1][nodeID2];
		minDetourTime = Math.min(minDetourTime, mInstanceArgs.mMinDetourTime[nodeID1][nodeIDNext2]);
		minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(0, pos1-1));
		minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(pos1, pos2));
		if(!(pos2+1 == route.size()-1)) // if nodeIDNext2 is the endgate, do nothing
			minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(pos2+1, route.size()-1));

		double minDetourEnergy = mInstanceArgs.mMinDetourEnergy[nodeIDPrev1][nodeID2];
		minDetourEnergy = Math.min(minDetourEnergy, mInstanceArgs.mMinDetourEnergy[nodeID1][nodeIDNext2]);
		minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(0, pos1-1));
		minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(pos1, pos2));
		if(!(pos2+1 == route.size()-1)) // if nodeIDNext2 is the endgate, do nothing
			minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(pos2+1, route.size()-1));

		final double lbTime = minDetourTime + (lbEnergyToCharge + minDetourEnergy) / mInstanceArgs.mMaxSlope;

		return lbTime;
	}

	/**
	 * Only for moves the bound stage left inexact. It leaves either the exact objective change or,
	 * for a tail exchange cut off by the second route's time, a lower bound.
	 */
	public void computeExactEvaluation(final SolutionLSSMD sol, final TwoOptSMD move) {
		if(move.exactEval) {
			throw new IllegalStateException();
		}
		final int rIdx1 = sol.getRouteIdxOf(move.i1);
		final int rIdx2 = sol.getRouteIdxOf(move.i2);
		if(rIdx1 == rIdx2) {
			computeExactEvaluationSame(sol, move, rIdx1);
		}
		else {
			computeExactEvaluationDiff(sol, move, rIdx1, rIdx2);
		}
	}

	/**
	 * Prices each new route by driving time if it needs no charging, or by memory if its key is
	 * known. Otherwise it rebuilds the node list and runs insertChargingDecisions. useLabelAlgo
	 * records whether that algorithm ran, for the statistics.
	 */
	private void computeExactEvaluationDiff(final SolutionLSSMD sol, final TwoOptSMD move, final int idx1, final int idx2) {
		final int pos1 = sol.getPositionOf(move.i1);
		final int pos2 = sol.getPositionOf(move.i2);
		final RouteLS route1 = sol.getRoute(idx1);
		final RouteLS route2 = sol.getRoute(idx2);

		double eval = - route1.getOF() - route2.getOF();
		boolean useLabelAlgo = false;

		// A route that isEmpty flags contributes nothing to eval.
		if(!isEmpty(route1, route2, pos1, pos2)) {
			final double totalEnergy = getTotalEnergyDiff(route1, route2, pos1, pos2);
			if(checkFeasibilityEnergy(totalEnergy)) {
				final double totalTime = getTotalDrivingTimeDiff(route1, route2, pos1, pos2);
				eval += totalTime;
			}
			else {
				final String newKey = getUpdatedKeyDiff(route1, route2, pos1, pos2);
				RouteCouple newRouteCouple1 = getRoute(newKey);
				if(newRouteCouple1 != null) {
					eval += newRouteCouple1.getOF();
				}
				else {
					RouteI newRoute1 = getUpdatedRouteDiff(route1, route2, pos1, pos2);
					newRoute1 = insertChargingDecisions(newRoute1);
					useLabelAlgo = true;
					updateRouteEvalStats(RouteEvalType.EXPONENTIAL);
					// A null result means no feasible charging plan exists. The empty couple is
					// stored under the key so the next lookup of this sequence needs no algorithm
					// run.
					if(newRoute1 == null) {
						move.exactEval = true;
						move.value = Double.MAX_VALUE;
						updateLongTermMemory(newKey, RouteCouple.emptyCouple);
					}
					else {
						eval += newRoute1.getOF();
						// The charged route is stored so later lookups of this key return its
						// objective directly.
						updateLongTermMemory(newKey, new RouteCouple((RouteArray) newRoute1));
					}
				}
			}
		}
		// After an infeasible first route, the second is not evaluated.
		if(move.exactEval) {
			if(useLabelAlgo) {
				updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
			}
			else {
				updateMoveEvalStats(MoveEvalType.MEMORY);
			}
			updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
			return;
		}
		else if(!isEmpty(route2, route1, pos2, pos1)) {
			final double totalTime = getTotalDrivingTimeDiff(route2, route1, pos2, pos1);
			// The second route's driving time bounds the value before any charging work. Reaching
			// zero cuts the move off, leaving it not exact.
			final double evalLB = eval + totalTime;
			if(evalLB >= 0.) {
				move.exactEval = false;
				move.value = evalLB;
				if(useLabelAlgo) {
					updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
				}
				else {
					updateMoveEvalStats(MoveEvalType.MEMORY);
				}
				updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
				return;
			}
			final double totalEnergy = getTotalEnergyDiff(route2, route1, pos2, pos1);
			// As in the bound stage, a route within battery capacity costs exactly its driving
			// time.
			if(checkFeasibilityEnergy(totalEnergy)) {
				eval += totalTime;
			}
			else {
				final String newKey = getUpdatedKeyDiff(route2, route1, pos2, pos1);
				RouteCouple newRouteCouple2 = getRoute(newKey);
				if(newRouteCouple2 != null) {
					eval += newRouteCouple2.getOF();
				}
				else {
					RouteI newRoute2 = getUpdatedRouteDiff(route2, route1, pos2, pos1);
					newRoute2 = insertChargingDecisions(newRoute2);
					useLabelAlgo = true;
					updateRouteEvalStats(RouteEvalType.EXPONENTIAL);
					if(newRoute2 == null) {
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
		}
		// Both routes priced without infeasibility, so the summed change becomes the exact value.
		if(!move.exactEval) {
			move.exactEval = true;
			move.value = eval;
			if(useLabelAlgo) {
				updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
			}
			else {
				updateMoveEvalStats(MoveEvalType.MEMORY);
			}
			updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
		}
		else {
			if(useLabelAlgo) {
				updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
			}
			else {
				updateMoveEvalStats(MoveEvalType.MEMORY);
			}
			updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
		}
	}

	/**
	 * Reads memory first. On a miss, it rebuilds the reversed route, runs the charging algorithm
	 * and stores the result under the key. Statistics are recorded inline, so only the value
	 * assignment remains at the end.
	 */
	private void computeExactEvaluationSame(final SolutionLSSMD sol, final TwoOptSMD move, final int idx) {
		final RouteLS route = sol.getRoute(idx);

		double eval = - route.getOF();
		int pos1 = sol.getPositionOf(move.i1);
		int pos2 = sol.getPositionOf(move.i2);
		if(pos2 < pos1) {
			int temp = pos1;
			pos1 = pos2;
			pos2 = temp;
		}
		final String newKey = getUpdatedKeySame(route, pos1, pos2);
		final RouteCouple newRouteMemory = getRoute(newKey);
		if(newRouteMemory != null) {
			final double evalMemory = newRouteMemory.getOF();
			updateMoveEvalStats(MoveEvalType.MEMORY);
			// A stored Double.MAX_VALUE counts as infeasible and is still added to eval below.
			if(evalMemory == Double.MAX_VALUE) {
				updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
			}
			else {
				updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
			}
			eval += evalMemory;
		}
		else {
			RouteI newRoute = getUpdatedRouteSame(route, pos1, pos2);
			newRoute = insertChargingDecisions(newRoute);
			updateRouteEvalStats(RouteEvalType.EXPONENTIAL);
			updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
			if(newRoute == null) {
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
		// Sets the value unless the null branch already marked the move infeasible.
		if(!move.exactEval) {
			move.exactEval = true;
			move.value = eval;
		}
	}

	/**
	 * Copies positions 0..pos1-1, then pos2 down to pos1, then pos2+1 to the end. Example:
	 * [0,a,b,c,d,0] with pos1=1 and pos2=3 becomes [0,c,b,a,d,0].
	 */
	private RouteI getUpdatedRouteSame(final RouteLS route, final int pos1, final int pos2) {
		final RouteArray routeUpdated = new RouteArray();
		for(int i=0; i < pos1; i++) {
			final int currentNodeID = route.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0., 0.);
		}
		for(int i=pos2; i >= pos1; i--) {
			final int currentNodeID = route.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0., 0.);
		}
		final int nbNodes = route.size();
		for(int i=pos2+1; i < nbNodes; i++) {
			final int currentNodeID = route.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0., 0.);
		}

		return routeUpdated;
	}

	/**
	 * Memory key for the reversed route: the kept prefix's key, a separator, the reversed node
	 * ids, then the suffix's key. It describes the same order that getUpdatedRouteSame builds.
	 */
	private String getUpdatedKeySame(final RouteLS route, final int pos1, final int pos2) {
		final StringBuilder key = new StringBuilder();
		key.append(route.getKey(0,pos1-1));
		key.append('_');
		// reversed segment, node ids shifted by 95
		for(int p = pos2; p >= pos1; p--) {
			final int currentNodeID = route.getAtPosition(p);
			key.append(currentNodeID + 95);
		}
		key.append(route.getKey(pos2+1, route.size()-1));

		return key.toString();
	}

	/**
	 * Node list of route1 through pos1 followed by route2 from pos2+1 through its last position.
	 */
	private RouteI getUpdatedRouteDiff(final RouteLS route1, final RouteLS route2, final int pos1, final int pos2) {
		final RouteArray routeUpdated = new RouteArray();
		for(int i=0; i <= pos1; i++) {
			final int currentNodeID = route1.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0., 0.);
		}
		final int nbNodes = route2.size();
		for(int i=pos2+1; i < nbNodes; i++) {
			final int currentNodeID = route2.getAtPosition(i);
			routeUpdated.insert(currentNodeID, 0., 0.);
		}

		return routeUpdated;
	}

	/**
	 * Memory key matching getUpdatedRouteDiff: route1's key over 0..pos1, a separator, and
	 * route2's key from pos2+1 to its end.
	 */
	private String getUpdatedKeyDiff(final RouteLS route1, final RouteLS route2, final int pos1, final int pos2) {
		final StringBuilder key = new StringBuilder();
		key.append(route1.getKey(0, pos1));
		key.append('_'); 
		key.append(route2.getKey(pos2+1, route2.size()-1));

		return key.toString();
	}

	/**
	 * True when the new route would hold only route1's position 0 and route2's last position.
	 * Example: pos1=0 and pos2=3 in a route2 of size 5. route1 itself is not read.
	 */
	private boolean isEmpty(final RouteLS route1, final RouteLS route2, final int mPos1, final int mPos2) {
		if(mPos1 == 0 && mPos2 == route2.size()-2) {
			return true;
		}
		return false;
	}

}
