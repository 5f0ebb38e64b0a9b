/*
 * Evaluates cross-exchange moves in a battery-constrained routing local search: the segment that
 * starts at customer i1 is swapped with the segment that starts at i2, either inside one route or
 * between two routes. computeLBEvaluation writes into move.value the change in summed route
 * objectives and sets move.exactEval to say whether that value is exact or only a lower bound.
 * computeExactEvaluation throws if the move is already exact, so it only refines values left
 * inexact; it rebuilds the new routes and inserts charging decisions. Both stages share the
 * inherited long-term route memory, keyed by strings built from route range keys, and the
 * inherited statistics counters. Infeasible moves get Double.MAX_VALUE and moves that would carry
 * the final depot get 0.0, both flagged exact.
 */
package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.evaluator.EvaluationDelegatesFactory;
import evro.evrpnlc.evaluator.EvaluationDelegatesI;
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
 * Declares no fields of its own; the instance, instance arguments, charging algorithm, memory and
 * statistics counters all come from MoveSMDEvaluator, and this class only adds move-specific delta
 * computations.
 */
public class CrossExchangeSMDEvaluator extends MoveSMDEvaluator {

    /**
     * The three constructors differ only in whether a long-term memory and a statistics collector
     * are handed to the superclass; what happens without them is decided there.
     */
    public CrossExchangeSMDEvaluator(
            InstanceEVRPNLC instance,
            InstanceArgs instanceArgs,
            TMaxHandler tMaxHandler,
            FRVCPAlgorithmLSI algo) {
        super(instance, instanceArgs, tMaxHandler, algo);
    }

    public CrossExchangeSMDEvaluator(
            InstanceEVRPNLC instance,
            InstanceArgs instanceArgs,
            TMaxHandler tMaxHandler,
            FRVCPAlgorithmLSI algo,
            LongTermMemoryI longTermMemory) {
        super(instance, instanceArgs, tMaxHandler, algo, longTermMemory);
    }

    public CrossExchangeSMDEvaluator(
            InstanceEVRPNLC instance,
            InstanceArgs instanceArgs,
            TMaxHandler tMaxHandler,
            FRVCPAlgorithmLSI algo,
            LongTermMemoryI longTermMemory,
            ILSStatistics statistics) {
        super(instance, instanceArgs, tMaxHandler, algo, longTermMemory, statistics);
    }

    /**
     * Chooses the single-route or two-route variant by comparing the route indices of the two
     * segment heads; results go into move.value and move.exactEval rather than being returned.
     */
    public void computeLBEvaluation(SolutionLSSMD sol, CrossExchangeSMD move) {
        int rIdx1 = sol.getRouteIdxOf(move.i1);
        int rIdx2 = sol.getRouteIdxOf(move.i2);
        if (rIdx1 == rIdx2) {
            this.computeLBEvaluationSame(sol, move, rIdx1);
        } else {
            this.computeLBEvaluationDiff(sol, move, rIdx1, rIdx2);
        }
    }

    /**
     * Bounds the move one route at a time: new route 1 is route 1 with segment 1 replaced by
     * segment 2, and new route 2 is the reverse. Route 2 is examined only if the partial value
     * after route 1 is still negative.
     */
    private void computeLBEvaluationDiff(
            SolutionLSSMD sol,
            CrossExchangeSMD move,
            int idx1, int idx2) {

        double batteryCapacity = mInstance.getBatteryCapacity();
        String newKey1 = null;
        String newKey2 = null;
        boolean useMemory = false;
        boolean exactEval1 = false;
        boolean exactEval2 = false;

        int pos1 = sol.getPositionOf(move.i1);
        int pos2 = sol.getPositionOf(move.i2);
        int length1 = move.getLength1();
        int length2 = move.getLength2();
        RouteLS route1 = sol.getRoute(idx1);
        RouteLS route2 = sol.getRoute(idx2);

        // A segment that reaches index size()-1 would carry the final depot away. For example,
        // route1 of size 5 with pos1 2 and length1 2 gives 4 >= 4 and is rejected with an exact
        // zero value, which the >= 0 cutoff tests in this class treat as non-improving.
        if (pos1 + length1 >= route1.size() - 1 || pos2 + length2 >= route2.size() - 1) {
            move.exactEval = true;
            move.value = 0.0;
            return; // insertion of the depot -> cannot be done
        }

        // Starts from minus both current objectives, so that adding the new routes' objectives
        // gives the change; a negative final value means the move improves.
        move.value = -route1.getOF() - route2.getOF();


        // check the driving time condition
        double totalTime = this.getTotalDrivingTimeDiff(route1, route2, pos1, length1, pos2, length2);
        // The time of new route 1 with no charging is checked first; if even that violates the
        // time condition, the move is infeasible without any energy work.
        if (!this.checkFeasibilityTime(totalTime)) {
            move.exactEval = true;
            move.value = Double.MAX_VALUE;
            this.updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
        } else {

            double totalEnergy = this.getTotalEnergyDiff(route1, route2, pos1, length1, pos2, length2);
            // When the total energy of new route 1 fits the battery, no charging is needed and its
            // driving time is its exact objective, so route 1 counts as exact.
            if (this.checkFeasibilityEnergy(totalEnergy)) {
                move.value += totalTime;
                exactEval1 = true;
                this.updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
            } else {
                // check the lower bound
                totalTime += this.getLBDetourAndChargingTimeDiff(route1, route2,
                        pos1, length1, pos2, length2, totalEnergy - batteryCapacity);
                // totalTime now also holds the detour-and-charging bound for the energy above
                // battery capacity; if that still fails the time check, no charging plan can make
                // new route 1 feasible.
                if (!this.checkFeasibilityTime(totalTime)) {
                    move.exactEval = true;
                    move.value = Double.MAX_VALUE;
                    this.updateRouteEvalStats(RouteEvalType.CONSTANT_TIME_LB);
                } else {

                    // The lower-bound value is kept aside for use when the exact route is not
                    // found in memory.
                    double moveLBValue = move.value + totalTime;
                    // LB #3
                    // updated route 1
                    newKey1 = getUpdatedKeyDiff(route1, route2, pos1, length1, pos2, length2);
                    // A memory hit on the key of new route 1 replaces the bound with the stored
                    // exact objective. A stored Double.MAX_VALUE marks a route already found
                    // infeasible, which makes the whole move infeasible.
                    RouteCouple routeMemory = this.getRoute(newKey1);
                    if (routeMemory != null) {
                        // Records the reuse on the stored entry.
                        routeMemory.incrementFrequency();
                        double routeOFMemory = routeMemory.getOF();
                        useMemory = true;
                        this.updateRouteEvalStats(RouteEvalType.MEMORY);
                        if (routeOFMemory == Double.MAX_VALUE) {
                            move.value = Double.MAX_VALUE;
                            move.exactEval = true;
                        } else {
                            move.value += routeOFMemory;
                            exactEval1 = true;
                        }
                    } else {
                        move.value = moveLBValue;
                        this.updateRouteEvalStats(RouteEvalType.APPROXIMATION);
                    }

                }

            }
        }

        // The move is infeasible after route 1: count it as a memory or constant-time evaluation
        // and stop.
        if (move.exactEval) {
            if (useMemory) {
                this.updateMoveEvalStats(MoveEvalType.MEMORY);
            } else {
                this.updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
            }
            this.updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
            return;
        } else if (move.value >= 0.0) {
            if (useMemory) {
                this.updateMoveEvalStats(MoveEvalType.MEMORY);
            } else {
                this.updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
            }
            this.updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
            return;
        } else {


            ///////////////////////////////////
            // second route
            ///////////////////////////////////
            // check the driving time condition
            totalTime = this.getTotalDrivingTimeDiff(route2, route1, pos2, length2, pos1, length1);
            // Second route: the same checks with the arguments mirrored, so new route 2 takes
            // segment 1 in place of segment 2.
            if (!this.checkFeasibilityTime(totalTime)) {
                move.exactEval = true;
                move.value = Double.MAX_VALUE;
                this.updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
            } else {

                // The value now holds every term and uses route 2's plain driving time, so it is a
                // full lower bound.
                double moveLBValue = move.value + totalTime;
                // This cutoff comes before the costlier energy and bound work; the value stays a
                // non-exact lower bound.
                if (moveLBValue >= 0.0) {
                    move.value = moveLBValue;
                    move.exactEval = false;
                    if (useMemory) {
                        this.updateMoveEvalStats(MoveEvalType.MEMORY);
                    } else {
                        this.updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
                    }
                    this.updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
                    return;
                } else {

                    double totalEnergy = this.getTotalEnergyDiff(route2, route1, pos2, length2, pos1, length1);
                    // Energy fits, so route 2's driving time is exact and moveLBValue already
                    // holds the whole change.
                    if (this.checkFeasibilityEnergy(totalEnergy)) {
                        move.value = moveLBValue;
                        exactEval2 = true;
                        this.updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
                    } else {
                        // check the lower bound
                        totalTime += this.getLBDetourAndChargingTimeDiff(route2, route1,
                                pos2, length2, pos1, length1, totalEnergy - batteryCapacity);
                        // The detour-and-charging bound for route 2 breaks the time condition, so
                        // the move is infeasible.
                        if (!this.checkFeasibilityTime(totalTime)) {
                            move.exactEval = true;
                            move.value = Double.MAX_VALUE;
                            this.updateRouteEvalStats(RouteEvalType.CONSTANT_TIME_LB);
                        } else {

                            // Rebuilds the bound from move.value, which still holds -OF1 - OF2
                            // plus the route-1 term.
                            moveLBValue = move.value + totalTime;
                            if (moveLBValue >= 0.0) {
                                move.value = moveLBValue;
                                move.exactEval = false;
                                if (useMemory) {
                                    this.updateMoveEvalStats(MoveEvalType.MEMORY);
                                } else {
                                    this.updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
                                }
                                this.updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
                                return;
                            } else {
                                // LB #3
                                // updated route 2
                                newKey2 = getUpdatedKeyDiff(route2, route1, pos2, length2, pos1, length1);
                                // Memory lookup for new route 2 works like the route-1 lookup: a
                                // stored objective makes route 2 exact, and a stored
                                // Double.MAX_VALUE makes the move infeasible.
                                RouteCouple routeMemory = this.getRoute(newKey2);
                                if (routeMemory != null) {
                                    routeMemory.incrementFrequency();
                                    double routeOFMemory = routeMemory.getOF();
                                    useMemory = true;
                                    this.updateRouteEvalStats(RouteEvalType.MEMORY);
                                    if (routeOFMemory == Double.MAX_VALUE) {
                                        move.value = Double.MAX_VALUE;
                                        move.exactEval = true;
                                    } else {
                                        move.value += routeOFMemory;
                                        exactEval2 = true;
                                    }
                                } else {
                                    move.value = moveLBValue;
                                    this.updateRouteEvalStats(RouteEvalType.APPROXIMATION);
                                }

                            }

                        }
                    }
                }

            }
        }

        // The value is exact only if both routes were resolved exactly, by fitting energy or by
        // memory. Otherwise it is a lower bound counted as an approximation, and no feasibility
        // category is recorded for it.
        if (!move.exactEval) {
            move.exactEval = exactEval1 && exactEval2;
            if (move.exactEval) {
                this.updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
                if (useMemory) {
                    this.updateMoveEvalStats(MoveEvalType.MEMORY);
                } else {
                    this.updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
                }
            } else {
                this.updateMoveEvalStats(MoveEvalType.APPROXIMATION);
            }
        } else {
            // The move was marked infeasible during the second route's checks.
            this.updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
            if (useMemory) {
                this.updateMoveEvalStats(MoveEvalType.MEMORY);
            } else {
                this.updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
            }
        }


    }

    /**
     * Swaps two non-overlapping segments of one route. Only one objective is subtracted, and no
     * processing time changes because the route keeps the same nodes.
     */
    private void computeLBEvaluationSame(
            SolutionLSSMD sol,
            CrossExchangeSMD move,
            int idx) {
        int pos1 = sol.getPositionOf(move.i1);
        int pos2 = sol.getPositionOf(move.i2);
        int length1 = move.getLength1();
        int length2 = move.getLength2();
        RouteLS route = sol.getRoute(idx);

        // reorder if needed the positions
        if (pos2 < pos1) {
            // Normalizes the order so that segment 1 comes first; each length moves together with
            // its position.
            int tempPos = pos1;
            int tempLength = length1;
            pos1 = pos2;
            pos2 = tempPos;
            length1 = length2;
            length2 = tempLength;
        }

        // Rejects overlapping segments (segment 1 must end before pos2) and a second segment that
        // would include the final depot. For example, pos1 1, length1 1 and pos2 2 give 2 >= 2 and
        // are rejected.
        if (pos1 + length1 >= pos2 || pos2 + length2 >= route.size() - 1) {
            move.exactEval = true;
            move.value = 0.0;
            return; // insertion of the depot -> cannot be done
        }

        // Unlike the two-route case, the energy is computed up front, next to the time.
        move.value = -route.getOF();

        // check the driving time condition
        double totalTime = getTotalDrivingTimeSame(route, pos1, length1, pos2, length2);
        double totalEnergy = getTotalEnergySame(route, pos1, length1, pos2, length2);
        // Driving time alone breaks the time condition, so the move is infeasible.
        if (!this.checkFeasibilityTime(totalTime)) {
            move.exactEval = true;
            move.value = Double.MAX_VALUE;
            this.updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
            this.updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
            this.updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
        } else {

            double moveLBValue = move.value + totalTime;
            // The driving time already yields a non-negative change, so the move is cut off as a
            // non-exact bound.
            if (moveLBValue >= 0.0) {
                move.value = moveLBValue;
                move.exactEval = false;
                this.updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
                this.updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
                return;
            } else if (this.checkFeasibilityEnergy(totalEnergy)) {
                move.value = moveLBValue;
                move.exactEval = true;

                // check
                EvaluationDelegatesI evaluator = EvaluationDelegatesFactory.newEvaluationDelegates();

                // Rebuilds the swapped route and evaluates it in full. The incremental time must
                // match within GlobalParameters.DECIMAL_PRECISION; otherwise the method prints the
                // old route, the move, the new route and both values, then throws
                // IllegalStateException.
                RouteI newRoute = getUpdatedRouteSame(route, pos1, length1, pos2, length2);
                double trueOF = evaluator.evaluate(newRoute, mInstance);

                if (Math.abs(totalTime - trueOF) > GlobalParameters.DECIMAL_PRECISION) {
                    System.out.println(route);
                    System.out.println(move);
                    System.out.println(newRoute);
                    System.out.println("ComputedOFRoute = " + totalTime + "\t" + "TrueOFRoute = " + trueOF);
                    throw new IllegalStateException();
                }

                this.updateRouteEvalStats(RouteEvalType.CONSTANT_TIME);
                this.updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
                this.updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
            } else {
                // Adds the bound for charging the energy above battery capacity, then repeats the
                // time check.
                double batteryCapacity = mInstance.getBatteryCapacity();
                totalTime += getLBDetourAndChargingTimeSame(route, pos1, length1, pos2, length2, totalEnergy - batteryCapacity);
                if (!this.checkFeasibilityTime(totalTime)) {
                    move.exactEval = true;
                    move.value = Double.MAX_VALUE;
                    this.updateRouteEvalStats(RouteEvalType.CONSTANT_TIME_LB);
                    this.updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
                    this.updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
                } else {

                    moveLBValue = move.value + totalTime;
                    // From here the value is a lower bound, unless a memory hit makes it exact.
                    move.exactEval = false;
                    if (moveLBValue >= 0.0) {
                        move.value = moveLBValue;
                        this.updateMoveEvalStats(MoveEvalType.CONSTANT_TIME);
                        this.updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
                    } else {

                        // LB #3
                        // updated route
                        String newKey = getUpdatedKeySame(route, pos1, length1, pos2, length2);
                        // A memory hit gives the exact objective of the swapped route, or
                        // Double.MAX_VALUE if that route was stored as infeasible.
                        RouteCouple routeMemory = this.getRoute(newKey);
                        if (routeMemory != null) {
                            routeMemory.incrementFrequency();
                            double routeOFMemory = routeMemory.getOF();
                            move.exactEval = true;
                            this.updateRouteEvalStats(RouteEvalType.MEMORY);
                            this.updateMoveEvalStats(MoveEvalType.MEMORY);
                            if (routeOFMemory == Double.MAX_VALUE) {
                                move.value = Double.MAX_VALUE;
                                this.updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
                            } else {
                                move.value += routeOFMemory;

                                // check
                                EvaluationDelegatesI evaluator = EvaluationDelegatesFactory.newEvaluationDelegates();
                                // The stored objective is checked against a full evaluation of the
                                // stored route, with the same precision threshold and exception as
                                // above.
                                double trueOF = evaluator.evaluate(routeMemory.getRoute1(), mInstance);
                                if (Math.abs(routeOFMemory - trueOF) > GlobalParameters.DECIMAL_PRECISION) {
                                    System.out.println("ComputedOFRoute = " + routeOFMemory + "\t" + "TrueOFRoute = " + trueOF);
                                    throw new IllegalStateException();
                                }

                                this.updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
                            }
                        } else {
                            // No memory entry: the bound is kept, and no feasibility category is
                            // recorded.
                            move.value = moveLBValue;
                            this.updateRouteEvalStats(RouteEvalType.APPROXIMATION);
                            this.updateMoveEvalStats(MoveEvalType.APPROXIMATION);
                        }

                    }
                }
            }

        }


    }

    /**
     * Returns the new route's time as the route's total cumulative time plus the change in arcs.
     * Example: [0,a,b,c,d,0] with pos1 1, pos2 3 and lengths 0 becomes [0,c,b,a,d,0]; the arcs
     * 0-c, c-b, b-a and a-d are added, and 0-a, a-b, b-c and c-d are removed.
     */
    private double getTotalDrivingTimeSame(
            RouteLS route,
            int pos1, int l1,
            int pos2, int l2) {

        int nodeIDPrev1 = route.getAtPosition(pos1 - 1);
        int nodeIDFirst1 = route.getAtPosition(pos1);
        int nodeIDLast1 = route.getAtPosition(pos1 + l1);
        int nodeIDNext1 = route.getAtPosition(pos1 + l1 + 1);
        int nodeIDPrev2 = route.getAtPosition(pos2 - 1);
        int nodeIDFirst2 = route.getAtPosition(pos2);
        int nodeIDLast2 = route.getAtPosition(pos2 + l2);
        int nodeIDNext2 = route.getAtPosition(pos2 + l2 + 1);
        double deltaTime = 0.0;

        deltaTime += this.getDrivingTime(nodeIDPrev1, nodeIDFirst2);
        // The segments are adjacent when segment 2 starts right after segment 1. Then next1 is
        // first2 and prev2 is last1, so the only new middle arc is last2 to first1. Example:
        // swapping a and b in [0,a,b,c] adds 0-b, b-a and a-c.
        if (pos2 - 1 != pos1 + l1) {
            deltaTime += this.getDrivingTime(nodeIDLast2, nodeIDNext1);
            deltaTime += this.getDrivingTime(nodeIDPrev2, nodeIDFirst1);
        } else {
            deltaTime += this.getDrivingTime(nodeIDLast2, nodeIDFirst1);
        }
        deltaTime += this.getDrivingTime(nodeIDLast1, nodeIDNext2);

        deltaTime -= this.getDrivingTime(nodeIDPrev1, nodeIDFirst1);
        deltaTime -= this.getDrivingTime(nodeIDLast1, nodeIDNext1);
        // In the adjacent case, prev2 to first2 is the same arc as last1 to next1, which is
        // already subtracted, so it is removed only when a middle part exists.
        if (pos2 - 1 != pos1 + l1) {
            deltaTime -= this.getDrivingTime(nodeIDPrev2, nodeIDFirst2);
        }
        deltaTime -= this.getDrivingTime(nodeIDLast2, nodeIDNext2);

        // total
        double totalTime = route.getTotalCumulTime() + deltaTime;
        return totalTime;
    }

    /**
     * Applies the same arc delta as getTotalDrivingTimeSame to energy and adds it to the route's
     * total cumulative energy; the adjacent case is handled the same way.
     */
    private double getTotalEnergySame(
            RouteLS route,
            int pos1, int l1,
            int pos2, int l2) {

        int nodeIDPrev1 = route.getAtPosition(pos1 - 1);
        int nodeIDFirst1 = route.getAtPosition(pos1);
        int nodeIDLast1 = route.getAtPosition(pos1 + l1);
        int nodeIDNext1 = route.getAtPosition(pos1 + l1 + 1);
        int nodeIDPrev2 = route.getAtPosition(pos2 - 1);
        int nodeIDFirst2 = route.getAtPosition(pos2);
        int nodeIDLast2 = route.getAtPosition(pos2 + l2);
        int nodeIDNext2 = route.getAtPosition(pos2 + l2 + 1);
        double deltaEnergy = 0.0;

        deltaEnergy += this.getEnergy(nodeIDPrev1, nodeIDFirst2);
        if (pos2 - 1 != pos1 + l1) {
            deltaEnergy += this.getEnergy(nodeIDLast2, nodeIDNext1);
            deltaEnergy += this.getEnergy(nodeIDPrev2, nodeIDFirst1);
        } else {
            deltaEnergy += this.getEnergy(nodeIDLast2, nodeIDFirst1);
        }
        deltaEnergy += this.getEnergy(nodeIDLast1, nodeIDNext2);

        deltaEnergy -= this.getEnergy(nodeIDPrev1, nodeIDFirst1);
        deltaEnergy -= this.getEnergy(nodeIDLast1, nodeIDNext1);
        if (pos2 - 1 != pos1 + l1) {
            deltaEnergy -= this.getEnergy(nodeIDPrev2, nodeIDFirst2);
        }
        deltaEnergy -= this.getEnergy(nodeIDLast2, nodeIDNext2);

        // total
        double totalEnergy = route.getTotalCumulEnergy() + deltaEnergy;
        return totalEnergy;
    }

    /**
     * The bound is the smallest detour time among the relevant arcs, plus the energy to charge
     * (the excess over capacity plus the smallest detour energy) divided by mMaxSlope. Example:
     * excess 10, detour energy 2, slope 0.5 and detour time 3 give 3 + 12 / 0.5 = 27.
     */
    private double getLBDetourAndChargingTimeSame(
            RouteLS route,
            int pos1, int l1,
            int pos2, int l2,
            double lbEnergyToCharge) {

        int nodeIDPrev1 = route.getAtPosition(pos1 - 1);
        int nodeIDFirst1 = route.getAtPosition(pos1);
        int nodeIDLast1 = route.getAtPosition(pos1 + l1);
        int nodeIDNext1 = route.getAtPosition(pos1 + l1 + 1);
        int nodeIDPrev2 = route.getAtPosition(pos2 - 1);
        int nodeIDFirst2 = route.getAtPosition(pos2);
        int nodeIDLast2 = route.getAtPosition(pos2 + l2);
        int nodeIDNext2 = route.getAtPosition(pos2 + l2 + 1);

        // The minimum runs over the mMinDetourTime entries for the junction node pairs and the
        // stored per-range minima of the unchanged stretches of the route.
        double minDetourTime = mInstanceArgs.mMinDetourTime[nodeIDPrev1][nodeIDFirst2];
        minDetourTime = Math.min(minDetourTime, mInstanceArgs.mMinDetourTime[nodeIDLast2][nodeIDNext1]);
        // until pred of first1
        minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(0, pos1 - 1));
        // between first 2  and last 2
        if (l2 > 0) {
            // A single-node segment (l2 == 0) has no internal range to query.
            minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(pos2, pos2 + l2));
        }
        // between next of last1 and pred of first2
        if (pos1 + l1 + 1 != pos2) {
            // Skipped when segment 2 starts right after segment 1, since there is no middle part.
            minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(pos1 + l1 + 1, pos2 - 1));
        }
        // node 2
        minDetourTime = Math.min(minDetourTime, mInstanceArgs.mMinDetourTime[nodeIDPrev2][nodeIDFirst1]);
        minDetourTime = Math.min(minDetourTime, mInstanceArgs.mMinDetourTime[nodeIDLast1][nodeIDNext2]);
        // between first 1  and last 1
        if (l1 > 0) {
            // Segment 1's internal range is used only when it holds more than one node.
            minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(pos1, pos1 + l1));
        }
        // from next of last2 to the end
        if (pos2 + l2 + 1 != route.size() - 1) {
            // Skipped when next2 is the last node, which leaves no suffix range.
            minDetourTime = Math.min(minDetourTime, route.getMinDetourTime(pos2 + l2 + 1, route.size() - 1));
        }


        // The energy minimum repeats the time minimum's pairs and ranges, using mMinDetourEnergy
        // and getMinDetourEnergy.
        double minDetourEnergy = mInstanceArgs.mMinDetourEnergy[nodeIDPrev1][nodeIDFirst2];
        minDetourEnergy = Math.min(minDetourEnergy, mInstanceArgs.mMinDetourEnergy[nodeIDLast2][nodeIDNext1]);
        // until pred of first1
        minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(0, pos1 - 1));
        // between first 2  and last 2
        if (l2 > 0) {
            minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(pos2, pos2 + l2));
        }
        // between next of last1 and pred of first2
        if (pos1 + l1 + 1 != pos2) {
            minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(pos1 + l1 + 1, pos2 - 1));
        }
        // node 2
        minDetourEnergy = Math.min(minDetourEnergy, mInstanceArgs.mMinDetourEnergy[nodeIDPrev2][nodeIDFirst1]);
        minDetourEnergy = Math.min(minDetourEnergy, mInstanceArgs.mMinDetourEnergy[nodeIDLast1][nodeIDNext2]);
        // between first 1  and last 1
        if (l1 > 0) {
            minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(pos1, pos1 + l1));
        }
        // from next of last2 to the end
        if (pos2 + l2 + 1 != route.size() - 1) {
            minDetourEnergy = Math.min(minDetourEnergy, route.getMinDetourEnergy(pos2 + l2 + 1, route.size() - 1));
        }

        // Combines the two minima as shown in the example above.
        double lbTime = minDetourTime;
        lbTime += (lbEnergyToCharge + minDetourEnergy) / mInstanceArgs.mMaxSlope;
        return lbTime;
    }


    /**
     * Returns the time of route1 with its segment replaced by route2's segment. The first node's
     * processing time is added on its own, in addition to the cumulative-time difference between
     * the ends of the segment; the same terms are subtracted for the removed segment.
     */
    private double getTotalDrivingTimeDiff(
            RouteLS route1, RouteLS route2,
            int pos1, int l1,
            int pos2, int l2) {

        int nodeIDPrev1 = route1.getAtPosition(pos1 - 1);
        int nodeIDFirst1 = route1.getAtPosition(pos1);
        int nodeIDLast1 = route1.getAtPosition(pos1 + l1);
        int nodeIDNext1 = route1.getAtPosition(pos1 + l1 + 1);
        int nodeIDFirst2 = route2.getAtPosition(pos2);
        int nodeIDLast2 = route2.getAtPosition(pos2 + l2);
        double deltaTime = 0.0;

        // route 1
        deltaTime += this.getDrivingTime(nodeIDPrev1, nodeIDFirst2);
        deltaTime += this.getProcessingTime(nodeIDFirst2);
        if (l2 > 0) {
            // A single-node segment has no internal span, so only its processing time and its two
            // boundary arcs count.
            deltaTime += route2.getCumulTime(pos2 + l2) - route2.getCumulTime(pos2);
        }
        deltaTime += this.getDrivingTime(nodeIDLast2, nodeIDNext1);
        deltaTime -= this.getDrivingTime(nodeIDPrev1, nodeIDFirst1);
        deltaTime -= this.getProcessingTime(nodeIDFirst1);
        if (l1 > 0) {
            deltaTime -= route1.getCumulTime(pos1 + l1) - route1.getCumulTime(pos1);
        }
        deltaTime -= this.getDrivingTime(nodeIDLast1, nodeIDNext1);

        double totalTime = route1.getTotalCumulTime() + deltaTime;
        return totalTime;
    }

    /**
     * The energy counterpart of getTotalDrivingTimeDiff; it has no processing term, only the
     * boundary arcs and the cumulative-energy span of each segment.
     */
    private double getTotalEnergyDiff(
            RouteLS route1, RouteLS route2,
            int pos1, int l1,
            int pos2, int l2) {
        int nodeIDPrev1 = route1.getAtPosition(pos1 - 1);
        int nodeIDFirst1 = route1.getAtPosition(pos1);
        int nodeIDLast1 = route1.getAtPosition(pos1 + l1);
        int nodeIDNext1 = route1.getAtPosition(pos1 + l1 + 1);
        int nodeIDFirst2 = route2.getAtPosition(pos2);
        int nodeIDLast2 = route2.getAtPosition(pos2 + l2);
        double deltaEnergy = 0.0;

        // route 1
        deltaEnergy += this.getEnergy(nodeIDPrev1, nodeIDFirst2);
        if (l2 > 0) {
            deltaEnergy += route2.getCumulEnergy(pos2 + l2) - route2.getCumulEnergy(pos2);
        }
        deltaEnergy += this.getEnergy(nodeIDLast2, nodeIDNext1);
        deltaEnergy -= this.getEnergy(nodeIDPrev1, nodeIDFirst1);
        if (l1 > 0) {
            deltaEnergy -= route1.getCumulEnergy(pos1 + l1) - route1.getCumulEnergy(pos1);
        }
        deltaEnergy -= this.getEnergy(nodeIDLast1, nodeIDNext1);

        double totalEnergy = route1.getTotalCumulEnergy() + deltaEnergy;
        return totalEnergy;
    }

    /**
     * Builds the same bound as the single-route version, but over the junction pairs of new route
     * 1 (prev1 to first2 and last2 to next1), route1's prefix and suffix ranges, and route2's
     * segment range.
     */
    private double getLBDetourAndChargingTimeDiff(
            RouteLS route1, RouteLS route2,
            int pos1, int l1,
            int pos2, int l2,
            double lbEnergyToCharge) {
        int nodeIDPrev1 = route1.getAtPosition(pos1 - 1);
        int nodeIDNext1 = route1.getAtPosition(pos1 + l1 + 1);
        int nodeIDFirst2 = route2.getAtPosition(pos2);
        int nodeIDLast2 = route2.getAtPosition(pos2 + l2);

        // compute lower bound
        double minDetourTime = mInstanceArgs.mMinDetourTime[nodeIDPrev1][nodeIDFirst2];
        minDetourTime = Math.min(minDetourTime, mInstanceArgs.mMinDetourTime[nodeIDLast2][nodeIDNext1]);

        // until pred of first1
        minDetourTime = Math.min(minDetourTime, route1.getMinDetourTime(0, pos1 - 1));
        // between first 2  and last 2
        if (l2 > 0) {
            minDetourTime = Math.min(minDetourTime, route2.getMinDetourTime(pos2, pos2 + l2));
        }
        // from next of last1 to the end
        if (pos1 + l1 + 1 != route1.size() - 1) {
            // The suffix range is skipped when next1 is route1's last node.
            minDetourTime = Math.min(minDetourTime, route1.getMinDetourTime(pos1 + l1 + 1, route1.size() - 1));
        }

        double minDetourEnergy = mInstanceArgs.mMinDetourEnergy[nodeIDPrev1][nodeIDFirst2];
        minDetourEnergy = Math.min(minDetourEnergy, mInstanceArgs.mMinDetourEnergy[nodeIDLast2][nodeIDNext1]);
        // until pred of first1
        minDetourEnergy = Math.min(minDetourEnergy, route1.getMinDetourEnergy(0, pos1 - 1));
        // between first 2  and last 2
        if (l2 > 0) {
            minDetourEnergy = Math.min(minDetourEnergy, route2.getMinDetourEnergy(pos2, pos2 + l2));
        }
        // from next of last1 to the end
        if (pos1 + l1 + 1 != route1.size() - 1) {
            minDetourEnergy = Math.min(minDetourEnergy, route1.getMinDetourEnergy(pos1 + l1 + 1, route1.size() - 1));
        }

        // The lower-bound time is the minimum detour time plus (lbEnergyToCharge + minimum detour
        // energy) / mMaxSlope.
        double lbTime = minDetourTime;
        lbTime += (lbEnergyToCharge + minDetourEnergy) / mInstanceArgs.mMaxSlope;
        return lbTime;
    }

    /**
     * Precondition: the move must still be inexact; an exact move throws IllegalStateException.
     */
    public void computeExactEvaluation(SolutionLSSMD sol, CrossExchangeSMD move) {
        if (move.exactEval) {
            throw new IllegalStateException();
        }
        int rIdx1 = sol.getRouteIdxOf(move.i1);
        int rIdx2 = sol.getRouteIdxOf(move.i2);
        if (rIdx1 == rIdx2) {
            this.computeExactEvaluationSame(sol, move, rIdx1);
        } else {
            computeExactEvaluationDiff(sol, move, rIdx1, rIdx2);
        }

    }

    /**
     * Resolves route 1 exactly, checks a lower bound with route 2's driving time, and only then
     * resolves route 2 exactly, so charging insertion for route 2 runs only for moves that can
     * still improve.
     */
    private void computeExactEvaluationDiff(SolutionLSSMD sol, CrossExchangeSMD move, int idx1, int idx2) {

        int pos1 = sol.getPositionOf(move.i1);
        int pos2 = sol.getPositionOf(move.i2);
        int length1 = move.getLength1();
        int length2 = move.getLength2();
        RouteLS route1 = sol.getRoute(idx1);
        RouteLS route2 = sol.getRoute(idx2);

        RouteI newRoute1;
        RouteI newRoute2;
        boolean useLabelAlgo = false;

        //////////////////////////////////////////////
        // Phase 1
        //////////////////////////////////////////////
        double eval = -route1.getOF();

        // check the battery capacity condition
        double totalEnergy = this.getTotalEnergyDiff(route1, route2, pos1, length1, pos2, length2);
        // The time condition is not rechecked here; with enough energy, the driving time is route
        // 1's exact objective.
        if (this.checkFeasibilityEnergy(totalEnergy)) {
            // first route
            double totalTime = getTotalDrivingTimeDiff(route1, route2, pos1, length1, pos2, length2);
            eval += totalTime;
        } else {

            // LB #3
            // updated route 1
            String newKey = getUpdatedKeyDiff(route1, route2, pos1, length1, pos2, length2);
            // A memory hit gives the exact objective of new route 1; a stored Double.MAX_VALUE
            // marks the move infeasible.
            RouteCouple newRouteCouple1 = this.getRoute(newKey);
            if (newRouteCouple1 != null) {
                // route is in memory
                double evalMemory = newRouteCouple1.getOF();
                if (evalMemory == Double.MAX_VALUE) {
                    move.exactEval = true;
                    move.value = Double.MAX_VALUE;
                }
                eval += evalMemory;
            } else {
                // route not in memory
                // insert charging
                newRoute1 = getUpdatedRouteDiff(route1, route2, pos1, length1, pos2, length2);
                // Builds new route 1 and runs charging insertion. A null result means no feasible
                // charging plan, and either outcome is stored under the key so later lookups skip
                // this work.
                newRoute1 = this.insertChargingDecisions(newRoute1);
                useLabelAlgo = true;
                this.updateRouteEvalStats(RouteEvalType.EXPONENTIAL);
                if (newRoute1 == null) {
                    move.exactEval = true;
                    move.value = Double.MAX_VALUE;
                    // update the long term memory
                    this.updateLongTermMemory(newKey, RouteCouple.emptyCouple);
                } else {
                    eval += newRoute1.getOF();
                    // update the long term memory
                    this.updateLongTermMemory(newKey, new RouteCouple((RouteArray) newRoute1));
                }
            }
        }

        // The move became infeasible in phase 1, so route 2 is never built.
        if (move.exactEval) {
            if (useLabelAlgo) {
                this.updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
            } else {
                this.updateMoveEvalStats(MoveEvalType.MEMORY);
            }
            this.updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
            return;
        }

        ////////////////////////////////////////////////////////////
        // Intermediate phase: LB
        ////////////////////////////////////////////////////////////
        eval -= route2.getOF();
        // second route
        double totalTime = getTotalDrivingTimeDiff(route2, route1, pos2, length2, pos1, length1);
        // The exact route-1 part plus route 2's driving time without charging gives a lower bound
        // on the full change.
        double evalLB = eval + totalTime;
        // The move is cut off when even that bound is non-negative; the value is left as a
        // non-exact bound.
        if (evalLB >= 0.0) {
            move.exactEval = false;
            move.value = evalLB;
            if (useLabelAlgo) {
                this.updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
            } else {
                this.updateMoveEvalStats(MoveEvalType.MEMORY);
            }
            this.updateMoveFeasibilityStats(MoveFeasType.CUTOFF);
            return;
        }

        //////////////////////////////////////////////
        // Phase 2
        //////////////////////////////////////////////
        totalEnergy = this.getTotalEnergyDiff(route2, route1, pos2, length2, pos1, length1);
        // Phase 2 resolves route 2 as phase 1 did for route 1.
        if (this.checkFeasibilityEnergy(totalEnergy)) {
            // Reuses the totalTime from the intermediate phase, which is exact when no charging is
            // needed.
            eval += totalTime;
        } else {
            // LB #3
            // updated route2
            String newKey = getUpdatedKeyDiff(route2, route1, pos2, length2, pos1, length1);
            RouteCouple newRouteCouple2 = this.getRoute(newKey);
            if (newRouteCouple2 != null) {
                // route is in memory
                double evalMemory = newRouteCouple2.getOF();
                if (evalMemory == Double.MAX_VALUE) {
                    move.exactEval = true;
                    move.value = Double.MAX_VALUE;
                }
                eval += evalMemory;
            } else {
                // insert charging
                newRoute2 = getUpdatedRouteDiff(route2, route1, pos2, length2, pos1, length1);
                newRoute2 = this.insertChargingDecisions(newRoute2);
                useLabelAlgo = true;
                this.updateRouteEvalStats(RouteEvalType.EXPONENTIAL);
                if (newRoute2 == null) {
                    move.exactEval = true;
                    move.value = Double.MAX_VALUE;
                    // update the long term memory
                    this.updateLongTermMemory(newKey, RouteCouple.emptyCouple);
                } else {
                    eval += newRoute2.getOF();
                    // update the long term memory
                    this.updateLongTermMemory(newKey, new RouteCouple((RouteArray) newRoute2));
                }
            }
        }

        // Stores the exact change unless an infeasible route 2 has already set Double.MAX_VALUE.
        if (!move.exactEval) {
            move.exactEval = true;
            move.value = eval;
            if (useLabelAlgo) {
                this.updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
            } else {
                this.updateMoveEvalStats(MoveEvalType.MEMORY);
            }
            this.updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
        } else {
            if (useLabelAlgo) {
                this.updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
            } else {
                this.updateMoveEvalStats(MoveEvalType.MEMORY);
            }
            this.updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
        }

    }

    /**
     * Resolves a single-route swap directly through memory or charging insertion, with no bound
     * stage; overlap and depot checks are not repeated here.
     */
    private void computeExactEvaluationSame(SolutionLSSMD sol, CrossExchangeSMD move, int idx) {

        RouteLS route = sol.getRoute(idx);
        int pos1 = sol.getPositionOf(move.i1);
        int pos2 = sol.getPositionOf(move.i2);
        int length1 = move.getLength1();
        int length2 = move.getLength2();

        // reorder if needed the positions
        if (pos2 < pos1) {
            int tempPos = pos1;
            int tempLength = length1;
            pos1 = pos2;
            pos2 = tempPos;
            length1 = length2;
            length2 = tempLength;
        }


        double eval = -route.getOF();

        // updated route
        String newKey = getUpdatedKeySame(route, pos1, length1, pos2, length2);
        // A memory hit gives the stored objective; a stored Double.MAX_VALUE is counted as
        // infeasible.
        RouteCouple newRouteMemory = this.getRoute(newKey);
        if (newRouteMemory != null) {
            double evalMemory = newRouteMemory.getOF();
            this.updateMoveEvalStats(MoveEvalType.MEMORY);
            if (evalMemory == Double.MAX_VALUE) {
                this.updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
            } else {
                this.updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
            }
            eval += evalMemory;
        } else {
            RouteI newRoute = getUpdatedRouteSame(route, pos1, length1, pos2, length2);
            // Charging insertion on the rebuilt route; a null result is stored in memory as
            // infeasible.
            newRoute = this.insertChargingDecisions(newRoute);
            this.updateRouteEvalStats(RouteEvalType.EXPONENTIAL);
            this.updateMoveEvalStats(MoveEvalType.EXPONENTIAL_TIME);
            if (newRoute == null) {
                move.value = Double.MAX_VALUE;
                move.exactEval = true;
                // update the long term memory
                this.updateLongTermMemory(newKey, RouteCouple.emptyCouple);
                this.updateMoveFeasibilityStats(MoveFeasType.INFEASIBLE);
            } else {
                this.updateLongTermMemory(newKey, new RouteCouple((RouteArray) newRoute));
                eval += newRoute.getOF();
                this.updateMoveFeasibilityStats(MoveFeasType.FEASIBLE);
            }
        }

        // A null charging result has already set value and exactEval. Every other path, a memory
        // hit included, stores eval = -OF + the new objective here.
        if (!move.exactEval) {
            move.exactEval = true;
            move.value = eval;
        }

    }

    /**
     * Builds the swapped route in the order prefix, segment 2, middle part, segment 1, suffix.
     * Example: [0,a,b,c,d,0] with pos1 1, pos2 3 and lengths 0 gives [0,c,b,a,d,0].
     */
    private RouteI getUpdatedRouteSame(
            RouteLS route,
            int pos1, int l1,
            int pos2, int l2) {
        RouteArray routeUpdated = new RouteArray();
        int nbNodes = route.size();

        // treatment of nodes before
        for (int i = 0; i < pos1; ++i) {
            int currentNodeID = route.getAtPosition(i);
            routeUpdated.insert(currentNodeID, 0, 0);
        }
        // treatment of nodes 2
        for (int i = pos2; i <= pos2 + l2; ++i) {
            int currentNodeID = route.getAtPosition(i);
            routeUpdated.insert(currentNodeID, 0, 0);
        }
        // treatment of nodes between 1 and 2
        for (int i = pos1 + l1 + 1; i < pos2; ++i) {
            int currentNodeID = route.getAtPosition(i);
            routeUpdated.insert(currentNodeID, 0, 0);
        }
        // treatment of nodes 1
        for (int i = pos1; i <= pos1 + l1; ++i) {
            int currentNodeID = route.getAtPosition(i);
            routeUpdated.insert(currentNodeID, 0, 0);
        }
        // treatment of nodes after
        for (int i = pos2 + l2 + 1; i < nbNodes; ++i) {
            int currentNodeID = route.getAtPosition(i);
            routeUpdated.insert(currentNodeID, 0, 0);
        }

        return routeUpdated;
    }

    /**
     * Joins the range keys with '_' in the same five-part order as getUpdatedRouteSame, so the key
     * describes the route that getUpdatedRouteSame would build.
     */
    private String getUpdatedKeySame(
            RouteLS route,
            int pos1, int l1,
            int pos2, int l2) {

        StringBuilder key = new StringBuilder();
        // treatment of nodes before
        key.append(route.getKey(0, pos1 - 1));
        key.append('_');
        key.append(route.getKey(pos2, pos2 + l2));
        key.append('_');
        key.append(route.getKey(pos1 + l1 + 1, pos2 - 1));
        key.append('_');
        key.append(route.getKey(pos1, pos1 + l1));
        key.append('_');
        key.append(route.getKey(pos2 + l2 + 1, route.size() - 1));
        return key.toString();
    }

    /**
     * Builds route1's prefix, then route2's segment, then route1's suffix. Example: route1
     * [0,a,b,c,0] with pos1 2 and l1 0, and route2 [0,x,y,0] with pos2 1 and l2 1, give
     * [0,a,x,y,c,0].
     */
    private RouteI getUpdatedRouteDiff(
            RouteLS route1, RouteLS route2,
            int pos1, int l1,
            int pos2, int l2) {
        RouteArray routeUpdated = new RouteArray();
        int nbNodes = route1.size();

        // treatment of nodes before
        for (int i = 0; i < pos1; ++i) {
            int currentNodeID = route1.getAtPosition(i);
            routeUpdated.insert(currentNodeID, 0, 0);
        }
        // treatment of nodes 2
        for (int i = pos2; i <= pos2 + l2; ++i) {
            int currentNodeID = route2.getAtPosition(i);
            routeUpdated.insert(currentNodeID, 0, 0);
        }
        // treatment of nodes after
        for (int i = pos1 + l1 + 1; i < nbNodes; ++i) {
            int currentNodeID = route1.getAtPosition(i);
            routeUpdated.insert(currentNodeID, 0, 0);
        }
        return routeUpdated;
    }

    /**
     * Joins three range keys with '_' in the same order as getUpdatedRouteDiff; the argument order
     * decides which route keeps its prefix and suffix.
     */
    private String getUpdatedKeyDiff(
            RouteLS route1, RouteLS route2,
            int pos1, int l1,
            int pos2, int l2) {
        StringBuilder key = new StringBuilder();
        // treatment of nodes before
        key.append(route1.getKey(0, pos1 - 1));
        key.append('_');
        key.append(route2.getKey(pos2, pos2 + l2));
        key.append('_');
        key.append(route1.getKey(pos1 + l1 + 1, route1.size() - 1));
        return key.toString();
    }

}
