/*
 * A JUnit runner built on RobolectricTestRunner that makes sure the shared ReplacementServer is
 * running before any test class runs. server() starts it lazily, once per JVM, and publishes its
 * base URL as a system property. createClassLoaderConfig keeps this runner, the server package and
 * gson out of Robolectric's instrumented class loader. As a result, one static field holds a
 * single instance for both the tests and the app.
 */
package com.neusoft.snap;

import com.zalteto.cflac.server.ReplacementServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;

/**
 * Runs the app under Robolectric against the replacement server: one server per JVM on a free
 * loopback port, handed to the app through the cflac.server setting. The server and gson load
 * outside the sandbox, so tests and the app see the same server.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static ReplacementServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Started in the constructor so the property is already set when a test runs the app.
        server();
    }

    /**
     * synchronized so that two first calls cannot start two servers.
     */
    public static synchronized ReplacementServer server() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port; the seed file path is resolved against
                // the working directory.
                server = ReplacementServer.start(0, Paths.get("stubs/server/seed.json"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("cflac.server", server.baseUrl());
        }
        return server;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(AppTestRunner.class.getName())
                .doNotAcquirePackage("com.zalteto.cflac.server")
                .doNotAcquirePackage("com.google.gson")
                .build();
    }
}
