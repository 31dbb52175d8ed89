package com.e1c.base.config;

/**
 * The path to a nested config section; as an id it stands for its first section.
 */
public interface ISectionPath extends ISectionId {
    /**
     * The first element is the section that the path stands for as an id.
     */
    ISectionId[] getPath();
}
