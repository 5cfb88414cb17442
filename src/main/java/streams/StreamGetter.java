package streams;

import functions.ThrowingFunction;

/** Returns the output stream that a LimitedOutputStream currently writes to. */
public interface StreamGetter extends ThrowingFunction {
}
