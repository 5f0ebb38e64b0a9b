package evro.evrpnlc.utilities.randomGenerator;

/**
 * Gives the generator factory used by the program.
 */
public class RandomGeneratorFactory {

	private static final IRndGenFactory FACTORY = new MRG32k3aRndGenFactory();

	/**
	 * @return the factory of MRG32k3a generators
	 */
	public static IRndGenFactory getFactory() {
		return FACTORY;
	}
}
