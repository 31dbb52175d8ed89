/*
 * Immutable identifier made of a type string, an inner ordered id and an integer order. Equality
 * and hashing use only the type and the inner id, while compareTo uses only the order.
 */
package com.e1c.core.config;

import com.e1c.base.config.ISectionId;
import com.e1c.base.id.IOrderedId;
import com.e1c.base.id.IndexId;

/** Define configuration section identifier (type, id and order). */
public class SectionId implements ISectionId {

  protected final String type;
  protected final IOrderedId id;
  protected final int order;

  public SectionId(String type, int index, int order) {
    this(type, IndexId.of(index), order);
  }

  public SectionId(String type, IOrderedId id, int order) {
    // A null type becomes an empty string and a null id becomes IndexId.ZERO, so the other methods
    // never see null fields.
    if (type == null) type = "";
    if (id == null) id = IndexId.ZERO;
    this.type = type;
    this.id = id;
    this.order = order;
  }

  public static SectionId of(String type) {
    return new SectionId(type, IndexId.ZERO, 0);
  }
  public static SectionId of(String type, int index, int order) {
    return new SectionId(type, index, order);
  }
  public static SectionId of(String type, int index) {
    return new SectionId(type, index, 0);
  }
  public static SectionId of(String type, IOrderedId id, int order) {
    return new SectionId(type, id, order);
  }
  public static SectionId of(String type, IOrderedId id) {
    return new SectionId(type, id, 0);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (o instanceof SectionId) {
      SectionId sectionId = (SectionId)o;
      return type.equals(sectionId.type) && id.equals(sectionId.id);
    }

    // Any other section id implementation is compared through its getters.
    if (o instanceof ISectionId) {
      ISectionId sectionId = (ISectionId)o;
      return type.equals(sectionId.getType()) && id.equals(sectionId.getId());
    }
    // A plain ordered id matches a section id of index zero whose type equals that id's text,
    // which is the shape SectionId.of(type) produces.
    if (o instanceof IOrderedId) {
      IOrderedId oid = (IOrderedId)o;
      return type.equals(oid.toString()) && id.equals(IndexId.ZERO);
    }
    return false;
  }

  // A zero id hash code yields the same hash code as the type alone.
  @Override
  public int hashCode() {
    int th = type == null ? 0 : type.hashCode();
    int ih = id.hashCode();
    // For example, a type hash of 97 and an id hash of 5 give 97 * 31 + 5 = 3012.
    return ih != 0 ? th * 31 + ih : th;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("<");
    sb.append(type);
    sb.append(" id='");
    sb.append(id);
    sb.append("' order='");
    sb.append(order);
    sb.append("'/>");
    return sb.toString();
  }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public IOrderedId getId() {
    return id;
  }

  @Override
  public int getOrder() {
    return order;
  }

  @Override
  public int compareTo(IOrderedId obj) {
    // A null argument sorts after this id. Ids with equal order compare as 0 even when their types
    // differ.
    if (obj == null) return -1;
    int o1 = getOrder();
    int o2 = obj.getOrder();
    return o1 < o2 ? -1 : o1 > o2 ? 1 : 0;
  }
}
