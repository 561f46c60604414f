package com.brarelia.today.start;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import contentservice.Content;

/**
 * Robolectric as the app's host, with the content service stand-in running on this machine: the
 * setting content.service.base points the app at it before Robolectric creates the Application.
 * The stand-in's classes are shared with the sandbox, so a test can change what it serves.
 * Each test's application takes off with a fresh push stand-in.
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("contentservice")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        System.setProperty("content.service.base", Content.fresh().baseUrl());
        // the push stand-in lives in the reused sandbox: each test's app takes off anew
        sandbox.getRobolectricClassLoader().loadClass("com.urbanairship.UAirship").getMethod("land").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
