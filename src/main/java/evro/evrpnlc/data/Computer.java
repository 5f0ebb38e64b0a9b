package evro.evrpnlc.data;

/**
 * Computations on routes.
 */
public class Computer {

	/**
	 * Duration of a route: travel, service, charging and waiting times, the battery being full at the depot.
	 * The start time of the route is not part of its duration.
	 * @param precision the number of decimals of the charging times
	 * @return the duration, rounded to precision decimals
	 */
	public static double getDuration(RouteI route, InstanceEVRPNLC instance, int precision) {
		final double factor = Math.pow(10, precision);
		return Math.round(getDuration(route, instance) * factor) / factor;
	}

	/**
	 * @return the duration of a route, not rounded
	 */
	public static double getDuration(RouteI route, InstanceEVRPNLC instance) {
		final double[][] timeMatrix = instance.getTimeMatrix();
		final double[][] energyMatrix = instance.getEnergyMatrix();
		final double[] processingTimes = instance.getProcessingTimes();
		final Node[] nodes = instance.getNodes();
		double duration = 0;
		double soc = instance.getBatteryCapacity();
		for (int i = 0; i < route.size(); i++) {
			final int nodeID = route.getAtPosition(i);
			if (i > 0) {
				final int previousID = route.getAtPosition(i - 1);
				duration += timeMatrix[previousID][nodeID];
				soc -= energyMatrix[previousID][nodeID];
			}
			duration += processingTimes[nodeID];
			if (nodes[nodeID].getType() == NodeType.CHARGING_STATION) {
				duration += route.getWaitingTime(i) + instance.getChargingTime(nodes[nodeID], soc, route.getChargingAmount(i));
				soc += route.getChargingAmount(i);
			}
		}
		return duration;
	}
}
