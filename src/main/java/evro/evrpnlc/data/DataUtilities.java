package evro.evrpnlc.data;

/**
 * Helpers on the data.
 */
public class DataUtilities {

	/**
	 * @return a copy of the route without its visits to charging stations (no waiting, no charge)
	 */
	public static RouteI removeVisitsToCS(InstanceEVRPNLC instance, RouteI route) {
		final RouteArray routeWCS = new RouteArray();
		final Node[] nodes = instance.getNodes();
		for (int i = 0; i < route.size(); i++) {
			final int nodeID = route.getAtPosition(i);
			if (nodes[nodeID].getType() != NodeType.CHARGING_STATION) {
				routeWCS.insert(nodeID, 0, 0);
			}
		}
		routeWCS.setStartTime(route.getStartTime());
		return routeWCS;
	}
}
