package game.lib.world;

import java.util.Random;

/** Random numbers for the game. */
public class Randomizer {
    private static final Random random = new Random();

    /** A number from 0 to n - 1. */
    public static int next(int n) {
        // Masking the sign bit keeps the value non-negative before the modulo; n of 0 or less
        // gives 0.
        return n <= 0 ? 0 : (random.nextInt() & 0x7FFFFFFF) % n;
    }
}
