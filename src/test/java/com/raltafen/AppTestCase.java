package com.raltafen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.wala.LoginActivity;
import com.raltafen.xml.SaxParserUtil;
import com.raltafen.xml.model.Member;

import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
		app().root = Environment.getExternalStorageDirectory().getPath(); // as CoverActivity sets it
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

	/** Logs a seeded member in through LoginActivity, as a user would (all seeded passwords are 123456). */
	protected void logIn(String account) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
	}

	/** Fills the session as LoginActivity leaves it after a successful login. */
	protected void signIn(String memberId, String memberEncode, String nickName) {
		app().session.put("memberEncode", memberEncode);
		app().session.put("memberID", memberId);
		app().session.put("nickName", nickName);
		app().session.put("user_state", 1);
	}

	/** Calls the server as the app does (CommHttpClientUtil, api.host) and returns the answer's text. */
	protected static String call(String path, String... params) throws Exception {
		HashMap<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			data.put(params[i], params[i + 1]);
		}
		StringBuilder text = new StringBuilder();
		new CommHttpClientUtil().makeHTTPRequest("http://api.example" + path, data, null,
				(in, id) -> text.append(new Scanner(in, "UTF-8").useDelimiter("\\A").next()), 1);
		return text.toString();
	}

	/** The member as the server's memberInfo returns it to the given memberEncode (its own profile). */
	protected static Member memberInfo(String memberEncode) throws Exception {
		final Member[] member = new Member[1];
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberEncode", memberEncode);
		new CommHttpClientUtil().makeHTTPRequest("http://api.example/api/mobile/memberInfo.xhtml", params, null,
				(in, id) -> member[0] = SaxParserUtil.getParseObject(Member.class, Member.getParserPropertyMap(), "member", in), 1);
		return member[0];
	}
}
