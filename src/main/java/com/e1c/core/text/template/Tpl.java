/*
 * Holds a template body as given and returns it from getTpl. of is a shorthand for the
 * constructor.
 */
package com.e1c.core.text.template;

public class Tpl implements ITpl {
	
	protected final CharSequence body;
	
	public Tpl(CharSequence body) {
		this.body = body;
	}
	
	public static Tpl of(CharSequence body) {
		return new Tpl(body);
	}
	
	@Override
	public CharSequence getTpl() {
		return this.body;
	}

}
