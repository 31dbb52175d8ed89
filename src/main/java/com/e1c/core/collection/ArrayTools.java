/*
 * Static helpers over object and primitive arrays. Predicate searches scan from index 0 and stop
 * at the first match. Conversions run a function over each element, either in place or into a new
 * array of a given component type, and pass any exception through ErrorTools.smartWrap. The
 * remaining helpers sum arrays, compare an index range of two int arrays, and concatenate leading
 * items with varargs into a newly allocated array.
 */
package com.e1c.core.collection;

import com.e1c.core.exception.ErrorTools;
import com.e1c.meta.PassNull;

import java.lang.reflect.Array;
import java.util.function.Function;
import java.util.function.Predicate;

public class ArrayTools {

  /**
   * Returns null or first value of array for which the predicate returns true
   * @param array array or null
   * @param test predicate
   * @return array[i] or null
   */
  public static @PassNull <T> T firstValueOf(T[] array, Predicate<T> test) {
    // A null array gives null, the same as no match; a matching null element also gives null, so
    // null alone does not show whether a match was found.
    if (array == null) return null;
    for (int i = 0; i < array.length; i++) {
      T v = array[i];
      if (test.test(v)) return v;
    }
    return null;
  }

  /**
   * Returns index of first item for which the predicate returns true
   * @param array array or null
   * @param test predicate
   * @return index or -1
   */
  public static <T> int firstIndexOf(T[] array, Predicate<T> test) {
    // A null array gives -1, the same as no match.
    if (array == null) return -1;
    for (int i = 0; i < array.length; i++) {
      T v = array[i];
      if (test.test(v)) return i;
    }
    return -1;
  }

  /**
   * Converts in place: each slot is overwritten with convert's result and the same array is
   * returned, so anyone holding it sees the new values. A null array is returned as it is.
   */
  public static @PassNull Object[] convertAll(Object[] array, Function<Object,Object> convert) {
    if (array == null) return array;
    for (int i = 0; i < array.length; i++) {
      try {
        // If convert throws partway, slots before i already hold converted values and the later
        // ones keep their old values.
        array[i] = convert.apply(array[i]);
      } catch (Exception e) {
        throw ErrorTools.smartWrap(e);
      }
    }
    return array;
  }

  public static @PassNull <T> T[] convertAll(Object[] array, Class<?> componentType, Function<Object, T> convert) {
    if (array == null) return null;
    // The result's runtime component type is componentType, so every converted value must be
    // assignable to it; a failing store is caught and wrapped like a conversion error.
    T[] result = (T[])Array.newInstance(componentType, array.length);
    for (int i = 0; i < array.length; i++) {
      try {
        result[i] = convert.apply(array[i]);
      } catch (Exception e) {
        throw ErrorTools.smartWrap(e);
      }
    }
    return result;
  }

  public static int intSum(int[] array) {
    // The int total wraps on overflow, e.g. two Integer.MAX_VALUE give -2; longSum(int[]) widens
    // each term instead. A null array throws NullPointerException.
    int sum = 0;
    for (int v : array) {
      sum += v;
    }
    return sum;
  }

  public static long longSum(int[] array) {
    long sum = 0;
    for (int v : array) {
      sum += v;
    }
    return sum;
  }

  public static long longSum(long[] array) {
    long sum = 0;
    for (long v : array) {
      sum += v;
    }
    return sum;
  }

  public static boolean equals(int[] first, int[] second, int start, int end) {
    // The same reference, including both null, is equal without any check. Otherwise both arrays
    // must reach end, and only indices start to end-1 are compared, e.g. {1,2,3} and {9,2,3} with
    // start 1 and end 3 are equal.
    if (first == second) return true;
    if ((first == null) || (second == null) || (first.length < end) || (second.length < end)) return false;
    for (int i = start; i < end; i++) {
      if (first[i] != second[i]) return false;
    }
    return true;
  }

  public static int[] concat(int firstItem, int... nextItems) {
    int[] newArray = new int[nextItems.length + 1];
    // nextItems are shifted one place right to leave index 0 for firstItem, e.g. concat(1, 2, 3)
    // gives {1,2,3}.
    System.arraycopy(nextItems, 0, newArray, 1, nextItems.length);
    newArray[0] = firstItem;
    return newArray;
  }

  public static <T> T[] concat(T firstItem, T... nextItems) {
    // The component type comes from the varargs array's runtime class, so firstItem must be
    // storable in an array of that type.
    T[] newArray = (T[]) Array.newInstance(nextItems.getClass().getComponentType(), nextItems.length + 1);
    System.arraycopy(nextItems, 0, newArray, 1, nextItems.length);
    newArray[0] = firstItem;
    return newArray;
  }

  public static String[] concat(String firstItem, String... nextItems) {
    String[] newArray = new String[nextItems.length + 1];
    System.arraycopy(nextItems, 0, newArray, 1, nextItems.length);
    newArray[0] = firstItem;
    return newArray;
  }

  public static <T> T[] concat(T[] firstItems, T... nextItems) {
    // Only nextItems decides the component type, so every element of firstItems must also fit it.
    T[] newArray = (T[]) Array.newInstance(nextItems.getClass().getComponentType(), firstItems.length + nextItems.length);
    System.arraycopy(firstItems, 0, newArray, 0, firstItems.length);
    System.arraycopy(nextItems, 0, newArray, firstItems.length, nextItems.length);
    return newArray;
  }

  public static String[] concat(String[] firstItems, String... nextItems) {
    String[] newArray = new String[firstItems.length + nextItems.length];
    System.arraycopy(firstItems, 0, newArray, 0, firstItems.length);
    System.arraycopy(nextItems, 0, newArray, firstItems.length, nextItems.length);
    return newArray;
  }

  public static <T> T[] concat(Function<Integer,T[]> newArr, T[] firstItems, T... nextItems) {
    // The caller supplies the array factory, e.g. String[]::new, so the result type does not
    // depend on the runtime class of nextItems.
    T[] newArray = newArr.apply(firstItems.length + nextItems.length);
    System.arraycopy(firstItems, 0, newArray, 0, firstItems.length);
    System.arraycopy(nextItems, 0, newArray, firstItems.length, nextItems.length);
    return newArray;
  }
}
