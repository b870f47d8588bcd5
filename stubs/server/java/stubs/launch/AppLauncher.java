// Run harness, not part of the app: starts the stand-in server, then the app under Robolectric from its launcher activity.
package stubs.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubs.server.StandInServer;

/** mvn -q test-compile exec:java@start [-Dport=PORT]: prints what the cover and home screens show. */
public class AppLauncher {

	public static void main(String[] args) {
		StandInServer server = StandInServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server at " + server.baseUrl());
		System.setProperty("api.host", server.baseUrl());
		Result result = JUnitCore.runClasses(LaunchApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
