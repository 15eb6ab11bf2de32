/*
 * Main menu screen. On start it makes sure the bundled database has been copied, opens it, and
 * binds a sound seek bar to both the stored volume and the music stream volume. It remembers the
 * stream volume the device had at launch so that leaving through endgame restores it. The help and
 * about panels are overlays whose visibility flags let the back button close the open panel before
 * quitting. Play starts the level selection screen.
 */
package com.example.pupupuzzlegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatra.dallatra.R;

import java.io.IOException;

public class InitScreen extends Activity{
	boolean mute;
	/**
	 * Music stream volume at launch, restored by endgame.
	 */
	int defSystemvol;
	/**
	 * Together with aboutscreen, these flags let onBackPressed close an open overlay instead of
	 * leaving.
	 */
	boolean helpscreen;
	boolean aboutscreen;
	AudioManager am;
	
	DataBaseHelper1 dbhlp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initmenu);
		initialize();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the handle opened in initialize.
		dbhlp.close();
		super.onDestroy();
	}
	
	public void initialize(){
		dbhlp = new DataBaseHelper1(this);
		
		// The copy must finish before openDataBase runs. Copy failures arrive as an Error from
		// createDataBase, not as the IOException caught here.
		try {
			dbhlp.createDataBase();
		} catch (IOException e1) {

			e1.printStackTrace();
		}
		dbhlp.openDataBase();
		
		SeekBar sb = (SeekBar)findViewById(R.id.sbsound);
		// The stored value is applied before the listener is attached. Otherwise onProgressChanged
		// would fire and call setvolume while am is still null.
		sb.setProgress(dbhlp.getvolume());
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
						
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
						
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Each progress change both saves the value and applies it to the stream
				// immediately.
				dbhlp.updateSound(progress);
				setvolume(progress);
				}
		});
		am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Read before setvolume changes the stream, so the launch level is what gets restored.
		defSystemvol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		setvolume(dbhlp.getvolume());
		helpscreen = false;
		aboutscreen = false;
	
	}
	
	/**
	 * Treats vol as a percentage of the stream maximum. With a maximum of 15 and vol 50, the scale
	 * is 0.15 and the stream is set to (int)7.5, which is 7.
	 */
	public void setvolume(int vol){
		int maxvol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The 100.0f forces float division; the integer 15/100 would be 0 and would always mute.
		float fvol = maxvol/100.0f;
		am.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(vol * fvol), 0);
	}

	public void play(View v){
		Intent intent = new Intent(getApplicationContext(), LvlSelect.class);
		startActivity(intent);
	}
	
	public void showabout(View v){
		 LinearLayout lv = (LinearLayout)findViewById(R.id.ll_about);
		 lv.setVisibility(View.VISIBLE);
		 aboutscreen = true;
	}
	
	public void showhelp(View v){
		LinearLayout lv = (LinearLayout)findViewById(R.id.llhelp);
		TextView tv = (TextView)findViewById(R.id.tvwhattodo);
		tv.setText(getApplicationContext().getResources().getString(R.string.howtoplay1));
		// The view holds only howtoplay1 at this point, so l is that string's length. The span
		// swaps its last character for the check icon, and howtoplay2 follows it.
		SpannableStringBuilder ssb = new SpannableStringBuilder(tv.getText());
		ssb.append(getApplicationContext().getResources().getString(R.string.howtoplay2));
		Bitmap check = BitmapFactory.decodeResource (getResources(), R.drawable.check);
		int l = tv.getText().length();
		ssb.setSpan(new ImageSpan(check), l-1, l, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tv.setText(ssb, TextView.BufferType.SPANNABLE);
	
		tv = (TextView)findViewById(R.id.tvplayoptions);
		tv.setText(getApplicationContext().getResources().getString(R.string.playoptions1));
		ssb = new SpannableStringBuilder(tv.getText());
		ssb.append(getApplicationContext().getResources().getString(R.string.playoptions2));
		// Each icon span uses l read from the text view's current text, which was set before the
		// latest append.
		Bitmap hint = BitmapFactory.decodeResource (getResources(), R.drawable.extrahint);
		l = tv.getText().length();
		ssb.setSpan(new ImageSpan(hint), l-1, l, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tv.setText(ssb, TextView.BufferType.SPANNABLE);
		
		ssb.append(getApplicationContext().getResources().getString(R.string.playoptions3));
		Bitmap ans = BitmapFactory.decodeResource (getResources(), R.drawable.keyanswer);
		l = tv.getText().length();
		ssb.setSpan(new ImageSpan(ans), l-1, l, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tv.setText(ssb, TextView.BufferType.SPANNABLE);
		
		tv.setText(ssb, TextView.BufferType.SPANNABLE);
		ssb.append(getApplicationContext().getResources().getString(R.string.playoptions4));
		Bitmap soun = BitmapFactory.decodeResource (getResources(), R.drawable.volumeon);
		l = tv.getText().length();
		ssb.setSpan(new ImageSpan(soun), l-1, l, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tv.setText(ssb, TextView.BufferType.SPANNABLE);
		
		// The panel is shown only after all four spans are in place.
		lv.setVisibility(View.VISIBLE);
		helpscreen = true;
	}
	
	public void closeabout(View v){
		closeaboutscreen();
	}
	
	public void closeaboutscreen(){
		LinearLayout lv = (LinearLayout)findViewById(R.id.ll_about);
		lv.setVisibility(View.INVISIBLE);
		aboutscreen = false;
	}

	public void closehelp(View v){
		closehelpscreen();
	}
	
	public void closehelpscreen(){
		LinearLayout lv = (LinearLayout)findViewById(R.id.llhelp);
		lv.setVisibility(View.INVISIBLE);
		helpscreen = false;
	}
	
	public void exit(View v){
		endgame();
	}
	
	public void endgame(){
		// Restores the launch volume and unmutes the music stream before closing the menu.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, defSystemvol, 0);
		am.setStreamMute(AudioManager.STREAM_MUSIC, false);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// The help panel is closed first, then the about panel. Only when neither is open does
		// back restore the volume and finish.
		if(helpscreen)
			closehelpscreen();
		else
			if(aboutscreen)
				closeaboutscreen();
			else
				endgame();
	}

}
