package functions;

import java.io.IOException;

/** A function whose body may fail with an IOException. */
public interface ThrowingFunction {
    Object apply(Object value) throws IOException;
}
