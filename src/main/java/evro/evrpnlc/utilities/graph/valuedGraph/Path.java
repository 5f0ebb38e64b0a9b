/*
 * Pairs a fixed total weight with a vertex sequence that callers build up from either end, and
 * prints both.
 */
package evro.evrpnlc.utilities.graph.valuedGraph;

import java.util.LinkedList;

public class Path {
	
	private final double mWeight;
	private final LinkedList<Integer> mPath = new LinkedList<>();

	public Path(double weight) {		
		mWeight = weight;		
	}

	public double getWeigth() {
		return mWeight;
	}
	
	/**
	 * Returns the internal list itself, so changes made through it alter this path.
	 */
	public LinkedList<Integer> getPath() {
		return mPath;
	}
	
	public void addFirst(int id) {
		mPath.addFirst(id);
	}
	
	public void addLast(int id) {
		mPath.addLast(id);
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(new StringBuilder("Weight = ").append(mWeight).append("\n").toString());
		s.append(new StringBuilder("Path = ").append(mPath).toString());
		return s.toString();
	}

}
