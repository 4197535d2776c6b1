package com.norrifen;

import com.norrifen.standin.StandInServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner with the server stand-in started (and norrifen.server set) before any
 * sandbox creates the app, whose Constants read the setting once at class load. The stand-in's
 * classes are kept out of the sandbox, so the tests inside see the same server and state.
 */
public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		StandInServer.shared();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.norrifen.standin").build();
	}
}
