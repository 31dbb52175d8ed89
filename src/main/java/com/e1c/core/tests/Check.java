/*
 * Static assertion helpers for tests: each check throws AssertionError when its condition fails
 * and otherwise returns normally. Object, text, array, iterator and field comparisons go through
 * TestEquals, which returns null for equal values and otherwise a NotEqualsInfo whose text becomes
 * part of the error message. The boxed-number overloads compare with Objects.equals instead. The
 * Iterable and Enumerable overloads obtain iterators, compare them with the Iterator or
 * Enumeration overload, and close them in a finally block. The class has no fields, so no call
 * depends on an earlier one.
 */
package com.e1c.core.tests;

import com.e1c.base.collection.Enumerable;
import com.e1c.base.funcs.Act;
import com.e1c.core.MayClose;
import com.e1c.core.collection.En;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.text.Str;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/** Классы методов для быстрых проверок соответствия объектов заранее известным условиям.
 * Используется для тестирования, в основном, на утвеждения (мол то что вы проверяете - это гарантированно правда).
 * Например: <br>
 * <code>Check.isNotNull("obj", obj); // ошибка если obj == null</code><br>
 * При нарушении условия кидается AssertionError. */
public class Check {
	
	/** Проверка, что действие вызывает исключение определенного типа.
	 * Если этого не произошло, или исключение другого типа - кидает AssertionError */
	public static void exceptionCatched(Class<?> exceptionType, Act act) {
		// The AssertionError thrown below is an Error, not an Exception, so the catch block does
		// not intercept it and it reaches the caller. An Error thrown by the action also
		// propagates unchanged.
		try {
			act.apply();
			
			var msg = "The action must throws exception of type '" + exceptionType + "'.";
			throw new AssertionError(msg);
			
		} catch (Exception e) {
			// isInstance also accepts subclasses, so expecting RuntimeException passes when the
			// action throws IllegalStateException.
			if (exceptionType.isInstance(e))
				return;
			
			var msg = "The exception must have type '" + exceptionType + "' but catched object have another type '" + e.getClass() + "'";
			throw new AssertionError(msg);
		}
	}
	
	
	public static void instanceOf(Object obj, Class<?> instanceOfType) {
		// isInstance returns false for null, so a null object always fails; the message then shows
		// "<null>" instead of a class name.
		if (!instanceOfType.isInstance(obj)) {
			var ot = obj != null ? obj.getClass().getName() : "<null>";			
			throw new AssertionError("The object of type '" + ot + "' must be instance of type '" + instanceOfType.getName() + "'");
		}
	}
	
	
	public static void fail() {
		throw new AssertionError("Failed place.");
	}
	
	public static void fail(String msg) {
		throw new AssertionError(msg);
	}
	
	public static void fail(Exception ex) {
		var msg = ErrorTools.makeDetailedText(ex);
		// The original exception is kept as the cause, so its stack trace stays available
		// alongside the detailed text.
		throw new AssertionError(msg, ex);		
	}
	
	public static void isNull(Object obj) {
		if (obj != null)
			throw new AssertionError("Must be null.");
	}
	
	public static void isNotNull(Object obj) {
		if (obj == null)
			throw new AssertionError("Must not be null.");
	}
	
	public static void isNotNull(String paramName, Object obj) {
		if (obj == null)
			throw new AssertionError(Str.concat("The '", paramName, "' must not be null. ", paramName, " = " + obj, "."));
	}
	
	public static void isTrue(boolean cond, String msg) {
		if (!cond)
			throw new AssertionError("It must be true. " + msg);
	}
	
	public static void isTrue(boolean cond) {
		if (!cond)
			throw new AssertionError("It must be true.");
	}
	
	public static void isFalse(boolean cond, String msg) {
		if (cond)
			throw new AssertionError("It must be false. " + msg);
	}

	public static void isFalse(boolean cond) {
		if (cond)
			throw new AssertionError("It must be false.");
	}
	
	public static void equals(Object o1, Object o2, String msg) {
		// A null result means deep equality. Anything else carries the reasons, and its text is
		// appended after the caller's message with a "; " line separator.
		var info = TestEquals.deepEquals(o1, o2);
		if (info != null) {
			msg = Str.join("; \r\n", msg, info).toString();
			throw new AssertionError("Not equals. " + msg);
		}
	}
	
	public static void equals(Object o1, Object o2) {
		// Passing null as the message selects this Object overload, because both arguments are
		// typed Object.
		equals(o1, o2, null);
	}

	public static void equals(Byte o1, Byte o2, String msg) {
		// Objects.equals uses the wrapper's equals, so two nulls count as equal and a null paired
		// with a value does not. The same holds for every boxed overload below.
		if (!Objects.equals(o1, o2)) {
			// A null message adds nothing. A message "x" yields a tail ", x", giving "It must be
			// equal, but: '1' != '2', x".
			msg = msg != null ? ", " + msg : "";
			throw new AssertionError("It must be equal, but: '" + o1 + "' != '" + o2 + "'" + msg);
		}
	}
	
	public static void equals(Byte o1, Byte o2) {
		equals(o1, o2, null);
	}
	
	public static void equals(Short o1, Short o2, String msg) {
		if (!Objects.equals(o1, o2)) {
			msg = msg != null ? ", " + msg : "";
			throw new AssertionError("It must be equal, but: '" + o1 + "' != '" + o2 + "'" + msg);
		}
	}
	
	public static void equals(Short o1, Short o2) {
		equals(o1, o2, null);
	}

	public static void equals(Integer o1, Integer o2, String msg) {
		if (!Objects.equals(o1, o2)) {
			msg = msg != null ? ", " + msg : "";
			throw new AssertionError("It must be equal, but: '" + o1 + "' != '" + o2 + "'" + msg);
		}
	}
	
	public static void equals(Integer o1, Integer o2) {
		equals(o1, o2, null);
	}

	public static void equals(Long o1, Long o2, String msg) {
		if (!Objects.equals(o1, o2)) {
			msg = msg != null ? ", " + msg : "";
			throw new AssertionError("It must be equal, but: '" + o1 + "' != '" + o2 + "'" + msg);
		}
	}
		
	public static void equals(Long o1, Long o2) {
		equals(o1, o2, null);
	}
	
	public static void equals(Float o1, Float o2, String msg) {
		// Float.equals compares bit patterns, so NaN equals NaN here while 0.0f and -0.0f are
		// reported as different. Double below behaves the same way.
		if (!Objects.equals(o1, o2)) {
			msg = msg != null ? ", " + msg : "";
			throw new AssertionError("It must be equal, but: '" + o1 + "' != '" + o2 + "'" + msg);
		}
	}
		
	public static void equals(Float o1, Float o2) {
		equals(o1, o2, null);
	}
	
	public static void equals(Double o1, Double o2, String msg) {
		if (!Objects.equals(o1, o2)) {
			msg = msg != null ? ", " + msg : "";
			throw new AssertionError("It must be equal, but: '" + o1 + "' != '" + o2 + "'" + msg);
		}
	}
			
	public static void equals(Double o1, Double o2) {
		equals(o1, o2, null);
	}

	//notEquals
	
	public static void notEquals(Object o1, Object o2) {
		notEquals(o1, o2, null);
	}
	
	public static void notEquals(Object o1, Object o2, String msg) {
		// This is the inverse of equals: it fails only when deepEquals finds no difference
		// (returns null).
		if (TestEquals.deepEquals(o1, o2) == null) {
			msg = msg != null ? ", " + msg : "";			
			throw new AssertionError("Must not be equal: '" + o1 + "' == '" + o2 + "'" + msg);
		}
	}
	
	public static void notEquals(Byte o1, Byte o2, String msg) {
		if (Objects.equals(o1, o2)) {
			msg = msg != null ? ", " + msg : "";
			throw new AssertionError("Must not be equal: '" + o1 + "' == '" + o2 + "'" + msg);
		}
	}
	
	public static void notEquals(Byte o1, Byte o2) {
		notEquals(o1, o2, null);
	}
	
	public static void notEquals(Short o1, Short o2, String msg) {
		if (Objects.equals(o1, o2)) {
			msg = msg != null ? ", " + msg : "";
			throw new AssertionError("Must not be equal: '" + o1 + "' == '" + o2 + "'" + msg);
		}
	}
	
	public static void notEquals(Short o1, Short o2) {
		notEquals(o1, o2, null);
	}

	public static void notEquals(Integer o1, Integer o2, String msg) {
		if (Objects.equals(o1, o2)) {
			msg = msg != null ? ", " + msg : "";
			throw new AssertionError("Must not be equal: '" + o1 + "' == '" + o2 + "'" + msg);
		}
	}
	
	public static void notEquals(Integer o1, Integer o2) {
		notEquals(o1, o2, null);
	}

	public static void notEquals(Long o1, Long o2, String msg) {
		if (Objects.equals(o1, o2)) {
			msg = msg != null ? ", " + msg : "";
			throw new AssertionError("Must not be equal: '" + o1 + "' == '" + o2 + "'" + msg);
		}
	}
		
	public static void notEquals(Long o1, Long o2) {
		notEquals(o1, o2, null);
	}
	
	public static void notEquals(Float o1, Float o2, String msg) {
		if (Objects.equals(o1, o2)) {
			msg = msg != null ? ", " + msg : "";
			throw new AssertionError("Must not be equal: '" + o1 + "' == '" + o2 + "'" + msg);
		}
	}
		
	public static void notEquals(Float o1, Float o2) {
		notEquals(o1, o2, null);
	}
	
	public static void notEquals(Double o1, Double o2, String msg) {
		if (Objects.equals(o1, o2)) {
			msg = msg != null ? ", " + msg : "";
			throw new AssertionError("Must not be equal: '" + o1 + "' == '" + o2 + "'" + msg);
		}
	}
			
	public static void notEquals(Double o1, Double o2) {
		notEquals(o1, o2, null);
	}
	
	//isGreater(n1 > n2), isLess(n1 < n2), isGreaterOrEqual(n1 >= n2), isLessOrEqual(n1 <= n2)
	//=================================
	
	public static <T extends Comparable<T>> void isGreater(T n1, T n2) {
		isGreater(n1, n2, null);
	}
	
	public static <T extends Comparable<T>> void isGreater(T n1, T n2, String msg) {
		// compareTo returning zero also fails, so isGreater(3, 3) throws "3 <= 3". A null n1 ends
		// in a NullPointerException rather than an AssertionError.
		if (n1.compareTo(n2) <= 0) {
			msg = Str.join("; ", n1 + " <= " + n2, msg).toString();
			throw new AssertionError(msg);
		}
	}
	
	public static <T extends Comparable<T>> void isLess(T n1, T n2) {
		// Equal values fail here as well: isLess(5, 5) throws "5 >= 5".
		if (n1.compareTo(n2) >= 0)			
			throw new AssertionError(n1 + " >= " + n2);
	}
	
	public static <T extends Comparable<T>> void isGreaterOrEqual(T n1, T n2) {
		// Only a strictly smaller n1 fails, so isGreaterOrEqual(5, 5) passes.
		if (n1.compareTo(n2) < 0)			
			throw new AssertionError(n1 + " < " + n2);
	}
	
	public static <T extends Comparable<T>> void isLessOrEqual(T n1, T n2) {
		if (n1.compareTo(n2) > 0)			
			throw new AssertionError(n1 + " > " + n2);
	}
	
	//=================================

	public static <T> void contains(List<T> list, T item) {
		// List.contains uses each element's equals, not the deep comparison used by the equals
		// checks.
		if (!list.contains(item))			
			throw new AssertionError("The list: " + list + " must contain item: " + item);
	}
	
	/** Проверяет что строка содержит заданную подстроку */
	public static void contains(String string, String subString) {
		// The check is case-sensitive and matches the substring at any position.
		if (!string.contains(subString))
			throw new AssertionError("The text: '" + string + "' must contain '" + subString + "'");		
	}
	
	/** Проверяет что строка не содержит заданную подстроку */
	public static void notContains(String string, String subString) {
		if (string.contains(subString))
			throw new AssertionError(Str.concat("The text:  '", string, "' must not contain '", subString, "'"));
	}

	/** Проверяет эквивалентность двух значений параметра, в сообщении об ошибке указывается имя параметра. */
	public static void paramEquals(String paramName, Object o1, Object o2) {
		var info = TestEquals.deepEquals(o1, o2);
		if (info != null)
			throw new AssertionError(Str.concat("Two objects of ", paramName, " is not equal to each other", "; ", info));
	}

	/** @throws AssertionError */
	public static void textEquals(CharSequence it1, CharSequence it2) {
		NotEqualsInfo info = TestEquals.deepEquals(it1, it2);
		if (info != null)
			throw new AssertionError(info.toString());
	}
	
	/** @throws AssertionError */
	public static void textEquals(CharSequence it1, CharSequence it2, String assertMsg) {
		NotEqualsInfo info = TestEquals.deepEquals(it1, it2);
		if (info != null)
			throw new AssertionError(Str.concat(assertMsg, "; ", info.toString()));
	}

	/** @throws AssertionError */
	public static <T> void listEquals(List<T> it1, List<T> it2) {
		// A List matches only the Iterable overload of iterEquals, so its iterators are compared
		// element by element and then closed.
		iterEquals(it1, it2);
	}
	
	//=================================
	
	/** @throws AssertionError */
	public static void arrayEquals(Object a1, Object a2) {
		// This overload takes any array object, including primitive arrays. Both arrays are
		// converted with En.fromUnknownArray and compared element by element through iterEquals.
		iterEquals(En.fromUnknownArray(a1), En.fromUnknownArray(a2));
	}
	
	/** @throws AssertionError */
	public static void arrayEquals(Object[] a1, Object[] a2) {
		// For reference arrays the compiler picks this more specific Object[] overload over the
		// Object one, so they go straight to deepEquals.
		NotEqualsInfo info = TestEquals.deepEquals(a1, a2);
		if (info != null)
			throw new AssertionError(info.toString());
	}
	
	/////////////////////////////////////////////////////
	// Стримы
	/////////////////////////////////////////////////////
	
	/**
	 * Поэлементное сравнение двух стримов.
	 * 
	 * @throws AssertionError
	 */
	public static void streamEquals(InputStream i1, InputStream i2) {
		// The streams are only read for the comparison. They are not closed here, so closing them
		// remains the caller's job.
		var info = TestEquals.streamEquals(i1, i2);
		if (info != null)
			throw new AssertionError(info.toString());
	}
	
	/////////////////////////////////////////////////////
	// Итерации
	/////////////////////////////////////////////////////

	/** Поэлементное сравнение двух итераторов.
	 * @throws AssertionError
	 */
	public static <T> void iterEquals(Iterator<T> i1, Iterator<T> i2) {
		var info = TestEquals.deepEquals(i1, i2);
		if (info != null)
			throw new AssertionError(info.toString());
	}
	
	/** Поэлементное сравнение двух перечислений.
	 * @throws AssertionError
	 */
	public static <T> void iterEquals(Enumeration<T> i1, Enumeration<T> i2) {
		var info = TestEquals.deepEquals(i1, i2);
		if (info != null)
			throw new AssertionError(info.toString());
	}

	/**
	 * Поэлементное сравнение двух перечисляемых коллекций. Полученные перечисления закрываются после сравнения.
	 * @throws AssertionError
	 */
	public static <T> void iterEquals(Enumerable<T> it1, Enumerable<T> it2) {
		// Both start as null so the finally block can run even if obtaining the second enumeration
		// fails after the first one was created.
		Enumeration<T> i1 = null;
		Enumeration<T> i2 = null;

		try {
			i1 = it1.getEnumeration();
			i2 = it2.getEnumeration();

			iterEquals(i1, i2);
		} finally {
			// Both enumerations are passed to closeOne even after a failed comparison, because the
			// AssertionError leaves through the finally block.
			MayClose.closeOne(i1);
			MayClose.closeOne(i2);
		}
	}

	/**
	 * Поэлементное сравнение двух итерируемых коллекций. Полученные итераторы закрываются после сравнения.
	 * @throws AssertionError
	 */
	public static <T> void iterEquals(Iterable<T> it1, Iterable<T> it2) {

		Iterator<T> i1 = null;
		Iterator<T> i2 = null;

		try {
			// If it2.iterator() throws, i1 has already been obtained and is still handed to
			// closeOne in the finally block.
			i1 = it1.iterator();
			i2 = it2.iterator();

			iterEquals(i1, i2);
		} finally {
			MayClose.closeOne(i1);
			MayClose.closeOne(i2);
		}
	}
	
	//=================================	
	//fields
	
	//Проверка по полям.
	public static <T> void fieldEquals(T o1, T o2) {
		// The comparison goes field by field inside TestEquals. Any mismatch details are prefixed
		// with "It must be equal, but: ".
		NotEqualsInfo info = TestEquals.fieldEquals(o1, o2);
		if (info != null)
			throw new AssertionError("It must be equal, but: " + info);
	}
}
