package unnamed;

import java.util.Random;

/**
 * Random numbers for port choices.
 */
public class RandomUtil
{
	private static final Random random = new Random();

	/** A number from base up to base + range - 1. */
	public static synchronized int nextInt(int base, int range)
	{
		return base + random.nextInt(range);
	}
}
