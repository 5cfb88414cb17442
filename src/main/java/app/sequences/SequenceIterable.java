package app.sequences;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

import text.CharSequenceIterator;

public final class SequenceIterable implements java.lang.Iterable, KMappedMarker {
    public final ConfigurableSequence sequence;

    public SequenceIterable(ConfigurableSequence sequence) {
        this.sequence = sequence;
    }
    @Override
    public final Iterator iterator() {
        return new CharSequenceIterator(this.sequence);
    }
}
