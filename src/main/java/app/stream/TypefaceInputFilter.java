/*
 * Declares an empty final subclass of AbstractBuilder with no added state.
 */
package app.stream;

import builders.AbstractBuilder;

public final class TypefaceInputFilter extends AbstractBuilder {
}
