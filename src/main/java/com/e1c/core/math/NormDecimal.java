package com.e1c.core.math;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

/**
 Нормализованное {@link BigDecimal}:
 мантисса хранится без конечных нулей.
 <p>
 Выводится в виде {@code 0.mantissaE±exp}.
 Т. З.: {@code 1E-10 -> 0.1E-9 }.
 </p><p>
 Два нормализованных числа равны в методе
 {@link #equals}, если равны их мантиссы и порядки.
 </p>
 */
public class NormDecimal extends BigDecimal {
	/**
	 Количество десятичных разрядов мантиссы.
	 */
	protected final int digitCount;
	/**
	 Признак вызова конструктора без математического контекста
	 ({@link MathContext}).
	 */
	static final boolean NoMathContext = true;
	
	public NormDecimal(String bigDecimal) {
		this(new BigDecimal(bigDecimal));
	}
	
	public NormDecimal(BigDecimal num) {
		// Trailing zeros are stripped first, so the digit count and the exponent describe the
		// mantissa without zeros.
		this(DecimalParts.of(num.stripTrailingZeros()), NoMathContext);
	}
	
	/**
	 @param num - покрываемое число
	 @param mc - математический контекст.
	 @see MathContext
	 */
	public NormDecimal(BigDecimal num, MathContext mc) {
		// Rounded before the zeros are stripped, so 99999 to 3 digits gives 1E+5 and not 1.00E+5.
		this(DecimalParts.of(num.round(mc).stripTrailingZeros(), mc));
	}
	
	public NormDecimal(BigInteger unscaledValue, int scale, MathContext mc) {
		// Rounded and stripped as a BigDecimal: 1200 with scale 2 gives 12 with scale 0.
		this(new BigDecimal(unscaledValue, scale), mc);
	}
	
	public NormDecimal(BigInteger unscaledVal, int scale) {
		this(BigNum.stripTrailingZeros(unscaledVal).addScale(scale), NoMathContext);
	}
	
	protected NormDecimal(DecimalParts parts) {
		super(parts.value, parts.scale, parts.context);
		// A digit count preset in parts is trusted as given and is not checked against value.
		this.digitCount = parts.digitCount < 0 ? BigNum.digitCount(unscaledValue()) : parts.digitCount;
	}
	/**
	 Значение параметра
	 <b>NoMathContext</b>
	 тут роли не играет.
	 */
	protected NormDecimal(DecimalParts parts, boolean noMathContext) {
		// The context is ignored even when parts has one; the boolean only selects this overload.
		super(parts.value, parts.scale);
		this.digitCount = parts.digitCount < 0 ? BigNum.digitCount(parts.value) : parts.digitCount;
	}

	/**
	 Возвращает само число, если оно уже
	 {@code NormDecimal},
	 иначе создаёт нормализованное.
	 */
	public static NormDecimal of(BigDecimal v) {
		if(v instanceof NormDecimal) {
			// Returned as the same instance, not copied.
			return (NormDecimal)v;
		}
		return new NormDecimal(v);
	}
	
	/**
	 Восстанавливает число {@code 0.mantissa * 10 ^ exp}.
	 @param mantissa - unscaledValue
	 @param exp - порядок числа.
	 @return нормализованное число.
	 */
	public static NormDecimal restore(BigInteger mantissa, int exp) {
		int digitCount = BigNum.digitCount(mantissa);
		// 0.mantissa * 10^exp equals mantissa * 10^(exp - digitCount), hence this scale. Example:
		// 123 with exp 2 gives scale 1, i.e. 12.3.
		DecimalParts parts = DecimalParts.of(mantissa, digitCount - exp).setDigitCount(digitCount);
		return new NormDecimal(parts, NoMathContext);
	}
	
	public final BigInteger mantissa() {
		return unscaledValue();
	}
	
	public final int exp() {
		// Exponent of the 0.mantissa form: 12.3 has 3 digits and scale 1, giving exp 2 and the
		// output 0.123E+2.
		return digitCount - scale();
	}
	
	public final int digitCount(){
		return digitCount;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		BigInteger mantissa = mantissa();
		int exp = exp();
		if (mantissa.signum() < 0) {
			sb.append("-");
		}
		sb.append("0.");
		sb.append(mantissa.abs());
		sb.append("E");
		if (exp >= 0) {
			sb.append("+");
		}
		sb.append(exp);
		return sb.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		
		if (o instanceof NormDecimal) {
			NormDecimal that = (NormDecimal)o;
			// Normalized values have no trailing zeros, so mantissa and exponent match exactly
			// when the numbers are equal.
			return exp() == that.exp() &&
					mantissa().equals(that.mantissa());
		}
		if (o instanceof BigDecimal) {
			BigDecimal d1 = (BigDecimal)o;
			// For other BigDecimal values equality is numeric, unlike BigDecimal.equals, so 1.0
			// equals 1.00 here; hashCode does not follow this rule.
			return compareTo(d1) == 0;
		}
		if (o instanceof BigInteger) {
			BigInteger that = (BigInteger)o;
			// Whole only when the scale is 0; a BigInteger with trailing zeros never matches
			// because the mantissa has none.
			return exp() == digitCount && mantissa().equals(that);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + mantissa().hashCode();
		result = 31 * result + exp();
		return result;
	}
}
