/*
 * Holds a decimal as value × 10^-scale, with an optional MathContext and a cached digit count, all
 * in public mutable fields. Setters return this for chaining. The of(...) methods build an
 * instance from a BigDecimal or from separate parts. buildDecimal and buildNormalized turn the
 * parts into a BigDecimal or a NormDecimal, applying the context only when one is set. No
 * normalization happens here.
 */
package com.e1c.core.math;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.Objects;

/**
 Части десятичного числа
 {@code value * 10 ^ -scale}.
 <p>
 Могут хранить как не нормализованное,
 так и нормализованное число.
 </p>
 */
public class DecimalParts {
	/**
	 Целое значение без масштаба.
	 */
	public BigInteger value;
	public int scale;
	
	/**
	 * A value of -1 means the count has not been computed, and NormDecimal then counts the digits
	 * itself. initDigitCount fills it from value, so 12300 gives 5.
	 */
	public int digitCount = -1;
	public MathContext context;
	
	public DecimalParts setContext(MathContext context) {
		this.context = context;
		return this;
	}
	
	public DecimalParts setDigitCount(int digitCount) {
		this.digitCount = digitCount;
		return this;
	}
	
	public DecimalParts initDigitCount() {
		digitCount = BigNum.digitCount(value);
		return this;
	}
	
	/**
	 * Adds to the current scale. For example, scale 2 plus 3 gives 5, which divides the
	 * represented number by a further 1000.
	 */
	public DecimalParts addScale(int scale) {
		this.scale += scale;
		return this;
	}
	
	public DecimalParts setScale(int scale) {
		this.scale = scale;
		return this;
	}
	
	public DecimalParts setValue(BigInteger unscaledValue) {
		this.value = unscaledValue;
		return this;
	}
	
	public static DecimalParts of(BigDecimal dec) {
		return of(dec, null);
	}

	public static DecimalParts of(BigDecimal dec, MathContext context) {
		DecimalParts parts = new DecimalParts();
		parts.value = dec.unscaledValue();
		parts.scale = dec.scale();
		parts.context = context;
		return parts;
	}
	
	public static DecimalParts of(BigInteger i, int scale, MathContext context) {
		DecimalParts parts = new DecimalParts();
		parts.value = i;
		parts.scale = scale;
		parts.context = context;
		return parts;
	}
	
	public static DecimalParts of(BigInteger i, int scale) {
		DecimalParts parts = new DecimalParts();
		parts.value = i;
		parts.scale = scale;
		return parts;
	}
	
	public BigDecimal buildDecimal() {
		if (context != null) {
			return new BigDecimal(value, scale, context);
		}
		return new BigDecimal(value, scale);
	}
	
	public NormDecimal buildNormalized() {
		if (context != null) {
			return new NormDecimal(value, scale, context);
		}
		return new NormDecimal(value, scale);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		
		if (o instanceof DecimalParts) {
			DecimalParts that = (DecimalParts)o;
			return Objects.equals(value, that.value) &&
					scale == that.scale &&
					Objects.equals(context, that.context);
		}
		else if (o instanceof BigDecimal) {
			BigDecimal that = (BigDecimal)o;
			// Compared with a BigDecimal by unscaled value and scale only, ignoring the context,
			// so parts (10, scale 1) do not equal the BigDecimal 1.
			return this.scale == that.scale() &&
				that.unscaledValue().equals(this.value);
		}
		else if (o instanceof BigInteger) {
			BigInteger that = (BigInteger)o;
			// A BigInteger matches only when the scale is 0.
			return this.scale == 0 &&
				that.equals(this.value);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Hashes value, scale and context, the same fields compared between two DecimalParts.
		int result = 1;
		result = 31 * result + (value == null ? 0 : value.hashCode());
		result = 31 * result + scale;
		result = 31 * result + (context == null ? 0 : context.hashCode());
		return result;
	}
}
