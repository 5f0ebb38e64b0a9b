package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class SMDDepotHandler {
	
	private static final boolean DISPLAY = false;
	
	private final int mNbCustomers;
	private final int mNbDepots;
	
	private final SortedSet<Integer> mSetNonActiveDepots;
	private final SortedSet<DepotAction> mRemovedDepots;
	
	/**
	 * Represents an action performed on a depot at a given iteration.
	 */
	public class DepotAction {
		final int depotID;
		final int iteration;
		
		public DepotAction(int depotID, int iteration) {
			this.depotID = depotID;
			this.iteration = iteration;
		}
		
		@Override
		public String toString() {
			return "(D" + this.depotID + "," + this.iteration + ")";
		}
	}
	
	/**
	 * Comparator of DepotAction.
	 */
	class DepotComparator implements Comparator<DepotAction> {
		@Override
		public int compare(DepotAction i, DepotAction j) {
			// comparison of iteration in reverse order
			int v = j.iteration - i.iteration;
			if (v != 0) {
				return v;
			}
			// comparison of the depot ID
			return i.depotID - j.depotID;
		}
	}

	/**
	 * Constructor.
	 */
	public SMDDepotHandler(int nbCustomers, int nbDepots, int nbActiveDepots) {
		this.mNbCustomers = nbCustomers;
		this.mNbDepots = nbDepots;
		this.mSetNonActiveDepots = new TreeSet<Integer>();
		for (int d=nbActiveDepots;d<nbDepots;++d) {
			this.mSetNonActiveDepots.add(nbCustomers+d);
		}
		this.mRemovedDepots = new TreeSet<DepotAction>(new DepotComparator());
	}

	/**
	 * Return the number of active depots.
	 */
	public int getNbActiveDepots() {
		return this.mNbDepots - this.mSetNonActiveDepots.size();
	}

	/**
	 * Sets the non-active depots to the depots missing from setActiveDepots and
	 * records the newly removed ones at the given iteration.
	 */
	public void modify(Set<Integer> setActiveDepots, int iteration) {
		this.mRemovedDepots.clear();
		List<Integer> listNonActiveDepot = new ArrayList<Integer>();
		for (int d=this.mNbCustomers;d<this.mNbCustomers+this.mNbDepots;++d) {
			if (!setActiveDepots.contains(d)) {
				listNonActiveDepot.add(d);
				if (!this.mSetNonActiveDepots.contains(d)) {
					if (!this.mRemovedDepots.add(new DepotAction(d,iteration))) {
						throw new IllegalStateException();
					}
				}
			}
		}
		this.mSetNonActiveDepots.clear();
		for (Integer depotID : listNonActiveDepot) {
			this.mSetNonActiveDepots.add(depotID);
		}
	}

	/**
	 * Return the number of customers.
	 */
	public int getN() {
		return this.mNbCustomers;
	}
	
	/**
	 * Return the number of depots.
	 */
	public int getM() {
		return this.mNbDepots;
	}
	
	/**
	 * Return the total number of nodes.
	 */
	public int getNbNodes() {
		return getN() + getM();
	}
	
	/**
	 * Gets the list of the depots.
	 */
	public List<Integer> getListDepots() {
		List<Integer> listDepots = new ArrayList<Integer>();
		for (int d=this.mNbCustomers;d<this.mNbCustomers+this.mNbDepots;++d) {
			listDepots.add(d);
		}
		return listDepots;
	}

	/**
	 * Returns true if the depot d is active, i.e. considered in the current heuristic.
	 */
	public boolean isActive(int d) {
		return !this.mSetNonActiveDepots.contains(d);
	}
	
	/**
	 * Checks that the depot d is active; throws an exception otherwise.
	 */
	public void activate(int d, int iteration) {
		if (this.mSetNonActiveDepots.contains(d)) {
			System.out.println("d = " + d);
			System.out.println(this.mSetNonActiveDepots);
			throw new IllegalStateException();
		}
	}

	/**
	 * Disactivate the depot d (i.e. there is no route starting from this depot)
	 * at a specific iteration.
	 */
	public void disactivate(int d, int iteration) {
		if (!this.mSetNonActiveDepots.add(d)) {
			System.out.println("d = " + d);
			System.out.println(this.mSetNonActiveDepots);
			throw new IllegalStateException();
		}
		DepotAction action = new DepotAction(d, iteration);
		this.mRemovedDepots.add(action);
	}
	
	/**
	 * Returns an available depot.
	 */
	public int getAvailableDepot() {
		int depotID = this.mSetNonActiveDepots.first();
		this.mSetNonActiveDepots.remove(depotID);
		return depotID;
	}

	/**
	 * Displays the available depots.
	 */
	public void displayAvailableDepots() {
		System.out.println("Available depots -> " + this.mSetNonActiveDepots);
	}
	
	/**
	 * Returns the set of available depots.
	 */
	public SortedSet<Integer> getAvailableDepots() {
		return this.mSetNonActiveDepots;
	}

	/**
	 * Returns the nodes corresponding to removed depots during the iteration of number greater or equal to
	 * iteration.
	 */
	public List<Integer> getRemovedDepotNodes(int iteration) {
		List<Integer> list = new ArrayList<Integer>(2);
		Iterator<DepotAction> it = this.mRemovedDepots.iterator();
		while (it.hasNext()) {
			DepotAction action = it.next();
			if (action.iteration < iteration)
				break;
			list.add(action.depotID);
		}
		return list;
	}
}
