/*
 * Robolectric tests for the puzzle screen. Each test opens a level the way level select does, then
 * checks the views, the stored coins and unlocked level, dialogs, toasts and started intents.
 * Images load through Picasso on worker threads, so waitFor polls while advancing the main looper,
 * and idle runs delayed steps such as hiding the result banner. Views are found by zero-padded
 * names, letters are typed by clicking the key that carries them, and paid actions go through a
 * confirm panel where confirmok spends coins from a starting balance of 100.
 */
package com.example.pupupuzzlegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dallatra.dallatra.R;
import com.google.android.gms.ads.AdRequest;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The puzzle screen over the shipped levels: 1 is கடல் (2 images), 2 புத்தகம் (4), 3 சூரியன் (7). */
@RunWith(RobolectricTestRunner.class)
public class PupuActivityTest {
	private DataBaseHelper1 db;

	@Before
	public void copyDatabase() throws IOException {
		// The host's media player needs to be told how long each sound lasts.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		db = new DataBaseHelper1(RuntimeEnvironment.getApplication());
		db.createDataBase();
		db.openDataBase();
	}

	/** Starts the puzzle as LvlSelect does: the level stored as current, then the activity. */
	private PupuActivity open(int level) {
		// Storing the level as current before building is all that selects it, because the
		// activity reads that value when it is created.
		db.updateLvl(level);
		return Robolectric.buildActivity(PupuActivity.class).setup().get();
	}

	/** Lets Picasso's worker threads finish and its batched results reach the main looper. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 80 times. Each pass sleeps 25 ms for the worker threads and advances the
		// looper by 250 ms, about 2 s of real time and 20 s of looper time in all, and the test
		// fails if the condition still does not hold.
		for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		assertTrue(done.getAsBoolean());
	}

	private static void idle() {
		// Half a second of looper time covers the delayed steps these tests wait for, such as the
		// result banner hiding and the confirm panel appearing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static TextView view(PupuActivity p, String name, int i) {
		// %02d pads the index, so name bn_anstype with i = 7 looks up the id bn_anstype07.
		return p.findViewById(p.getResources().getIdentifier(String.format("%s%02d", name, i), "id", p.getPackageName()));
	}

	private static TextView key(PupuActivity p, String letter) {
		// The test does not know which of the 25 keys carries a letter, so it scans their text; a
		// letter on more than one key resolves to the lowest index.
		for (int i = 1; i <= 25; i++)
			if (view(p, "bn_anstype", i).getText().toString().equals(letter)) return view(p, "bn_anstype", i);
		throw new AssertionError("no key " + letter);
	}

	private static void type(PupuActivity p, String... letters) {
		for (String letter : letters) key(p, letter).performClick();
	}

	private static String cells(PupuActivity p) {
		StringBuilder s = new StringBuilder();
		// Each cell's text is followed by a bar, so three cells holding two letters and one empty
		// cell read as க|ட||.
		for (int i = 1; i <= p.noOfAnsLetters; i++) s.append(view(p, "bn_answd", i).getText()).append('|');
		return s.toString();
	}

	private static ImageView image(PupuActivity p, int row, int col) {
		TableLayout grid = p.findViewById(R.id.linlay1);
		// Rows of the TableLayout hold the ImageViews in order, so with one image per row, row 1
		// column 0 is the second image.
		return (ImageView) ((TableRow) grid.getChildAt(row)).getChildAt(col);
	}

	private static String dialogText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void buyHint(PupuActivity p) {
		// The hint is a two-step purchase: hintclicked asks and confirmok pays, so no charge
		// happens until the second call.
		p.hintclicked(null);
		p.confirmok(null);
	}

	private static int visibility(PupuActivity p, int id) {
		return p.findViewById(id).getVisibility();
	}

	/** Long-presses an image and taps an item of the menu that opens. */
	private static void menuItem(PupuActivity p, View image, int position) {
		// The long press opens the menu for that image, and performItemClick picks an item by
		// position with no item view.
		image.performLongClick();
		ListView menu = p.findViewById(R.id.imgmenu);
		menu.performItemClick(null, position, position);
	}

	@Test
	public void openingALevelFillsTheBarsCellsKeysAndImages() throws Exception {
		PupuActivity p = open(1);
		assertEquals("1/3", ((TextView) p.findViewById(R.id.lvlno)).getText().toString());
		assertEquals("100", ((TextView) p.findViewById(R.id.tvcoins)).getText().toString());
		assertEquals(3, p.noOfAnsLetters);
		assertEquals(6, ((TableRow) p.findViewById(R.id.layoutanswer1)).getChildCount());
		Cursor row = db.getLvlDetails(1);
		// Column 4 + i of the level's row holds key i's letter, so columns 5 to 29 carry the 25
		// keys.
		for (int i = 1; i <= 25; i++) assertEquals(row.getString(4 + i), view(p, "bn_anstype", i).getText().toString());
		row.close();
		assertEquals(2, ((TableLayout) p.findViewById(R.id.linlay1)).getChildCount());
		// Once both images of level 1 have loaded, the level's initial clue must be in a dialog.
		// The ad view keeps the request it was given as its tag, which shows that an ad was
		// loaded.
		waitFor(() -> image(p, 0, 0).getDrawable() != null && image(p, 1, 0).getDrawable() != null);
		assertEquals(db.getinitialclue(1), dialogText());
		assertTrue(p.findViewById(R.id.gAdspace).getTag() instanceof AdRequest);
	}

	@Test
	public void gridRowsAndColumnsFollowTheImageCount() {
		PupuActivity four = open(2);
		TableLayout grid = four.findViewById(R.id.linlay1);
		assertEquals(2, grid.getChildCount());
		assertEquals(2, ((TableRow) grid.getChildAt(1)).getChildCount());
		assertNull("level 2 has no starting clue", ShadowAlertDialog.getLatestAlertDialog());

		// Seven images give three rows of three, three and one, while four images gave two rows of
		// two.
		grid = open(3).findViewById(R.id.linlay1);
		assertEquals(3, grid.getChildCount());
		assertEquals(3, ((TableRow) grid.getChildAt(1)).getChildCount());
		assertEquals(1, ((TableRow) grid.getChildAt(2)).getChildCount());
	}

	@Test
	public void typingFillsTheNextCellAndOnlyTheLastFilledCellClears() {
		PupuActivity p = open(1);
		type(p, "க", "ட");
		assertEquals("க|ட||", cells(p));
		// Tapping a filled cell clears it only if it is the last filled one. Cell 1 ignores the
		// tap, cell 2 turns into a space, the next letter refills cell 2 rather than cell 3, and a
		// letter typed when all three cells are full is dropped.
		view(p, "bn_answd", 1).performClick();
		assertEquals("க|ட||", cells(p));
		view(p, "bn_answd", 2).performClick();
		assertEquals("க| ||", cells(p));
		type(p, "ல்", "ட", "க");
		assertEquals("க|ல்|ட|", cells(p));
	}

	@Test
	public void rightAnswerUnlocksPaysAndOffersTheNextLevel() {
		PupuActivity p = open(1);
		type(p, "க", "ட", "ல்");
		// Solving level 1 raises the unlocked level to 2 and adds 50 coins. The banner may show
		// any of five phrases, and a second check pays nothing more.
		p.checkanswer(null);
		TextView result = p.findViewById(R.id.tv_result);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertTrue(result.getText().toString(), result.getText().toString().matches("சரியான விடை!|அருமை!|வாழ்த்துகள்!|மிகச் சரி!|வெற்றி!"));
		assertEquals(View.VISIBLE, visibility(p, R.id.iv_result));
		assertEquals(2, db.getUnlockedupto());
		assertEquals(150, db.getCoinsinhands());
		p.checkanswer(null);
		assertEquals("a second check pays no second prize", 150, db.getCoinsinhands());

		// After the delay the banner hides and the confirm panel offers the next level; accepting
		// loads level 2 with its five letters.
		idle();
		assertEquals(View.INVISIBLE, result.getVisibility());
		assertEquals(View.VISIBLE, visibility(p, R.id.ll_confirm));
		p.confirmok(null);
		assertEquals("2/3", ((TextView) p.findViewById(R.id.lvlno)).getText().toString());
		assertEquals(5, p.noOfAnsLetters);
	}

	@Test
	public void sharingAWinSendsItThenOpensTheNextLevel() {
		PupuActivity p = open(1);
		type(p, "க", "ட", "ல்");
		p.checkanswer(null);
		idle();
		// Cancelling the offer shares the win instead: a chooser wrapping a send intent whose text
		// includes the new balance of 150. The screen still moves on to level 2.
		p.confirmcancel(null);
		Intent chooser = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("150"));
		assertEquals("2/3", ((TextView) p.findViewById(R.id.lvlno)).getText().toString());
	}

	@Test
	public void wrongAnswerShowsTheWrongResultAndUnlocksNothing() {
		PupuActivity p = open(1);
		type(p, "ட", "க", "ல்");
		// The wrong letter order shows one of five wrong-answer phrases, leaves the unlocked level
		// and the coins unchanged, and raises no next-level offer.
		p.checkanswer(null);
		TextView result = p.findViewById(R.id.tv_result);
		assertTrue(result.getText().toString().matches("தவறான விடை!|மீண்டும் முயலவும்!|இல்லை!|சரியில்லை!|இன்னொரு முறை!"));
		assertEquals(1, db.getUnlockedupto());
		assertEquals(100, db.getCoinsinhands());
		idle();
		assertEquals(View.INVISIBLE, visibility(p, R.id.ll_confirm));
	}

	@Test
	public void tappingAnImageZoomsInAndTappingAgainZoomsOut() throws Exception {
		PupuActivity p = open(1);
		ImageView zoomed = p.findViewById(R.id.imageView);
		// The tap loads the larger image into a separate view through Picasso, so the test waits
		// for its drawable; scaleup tracks the zoom, and a second tap on the same image reverses
		// it.
		image(p, 1, 0).performClick();
		waitFor(() -> zoomed.getDrawable() != null);
		idle();
		assertEquals(View.VISIBLE, zoomed.getVisibility());
		assertTrue(p.scaleup);

		image(p, 1, 0).performClick();
		idle();
		assertEquals(View.INVISIBLE, zoomed.getVisibility());
		assertFalse(p.scaleup);
	}

	@Test
	public void longPressMenuOffersSearchOnlyWhereTheImageHasASearchUrl() {
		PupuActivity p = open(1);
		ListView menu = p.findViewById(R.id.imgmenu);
		// Image 1 has a search URL and gets three menu items, while image 2 gets two.
		// imageselected holds the pressed image's number counted from 1.
		image(p, 0, 0).performLongClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(3, menu.getAdapter().getCount());
		image(p, 1, 0).performLongClick();
		assertEquals(2, menu.getAdapter().getCount());
		assertEquals(2, p.imageselected);
	}

	@Test
	public void checkingAGuessComparesBothWordsAndCharges() {
		PupuActivity p = open(1);
		TextView guess = p.findViewById(R.id.etverify);
		// Item 0 is the guess check and costs 5 coins once confirmed, taking 100 to 95 here and
		// then to 90 and 85 over the two guesses on image 2. Surrounding spaces and letter case do
		// not matter, and an answer that is right for image 1 is Wrong for image 2.
		menuItem(p, image(p, 0, 0), 0);
		assertEquals(View.VISIBLE, visibility(p, R.id.ll_confirm));
		p.confirmok(null);
		assertEquals(View.VISIBLE, visibility(p, R.id.ll_verify));
		guess.setText("  WAVE ");
		p.verify(null);
		assertEquals("Correct", dialogText());
		assertEquals(95, db.getCoinsinhands());
		assertEquals(View.INVISIBLE, visibility(p, R.id.ll_verify));

		menuItem(p, image(p, 1, 0), 0);
		p.confirmok(null);
		guess.setText("மீன்");
		p.verify(null);
		assertEquals("Correct", dialogText());
		menuItem(p, image(p, 1, 0), 0);
		p.confirmok(null);
		guess.setText("wave");
		p.verify(null);
		assertEquals("Wrong", dialogText());
		assertEquals(85, db.getCoinsinhands());
	}

	@Test
	public void savingAnImageWritesItToExternalStorage() throws Exception {
		PupuActivity p = open(1);
		// Item 1 saves the image without charging. For level 1's second image the expected file
		// name is image_1_2.jpg, and the dialog that follows names the saved path.
		waitFor(() -> image(p, 1, 0).getDrawable() != null);
		Cursor urls = db.getImageUrls(1);
		Picasso.with(p).invalidate(urls.getString(1)); // so the save loads afresh, not from memory
		urls.close();
		menuItem(p, image(p, 1, 0), 1);
		System.gc(); // Picasso holds a target weakly: the screen has to keep it
		File saved = new File(Environment.getExternalStorageDirectory(), "DallaTra/image_1_2.jpg");
		waitFor(saved::exists);
		assertTrue(dialogText().contains(saved.getPath()));
		assertEquals(100, db.getCoinsinhands());
	}

	@Test
	public void imageSearchChargesAndOpensTheSearchUrl() {
		PupuActivity p = open(1);
		// Item 2 on image 1 must be confirmed, costs 10 coins, and opens the image's stored search
		// URL in a view intent.
		menuItem(p, image(p, 0, 0), 2);
		p.confirmok(null);
		assertEquals(90, db.getCoinsinhands());
		Intent browse = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(db.getimagesearchurl(1, 1), browse.getDataString());
	}

	@Test
	public void hintChargesShowsTheExtraClueAndDisablesItself() {
		PupuActivity p = open(1);
		// A hint costs 15 coins, taking 100 to 85. The extra clue appears in a dialog and the hint
		// button stops taking clicks.
		buyHint(p);
		assertEquals(85, db.getCoinsinhands());
		assertEquals(db.getextraclue(1), dialogText());
		assertFalse(p.findViewById(R.id.ivhint).isClickable());
	}

	@Test
	public void revealFillsTheLettersChargesAndUnlocksButNotOnTheLastLevel() {
		// Starting from 200, revealing level 2's five letters costs 48 coins and unlocks level 3.
		// On level 3, the last of the three levels, the reveal fills nothing and charges nothing.
		db.updatecoinsinhands(200);
		PupuActivity p = open(2);
		p.initrevealanswer(null);
		p.confirmok(null);
		assertEquals("பு|த்|த|க|ம்|", cells(p));
		assertEquals(152, db.getCoinsinhands());
		assertEquals(3, db.getUnlockedupto());

		p = open(3);
		p.initrevealanswer(null);
		p.confirmok(null);
		assertEquals("||||", cells(p));
		assertEquals(152, db.getCoinsinhands());
	}

	@Test
	public void soundButtonMutesTheStreamAndTheNextStartRemembers() {
		AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		PupuActivity p = open(1);
		ImageView sound = p.findViewById(R.id.ivsound);
		// The icon resource shows the sound state. Muting also mutes the music stream and stores
		// the setting, so a new screen starts with soundonn false, and soundconfig turns the
		// stream and the stored setting back on.
		assertEquals(R.drawable.volumeon, shadowOf(sound.getDrawable()).getCreatedFromResId());
		sound.performClick();
		assertEquals(R.drawable.volumeoff, shadowOf(sound.getDrawable()).getCreatedFromResId());
		assertTrue(am.isStreamMute(AudioManager.STREAM_MUSIC));
		assertTrue(db.getmutestatus());

		p = open(1);
		assertFalse(p.soundonn);
		p.soundconfig(null);
		assertFalse(am.isStreamMute(AudioManager.STREAM_MUSIC));
		assertFalse(db.getmutestatus());
	}

	@Test
	public void replayingAnEarlierLevelOrAnyOnceAllAreUnlockedCostsAndPaysNothing() {
		// With level 2 unlocked, replaying level 1 makes the hint free and the win pays nothing.
		// updateLvl(4) goes past the three shipped levels, which the test treats as all unlocked,
		// so even level 3's hint is free.
		db.updateLvl(2);
		PupuActivity p = open(1);
		buyHint(p);
		type(p, "க", "ட", "ல்");
		p.checkanswer(null);
		assertEquals(100, db.getCoinsinhands());
		assertEquals(2, db.getUnlockedupto());

		db.updateLvl(4);
		buyHint(open(3));
		assertEquals(100, db.getCoinsinhands());
	}

	@Test
	public void tooFewCoinsChargeNothingAndExactlyEnoughLeavesNone() {
		// The hint costs 15. With 14 coins a toast refuses it, nothing is charged and the button
		// stays clickable; with exactly 15 the balance drops to 0.
		db.updatecoinsinhands(14);
		PupuActivity p = open(1);
		buyHint(p);
		assertEquals("உங்களிடம் போதுமான பொற்காசுகள் இல்லை", ShadowToast.getTextOfLatestToast());
		assertEquals(14, db.getCoinsinhands());
		assertTrue(p.findViewById(R.id.ivhint).isClickable());

		db.updatecoinsinhands(15);
		p = open(1);
		buyHint(p);
		assertEquals(0, db.getCoinsinhands());
	}

	@Test
	public void backClosesTheMenuThenTheGuessPanelThenLeaves() {
		PupuActivity p = open(1);
		image(p, 0, 0).performLongClick();
		// Back first hides the long-press menu, then the guess panel that initverify opened, and
		// only then finishes the activity; the home button finishes it at once.
		p.onBackPressed();
		assertEquals(View.INVISIBLE, visibility(p, R.id.imgmenu));
		p.initverify();
		p.onBackPressed();
		assertEquals(View.INVISIBLE, visibility(p, R.id.ll_verify));
		assertFalse(p.isFinishing());
		p.onBackPressed();
		assertTrue(p.isFinishing());

		p = open(1);
		p.gohome(null);
		assertTrue(p.isFinishing());
	}
}
