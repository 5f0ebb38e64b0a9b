/*
 * Base for generator factories that share one central generator per factory. The generator stays
 * null until a subclass's initCentralGenerator sets it.
 */
package evro.evrpnlc.utilities.randomGenerator;

public abstract class IRndGenFactory {
	
	protected RandomGenerator centralGenerator = null;
	
	public RandomGenerator getCentralGenerator() {
		return centralGenerator;
	}

	public abstract RandomGenerator newRndGen();

	public abstract RandomGenerator newRndGenWithSeed(long seed);

	protected abstract void initCentralGenerator(long seed);
}
