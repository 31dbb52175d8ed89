/*
 * Builds a converter container whose constructor registers XML value conversions in both
 * directions. One group parses strings into Base64, hex, numeric, date, URI, UUID and boolean
 * values, and the other renders those values back to strings. Dates and date-times use
 * DateFormatters.Iso8601_Compact both ways, so a value written through this container is read back
 * with the same format. All registration happens in the constructor, and the class adds no other
 * members.
 */
package com.e1c.core.xml;

import com.e1c.core.convert.ConvertBase64ToString;
import com.e1c.core.convert.ConvertBigDecimalToString;
import com.e1c.core.convert.ConvertBigIntegerToString;
import com.e1c.core.convert.ConvertBooleanToString;
import com.e1c.core.convert.ConvertDateTimeToString;
import com.e1c.core.convert.ConvertDateToString;
import com.e1c.core.convert.ConvertDoubleToString;
import com.e1c.core.convert.ConvertFloatToString;
import com.e1c.core.convert.ConvertHexToString;
import com.e1c.core.convert.ConvertIntegerToString;
import com.e1c.core.convert.ConvertLongToString;
import com.e1c.core.convert.ConvertSameTypes;
import com.e1c.core.convert.ConvertShortToString;
import com.e1c.core.convert.ConvertStringToBase64;
import com.e1c.core.convert.ConvertStringToBigDecimal;
import com.e1c.core.convert.ConvertStringToBigIntegerLoyal;
import com.e1c.core.convert.ConvertStringToBoolean;
import com.e1c.core.convert.ConvertStringToDate;
import com.e1c.core.convert.ConvertStringToDateTime;
import com.e1c.core.convert.ConvertStringToDouble;
import com.e1c.core.convert.ConvertStringToFloat;
import com.e1c.core.convert.ConvertStringToHexData;
import com.e1c.core.convert.ConvertStringToIntegerLoyal;
import com.e1c.core.convert.ConvertStringToLongLoyal;
import com.e1c.core.convert.ConvertStringToShortLoyal;
import com.e1c.core.convert.ConvertStringToUri;
import com.e1c.core.convert.ConvertStringToUuid;
import com.e1c.core.convert.ConvertUriToString;
import com.e1c.core.convert.ConvertUuidToString;
import com.e1c.core.convert.DirectConvertContainer;
import com.e1c.core.text.Base64Text;
import com.e1c.core.text.HexData;
import com.e1c.core.time.DateFormatters;

public class StandardXmlConverters extends DirectConvertContainer {
	/**
	 * All string-to-value converters are registered first, then the value-to-string ones.
	 */
	public StandardXmlConverters() {
		register(new ConvertStringToBase64());
		register(new ConvertStringToHexData());
		register(new ConvertStringToBigDecimal());
		// Integer types use the Loyal string converters, while BigDecimal, float and double use
		// the plain ones.
		register(new ConvertStringToBigIntegerLoyal());
		register(new ConvertStringToDateTime(DateFormatters.Iso8601_Compact));
		register(new ConvertStringToDate(DateFormatters.Iso8601_Compact));
		register(new ConvertStringToUri());
		register(new ConvertStringToUuid());
		register(new ConvertStringToBoolean());
		register(new ConvertStringToIntegerLoyal());
		register(new ConvertStringToShortLoyal());
		register(new ConvertStringToLongLoyal());
		register(new ConvertStringToFloat());
		register(new ConvertStringToDouble());

		// The Base64 and hex converters are each registered twice: once plainly, and once with an
		// explicit source and target pair (Base64Text or HexData to String).
		ConvertBase64ToString base64ToString = new ConvertBase64ToString();
		register(base64ToString);
		register(base64ToString, Base64Text.class, String.class);

		ConvertHexToString hexToString = new ConvertHexToString();
		register(hexToString);
		register(hexToString, HexData.class, String.class);

		register(new ConvertBase64ToString());
		register(new ConvertBigDecimalToString());
		register(new ConvertBigIntegerToString());
		register(new ConvertDateTimeToString(DateFormatters.Iso8601_Compact));
		register(new ConvertDateToString(DateFormatters.Iso8601_Compact));
		register(new ConvertUriToString());
		register(new ConvertUuidToString());
		register(new ConvertBooleanToString());
		register(new ConvertShortToString());
		register(new ConvertIntegerToString());
		register(new ConvertLongToString());
		register(new ConvertFloatToString());
		register(new ConvertDoubleToString());
		// ConvertSameTypes is constructed with String.class as its only argument.
		register(new ConvertSameTypes(String.class));
	}
}
