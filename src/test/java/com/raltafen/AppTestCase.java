package com.raltafen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/**
 * Base of the app's tests: a fresh stand-in server per test, the app pointed at it through the
 * api.host setting, location granted (the code never asks for it at run time).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected StandInServer server;

	@Before
	public void startServer() {
		server = StandInServer.start(0);
		System.setProperty("api.host", server.baseUrl());
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void stopServer() {
		System.clearProperty("api.host");
		server.stop();
	}

	protected GewaraAppClub app() {
		return (GewaraAppClub) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, letting background tasks finish, until the condition holds (10 s at most). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			Thread.sleep(20);
		}
	}
}
