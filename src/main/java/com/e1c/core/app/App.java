/*
 * Provides one shared IAppSettings, built when the class loads, that answers from JVM state.
 * Resources come from the class loader of App, and the charset and temp folder come from the JVM
 * defaults.
 */
package com.e1c.core.app;

import com.e1c.base.app.IAppSettings;
import com.e1c.base.app.IResourceReader;

import java.nio.charset.Charset;

/**
 * The settings of the running application, taken from the JVM: its temp folder, its default
 * charset and its class path.
 */
public final class App {

    private static final IAppSettings settings = new IAppSettings() {
        // Each path gives a supplier that opens a new stream on each call. The class loader takes
        // names without a leading slash, so one is stripped, and a missing resource yields null.
        private final IResourceReader resources = path -> () -> {
            String name = path.startsWith("/") ? path.substring(1) : path;
            return App.class.getClassLoader().getResourceAsStream(name);
        };

        @Override
        public IResourceReader getResourceReader() {
            return resources;
        }

        @Override
        public Charset getLocalCharset() {
            return Charset.defaultCharset();
        }

        @Override
        public String getTempFolder() {
            return System.getProperty("java.io.tmpdir");
        }

        @Override
        public String getAppName() {
            return "app";
        }
    };

    private App() {
    }

    public static IAppSettings settings() {
        return settings;
    }
}
