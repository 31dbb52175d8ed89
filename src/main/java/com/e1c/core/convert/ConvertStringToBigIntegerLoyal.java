package com.e1c.core.convert;

import com.e1c.core.math.Nums;
import com.e1c.meta.Stateless;

import java.math.BigInteger;

@Stateless
public class ConvertStringToBigIntegerLoyal extends ConvertStringToBigInteger {

	@Override
	public BigInteger convert(String value) {
		// A zero fraction is stripped first, so "15.00" parses as 15 while "15.5" still fails; null
		// stays null, as in the parent.
		return super.convert(value == null ? null : Nums.removeZeroFraction(value));
	}
	
	
}
