/*
 * Robolectric tests for the level-select grid, run over a freshly copied database that
 * copyDatabase prepares before each test. Each slot view is found by the name getimgvname gives
 * for its index. Its text and the drawable resource its background was built from show whether the
 * slot holds a played, current or locked level. The tests cover paging between the two screens,
 * opening on the screen that holds the highest unlocked level, starting the puzzle, and redrawing
 * after a return.
 */
package com.example.pupupuzzlegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.dallatra.dallatra.R;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LvlSelectTest {
	/**
	 * Opens the same database file the activity uses, so changes made through it are what
	 * LvlSelect reads.
	 */
	private DataBaseHelper1 db;

	@Before
	public void copyDatabase() throws IOException {
		db = new DataBaseHelper1(RuntimeEnvironment.getApplication());
		// createDataBase copies the bundled file and openDataBase opens it, and both must run
		// before updateLvl can write. The tests expect level 2 to be both the current level and
		// the highest unlocked one after this.
		db.createDataBase();
		db.openDataBase();
		db.updateLvl(2);
	}

	private static TextView slot(LvlSelect s, int i) {
		// Slot views are not referenced by fixed R ids here, so each id is looked up by the name
		// the activity builds for index i.
		return s.findViewById(s.getResources().getIdentifier(s.getimgvname(i), "id", s.getPackageName()));
	}

	private static void assertSlot(LvlSelect s, int i, String text, int background) {
		assertEquals(text, slot(s, i).getText().toString());
		// getCreatedFromResId gives the drawable resource the background was inflated from, which
		// tells blue, green and lock apart without comparing pixels.
		assertEquals(background, shadowOf(slot(s, i).getBackground()).getCreatedFromResId());
	}

	@Test
	public void levelsBelowTheUnlockedOneAreBlueItIsGreenTheRestLocked() {
		LvlSelect s = Robolectric.buildActivity(LvlSelect.class).setup().get();
		assertSlot(s, 1, "1", R.drawable.bluebutton);
		assertSlot(s, 2, "2", R.drawable.greenbutton);
		// A locked slot shows a single space instead of its number.
		assertSlot(s, 3, " ", R.drawable.lock);
		assertSlot(s, 25, " ", R.drawable.lock);
	}

	@Test
	public void arrowsPageBetweenTheTwoScreensAndHideAtEachEnd() {
		LvlSelect s = Robolectric.buildActivity(LvlSelect.class).setup().get();
		View left = s.findViewById(R.id.imvleft), right = s.findViewById(R.id.imvright);
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());

		// On the second screen slot 1 holds level 26, still locked here, and paging back puts
		// level 2 in slot 2 again.
		s.clickright(right);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
		assertSlot(s, 1, " ", R.drawable.lock);
		s.clickleft(left);
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertSlot(s, 2, "2", R.drawable.greenbutton);
	}

	@Test
	public void opensOnTheScreenHoldingTheHighestUnlockedLevel() {
		// Writes unlockedupto straight into the config table of the copied file, bypassing the
		// helper. With 25 slots per screen, level 26 lands in slot 1 of the second screen.
		ContentValues unlocked = new ContentValues();
		unlocked.put("unlockedupto", 26);
		SQLiteDatabase config = SQLiteDatabase.openDatabase(DataBaseHelper1.DB_PATH + "pupu.db", null, 0);
		config.update("config", unlocked, null, null);
		config.close();
		LvlSelect s = Robolectric.buildActivity(LvlSelect.class).setup().get();
		assertEquals(View.VISIBLE, s.findViewById(R.id.imvleft).getVisibility());
		assertSlot(s, 1, "26", R.drawable.greenbutton);
	}

	@Test
	public void tappingAnUnlockedLevelStoresItAndOpensThePuzzleALockedOneDoesNothing() {
		LvlSelect s = Robolectric.buildActivity(LvlSelect.class).setup().get();
		// Slot 3 is locked, so no intent is recorded and the stored current level stays at 2.
		s.levelselect(slot(s, 3));
		assertNull(shadowOf(s).getNextStartedActivity());
		assertEquals(2, db.getLvlno());

		s.levelselect(slot(s, 1));
		assertEquals(1, db.getLvlno());
		assertEquals(PupuActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void comingBackShowsLevelsUnlockedMeanwhile() {
		ActivityController<LvlSelect> c = Robolectric.buildActivity(LvlSelect.class).setup();
		db.updateLvl(3);
		// Takes the activity through stop and restart. The grid must be redrawn on this path, so
		// level 2 turns blue and the newly unlocked level 3 turns green.
		c.pause().stop().restart().start().resume();
		assertSlot(c.get(), 2, "2", R.drawable.bluebutton);
		assertSlot(c.get(), 3, "3", R.drawable.greenbutton);
	}
}
