/*
 * Turns a JAR path into a ClassLoader for device classes. It copies the JAR to a temporary file
 * marked for deletion at JVM exit, then builds a URLClassLoader over that copy, parented to this
 * service's own class loader. Classes are therefore read from the copy and not from the original
 * file. Failures while copying or building the loader are logged and returned as null instead of
 * thrown.
 */
package com.miverio.symphony.dal.simulator.service;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * LocalJarLoaderService is responsible for loading JAR file into runtime.
 * It handles location of the file in the file system and creates its own ClassLoader instance
 *
 * @see URLClassLoader
 * @see ClassLoader
 *
 */

@Service
public class LocalJarLoaderService implements JarLoaderService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public ClassLoader load(File jarFile) {
        if (jarFile == null) {
            throw new IllegalArgumentException("Path to JAR file must not be null");
        }
        if (!jarFile.exists()) {
            throw new RuntimeException("Specified JAR file doesn't exist: " + jarFile);
        }

        try {
            // The JAR's file name becomes the temp-file prefix; Java rejects a prefix shorter than
            // three characters with IllegalArgumentException, which the catch below turns into a
            // null result.
            File jarTmpFile = File.createTempFile(jarFile.getName(), ".jar");

            Files.copy(jarFile.toPath(), jarTmpFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            jarTmpFile.deleteOnExit();
            logger.info("Storing user JAR {} in a temporary location {}", jarFile, jarTmpFile);

            // The parent loader lets device classes resolve the shared API types, such as Device,
            // to the classes this application already uses.
            URLClassLoader classLoader = new URLClassLoader(new URL[]{jarTmpFile.toURI().toURL()}, getClass().getClassLoader());
            logger.info("JAR {} has been successfully loaded", jarTmpFile);

            return classLoader;
        } catch (Exception e) {
            logger.error("Unable to load JAR " + jarFile, e);
            // Callers must expect null; DeviceLoader then fails on loadClass and reports the JAR
            // and class name.
            return null;
        }
    }
}
