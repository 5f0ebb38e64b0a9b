/*
 * Mutable int counter that starts at zero and rises by one per incrementCounter call.
 */
package evro.evrpnlc.solver.lsSMD.utilities;

public class IterationCounter {

	private int mIt;

	public IterationCounter() {
		this.mIt = 0;
	}

	public void incrementCounter() {
		mIt++;
	}
	
	public int getIteration() {
		return mIt;
	}

}
