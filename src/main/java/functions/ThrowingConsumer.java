package functions;

import java.io.IOException;

/** A consumer whose body may fail with an IOException. */
public interface ThrowingConsumer {
    void accept(Object value) throws IOException;
}
