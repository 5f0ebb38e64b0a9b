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
			rndSeeds[i] = r.nextLong() %  4294967087L;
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
				rndSeeds[i] = r.nextLong() %  4294967087L + i;
			}
			else {
				rndSeeds[i] = r.nextLong() %  4294944443L + i;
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
        if (array == null)
            throw new IllegalArgumentException("Array can't be null");
        if (!(startIndex < endIndex))
            throw new IllegalArgumentException(startIndex + ">" + endIndex);			
		rndGen.nextArrayOfInt(min, max, array, startIndex, endIndex);
	}

	@Override
	public long nextLong() {	
		return Double.doubleToRawLongBits(rndGen.nextDouble());
	}
}
