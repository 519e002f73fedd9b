package stubs;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: Android would start MainActivity; here Robolectric hosts it (GameHost). The one
 * optional argument is the platform, yijie (the default) or giant.
 */
public class Start {

	public static void main(String[] args) {
		System.setProperty("loltd.platform", args.length > 0 ? args[0] : "yijie");
		Result result = JUnitCore.runClasses(GameHost.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("host: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
