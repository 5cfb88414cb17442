package producers;

/** A source of values that CallbackFunction kind 0 draws the next one from. */
public interface Producer {
    Object produce();
}
