package app.util;

/** Hash mixing for value classes such as SystemIdInfo. */
public final class Hashing {
    private Hashing() {
    }

    /** Adds value's hash to the accumulated hash and multiplies the sum by multiplier. */
    public static int combine(int value, int accumulated, int multiplier) {
        return (accumulated + Integer.hashCode(value)) * multiplier;
    }
}
