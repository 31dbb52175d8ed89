package com.e1c.core.exception;

import com.e1c.base.exception.AggregateException;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.core.text.Str;
import com.e1c.meta.Nullable;
import com.e1c.meta.PassNull;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * @see com.e1c.base.exception.ErrorWrap
 */
final public class ErrorTools {

	// Wrapping ======================================================================================================	

	public static boolean isEmpty(Exception ex) {
		// Empty means there is no cause and the message is null or "".
		return ex.getCause() == null
				&& (ex.getMessage() == null || ex.getMessage().isEmpty());
	}

	/**
	 * Check support logic for unwrapDeep this exception.
	 * We DO not recommend using one exception to wrapping other exception.
	 * Complexity: O(1)
	 * @param ex The 'wrapped exception'.
	 */
	public static boolean isWrapper(Exception ex) {
		if(ex.getCause() == null) {
			return false;
		}
		String msg = ex.getMessage();
		if(msg == null || msg.isEmpty()) {
			return true;
		}
		// This compares references, so it is true only when both hold the very same String object.
		// Equal text in two different objects does not count.
		return ex.getCause().getMessage() == msg;
	}

	public static com.e1c.base.exception.FileNotFoundException smartWrap(java.io.FileNotFoundException ex) {
		return new com.e1c.base.exception.FileNotFoundException(null, ex);
	}

	public static com.e1c.base.exception.ParseException smartWrap(java.text.ParseException ex) {
		return new com.e1c.base.exception.ParseException(null, ex);
	}

	public static com.e1c.base.exception.ObjectNotFoundException smartWrap(ClassNotFoundException ex) {
		return new com.e1c.base.exception.ObjectNotFoundException(null, ex);
	}

	public static com.e1c.base.exception.ObjectNotFoundException smartWrap(NoSuchFieldException ex) {
		return new com.e1c.base.exception.ObjectNotFoundException(null, ex);
	}

	public static com.e1c.base.exception.ObjectNotFoundException smartWrap(NoSuchMethodException ex) {
		return new com.e1c.base.exception.ObjectNotFoundException(null, ex);
	}

	public static com.e1c.base.exception.IoException smartWrap(IOException ex) {
		// FileNotFoundException and EOFException are subclasses of IOException. They must be
		// tested before falling back to the generic IoException.
		if(ex instanceof java.io.FileNotFoundException) {
			return new com.e1c.base.exception.FileNotFoundException(null, ex);
		}
		if(ex instanceof java.io.EOFException) {
			return new com.e1c.base.exception.EndOfFileException(null, ex);
		}
		return new com.e1c.base.exception.IoException(ex);
	}

	public static java.util.concurrent.CancellationException smartWrap(InterruptedException ex) {
		java.util.concurrent.CancellationException c =
			new java.util.concurrent.CancellationException();
			// CancellationException has no constructor taking a cause, so the cause is attached
			// afterwards.
			c.initCause(ex);
			return c;
	}

	public static java.util.concurrent.CancellationException smartWrap(InterruptedException ex, String msg) {
		java.util.concurrent.CancellationException c =
			new java.util.concurrent.CancellationException(msg);
			c.initCause(ex);
			return c;
	}

	/**
	 * Converting Checked Exception type to common Runtime Exception type.
	 */
	public static RuntimeException smartWrap(Exception ex) {
		// Runtime exceptions are returned as they are, without wrapping.
		if(ex instanceof RuntimeException) {
			return (RuntimeException)ex;
		}
		if(ex instanceof IOException) {
			return smartWrap((IOException)ex);
		}

		if(ex instanceof java.text.ParseException) {
			return smartWrap((java.text.ParseException)ex);
		}
		// Reflective exceptions other than the three listed fall through to ErrorWrap.
		if(ex instanceof ReflectiveOperationException) {
			if(ex instanceof ClassNotFoundException) {
				return smartWrap((ClassNotFoundException)ex);
			}
			if(ex instanceof NoSuchFieldException) {
				return smartWrap((NoSuchFieldException)ex);
			}
			if(ex instanceof NoSuchMethodException) {
				return smartWrap((NoSuchMethodException)ex);
			}
		}
		if(ex instanceof InterruptedException) {
			return smartWrap((InterruptedException)ex);
		}
		// Checked exceptions that match no branch above are converted by ErrorWrap.
		return ErrorWrap.toRuntimeException(ex);
	}

	// Unwrapping  ======================================================================================================	

	/**
	 * Unwrapping the exception tree.
	 * Unwrapping until the exception stops changing.
	 * Complexity: O(N), where N - length of chain causes.
	 *
	 * @param base The base exception to unwrapping.
	 * @return The innermost unwrapped exception.
	 * @see #unwrapOne
	 */
	public static Exception unwrapDeep(Exception base) {
		Exception ex = unwrapOne(base);
		// Repeats until unwrapOne returns the same object, which is the first exception it does
		// not treat as a wrapper.
		while(ex != base) {
			base = ex;
			ex = unwrapOne(base);
		}
		return ex;
	}

	/**
	 * Unwrapping one exception. The wrapped logic.
	 * 
	 * @param base The 'wrapped exception'.
	 * @return The exception wrapped by base, or base if method cannot determine base as 'wrapped exception'.
	 */
	public static Exception unwrapOne(Exception base) {
		if(base == null) {
			return null;
		}
		Exception cause = null;
		// A cause that is an Error rather than an Exception stops the unwrapping.
		if(base.getCause() != null && base.getCause() instanceof Exception) {
			cause = (Exception)base.getCause();
		}

		if(cause == null) {
			return base;
		}

		String msg = base.getMessage();
		if(msg == null || msg.isEmpty()) {
			return cause;
		}

		String causeMsg = cause.getMessage();
		if(msg.equals(causeMsg)) {
			return cause;
		}

		// msg combines the type and the message of cause
		if(isCombinedMsg(msg, cause.getClass().getName(), causeMsg)) {
			return cause;
		}

		// Also accepts a message built from the wrapper's own type name plus the cause message.
		if(isCombinedMsg(msg, base.getClass().getName(), causeMsg)) {
			return cause;
		}

		return base;
	}

	public static boolean isCombinedMsg(String combinedMsg, String causeType, String causeMsg) {
		if(!combinedMsg.startsWith(causeType)) {
			return false;
		}
		// A message equal to the bare type name counts as combined.
		if(combinedMsg.length() == causeType.length()) {
			return true;
		}

		// causeType, a short separator, then causeMsg; a null causeMsg counts as empty.
		if(causeMsg == null) {
			causeMsg = "";
		}
		int minLen = causeType.length() + causeMsg.length() + 1;
		// Example: type "java.io.IOException" (19 chars) and message "disk" (4) give minLen 24.
		// Accepted lengths are 24 to 28, so "java.io.IOException: disk" (25) matches.
		if(combinedMsg.length() < minLen) {
			return false;
		}
		if(combinedMsg.length() > minLen + 4) {
			return false;
		}

		return combinedMsg.endsWith(causeMsg);
	}

	public static boolean hasInstanceOfType(@Nullable Throwable ex, Class<?> type) {
		if(ex == null) {
			return false;
		}
		if(type.isInstance(ex)) {
			return true;
		}
		// Walks the cause chain, starting with ex itself.
		return hasInstanceOfType(ex.getCause(), type);
	}

	public static boolean hasCauseOfType(@Nullable Throwable ex, Class<?> type) {
		// Unlike hasInstanceOfType, ex itself is excluded and only its causes are checked.
		return ex != null && hasInstanceOfType(ex.getCause(), type);
	}

	public static <T> T fetchInstanceOfType(Throwable ex, Class<T> type) {
		if(ex == null) {
			return null;
		}
		if(type.isInstance(ex)) {
			return (T)ex;
		}
		return fetchInstanceOfType(ex.getCause(), type);
	}

	public static String firstTypeAndMessage(Throwable ex) {

		if(ex instanceof Exception) {
			ex = unwrapDeep((Exception)ex);
		}

		// Picks the first exception in the chain that has a non-null message. If none has one, it
		// falls back to the unwrapped exception.
		Throwable found = ex;
		while(found != null) {
			if(found.getMessage() != null) {
				break;
			}
			found = found.getCause();
		}
		if(found == null) {
			found = ex;
		}
		return Str.concat(found.getClass().getSimpleName(), ": ", found.getMessage());
	}

	public static String makeDetailedText(Throwable ex) {
		ExceptionToText builder = new ExceptionToText();
		return builder.toString(ex);
	}

	public static String makeShortText(Throwable ex) {
		ExceptionToText builder = new ExceptionToText();
		builder.printCauses(0).printStackTrace(false).printSuppressed(false);
		return builder.toString(ex);
	}

	public static Throwable getRootCause(Throwable original) {
		if(original == null) {
			return null;
		}
		// Stops on a cause that refers to itself:
		Throwable rootCause = null;
		Throwable cause = original.getCause();
		// Returns null when original has no cause. The loop also ends if a cause returns itself.
		while (cause != null && cause != rootCause) {
			rootCause = cause;
			cause = cause.getCause();
		}
		return rootCause;
	}

	// Group Exceptions ============================================================================	

	/**
	 * For best display exception in the log:
	 *      ex.log().text(ErrorTools.combineMsg("example", "with several", "message"))
	 */
	public static String combineMsg(String ... parts) {
		return Str.join(" ", parts).toString();
	}

	/**
	 * If size() < 1, return null.
	 * If size() == 1, return first and last Exception, but without suppressed.
	 * If size() > 1, suppressed all exceptions except the first. 
	 * The first - the main, the remaining are suppressed.
	 * @param errors
	 */
	@PassNull
	public static Exception groupToFirst(List<Exception> errors) {
		// A null or empty list gives null. Otherwise the first element is changed in place,
		// because the rest are added to it as suppressed.
		if(errors == null || errors.size() == 0) {
			return null;
		}

		Exception first = errors.get(0);
		int s = errors.size();
		for(int i = 1; i < s; i++) {
			first.addSuppressed(errors.get(i));
		}
		return first;
	}

	// Suppressed Exception ============================================================================	

	@PassNull
	public static <T extends Exception> T addSuppressedTo(T first, List<Exception> suppressed) {
		if(first == null) {
			return null;
		}
		// The suppressed list must not be null. Only a null first is passed through.
		int s = suppressed.size();
		for(int i = 0; i < s; i++) {
			first.addSuppressed(suppressed.get(i));
		}
		return first;
	}

	@PassNull
	public static <T extends Exception> T addSuppressedTo(T first, Exception ... suppressed) {
		return addSuppressedTo(first, Arrays.asList(suppressed));
	}

	/**
	 * Throws the errors grouped by AggregateException; throws nothing if there is nothing to group.
	 * 
	 * @param errors
	 */
	public static void throwGroup(@Nullable List<Exception> errors) {
		Exception ex = AggregateException.tryGroup(errors);
		if(ex != null) {
			// The grouped exception is thrown as a RuntimeException, so checked errors need no
			// declaration.
			throw ErrorTools.smartWrap(ex);
		}
	}

	// Inner Class Checker ==========================================================================================	

	public static boolean isAllInstanceOf(@Nullable List<? extends Throwable> exceptions, Class<?> exClass) {
		if(exceptions == null) {
			// A null list counts as all matching.
			return true;
		}
		for(Throwable innerEx : exceptions) {
			if(!exClass.isInstance(innerEx)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isAllInstanceOfType(AggregateException aggregation, Class<?> type) {
		return isAllInstanceOf(Arrays.asList(aggregation.getSuppressed()), type);
	}

	public static boolean isAllInstanceOfAny(AggregateException aggregation, Class<?> ... any) {
		return isAllInstanceOfAny(Arrays.asList(aggregation.getSuppressed()), Arrays.asList(any));
	}

	/**
	 * @return true - Если хотя-бы все исключения входят в список any, или список any пустой.
	 */
	public static boolean isAllInstanceOfAny(@Nullable List<? extends Throwable> exceptions, List<Class<?>> any) {
		// An empty type list or a null exception list both give true.
		if(any.size() == 0 || exceptions == null) {
			return true;
		}
		for(Throwable innerEx : exceptions) {
			if(!isInstanceOfAny(innerEx, any)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isAllHasInstanceOfAny(AggregateException aggregation, Class<?> ... any) {
		return isAllHasInstanceOfAny(aggregation, Arrays.asList(any));
	}

	public static boolean isAllHasInstanceOfAny(AggregateException aggregation, List<Class<?>> any) {
		return isAllHasInstanceOfAny(Arrays.asList(aggregation.getSuppressed()), any);
	}

	/**
	 * @return true если в цепочке причин каждого исключения найден хотя бы один тип из any, или список any пустой.
	 */
	public static boolean isAllHasInstanceOfAny(@Nullable List<? extends Throwable> exceptions, List<Class<?>> any) {
		if(any.size() == 0 || exceptions == null) {
			return true;
		}

		for(Throwable ex : exceptions) {
			if(!hasInstanceOfAny(ex, any)) {
				return false;
			}
		}
		return true;
	}

	public static boolean hasInstanceOfAny(@Nullable Throwable ex, List<Class<?>> any) {
		if(ex == null) {
			return false;
		}
		if(isInstanceOfAny(ex, any)) {
			return true;
		}
		return hasInstanceOfAny(ex.getCause(), any);
	}

	public static boolean isInstanceOfAny(@Nullable Throwable ex, List<Class<?>> any) {
		if(ex == null) {
			return false;
		}
		for(Class<?> exClass : any) {
			if(exClass.isInstance(ex)) {
				return true;
			}
		}
		return false;
	}

	// ==============================================================================================================	

	/**
	 * Для предотвращения логирования уже логированных исключений.
	 */
	public static <T extends Throwable> T setLoggedException(T ex) {
		// The value is per thread and holds only the last exception set.
		loggedException.set(ex);
		return ex;
	}

	public static Throwable getLoggedException() {
		return loggedException.get();
	}

	public static boolean isLoggedException(Throwable ex) {
		// This is an identity comparison. An equal but different exception object does not match.
		return loggedException.get() == ex;
	}

	private static final ThreadLocal<Throwable> loggedException = new ThreadLocal<>();
}
