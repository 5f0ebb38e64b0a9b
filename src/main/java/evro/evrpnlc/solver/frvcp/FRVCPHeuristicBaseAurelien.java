/*
 * Supplies the rules for a heuristic that repairs a route by inserting charging stations into it.
 * initialize walks the consecutive route pairs, and wherever a pair is not possible it asks
 * insertCS for a station, then applies the choice that insertCS leaves in the FRVCPState fields.
 * The considerInsertion, acceptInsertion and continueProcedure overrides all rank candidates by
 * one estimate: travel time without charging plus the energy violation divided by the fastest
 * charging slope. computeChargingAmountArray plans how much each station charges.
 */
package evro.evrpnlc.solver.frvcp;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.NodeType;

public class FRVCPHeuristicBaseAurelien extends FRVCPHeuristicBaseA {
	/**
	 * Fastest charging slope, read as energy per unit time, so dividing a violation by it gives
	 * the least charging time that violation could need.
	 */
	private double mBestSlope;
	
	public FRVCPHeuristicBaseAurelien(InstanceEVRPNLC instance) {
		super(instance);
		mBestSlope = instance.getFastestChargingSlope();
	}

	/**
	 * Advances p only when nothing was inserted, so the pair at p is tested again after each
	 * insertion and can receive further stations. nbNodes grows with the route so the loop reaches
	 * the new last node.
	 */
	protected void initialize(FRVCPRouteH route, FRVCPState state, boolean[][] possible) {
		int nbNodes = route.size();
		int p = 1;
		while (p < nbNodes) {
			int predNodeID = route.getNodeAtPosition(p - 1);
			int nextNodeID = route.getNodeAtPosition(p);
			boolean update = false;
			if (!possible[predNodeID][nextNodeID]) {
				update = insertCS(route, p, state, possible);
				if (update) {
					state.currentTimeWithoutCharging = state.minTimeWithoutCharging;
					state.currentViolation = state.minViolation;
					route.insertCSAtPosition(state.minCSNodeID, state.minPos);
					// Resetting these makes the next insertCS call search afresh instead of
					// comparing against the station just applied.
					state.minTime = Double.MAX_VALUE;
					state.minTimeWithoutCharging = Double.MAX_VALUE;
					nbNodes += 1;
				}
			}
			if (!update) {
				p++;
			}
		}
	}

	/**
	 * Returns the charge added at each station, in route order.
	 */
	protected double[] computeChargingAmountArray(FRVCPRouteH routeH) {
		int nbCSInRoute = routeH.getNbCSs();

		double[] chargingAmountArray = new double[nbCSInRoute];
		double[] arrivalSoCArray = new double[nbCSInRoute];
		double[] departureSoCArray = new double[nbCSInRoute];
		int[] arrivalSegmentArray = new int[nbCSInRoute];
		int[] departureSegmentArray = new int[nbCSInRoute];

		for (int l = 0; l < nbCSInRoute; l++) {
			int csPosition = routeH.mCSPositions.get(l).intValue();
			Node csNode = mInstance.getNode(routeH.getNodeAtPosition(csPosition));
			double arrivalSoC = routeH.getSocAtArrivalAtCS(l);
			chargingAmountArray[l] = routeH.getChargingAmountLB(l, arrivalSoC);
			arrivalSoCArray[l] = arrivalSoC;
			arrivalSegmentArray[l] = mInstance.getSegment(csNode, arrivalSoC);
			double departureSoC = arrivalSoC + chargingAmountArray[l];
			departureSoCArray[l] = departureSoC;
			departureSegmentArray[l] = mInstance.getSegment(csNode, departureSoC);
		}

		int[] csTypes = mInstance.getCSTypes();
		double[][] slope = mInstance.getSlope();
		double[][][] piecewisePoints = mInstance.getPiecewisePoints();
		// Backward pass over each station D and the station A that follows it. While D's departure
		// segment charges faster than A's arrival segment and A still charges, charging moves from
		// A to D. Going backward lets D pass energy it received on to the station before it in the
		// next iteration.
		for (int csListIdx = nbCSInRoute - 2; csListIdx >= 0; csListIdx--) {
			int csPosD = routeH.mCSPositions.get(csListIdx).intValue();
			int csPosA = routeH.mCSPositions.get(csListIdx + 1).intValue();
			Node csNodeD = mInstance.getNode(routeH.getNodeAtPosition(csPosD));
			Node csNodeA = mInstance.getNode(routeH.getNodeAtPosition(csPosA));
			int csTypeD = csTypes[mInstance.getLocalCSID(csNodeD)];
			int csTypeA = csTypes[mInstance.getLocalCSID(csNodeA)];

			double slopeD = slope[csTypeD][departureSegmentArray[csListIdx]];
			double slopeA = slope[csTypeA][arrivalSegmentArray[csListIdx + 1]];
			while (slopeD > slopeA && chargingAmountArray[csListIdx + 1] > 0) {
				double energyPosToTransferA = chargingAmountArray[csListIdx + 1];
				// D can take energy only up to its next breakpoint. For example, D leaves at 30
				// with the breakpoint at 40 while A charges 15: 10 moves, D enters its next
				// segment, and A charges 5 and arrives 10 higher.
				double energyPosToTransferD = piecewisePoints[csTypeD][departureSegmentArray[csListIdx] + 1][1]
						- departureSoCArray[csListIdx];
				double energyTransfered = Math.min(energyPosToTransferA, energyPosToTransferD);

				chargingAmountArray[csListIdx] += energyTransfered;
				departureSoCArray[csListIdx] += energyTransfered;
				if (energyTransfered == energyPosToTransferD) {
					departureSegmentArray[csListIdx] += 1;
					slopeD = slope[csTypeD][departureSegmentArray[csListIdx]];
				}

				chargingAmountArray[csListIdx + 1] -= energyTransfered;
				// A arrives fuller because D charged more, so A's segment and slope are recomputed
				// for the next loop test.
				arrivalSoCArray[csListIdx + 1] += energyTransfered;
				arrivalSegmentArray[csListIdx + 1] = mInstance.getSegment(csNodeA,
						arrivalSoCArray[csListIdx + 1]);

				slopeA = slope[csTypeA][arrivalSegmentArray[csListIdx + 1]];
			}
		}

		return chargingAmountArray;
	}

	/**
	 * Rejects a station if the energy from the last charge to it and the energy from it to the
	 * next charge both exceed battery capacity. It also rejects the station if the estimate
	 * exceeds Tmax or fails to beat the best feasible time minTimeF.
	 */
	@Override
	protected boolean considerInsertion(FRVCPRouteH route, FRVCPState state, int csNodeID, int position,
			double resultingTimeWithoutCharging, double resultingViolation) {
		int predNodeID = route.getNodeAtPosition(position - 1);
		int nextNodeID = route.getNodeAtPosition(position);

		double[][] energyMatrix = mInstance.getEnergyMatrix();
		double batteryCapacity = mInstance.getBatteryCapacity();
		double energyFromLastCharge = energyMatrix[predNodeID][csNodeID];
		// A station as predecessor restarts the count. Otherwise the energy used since the
		// previous charge is added.
		if (mInstance.getNode(predNodeID).getType() != NodeType.CHARGING_STATION) {
			energyFromLastCharge += route.mEnergyFromLastCharge.get(position - 1);
		}
		double energyToNextCharge = energyMatrix[csNodeID][nextNodeID];
		if (mInstance.getNode(nextNodeID).getType() != NodeType.CHARGING_STATION) {
			energyToNextCharge += route.mEnergyToNextCharge.get(position);
		}
		if (Math.max(0, energyFromLastCharge - batteryCapacity) > 0
				&& Math.max(0, energyToNextCharge - batteryCapacity) > 0) {
			return false;
		}

		double timeWithCharging = resultingTimeWithoutCharging + resultingViolation / mBestSlope;
		if (timeWithCharging > mInstance.getTmax() || timeWithCharging >= state.minTimeF) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Accepts only if the estimate beats the best candidate's estimate and the violation falls
	 * below the route's current one.
	 */
	@Override
	protected boolean acceptInsertion(FRVCPRouteH route, FRVCPState state, int csNodeID, int position,
			double resultingTimeWithoutCharging, double resultingViolation) {
		double timeWithCharging = resultingTimeWithoutCharging + resultingViolation / mBestSlope;
		double timeWithChargingBest = state.minTimeWithoutCharging + state.minViolation / mBestSlope;
		if (timeWithCharging < timeWithChargingBest && resultingViolation < state.currentViolation) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Goes on while the best candidate's estimate is still below the best feasible time.
	 */
	@Override
	protected boolean continueProcedure(FRVCPState state) {
		double timeWithCharging = state.minTimeWithoutCharging + state.minViolation / mBestSlope;
		double timeWithChargingBestFeasible = state.minTimeF;
		if (timeWithCharging < timeWithChargingBestFeasible) {
			return true;
		} else {
			return false;
		}
	}

}
