package builders;

/** Base of the project's builder types; it holds no state. */
public abstract class AbstractBuilder {
}
