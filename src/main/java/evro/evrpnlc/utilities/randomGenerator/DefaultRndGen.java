/*
 * Wraps java.util.Random with a stored seed, so the same seed replays the same sequence. Every
 * bounded method builds on nextDouble or nextInt.
 */
package evro.evrpnlc.utilities.randomGenerator;

import java.util.Random;

public class DefaultRndGen implements RandomGenerator {
	
	private Random rndGen;
	private long mSeed;
	
	protected DefaultRndGen() {
		mSeed = 12345;
		this.rndGen = new Random(mSeed);
	}

	protected DefaultRndGen(long seed) {
		mSeed = seed;
		this.rndGen = new Random(seed);
	}

	@Override
	public double nextDouble() {
		double rnd;
		// Values of exactly 0.0 are drawn again, so the result lies strictly between 0 and 1.
		do {
			rnd = this.rndGen.nextDouble();
		} while (rnd == 0.0 || rnd == 1.0);

		return rnd;
	}

	@Override
	public int nextInt(int min, int max) {
		// Both bounds are inclusive: min 2 and max 5 give nextInt(4), which yields 0 to 3, so the
		// result is 2 to 5. max below min makes the bound non-positive, and Random then throws.
		return min + rndGen.nextInt(max - min + 1);
	}

	@Override
	public long getSeed() {
		return mSeed;
	}

	@Override
	public void nextArrayOfInt(int min, int max, int[] array, int startIndex,
			int endIndex) {
        if (array == null)
            throw new IllegalArgumentException("Array can't be null");
        if (!(startIndex < endIndex))
            throw new IllegalArgumentException(startIndex + ">" + endIndex);			

        // endIndex is exclusive, so only slots startIndex to endIndex-1 are filled.
        for (int k=startIndex; k< endIndex; k++) {
        	array[k]=nextInt(min, max);	
        }
	}

	@Override
	public double nextDouble(double min, double max) {	
		return min + (max - min) * nextDouble();
	}

	@Override
	public long nextLong() {
		return rndGen.nextLong();
	}
}
