/*
 * Exercises ErrorTools helpers that turn checked exceptions into unchecked ones, peel wrapper
 * exceptions back to their cause, group several failures into one and render error text, plus
 * Funcs helpers that run or adapt throwing code. smartWrap maps each checked type tested here to a
 * matching unchecked type and wraps the rest in ErrorWrap, which unwrapDeep and isWrapper
 * recognise. Unwrapping stops at an exception that carries its own message.
 */
package com.e1c.core.exception;

import com.e1c.base.exception.AggregateException;
import com.e1c.base.exception.EndOfFileException;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.exception.FileNotFoundException;
import com.e1c.base.exception.IoException;
import com.e1c.base.exception.ObjectNotFoundException;
import com.e1c.core.Funcs;
import org.junit.jupiter.api.Test;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import static org.junit.jupiter.api.Assertions.*;

class ErrorToolsTest {

    @Test
    void wrapUnwrapGroupAndRenderErrors() {
        IOException disk = new IOException("disk");
        assertInstanceOf(IoException.class, ErrorTools.smartWrap((Exception) disk));
        // A RuntimeException built from a cause alone counts as a wrapper, so unwrapDeep returns
        // the IOException.
        assertSame(disk, ErrorTools.unwrapDeep(new RuntimeException(disk)));
        AggregateException group = assertThrows(AggregateException.class,
                () -> ErrorTools.throwGroup(List.of(new Exception("e1"), new Exception("e2"))));
        assertEquals(2, group.getSuppressed().length);
        // A null list is a no-op rather than an error.
        assertDoesNotThrow(() -> ErrorTools.throwGroup(null));
        // makeShortText skips the wrapper and renders the simple class name and message of the
        // cause.
        assertEquals("IOException: disk", ErrorTools.makeShortText(new RuntimeException(disk)));
    }

    @Test
    void smartWrapPicksTheUncheckedType() {
        assertInstanceOf(FileNotFoundException.class, ErrorTools.smartWrap((Exception) new java.io.FileNotFoundException("f")));
        assertInstanceOf(EndOfFileException.class, ErrorTools.smartWrap((Exception) new EOFException()));
        assertInstanceOf(ObjectNotFoundException.class, ErrorTools.smartWrap((Exception) new ClassNotFoundException("c")));
        // InterruptedException maps to the JDK CancellationException rather than a library type.
        assertInstanceOf(CancellationException.class, ErrorTools.smartWrap((Exception) new InterruptedException()));
        assertInstanceOf(com.e1c.base.exception.ParseException.class, ErrorTools.smartWrap((Exception) new java.text.ParseException("p", 0)));
        IllegalStateException ise = new IllegalStateException();
        // An exception that is already unchecked is returned as is.
        assertSame(ise, ErrorTools.smartWrap(ise));
        Exception other = new Exception("plain");
        RuntimeException wrapped = ErrorTools.smartWrap(other);
        assertInstanceOf(ErrorWrap.class, wrapped);
        assertSame(other, ErrorTools.unwrapDeep(wrapped));
        assertTrue(ErrorTools.isWrapper(wrapped));
    }

    @Test
    void unwrapStopsAtARealMessage() {
        IOException cause = new IOException();
        RuntimeException named = new RuntimeException("java.io.IOException happened", cause);
        // The message differs from the cause's own text, so the outer exception is not a bare
        // wrapper and unwrapOne returns it unchanged.
        assertSame(named, ErrorTools.unwrapOne(named));
        RuntimeException own = new RuntimeException("context", new IOException("disk"));
        assertSame(own, ErrorTools.unwrapDeep(own));
        // Without a message of its own, the outer exception is skipped and unwrapOne returns the
        // direct cause.
        assertSame(cause, ErrorTools.unwrapOne(new RuntimeException(cause)));
        assertEquals("IOException: disk", ErrorTools.firstTypeAndMessage(new RuntimeException(new IOException("disk"))));
        assertNotNull(ErrorTools.makeDetailedText(named));
        // getRootCause goes down through any number of levels, two here.
        assertSame(cause, ErrorTools.getRootCause(new RuntimeException(new RuntimeException(cause))));
        // Both type searches look past the outer exception, which unwrapOne kept, into its cause
        // chain.
        assertTrue(ErrorTools.hasCauseOfType(named, IOException.class));
        assertSame(cause, ErrorTools.fetchInstanceOfType(named, IOException.class));
    }

    @Test
    void groupsAndMarks() {
        Exception first = new Exception("a");
        // groupToFirst returns the first exception with the rest attached as suppressed; an empty
        // list gives null.
        assertSame(first, ErrorTools.groupToFirst(List.of(first, new Exception("b"))));
        assertEquals(1, first.getSuppressed().length);
        assertNull(ErrorTools.groupToFirst(List.of()));
        // combineMsg drops empty parts and joins the rest with one space.
        assertEquals("a b", ErrorTools.combineMsg("a", "", "b"));
        AggregateException agg = new AggregateException(new IOException(), new EOFException());
        // Both members are IOExceptions, since EOFException extends IOException, but only one is
        // an EOFException, so the any-check for EOFException alone is false.
        assertTrue(ErrorTools.isAllInstanceOfType(agg, IOException.class));
        assertFalse(ErrorTools.isAllInstanceOfAny(agg, EOFException.class));
        assertTrue(ErrorTools.isAllHasInstanceOfAny(agg));
        String text = ErrorTools.makeDetailedText(agg);
        assertTrue(text.contains("EOFException"), text);
        // setLoggedException returns its argument and marks it, so isLoggedException then reports
        // true.
        assertSame(agg, ErrorTools.setLoggedException(agg));
        assertTrue(ErrorTools.isLoggedException(agg));

        List<String> calls = new ArrayList<>();
        // callAggregateActions runs every action even after earlier ones throw, then throws one
        // AggregateException with both failures as suppressed.
        AggregateException both = assertThrows(AggregateException.class, () -> Funcs.callAggregateActions(
                () -> { calls.add("1"); throw new IOException("one"); },
                () -> { calls.add("2"); throw new IllegalStateException("two"); },
                () -> calls.add("3")));
        assertEquals(List.of("1", "2", "3"), calls);
        assertEquals(2, both.getSuppressed().length);
        // wrapErrors adapts a function that throws a checked IOException into one that throws
        // ErrorWrap.
        assertThrows(ErrorWrap.class, () -> Funcs.wrapErrors((String s) -> { throw new IOException(s); }).apply("x"));
    }
}
