package com.e1c.base.app;

import java.io.InputStream;

/**
 * Reads the resources of an application by path.
 */
public interface IResourceReader {
    /**
     * @return a handle of the resource, never null; whether it exists shows when it is opened.
     */
    Resource getResource(String path);

    /**
     * A resource of the application.
     */
    interface Resource {
        /**
         * @return a new stream of the resource, or null when there is no such resource.
         */
        InputStream openStream();
    }
}
