/*
 * Represents a non-empty chain of section ids, built directly or parsed from slash-separated text,
 * which ConfigSection.getSection walks one segment at a time. When used as a single section id, it
 * takes its type, id and order from the first segment, and compareTo compares by that order.
 */
package com.e1c.core.config;

import com.e1c.base.config.ISectionId;
import com.e1c.base.config.ISectionPath;
import com.e1c.base.id.IOrderedId;
import com.e1c.base.id.TextId;
import com.e1c.core.collection.LineList;
import com.e1c.core.text.Str;

import java.util.Arrays;
import java.util.Objects;

public final class SectionPath implements ISectionPath {

  private final ISectionId[] path;

  public SectionPath(ISectionId... path) {
    this.path = Objects.requireNonNull(path);
    if (this.path.length < 1)
      throw new IllegalArgumentException("SectionPath can not be empty.");
  }

  public static SectionPath of(ISectionId... path) {
    return new SectionPath(path);
  }

  public static SectionPath parse(String path) {
    LineList<String> pathItems = Str.split(path,'/');
    if (pathItems.size() == 0)
      throw new IllegalArgumentException("Specified path is empty: " + path);

    ISectionId[] sections = new ISectionId[pathItems.size()];

    for (int i = 0; i < pathItems.size(); i++) {
      String item = pathItems.get(i);

      if (item.charAt(item.length() - 1) != ']') {
        sections[i] = SectionId.of(item);
      } else {
        int iBr = item.lastIndexOf('[');
        if (iBr <= 0) {
          sections[i] = SectionId.of(item);
        } else {
          String type = item.substring(0, iBr);
          String id = item.substring(iBr + 1, item.length() - 1);
          if (id.startsWith("@id=")) id = id.substring(4);
          sections[i] = SectionId.of(type, TextId.of(id));
        }
      }
    }

    return new SectionPath(sections);
  }

  @Override
  public ISectionId[] getPath() {
    return path;
  }

  @Override
  public String getType() {
    return path[0].getType();
  }

  @Override
  public IOrderedId getId() {
    return path[0].getId();
  }

  @Override
  public int getOrder() {
    return path[0].getOrder();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (o instanceof SectionPath) {
      SectionPath that = (SectionPath)o;
      return Arrays.equals(path, that.path);
    }
    if (o instanceof ISectionPath) {
      ISectionPath that = (ISectionPath)o;
      return Arrays.equals(path, that.getPath());
    }
    if (o instanceof ISectionId) {
      ISectionId sec = (ISectionId)o;
      // A one-segment path equals the section id it wraps, judged by that id's own equals, and
      // hashCode below gives the two the same hash.
      return path.length == 1 && sec.equals(path[0]);
    }
    return false;
  }

  @Override
  public int hashCode() {
    if (path.length == 1) return path[0].hashCode();
    return Arrays.hashCode(path);
  }

  @Override
  public int compareTo(IOrderedId o) {
    if (o == null) return -1;
    int o1 = getOrder();
    int o2 = o.getOrder();
    return o1 < o2 ? -1 : o1 > o2 ? 1 : 0;
  }
}
