/*
 * Reads and writes ordered identifier objects in a compact binary form: a leading type byte
 * selects the layout, then each kind writes its own fields. serialize dispatches on the exact
 * runtime class, and deserialize reads the same byte back to pick the matching read method. A
 * section identifier nests another identifier. If that nested identifier's class is one of the
 * four supported kinds, it is written recursively through this serializer; otherwise it goes
 * through the object writer of the held SerializeSupport. A flag byte records which path was
 * taken.
 */
package com.e1c.core.serializer;

import com.e1c.base.exception.SerializeException;
import com.e1c.base.id.IOrderedId;
import com.e1c.base.id.IgnoreCaseId;
import com.e1c.base.id.IndexId;
import com.e1c.base.id.TextId;
import com.e1c.base.io.IDataInput;
import com.e1c.base.io.IDataOutput;
import com.e1c.base.serializer.IObjectSerializer;
import com.e1c.core.collection.En;
import com.e1c.core.config.SectionId;

import java.util.Enumeration;
import java.util.Objects;

/**
 * Помимо базовых типов <b>TextId</b>, <b>SectionId</b>, <b>IndexId</b>, <b>IgnoreCaseId</b>, 
 * запись и чтение которых уже реализовано, вы должны реализовать свой класс, который 
 * <code>extends</code> данный или <code>wrapper</code> для <b>SectionId</b> и реализовать запись и чтение
 * вашего типа манипулируя методами <b>readSectionId</b> и <b>writeSectionId</b>.
 */
public class ConfigIdSerializer implements IObjectSerializer {
	
	/**
	 * These are the type bytes on the wire. Written streams stay readable only while these values
	 * and Serializer.Markers.NULL remain unchanged and distinct.
	 */
	protected static final byte TEXT_ID_TYPE = 1;
	protected static final byte SECTION_ID_TYPE = 2;
	protected static final byte INDEX_ID_TYPE = 3;
	protected static final byte IGNORE_CASE_ID_TYPE = 4;
	
	/**
	 * Используется для записи и чтения идентификаторов внутри SectionId,
	 * тип которых не поддерживается данным сериализатором.
	 */
	protected final SerializeSupport support;
	
	public static Enumeration<Class<?>> getSupportedClasses() {
		
		return En.fromArray(
				TextId.class, 
				SectionId.class, 
				IndexId.class, 
				IgnoreCaseId.class);
	}
	
	/**
	 * Создаёт экземпляр класса ConfigIdSerializer.
	 */
	public ConfigIdSerializer() {
		// Takes the support from SerializeSupport.global.get(); the constructor below rejects a
		// null result with NullPointerException.
		this(SerializeSupport.global.get());
	}
	
	/**
	 * Создаёт экземпляр класса ConfigIdSerializer.
	 * @param support экземпляр <code>SerializeSupport</code>.
	 */
	public ConfigIdSerializer(SerializeSupport support) {
		this.support = Objects.requireNonNull(support);
	}
	
	@Override
	public Object deserialize(IDataInput in) {
		
		byte c = in.readByte();
		
		switch (c) {
		
		case Serializer.Markers.NULL: {
			return null;
		}
		case TEXT_ID_TYPE: {
			return readTextId(in);
		}
		case SECTION_ID_TYPE: {
			return readSectionId(this, support, in);
		}
		case INDEX_ID_TYPE: {
			return readIndexId(in);
		}
		case IGNORE_CASE_ID_TYPE: {
			return readIgnoreCaseId(in);
		}
		
		default: {
			throw new SerializeException("Can not read IOrderedId from InputStream. The InputStream Malformed.");
		}
		}
	}

	@Override
	public void serialize(IDataOutput out, Object obj) {
		
		if (obj == null) {
			out.writeByte(Serializer.Markers.NULL);
			return;
		}
		
		Class<?> c = obj.getClass();
		
		// This uses exact class equality, not instanceof, so a subclass of TextId falls through to
		// the exception below.
		if (c == TextId.class) {
			
			out.writeByte(TEXT_ID_TYPE);
			writeTextId(out, (TextId) obj);
			
		} else if (c == SectionId.class) {
			
			out.writeByte(SECTION_ID_TYPE);
			writeSectionId(this, support, out, (SectionId) obj);
			
		} else if (c == IndexId.class) {
			
			out.writeByte(INDEX_ID_TYPE);
			writeIndexId(out, (IndexId) obj);
			
		} else if (c == IgnoreCaseId.class) {
			
			out.writeByte(IGNORE_CASE_ID_TYPE);
			writeIgnoreCaseId(out, (IgnoreCaseId) obj);
			
		} else {
			
			throw new SerializeException("Can not serialize type: " + c.getName());
		}
	}
	
	public static void writeTextId(IDataOutput so, TextId o) {
		
		// Key comes before order; readTextId must read them in this same sequence.
		so.writeShortUtf(o.getKey());
		so.writeInt(o.getOrder());
	}
	
	public static TextId readTextId(IDataInput si) {
		
		String id = si.readShortUtf();
		int o = si.readInt();
		
		return TextId.of(id, o);
	}
	
	public static void writeIndexId(IDataOutput so, IndexId o) {
		
		so.writeInt(o.getValue());
	}

	public static IndexId readIndexId(IDataInput si) {
		
		return IndexId.of(si.readInt());
	}
	
	public static void writeIgnoreCaseId(IDataOutput so, IgnoreCaseId o) {
		
		// Order comes before key, the reverse of the TextId layout; readIgnoreCaseId mirrors this
		// order.
		so.writeInt(o.getOrder());
		so.writeShortUtf(o.getKey());
	}
	
	public static IgnoreCaseId readIgnoreCaseId(IDataInput si) {
		
		int o = si.readInt();
		String id = si.readShortUtf();
		
		return IgnoreCaseId.of(id, o);
	}
	
	public static void writeSectionId(IObjectSerializer thisSerializer, SerializeSupport support,
			IDataOutput so, SectionId obj) {
		
		so.writeInt(obj.getOrder());
		
		so.writeShortUtf(obj.getType());
		
		IOrderedId id = obj.getId();
		
		// A nested id whose class is one of the four listed kinds uses the compact form with flag
		// 1; any other class gets flag 0 and goes to the general object writer. For example, a
		// SectionId wrapping an IndexId writes its order, its type, then 1, then 3, then the int
		// value.
		boolean found = En.contains(getSupportedClasses(), id.getClass());
		
		if (found) {
			
			so.writeByte(1); //(f = 1) {ordered id}
			thisSerializer.serialize(so, id);
			
		} else {
			
			so.writeByte(0); //(f = 0) {serialize obj}
			support.objWriter.writeObject(so, id);
		}
	}
	
	public static SectionId readSectionId(IObjectSerializer thisSerializer, SerializeSupport support,
			IDataInput si) {
		
		int o = si.readInt();
		String t = si.readShortUtf();
		
		// This is the flag written by writeSectionId. 1 means the nested id follows in this
		// serializer's own format, 0 means the general object reader must read it, and any other
		// value is treated as a malformed stream.
		byte m = si.readByte();
		
		if (m == 1) {
			
			IOrderedId id = (IOrderedId) thisSerializer.deserialize(si);
			
			return SectionId.of(t, id, o);
			
		} else if (m == 0) {
			
			IOrderedId id = (IOrderedId) support.objReader.readObject(si);
			
			return SectionId.of(t, id, o);
			
		} else {
			
			throw new SerializeException("Can not read IOrderedId from InputStream. The InputStream Malformed.");
		}
	}
}
