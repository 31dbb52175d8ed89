package com.e1c.core.serializer;

import com.e1c.base.BoxedInt;
import com.e1c.base.exception.ObjectNotFoundException;
import com.e1c.base.serializer.IClassIds;
import com.e1c.core.collection.En;
import com.e1c.meta.Threadsafe;

import java.util.Enumeration;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Коллекция ассоциированных с классами идентификаторов. Потокобезопасный.
 *
 */
@Threadsafe
public class ClassIds implements IClassIds {
	
	/**
	 * Direct ids are non-negative; collision ids have the sign bit set, and the collision maps
	 * hold classes displaced by a clash.
	 */
	Map<Class<?>, Integer> ids = new ConcurrentHashMap<>();
	Map<Integer, Class<?>> classes = new ConcurrentHashMap<>();
	Map<Integer, Class<?>> collisionClasses = new ConcurrentHashMap<>();
	Map<Class<?>, Integer> collisionIds = new ConcurrentHashMap<>();
	
	/**
	 * Создаёт экземпляр класса ClassIds.
	 * @param classes перечисление для 
	 * инициализации первичного набора идентификаторов.
	 */
	public ClassIds(final Enumeration<Class<?>> classes) {
		while (classes.hasMoreElements()) {
			Class<?> c = classes.nextElement();
			addClass(c);
		}
	}
	
	/**
	 * Создаёт экземпляр класса ClassIds.
	 * @param classes массив для 
	 * инициализации первичного набора идентификаторов.
	 */
	public ClassIds(final Class<?>... classes) {
		this(En.fromArray(classes));
	}
	
	/**
	 * Создаёт пустой экземпляр класса ClassIds.
	 */
	public ClassIds() {}

	@Override
	public int getId(Class<?> c) throws ObjectNotFoundException {
		
		// Looks up the primary map first, then collisions; an unknown class is registered instead
		// of failing.
		Integer id = ids.get(c);
		if (id == null) {
			id = collisionIds.get(c);
		}
		if (id != null) {
			return id;
		}
		return addClass(c);
	}

	@Override
	public Class<?> getClass(int id) throws ObjectNotFoundException {
		
		Class<?> c;
		
		// A negative id is a collision id; if it is not found, the class under the matching direct
		// id is tried.
		if (id < 0) {
			
			c = collisionClasses.get(id);
			if (c != null) {
				return c;
			}
			
			int n = restoreSuggestedId(id);
			c = classes.get(n);
						
		} else {
			
			c  = classes.get(id);
			if (c != null) {
				return c;
			}
			
			c = collisionClasses.get(id);
			if (c != null) {
				return c;
			}
			
			// A direct id that is missing may belong to a class moved into collisions, which sits
			// under the id with the sign bit set.
			int n = firstCollision(id);
			c = collisionClasses.get(n);
		}
		
		if (c == null) {
			throw new ObjectNotFoundException("Class not found by id: " + id);
		}
		
		return c;
	}
	
	protected int addClass(Class<?> c) {
		
		Integer storedId = ids.get(c);
		if (storedId != null) {
			return storedId;
		}
		
		int suggestId = suggestId(c);
		BoxedInt ret = BoxedInt.of(suggestId);
		
		// При совпадении идентификаторов прежний класс переносится в коллизии, а новый получает идентификатор коллизии.
		classes.compute(suggestId, (id_, class_) -> {
			
			if (class_ == null) {
				
				Class<?> cc = collisionClasses.get(id_);
				
				// The class has already been moved to the collision slot of this id, so the
				// primary slot stays empty.
				if (cc == c) {
					return null;
				}
				if (cc == null) {
					ids.put(c, id_);
					return c;
				}
				ret.value = addCollision(id_, c);
				return null;
			}
			
			if (class_ == c) {
				return class_;
			}
			
			// The earlier class moves to the collision slot of the id, so both classes end up off
			// the primary slot.
			collisionClasses.put(id_, class_);
			collisionIds.put(class_, id_);
			ids.remove(class_);
			
			ret.value = addCollision(id_, c);
			
			return null;
		});
		
		return ret.value;
	}
	
	/**
	 * Only one collision per suggested id is supported; a third distinct class with the same hash
	 * throws.
	 */
	protected int addCollision(int id, Class<?> c) throws UnsupportedOperationException {
		
		BoxedInt ret = BoxedInt.of(firstCollision(id));
		collisionClasses.compute(ret.value, (cid_, t_) -> {
			
			if (t_ == c) {
				return t_;
			}
			if (t_ == null) {
				collisionIds.put(c, cid_);
				return c;
			}
			throw new UnsupportedOperationException(
					"First collision was found for type: " + t_.getName());
		});
		
		return ret.value;
	}
	
	/**
	 * Возвращает полное имя класса
	 * @param type
	 */
	public String getClassName(Class<?> type) {
		return type.getName();
	}
	
	/**
	 * Возвращает хеш код имени класса
	 * @param type
	 */
	public int hashCode(Class<?> type) {
		return getClassName(type).hashCode();
	}
	
	/**
	 * Возвращает идентификатор типа по наиболее вероятному значению.
	 * @param type
	 */
	public int suggestId(Class<?> type) {
		// Clears the sign bit so a direct id is never negative; a hashCode of -1 gives 2147483647.
		return hashCode(type) & Integer.MAX_VALUE;
	}
	
	/**
	 * Возвращает идентификатор строки по наиболее вероятному значению.
	 * @param typeName
	 */
	public static int suggestId(String typeName) {
		return Objects.hashCode(typeName) & Integer.MAX_VALUE;
	}

	/**
	 * Возвращает идентификатор для предпологаемой коллизии.
	 * @param suggestedId
	 */
	public static int firstCollision(int suggestedId) {
		// Sets the sign bit; for example suggested id 5 becomes -2147483643.
		return suggestedId | Integer.MIN_VALUE;
	}
	
	/**
	 * Восстанавливает suggestId из firstCollision.
	 * @param collisionId
	 */
	public static int restoreSuggestedId(int collisionId) {
		// Clears the sign bit again, so restoreSuggestedId(firstCollision(n)) == n for any n of 0
		// or more.
		return collisionId & Integer.MAX_VALUE;
	}
}
