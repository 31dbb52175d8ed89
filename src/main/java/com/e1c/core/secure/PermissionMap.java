package com.e1c.core.secure;

import com.e1c.base.collection.IReadSet;
import com.e1c.base.secure.IPermission;
import com.e1c.base.secure.IPermissionMap;
import com.e1c.core.collection.En;
import com.e1c.core.collection.HashTools;
import com.e1c.core.collection.ReadSet;

import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Открытое потокобезопасное отображение, ставящее в соответствие любому ключу некоторый набор 
 * <code>IPermission</code> привилегий.<br>
 *
 */
public class PermissionMap<TKey> implements IPermissionMap<TKey> {
	
	/**
	 * Absent keys mean no permissions; getPermissions turns them into an empty set, never into
	 * null.
	 */
	protected ConcurrentMap<TKey, IReadSet<? extends IPermission>> keys = new ConcurrentHashMap<>();
	
	@SuppressWarnings("unchecked")
	public IReadSet<IPermission> getPermissions(TKey key) {
		IReadSet<IPermission> permissions = (IReadSet<IPermission>)keys.get(key);
		if (permissions == null) {
			return ReadSet.empty();
		}
		return permissions;
	}
	
	public void setPermissions(TKey key, IReadSet<? extends IPermission> permissions) {
		keys.put(key, permissions);
	}
	
	@SuppressWarnings("unchecked")
	public  void addPermissions(TKey key, IReadSet<? extends IPermission> permissions) {
		// compute runs the union atomically per key, so concurrent additions to one key are not
		// lost.
		keys.compute(key, (k, v) -> {
			return unionSets(v, permissions);
		});
	}
	
	/**
	 * Создаст набор, представляющей собой объединение двух: s1 и s2.<br>
	 * Если один из s1 или s2 равен null или пуст, то он никак не учитывается.<br>
	 * Если элементы обоих наборов удовлетворяют <code>HashTools.isAllIdentity</code>, то объединение
	 * строится на базе <code>IdentityHashMap</code>, иначе на базе <code>HashSet</code>.
	 * Результат возвращается как <code>ReadSet</code>.
	 * 
	 * @param s1 исходный набор или null.
	 * @param s2 исходный набор или null.
	 * @return объединённый набор.
	 */
	public static <T> IReadSet<? extends T> unionSets(IReadSet<? extends T> s1, IReadSet<? extends T> s2) {
		
		// The first set is skipped when its known size is 0; the second is then returned as is,
		// not copied.
		if (s1 == null || s1.knownSize() == 0) {
			return s2 == null ? ReadSet.empty() : s2;
		}
		if (s2 == null) {
			return s1;
		}
		
		Set<T> newSet;
		
		// Identity-based sets are used only when both inputs pass the check; otherwise equals()
		// decides duplicates.
		if (HashTools.isAllIdentity(s2.getEnumeration()) && HashTools.isAllIdentity(s1.getEnumeration())) {
			newSet = Collections.newSetFromMap(new IdentityHashMap<>());
		} else {
			newSet = new HashSet<>();
		}
		
		// Elements from s2 go in first, so among equal elements the one from s2 is kept.
		En.addAll(newSet, s2);
		En.addAll(newSet, s1);
		
		return ReadSet.of(newSet);
	}
	
}
