/*
 * Precomputes, for every ordered pair of depot/customer nodes, the smallest extra time and the
 * smallest extra energy of passing through one charging station instead of going direct. Stations
 * are skipped when either connecting arc is marked useless by GraphBuilder. The fastest charging
 * slope is also stored. The per-route methods then turn these pair tables into running minima over
 * consecutive legs of a given route.
 */
package evro.evrpnlc.solver.lsSMD.utilities;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.solver.GraphBuilder;
import evro.evrpnlc.utilities.Maths;

import java.util.List;

public class InstanceArgs {
	
	public final double[][] mMinDetourTime;
	public final double[][] mMinDetourEnergy;
	public final double mMaxSlope;
	
	public InstanceArgs(InstanceEVRPNLC instance) {
		GraphBuilder gBuilder = new GraphBuilder(instance);
		// Indexed by node ID, including station IDs, so it covers more than the
		// depot-plus-customer range used by the result tables.
		boolean[][] uselessArcs = gBuilder.computeUselessConnection();

		mMinDetourTime = computeMinDetourTime(instance, uselessArcs);
		mMinDetourEnergy = computeMinDetourEnergy(instance, uselessArcs);
		mMaxSlope = instance.getFastestChargingSlope();
	}

	private double[][] computeMinDetourEnergy(InstanceEVRPNLC instance, boolean[][] uselessArcs) {
		final int precision = instance.getNbDecimals();
		final int nbCustomers = instance.getNbCustomers();

		final int nbNodes = nbCustomers + 1;// nodes include the depot
		final double[][] energyMinDetour = new double[nbNodes][nbNodes];

		Node[] csNodes = instance.getCSNodes();

		final double[][] energyMatrix = instance.getEnergyMatrix();
		int csID;
		double detour;
		for (int i = 0; i < nbNodes; i++) {
			for (int j = 0; j < nbNodes; j++) {
				if (i != j) {
					// If no station passes the arc filter, the value stays Double.MAX_VALUE and is
					// stored as such after truncation; diagonal entries are never written and stay
					// 0.
					double detourMin = Double.MAX_VALUE;
					for (final Node csNode : csNodes) {
						csID = csNode.getID();
						if (!uselessArcs[i][csID] && !uselessArcs[csID][j]) {
							// Example: i to station costs 5, station to j costs 4, and i to j
							// costs 6, so the detour is 3.
							detour = energyMatrix[i][csID] + energyMatrix[csID][j] - energyMatrix[i][j];
							detourMin = Math.min(detourMin, detour);
						}
					}
					energyMinDetour[i][j] = Maths.truncate(detourMin, precision);
				}
			}
		}

		return energyMinDetour;

	}

	private double[][] computeMinDetourTime(InstanceEVRPNLC instance, boolean[][] uselessArcs) {
		final int precision = instance.getNbDecimals();
		final int nbCustomers = instance.getNbCustomers();

		final int nbNodes = nbCustomers + 1;// nodes include the depot
		final double[][] timeMinDetour = new double[nbNodes][nbNodes];

		Node[] csNodes = instance.getCSNodes();

		final double[][] timeMatrix = instance.getTimeMatrix();
		int csID;
		double detour;
		for (int i = 0; i < nbNodes; i++) {
			for (int j = 0; j < nbNodes; j++) {
				if (i != j) {
					double detourMin = Double.MAX_VALUE;
					for (final Node csNode : csNodes) {
						csID = csNode.getID();
						if (!uselessArcs[i][csID] && !uselessArcs[csID][j]) {
							detour = timeMatrix[i][csID] + timeMatrix[csID][j] - timeMatrix[i][j];
							detourMin = Math.min(detourMin, detour);
						}
					}
					// Rounded down to the instance's number of decimals, as is the energy table.
					timeMinDetour[i][j] = Maths.truncate(detourMin, precision);
				}
			}
		}

		return timeMinDetour;

	}

	/**
	 * For a route given as node IDs, entry [i][j] with i<j is the smallest pair detour over legs
	 * i..j-1, and entries with j<=i stay 0. Each row extends the previous column: with leg detours
	 * 4, 2, 7 the entries [0][1], [0][2], [0][3] are 4, 2, 2.
	 */
	public double[][] computeMinDetourTime(List<Integer> routeIdx) {
		final int nbNodes = routeIdx.size();
		final double[][] minDetourTime = new double[nbNodes][nbNodes];

		final double[] minTime = new double[nbNodes];
		int nodeI, nodeJ1, nodeJ2;
		for (int i = 0; i < nbNodes - 1; i++) {
			nodeI = routeIdx.get(i);
			nodeJ1 = routeIdx.get(i + 1);
			minTime[i] = mMinDetourTime[nodeI][nodeJ1];
			minDetourTime[i][i + 1] = mMinDetourTime[nodeI][nodeJ1];

			for (int j = i + 2; j < nbNodes; j++) {
				nodeJ1 = routeIdx.get(j - 1);
				nodeJ2 = routeIdx.get(j);
				// Reuses the minimum up to leg j-2 and compares it with leg j-1 only, so each row
				// costs linear time.
				minDetourTime[i][j] = Math.min(minDetourTime[i][j - 1], mMinDetourTime[nodeJ1][nodeJ2]);
			}
		}

		return minDetourTime;

	}

	/**
	 * Energy counterpart of the route-level time method, using the same running minimum over
	 * consecutive legs.
	 */
	public double[][] computeMinDetourEnergy(List<Integer> routeIdx) {
		final int nbNodes = routeIdx.size();
		final double[][] minDetourEnergy = new double[nbNodes][nbNodes];

		int nodeI, nodeJ1, nodeJ2;
		for (int i = 0; i < nbNodes - 1; i++) {
			nodeI = routeIdx.get(i);
			nodeJ1 = routeIdx.get(i + 1);
			minDetourEnergy[i][i + 1] = mMinDetourEnergy[nodeI][nodeJ1];

			for (int j = i + 2; j < nbNodes; j++) {
				nodeJ1 = routeIdx.get(j - 1);
				nodeJ2 = routeIdx.get(j);
				minDetourEnergy[i][j] = Math.min(minDetourEnergy[i][j - 1], mMinDetourEnergy[nodeJ1][nodeJ2]);
			}
		}

		return minDetourEnergy;

	}

}
