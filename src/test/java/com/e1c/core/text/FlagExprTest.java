/*
 * Tests FlagExpr, which parses named flags, numeric literals and the operators |, +, & and - into
 * a Flags value, looking names up through a FlagsMap. Unknown names contribute nothing, and an
 * empty expression gives none. Operators are applied strictly from left to right.
 */
package com.e1c.core.text;

import com.e1c.base.Flags;
import com.e1c.base.FlagsMap;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class FlagExprTest {

    /**
     * Minimal Flags subclass; make lets the base class build results of the same type.
     */
    static final class Perm extends Flags<Perm> {
        Perm(int mask) {
            super(mask);
        }

        @Override
        protected Perm make(int mask) {
            return new Perm(mask);
        }
    }

    static final Map<String, Perm> NAMES = Map.of("A", new Perm(1), "B", new Perm(2), "C", new Perm(4));

    /**
     * Resolves names from NAMES, so an unknown name gives null; none is the zero mask.
     */
    static final FlagsMap<Perm> MAP = new FlagsMap<>() {
        @Override
        public Perm none() {
            return new Perm(0);
        }

        @Override
        public Perm get(String name) {
            return NAMES.get(name);
        }
    };

    @Test
    void flagExpressions() {
        FlagExpr<Perm> expr = new FlagExpr<>(MAP);
        // A|B gives 3, then - B removes 2, leaving 1.
        assertEquals(new Perm(1), expr.parse("A|B - B"));
        assertEquals(new Perm(2), expr.parse("(A|B)&B"));
        // A hex literal gives a raw mask, compared here with none combined with 3.
        assertEquals(MAP.none().or(3), expr.parse("0x3"));
        assertEquals(MAP.none(), expr.parse(""));
        // An unknown name is skipped rather than treated as zero, since A|(Z) is still A and Z&(C)
        // is still C.
        assertEquals(MAP.none(), expr.parse("Z"));
        assertEquals(new Perm(1), expr.parse("A|(Z)"));
        assertEquals(new Perm(4), expr.parse("Z&(C)"));
    }

    @Test
    void operatorsApplyLeftToRight() {
        FlagExpr<Perm> expr = new FlagExpr<>(MAP);
        // Left to right: A + B is 3, then | C gives 7.
        assertEquals(new Perm(7), expr.parse("A + B | C"));
        // Left to right: A | C is 5, & C is 4, and - A leaves 4.
        assertEquals(new Perm(4), expr.parse("A | C & C - A"));
        // The prefixes 0b, 0o, 0x and # select binary, octal and hex literals.
        assertEquals(new Perm(5), expr.parse("0b101"));
        assertEquals(new Perm(8), expr.parse("0o10"));
        assertEquals(new Perm(255), expr.parse("#ff"));
        assertEquals(new Perm(1), expr.parse("A | Z"));
        // The second argument is the start offset, so parsing begins at index 3 and the leading
        // "xx " is ignored.
        assertEquals(new Perm(2), expr.parse("xx (B)", 3));
    }
}
