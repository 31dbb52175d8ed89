/*
 * Keeps one node of a configuration tree: a concurrent map of parameters keyed by ordered ids, a
 * concurrent map of child sections keyed by section id, and a volatile parent link. getParam reads
 * a value and converts text to the type of the given default, while getSection resolves either a
 * single child or a multi-segment path, child by child. The setters change the two maps in place.
 * The constructor makes each writable child it receives point back to this section as its parent.
 */
package com.e1c.core.config;

import com.e1c.base.collection.IFlow;
import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IReadSet;
import com.e1c.base.config.IConfigSectionReader;
import com.e1c.base.config.IConfigSectionWriter;
import com.e1c.base.config.ISectionId;
import com.e1c.base.config.ISectionPath;
import com.e1c.base.id.IOrderedId;
import com.e1c.base.id.IndexId;
import com.e1c.base.id.TextId;
import com.e1c.base.order.Order;
import com.e1c.core.collection.En;
import com.e1c.core.collection.Flow;
import com.e1c.core.collection.LineList;
import com.e1c.core.collection.ReadSet;
import com.e1c.core.convert.ConvertTools;
import com.e1c.meta.Nullable;
import com.e1c.meta.ReturnNull;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/** Define configuration document section. */
public class ConfigSection implements IConfigSectionReader, IConfigSectionWriter {

  /** Section identifier (type and index). */
  protected final ISectionId id;

  /** Parent section. */
  protected volatile IConfigSectionReader parent;

  /** Section parameters. */
  protected final ConcurrentMap<IOrderedId, Object> params;

  /** Sub sections. */
  protected final ConcurrentMap<ISectionId, IConfigSectionReader> subSections;

  /**
   * Maps passed in become the section's storage as given; a null map is replaced by a fresh empty
   * one. Children that implement only the reader interface keep their existing parent.
   */
  public ConfigSection(ISectionId id, @Nullable IConfigSectionReader parent,
                       @Nullable ConcurrentMap<IOrderedId, Object> params,
                       @Nullable ConcurrentMap<ISectionId, IConfigSectionReader> subSections) {
    if (id == null) throw new NullPointerException();
    this.id = id;
    this.parent = parent;
    this.params = params != null ? params : new ConcurrentHashMap<>();
    this.subSections = subSections != null ? subSections : new ConcurrentHashMap<>();

    if (this.subSections.size() != 0)
      this.subSections.forEach((k, v) -> {
        if (!(v instanceof IConfigSectionWriter)) return;
        IConfigSectionWriter w = (IConfigSectionWriter)v;
        w.setParent(this);
      });
  }

  public ConfigSection(ISectionId id, IConfigSectionReader parent) {
    this(id, parent, null, null);
  }

  @Override
  public ISectionId getId() {
    return id;
  }

  public IConfigSectionReader getParent() {
    return parent;
  }

  @SuppressWarnings({"unchecked"})
  @Override
  public <TValue> TValue getParam(IOrderedId id, @Nullable TValue defaultValue) {
    Object raw = params.getOrDefault(id, defaultValue);
    // An absent id yields the default itself, so this identity check also returns the default when
    // the stored object is that very instance.
    if (raw == defaultValue) return defaultValue;
    if (defaultValue == null) return (TValue)raw;

    // Text is converted using the default as the target type sample. A null conversion result
    // falls through, so the raw text can be returned instead of the default.
    String strParam = tryUnwrapText(raw);
    if (strParam != null) {
      TValue result = tryConvertTextParam(strParam, defaultValue);
      if (result != null) return result;
    }

    // tryUnwrapParsedValue returns null in this class, so this step matters only in subclasses
    // that override it.
    Object v = tryUnwrapParsedValue(raw);
    if (v != null) return (TValue)v;

    return (TValue)raw;
  }

  @ReturnNull
  public <TValue> TValue getParam(String id, @Nullable TValue defaultValue) {
    return getParam(TextId.of(id), defaultValue);
  }

  @ReturnNull
  public <TValue> TValue getParam(String path, String id, @Nullable TValue defaultValue) {
    IConfigSectionReader sec = getSection(path);
    if (sec == null) return defaultValue;
    return sec.getParam(TextId.of(id), defaultValue);
  }

  /**
   * Collects params stored under SectionId keys of the given type with indexes 0, 1, 2 and so on,
   * and stops at the first index whose lookup returns the default item. With keys item#0, item#1
   * and item#3, only the first two are returned. The capacity hint is the total param count, not
   * the number of matches.
   */
  public <TValue> ILineList<TValue> getParams(String type, @Nullable TValue defaultItem) {
    LineList<TValue> list = new LineList<>(getParamIds().knownSize());
    for (int i = 0; i < Integer.MAX_VALUE; i++) {
      Object v = getParam(SectionId.of(type, IndexId.of(i)), defaultItem);
      if (v == defaultItem) break;
      @SuppressWarnings({"unchecked"}) TValue tv = (TValue)v;
      list.add(tv);
    }
    return list;
  }

  @Override
  public IConfigSectionReader getSection(ISectionId sectionId) {
    // A path is resolved one segment at a time, starting from this section, and null is returned
    // at the first missing child. Each step calls the child's own getSection, and a one-segment
    // path also takes this route.
    if (sectionId instanceof ISectionPath) {
      ISectionId[] path = ((ISectionPath)sectionId).getPath();
      IConfigSectionReader s = this;
      for (ISectionId id : path) {
        s = s.getSection(id);
        if (s == null) break;
      }
      return s;
    }

    return subSections.get(sectionId);
  }

  public String tryUnwrapText(Object paramValue) {
    if (paramValue instanceof CharSequence) return paramValue.toString();
    return null;
  }

  public Object tryUnwrapParsedValue(Object rawValue) {
    return null;
  }

  public <TValue> TValue tryConvertTextParam(String strParam, TValue defaultValue) {
    return ConvertTools.tryConvertStr(strParam, defaultValue);
  }

  public IConfigSectionReader getSection(String path) {
    return getSection(SectionPath.parse(path));
  }

  public IReadSet<IOrderedId> getParamIds() {
    return ReadSet.of(params.keySet());
  }

  public IReadSet<ISectionId> getSectionIds() {
    return ReadSet.of(subSections.keySet());
  }

  /**
   * Matches on the exact type string. The result follows the order of the concurrent key set,
   * which has no defined order.
   */
  public IFlow<ISectionId> getSectionIds(String sectionType) {
    return Flow.of(() -> En.fromSet(subSections.keySet()))
               .filter(sectionId -> sectionId.getType().equals(sectionType));
  }

  public IFlow<IConfigSectionReader> getSections(String sectionType, Order order) {
    if (order == Order.None) {
      return Flow.of(() -> En.fromSet(subSections.keySet()))
                 .filter(sectionId -> sectionId.getType().equals(sectionType))
                 .map(sectionId -> getSection(sectionId));
    }

    // The sorted case works on a snapshot list of ids, so a section removed after the copy maps to
    // null.
    List<ISectionId> ids = copySectionIds(sectionType, order);
    return Flow.of(ids).map(sectionId -> getSection(sectionId));
  }

  public ILineList<ISectionId> copySectionIds(String sectionType, Order order) {
    LineList<ISectionId> ids = new LineList<>();
    for (ISectionId id : subSections.keySet()) {
      if (id.getType().equals(sectionType)) ids.add(id);
    }

    if (order == Order.None) {
      return ids;
    }

    // Sorts by the order of each id's inner IOrderedId, not by the section id's own order, and
    // uses explicit comparisons instead of subtraction. Inner orders 5, 1, 3 give 1, 3, 5, or 5,
    // 3, 1 when Descending; any other non-None order sorts ascending.
    Comparator<ISectionId> cmp = (o1, o2) -> {
      int n1 = o1.getId().getOrder();
      int n2 = o2.getId().getOrder();
      return n1 < n2 ? -1 : n1 == n2 ? 0 : 1;
    };

    if (order == Order.Descending) {
      cmp = cmp.reversed();
    }

    ids.sort(cmp);
    return ids;
  }

  @Override
  public void setParent(IConfigSectionReader parent) {
    this.parent = parent;
  }

  public void setParam(IOrderedId id, Object value) {
    params.put(id, value);
  }

  public void setSection(IConfigSectionReader section) {
    // Keyed by the section's own id, so a section with an equal id replaces the previous entry.
    subSections.put(section.getId(), section);
  }

  public void removeSection(ISectionId sectionId) {
    subSections.remove(sectionId);
  }

  @Override
  public String toString() {
    return id.toString();
  }
}
