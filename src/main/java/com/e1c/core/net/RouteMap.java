/*
 * Case-insensitive tree of path segments that maps routes to values. put walks or creates one node
 * per segment and stores the value on the last one; get walks the same concurrent maps and falls
 * back to wildcard children.
 */
package com.e1c.core.net;

import com.e1c.base.BoxedValue;
import com.e1c.base.collection.Enumerable;
import com.e1c.core.MayClose;
import com.e1c.core.collection.En;
import com.e1c.core.text.Str;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Дерево путей. Последний сегмент пути может использовать * в качестве значения по умолчанию
 *
 * @param <T> тип значения, которое ставится в соответствие пути.
 */
public class RouteMap<T> {
	
	public static class Node<T> {
		Map<String, Node<T>> children = new ConcurrentHashMap<>();
		T value;
	}
	
	Map<String, Node<T>> roots = new ConcurrentHashMap<>();
	
	public T put(String path, T value) {
		// Split on '/' only, as get(String) does.
		List<String> items = Str.split(path, '/');
		return this.put(items, value);
	}
	
	/**
	 * Creates missing nodes along the path and returns the value the last node held before, or
	 * null. An empty path stores the value under "*" at the root.
	 */
	public T put(Iterable<String> path, T value) {
		Node<T> node = null;
		Map<String, Node<T>> map = roots;
		BoxedValue<T> old = BoxedValue.of(null);
		for (String item: path) {
			item = item.toLowerCase();
			node = map.compute(item, (k, v)->{
				if (v == null) {
					// A new node had no value, so nothing older is returned.
					old.value = null;
					return new Node<T>(); 
				} else {
					old.value = v.value;
					return v;
				}
			});
			map = node.children;
		}
		if (node != null) {
			node.value = value;
			return old.value;
		} else {
			return this.put(Arrays.asList("*"), value);
		}
	}
	
	public T get(Iterable<String> items) {
		return this.get(En.fromIter(items));
	}
	
	public T get(Enumerable<String> path) {
		Enumeration<String> en = path.getEnumeration();
		try {
			return this.get(en);
		} finally {
			MayClose.closeOne(en);
		}
	}
	
	public T get(Enumeration<String> path) {
		Node<T> node = null;
		Map<String, Node<T>> cur = roots;
		while(path.hasMoreElements()) {
			String item = path.nextElement();
			if (item.length() == 0) {
				continue;
			}
			item = item.toLowerCase();
			node = cur.get(item);
			if (node == null) {
				Node<T> next = cur.get("*");
				if (next != null) {
					return next.value;
				}
				node = cur.get("?");
				if (node == null) {
					return null;
				}
			}
			cur = node.children;
		}
		if (node == null) {
			Node<T> next = cur.get("*");
			if (next != null) {
				return next.value;
			} else {
				return null;
			}
		} else {
			if (node.value == null) {
				Node<T> next = node.children.get("*");
				if (next != null) {
					return next.value;
				} 
			}
			return node.value;
		}
	}
	
	public T get(String path) {
		return this.get(Str.lazySplit(path, '/'));
 	}
}
