/*
 * Renders a throwable as indented multi-line text joined by CRLF: type name and message, then its
 * causes, its suppressed exceptions and a shortened stack trace. Settings live in mutable fields
 * with fluent setters and are read on each append call, so set them before rendering. Every public
 * entry point ends in the recursive protected append, which shares one TextIndent across the
 * recursion, raising it before a nested block and lowering it afterwards. Each Exception is first
 * collapsed with ErrorTools.unwrapDeep, so pure wrapper layers are skipped. IOException from the
 * Appendable is rethrown unchecked through ErrorTools.smartWrap.
 */
package com.e1c.core.exception;

import com.e1c.base.exception.AggregateException;
import com.e1c.core.text.Str;
import com.e1c.core.text.TextIndent;

import java.io.IOException;

/**
 * Builds a readable text of an exception with its causes, suppressed exceptions and stack trace.
 */
public class ExceptionToText {

	protected boolean printStackTrace;

	protected boolean printSuppressed;

	protected int printCauses;

	protected int startIndent;

	protected String oneIndent;

	public ExceptionToText() {
		printStackTrace = true;
		printSuppressed = true;
		printCauses = Integer.MAX_VALUE;
		startIndent = 0;
		oneIndent = "  ";
	}

	public String toString(Throwable ex) {
		return append(ex, new StringBuilder()).toString();
	}

	public StringBuilder toBuilder(Throwable ex) {
		// The cast holds because append returns the same StringBuilder it was given.
		return (StringBuilder)append(ex, new StringBuilder());
	}

	/**
	 * @return The output instance.
	 */
	public Appendable append(Throwable ex, Appendable output) {
		// Each call starts a new TextIndent from oneIndent and startIndent, so indentation does
		// not carry over between calls.
		return append(ex, output, new TextIndent(oneIndent, startIndent), 0);
	}

	/**
	 * @return The output instance.
	 */
	public Appendable append(Throwable ex, Appendable output, TextIndent indent) {
		return append(ex, output, indent, 0);
	}

	/**
	 * @return The output instance.
	 */
	protected Appendable append(Throwable ex, Appendable output, TextIndent indent, int deep) {

		if(ex instanceof Exception) {
			ex = ErrorTools.unwrapDeep((Exception)ex);
		}
	
		try {
			output.append(indent.get());
			output.append(ex.getClass().getSimpleName());
			String m = ex.getMessage();
			if(m != null) {
				output.append(": ");
				output.append(m);
			}

			// deep counts nesting through both causes and suppressed entries, so printCauses 0
			// prints no cause, and 1 prints only the direct cause.
			if(ex.getCause() != null && deep < printCauses) {
				output.append("\r\n");
				output.append(indent.get()); output.append("Cause: ");
				indent.increment();
				output.append("\r\n");
				append(ex.getCause(), output, indent, deep + 1);
				indent.decrement();
			}

			if(printSuppressed) {
				Throwable[] sup = ex.getSuppressed();
				if(sup != null && sup.length > 0) {
					output.append("\r\n");
					output.append(indent.get()); output.append("Suppressed: ");
					indent.increment();
					for(Throwable th : sup) {
						output.append("\r\n");
						// Suppressed exceptions are rendered at deep + 1 and are therefore limited
						// by printCauses and the stack trace depth rule as well.
						append(th, output, indent, deep + 1);
					}
					indent.decrement();
				}
			}

			// Stack traces appear only at deep 0 and 1, meaning the top exception and its direct
			// cause or suppressed entries.
			if(printStackTrace && deep < 2) {
				StackTraceElement[] stack = null;
				// An aggregate shows the stack of its first suppressed exception
				if(ex instanceof AggregateException) {
					Throwable[] aggSup = ex.getSuppressed();
					if(aggSup.length > 0) {
						stack = aggSup[0].getStackTrace();
					}
				}
				if(stack == null) {
					stack = ex.getStackTrace();
				}
				if(stack != null && stack.length > 0) {
					output.append("\r\n");
					output.append(indent.get()); output.append("Stack trace: ");
					for(int iTrace = 0; iTrace < stack.length; iTrace++) {
						StackTraceElement el = stack[iTrace];
						output.append("\r\n");
						output.append(indent.get());
						String call = el.toString();
						if(stopPrintStackTrace(call, iTrace)) {
							output.append("...");
							break;
						}
						output.append(call);
					}
				}
			}
		} catch(IOException e) {
			throw ErrorTools.smartWrap(e);
		}
		return output;
	}

	/**
	 * Returning true at index 21 means at most 21 frames, indices 0 to 20, are printed before
	 * "...". Printing also stops at the first JUnit runner frame.
	 */
	protected boolean stopPrintStackTrace(String stackTraceElement, int index) {
		if(stackTraceElement.startsWith("org.junit.runners")) {
			return true;
		}
		if(index > 20) {
			return true;
		}
		return false;
	}

	public boolean printStackTrace() {
		return printStackTrace;
	}

	public ExceptionToText printStackTrace(boolean printStackTrace) {
		this.printStackTrace = printStackTrace;
		return this;
	}

	public boolean printSuppressed() {
		return printSuppressed;
	}

	public ExceptionToText printSuppressed(boolean printSuppressed) {
		this.printSuppressed = printSuppressed;
		return this;
	}

	public int printCauses() {
		return printCauses;
	}

	public ExceptionToText printCauses(int printCauses) {
		this.printCauses = printCauses;
		return this;
	}

	public int startIndent() {
		return startIndent;
	}

	public ExceptionToText startIndent(int indentDeep) {
		// Negative depths are clamped to 0.
		this.startIndent = Math.max(0, indentDeep);
		return this;
	}

	public String oneIndent() {
		return oneIndent;
	}

	public ExceptionToText oneIndent(String oneIndent) {
		// An empty indent would produce no visible nesting, so it is rejected.
		if(Str.isEmpty(oneIndent)) {
			throw new IllegalArgumentException("The parameter 'oneIndent' can not be empty.");
		}
		this.oneIndent = oneIndent;
		return this;
	}
}
