package com.e1c.core.tests;

import com.e1c.core.text.Str;

/** Класс, содержащий информацию только в том случае, если два объекта, к которым применялась проверка на эквивалентность,
 * не являются эквивалентными. */
public class NotEqualsInfo {
	
	/** Ссылка на вложенный объект с дополнительной информацией о причине не тождественности, если таковая есть */
	public NotEqualsInfo child;
	
	/** true - если один из объектов null */
	public boolean someNull = false;
	/**
	 * An empty or null msg is skipped when the chain is formatted in toString.
	 */
	public String msg = null;
	
	/** Собирает сообщения всей цепочки вложенных объектов через разделитель. */
	@Override
	public String toString() {
		var sb = new StringBuilder();
		
		NotEqualsInfo curr = this;
		// The loop walks child links until it reaches null; a cycle in the child chain would never
		// end.
		while (curr != null) {
			if (Str.isNotEmpty(curr.msg)) {
				// The separator goes only between non-empty messages, so there is no leading or
				// trailing separator.
				if (sb.length() != 0)
					sb.append("; \r\n");
				
				sb.append(curr.msg);
			}
			
			curr = curr.child;
		}
		
		return sb.toString();
	}
	
}
