/*
 * Makes MRG32k3aRndGen instances, either from an explicit seed or through the no-argument
 * constructor. The central generator is set only once; a second initCentralGenerator call throws.
 */
package evro.evrpnlc.utilities.randomGenerator;

/**
 * Factory for generating Generator based on MRG32k3a Algorithm
 * 
 * @see MRG32k3aRndGen, MRG32k3a
 */
public class MRG32k3aRndGenFactory extends IRndGenFactory {

	/**
	 * Constructor
	 */
	protected MRG32k3aRndGenFactory(){}

	@Override
	public RandomGenerator newRndGenWithSeed(long seed) {
		return new MRG32k3aRndGen(seed);
	}

	@Override
	public RandomGenerator newRndGen() {
		// Unlike the default factory, no seed is drawn from the central generator here, so this
		// works before initCentralGenerator has been called.
		return new MRG32k3aRndGen();
	};

	@Override
	public void initCentralGenerator(long seed) {
		if(centralGenerator != null) {
			throw new IllegalStateException("The central generator is already initialized");
		}
		centralGenerator = new MRG32k3aRndGen(seed);
	}
}
