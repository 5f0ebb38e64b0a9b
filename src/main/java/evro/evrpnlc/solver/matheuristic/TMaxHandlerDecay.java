/*
 * Extends TMaxHandler so the returned limit shrinks geometrically on each decreaseTMax call, never
 * below a fixed floor, and resetTMax restores the inherited base value mTMax. It also records how
 * many decreases happened and the lowest limit reached.
 */
package evro.evrpnlc.solver.matheuristic;

import evro.evrpnlc.solver.lsSMD.utilities.TMaxHandler;

public class TMaxHandlerDecay extends TMaxHandler {
	private final double mTMaxMIN;
	private final double mDecay;
	private double mTMaxCurrent;

	private int nbTimes;
	private double tMaxMin;
	
	public TMaxHandlerDecay(double tMax, double minTMax, double decay) {
		super(tMax);
		mTMaxMIN = minTMax;
		mDecay = decay;
		mTMaxCurrent = tMax;

		this.nbTimes = 0;
		this.tMaxMin = tMax;
	}
	
	@Override public double getTMax() {
		return mTMaxCurrent;
	}
	
	public void decreaseTMax() {
		// E.g. current 10, decay 0.5, floor 3: one call gives 5, the next gives max(3, 2.5) = 3.
		mTMaxCurrent = Math.max(mTMaxMIN, mTMaxCurrent*mDecay);
		this.nbTimes += 1;
		if (mTMaxCurrent < this.tMaxMin) {
			this.tMaxMin = mTMaxCurrent;
		}
	}

	public boolean resetTMax() {
		// Returns whether the limit changed; the decrease count and tMaxMin are kept.
		if (mTMaxCurrent != mTMax) {
			mTMaxCurrent = mTMax;
			return true;
		} else {
			return false;
		}
	}

	public int getNbTimesDecrease() {
		return this.nbTimes;
	}

	public double getTMaxMin() {
		return this.tMaxMin;
	}
}
