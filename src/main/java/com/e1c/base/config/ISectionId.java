package com.e1c.base.config;

import com.e1c.base.id.IOrderedId;

/**
 * Identifies a config section by its type and its id among the sections of that type.
 */
public interface ISectionId extends IOrderedId {
    String getType();

    /**
     * The id within the type, so sections of different types may share it.
     */
    IOrderedId getId();
}
