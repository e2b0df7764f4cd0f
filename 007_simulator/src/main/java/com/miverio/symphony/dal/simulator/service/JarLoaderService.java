package com.miverio.symphony.dal.simulator.service;

import java.io.File;

/**
 * Service is responsible for loading JAR file into runtime.
 *
 * @see java.net.URLClassLoader
 *
 */

public interface JarLoaderService {

    /**
     * Loads class loader from a JAR file
     *
     * @param jarFile supplied JAR file
     * @return instance of the ClassLoader
     */
    ClassLoader load(File jarFile);

}
