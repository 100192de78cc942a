/*
 * Static helpers that map, filter, search, fold, group and combine collections, steered by Mapper
 * and BiFunction callbacks. The list- and map-returning helpers build fresh containers, except
 * removeMatches, which hands back list1 itself when either list is null or empty. No state is kept
 * between calls.
 */
package com.weldevia.framework.function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils {
  /**
   * Null or empty input yields a new empty list; otherwise results follow the iteration order of
   * inputs.
   */
  public static <INPUT, OUTPUT> List<OUTPUT> map(Collection<INPUT> inputs, Mapper<INPUT, OUTPUT> mapper) {
    if (isNullOrEmpty(inputs)) {
      return new ArrayList<>();
    }
    List<OUTPUT> output = new ArrayList<>();
    for (INPUT input : inputs) {
      output.add(mapper.apply(input));
    }
    return output;
  }

  /**
   * Duplicate keys keep the last value seen, since put overwrites.
   */
  public static <K, V> Map<K, V> toMap(Collection<V> inputs, Mapper<V, K> keyExtractor) {
    Map<K, V> output = new HashMap<>();
    for (V v : inputs) {
      K k = keyExtractor.apply(v);
      output.put(k, v);
    }
    return output;
  }

  /**
   * Returns the first match in iteration order, or null when none matches; the predicate's Boolean
   * is unboxed, so it must not return null.
   */
  public static <E> E find(Collection<E> collection, Mapper<E, Boolean> predicate) {
    for (E e : collection) {
      if (predicate.apply(e)) {
        return e;
      }
    }
    return null;
  }

  // Folds the list from first to last element, starting with initialValue
  public static <ELE, OUT> OUT reduce(List<ELE> array, OUT initialValue, BiFunction<ELE, OUT, OUT> reduce) {
    if (isNullOrEmpty(array)) {
      return initialValue;
    }
    // Each step feeds the previous result back in: with [1, 2, 3], start 0 and addition, 0 → 1 → 3
    // → 6.
    for (ELE ele : array) {
      initialValue = reduce.apply(ele, initialValue);
    }
    return initialValue;
  }

  public static <E> boolean isNullOrEmpty(Collection<E> values) {
    return values == null || values.isEmpty();
  }

  public static <E> boolean isNullOrEmptyArray(E[] values) {
    return values == null || values.length == 0;
  }

  public static List intersect(List list1, List list2) {
    // Collections.copy needs a destination at least as long as the source, so the list is first
    // filled with list1.size() nulls and then overwritten.
    List original = new ArrayList(Arrays.asList(new Object[list1.size()]));
    Collections.copy(original, list1);
    // retainAll keeps only elements equal to some element of list2, in list1's order and with its
    // duplicates.
    original.retainAll(list2);
    return original;
  }



  public static List concat(List list1, List list2) {
    List original = new ArrayList(Arrays.asList(new Object[list1.size()]));
    Collections.copy(original, list1);
    original.addAll(list2);
    return original;
  }

  public static <E, T> Map<T, List<E>> groupBy(List<E> sourceList, Mapper<E, T> groupNameFun) {
    HashMap<T, List<E>> groupMap = new HashMap<>();
    for (final E t : sourceList) {
      T attr = groupNameFun.apply(t);
      // A group list is created the first time its key appears and appended to afterwards, so
      // elements keep their source order within each group.
      if (groupMap.get(attr) != null) {
        // 如果分组数组存在，将对象加入map中key为attr的数组中
        groupMap.get(attr).add(t);
      } else {
        // 如果分组不存在，new一个数组，将对象放入数组，在将数组放入到Map中
        List<E> newList = new ArrayList<>();
        newList.add(t);
        groupMap.put(attr, newList);
      }
    }
    return groupMap;
  }


  @SafeVarargs
  public static <E> ArrayList<E> listOf(E... elements) {
    ArrayList<E> list = new ArrayList<>();
    // A null varargs array yields an empty list.
    if (elements != null) {
      Collections.addAll(list, elements);
    }
    return list;
  }

  public static <E> List<E> filter(final Collection<E> list, Mapper<E, Boolean> predicate) {
    List<E> array = new ArrayList<>();
    for (E e : list) {
      if (predicate.apply(e)) {
        array.add(e);
      }
    }
    return array;
  }



  public static List difference(List list1, List list2) {
    List original = new ArrayList(Arrays.asList(new Object[list1.size()]));
    Collections.copy(original, list1);
    // removeAll drops every element equal to any element of list2.
    original.removeAll(list2);
    return original;
  }


  public static <T, P> List<T> removeMatches(List<T> list1, List<P> list2, BiFunction<T, P, Boolean> fun) {
    if (isNullOrEmpty(list1) || isNullOrEmpty(list2)) {
      return list1;
    }
    List<T> output = new ArrayList<>(list1);
    for (T t : list1) {
      for (P p : list2) {
        if (fun.apply(t, p)) {
          // remove(t) deletes the first element equal to t from the copy; break stops checking
          // list2 after the first match.
          output.remove(t);
          break;
        }
      }
    }
    return output;
  }


  public static <E> boolean containsAny(E target, E... array) {
    if (target == null || isNullOrEmptyArray(array)) {
      return false;
    }
    for (E e : array) {
      if (target.equals(e)) {
        return true;
      }
    }
    return false;
  }


  public static <E> E randomElement(List<E> array) {
    if (array == null || array.size() == 0) {
      return null;
    }
    int size = array.size();
    // Math.random() lies in [0, 1), so the index stays within 0..size-1; size 3 and 0.7 give index
    // 2.
    return array.get((int) (Math.random() * size));
  }

  public static <K, V> Map<K, V> newHashMap() {
    return new HashMap<>();
  }
}
