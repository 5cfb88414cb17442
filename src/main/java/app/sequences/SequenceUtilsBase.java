package app.sequences;

/** Base of SequenceUtilsKt, which holds the sequence helpers; it adds none itself. */
public abstract class SequenceUtilsBase {
}
