/*
 * Computes, for each route, the centroid of its listed node IDs as the arithmetic mean of their x
 * and y coordinates, counting a node once per appearance in the list.
 */
package evro.evrpnlc.solver.lsSMD.utilities;

import evro.evrpnlc.data.InstanceEVRPNLC;

import java.util.List;

public class LSEVRPNLCUtilities {

	public static double[][] computeGravityCenterPerRoute(final InstanceEVRPNLC instance,
			final List<Integer>[] listNodeIDPerRoute) {
		final int nbRoutes = listNodeIDPerRoute.length;
		final double[][] gravityCenter = new double[nbRoutes][2];
		List<Integer> listNodeID;
		int nbNodesInRoute, nodeID;
		double sumX, sumY;
		final double[][] coordinates = instance.getCoordinates();
		for (int r = 0; r < nbRoutes; r++) {
			listNodeID = listNodeIDPerRoute[r];
			nbNodesInRoute = listNodeID.size();
			sumX = 0;
			sumY = 0;
			for (int k = 0; k < nbNodesInRoute; k++) {
				nodeID = listNodeID.get(k);
				sumX += coordinates[nodeID][0];
				sumY += coordinates[nodeID][1];
			}

			// An empty route divides 0 by 0 and yields NaN coordinates.
			gravityCenter[r][0] = sumX / nbNodesInRoute;
			gravityCenter[r][1] = sumY / nbNodesInRoute;
		}

		return gravityCenter;
	}
}
