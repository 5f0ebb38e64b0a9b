/*
 * Holds one partial route of a labelling search: the node reached, its keyTime and tripTime,
 * charging-station bookkeeping, and a piecewise-linear SoC-over-time curve given by supporting
 * points with per-segment slopes and intercepts. Labels link back through parent, which getPath,
 * getPathFromLastCustomer and getChargingAmounts walk to rebuild the route. dominates and
 * compareTo compare labels. The getSOC and getTime methods evaluate the curve and its inverse by
 * linear scan or binary search.
 */
package evro.evrpnlc.solver.pccm;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class PCCMLabel implements Comparable<PCCMLabel> {

	final int nodeAssociatedWithLabel;
	final double keyTime;
	final double tripTime;
	final int lastVisitedCS;
	final double socAtArrLastCS;
	final double energyConsumedSinceLastCS;
	final double energyLastArc;
	final double timeLastArc;	
	
	/**
	 * Row 0 holds times and row 1 SoC values. Segment k runs from point k to point k+1 and uses
	 * slope[k] and yIntercept[k].
	 */
	final double[][] supportingPoints;
	final double[] slope;
	final double[] yIntercept;
	
	/**
	 * Null on the first label of a route; the path walkers stop there.
	 */
	final PCCMLabel parent;
	
	public PCCMLabel(int nodeAssociatedWithLabel, double departureTime, double tripTime, int lastVisitedCS, double socAtArrLastCS, double energyConsumedSinceLastCS, double[][] supportingPoints, double[] slope, double[] yIntercept, double timeLastArc, double energyLastArc, PCCMLabel parent) {
		
		this.nodeAssociatedWithLabel = nodeAssociatedWithLabel;
		this.keyTime = departureTime;
		this.tripTime = tripTime;
		this.lastVisitedCS = lastVisitedCS;
		this.socAtArrLastCS = socAtArrLastCS;
		this.energyConsumedSinceLastCS = energyConsumedSinceLastCS;
		this.supportingPoints = supportingPoints;
		this.slope = slope;
		this.yIntercept = yIntercept;
		this.timeLastArc = timeLastArc;
		this.energyLastArc = energyLastArc;
		this.parent = parent;
	}
	
	public PCCMLabel(int nodeAssociatedWithLabel, double departureTime, double tripTime, int lastVisitedCS, double socAtArrLastCS, double energyConsumedSinceLastCS, double[][] supportingPoints, double[] slope, double timeLastArc, double energyLastArc, PCCMLabel parent) {
		
		this.nodeAssociatedWithLabel = nodeAssociatedWithLabel;
		this.keyTime = departureTime;
		this.tripTime = tripTime;
		this.lastVisitedCS = lastVisitedCS;
		this.socAtArrLastCS = socAtArrLastCS;
		this.energyConsumedSinceLastCS = energyConsumedSinceLastCS;
		this.supportingPoints = supportingPoints;
		this.slope = slope;
		this.yIntercept = computeYIntercept();
		this.timeLastArc = timeLastArc;
		this.energyLastArc = energyLastArc;
		this.parent = parent;
	}
	
	/**
	 * Makes line k pass through point k: b = y - a*x, e.g. point (10, 0.2) with slope 0.05 gives
	 * 0.2 - 0.5 = -0.3. A null slope array leaves the intercepts null.
	 */
	private double[] computeYIntercept() {
		
		double[] yIntercept = null;
		
		if ( slope == null ) return yIntercept;

		final int nbSegments = slope.length;
		yIntercept = new double[nbSegments];
		for ( int k = 0; k < nbSegments; ++k ) {
			yIntercept[k] = supportingPoints[1][k] - slope[k]*supportingPoints[0][k];
		}
		return yIntercept;
	}
	
	/**
	 * True only if this label is no slower and its curve is nowhere below the other's: its last
	 * SoC is at least as high, each own point lies on or above the other curve, and each of the
	 * other's points lies on or below this curve. Times before a label's tripTime evaluate to
	 * -Double.MAX_VALUE, so they never beat a real SoC.
	 */
	public boolean dominates(PCCMLabel label) {

		// Check if all points of label have an SoC <= than the ones of this label 
		// In addition, check also if all the points of this label have an SoC greater than the ones of label.
		// If the SoC values of one point from label (resp. this label) is greater than one of this label (resp. label), then return false.
		
		if ( this.tripTime > label.tripTime ) return false;
		
		final int nbPoints = supportingPoints[0].length;
		final int nbPointsLabel = label.supportingPoints[0].length;
		
		if ( supportingPoints[1][nbPoints-1] < label.supportingPoints[1][nbPointsLabel-1] )
			return false;
		
		double socLabel,soc;
		
		for ( int k = 0; k < nbPoints; ++k ) {
			socLabel = label.getSOCDichotomic(supportingPoints[0][k]);
			if ( supportingPoints[1][k] < socLabel )
				return false;
		}
		
		for ( int k = 0; k < nbPointsLabel; ++k ) {
			soc = getSOCDichotomic(label.supportingPoints[0][k]);
			if ( soc < label.supportingPoints[1][k] )
				return false;
		}

		return true;
	}
	
	/**
	 * Before tripTime the charge counts as unreachable, and after the last point it stays flat.
	 * Otherwise the scan stops at the first point later than time and evaluates the segment ending
	 * there.
	 */
	public double getSOC(double time) {
		
		if ( time < tripTime ) return -Double.MAX_VALUE;
		
		int nbPoints = this.getNbSupportingPoints();
		
		int k = 0;
		while(k < nbPoints && time >= supportingPoints[0][k] )
			k++;

		if ( k == nbPoints )
			{
			return supportingPoints[1][nbPoints-1];
			}
		else {
			double soc = slope[k-1]*time + yIntercept[k-1];
			return soc;
		}		
	}

	/**
	 * Binary search keeping times[low] < time <= times[high] until the two indices are adjacent,
	 * then evaluates segment low. Example with times [0, 2, 5, 9] and time 6: mid 1 sets low to 1,
	 * mid 2 sets low to 2, and the loop stops with high 3, so segment 2 is used.
	 */
	public double getSOCDichotomic(double time) {
		
		if ( time < tripTime ) return -Double.MAX_VALUE;
		
		int nbPoints = this.getNbSupportingPoints();
		
		if ( time >= supportingPoints[0][nbPoints-1] ) return supportingPoints[1][nbPoints-1];

		int low = 0, high = nbPoints-1, mid;

		while (low+1 < high) {

			mid = (low + high) / 2;
			if ( supportingPoints[0][mid] < time ) {
				low = mid;
			}
			else if ( supportingPoints[0][mid] >= time ) high = mid;
		}
		
		double soc = slope[low]*time + yIntercept[low];
		return soc;		
	}

	/**
	 * Inverse of getSOC. An SoC at or below the first point maps to the first time, and one above
	 * the last point gives Double.MAX_VALUE. Any other value is solved on the first segment whose
	 * end SoC is at least soc, which needs SoC rising along the points so that the slope is
	 * nonzero.
	 */
	public double getTime(double soc) {

		if ( soc <= supportingPoints[1][0] )
				return supportingPoints[0][0];
		else {
			
			int nbPoints = this.getNbSupportingPoints();
			if ( soc > supportingPoints[1][nbPoints-1] ) {
				return Double.MAX_VALUE;
			} else {
				int k = 0;
				while ( k < nbPoints && soc > supportingPoints[1][k] )
					k++;
				
				double time = (soc - yIntercept[k-1]) / slope[k-1];
				return time;
			}
		}
	}
	
	/**
	 * Same result as getTime, found by binary search on the SoC row with soc[low] < soc <=
	 * soc[high].
	 */
	public double getTimeDichotomic(double soc) {

		if ( soc <= supportingPoints[1][0] )
				return supportingPoints[0][0];
		else {
			
			int nbPoints = this.getNbSupportingPoints();
			if ( soc > supportingPoints[1][nbPoints-1] ) return Double.MAX_VALUE;

			int low = 0, high = nbPoints-1, mid;

			while (low + 1 < high) {

				mid = (low + high) / 2;
				if ( supportingPoints[1][mid] < soc ) {
					low = mid;
				}
				else if ( supportingPoints[1][mid] >= soc ) {
					high = mid;
				}
			}
			
			double time = (soc - yIntercept[low]) / slope[low];
			return time;
		}
	}

	public double[][] getSupportingPoints() {
		return supportingPoints;
	}
	
	public double getFirstSupportingPointTime() {
		return supportingPoints[0][0];
	}
	
	public double getFirstSupportingPointSoC() {
		return supportingPoints[1][0];
	}
	
	public double getLastSupportingPointTime() {
		return supportingPoints[0][supportingPoints[0].length-1];
	}
	
	public double getLastSupportingPointSoC() {
		return supportingPoints[1][supportingPoints[0].length-1];
	}
	
	/**
	 * keyTime ascending, ties broken by the higher first-point SoC first.
	 */
	public int compareTo(PCCMLabel other) {
		if ( this.keyTime < other.keyTime ) return -1;
		if ( this.keyTime > other.keyTime ) return 1;
		else return (int) Math.signum(other.supportingPoints[1][0] - this.supportingPoints[1][0]);
	}

	public int getNbSupportingPoints() {
		return supportingPoints[0].length;
	}
	
	public String toString() {
		
		StringBuilder s = new StringBuilder();
		
		// Useful information
		
		s.append("---- Label for node " + nodeAssociatedWithLabel + "\n");
		s.append("keyTime = " + keyTime + "\t tripTime = " + tripTime + "\n");
		s.append("timeLastArc = " + timeLastArc + "\t energyLastArc = " + energyLastArc + "\n");
		s.append("lastVisitedCS = " + lastVisitedCS + "\t" );
		s.append("socAtArrLastCS = " + socAtArrLastCS + "\n");
		s.append("energyConsumedSinceLastCS = " + energyConsumedSinceLastCS + "\n");
		
		// Supporting points
		
		s.append("Supporting points \n");
		s.append(Arrays.toString(supportingPoints[0]) + "\n");
		s.append(Arrays.toString(supportingPoints[1]) + "\n");
		
		if (slope != null) {
			s.append("Slope + Intercept\n");
			s.append(Arrays.toString(slope) + "\n");
			s.append(Arrays.toString(yIntercept) + "\n");
		}
		
		// Path
		
		s.append("Path\n");
		s.append(getPath());
		
		return s.toString();
	}

	
	/**
	 * Prepends each node while walking to the root, so the list runs from the first node to this
	 * label's node.
	 */
	public List<Integer> getPath() {
		
		LinkedList<Integer> path = new LinkedList<Integer>();

		PCCMLabel currentParent = this;
		do {
			path.offerFirst(currentParent.nodeAssociatedWithLabel);
			currentParent = currentParent.parent;
		} while(currentParent != null);

		return path;
	}

	/**
	 * Collects, first to last, the nodes of the trailing labels that share this label's
	 * lastVisitedCS, stopping at a parent whose value differs or is -1. A value of -1 on this
	 * label gives an empty list.
	 */
	public List<Integer> getPathFromLastCustomer() {
		
		LinkedList<Integer> path = new LinkedList<Integer>();
		
		if ( lastVisitedCS == -1 ) return path;
		
		int nextLastVisitedCS = lastVisitedCS;
		int currentLastVisitedCS = lastVisitedCS;

		PCCMLabel currentParent = this;
		do {
			nextLastVisitedCS = currentParent.lastVisitedCS;	
			path.offerFirst(currentParent.nodeAssociatedWithLabel);
			currentParent = currentParent.parent;
			currentLastVisitedCS = currentParent.lastVisitedCS;
		} while(    currentParent != null 
				 && currentLastVisitedCS != -1
				 && currentLastVisitedCS != nextLastVisitedCS );

		return path;
	}

	public int getLastParent() {
		
		return parent.nodeAssociatedWithLabel;
	}

	/**
	 * Each amount is energyConsumedSinceLastCS + first-point SoC - socAtArrLastCS of one label,
	 * e.g. 0.3 + 0.5 - 0.2 = 0.6, and -1 means no station, giving an empty list. The first amount
	 * comes from this label. The loop then walks back over runs of ancestors sharing a
	 * lastVisitedCS, keeps the amount of each run's earliest label, and prepends it when the
	 * preceding run has a station, so the list ends earliest first.
	 */
	public List<Double> getChargingAmounts() {

		LinkedList<Double> chargingAmounts = new LinkedList<Double>();
		
		if ( lastVisitedCS == -1 ) return chargingAmounts;

		double chargingAmount = energyConsumedSinceLastCS + getFirstSupportingPointSoC() - socAtArrLastCS;
		chargingAmounts.offerFirst(chargingAmount);

		PCCMLabel currentLabel = this;
		do {
			
			int savedLastVisitedCS = currentLabel.lastVisitedCS;
			
			do {
				chargingAmount = currentLabel.energyConsumedSinceLastCS + currentLabel.getFirstSupportingPointSoC() - currentLabel.socAtArrLastCS;
				currentLabel = currentLabel.parent;
			} while(currentLabel.lastVisitedCS == savedLastVisitedCS);
			
			if ( currentLabel.lastVisitedCS != -1 )
				chargingAmounts.offerFirst(chargingAmount);

		} while( currentLabel.lastVisitedCS != -1 );

		return chargingAmounts;		
	}
}
