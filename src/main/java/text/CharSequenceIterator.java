package text;

import app.sequences.ConfigurableSequence;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntRange;

/**
 * Iterates the ranges of a ConfigurableSequence's CharSequence that lie between the matches its
 * transform finds. The transform takes the text and a start index and returns the position and
 * length of the next match, or null when there is none; the last range runs to the end.
 */
public final class CharSequenceIterator implements Iterator<IntRange> {
    private final CharSequence input;
    private final Function2 nextMatch;
    // -1: next range not computed yet, 0: done, 1: range ready
    private int state = -1;
    private int currentStart;
    private int nextSearchIndex;
    private IntRange nextItem;

    public CharSequenceIterator(ConfigurableSequence sequence) {
        this.input = (CharSequence) sequence.origin;
        this.nextMatch = (Function2) sequence.transform;
    }

    private void computeNext() {
        if (nextSearchIndex < 0) {
            state = 0;
            nextItem = null;
            return;
        }
        Pair match = nextSearchIndex > input.length() ? null : (Pair) nextMatch.invoke(input, nextSearchIndex);
        if (match == null) {
            nextItem = new IntRange(currentStart, input.length() - 1);
            nextSearchIndex = -1;
        } else {
            int index = (Integer) match.getFirst();
            int length = (Integer) match.getSecond();
            nextItem = new IntRange(currentStart, index - 1);
            currentStart = index + length;
            nextSearchIndex = currentStart + (length == 0 ? 1 : 0);
        }
        state = 1;
    }

    @Override
    public boolean hasNext() {
        if (state == -1) {
            computeNext();
        }
        return state == 1;
    }

    @Override
    public IntRange next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        IntRange item = nextItem;
        nextItem = null;
        state = -1;
        return item;
    }
}
