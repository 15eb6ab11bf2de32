/*
 * Robolectric tests for the main menu activity. Each test builds a fresh InitScreen and checks it
 * against the app's database helper, the shared AudioManager and Robolectric's record of started
 * activities. They cover the first-run database copy, how the volume bar drives the music stream,
 * the icon spans in the help text, the order in which back closes panels, and the Play button. The
 * context and AudioManager fields come from the same Robolectric application the activity runs in,
 * so the tests read and set the same stream the activity does.
 */
package com.example.pupupuzzlegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatra.dallatra.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InitScreenTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	/**
	 * setup() takes the activity through create, start and resume, so its views, database and
	 * stream settings are ready when it returns.
	 */
	private InitScreen start() {
		return Robolectric.buildActivity(InitScreen.class).setup().get();
	}

	@Test
	public void firstStartCopiesTheDatabaseAndALaterStartKeepsIt() {
		// The activity is expected to copy the bundled database to this path, and the file must
		// not exist until the first start.
		File db = new File(app.getApplicationInfo().dataDir, "databases/pupu.db");
		assertFalse(db.exists());
		InitScreen first = start();
		assertTrue(db.exists());
		// The second start must read back the stored 80 rather than copying the database over it
		// again, which would bring back the default 50 seen in the next test.
		first.dbhlp.updateSound(80);

		assertEquals(80, ((SeekBar) start().findViewById(R.id.sbsound)).getProgress());
	}

	@Test
	public void volumeBarShowsAndSetsTheStoredShareOfTheMusicStream() {
		// The bar works in percent of the stream's maximum. The stored default 50 sets the stream
		// to max / 2 with integer division, so a maximum of 15 gives 7, and 100 sets it to the
		// full maximum.
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		InitScreen menu = start();
		SeekBar bar = menu.findViewById(R.id.sbsound);
		assertEquals(50, bar.getProgress());
		assertEquals(max / 2, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Moving the bar also writes the new percentage back to the database, which the test reads
		// through the activity's own helper.
		bar.setProgress(100);
		assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(100, menu.dbhlp.getvolume());
	}

	@Test
	public void helpReadsTheSameEachTimeItOpens() {
		InitScreen menu = start();
		TextView whattodo = menu.findViewById(R.id.tvwhattodo);
		TextView options = menu.findViewById(R.id.tvplayoptions);
		menu.showhelp(null);
		String firstWhat = whattodo.getText().toString(), firstOptions = options.getText().toString();
		menu.closehelp(null);
		// Reopening help must not append text or insert icons a second time, so both texts must
		// match what the first showhelp produced.
		menu.showhelp(null);

		assertEquals(firstWhat, whattodo.getText().toString());
		assertEquals(firstOptions, options.getText().toString());
		assertEquals(menu.getString(R.string.playoptions1) + menu.getString(R.string.playoptions2)
				+ menu.getString(R.string.playoptions3) + menu.getString(R.string.playoptions4), firstOptions);
		// The options text is the four string parts joined. One icon replaces the last character
		// of each of the first three parts, so parts of lengths 10, 8 and 12 put icons at offsets
		// 9, 17 and 29.
		Spanned text = (Spanned) options.getText();
		ImageSpan[] icons = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(3, icons.length);
		int end = 0, i = 0;
		for (int part : new int[] {R.string.playoptions1, R.string.playoptions2, R.string.playoptions3}) {
			end += menu.getString(part).length();
			assertEquals(end - 1, text.getSpanStart(icons[i++]));
		}
		assertEquals(1, ((Spanned) whattodo.getText()).getSpans(0, whattodo.length(), ImageSpan.class).length);
	}

	@Test
	public void backClosesHelpThenAboutThenExitsRestoringTheStream() {
		// A known volume and a mute are set before start, so the final asserts can show that
		// exiting leaves the stream at 11 and not muted, even though the menu set the stream to
		// its stored share on start.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 11, 0);
		am.setStreamMute(AudioManager.STREAM_MUSIC, true);
		ActivityController<InitScreen> controller = Robolectric.buildActivity(InitScreen.class).setup();
		InitScreen menu = controller.get();
		View help = menu.findViewById(R.id.llhelp), about = menu.findViewById(R.id.ll_about);
		menu.showabout(null);
		menu.showhelp(null);
		assertEquals(View.VISIBLE, help.getVisibility());
		assertEquals(View.VISIBLE, about.getVisibility());

		// Back closes the topmost panel first, help and then about, and only when both are hidden
		// does it finish the activity.
		menu.onBackPressed();
		assertEquals(View.INVISIBLE, help.getVisibility());
		assertEquals(View.VISIBLE, about.getVisibility());
		menu.onBackPressed();
		assertEquals(View.INVISIBLE, about.getVisibility());
		assertFalse(menu.isFinishing());
		menu.onBackPressed();
		assertTrue(menu.isFinishing());
		assertEquals(11, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(am.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void playOpensLevelSelect() {
		InitScreen menu = start();
		// Robolectric records started intents instead of launching them, so the target class is
		// read from the recorded intent.
		menu.play(null);
		assertEquals(LvlSelect.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
