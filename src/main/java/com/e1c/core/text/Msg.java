package com.e1c.core.text;

public class Msg {

    protected StringBuilder out;

    public Msg(int capacity) {
        this.out = new StringBuilder(capacity);
    }

    /**
     * Placeholders look like {n}, {n,pad}, {n:opt} or {n,pad:opt}, and pad may contain ` followed
     * by a fill char. {{ and }} give literal braces.
     */
    public Msg append(String format, Object... args) {
        var state = 0;
        int iArg = 0;
        boolean padLeft = true;
        int padLen = 0;
        char padChar = ' ';
        StringBuilder opt = null;
        for (int iChar = 0, formatLen = format.length(); iChar < formatLen; iChar++) {
            var ch = format.charAt(iChar);
            switch (state) {
            case 0:
                if (ch == '{') {
                    // `{` has started
                    state = 1;
                    // Reset the placeholder state
                    iArg = 0;
                    padLen = 0;
                    padLeft = true;
                    padChar = ' ';
                    opt = null;
                } else if (ch == '}') {
                    state = 3;
                } else {
                    out.append(ch);
                }
                break;
            case 1:
                if (ch == '{') {
                    // `{{` escaped.
                    // Go back to normal state
                    state = 0;
                    out.append('{');
                } else if ('0' <= ch && ch <= '9') {
                    // Moving digits to read argument number
                    // After reading the number, we can move to
                    // either normal-state or options-state
                    state = 2;
                    iArg = ch - '0';
                } else {
                    state = 0;
                    out.append('{');
                    out.append(ch);
                }
                break;
            case 2:
                if ('0' <= ch && ch <= '9') {
                    // Keep reading digits to read argument number
                    // After reading the number, we can move to
                    // either normal-state or options-state
                    iArg *= 10;
                    iArg += ch - '0';
                } else if (ch == '}') {
                    // End of current format string
                    // Append formatted argument and go back to
                    // normal state
                    state = 0;
                    // The index is not checked, so {5} with fewer args throws
                    // ArrayIndexOutOfBoundsException.
                    out.append(formatArg(args[iArg], opt));
                } else if (ch == ',') {
                    // Padding mode is entered
                    state = 4;
                } else if (ch == ':') {
                    // Argument formatting options are detected.
                    // They are collected into `opt` and passed along with
                    // the argument to `formatArg(args[iArg], opt)`.
                    state = 5;
                } else {
                    // Broken placeholder: go back to normal state
                    // and keep only the current character.
                    state = 0;
                    out.append(ch);
                }
                break;
            case 3:
                if (ch == '}') {
                    // `}}` escaped.
                    state = 0;
                    out.append('}');
                } else {
                    // A single `}` is written as is, followed by the current character.
                    state = 0;
                    out.append('}');
                    out.append(ch);
                }
                break;
            case 4:
                // In this state we're expecting padding numbers,
                // direction operators, a padding character or options.
                if ('0' <= ch && ch <= '9') {
                    padLen *= 10;
                    padLen += ch - '0';
                } else if (ch == '+') {
                    // A sign only counts before any digits, so ",+5" and ",-5" set the direction
                    // but in ",5-" the minus is ignored.
                    if (padLen == 0)
                        padLeft = true;
                } else if (ch == '-') {
                    if (padLen == 0)
                        padLeft = false;
                } else if (ch == '}') {
                    state = 0;
                    appendArg(formatArg(args[iArg], opt), padLen, padChar, padLeft);
                } else if (ch == ':') {
                    // Format options after the padding.
                    state = 5;
                } else if (ch == '`') {
                    // BACK-TICK is for replacing padding character
                    state = 6;
                }
                break;
            case 5:
                // In this state we're reading options until `}` is reached
                if (opt == null) {
                    opt = new StringBuilder();
                }
                if (ch == '}') {
                    state = 0;
                    appendArg(formatArg(args[iArg], opt), padLen, padChar, padLeft);
                } else {
                    opt.append(ch);
                }
                break;
            case 6:
                // Consumes exactly one char after the back-tick as the fill, then goes back to
                // reading padding.
                state = 4;
                padChar = ch;
                break;
            default:
                out.append(ch);
                break;
            }
        }
        if (state == 3) {
            // A single `}` that ends the format.
            out.append('}');
        } else if (state == 1) {
            // A single `{` that ends the format.
            out.append('{');
        }
        return this;
    }

    protected void appendArg(String strArg, int padLen, char padChar, boolean padLeft) {
        if (padLen <= 0) {
            // No padding is requested. Append argument normally then.
            out.append(strArg);
        } else {
            // Padding is requested
            if (padLeft) {
                // Ready to append at the left
                Str.appendPadLeft(out, strArg, padChar, padLen);
            } else {
                // Ready to append at the right
                Str.appendPadRight(out, strArg, padChar, padLen);
            }
        }
    }

    public static Msg build(String format, Object... args) {
        // Rough capacity guess: 16 chars per arg plus the format length and a quarter of it, e.g.
        // 2 args and 40 chars give 82.
        int c = args.length * 16 + format.length() + (format.length() / 4);
        return new Msg(c).append(format, args);
    }

    public static String make(String format, Object... args) {
        return build(format, args).toString();
    }

    @Override
    public String toString() {
        return out.toString();
    }

    /**
     * Null args print as empty. Only a one-char option selects a radix or scientific style; longer
     * options fall back to toString.
     */
    public String formatArg(Object arg, Object opt) {
        if (arg == null) {
            return "";
        } else if (opt == null) {
            return arg.toString();
        } else if (opt instanceof StringBuilder) {
            StringBuilder sb = (StringBuilder) opt;
            if (sb.length() == 1) {
                return formatArg(arg, sb.charAt(0));
            }
        }
        return arg.toString();
    }

    protected String formatArg(Object arg, char opt) {
        switch (opt) {
            case 'x': // hex
            case 'X': { // Hex
                if (arg instanceof Number) {
                    // longValue drops fractions from floating numbers, and negative values print
                    // in two's complement, e.g. -1 gives sixteen f's.
                    String s = Long.toHexString(((Number) arg).longValue());
                    return (opt == 'X' ? s.toUpperCase() : s);
                }
                break;
            }
            case 'o': // octal
            case 'O': { // Octal
                if (arg instanceof Number) {
                    return Long.toOctalString(((Number) arg).longValue());
                }
                break;
            }
            case 'b': // binary
            case 'B': { // Binary
                if (arg instanceof Number) {
                    return Long.toBinaryString(((Number) arg).longValue());
                }
                break;
            }
            case 'e': // scientific
            case 'E': // Scientific
                if (arg instanceof Number) {
                    // Builds "%e" or "%E"; numbers other than BigDecimal are passed as double, which
                    // String.format takes, so an integer does not make it throw.
                    Object num = arg instanceof java.math.BigDecimal ? arg : ((Number) arg).doubleValue();
                    return String.format("%" + opt, num);
                }
                break;
            default:
                break;
        }

        return arg.toString();
    }

}
