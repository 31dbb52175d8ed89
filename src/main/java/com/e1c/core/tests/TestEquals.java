/*
 * Compares two values structurally for tests and returns null when they match, or a NotEqualsInfo
 * describing the first difference found. deepEquals(Object, Object) dispatches on runtime type to
 * overloads for numbers, arrays, text, sets, maps, iterators, enumerations, flows and input
 * streams. When no overload applies, it uses the object's own equals if its class declares one,
 * and otherwise compares fields by reflection. Container overloads recurse into deepEquals for
 * each element and wrap any child difference with its index or key, so the result is a chain from
 * the outer container down to the innermost mismatch. Every method checks identity and then null
 * first, so two nulls count as equal. Iterators, enumerations and streams are consumed while they
 * are compared.
 */
package com.e1c.core.tests;

import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.ICollection;
import com.e1c.base.collection.IFlow;
import com.e1c.base.collection.IReadMap;
import com.e1c.base.collection.IReadSet;
import com.e1c.base.collection.IReduce;
import com.e1c.core.MayClose;
import com.e1c.core.Obj;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.text.Msg;
import com.e1c.core.text.Str;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static helpers, so calls share no state.
 */
public class TestEquals{
  // True when equals is declared by the object's class or by its direct non-Object superclass
  public static boolean isEqualsImplemented(Object obj){
    Class<?> objClass = obj.getClass();
    try{
      // getMethod returns the most-derived public equals. For a class that only inherits equals
      // from Object, the declaring class is Object, which both checks below reject.
      Class<?> declClass = objClass.getMethod("equals", Object.class)
                                   .getDeclaringClass();
      if(objClass == declClass) return true;
      objClass = objClass.getSuperclass();
      // Example: with C extends B extends A and only A overriding equals, an instance of B gives
      // true but an instance of C gives false, because only one superclass level is checked.
      if(objClass != Object.class && objClass == declClass) return true;
      return false;
    }catch(NoSuchMethodException e){
      // Every class has a public equals(Object), so this branch exists only to wrap the checked
      // exception.
      throw ErrorTools.smartWrap(e);
    }
  }

  /**
   * The order of the checks matters: the first branch whose types match both arguments decides the
   * comparison, and plain equals or field comparison is the last resort.
   */
  public static NotEqualsInfo deepEquals(Object o1, Object o2){
    if(o1 == o2) return null;
    if(o1 == null) return firstNull("o");
    if(o2 == null) return secondNull("o");
    // Numbers are compared with equals, so boxed values of different types differ even when
    // numerically equal, for example Integer 1 against Long 1.
    if(o1 instanceof Number){
      if(o1.equals(o2)) return null;
      var info = new NotEqualsInfo();
      info.msg = o1 + " != " + o2;
      return info;
    }
    // Both arguments must be arrays; if only one is, the later checks handle the pair instead.
    if(o1.getClass().isArray() && o2.getClass().isArray()){
      // Arrays of references, including nested ones such as int[][], land here, and each element
      // re-enters this dispatch.
      if(o1 instanceof Object[] && o2 instanceof Object[])
        return deepEquals((Object[]) o1, (Object[]) o2);
      if(o1 instanceof int[] && o2 instanceof int[])
        return equals((int[]) o1, (int[]) o2);
      if(o1 instanceof long[] && o2 instanceof long[])
        return equals((long[]) o1, (long[]) o2);
      if(o1 instanceof double[] && o2 instanceof double[])
        return equals((double[]) o1, (double[]) o2);
      if(o1 instanceof byte[] && o2 instanceof byte[])
        return equals((byte[]) o1, (byte[]) o2);
      if(o1 instanceof short[] && o2 instanceof short[])
        return equals((short[]) o1, (short[]) o2);
      if(o1 instanceof char[] && o2 instanceof char[])
        return equals((char[]) o1, (char[]) o2);
      if(o1 instanceof float[] && o2 instanceof float[])
        return equals((float[]) o1, (float[]) o2);
      if(o1 instanceof boolean[] && o2 instanceof boolean[])
        return equals((boolean[]) o1, (boolean[]) o2);
      // Reached when the two arrays have different component types, such as int[] against long[],
      // which are reported as different.
      var info = new NotEqualsInfo();
      info.msg = o1.getClass().getSimpleName() + " != " + o2.getClass().getSimpleName();
      return info;
    }
    if(o1 instanceof CharSequence && o2 instanceof CharSequence)
      return deepEquals((CharSequence) o1, (CharSequence) o2);
    if(o1 instanceof Iterable && o2 instanceof Iterable){
      // Sets are tested before other iterables so that they compare by membership and ignore
      // iteration order; any other Iterable compares element by element in order.
      if(o1 instanceof Set && o2 instanceof Set)
        return equals((Set) o1, (Set) o2);
      return deepEquals(((Iterable) o1).iterator(), ((Iterable) o2).iterator());
    }
    if(o1 instanceof Iterator && o2 instanceof Iterator)
      return deepEquals((Iterator) o1, (Iterator) o2);
    // If neither argument matches one of the inner types, control falls through to the checks
    // below.
    if(o1 instanceof ICollection && o2 instanceof ICollection){
      if(o1 instanceof IReadSet && o2 instanceof IReadSet)
        return equals((IReadSet) o1, (IReadSet) o2);
      if(o1 instanceof IReadMap && o2 instanceof IReadMap)
        return deepEquals((IReadMap) o1, (IReadMap) o2);
      if(o1 instanceof IReduce && o2 instanceof IReduce)
        return deepEquals((Enumeration) o1, (Enumeration) o2);
    }
    if(o1 instanceof Enumeration && o2 instanceof Enumeration)
      return deepEquals((Enumeration) o1, (Enumeration) o2);
    if(o1 instanceof Enumerable && o2 instanceof Enumerable)
      return deepEquals((Enumerable) o1, (Enumerable) o2);
    if(o1 instanceof Map && o2 instanceof Map)
      return deepEquals((Map) o1, (Map) o2);
    // Flows are compared through their reduce() results, which re-enter this dispatch.
    if(o1 instanceof IFlow && o2 instanceof IFlow)
      return deepEquals(((IFlow) o1).reduce(), ((IFlow) o2).reduce());
    // Streams are read until the first difference or until they end, and are not closed here.
    if(o1 instanceof InputStream && o2 instanceof InputStream)
      return streamEquals((InputStream) o1, (InputStream) o2);
    // The object's own equals is trusted only when its class or its direct superclass declares it;
    // otherwise fields are compared one by one.
    if(isEqualsImplemented(o1)){
      if(o1.equals(o2)) return null;
      var info = new NotEqualsInfo();
      info.msg = o1 + " != " + o2;
      return info;
    }
    return fieldEquals(o1, o2);
  }

  public static <K, V> NotEqualsInfo deepEquals(Map<K, V> m1, Map<K, V> m2){
    if(m1 == m2) return null;
    if(m1 == null) return firstNull("m");
    if(m2 == null) return secondNull("m");
    // Sizes are compared first, so a missing key in m1 always shows up as an m1 key that m2 lacks
    // during the loop below.
    if(m1.size() != m2.size()) return sizeNotEquals("m", m1.size(), m2.size());
    for(Map.Entry<K, V> entry : m1.entrySet()){
      K k1 = entry.getKey();
      V v1 = entry.getValue(), v2 = m2.get(k1);
      // A null from get means either that the key is absent or that it maps to null, and
      // containsKey tells the two apart. Both failures go through the two-argument form, which
      // leaves value2 null.
      if(v2 == null){
        if(!m2.containsKey(k1)) return mapNotEquals(k1, v1);
        if(v1 == null) continue;
        return mapNotEquals(k1, v1);
      }
      // v2 is non-null here, but v1 may be null, in which case the recursive call reports
      // firstNull.
      NotEqualsInfo elem = deepEquals(v1, v2);
      if(elem != null) return mapNotEquals(k1, v1, v2, elem);
    }
    return null;
  }

  public static <K, V> NotEqualsInfo deepEquals(IReadMap<K, V> m1, IReadMap<K, V> m2){
    if(m1 == m2) return null;
    if(m1 == null) return firstNull("m");
    if(m2 == null) return secondNull("m");
    // knownSize plays the role of size() here, so with equal sizes the key walk below covers both
    // maps.
    if(m1.knownSize() != m2.knownSize())
      return sizeNotEquals("m", m1.knownSize(), m2.knownSize());
    var keys1 = m1.keySet();
    for(var enKeys1 = keys1.getEnumeration(); enKeys1.hasMoreElements();){
      K k1 = enKeys1.nextElement();
      V v1 = m1.get(k1), v2 = m2.get(k1);
      if(v2 == null){
        // Same null handling as the Map overload, with keySet().contains standing in for
        // containsKey.
        if(!m2.keySet().contains(k1)) return mapNotEquals(k1, v1);
        if(v1 == null) continue;
        return mapNotEquals(k1, v1);
      }
      NotEqualsInfo elem = deepEquals(v1, v2);
      if(elem != null) return mapNotEquals(k1, v1, v2, elem);
    }
    return null;
  }

  public static <T> NotEqualsInfo equals(IReadSet<T> s1, IReadSet<T> s2){
    if(s1 == s2) return null;
    if(s1 == null) return firstNull("s");
    if(s2 == null) return secondNull("s");
    // With equal sizes, finding every element of s1 in s2 is enough to decide equality.
    if(s1.knownSize() != s2.knownSize())
      return sizeNotEquals("s", s1.knownSize(), s2.knownSize());
    for(var en1 = s1.getEnumeration(); en1.hasMoreElements();){
      T elem1 = en1.nextElement();
      // Membership uses contains, not deepEquals, so set elements rely on their own equality.
      if(!s2.contains(elem1)) return setNotEquals(elem1);
    }
    return null;
  }

  public static <T> NotEqualsInfo equals(Set<T> s1, Set<T> s2){
    if(s1 == s2) return null;
    if(s1 == null) return firstNull("s");
    if(s2 == null) return secondNull("s");
    if(s1.size() != s2.size()) return sizeNotEquals("s", s1.size(), s2.size());
    for(var en1 = s1.iterator(); en1.hasNext();){
      T elem1 = en1.next();
      // As in the IReadSet overload, this check depends on the element types' equals and hashCode.
      if(!s2.contains(elem1)) return setNotEquals(elem1);
    }
    return null;
  }

  public static <T> NotEqualsInfo deepEquals(Iterator<T> i1, Iterator<T> i2){
    if(i1 == i2) return null;
    if(i1 == null) return firstNull("i");
    if(i2 == null) return secondNull("i");
    int index = 0;
    for(; i1.hasNext(); index++){
      // Only elements up to the point where the sequences diverge are counted. Example: i1 with 3
      // elements and i2 with 2 reaches index 2 with i2 empty and reports sizes 3 and 2.
      if(!i2.hasNext()) return sizeNotEquals("i", index + 1, index);
      T v1 = i1.next(), v2 = i2.next();
      NotEqualsInfo child = deepEquals(v1, v2);
      if(child != null) return arrayNotEquals(index, v1, v2, child);
    }
    // Only one extra element of i2 is probed, so the reported size of i2 is index + 1 even if more
    // elements remain.
    if(i2.hasNext()) return sizeNotEquals("i", index, index + 1);
    return null;
  }

  public static <T> NotEqualsInfo deepEquals(Enumerable<T> i1, Enumerable<T> i2){
    if(i1 == i2) return null;
    if(i1 == null) return firstNull("i");
    if(i2 == null) return secondNull("i");
    Enumeration<T> en1 = null, en2 = null;
    // Both enumerations are closed in the finally block, even when the comparison throws.
    try{
      en1 = i1.getEnumeration();
      en2 = i2.getEnumeration();
      return deepEquals(en1, en2);
    }finally{
      MayClose.closeOne(en1);
      MayClose.closeOne(en2);
    }
  }

  public static <T> NotEqualsInfo deepEquals(Enumeration<T> i1, Enumeration<T> i2){
    if(i1 == i2) return null;
    if(i1 == null) return firstNull("i");
    if(i2 == null) return secondNull("i");
    int index = 0;
    // This mirrors the Iterator overload, including how the sizes are reported.
    for(; i1.hasMoreElements(); index++){
      if(!i2.hasMoreElements()) return sizeNotEquals("i", index + 1, index);
      T v1 = i1.nextElement(), v2 = i2.nextElement();
      NotEqualsInfo child = deepEquals(v1, v2);
      if(child != null) return arrayNotEquals(index, v1, v2, child);
    }
    if(i2.hasMoreElements()) return sizeNotEquals("i", index, index + 1);
    return null;
  }

  public static NotEqualsInfo deepEquals(Object[] a1, Object[] a2){
    if(a1 == a2) return null;
    if(a1 == null) return firstNull("a");
    if(a2 == null) return secondNull("a");
    // Lengths are checked before any element, so the loop can index a2 with a1's bounds.
    if(a1.length != a2.length) return lengthNotEquals("a", a1.length, a2.length);
    for(int i = 0, len = a1.length; i < len; i++){
      NotEqualsInfo elem = deepEquals(a1[i], a2[i]);
      // The first differing index is wrapped around the element's own difference.
      if(elem != null) return arrayNotEquals(i, a1[i], a2[i], elem);
    }
    return null;
  }

  public static NotEqualsInfo deepEquals(CharSequence s1, CharSequence s2){
    if(s1 == s2) return null;
    if(s1 == null) return firstNull("s");
    if(s2 == null) return secondNull("s");
    // long texts of different length are reported by size only
    if(s1.length() != s2.length() && Math.min(s1.length(), s2.length()) > 1024)
      return sizeNotEquals("s", s1.length(), s2.length());
    // Converting with toString lets different CharSequence implementations that hold the same
    // characters compare equal.
    var str1 = s1.toString();
    var str2 = s2.toString();
    if(!str1.equals(str2)){
      // sizeDiff is zero when the texts have equal length but different content.
      var info = new SizeNotEqualsInfo();
      info.sizeDiff = str1.length() - str2.length();
      info.msg = Msg.make("'{0}' != '{1}'", str1, str2);
      return info;
    }
    return null;
  }

  /**
   * Compares with equals only, so 1 and 1L differ, just as in the Number branch of deepEquals.
   */
  public static NotEqualsInfo numEquals(Number o1, Number o2){
    if(o1 == o2) return null;
    if(o1 == null) return firstNull("o");
    if(o2 == null) return secondNull("o");
    if(o1.equals(o2)) return null;
    var info = new NotEqualsInfo();
    info.msg = o1 + " != " + o2;
    return info;
  }

  public static NotEqualsInfo streamEquals(InputStream i1, InputStream i2){
    if(i1 == i2) return null;
    if(i1 == null) return firstNull("i");
    if(i2 == null) return secondNull("i");
    int v1, v2, count = 0;
    try{
      // read returns 0 to 255 for a byte and -1 at the end, so the values compared are unsigned.
      // Example: a 5-byte stream against a 4-byte stream reaches count 4 with i2 at its end and
      // reports lengths 5 and 4.
      for(; (v1 = i1.read()) != -1; count++){
        if((v2 = i2.read()) == -1) return lengthNotEquals("i", count + 1, count);
        if(v1 == v2) continue;
        return arrayNotEquals(count, v1, v2);
      }
      // Only one further byte of i2 is read, so its length is reported as count + 1 however many
      // bytes remain.
      if(i2.read() != -1) return lengthNotEquals("i", count, count + 1);
      return null;
    }catch(IOException ex){
      // The checked IOException is rethrown in wrapped form, so callers don't have to declare it.
      throw ErrorTools.smartWrap(ex);
    }
  }

  public static <T> NotEqualsInfo fieldEquals(T o1, T o2){
    if(o1 == o2) return null;
    if(o1 == null) return firstNull("o");
    if(o2 == null) return secondNull("o");
    Class<?> c1 = o1.getClass(), c2 = o2.getClass();
    // compare declared fields level by level up the class hierarchy
    do{
      // The classes must match at every level. Because the starting classes are compared first, a
      // mismatch is found on the first pass.
      if(c1 != c2){
        var info = new NotEqualsInfo();
        info.msg = Msg.make("Types is not equal: {0} != {1}", c1, c2);
        return info;
      }
      // c1's fields serve to read both objects, which holds because c1 equals c2 at this point.
      Field[] fields = Obj.getAccessibleDeclaredFields(c1);
      var values1 = Obj.getFieldValues(o1, fields);
      var values2 = Obj.getFieldValues(o2, fields);
      // Field values are compared as arrays, so a difference comes back with the index of the
      // field that differs.
      var child = deepEquals(values1, values2);
      if(child != null){
        // Turns the array index back into a field name and keeps only the nested difference,
        // dropping the array-level wrapper.
        if(child instanceof ArrayNotEqualsInfo){
          var array = (ArrayNotEqualsInfo) child;
          var info = new FieldNotEqualsInfo();
          info.field = fields[array.index].getName();
          info.msg = Msg.make("o1.{0} != o2.{0}; '{1}' != '{2}'",
              info.field, values1[array.index], values2[array.index]);
          info.child = child.child;
          return info;
        }
        // Other kinds of difference, such as a length mismatch, are returned unchanged.
        return child;
      }
      c1 = c1.getSuperclass();
      c2 = c2.getSuperclass();
    }while(c1 != Object.class);
    return null;
  }

  public static NotEqualsInfo equals(boolean[] a1, boolean[] a2){
    if(a1 == a2) return null;
    if(a1 == null) return firstNull("a");
    if(a2 == null) return secondNull("a");
    if(a1.length != a2.length) return lengthNotEquals("a", a1.length, a2.length);
    // Elements are boxed only to build the message. The same pattern repeats for every primitive
    // type below.
    for(int i = 0, a1Length = a1.length; i < a1Length; i++)
      if(a1[i] != a2[i]) return arrayNotEquals(i, a1[i], a2[i]);
    return null;
  }

  public static NotEqualsInfo equals(char[] a1, char[] a2){
    if(a1 == a2) return null;
    if(a1 == null) return firstNull("a");
    if(a2 == null) return secondNull("a");
    if(a1.length != a2.length) return lengthNotEquals("a", a1.length, a2.length);
    for(int i = 0, a1Length = a1.length; i < a1Length; i++)
      if(a1[i] != a2[i]) return arrayNotEquals(i, a1[i], a2[i]);
    return null;
  }

  public static NotEqualsInfo equals(long[] a1, long[] a2){
    if(a1 == a2) return null;
    if(a1 == null) return firstNull("a");
    if(a2 == null) return secondNull("a");
    if(a1.length != a2.length) return lengthNotEquals("a", a1.length, a2.length);
    for(int i = 0, a1Length = a1.length; i < a1Length; i++)
      if(a1[i] != a2[i]) return arrayNotEquals(i, a1[i], a2[i]);
    return null;
  }

  public static NotEqualsInfo equals(int[] a1, int[] a2){
    if(a1 == a2) return null;
    if(a1 == null) return firstNull("a");
    if(a2 == null) return secondNull("a");
    if(a1.length != a2.length) return lengthNotEquals("a", a1.length, a2.length);
    for(int i = 0, a1Length = a1.length; i < a1Length; i++)
      if(a1[i] != a2[i]) return arrayNotEquals(i, a1[i], a2[i]);
    return null;
  }

  public static NotEqualsInfo equals(short[] a1, short[] a2){
    if(a1 == a2) return null;
    if(a1 == null) return firstNull("a");
    if(a2 == null) return secondNull("a");
    if(a1.length != a2.length) return lengthNotEquals("a", a1.length, a2.length);
    for(int i = 0, a1Length = a1.length; i < a1Length; i++)
      if(a1[i] != a2[i]) return arrayNotEquals(i, a1[i], a2[i]);
    return null;
  }

  public static NotEqualsInfo equals(byte[] a1, byte[] a2){
    if(a1 == a2) return null;
    if(a1 == null) return firstNull("a");
    if(a2 == null) return secondNull("a");
    if(a1.length != a2.length) return lengthNotEquals("a", a1.length, a2.length);
    for(int i = 0, a1Length = a1.length; i < a1Length; i++)
      if(a1[i] != a2[i]) return arrayNotEquals(i, a1[i], a2[i]);
    return null;
  }

  public static NotEqualsInfo equals(float[] a1, float[] a2){
    if(a1 == a2) return null;
    if(a1 == null) return firstNull("a");
    if(a2 == null) return secondNull("a");
    if(a1.length != a2.length) return lengthNotEquals("a", a1.length, a2.length);
    // Comparing with != makes NaN unequal to itself and treats 0.0f and -0.0f as equal, and the
    // double overload below does the same.
    for(int i = 0, a1Length = a1.length; i < a1Length; i++)
      if(a1[i] != a2[i]) return arrayNotEquals(i, a1[i], a2[i]);
    return null;
  }

  public static NotEqualsInfo equals(double[] a1, double[] a2){
    if(a1 == a2) return null;
    if(a1 == null) return firstNull("a");
    if(a2 == null) return secondNull("a");
    if(a1.length != a2.length) return lengthNotEquals("a", a1.length, a2.length);
    for(int i = 0, a1Length = a1.length; i < a1Length; i++)
      if(a1[i] != a2[i]) return arrayNotEquals(i, a1[i], a2[i]);
    return null;
  }

  protected static NotEqualsInfo firstNull(String prefix){
    var info = new NotEqualsInfo();
    // someNull marks the difference as one side being null. The prefix names the kind of argument;
    // for example, "a" gives "a1 == null AND a2 != null".
    info.someNull = true;
    info.msg = prefix + "1 == null AND " + prefix + "2 != null";
    return info;
  }

  protected static NotEqualsInfo secondNull(String prefix){
    var info = new NotEqualsInfo();
    info.someNull = true;
    info.msg = prefix + "1 != null AND " + prefix + "2 == null";
    return info;
  }

  protected static NotEqualsInfo lengthNotEquals(String prefix, int len1, int len2){
    var info = new SizeNotEqualsInfo();
    // sizeDiff is positive when the first is longer. Example: (5, 4) gives sizeDiff 1 and
    // "i1.length > i2.length; (5 > 4)".
    info.sizeDiff = len1 - len2;
    if(len1 > len2) info.msg = Str.concat(prefix, "1.length > ", prefix, "2.length; ",
        "(", len1, " > ", len2, ")");
    else info.msg = Str.concat(prefix, "1.length < ", prefix, "2.length; ",
        "(", len1, " < ", len2, ")");
    return info;
  }

  protected static NotEqualsInfo sizeNotEquals(String prefix, int len1, int len2){
    var info = new SizeNotEqualsInfo();
    // This works like lengthNotEquals but with size() wording, for collections, iterators and
    // text.
    info.sizeDiff = len1 - len2;
    if(len1 > len2) info.msg = Str.concat(prefix, "1.size() > ", prefix, "2.size(); ",
        "(", len1, " > ", len2, ")");
    else info.msg = Str.concat(prefix, "1.size() < ", prefix, "2.size(); ",
        "(", len1, " < ", len2, ")");
    return info;
  }

  protected static ArrayNotEqualsInfo arrayNotEquals(int index, Object e1, Object e2,
                                                     NotEqualsInfo child){
    var info = new ArrayNotEqualsInfo();
    info.child = child;
    // The index is kept so that fieldEquals can map an array-level difference back to a field.
    info.index = index;
    info.msg = Msg.make("a1[{0}] != a2[{0}]; ('{1}' != '{2}')", index, e1, e2);
    return info;
  }

  protected static ArrayNotEqualsInfo arrayNotEquals(int index, Object e1, Object e2){
    return arrayNotEquals(index, e1, e2, null);
  }

  protected static SetNotEqualsInfo setNotEquals(Object elem){
    var info = new SetNotEqualsInfo();
    // notFound holds the element of the first set that the second set lacks.
    info.notFound = elem;
    info.msg = Msg.make("Value of set1 is not found in set2. Lost value: {0}", elem);
    return info;
  }

  protected static MapNotEqualsInfo mapNotEquals(Object key, Object value1, Object value2,
                                                 NotEqualsInfo child){
    var info = new MapNotEqualsInfo();
    info.child = child;
    info.key = key;
    info.value1 = value1;
    info.value2 = value2;
    // A null value2 selects the "key not found" message, which is the form the two-argument
    // overload always produces.
    if(value2 == null) info.msg = "Key of map1 is not found in map2. Key = '" + key + "'";
    else info.msg = Msg.make("map1[key] != map2[key]; key = '{0}'; ('{1}' != '{2}')",
        key, value1, value2);
    return info;
  }

  protected static MapNotEqualsInfo mapNotEquals(Object key, Object value1){
    return mapNotEquals(key, value1, null, null);
  }
}
