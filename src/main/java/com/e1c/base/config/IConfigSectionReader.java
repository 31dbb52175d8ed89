package com.e1c.base.config;

import com.e1c.base.id.IOrderedId;

/**
 * Reads a config section: its parameters and its nested sections.
 */
public interface IConfigSectionReader {
    ISectionId getId();

    IConfigSectionReader getParent();

    /**
     * @return the parameter, converted to the type of the default where it is text; the default
     * when there is no such parameter.
     */
    <TValue> TValue getParam(IOrderedId id, TValue defaultValue);

    <TValue> TValue getParam(String id, TValue defaultValue);

    /**
     * @param path the path of a nested section, e.g. {@code db/table[@id=users]}.
     */
    <TValue> TValue getParam(String path, String id, TValue defaultValue);

    /**
     * @return the nested section, or null.
     */
    IConfigSectionReader getSection(ISectionId sectionId);

    /**
     * Path form of getSection, in the same path syntax as getParam.
     */
    IConfigSectionReader getSection(String path);
}
