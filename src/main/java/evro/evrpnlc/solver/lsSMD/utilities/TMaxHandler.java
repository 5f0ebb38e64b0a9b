/*
 * Holds one double fixed at construction, readable by subclasses and callers.
 */
package evro.evrpnlc.solver.lsSMD.utilities;

public class TMaxHandler {

	protected final double mTMax;
	
	public TMaxHandler(final double tMax) {
		mTMax = tMax;
	}
	
	public double getTMax() {
		return mTMax;
	}
}
