/*
 * Builds reducer functions that collect an enumeration into a result: a list through
 * LineList.copy, or an int array that is sized exactly when the props give a known size, and
 * otherwise grown and then trimmed.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IMaxSize;
import com.e1c.base.funcs.Func2;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class Reducers {
    public static <TIn>
    Func2<Enumeration<TIn>, IEnumerationProps<TIn>, List<TIn>>
    list() {
        return ((en, props) -> LineList.copy(en));
    }

    public static <TIn>
    Func2<Enumeration<TIn>, IEnumerationProps<TIn>, int[]>
    intArray() {
        return ((en, props) -> {
            IKnownSize knownSize = props.asKnownSize();
            if (knownSize != null) {
                int[] res = new int[knownSize.knownSize()];
                int i = 0;
                while (en.hasMoreElements()) {
                    // Each element is cast to Number and narrowed with intValue, so Long and
                    // Double values are accepted as well.
                    Number n = (Number) en.nextElement();
                    res[i++] = n.intValue();
                }
                return res;
            }

            // Size is unknown: grow the buffer and trim it at the end
            IMaxSize maxSize = props.asMaxSize();
            int[] arr = null;
            if (maxSize == null) {
                arr = new int[64];
            } else {
                // The starting capacity is capped at 1024*1024: a max size of 5 gives 5 slots, and
                // a max size of 10^9 gives 1048576 slots, which keeps toIntExact in range.
                arr = new int[Math.toIntExact(Math.min(maxSize.maxSize(), 1024 * 1024))];
            }

            int i = 0;
            while (en.hasMoreElements()) {
                int v = ((Number) en.nextElement()).intValue();
                // The buffer doubles when full, so the 65th element moves a 64-slot buffer to 128
                // slots.
                if (i >= arr.length) arr = Arrays.copyOf(arr, arr.length * 2);
                arr[i++] = v;
            }

            // Cuts off spare capacity so that the length equals the element count: 3 elements in
            // 64 slots give an array of length 3.
            if (i < arr.length) arr = Arrays.copyOf(arr, i);
            return arr;
        });
    }
}
