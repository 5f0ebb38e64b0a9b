package evro.evrpnlc.checker;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.NodeType;
import evro.evrpnlc.data.RouteI;

/**
 * The battery, full at the depot, never runs below zero; energy is charged only at stations, in non-negative
 * amounts that keep the battery within its capacity (the domain of the charging function).
 */
public class ConstraintRouteCharge extends ConstraintA {

	@Override
	protected boolean check(RouteI r, InstanceEVRPNLC I, boolean output, double tolerance, boolean deep) {
		final double[][] energyMatrix = I.getEnergyMatrix();
		final Node[] nodes = I.getNodes();
		final double batteryCapacity = I.getBatteryCapacity();
		final double energyTolerance = tolerance * batteryCapacity;
		boolean feasible = true;
		double soc = batteryCapacity;
		for (int i = 0; i < r.size() && (feasible || deep); i++) {
			final int nodeID = r.getAtPosition(i);
			if (i > 0) {
				soc -= energyMatrix[r.getAtPosition(i - 1)][nodeID];
				if (soc < -energyTolerance) {
					feasible = violated(output, "Route " + r.getRoute() + ": battery at " + soc + " < 0 on arrival at node " + nodeID);
				}
			}
			final double charge = r.getChargingAmount(i);
			if (charge < -energyTolerance || (charge > energyTolerance && nodes[nodeID].getType() != NodeType.CHARGING_STATION)) {
				feasible = violated(output, "Route " + r.getRoute() + ": " + charge + " charged at node " + nodeID);
			}
			soc += charge;
			if (soc > batteryCapacity + energyTolerance) {
				feasible = violated(output, "Route " + r.getRoute() + ": battery at " + soc + " > " + batteryCapacity + " after charging at node " + nodeID);
			}
		}
		return feasible;
	}
}
