package com.e1c.base.app;

import java.nio.charset.Charset;

/**
 * The settings of the running application.
 */
public interface IAppSettings {
    IResourceReader getResourceReader();

    /**
     * @return the charset of local text files.
     */
    Charset getLocalCharset();

    /**
     * The folder for temporary files, as a path string rather than a Path.
     */
    String getTempFolder();

    /**
     * @return a short name of the application, usable in file names.
     */
    String getAppName();
}
