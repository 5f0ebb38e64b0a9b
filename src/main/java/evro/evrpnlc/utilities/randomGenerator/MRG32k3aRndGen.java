/*
 * Wraps the SSJ MRG32k3a generator behind RandomGenerator. Each constructor seeds java.util.Random
 * with a long and turns six of its draws into the generator's seed components: the first three are
 * reduced modulo 4294967087 and the last three modulo 4294944443. The long seed is kept so getSeed
 * can report it.
 */
package evro.evrpnlc.utilities.randomGenerator;

import java.util.Random;

import umontreal.iro.lecuyer.rng.MRG32k3a;

public class MRG32k3aRndGen implements RandomGenerator {

	private MRG32k3a rndGen;
	private long mSeed;

	protected MRG32k3aRndGen() {
		this.rndGen = new MRG32k3a();

		mSeed = System.currentTimeMillis() % 4294967087L;
		Random r = new Random(mSeed);
		long[] rndSeeds = new long[6];
		for (int i=0; i<rndSeeds.length; ++i) {
			// floorMod keeps each component non-negative even when nextLong returns a negative
			// value.
			rndSeeds[i] = Math.floorMod(r.nextLong(), i < 3 ? 4294967087L : 4294944443L);
		}
		r = null;
		rndGen.setSeed(rndSeeds);
	}

	protected MRG32k3aRndGen(long seed) {
		mSeed = seed;
		this.rndGen = new MRG32k3a();
		Random r = new Random(seed);
		long[] rndSeeds = new long[6];
		for (int i=0; i<rndSeeds.length; ++i) {
			if (i<3) {
				rndSeeds[i] = Math.floorMod(r.nextLong() + i, 4294967087L);
			}
			else {
				rndSeeds[i] = Math.floorMod(r.nextLong() + i, 4294944443L);
			}
		}
		r = null;
		rndGen.setSeed(rndSeeds);
	}

	@Override
	public double nextDouble() {
		return rndGen.nextDouble();
	}

	@Override
	public double nextDouble(double min, double max) {
		// Scales a draw from (0,1) linearly, so min 2, max 6 and a draw of 0.25 give 3.
		return min + (max-min) * nextDouble();
	}

	@Override
	public int nextInt(int min, int max) {
		return rndGen.nextInt(min, max);
	}

	@Override
	public long getSeed() {	
		return mSeed;
	}

	@Override
	public void nextArrayOfInt(int min, int max, int[] array, int startIndex,
			int endIndex) {
        // The arguments are checked here before delegating; endIndex is exclusive.
        if (array == null)
            throw new IllegalArgumentException("Array can't be null");
        if (!(startIndex < endIndex))
            throw new IllegalArgumentException(startIndex + ">" + endIndex);			
		rndGen.nextArrayOfInt(min, max, array, startIndex, endIndex);
	}

	@Override
	public long nextLong() {	
		// 32 random bits from each of two draws
		return ((long) (rndGen.nextDouble() * 4294967296.0) << 32) | (long) (rndGen.nextDouble() * 4294967296.0);
	}
}
