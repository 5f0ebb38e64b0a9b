/*
 * Builds a key from the second solution of a couple and accepts a solution only the first time
 * that key appears. Routes are ordered by the polar angle of their gravity centre around the
 * depot. The inner nodes of each route are then joined, in that order, into one tour whose IDs,
 * separated by underscores, form the key. Keys accumulate in a set that persists across calls.
 */
package evro.evrpnlc.solver.lsSMD.algorithm;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.utilities.Utilities;
import evro.evrpnlc.utilities.ls.ILSAcceptanceInitSolutionI;
import evro.evrpnlc.utilities.ls.SolutionLSI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class ILSEVRPNLCAcceptanceInitSolutionFull implements ILSAcceptanceInitSolutionI {

	private final InstanceEVRPNLC mInstance;
	/**
	 * Holds every key accepted so far and is never cleared, so each distinct tour passes only once
	 * per instance.
	 */
	protected final HashSet<String> mSet;
	
	public ILSEVRPNLCAcceptanceInitSolutionFull(final InstanceEVRPNLC instance) {
		mInstance = instance;
		mSet = new HashSet<String>();
	}
	
	@Override
	public boolean isAcceptable(final SolutionLSI sol) {
		String key = getKey(sol);
		// HashSet.add returns false for a key already present, which rejects repeated tours.
		return mSet.add(key);
	}

	private String getKey(final SolutionLSI sol) {
		// The cast requires the solution to be a SolutionCouple.
		int[] tour = getTour(((SolutionCouple) sol).getSolution2());
		StringBuilder s = new StringBuilder();
		s.append(tour[0]);
		for (int k = 1; k < tour.length; k++) {
			s.append('_');
			s.append(tour[k]);
		}
		return s.toString();
	}

	private int[] getTour(final SolutionLSSMD sol2) {

		double[][] gravityCenter = computeGravityCenterPerRoute(sol2);
		List<Integer> listRoutes = getRoutesBySweeping(gravityCenter);
		
		//Constructs tour
		int[] tour = new int[mInstance.getNbCustomers()];
		int i = 0;
		for (Integer idx : listRoutes) {
			RouteLS route = sol2.getRoute(idx);
			int end = route.size() - 1;
			// Skips the first and last positions of each route, so only inner nodes enter the
			// tour.
			for (int k = 1; k < end; k++) {
				tour[i] = route.getAtPosition(k);
				i++;
			}
		}
		return tour;
	}
	
	private List<Integer> getRoutesBySweeping(final double[][] gravityCenter) {

		int depotID = mInstance.getDepotID();
		double[][] coordinates = mInstance.getCoordinates();
		double depotX = coordinates[depotID][0];
		double depotY = coordinates[depotID][1];
		int nbRoutes = gravityCenter.length;
		
		ArrayList<Integer> routesIdxList = new ArrayList<>();
		ArrayList<Double> angleList = new ArrayList<>();
		double angle, difx, dify;
		// Clusters number the quadrants counter-clockwise around the depot, from 0 at upper-right
		// to 3 at lower-right, and each adds a base angle of cluster times pi/2.
		for (int i = 0; i < nbRoutes; i++) {
			int cluster;
			//Determine cluster
			if (gravityCenter[i][0] >= depotX) {
				if (gravityCenter[i][1] >= depotY) {
					cluster = 0;
				} else {
					cluster = 3;
				}
			} else {
				if (gravityCenter[i][1] >= depotY) {
					cluster = 1;
				} else {
					cluster = 2;
				}
			}
			angle = (cluster) * Math.PI / 2;
			
			difx = Math.abs(gravityCenter[i][0] - depotX);
			dify = Math.abs(gravityCenter[i][1] - depotY);
			// For a centre at (-1, 2) from the depot, cluster 1 gives tangA = 2, inverted to 0.5,
			// so the angle is pi/2 + atan(0.5), about 2.03 rad, matching the true polar angle. The
			// guard leaves a centre on the depot at angle 0 instead of 0/0.
			if (dify != 0 || cluster == 1) {
				double tangA = dify / difx;
				if (cluster == 1 || cluster == 3) {
					tangA = 1 / tangA;
				}
				angle += Math.atan(tangA);
			}
			
			routesIdxList.add(i);
			angleList.add(angle);
		}
		
		//Sorted list
		List<Integer> listIdx = Utilities.listInteger(0, nbRoutes - 1);
		Collections.sort(listIdx, new Comparator<Integer>() {

			@Override
			public int compare(final Integer id1, final Integer id2) {
				if (angleList.get(id1) < angleList.get(id2)) {
					return -1;
				} else if (angleList.get(id1).doubleValue() == angleList.get(id2).doubleValue()) {
					return 0;
				}
				return 1;
			}
		});
		
		List<Integer> sortedRouteIdxList = new ArrayList<>();
		for (int i = 0; i < nbRoutes; i++) {
			// routesIdxList.get(j) equals j, so this copies the sorted indices.
			sortedRouteIdxList.add(routesIdxList.get(listIdx.get(i)));
		}
		return sortedRouteIdxList;
	}

	private double[][] computeGravityCenterPerRoute(final SolutionLSSMD sol) {
		int nbRoutes = sol.getNbRoutes();
		double[][] gravityCenter = new double[nbRoutes][2];
		double[][] coordinates = mInstance.getCoordinates();
		for (int i = 0; i < nbRoutes; i++) {
			
			RouteLS route = sol.getRoute(i);
			int nbNodesInRoute = route.size();
			
			double sumX = 0;
			double sumY = 0;
			for (int k = 0; k < nbNodesInRoute; k++) {
				int nodeID = route.getAtPosition(k);
				sumX += coordinates[nodeID][0];
				sumY += coordinates[nodeID][1];
			}
			gravityCenter[i][0] = sumX / nbNodesInRoute;
			gravityCenter[i][1] = sumY / nbNodesInRoute;
		}
		return gravityCenter;
	}
}
