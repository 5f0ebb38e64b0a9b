package evro.evrpnlc.utilities;

/**
 * Stopwatch measuring elapsed time, that can be paused and resumed.
 */
public class Timer {

	/** Time accumulated before the last resume (ns) */
	private long mElapsed = 0;

	/** Moment of the last start or resume, -1 while not running (ns) */
	private long mRunningSince = -1;

	/** Whether the timer has been started */
	private boolean mStarted = false;

	/**
	 * Starts the timer from zero.
	 */
	public void start() {
		mElapsed = 0;
		mStarted = true;
		mRunningSince = System.nanoTime();
	}

	/**
	 * Pauses the timer, keeping the time measured so far.
	 */
	public void pause() {
		if (mRunningSince >= 0) {
			mElapsed += System.nanoTime() - mRunningSince;
			mRunningSince = -1;
		}
	}

	/**
	 * Resumes a paused timer.
	 */
	public void resume() {
		if (mRunningSince < 0) {
			mRunningSince = System.nanoTime();
		}
	}

	/**
	 * Stops the timer; the time measured stays readable.
	 */
	public void stop() {
		pause();
	}

	/**
	 * Sets the timer back to its state before start.
	 */
	public void reset() {
		mElapsed = 0;
		mRunningSince = -1;
		mStarted = false;
	}

	/**
	 * @return whether the timer has been started
	 */
	public boolean isStarted() {
		return mStarted;
	}

	/**
	 * @return the time measured (ns)
	 */
	public long readTime() {
		return mRunningSince < 0 ? mElapsed : mElapsed + System.nanoTime() - mRunningSince;
	}

	/**
	 * @return the time measured (ms)
	 */
	public double readTimeMS() {
		return readTime() / 1e6;
	}

	/**
	 * @return the time measured (s)
	 */
	public double readTimeS() {
		return readTime() / 1e9;
	}

	/**
	 * @param decimals the number of decimals printed
	 * @param inSeconds true for seconds, false for milliseconds
	 * @param withUnit whether the unit follows the value
	 * @return the time measured as a string
	 */
	public String getTimeString(int decimals, boolean inSeconds, boolean withUnit) {
		final String value = String.format("%." + decimals + "f", inSeconds ? readTimeS() : readTimeMS());
		return withUnit ? value + (inSeconds ? " s" : " ms") : value;
	}
}
