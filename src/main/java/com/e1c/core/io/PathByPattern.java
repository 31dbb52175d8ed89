/*
 * Pairs a required parent folder with two equal-length segment arrays, a search pattern and the
 * relative path found for it, and renders the path from the parent folder and the relative
 * segments through Fn.buildPath.
 */
package com.e1c.core.io;

import com.e1c.core.collection.ArrayTools;

import java.util.Objects;

public class PathByPattern {
    
    public final String parentFolder;
    public final String[] searchPattern;
    public final String[] relativePath;
    
    public PathByPattern(String parentFolder, String[] searchPattern, String[] relativePath) {
        // Each pattern segment must pair with one relative segment; for example, 2 pattern items
        // against 3 path items throws, with both arrays rendered in the message.
        if(searchPattern.length != relativePath.length)
            throw new IllegalArgumentException("Search pattern length must be same as relative path length. Path: '" + Fn.buildPath(relativePath) + "', Pattern: '" + Fn.buildPath(searchPattern) + "'");
        this.parentFolder = Objects.requireNonNull(parentFolder);
        this.searchPattern = searchPattern;
        this.relativePath = relativePath;
    }
    
    public String buildPath() {
        String[] items = ArrayTools.concat(parentFolder, relativePath);
        return Fn.buildPath(items);
    }
    
    @Override
    public String toString() {
        return buildPath();
    }

}
