/*
 * Wraps a sequence so it can be iterated only once. The first iterator() call takes the delegate
 * and clears the shared reference, and every later call goes to the illegal-state failure path.
 */
package app.sequences;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import failures.Failures;

import kotlin.sequences.Sequence;

public final class OnceSequence implements Sequence {
    public final AtomicReference<Sequence> sequenceRef;

    public OnceSequence(Sequence delegate) {
        sequenceRef = new AtomicReference<>(delegate);
    }

    @Override
    public final Iterator iterator() {
        // getAndSet makes the hand-off atomic, so two concurrent callers cannot both obtain the
        // delegate.
        Sequence sequence = sequenceRef.getAndSet(null);
        if (sequence != null) {
            return sequence.iterator();
        }
        Failures.illegalState("This sequence can be consumed only once.");
        return null;

    }
}
