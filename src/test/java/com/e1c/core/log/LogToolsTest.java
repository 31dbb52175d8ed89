/*
 * Checks logging helpers built on java.util.logging: logger naming, items that append pieces of a
 * log line, the default formatter's output, lookup of a console handler, and TaskMonitorLog, which
 * sends log calls to a task monitor.
 */
package com.e1c.core.log;

import com.e1c.core.concurrent.TaskMonitorLikeMap;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import static org.junit.jupiter.api.Assertions.*;

class LogToolsTest {

    @Test
    void loggingSetUpAndLightLogs() throws IOException {
        // The logger is named by the simple class name, not java.lang.String.
        assertEquals("String", LogTools.getLogger(String.class).getName());
        LogRecord record = new LogRecord(Level.INFO, "m");
        record.setLongThreadID(5L);
        StringBuilder out = new StringBuilder();
        ThreadItem.Default.append(out, record);
        // The thread item writes Th, the thread id and one trailing space.
        assertEquals("Th5 ", out.toString());
        assertEquals(3, LogItemsBuilder.of().thread().oneSpace().source().size());
        TaskMonitorLikeMap mon = new TaskMonitorLikeMap(10);
        new TaskMonitorLog(mon).info(() -> "x");
        new TaskMonitorLog(mon).severe(null, new RuntimeException("e"));
        assertEquals("x", mon.getFrame(0, 1).single());
        // With a null message, severe stores the exception's own message; the two entries come
        // back in call order.
        assertEquals("e", mon.getFrame(1, 1).single());
    }

    @Test
    void formatterAndItems() throws IOException {
        LogRecord record = new LogRecord(Level.WARNING, "a {0} b");
        // The {0} placeholder in the message is filled from the parameters, giving a 42 b.
        record.setParameters(new Object[]{42});
        record.setSourceClassName("C");
        record.setSourceMethodName("m");
        record.setThrown(new IllegalStateException("boom"));
        String line = new DefaultFormatter().format(record);
        assertTrue(line.contains("WARNING"), line);
        assertTrue(line.contains("C.m"), line);
        assertTrue(line.contains("a 42 b"), line);
        // The thrown exception appears as its class name followed by its message.
        assertTrue(line.contains("IllegalStateException: boom"), line);
        assertTrue(line.endsWith(System.lineSeparator()), line);
        String plain = new DefaultFormatter().format(new LogRecord(Level.INFO, "after"));
        // Without parameters or a thrown exception, the line ends with the message and the
        // platform line separator.
        assertTrue(plain.endsWith("after" + System.lineSeparator()), plain);
        StringBuilder none = new StringBuilder();
        ExceptionItem.Instance.append(none, new LogRecord(Level.INFO, "x"));
        // The exception item appends nothing when the record has no thrown exception.
        assertEquals("", none.toString());
        ConsoleHandler handler = new ConsoleHandler();
        Handler[] handlers = {handler};
        assertSame(handler, LogTools.findHandler(handlers, h -> h instanceof ConsoleHandler));
        LogTools.setDefaultConsoleHandler();
        assertNotNull(LogTools.getConsoleHandler());
        // After setDefaultConsoleHandler the console handler exists and its formatter is not a
        // SimpleFormatter.
        assertFalse(LogTools.isConsoleHandlerHasSimpleFormatter(LogTools.getConsoleHandler()));
    }
}
