/*
 * Runs one level of a picture-guessing puzzle: a grid of level images, a 25-key letter board, a
 * row of answer slots and coin-priced helpers, all read from and saved to a DataBaseHelper1
 * database. initialize must run first, because it opens the database and sets the level number,
 * the prices and the image cursor csr1 that later handlers use. Helper requests go through one
 * confirm panel: msgbox1 stores a key in callfunc, and the panel buttons confirmok and
 * confirmcancel act on that key. Letters typed through clicktype fill the slots left to right via
 * curAnsLetterPos, and checkanswer compares them with the stored answer. A win leads to nextlvl,
 * which rebuilds the screen by calling onCreate again.
 */
package com.example.pupupuzzlegame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dallatra.dallatra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class PupuActivity extends Activity {
	/**
	 * Prices are fixed shares of the level prize, truncated to int in initialize. curAnsLetterPos
	 * is the 1-based slot that the next typed letter goes into, so it runs from 1 to
	 * noOfAnsLetters+1.
	 */
	int lvlNo,noOfImages,noOfAnsLetters,curAnsLetterPos,coinsInhands,prizeCoins,extraClueprice,imageSearchprice,clueVerificationprice,revealAnswerprice;
	DataBaseHelper1 dbhlp;
	Display displa;
	/**
	 * unlockinglevel is true only while playing the highest unlocked level, and coins are charged,
	 * awarded or checked only then. listopen and verifylayout tell Back which overlay to close
	 * first, and scaleup says whether the enlarged image is showing.
	 */
	boolean soundonn,msgboxresult,listopen=false,verifylayout=false,scaleup=false,unlockinglevel;
	/**
	 * Key of the pending confirm action: "ver", "imgser", "eclu", "revans" or "sucans". Any other
	 * value makes confirmok do nothing.
	 */
	String callfunc;
	/**
	 * Image URL cursor for the whole level, read by column index and closed in nextlvl and home.
	 */
	Cursor csr1;
	/**
	 * 1-based number of the image last long-pressed, taken from the last two digits of its view id
	 * name.
	 */
	int imageselected;
	/**
	 * Kept in a field so the target stays referenced until the bitmap arrives, since Picasso holds
	 * targets only weakly.
	 */
	Target mTarget;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pupu);
		initialize();
	}
	
	/**
	 * The order matters: the database is opened before any query, the prices need prizeCoins,
	 * inittypewriter reads the level cursor before it is closed, and soundconfigure needs the
	 * views from setContentView.
	 */
	public void initialize() {
		dbhlp=new DataBaseHelper1(this);
		displa=getWindowManager().getDefaultDisplay();
		// Open database
		curAnsLetterPos=1;
		dbhlp.openDataBase();
		// Fetch level details
		lvlNo=dbhlp.getLvlno();
		Cursor csr=dbhlp.getLvlDetails(lvlNo);
		// Columns 2 and 3 of the level row hold the image count and the answer letter count.
		// Columns 5 to 29 feed the keyboard in inittypewriter.
		noOfImages=csr.getInt(2);
		noOfAnsLetters=csr.getInt(3);
		prizeCoins=dbhlp.getprizecoins(lvlNo);
		// Example with prizeCoins=50: extra clue 15, image search 10, clue check 5 and reveal
		// answer 40.
		extraClueprice=(int)(prizeCoins*.3f);
		imageSearchprice=(int)(prizeCoins*.2f);
		clueVerificationprice=(int)(prizeCoins*.10f);
		revealAnswerprice=(int)(prizeCoins*.80f);
		// Get mute status
		soundonn=!dbhlp.getmutestatus();
		// Coins move only on the newest unlocked level. Replaying an earlier level, or playing
		// once maxlvlunlocked reports true, makes every helper free.
		if(dbhlp.getUnlockedupto()==lvlNo&&!dbhlp.maxlvlunlocked())unlockinglevel=true;else unlockinglevel=false;
		// Fill data/views/controls...
		inittopbar();
		initansbuttons();
		inittypewriter(csr);
		initimages();
		soundconfigure();
		csr.close();
		// Initializing admob
		initadvt();
		// Starting clue as dialog
		String clu=dbhlp.getinitialclue(lvlNo);
		// The opening clue dialog is skipped when the level's initial clue is null or empty.
		if(clu!=null && !clu.isEmpty())Msgbox(clu);
	}
	
	public void Msgbox(String msg)
	{
		AlertDialog.Builder msgbox= new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_Dialog));
		msgbox.setMessage(msg);
    	msgbox.setTitle("புதிர் "+lvlNo);
    	msgbox.setPositiveButton("OK",new DialogInterface.OnClickListener() {
   			public void onClick(DialogInterface dialog, int whichButton) {dialog.dismiss();dialog.cancel();} } );
    	msgbox.setCancelable(true);
    	AlertDialog ad=msgbox.create();
    	ad.show();
	}
	
	public void initadvt()
	{
		AdView adView = (AdView) this.findViewById(R.id.gAdspace);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);	
	}
	
	/**
	 * Builds the long-press menu over the images, with two rows (verify guess, save image) or a
	 * third row for web search when imgsearch is true. SimpleAdapter maps the keys txt, nocoi and
	 * coi onto the three row views; the coin icon is passed as a resource id in string form, which
	 * SimpleAdapter loads into an ImageView. Picking a row opens the matching confirm panel or
	 * saves at once, then hides the menu.
	 */
	public void initmenu(boolean imgsearch)
	{
		final ListView lv=(ListView)findViewById(R.id.imgmenu);
		String[] menuvalues={"ஊகத்தை சரிபார்க்கவும்","படத்தை சேமிக்கவும்","கூகிளில் தேடவும்"};		
		String[] noofcoi={String.valueOf(clueVerificationprice),"0",String.valueOf(imageSearchprice)};
		
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		int noofitems=2;if(imgsearch)noofitems=3;
		
        for(int i=0;i<noofitems;i++){
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("txt", menuvalues[i]);
            hm.put("nocoi",noofcoi[i]);
            hm.put("coi", Integer.toString(R.drawable.coins));
            aList.add(hm);
        }
        String[] from = { "txt","nocoi","coi"};
        int[] to = { R.id.listitemtext,R.id.listitemcoins,R.id.listitemimage};

 
        SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), aList, R.layout.listviewmenu_layout, from, to);
        lv.setAdapter(adapter);		
        // The width is in raw pixels, not dp.
        lv.getLayoutParams().width=250;
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	if(position==0)msgbox1("ஊகத்தை சரிபார்க்க "+clueVerificationprice+" பொற்பொற்காசுகள் செலவாகும். பரவாயில்லையா?","ver");
            	else if(position==1)saveimage();
            	else if(position==2)msgbox1("கூகிளில் தேட "+imageSearchprice+" பொற்பொற்காசுகள் செலவாகும். பரவாயில்லையா?","imgser");
            	lv.setVisibility(View.INVISIBLE);listopen=false;
            }

        });
        lv.setVisibility(View.VISIBLE);
        listopen=true;
	}
	
	/**
	 * Shows the confirm panel from the layout with msg and keeps callfrom for confirmok and
	 * confirmcancel. For "sucans" the cancel button becomes a share button and both buttons grow
	 * to 50 dp.
	 */
	public void msgbox1(String msg,String callfrom)
	{
		TextView tv=(TextView)findViewById(R.id.tvconfirm);
		tv.setText(msg);
		callfunc=callfrom;
		Button bt=(Button)findViewById(R.id.btncancelconfirm);
		if(callfunc.equals("sucans")){bt.setText("வெற்றியை பகிர்");bt.setHeight(dptopx(50));bt=(Button)findViewById(R.id.btnokconfirm);bt.setHeight(dptopx(50));}
		else bt.setText("Cancel");		
		LinearLayout llm=(LinearLayout)findViewById(R.id.ll_confirm);		
		llm.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the panel before dispatching, so a handler that opens the panel again, or opens a
	 * dialog, is not hidden by this call.
	 */
	public void confirmok(View v)
	{
		LinearLayout llm=(LinearLayout)findViewById(R.id.ll_confirm);		
		llm.setVisibility(View.INVISIBLE);		
		if(callfunc.equals("ver"))initverify();
		else if(callfunc.equals("imgser"))imagesearch();
		else if(callfunc.equals("eclu"))extraclue();
		else if(callfunc.equals("revans"))revealanswer();
		else if(callfunc.equals("sucans"))nextlvl();
	}
	
	/**
	 * Cancel acts only after a win, where the button shares the result; sharestatus then moves on
	 * to the next level too.
	 */
	public void confirmcancel(View v)
	{
		LinearLayout llm=(LinearLayout)findViewById(R.id.ll_confirm);		
		llm.setVisibility(View.INVISIBLE);
		if(callfunc.equals("sucans"))sharestatus();
	}
	
	/**
	 * Only checks that the verification price can be paid; verify takes the coins once the guess
	 * is submitted. Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText bring up the soft keyboard.
	 */
	public void initverify()
	{
		if(unlockinglevel&&(coinsInhands-clueVerificationprice)<0)
			Toast.makeText(getApplicationContext(),"உங்களிடம் போதுமான பொற்பொற்காசுகள் இல்லை", Toast.LENGTH_LONG).show();
		else {
			LinearLayout llv=(LinearLayout)findViewById(R.id.ll_verify);		
			llv.setVisibility(View.VISIBLE);
			verifylayout=true;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			EditText tv=(EditText)findViewById(R.id.etverify);
			tv.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.showSoftInput(tv,InputMethodManager.SHOW_FORCED);		
		}
	}
	
	/**
	 * Reloads the balance from the database into coinsInhands. updatecoins calls this so that the
	 * field, the label and the stored value agree.
	 */
	public void inittopbar()
	{
		TextView tv=(TextView)findViewById(R.id.lvlno);
		tv.setText(lvlNo+"/"+dbhlp.getmaxlevels());
		coinsInhands=dbhlp.getCoinsinhands();
		TextView tv1=(TextView)findViewById(R.id.tvcoins);
		tv1.setText(String.valueOf(coinsInhands));
	}

	/**
	 * Lays out noOfImages images in a TableLayout, sized to share the screen width and the height
	 * left after 210 dp for the other controls. Each ImageView gets the id named ImageView01,
	 * ImageView02 and so on, which imageClicked and longclickedimage read back to find the image
	 * number.
	 */
	public void initimages() {
		csr1=dbhlp.getImageUrls(lvlNo);		
		TableLayout tl=(TableLayout) findViewById(R.id.linlay1);
		String imgurl;
		int noofrows,noofcols;
		// Example: 5 images give 2 rows of 3 columns, 6 cells, and the last stays empty because
		// the inner loop stops when tot>noOfImages. 4 images give 2 by 2, 8 give 3 by 3, and 10 or
		// more give 4 by 3, so at most 12 images are shown.
		if(noOfImages==1)noofrows=1;					// Number of rows and columns
		else if(noOfImages>=2&&noOfImages<=6)noofrows=2;
		else if(noOfImages>=7&&noOfImages<=9)noofrows=3;
		else noofrows=4;

		switch(noOfImages)
		{
			case 1:
			case 2:
				noofcols=1;
				break;
			case 3:
			case 4:
				noofcols=2;
				break;
			default:
				noofcols=3;		
		}									// End number of rows and columns
		// On a 1080-pixel wide display with 3 columns, each image is 360 pixels wide.
		int imagewidth=(int)(displa.getWidth()/(float)noofcols);
		int imageheight=(int)((displa.getHeight()-dptopx(210))/(float)noofrows);
		int r,c,tot=1;
		for(r=1;r<=noofrows;r++)
		{
			TableRow tr=new TableRow(this);
			tr.setGravity(Gravity.CENTER);
			tl.addView(tr);
			for(c=1; c<=noofcols && tot<=noOfImages;c++,tot++)
			{
				ImageView imv=new ImageView(this);
				String tot1;
				// Padding to two digits makes the id name match the ImageView01 pattern; the same
				// two-digit suffix is parsed back from the resource name later.
				if(tot<10) tot1="0"+tot; else tot1=Integer.toString(tot);
				int resId=getResources().getIdentifier("ImageView"+tot1, "id", getPackageName());
				// Column tot-1 of the image cursor holds the URL of image tot.
				imgurl=csr1.getString(tot-1);
				imv.setId(resId);
				imv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {imageClicked(v); }
				});
				imv.setOnLongClickListener(new View.OnLongClickListener() {
				    @Override
				    public boolean onLongClick(View v) {
				        longclickedimage(v);
				        return true;
				    }
				});
				Picasso.with(this).load(imgurl).into(imv);
				tr.addView(imv);
				// Layout params exist only after addView, so the size is set after the view joins
				// the row.
				imv.getLayoutParams().width=imagewidth;
				imv.getLayoutParams().height=imageheight;
				imv.requestLayout();
			}
		}
	}
	
	/**
	 * Creates one answer slot per letter, each followed by a 5-pixel black spacer, and gives them
	 * the bn_answd01... ids that clicktype, checkanswer and revealanswer look up. Example: a
	 * 1080-pixel display and 5 letters give (1080-25)/6 = 175 pixels per slot.
	 */
	public void initansbuttons()
	{
		TableRow ll=(TableRow)findViewById(R.id.layoutanswer1);
		int btwidth=(displa.getWidth()-noOfAnsLetters*5)/(noOfAnsLetters+1);
		for(int i=1;i<=noOfAnsLetters;i++)
		{
			TextView btn=new TextView(this);
			String ii;
			if(i<10) ii="0"+i; else ii=""+i;
			int resId=getResources().getIdentifier("bn_answd"+ii, "id", getPackageName());
			btn.setWidth(btwidth);
			btn.setTextColor(Color.BLACK);
			btn.setTextSize(14);
			btn.setId(resId);
			btn.setBackgroundColor(Color.RED);
			btn.setTypeface(null, Typeface.BOLD);
			btn.setGravity(Gravity.CENTER);
			btn.setTextSize(15);
			TextView btn1=new TextView(this);
			btn1.setBackgroundColor(Color.BLACK);
			btn1.setWidth(5);
			ll.addView(btn);
			ll.addView(btn1);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tapped slot is cleared only if it is the last filled one
					// (curAnsLetterPos-1), so letters come off from the right. Example: with slots
					// 1 to 3 filled the position is 4; tapping slot 3 clears it and sets the
					// position to 3, while tapping slot 2 does nothing.
					if(curAnsLetterPos>1)
					{
						int i=curAnsLetterPos-1,resId;
						String ii;
						if(i<10) ii="0"+i; else ii=""+i;
						resId=getResources().getIdentifier("bn_answd"+ii, "id", getPackageName());
						int tid=v.getId();
						if(resId==tid) {	
							TextView btn=(TextView)v.findViewById(v.getId());
							// A cleared slot holds a space, not an empty string, and checkanswer
							// includes that space when it joins the slots.
							btn.setText(" ");
							btn.setBackgroundColor(Color.RED);
							curAnsLetterPos--;
						}
					} }
			});
		}
	}
	
	public void soundconfig(View v)
	{
		soundonn=!soundonn;
		soundconfigure();
	}
	
	/**
	 * Applies soundonn by muting or unmuting the device music stream, swapping the speaker icon
	 * and saving the mute flag, so the setting carries across levels.
	 */
	public void soundconfigure()
	{
		//Audio settings
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	ImageView iv=(ImageView)findViewById(R.id.ivsound);
    	if(!soundonn)iv.setImageResource(R.drawable.volumeoff); else iv.setImageResource(R.drawable.volumeon);
		am.setStreamMute(AudioManager.STREAM_MUSIC, !soundonn);
		dbhlp.muteupdate(!soundonn);
	}
	
	/**
	 * Fills the 25 keys declared in the layout as bn_anstype01 to bn_anstype25 with the letters
	 * from columns 5 to 29 of the level row. Each key is a ninth of the display less 1 dp, and the
	 * check button spans two keys plus the gap: 1080 pixels at density 3 give 117-pixel keys and a
	 * 237-pixel button.
	 */
	public void inittypewriter(Cursor csr)
	{	
		LinearLayout ll=(LinearLayout)findViewById(R.id.layoutkeyboard);
		ll.setGravity(Gravity.FILL_HORIZONTAL);
		int btwidth=(displa.getWidth()/9)-dptopx(1);
		int j=5;
		for(int i=1;i<=25;i++)
		{
			String ii; 
			if(i<10) ii="0"+i; else ii=""+i;
			int resId=getResources().getIdentifier("bn_anstype"+ii, "id", getPackageName());			
			TextView btn=(TextView)findViewById(resId);
			btn.setText(csr.getString(j));
			btn.setBackgroundColor(Color.GRAY);
			btn.setTextColor(Color.BLACK);
			btn.setWidth(btwidth);
			btn.setClickable(true);
			btn.setTypeface(null, Typeface.BOLD);
			btn.setTextSize(15);
			// This background resource replaces the gray color set above.
			btn.setBackgroundResource(R.drawable.roundrectangleshape);
			btn.setGravity(Gravity.CENTER);
			j++;
		}
		TextView ib=(TextView)findViewById(R.id.btncheckanswer);
		ib.getLayoutParams().width=(btwidth*2)+dptopx(1);
	}
	
	
	/**
	 * Builds names such as pp03_07 for level 3, image 7, and pp12_07 for level 12, with both
	 * numbers padded to two digits.
	 */
	public String getimgname(int i)
	{
		String ii;
		if(i<10) ii="0"+i; else ii=""+i;
		String imgname; if(lvlNo<10) imgname="pp0"+lvlNo+"_"+ii;else imgname="pp"+lvlNo+"_"+ii;
		return imgname;
	}
	
	/**
	 * Toggles a large overlay of the tapped image. When scaleup is false it loads the image whose
	 * number is the last two digits of the tapped view's id name and plays the grow animation;
	 * otherwise it plays the shrink animation on the overlay already shown. The end handler sets
	 * the final pixel size and flips scaleup, so the next tap reverses the effect.
	 */
	public void imageClicked(View v)
	{
		final ImageView iv=(ImageView)findViewById(R.id.imageView);
		Animation sclAnimation;
		if(scaleup) sclAnimation = AnimationUtils.loadAnimation(this, R.anim.scaledownanim);
		else{
		    String imvname=getResources().getResourceName(v.getId());
		    int i=Integer.parseInt((imvname.substring(imvname.length()-2, imvname.length())));
		    
		    String imgurl=csr1.getString(i-1);
			Picasso.with(this).load(imgurl).into(iv);
		    iv.setVisibility(View.VISIBLE);iv.getLayoutParams().height=displa.getWidth()-5;iv.getLayoutParams().width=displa.getWidth()-10;
		    sclAnimation = AnimationUtils.loadAnimation(this, R.anim.scaleupanim);
		}
		iv.setAnimation(sclAnimation);
		sclAnimation.setAnimationListener(new Animation.AnimationListener() {

		        @Override
		        public void onAnimationStart(Animation arg0) {}
		        @Override
		        public void onAnimationRepeat(Animation arg0) {}

		        @Override
		        public void onAnimationEnd(Animation arg0) {
		        	final ImageView iv1=(ImageView)findViewById(R.id.imageView);
		        	if(scaleup)
		        	{
		        		// After shrinking, the overlay returns to its small size and is hidden.
		        		iv1.getLayoutParams().height=186;iv1.getLayoutParams().width=184;iv1.setVisibility(View.INVISIBLE);scaleup=false;
		        	}
		        	else {
		        		iv1.getLayoutParams().height=279;iv1.getLayoutParams().width=276;scaleup=true;}
		        }
		    });
		iv.startAnimation(sclAnimation);
		iv.requestLayout();
	}
	
	/**
	 * A long press records imageselected and opens the menu, with the search row only when the
	 * stored search URL for that image is not blank.
	 */
	public void longclickedimage(View v)
	{																// Long pressing image to get menu
	    String imvname=getResources().getResourceName(v.getId());
	    imageselected=Integer.parseInt((imvname.substring(imvname.length()-2, imvname.length())));
	    String url=dbhlp.getimagesearchurl(imageselected, lvlNo);
	    if (url.trim().equals(""))initmenu(false);else initmenu(true);
	}
	
	/**
	 * On the last level the answer cannot be bought: the panel opens with the key " ", which
	 * confirmok ignores.
	 */
	public void initrevealanswer(View v)
	{
		if(lvlNo==dbhlp.getmaxlevels()){msgbox1("கடைசிப் புதிருக்கான விடையை நீங்களேதான் கண்டுபிடிக்க வேண்டும்.", " ");}
		else msgbox1("இந்தப் புதிரின் விடைக்கான விலை "+revealAnswerprice+" பொற்பொற்காசுகள். பரவாயில்லையா?","revans");
	}
	
	/**
	 * On the newest unlocked level it charges the price, refusing if the balance falls short. It
	 * then fills every slot from the stored answer, animates the slots and unlocks the next level.
	 * Clearing unlockinglevel stops a second charge or prize on this level.
	 */
	public void revealanswer()
	{
		if(unlockinglevel&&(coinsInhands-revealAnswerprice)<0)
			Toast.makeText(getApplicationContext(),"உங்களிடம் போதுமான பொற்காசுகள் இல்லை", Toast.LENGTH_LONG).show();
		else {
		if(unlockinglevel)updatecoins(coinsInhands-revealAnswerprice);
		// tem[i] holds the letter for slot i; index 0 stays unused.
		String tem[]=splitletters(dbhlp.getanswer(lvlNo));
		Animation slidedown=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotateupdown);
		MediaPlayer mp=MediaPlayer.create(this, R.raw.revealanswer);mp.setOnCompletionListener(MediaPlayer::release);mp.start();
		for(int i=1;i<=noOfAnsLetters;i++)
		{
			String ii;
			if(i<10) ii="0"+i; else ii=""+i;
			int resId=this.getResources().getIdentifier("bn_answd"+ii, "id", getPackageName());
			TextView tv=(TextView)findViewById(resId);
			String te=tem[i];
			tv.setText(te);
			tv.startAnimation(slidedown);
		}
		
		dbhlp.updateLvl(lvlNo+1);
		unlockinglevel=false;
		}
	}
	
	/**
	 * Splits the answer into noOfAnsLetters letters from index 1 of a 17-entry array, so at most
	 * 16 letters fit. Example: characters c1 c2 c3 s, with s in the sign range, give tem[1]=c1,
	 * tem[2]=c2 and tem[3]=c3+s. An answer with fewer characters than slots makes charAt throw
	 * StringIndexOutOfBoundsException.
	 */
	public String[] splitletters(String st)
	{
		String tem[]={"","","","","","","","","","","","","","","","",""};				// Answer letters fetching 
		int j=0;
		for(int i=1;i<=noOfAnsLetters;i++)
		{
			tem[i]=String.valueOf(st.charAt(j));
			// Attach a following Tamil vowel sign or virama to the same letter
			if(j<st.length()-1&&(st.charAt(j+1)>'\u0bbd'&&st.charAt(j+1)<'\u0bd8'))tem[i]+=st.charAt(++j);
			j++;
		}																// end answer letters fetching
		return tem;
	}
	
	
	/**
	 * Joins the slot texts, compares them with the stored answer and shows a random message,
	 * picture, sound and animation for a right or wrong answer. On a match it unlocks the next
	 * level and, on the newest unlocked level only, adds the prize. When the sound ends the result
	 * is hidden, and after a match the win panel opens.
	 */
	public void checkanswer(View v)
	{
		String usranswer="";
		Random r=new Random();
		final ImageView resImage=(ImageView)findViewById(R.id.iv_result);
		for(int i=1;i<=noOfAnsLetters;i++)
		{	
			String ii;
			if(i<10) ii="0"+i; else ii=""+i;
			int resId=getResources().getIdentifier("bn_answd"+ii, "id", getPackageName());
			TextView btn=(TextView)findViewById(resId);
			usranswer+=btn.getText();
		}
		// The random ranges: messages 1-5 either way, pictures correct1-6 or wrong1-5, and sounds
		// correct1-3 or wrong1-7.
		int ri=r.nextInt(5)+1,rid;									// Random number from 1 to 5
		final TextView tvr=(TextView)findViewById(R.id.tv_result);
		String answer=dbhlp.getanswer(lvlNo);
		final boolean success;
		MediaPlayer mp;
		if(usranswer.equals(answer))
		{
			success=true;
			rid=getResources().getIdentifier("resultcorrect"+ri, "string", getPackageName());
			tvr.setText(rid);tvr.setTextColor(Color.GREEN);
			ri=r.nextInt(6)+1;
			rid=getResources().getIdentifier("correct"+ri,"drawable",getPackageName());
			resImage.setBackgroundResource(rid);
			ri=r.nextInt(3)+1;
			rid=getResources().getIdentifier("correct"+ri,"raw",getPackageName());
			mp=MediaPlayer.create(this,rid);
			dbhlp.updateLvl(lvlNo+1);
			if(unlockinglevel){updatecoins(coinsInhands+prizeCoins);unlockinglevel=false;}
		}
		else {
			success=false;
			rid=getResources().getIdentifier("resultwrong"+ri, "string", getPackageName());
			tvr.setText(rid);
			tvr.setTextColor(Color.RED);
			ri=r.nextInt(5)+1;
			rid=getResources().getIdentifier("wrong"+ri,"drawable",getPackageName());
			resImage.setBackgroundResource(rid);
			ri=r.nextInt(7)+1;
			rid=getResources().getIdentifier("wrong"+ri,"raw",getPackageName());
			mp=MediaPlayer.create(this,rid);
		}
		resImage.setVisibility(View.VISIBLE);
		ri=r.nextInt(2)+1;
		rid=getResources().getIdentifier("resultanim"+ri, "anim", getPackageName());
		Animation resAnimation = AnimationUtils.loadAnimation(this, rid);
		resImage.setAnimation(resAnimation);
		resImage.startAnimation(resAnimation);
		// The picture and the text always get different animations, one of resultanim1 and
		// resultanim2 each.
		if(ri==2)ri=1;else ri=2;
		rid=getResources().getIdentifier("resultanim"+ri, "anim", getPackageName());
		resAnimation=AnimationUtils.loadAnimation(this,rid);
		tvr.setVisibility(View.VISIBLE);
		tvr.setAnimation(resAnimation);
		tvr.startAnimation(resAnimation);
		
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.reset();
				mp.release();
				resImage.clearAnimation();
				resImage.setVisibility(View.INVISIBLE);
				tvr.clearAnimation();
				tvr.setVisibility(View.INVISIBLE);
				// coinsInhands already includes any prize added above, since updatecoins reloads
				// it through inittopbar.
				if(success)msgbox1(String.valueOf(lvlNo)+"வது புதிரை வெற்றிகரமாக "+coinsInhands+" பொற்காசுகளுடன் முடித்துவிட்டீர்கள்","sucans");
			}
		});
		mp.start();
	}
	
	/**
	 * Closes the level cursor and the database, then runs onCreate again, so initialize reopens
	 * the database, reads the level number afresh, resets curAnsLetterPos and rebuilds every view.
	 */
	public void nextlvl()
	{
		csr1.close();
		dbhlp.close();
		onCreate(null);
	}
	
	/**
	 * Offers a share chooser with the level and the coin count, then moves straight to the next
	 * level without waiting for the share.
	 */
	public void sharestatus()
	{
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, lvlNo+"வது புதிரை வெற்றிகரமாக "+coinsInhands+" பொற்காசுகளுடன் முடித்துவிட்டேன்.");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "வெற்றி! வெற்றி!! வெற்றி!!!");
		startActivity(Intent.createChooser(shareIntent, "எதில் பகிர..."));
		nextlvl();
	}
	/**
	 * Keyboard key handler: copies the key's letter into slot curAnsLetterPos, marks the slot
	 * green and advances the position. Once every slot is filled, further keys are ignored.
	 */
	public void clicktype(View v)
	{
		int i=curAnsLetterPos;
		if(curAnsLetterPos<=noOfAnsLetters)
		{
			int resId;
			TextView btn=(TextView)v.findViewById(v.getId());
			String ii;if(i<10)ii="0"+i; else ii=""+i;
			resId=getResources().getIdentifier("bn_answd"+ii, "id", getPackageName());
			TextView btntarget=(TextView)findViewById(resId);
			btntarget.setText(btn.getText());
			btntarget.setBackgroundColor(Color.GREEN);
			curAnsLetterPos++;
		}
	}
	
	/**
	 * On the newest unlocked level it checks and charges the search price, then opens the image's
	 * stored search URL with an ACTION_VIEW intent.
	 */
	public void imagesearch()
	{
		if(unlockinglevel&&(coinsInhands-imageSearchprice)<0)
			Toast.makeText(getApplicationContext(),"உங்களிடம் போதுமான பொற்காசுகள் இல்லை", Toast.LENGTH_LONG).show();
		else{
			if(unlockinglevel)updatecoins(coinsInhands-imageSearchprice);			// Update coins
			String url = dbhlp.getimagesearchurl(imageselected,lvlNo);				// Search URL of the selected image
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));	// Initiate search using a web browser for the selected image
		    startActivity(browserIntent);											// Call the search
		}
	}
	
	/**
	 * Loads the selected image again through Picasso. When the bitmap arrives, it writes it as a
	 * full-quality JPEG named image_<level>_<image>.jpg in a DallaTra folder on external storage,
	 * then asks the media scanner to index the file. An exception while writing ends in a toast,
	 * and a failed load does nothing.
	 */
	public void saveimage()
	{
		mTarget = new Target() {
			
			@Override
			public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom arg1) {
				try{ 
					File sdCardDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "DallaTra");
					if(!sdCardDirectory.exists()){
						sdCardDirectory.mkdirs();
						System.out.println("####### Directory Created ##############");
					}
					
					String imageNameForSDCard = "image_" + lvlNo+"_"+imageselected + ".jpg";
					File image = new File(sdCardDirectory,imageNameForSDCard);
					FileOutputStream outStream = new FileOutputStream(image);
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					outStream.flush();
					outStream.close();
					Msgbox("படம் "+sdCardDirectory+"/"+imageNameForSDCard+"இல் சேமிக்கப்பட்டுள்ளது");
					MediaScannerConnection.scanFile(PupuActivity.this, new String[]{image.getPath()}, null, null);
				} catch (Exception e){
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Image could not be saved : Please ensure you have SD card installed properly", Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onBitmapFailed(Drawable e) { }
			@Override
			public void onPrepareLoad(Drawable arg0) { }
		};
		// A separate cursor is read and closed right after the request is queued; the load itself
		// finishes later in onBitmapLoaded.
		Cursor csr=dbhlp.getImageUrls(lvlNo);
		String tstr=csr.getString(imageselected-1);
		Picasso.with(this).load(tstr).into(mTarget);
		csr.close();
	}
	
	/**
	 * Accepts the guess if, trimmed and lower-cased, it equals either of the two stored values for
	 * the selected image. On the newest unlocked level the price is taken whether the guess is
	 * right or wrong. The field is then cleared, the keyboard hidden and the panel closed.
	 */
	public void verify(View v)
	{
		LinearLayout llv=(LinearLayout)findViewById(R.id.ll_verify);
		verifylayout=false;
		EditText et=(EditText)findViewById(R.id.etverify);
		Cursor csr=dbhlp.getclueverification(lvlNo, imageselected);
		MediaPlayer mp;
		if(csr.getString(0).trim().toLowerCase().equals((et.getText().toString().trim().toLowerCase()))||
				csr.getString(1).trim().toLowerCase().equals((et.getText().toString().trim().toLowerCase()))){
			Msgbox("Correct");
			mp=MediaPlayer.create(this, R.raw.cluecorrect);
		}else{
			mp=MediaPlayer.create(this, R.raw.cluewrong);
			Msgbox("Wrong");
		}
		csr.close();
		mp.setOnCompletionListener(MediaPlayer::release);
		mp.start();								// Play correct/wrong sound
		if(unlockinglevel)updatecoins(coinsInhands-clueVerificationprice);		// Updating coins after image verification		
		et.setText("");															// Clearing input text in image verification text box
		et.clearFocus();														// Clearing focus to the text box in image verification dialog
		InputMethodManager inputManager=(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(et.getWindowToken(), 0);	// Hide virtual keyboard
		llv.setVisibility(View.INVISIBLE);										// Hide verification dialog layout
	}
	
	/**
	 * Plays one of two clue sounds, charges on the newest unlocked level and shows the extra clue.
	 * The hint button then stops taking taps until the views are rebuilt.
	 */
	public void extraclue()
	{
		if(unlockinglevel&&(coinsInhands-extraClueprice)<0)
			Toast.makeText(getApplicationContext(),"உங்களிடம் போதுமான பொற்காசுகள் இல்லை", Toast.LENGTH_LONG).show();
		else {
		Random r=new Random();	
		int ri=(r.nextInt(2))+1;
		int rid=getResources().getIdentifier("clue"+ri, "raw", getPackageName());
		MediaPlayer mp=MediaPlayer.create(this, rid);mp.setOnCompletionListener(MediaPlayer::release);mp.start();
		if(unlockinglevel)updatecoins(coinsInhands-extraClueprice);												// Updating coins after hint
		Msgbox(dbhlp.getextraclue(lvlNo));																	// Display the hint
		ImageView ivhint=(ImageView)findViewById(R.id.ivhint);ivhint.setClickable(false);					// Disable click of the hint button

		}
	}
	
	public void hintclicked(View v)
	{
		msgbox1("எக்ஸ்ட்ரா க்ளூக்கான விலை "+extraClueprice+" பொற்காசுகள். பரவாயில்லையா?","eclu");
	}
	
	/**
	 * Uses the system display density; for example, density 2.0 turns 50 dp into 100 pixels, and
	 * the cast drops fractions.
	 */
	public int dptopx(int dp)
	{
      return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
	}
	
	public int pxtodp(int px)
	{
      return (int)(px / Resources.getSystem().getDisplayMetrics().density);
	}
	
	/**
	 * Plays a win sound when coi is above the current balance and a pay sound otherwise, with an
	 * equal value counting as paying. It then saves coi as the new balance and refreshes the top
	 * bar, which also reloads coinsInhands.
	 */
	public void updatecoins(int coi)
	{
		String st;Random r=new Random();
		// The sound depends on whether the balance is rising or not. wincoin has clips 1-2 and
		// paycoin has clips 1-3.
		if(coi>coinsInhands)
			{	int ri;
				ri=r.nextInt(2)+1;
				st="wincoin"+ri;
			}
		else {
				int ri=r.nextInt(3)+1;
				st="paycoin"+ri;
		}
		int rid=getResources().getIdentifier(st, "raw", getPackageName());
		MediaPlayer mp=MediaPlayer.create(this, rid);mp.setOnCompletionListener(MediaPlayer::release);mp.start();
		dbhlp.updatecoinsinhands(coi);
		inittopbar();
	}
	
	public void gohome(View v)
	{
		home();
	}
	
	/**
	 * Closes csr1 and the database before finishing; both the home button and Back use it.
	 */
	public void home()
	{
		csr1.close();
		dbhlp.close();
		finish();
	}
	
	/**
	 * Back closes an open menu first, then the verify panel, and leaves the level only when
	 * neither is open.
	 */
	@Override
	public void onBackPressed() {
		if(listopen){
			ListView lv=(ListView) findViewById(R.id.imgmenu);
			lv.setVisibility(View.INVISIBLE);listopen=false;
		}
		else if(verifylayout)
		{
			LinearLayout llv=(LinearLayout)findViewById(R.id.ll_verify);		
			llv.setVisibility(View.INVISIBLE);verifylayout=false;
		}
		else
			home();
	}
}
