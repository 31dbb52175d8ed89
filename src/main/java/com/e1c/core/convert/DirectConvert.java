/*
 * Chains two or three IDirectConvert instances and feeds each result into the next. The
 * two-converter form uses unchecked casts, so the compiler does not check that the converters fit
 * together; the three-converter form is fully typed.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;

public class DirectConvert {
	private DirectConvert() {
	}

	@SuppressWarnings({ "unchecked"})
	public static <TIn, TOut> TOut convert(TIn value, IDirectConvert<?, ?> conv1, IDirectConvert<?, ?> conv2) {
		return ((IDirectConvert<Object, TOut>) conv2).convert(((IDirectConvert<TIn, ?>) conv1).convert(value));
	}
	
	@SuppressWarnings({ "unchecked"})
	public static <TIn, TSecond, TThird, TOut> TOut convert(
		TIn value, 
		IDirectConvert<TIn, TSecond> conv1, 
		IDirectConvert<TSecond, TThird> conv2, 
		IDirectConvert<TThird, TOut> conv3
	) {
		TSecond s = conv1.convert(value);
		TThird t = conv2.convert(s);
		return conv3.convert(t);
	}
}
