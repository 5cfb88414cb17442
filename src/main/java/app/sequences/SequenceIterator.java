/*
 * Generates values lazily from a ConfigurableSequence. The first value comes from its Producer
 * origin, each later value comes from applying its CallbackFunction transform to the previous one,
 * and the sequence stops at the first null. hasNext and next both compute on demand, so they may
 * be called in any order.
 */
package app.sequences;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;
import producers.Producer;

public final class SequenceIterator implements Iterator<Object>, KMappedMarker {
    public Object nextValue;
    public final ConfigurableSequence source;
    // -2: first value not computed yet, -1: next value pending, 0: done, 1: value ready
    public int state;
    public SequenceIterator(ConfigurableSequence source) {
        this.source = source;
        this.state = -2;
    }
    public final void computeNext() {
        Object next;
        if (state == -2) {
            next = ((Producer) source.origin).produce();
        } else {
            CallbackFunction f = (CallbackFunction) source.transform;
            Object obj = nextValue;
            next = f.invoke(obj);
        }
        nextValue = next;
        // A null result sets state 0, which is never left, so later calls keep returning false or
        // throwing.
        state = next == null ? 0 : 1;
    }
    @Override
    public final boolean hasNext() {
        if (state < 0) {
            computeNext();
        }
        return state == 1;
    }
    @Override
    public final Object next() {
        Object result;
        if (state < 0) {
            computeNext();
        }
        if (state == 0) {
            throw new NoSuchElementException();
        }
        result = nextValue;
        // Marking the value consumed makes the next call derive its successor from nextValue,
        // which still holds the returned value.
        state = -1;
        return result;
    }
    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
