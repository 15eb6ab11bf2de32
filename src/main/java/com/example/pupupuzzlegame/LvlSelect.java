/*
 * Level selection screen showing 25 level buttons per page across two pages. Each button is looked
 * up by a numbered view id. Its page position plus the current page gives a level number, which is
 * coloured against unlockedupto from the database. Tapping an unlocked button records it as the
 * current level and starts the puzzle activity. Page arrows change the page and redraw.
 */
package com.example.pupupuzzlegame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatra.dallatra.R;

public class LvlSelect extends Activity{
	
	DataBaseHelper1 dbhlp;
	/**
	 * One-based page index; the initial value is replaced in initialize.
	 */
	int screen = 2;
	/**
	 * Two pages of 25 buttons cover levels 1 to 50.
	 */
	int NoofScreens = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lvlselect);
		initialize();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws on return from a puzzle, so a level unlocked there appears without recreating
		// the activity.
		refreshlvlbuttons();
	}
	
	@Override
	protected void onDestroy() {
		dbhlp.close();
		super.onDestroy();
	}
	
	public void initialize(){
		dbhlp = new DataBaseHelper1(this);
		// Opens without copying, so the database file must already exist. InitScreen's
		// createDataBase ensures this before play starts this screen.
		dbhlp.openDataBase();
		// For example, unlockedupto 26 gives page 25/25+1 = 2, while 25 gives 24/25+1 = 1.
		int unlockedupto = dbhlp.getUnlockedupto();
		// 25 levels per screen; level n sits on screen (n-1)/25+1
		screen = (unlockedupto-1)/25+1;
		refresharrows();
		refreshlvlbuttons();
	}	
	
	public void refreshlvlbuttons(){
		int unlockedupto = dbhlp.getUnlockedupto();
		for(int i=1;i<=25;i++){
			// Maps the slot to a level: on page 2, slot 1 is level 26.
			int j = 25*(screen-1)+i;
			TextView tv = (TextView)findViewById(getResources().getIdentifier(getimgvname(i), "id", getPackageName()));
			// Levels below unlockedupto use the blue style, the level equal to it uses the green
			// style, and higher levels show a lock with blank text.
			if(j < unlockedupto){
				tv.setBackgroundResource(R.drawable.bluebutton);
				tv.setText(String.valueOf(j));
				tv.setTextColor(Color.MAGENTA);
			}
			else
				if(j == unlockedupto){
					tv.setBackgroundResource(R.drawable.greenbutton);
					tv.setText(String.valueOf(j));
					tv.setTextColor(Color.YELLOW);
				}
				else{
					tv.setBackgroundResource(R.drawable.lock);
					tv.setText(" ");
				}
			tv.setClickable(true);
		}
	}
	public String getimgvname(int i){
		// Pads to three digits to match the view ids: 5 gives textView005 and 12 gives
		// textView012.
		String ii;
		if(i<10)
			ii = "00" + i;
		else
			ii = "0" + i;
		String imgname = "textView" + ii;
		return imgname;
	}
	public void levelselect(View v){
		String imvname = this.getResources().getResourceName(v.getId());
		// The last three characters of the resource name are the slot number. For example,
		// "textView012" gives 12, which is level 37 on page 2.
		int j =Integer.parseInt(imvname.substring(imvname.length()-3, imvname.length()));
		int i = 25*(screen-1)+j;
		// Taps on locked slots do nothing. updateLvl runs before the activity starts, so it can
		// read the chosen level.
		if(i<=dbhlp.getUnlockedupto()){
			dbhlp.updateLvl(i);
			Intent intent = new Intent(getApplicationContext(), PupuActivity.class);
			startActivity(intent);
		}
	}
	
	public void left(){
		screen--;
		refresharrows();
		refreshlvlbuttons();
	}
	
	public void refresharrows(){
		ImageView iv = (ImageView)findViewById(R.id.imvleft);
		// The left arrow is hidden on the first page and the right arrow on the last page.
		if(screen == 1)
			iv.setVisibility(View.INVISIBLE);
		else
			iv.setVisibility(View.VISIBLE);
		iv = (ImageView)findViewById(R.id.imvright);
		if(screen == NoofScreens)
			iv.setVisibility(View.INVISIBLE);
		else
			iv.setVisibility(View.VISIBLE);
	}
	public void clickleft(View v){
		left();
	}
	
	public void clickright(View v){
		// There is no bound check here; the right arrow is hidden on the last page.
		screen++;
		refresharrows();
		refreshlvlbuttons();
	}	
}
