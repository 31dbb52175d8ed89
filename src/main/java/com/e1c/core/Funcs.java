/*
 * Adapts the project's checked-exception functional types to java.util.function types, and runs
 * groups of actions while gathering their failures. Each wrapErrors overload returns null for a
 * null argument. Otherwise it returns a lambda that calls the original and rethrows any caught
 * exception through ErrorWrap.toRuntimeException, so checked failures can pass through standard
 * interfaces unchecked. The callAggregateActions overloads turn arrays, lists and iterables into
 * an Enumeration and funnel into one loop. That loop runs every action even after earlier ones
 * fail, then hands the collected exceptions to ErrorTools.throwGroup.
 */
package com.e1c.core;

import com.e1c.base.funcs.Act;
import com.e1c.base.funcs.Act2;
import com.e1c.base.funcs.Func1;
import com.e1c.base.funcs.Func2;
import com.e1c.core.collection.En;
import com.e1c.core.exception.ErrorTools;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

public final class Funcs {

    public static <I1, I2> BiConsumer<I1, I2> wrapErrors(Act2<I1, I2> action) {
        if (action == null) return null;
        return (i1, i2) -> {
            try {
                action.accept(i1, i2);
            } catch (Exception e) {
                throw com.e1c.base.exception.ErrorWrap.toRuntimeException(e);
            }
        };
    }

    public static <T> Supplier<T> wrapErrors(com.e1c.base.funcs.Supplier<T> f) {
        if (f == null) return null;
        return () -> {
            try {
                return f.get();
            } catch (Exception e) {
                throw com.e1c.base.exception.ErrorWrap.toRuntimeException(e);
            }
        };
    }

    public static <T, R> Function<T, R> wrapErrors(Func1<T, R> f) {
        if (f == null) return null;
        return (t) -> {
            try {
                return f.apply(t);
            } catch (Exception e) {
                throw com.e1c.base.exception.ErrorWrap.toRuntimeException(e);
            }
        };
    }

    public static <I1, I2, O> BiFunction<I1, I2, O> wrapErrors(Func2<I1, I2, O> f) {
        if (f == null) return null;
        return (i1, i2) -> {
            try {
                return f.apply(i1, i2);
            } catch (Exception e) {
                throw com.e1c.base.exception.ErrorWrap.toRuntimeException(e);
            }
        };
    }

    public static void callAggregateActions(Act... actions) {
        callAggregateActions(En.fromArray(actions));
    }

    public static void callAggregateActions(List<Act> actions) {
        callAggregateActions(En.fromList(actions));
    }

    public static void callAggregateActions(Iterable<Act> actions) {
        callAggregateActions(En.fromIter(actions));
    }

    public static void callAggregateActions(Enumeration<Act> actions) {
        // Stays null until the first failure, so when every action succeeds throwGroup receives
        // null rather than an empty list.
        List<Exception> errors = null;
        while (actions.hasMoreElements()) {
            Act act = actions.nextElement();
            // A failing action does not stop the loop; for actions A, B and C where B throws, A
            // and C still run and errors holds only B's exception.
            try {
                act.apply();
            } catch (Exception e) {
                if (errors == null) errors = new ArrayList<>();
                errors.add(e);
            }
        }
        ErrorTools.throwGroup(errors);
    }

}
