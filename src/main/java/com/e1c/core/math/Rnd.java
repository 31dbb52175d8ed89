package com.e1c.core.math;

/**
 * Pseudo-random numbers.
 */
public final class Rnd {

	private Rnd() {
	}

	/**
	 * One step of Marsaglia's xorshift32 generator: a nonzero state gives the next nonzero state,
	 * and 0 stays 0.
	 */
	public static int xorShift32(int state) {
		// The shifts 13, 17 and 5 make up the generator's triple. Other values lose its period.
		state ^= state << 13;
		state ^= state >>> 17;
		state ^= state << 5;
		return state;
	}
}
