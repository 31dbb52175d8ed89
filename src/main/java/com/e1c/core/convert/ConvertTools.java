/*
 * Parses a string into the same type as a supplied sample value and chooses the parser by the
 * sample's runtime class; the sample only selects the type and is never returned.
 */
package com.e1c.core.convert;

import com.e1c.core.exception.ErrorTools;
import com.e1c.core.math.IntStr;
import com.e1c.core.math.Nums;
import com.e1c.core.time.DateFormatters;

import java.math.BigInteger;
import java.util.Date;

public class ConvertTools {
	/**
	 * Integer, Long, Short and Byte use decode, so "0x1F" gives 31 and "010" gives 8; Boolean also
	 * maps "1" and "0"; a null or unlisted sample type yields null, and any parse exception goes
	 * through ErrorTools.smartWrap.
	 */
	public static <TValue> TValue tryConvertStr(String str, TValue defaultValue) {
		try {
			if(defaultValue instanceof String) return (TValue)str;
			if(defaultValue instanceof Integer) return (TValue) Integer.decode(str);
			if(defaultValue instanceof Long) return (TValue) Long.decode(str);
			if(defaultValue instanceof Double) return (TValue) (Double) Double.parseDouble(str);
			if(defaultValue instanceof Boolean){
				if("1".equals(str)) return (TValue) (Boolean) true;
				if("0".equals(str)) return (TValue) (Boolean) false;
				return (TValue) (Boolean) Boolean.parseBoolean(str);
			}
			if (defaultValue instanceof BigInteger) {
        final IntStr n = Nums.parseIntPrefix(str);
        final BigInteger num = new BigInteger(n.extractDigits(), n.radix);
        return n.negative ? (TValue) num.negate() : (TValue) num;
      }
			if(defaultValue instanceof Float) return (TValue) (Float) Float.parseFloat(str);
			if(defaultValue instanceof Short) return (TValue) Short.decode(str);
			if(defaultValue instanceof Byte) return (TValue) Byte.decode(str);
			if(defaultValue instanceof Date) return (TValue) DateFormatters.Iso8601_Extended.get().parse(str);
            
			return null;
		} catch(Exception ex) {
			throw ErrorTools.smartWrap(ex);
		}
	}
}
