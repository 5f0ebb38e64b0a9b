/*
 * Makes DefaultRndGen instances. Unseeded generators take their seed from the central generator,
 * so initCentralGenerator must run before newRndGen. The central generator can be set only once.
 */
package evro.evrpnlc.utilities.randomGenerator;

/**
 * Generator factory returning standard generators
 * 
 * @see DefaultRndGen, Random
 */
public class DefaultRndGenFactory extends IRndGenFactory {

	/**
	 * Constructor
	 */
	protected DefaultRndGenFactory() {
	}

	@Override
	public RandomGenerator newRndGen() {
		// The seed is drawn from 0 to Integer.MAX_VALUE-1, both inclusive.
		return new DefaultRndGen(centralGenerator.nextInt(0, (Integer.MAX_VALUE - 1)));
	}

	@Override
	public RandomGenerator newRndGenWithSeed(long seed) {
		return new DefaultRndGen(seed);
	}

	@Override
	public void initCentralGenerator(long seed) {
		if(centralGenerator != null) {
			throw new IllegalStateException("The central generator is already initialized");
		}
		centralGenerator = new DefaultRndGen(seed);
	}
}
