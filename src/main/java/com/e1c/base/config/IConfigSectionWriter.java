package com.e1c.base.config;

import com.e1c.base.id.IOrderedId;

/**
 * Changes a config section.
 */
public interface IConfigSectionWriter {
    void setParent(IConfigSectionReader parent);

    /**
     * Stores any value; getParam converts only text values to the default's type.
     */
    void setParam(IOrderedId id, Object value);

    /**
     * Adds the section, or replaces the one with an equal id.
     */
    void setSection(IConfigSectionReader section);

    void removeSection(ISectionId sectionId);
}
