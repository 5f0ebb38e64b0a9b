/*
 * Checks that the rounding helpers keep values that already have the requested decimals, and that
 * two generators built with the same seed give the same stream of longs with about half of them
 * negative.
 */
package evro.evrpnlc.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import evro.evrpnlc.utilities.randomGenerator.RandomGenerator;
import evro.evrpnlc.utilities.randomGenerator.RandomGeneratorFactory;

/**
 * The rounding of the capacity checks and the random numbers of the local search.
 */
class UtilitiesTest {

	@Test
	void valuesWithTheKeptDecimalsAreNotCut() {
		// 0.29 * 100 is 28.999999999999996 in binary floating point, so a naive floor would give
		// 0.28.
		assertEquals(0.29, Maths.floor(0.29, 2));
		// -1.15 * 100 is -114.99999999999999, so cutting without care would give -1.14.
		assertEquals(-1.15, Maths.truncate(-1.15, 2));
	}

	@Test
	void seededGeneratorsRepeatTheirStreamOfLongsSpreadOverTheirRange() {
		final RandomGenerator first = RandomGeneratorFactory.getFactory().newRndGenWithSeed(7);
		final RandomGenerator second = RandomGeneratorFactory.getFactory().newRndGenWithSeed(7);
		int negative = 0;
		for (int i = 0; i < 200; i++) {
			final long value = first.nextLong();
			assertEquals(value, second.nextLong());
			negative += value < 0 ? 1 : 0;
		}
		// For longs spread over their whole range, about 100 of 200 should be negative; the band
		// 50 to 150 allows for chance.
		assertTrue(negative > 50 && negative < 150, negative + " negative values of 200");
	}
}
