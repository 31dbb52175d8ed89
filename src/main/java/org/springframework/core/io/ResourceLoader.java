package org.springframework.core.io;

/**
 * Strategy interface for loading resources.
 */
public interface ResourceLoader {

	/** Pseudo URL prefix for loading from the class path: "classpath:". */
	String CLASSPATH_URL_PREFIX = "classpath:";


	/**
	 * Return a Resource handle for the specified resource location.
	 * @param location the resource location
	 * @return a corresponding Resource handle
	 */
	Resource getResource(String location);

	/**
	 * Expose the ClassLoader used by this ResourceLoader.
	 * @return the ClassLoader
	 */
	ClassLoader getClassLoader();

}
