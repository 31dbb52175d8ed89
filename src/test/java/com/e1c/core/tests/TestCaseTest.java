/*
 * Checks TestCase, a builder in which of names the case, test supplies the computation, etalon the
 * expected value and run executes it and compares. A mismatch throws AssertionError, notEquals
 * inverts the comparison, and rethrowError(false) keeps an exception instead of throwing it.
 * runAllTests runs a list of cases and leaves results and elapsed time on each.
 */
package com.e1c.core.tests;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TestCaseTest {

    @Test
    void tableStyleTestCases() throws Exception {
        TestCase.of("t1").test(t -> 2 + 2).etalon(4).run();
        AssertionError err = assertThrows(AssertionError.class, () -> TestCase.of("t2").test(t -> 2 + 2).etalon(5).run());
        // The message names the case and quotes both values, then adds compare details after a
        // CRLF.
        assertEquals("Test 't2' error assertion: '4' != '5'; \r\nCompare details: 4 != 5", err.getMessage());
        TestCase.of("t3").test(t -> 2 + 2).etalon(5).notEquals().run();
        // With notEquals, equal values are the failure.
        assertThrows(AssertionError.class, () -> TestCase.of("t4").test(t -> 1).etalon(1).notEquals().run());
    }

    @Test
    void failuresAndBatches() throws Exception {
        assertThrows(IllegalStateException.class, () -> TestCase.of("boom").test(t -> { throw new IllegalStateException(); }).run());
        // With rethrowError(false), run does not propagate the exception but stores it in
        // occurredError.
        TestCase quiet = TestCase.of("quiet").rethrowError(false).test(t -> { throw new IllegalStateException(); });
        quiet.run();
        assertInstanceOf(IllegalStateException.class, quiet.occurredError);
        // The lambda receives the TestCase itself, so it can read the value set by data; 3 doubled
        // is compared with 6.
        TestCase withData = TestCase.of("data").data(3).test(t -> (Integer) ((TestCase) t).data * 2).etalon(6);
        TestCase.runAllTests(List.of(withData, TestCase.of("x").test(t -> "a").etalon("a")));
        assertNotNull(withData.timeSpan);
        assertEquals(List.of(6), withData.results);
    }
}
