/*
 * Tests Invoker, which calls public methods of a target object by name and converts string
 * arguments with a convert container. The overload is picked to match the number of arguments
 * given.
 */
package com.e1c.core.text.parsers;

import com.e1c.base.exception.IoException;
import com.e1c.core.convert.ConvertStringToInteger;
import com.e1c.core.convert.DirectConvertContainer;
import org.junit.jupiter.api.Test;

import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

@SuppressWarnings("deprecation")
class InvokerTest {

    public static class Calc {
        public int add(int a, int b) {
            return a + b;
        }

        public int add(int a) {
            return a;
        }

        public void fail() throws IOException {
            throw new IOException("disk");
        }
    }

    @Test
    void callPublicMethodsByNameWithStringArguments() {
        // Only string-to-Integer conversion is registered, so the arguments are parsed as ints for
        // add.
        Invoker invoker = new Invoker(new DirectConvertContainer().register(new ConvertStringToInteger()), new Calc());
        assertEquals(5, invoker.invoke("add", "2", "3"));
        assertEquals(4, invoker.invoke("add", "4"));
        // When "x" cannot be converted, the call returns null instead of throwing.
        assertNull(invoker.invoke("add", "x", "y"));
        // An unknown method name gives IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> invoker.invoke("nope"));
        // A checked IOException from the target comes back wrapped as IoException.
        assertThrows(IoException.class, () -> invoker.invoke("fail"));
        assertEquals(invoker.getMethodId("add", int.class, int.class),
                new MethodId("add", new Class<?>[]{int.class, int.class}));
        // MethodId equality includes the parameter types, so add(int) and add(long) differ.
        assertNotEquals(invoker.getMethodId("add", int.class), invoker.getMethodId("add", long.class));
    }
}
