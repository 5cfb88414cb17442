/*
 * Collects a sequence into a list, choosing the list type by how many elements it yields.
 */
package app.sequences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.work.impl.StreamUtils;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.sequences.Sequence;


public abstract class SequenceUtilsKt extends SequenceUtilsBase {

    public static List toList(final Sequence sequence) {
        Iterator<?> iterator = sequence.iterator();
        // No elements returns the shared EmptyList, one returns a singleton list, and only two or
        // more allocate an ArrayList.
        if (!iterator.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object single = iterator.next();
        if (!iterator.hasNext()) {
            return CollectionsKt.listOf(single);
        }
        ArrayList destination = new ArrayList();
        destination.add(single);
        // A do-while fits here because the second hasNext has already returned true.
        do {
            destination.add(iterator.next());
        } while (iterator.hasNext());
        return destination;
    }
}
