/*
 * A TextSegment tagged with a type value, so two segments over the same text differ by kind.
 * equals requires both the segment equality of the superclass and equal types, and clone copies
 * the range along with the type reference.
 */
package com.e1c.core.text;

import com.e1c.base.text.TextRange;
import com.e1c.base.text.TextSegment;

import java.util.Objects;

public class TypedText<TypeInfo> extends TextSegment {

    public TypeInfo type;

    public TypedText(TypeInfo type, CharSequence source) {
        this(type, 0, source.length(), source);
    }

    public TypedText(TypeInfo type, TextRange range, CharSequence source) {
        this(type, range.start, range.length, source);
    }

    public TypedText(TypeInfo type, int start, int length, CharSequence source) {
        super(start, length, source);
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TypedText)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // Objects.equals makes two null types equal.
        return Objects.equals(this.type, ((TypedText<?>) obj).type);
    }

    @Override
    public TypedText<TypeInfo> clone() {
        // The new segment shares the source text and the type object; only the wrapper is new.
        return new TypedText<>(this.type, this.start, this.length, this.source);
    }

    public static <T> TypedText<T> clone(TypedText<T> o) {
        // A null-tolerant form of clone.
        if (o == null) {
            return null;
        }
        return o.clone();
    }

}
