/*
 * Expands ${...} placeholders in template text using a variables map. render copies the literal
 * text between matches and parses each placeholder into dot-separated keys plus
 * whitespace-separated arguments. It resolves the placeholder through getVariable and writes the
 * value through renderValue, which recurses into nested templates and sub-renderers with the same
 * variables. The count returned covers only this template's own placeholders, and an IOException
 * from the output becomes IoException.
 */
package com.e1c.core.text.template;

import com.e1c.base.collection.ISimpleMap;
import com.e1c.base.exception.IoException;
import com.e1c.base.funcs.Supplier;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.text.Str;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextRenderer implements ITextRenderer {
	/** Expr like ${name expr} */
	public static Pattern exprRegex    = Pattern.compile("\\$\\{([^\\}]*)\\}");

	/**
	 * The template length is only the buffer's initial capacity.
	 */
	public Appendable render(Map<String, Object> variables, ITpl template) {
		Appendable sb = new StringBuffer(template.getTpl().length());
		render(variables, template, sb);
		return sb;
	}
	
	@Override
	public int render(Map<String, Object> variables, ITpl template, Appendable output) {
		final CharSequence tplBody = template.getTpl();
		final Matcher matcher = exprRegex.matcher(tplBody);
		
		int count = 0;
		int prevEnd = 0;
	
		
		try {
			// For example, "Hi ${name}!" appends "Hi ", then the value, and the trailing "!" is
			// appended after the loop, giving a count of 1.
			while( matcher.find() ) {
				++count;
				
				output.append(tplBody.subSequence(prevEnd, matcher.start()));
				prevEnd = matcher.end();
				
				String rawExpr = matcher.group(1);
				Expr expr = this.parseExpr(rawExpr);
				
				Object value = this.getVariable(variables, expr);
				
				this.renderValue(output, value, variables);
			}		
			
			output.append(tplBody.subSequence(prevEnd, tplBody.length()));
		} catch (IOException e) {
			throw new IoException(e);
		}
		
		return count;
	}

	/**
	 * A null value renders nothing. Values of any type not tested here, including Function objects
	 * and ITextRenderer, also produce no output.
	 */
	protected void renderValue(Appendable output, Object value, Map<String, Object> variables) {
		if (null == value) return;
		
		try {
			if (value instanceof String) {
				output.append( (String)value );
			} else if ( value instanceof CharSequence ) {
				output.append( value.toString() );
			} else if ( value instanceof Number ) {
				output.append( value.toString() );
			} else if ( value instanceof ITpl  ) {
				// The nested template sees the same variables, and its placeholder count is not
				// added to the caller's count.
				this.render(variables, (ITpl) value, output );
			} else if ( value instanceof ISubRenderer  ) {
				ISubRenderer sub = (ISubRenderer) value;
				sub.render(this, variables, output);
			} else if ( value instanceof ITextRenderer  ) {
			}
		} catch(IOException ex) {
			throw new IoException(ex);
		} catch(Exception ex) {
			throw ErrorTools.smartWrap(ex);
		}
	}
	
	/**
	 * Find variables. If variable not found than return null
	 * First - try to find variable with key = simple expression
	 * Second - try to dynamic parse expression
	 * @param variables
	 * @param expr
	 * @return - value of variables. May be null
	 */
	public Object getVariable(Map<String, Object> variables, Expr expr) {
		if ( expr.keys.length == 0 ) return null;
		
		int offset = 0;
		String key = expr.keys[ offset++ ];
		
		// найдем переменную целиком
		Object var = variables.get(key);
		
		// The dotted prefix grows until some key hits. With keys ["a", "b", "c"], it tries "a",
		// then "a.b", then "a.b.c", so a variable stored under "a.b" is found and "c" is then
		// looked up inside it.
		while ( null == var && offset < expr.keys.length ) {
			key = Str.concat(key, ".", expr.keys[ offset++ ]);
			var = variables.get(key);
		}
		
		// обход рекурсивно
		while (null != var && offset < expr.keys.length ) {
			key = expr.keys[ offset++ ];
			// A missing key, or a value that is neither Map nor ISimpleMap, gives null and ends
			// the descent.
			var = this.getMapValue(var, key);
		}

		// Если значением переменной является лямбда, вызываем эту лямбду, и с полученным значением продолжаем работу
		if (var instanceof Supplier) {
            try {
                var = ((Supplier<?>) var).get();
            } catch (Exception e) {
                throw ErrorTools.smartWrap(e);
            }
        } else if (var instanceof java.util.function.Supplier) {
            var = ((java.util.function.Supplier<?>) var).get();
        } else if (var instanceof Function) {
        	// A Function is applied to the first argument string only. Without arguments, the
        	// function object itself is returned.
        	if (expr.args.length > 0) {
        		var = ((Function<Object,Object>) var).apply(expr.args[0]);
        	}
        }
		
		return var;
	}

	protected Object getMapValue(Object var, Object key) {
		if ( var instanceof Map ) {
			return ((Map<?,?>)var).get(key);
		} else if ( var instanceof ISimpleMap ) {
			return ((ISimpleMap<?, ?>)var).get(key);			
		}
		
		return null;
	}


	public static class Expr {
		public String[] keys;
		public String[] args;
	}

	/**
	 * For example, "user.name x y" gives keys ["user", "name"] and args ["x", "y"]. Dots are split
	 * first, so a dot inside an argument splits the keys instead.
	 */
	public Expr parseExpr(String expression) {
		Expr expr = new Expr();		
		
		expr.keys = expression.split("\\.");
		
		// "${.}" splits into no keys at all, which leaves args null, and getVariable returns null
		// before reading args.
		if ( expr.keys.length > 0 ) {
			String last = expr.keys[ expr.keys.length - 1 ];
			List<String> args = Str.split(last, Character::isWhitespace);
			// An empty expression such as "${}" has no key; it renders as a missing variable.
			expr.keys[ expr.keys.length - 1 ] = args.isEmpty() ? "" : args.remove(0);
			expr.args = args.toArray(new String[args.size()]);
		}

		return expr;
	}

}
