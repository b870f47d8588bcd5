/*
 * Drives the dice screen through Robolectric: openGame builds the activity, adds an accelerometer,
 * captures the roll sound's MediaPlayer and waits before any shake, then each test starts a roll
 * by sensor event or button and checks the screen. waitForResult advances the main looper until
 * the result layout replaces the shaking one. assertDiceAndText then reads the die faces back from
 * the drawables' resource ids and checks the shown sum, cup and text against them. Vibrator and
 * player state are read from their shadows during and after a roll.
 */
package com.raltafen.winegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.raltafen.AppTestCase;
import com.raltafen.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * Issue 12: the dice game. The rolls come from Utils' private, time-seeded Random, which the code
 * gives no way to fix, so each result is checked against the dice it shows.
 */
public class WineGameTest extends AppTestCase {

	/**
	 * Ordered by face value, so index i holds the drawable for face i + 1; face() relies on this
	 * order.
	 */
	private static final int[] FACES = { R.drawable.game_number1, R.drawable.game_number2, R.drawable.game_number3,
			R.drawable.game_number4, R.drawable.game_number5, R.drawable.game_number6 };

	private ActivityController<WineGameActivity> controller;
	private WineGameActivity game;
	private SensorManager sensors;
	private Sensor accelerometer;
	/**
	 * Set by the create listener when the activity builds its MediaPlayer, so it stays null if no
	 * player is created.
	 */
	private MediaPlayer sound;
	private Vibrator vibrator;

	@Before
	public void openGame() throws Exception {
		// Registers the roll sound's resource URI with a 2000 ms duration and no preparation
		// delay, so the shadow player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.raltafen/" + R.raw.rollxh),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sound = player);
		controller = Robolectric.buildActivity(WineGameActivity.class).create();
		game = controller.get();
		sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added after create() and before start().resume(), so it is present by the
		// time the activity resumes.
		shadowOf(sensors).addSensor(accelerometer);
		controller.start().resume().visible();
		vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		// a shake counts only 200 ms after the previous one (the first: after the screen opened),
		// timed with System.currentTimeMillis, which runs in real time here
		Thread.sleep(210);
	}

	@Test
	public void shakePastThresholdRollsTwoDice() throws Exception {
		shake(20, 10, 5); // (400 + 100 + 25) / g² = 5.46, past 5
		assertRolling();
		waitForResult();
		assertDiceAndText();
		// Once the dice show, the vibration has ended and the looping sound is stopped.
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(sound).getState());
	}

	@Test
	public void tapOnStartRollsTwoDiceAndContinuePlaysOn() throws Exception {
		// Before any roll the rule text is shown.
		assertEquals(game.getString(R.string.game_rule), text(R.id.tvgameRule));
		game.findViewById(R.id.btngameStart).performClick();
		assertRolling();
		waitForResult();
		assertDiceAndText();

		// The continue button starts a second roll from the result screen, checked the same way as
		// the first.
		game.findViewById(R.id.btngameContinueShake).performClick();
		assertRolling();
		waitForResult();
		assertDiceAndText();
	}

	@Test
	public void shakeBelowThresholdDoesNothing() {
		shake(15, 15, 0); // 450 / g² = 4.68
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, game.findViewById(R.id.layoutgameStart).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.layoutgameShaking).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.layoutgameResult).getVisibility());
		assertFalse(shadowOf(vibrator).isVibrating());
		// The player was created but never started, so it stays PREPARED.
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(sound).getState());
	}

	@Test
	public void leavingTheGameStopsItsTimersAndReleasesTheSound() throws Exception {
		controller.pause().stop().destroy();
		// Destroying the activity releases the player, which the shadow reports as END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500); // the buttons' blink timer ticks every 200 ms
		// After the idle and the wait, no tick of the blink timer may remain queued on the
		// handler.
		assertFalse(game.mhander2.hasMessages(WineGameActivity.GAME_BTN_UPDATE_HANDLER));
	}

	private void shake(float x, float y, float z) {
		// Delivered to every listener registered with the shadow SensorManager as one
		// accelerometer reading, in m/s².
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, y, z }).build());
	}

	private void assertRolling() {
		assertEquals(View.VISIBLE, game.findViewById(R.id.layoutgameShaking).getVisibility());
		// A roll runs vibration and a looping sound together with the shaking layout.
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
		assertTrue(sound.isLooping());
	}

	/** Runs the clock and the game's timer until the dice are shown (the shaking layout hidden again). */
	private void waitForResult() throws Exception {
		View shaking = game.findViewById(R.id.layoutgameShaking);
		View result = game.findViewById(R.id.layoutgameResult);
		// A real-time deadline, so a result that never comes fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 10000;
		while (!(result.getVisibility() == View.VISIBLE && shaking.getVisibility() == View.INVISIBLE)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no result in 10 s");
			}
			// idleFor moves the paused main looper's clock on by 100 ms and runs what falls due,
			// while the short sleep lets real time pass for timing based on the system clock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Two dice show, the sum is theirs, and the cup and text are those the sum gives. */
	private void assertDiceAndText() {
		// The sum is read from the result text, and everything else is checked against it.
		int sum = Integer.parseInt(text(R.id.tvganmeResultget1));
		boolean cup = game.findViewById(R.id.layoutgameCupNumber).getVisibility() == View.VISIBLE;
		// Only the sums 2, 7, 8 and 9 show the cup layout.
		assertEquals(cup, sum == 2 || sum == 7 || sum == 8 || sum == 9);
		// The cup and no-cup layouts use different image views for the two dice.
		int first = face(cup ? R.id.imggameNumber1 : R.id.imggameNumber3);
		int second = face(cup ? R.id.imggameNumber2 : R.id.imggameNumber4);
		assertEquals(sum, first + second);
		if (cup) {
			int[] cups = { R.drawable.game_cup7, R.drawable.game_cup8, R.drawable.game_cup9 };
			// Sums 7 to 9 index cups from 7, so 8 gives cups[1], game_cup8; a sum of 2 shows
			// game_cup9.
			assertEquals(sum == 2 ? R.drawable.game_cup9 : cups[sum - 7], drawable(R.id.imggamecup));
		} else {
			assertEquals(View.VISIBLE, game.findViewById(R.id.layoutgameNumbersNoCup).getVisibility());
		}
		assertEquals(game.getString(resultText(sum)), text(R.id.tvganmeResultDoit));
	}

	/**
	 * Sum 6 has its own text though it shows no cup; any other sum, such as 5 or 12, gets
	 * game_result_none.
	 */
	private static int resultText(int sum) {
		switch (sum) {
		case 7:
			return R.string.game_result_get7;
		case 8:
			return R.string.game_result_get8;
		case 9:
			return R.string.game_result_get9;
		case 2:
			return R.string.game_result_get2;
		case 6:
			return R.string.game_result_get6;
		default:
			return R.string.game_result_none;
		}
	}

	private int face(int id) {
		// Maps a die view's background back to its face by drawable resource id; for example
		// game_number4 sits at index 3 and gives 4.
		int res = drawable(id);
		for (int i = 0; i < FACES.length; i++) {
			if (FACES[i] == res) {
				return i + 1;
			}
		}
		// A background that is not a die face fails the check.
		throw new AssertionError("no die face shown");
	}

	private int drawable(int id) {
		// Reads the resource id Robolectric recorded when the background drawable was loaded.
		return shadowOf(game.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}
}
