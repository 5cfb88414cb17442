package completion;

/** The source paired with a CompletionTarget when CallbackFunction's default kind is built. */
public interface CompletionSource {
}
