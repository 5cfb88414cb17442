/*
 * Holds a source and a transform, and chooses the iterator by which constructor built it. The
 * Producer and CallbackFunction pair yields a SequenceIterator, and the CharSequence pair yields a
 * CharSequenceIterator.
 */
package app.sequences;

import java.util.Iterator;

import app.alarm.ui.ActivityTransition;

import kotlin.Function;
import kotlin.sequences.Sequence;

import producers.Producer;

import text.CharSequenceIterator;

public final class ConfigurableSequence implements Sequence {
    public final int kind;
    public final Object origin;
    public final Function transform;

    public ConfigurableSequence(CharSequence origin, ActivityTransition transform) {
        super();
        this.kind = 1;
        this.origin = origin;
        this.transform = transform;
    }
    @Override
    public final Iterator iterator() {
        // kind is 1 from the CharSequence constructor and 0 from the Producer one, and any nonzero
        // value takes the character path.
        if (this.kind != 0) {
            return new CharSequenceIterator(this);
        } else {
            return new SequenceIterator(this);
        }
    }

    public ConfigurableSequence(Producer origin, CallbackFunction transform) {
        super();
        this.kind = 0;
        this.origin = origin;
        this.transform = transform;
    }
}
