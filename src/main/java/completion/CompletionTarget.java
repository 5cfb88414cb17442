package completion;

/** Something CallbackFunction's default kind completes with null. */
public interface CompletionTarget {
    void complete(Object value);
}
