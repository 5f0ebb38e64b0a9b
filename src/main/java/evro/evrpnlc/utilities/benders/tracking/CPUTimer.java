package evro.evrpnlc.utilities.benders.tracking;

import evro.evrpnlc.utilities.Timer;

/**
 * Timer of the Benders tracking metrics.
 */
public class CPUTimer extends Timer {

	/**
	 * @return the time measured, in seconds with three decimals
	 */
	public String getTimeString() {
		return getTimeString(3, true, true);
	}
}
