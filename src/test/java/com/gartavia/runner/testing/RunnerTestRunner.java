/*
 * Robolectric runner that starts one RunnerServer on a free loopback port and sets runner.server
 * to its URL for the app. Each test's statement is wrapped so that TestApp.settle runs after it
 * inside the same sandbox. Any test failure and any settle failure are collected and reported
 * together.
 */
package com.gartavia.runner.testing;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.MultipleFailureException;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import runner.server.RunnerServer;

/**
 * Robolectric with the backend replacement on a free loopback port, the app pointed at it through
 * runner.server. This package, the server and Gson stay outside the sandbox, so tests see the one
 * running server.
 */
public class RunnerTestRunner extends RobolectricTestRunner {

	/**
	 * Set once per JVM in the static block; port 0 makes start pick a free port, and the port it
	 * returns goes into the URL.
	 */
	public static final RunnerServer SERVER;

	static {
		try {
			SERVER = new RunnerServer();
			System.setProperty("runner.server", "http://127.0.0.1:" + SERVER.start(0) + "/");
		} catch (Exception e) {
			// A failed start makes the runner class fail to load, so no test runs against a
			// missing server.
			throw new ExceptionInInitializerError(e);
		}
	}

	public RunnerTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/** Each test ends with TestApp.settle, in its sandbox, after its @After methods. */
	@Override
	protected HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass) throws InitializationError {
		return new HelperTestRunner(bootstrappedTestClass) {
			@Override
			protected Statement methodBlock(FrameworkMethod method) {
				Statement test = super.methodBlock(method);
				return new Statement() {
					@Override
					public void evaluate() throws Throwable {
						// Collecting both failures keeps settle running after a failed test and
						// reports both errors.
						List<Throwable> errors = new ArrayList<Throwable>();
						try {
							test.evaluate();
						} catch (Throwable e) {
							errors.add(e);
						}
						try {
							// TestApp is loaded through the test class's loader so settle sees the
							// same sandboxed classes the test used. Its AssertionError arrives
							// wrapped in InvocationTargetException and is unwrapped.
							bootstrappedTestClass.getClassLoader().loadClass("com.gartavia.runner.TestApp").getMethod("settle").invoke(null);
						} catch (InvocationTargetException e) {
							errors.add(e.getCause());
						}
						MultipleFailureException.assertEmpty(errors);
					}
				};
			}
		};
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Keeping these packages out of instrumentation means every sandbox shares one
		// RunnerServer class and its SERVER, along with the Gson types its data uses.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.gartavia.runner.testing")
				.doNotAcquirePackage("runner.server")
				.doNotAcquirePackage("com.google.gson")
				.build();
	}
}
