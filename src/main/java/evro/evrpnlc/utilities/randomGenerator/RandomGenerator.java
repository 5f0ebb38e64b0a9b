package evro.evrpnlc.utilities.randomGenerator;

/**
 * This class represents the functions needed for a random generator
 * In addition, a seed can be initialized and retrieved.
 * 
 * @see DefaultRndGen, MRG32k3aRndGen
 */
public interface RandomGenerator {

	/**
	 * Generates a random double within ]0.0; 1.0[
	 * @return random double
	 */
	public double nextDouble();

	/**
	 * Generates a random double within ]min; max[
	 * @param min minimum value
	 * @param max maximum value
	 * @return double within the specified range
	 */
	public double nextDouble(double min, double max);

	/**
	 * Generates a random long
	 * @return long
	 */
	public abstract long nextLong();

	/**
	 * Generates a new integer within [min; max]
	 * @param min minimum value of the random integer 
	 * @param max maximum value of the random integer
	 * @return random int 
	 */
	public int nextInt(int min, int max);

	/**
	 * Fills an array with random integers
	 * 
	 * @param min lowest value in array
	 * @param max highest value in array
	 * @param array integer array to fill
	 * @param startIndex first index in array to fill
	 * @param endIndex index after the last one to fill
	 * 
	 * @throws IllegalArgumentException
	 *             if <code>array</code> is set to <code>null</code> <br>
	 *             or if <code>startIndex</code> is bigger or equals to <code>endIndex</code>
	 */
	public void nextArrayOfInt(int min, int max, int[] array, int startIndex, int endIndex);

	/**
	 * Gets the seed of the generator
	 * @return long representing seed
	 */
	public long getSeed();
}
