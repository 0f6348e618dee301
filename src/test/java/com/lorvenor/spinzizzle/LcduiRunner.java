/*
 * Builds the class-loader configuration from the default one, adds app., ui. and com.alvazo.mgame.
 * to the instrumented packages, and wraps it in Acquiring. Acquiring changes only which classes
 * the sandbox loads itself: it adds every class under javax.microedition.lcdui.
 */
package com.lorvenor.spinzizzle;

import java.util.ArrayList;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads javax.* classes into its sandbox, so the game's own port of
 * javax.microedition.lcdui would link against the host's Android classes and fail; this runner
 * loads that package in the sandbox with the rest of the game. The game's clock readers (app, ui,
 * the engine) are instrumented, so their System.currentTimeMillis is Robolectric's clock, which
 * idleFor moves.
 */
public class LcduiRunner extends RobolectricTestRunner {

	public LcduiRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new Acquiring(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).addInstrumentedPackage("app.").addInstrumentedPackage("ui.").addInstrumentedPackage("com.alvazo.mgame."));
	}

	static class Acquiring extends InstrumentationConfiguration {
		Acquiring(InstrumentationConfiguration.Builder b) {
			// Rebuilt from the builder's own fields so that only shouldAcquire differs from the
			// default; the instrumented packages are copied into a new list.
			super(b.classNameTranslations, b.interceptedMethods, new ArrayList<>(b.instrumentedPackages),
					b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
					b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
		}

		@Override
		public boolean shouldAcquire(String name) {
			// The lcdui prefix is checked first, so it wins over whatever super decides for javax
			// names.
			return name.startsWith("javax.microedition.lcdui.") || super.shouldAcquire(name);
		}
	}
}
