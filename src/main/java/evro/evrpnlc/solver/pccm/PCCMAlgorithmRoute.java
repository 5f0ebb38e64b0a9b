/*
 * Reads the outcome of the label search stored by PCCMAlgorithmA at the arrival node. The
 * constructor keeps the bound arrays in inherited fields. getOptimizedRoute, getOF and
 * hasFoundSolution all inspect arraySetLabels[nodeLocalIDArr], so they are meaningful only after
 * that set has been filled, and each treats the label at index 0 as the solution.
 */
package evro.evrpnlc.solver.pccm;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.NodeType;
import evro.evrpnlc.data.RouteArray;

import java.util.Comparator;
import java.util.List;

public class PCCMAlgorithmRoute extends PCCMAlgorithmA {
	
	/**
	 * Orders labels by keyTime ascending and breaks ties by first-point SoC ascending; the signum
	 * cast turns the difference into -1, 0 or 1, e.g. 0.4 vs 0.7 gives -1. PCCMLabel.compareTo
	 * breaks the same tie the other way.
	 */
	static class PCCMLabelSort implements Comparator<PCCMLabel> {

		public int compare(PCCMLabel labelToTest1, PCCMLabel labelToTest2) {
			
			if ( labelToTest1.keyTime < labelToTest2.keyTime ) return -1;
			if ( labelToTest1.keyTime > labelToTest2.keyTime ) return 1;
			else return (int) Math.signum(labelToTest1.supportingPoints[1][0] - labelToTest2.supportingPoints[1][0]);
		}
	}
	public PCCMAlgorithmRoute(InstanceEVRPNLC instance, double maxSlope, double initSoC, Node[] nodes, List<Integer>[] adjacencyList, int nodeLocalIDDep, int nodeLocalIDArr, double[] lbTimeToEndArray, double[] lbEnergyToEndArray, double[] lbTimeChargeToEndArray, double[] ubDepTimeArray, double[] lbArrEnergyArray, double[] ubDepEnergyArray) {
		
		super(instance, initSoC, nodes, adjacencyList, nodeLocalIDDep, nodeLocalIDArr, maxSlope);
		
		// The arrays are stored by reference, so later changes made by the caller are visible
		// here.
		this.lbTimeToEndArray = lbTimeToEndArray;
		this.lbEnergyToEndArray = lbEnergyToEndArray;
		this.lbTimeChargeToEndArray = lbTimeChargeToEndArray;
		this.ubDepTimeArray = ubDepTimeArray;
		this.lbArrEnergyArray = lbArrEnergyArray;
		this.ubDepEnergyArray = ubDepEnergyArray;
	}
	
	public RouteArray getOptimizedRoute() {
		
		// Check if a solution exists

		final int nbNonDominatedLabels = arraySetLabels[nodeLocalIDArr].size();
		if ( nbNonDominatedLabels == 0 ) {
			return null;
		} else {
			
			// Extract the best solution and set all the necessary information to return a RouteArray objet
			
			RouteArray route = new RouteArray();
			
			PCCMLabel nonDominatedLabel = arraySetLabels[nodeLocalIDArr].get(0);
			List<Integer> path = nonDominatedLabel.getPath();
			List<Double> chargingAmounts = nonDominatedLabel.getChargingAmounts();
			
			List<Node> pathNode = convertPathToNode(path);
			// idxC consumes the charging amounts in step with the charging-station nodes of the
			// path, earliest first, as getChargingAmounts lists them.
			int idxC = 0;
			for ( Node node : pathNode ) {
				if ( node.getType() == NodeType.CHARGING_STATION ) {
					route.insert(node.getID(), 0.0, chargingAmounts.get(idxC));
					idxC++;
				} else {
					route.insert(node.getID(), 0.0, 0.0);
				}
			}
			
			return route;
		}
	}
	
	public double getOF() {

		// Check if a solution exists

		final int nbNonDominatedLabels = arraySetLabels[nodeLocalIDArr].size();
		if ( nbNonDominatedLabels == 0 ) {
			// Double.MAX_VALUE marks that no label reached the arrival node, matching the null
			// from getOptimizedRoute.
			return Double.MAX_VALUE;
		} else {
			
			PCCMLabel nonDominatedLabel = arraySetLabels[nodeLocalIDArr].get(0);
			return nonDominatedLabel.keyTime;
		}
	}
	
	public boolean hasFoundSolution() {
		if ( arraySetLabels[nodeLocalIDArr].size() > 0 ) {
			return true;
		}
		return false;
	}

}
