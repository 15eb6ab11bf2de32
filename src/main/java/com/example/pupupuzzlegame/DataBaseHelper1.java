/*
 * Copies a prebuilt SQLite database from the app's assets into the app's databases directory the
 * first time it cannot be opened, then opens it read-write. After that it serves typed reads and
 * writes of the game's settings and per-level data. The call order is: construct, which sets the
 * static DB_PATH; createDataBase; openDataBase; then the getters and updaters, all of which use
 * the handle that openDataBase stores; close last. Settings live in the config table. Level
 * content is read from lvldetails, imagesearchurls, clueverification and urls, keyed by level
 * number.
 */
package com.example.pupupuzzlegame;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper1 extends SQLiteOpenHelper {
	
    /**
     * Set by every constructor call and shared by all instances. It ends with a slash so that file
     * names can be appended directly.
     */
    public static String DB_PATH = "";
    /**
     * Used both as the helper's database name and as the file name the asset is copied to.
     * DB_NAME_MY is the asset's name in the APK, and both hold the same value.
     */
    private static String DB_NAME = "pupu.db";
    private static String DB_NAME_MY = "pupu.db";
    /**
     * Assigned only by openDataBase. Every query and update below goes through it, so openDataBase
     * must run before any of them.
     */
    private SQLiteDatabase myDataBase; 
    private final Context myContext;
     
     
    public DataBaseHelper1(Context context) 
    {
    	// Version 1 is paired with an empty onCreate and onUpgrade, so the schema comes only from
    	// the copied asset. No method here calls getReadableDatabase or getWritableDatabase.
    	super(context, DB_NAME, null, 1); 
        this.myContext = context;
        // From API 17 the path is built from the app's dataDir. Older releases build the
        // conventional /data/data path from the package name.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
       	{
       	 DB_PATH = context.getApplicationInfo().dataDir +"/databases/";
       	}
       else
       	{
       	 DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
       	}
       	 	
    }	
 

 public void createDataBase() throws IOException
 {
	 // Existence is tested by trying to open the file read-only. A file that exists but cannot be
	 // opened as SQLite is therefore copied over as well.
	 boolean dbExist = checkDataBase(DB_NAME);
	  if(!dbExist)
	  {
		try {		 
		  File file = new File(DB_PATH);
		  
			// mkdir creates only the final directory, which is enough because the app's data
			// directory already exists.
			if (!file.exists()) {
				file.mkdir();
				}
		  
			copyDataBase(DB_NAME_MY, DB_NAME);
		
		} catch (Exception e) {
					// Any failure becomes an Error, including the RuntimeException thrown by
					// copyDataBase. An Error is not an IOException, so a caller catching
					// IOException does not catch it.
					throw new Error("Error copying database");
				}
     }
 }
 

     
 /**
  * Returns true only when the open succeeds. The probe handle is closed so it does not stay open
  * beside the one from openDataBase.
  */
 private boolean checkDataBase(String DB) {
     SQLiteDatabase checkDB = null;
     try {
            String myPath = DB_PATH + DB;
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
     } catch (SQLiteException e){
        //database doesn't exist yet.
     }

     if(checkDB != null){
            checkDB.close();
     }
     return checkDB != null;
 }
 	
 /**
  * Streams the asset to DB_PATH + DB in 1 KB chunks. FileOutputStream truncates any existing file
  * of that name.
  */
 private void copyDataBase(String assetfile, String DB){
 	//Open your local db as the input stream
	 InputStream myInput = null;
	 OutputStream  myOutput = null;
	 try {
		 myInput = myContext.getAssets().open(assetfile);
	 
	 // Path to the just created empty db	 
	 String outFileName = DB_PATH + DB;
 	 
 	//Open the empty db as the output stream
 	 myOutput = new FileOutputStream(outFileName);
 	 
 	 //transfer bytes from the inputfile to the outputfile
 	 byte[] buffer = new byte[1024];
 	 int length;
 	 // read returns -1 at the end of the asset, which ends the loop. Each pass writes only the
 	 // bytes actually read.
 	 while ((length = myInput.read(buffer))>0){
 		 myOutput.write(buffer, 0, length);
 	 } 
 	 System.out.println("***************************************");
 	 System.out.println("####### Data base copied ##############");
 	 System.out.println("***************************************");
 	} catch (FileNotFoundException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
		// A partial copy is removed, so the next start copies again, and createDataBase reports it.
		new File(DB_PATH + DB).delete();
		throw new RuntimeException(e);
	} finally{
 		 //Close the streams
		 try {
			// Runs on both the success and the failure path, so the streams are flushed and closed
			// either way.
			myOutput.flush();
	 		myOutput.close();
	 		myInput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
 	}
 }
 	
 public void openDataBase(){
 	//Open the database
     String myPath = DB_PATH + DB_NAME;
    try{
     // If opening fails, the exception is only printed and myDataBase keeps its previous value,
     // which is null on the first call.
     myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }catch(Exception e){
    	e.printStackTrace();
    }
 }
 
 @Override
 public synchronized void close() {
	 // Closes the handle from openDataBase as well as any handle the parent class holds.
	 if(myDataBase != null)
		 myDataBase.close();
         super.close();
 }
 
 /**
  * Config reads take column 0 of the first row with no WHERE clause, while every config update
  * targets _id 1. The two agree only while the table holds that single row.
  */
 public int getLvlno(){
	 String qry = "Select curlevel from config";
	 Cursor csr = myDataBase.rawQuery(qry, null);
	 csr.moveToFirst();
	 int lvlno = csr.getInt(0);
	 csr.close();
	 return lvlno; 
 }

 /**
  * Holds the raw seek bar progress; InitScreen.setvolume scales it as a percentage of the stream
  * maximum.
  */
 public int getvolume(){
   String qry = "Select volumeconfig from config";
   Cursor csr = myDataBase.rawQuery(qry, null);
   csr.moveToFirst();
   int sou = csr.getInt(0);
   csr.close();
   return sou;
 }
 
 public boolean getmutestatus(){
  String qry = "Select volumemute from config";
  Cursor csr = myDataBase.rawQuery(qry, null);
  csr.moveToFirst();
  int sou = csr.getInt(0);
  csr.close();
  boolean mute = false;
  // Only a stored 1 means muted; any other value reads as not muted.
  if(sou == 1)
	  mute = true;
  return mute;
 }
 public int getCoinsinhands() {
	 String qry = "Select coinsinhands from config";
	 Cursor csr = myDataBase.rawQuery(qry, null);
	 csr.moveToFirst();
	 int cih = csr.getInt(0);
	 csr.close();
	 return cih;
}
 /**
  * The highest level the player may open. updateLvl only ever raises it.
  */
 public int getUnlockedupto(){
   String qry = "Select unlockedupto from config";
   Cursor csr = myDataBase.rawQuery(qry, null);
   csr.moveToFirst();
   int lvlno = csr.getInt(0);
   csr.close();
   return lvlno; 
 }

 public String getanswer(int lvlno){
   // The level number is bound as a string argument rather than concatenated into the SQL.
   Cursor csr = myDataBase.rawQuery("Select answer from lvldetails where level=?", new String[] {String.valueOf(lvlno)});
   csr.moveToFirst();
   String ans = csr.getString(0);
   String ans1 = "";
   // stored answers are shifted by 10 per character
   for(int i=0;i<ans.length();i++)
     ans1 = ans1 + (char)(ans.charAt(i) - 10);
   
   csr.close();
   return ans1; 
 }

 public String getinitialclue(int lvlno){
   Cursor csr = myDataBase.rawQuery("Select initialclue from lvldetails where level=?", new String[] {String.valueOf(lvlno)});
   csr.moveToFirst();
   String clue = csr.getString(0);
   csr.close();
   return clue; 
 }

 public String getextraclue(int lvlno){
   Cursor csr = myDataBase.rawQuery("Select extraclue from lvldetails where level=?", new String[] {String.valueOf(lvlno)});
   csr.moveToFirst();
   String clue = csr.getString(0);
   csr.close();
   return clue; 
 }
 
 public int getprizecoins(int lvlno){
   Cursor csr = myDataBase.rawQuery("Select prizecoins from lvldetails where level=?", new String[] {String.valueOf(lvlno)});
   csr.moveToFirst();
   int coins = csr.getInt(0);
   csr.close();
   return coins; 
 }
 
 public String getimagesearchurl(int imageselected, int lvlno){
  String url = "";
  // The column name is built from imageselected, so 3 reads url3. The result is "" when the level
  // has no row or the column is null.
  Cursor csr = myDataBase.rawQuery("Select url"+ imageselected + " from imagesearchurls where level=?", new String[] {String.valueOf(lvlno)});
  if(csr.getCount() > 0){
    csr.moveToFirst();
    if(csr.getString(0) != null)
      url = csr.getString(0);
  }
  csr.close();
  return url; 
 }

 /**
  * Returns the cursor positioned on its first row, so the caller must close it. Its two columns
  * are the wordtamN and wordengN pair for the chosen image.
  */
 public Cursor getclueverification(int lvlno, int imageselected){
   Cursor csr = myDataBase.rawQuery("Select wordtam" + imageselected + ", wordeng" + imageselected
       + " from clueverification where level=?", 
       new String[] {String.valueOf(lvlno)});
   csr.moveToFirst();
   return csr; 
 }

 /**
  * Within maxlevel, it sets curlevel and raises unlockedupto only when lvlno is higher. Beyond
  * maxlevel, it leaves both unchanged and sets the maxlevelunlocked flag. Example: with maxlevel
  * 50 and unlockedupto 20, updateLvl(12) writes only curlevel 12, while updateLvl(51) only sets
  * the flag.
  */
 public void updateLvl(int lvlno){
   if(getmaxlevels() >= lvlno){
     ContentValues args = new ContentValues();
     args.put("curlevel", lvlno);
     if(lvlno > getUnlockedupto())
       args.put("unlockedupto", lvlno);
     myDataBase.update("config", args, "_id=?", new String[] {"1"});
   }

   if(getmaxlevels() < lvlno)
     updatemaxlvlunlocked();
     
 }
 
 /**
  * Sets the flag to 1; no method here clears it.
  */
 public void updatemaxlvlunlocked() {
   ContentValues args = new ContentValues();
   args.put("maxlevelunlocked", 1);
   myDataBase.update("config", args, "_id=?", new String[] {"1"});
 }
 
 public boolean maxlvlunlocked() {
   String qry = "Select maxlevelunlocked from config";
   Cursor csr = myDataBase.rawQuery(qry, null);
   csr.moveToFirst();
   int cih = csr.getInt(0);
   csr.close();
   boolean bif = false;
   if(cih == 1)
     bif = true;
   return bif;
 }

 /**
  * Stores the value as given, with no range check.
  */
 public void updateSound(int sou){
   ContentValues args = new ContentValues();
   args.put("volumeconfig", sou);
   myDataBase.update("config", args, "_id=?", new String[] {"1"});
 }

 /**
  * Stores the boolean as 1 or 0, which getmutestatus reads back.
  */
 public void muteupdate(boolean mute){
   int sou = 0;
   if(mute)
     sou = 1;
   ContentValues args = new ContentValues();
   args.put("volumemute", sou);
   myDataBase.update("config", args, "_id=?", new String[] {"1"});
 }

 /**
  * Overwrites the balance with an absolute value, so callers pass the new total, not a change.
  */
 public void updatecoinsinhands(int coi){
   ContentValues args = new ContentValues();
   args.put("coinsinhands", coi);
   myDataBase.update("config", args, "_id=?", new String[] {"1"});
 }
 
 public int getmaxlevels(){
   Cursor csr = myDataBase.rawQuery("Select maxlevel from config", null);
   csr.moveToFirst();
   int maxlvls = csr.getInt(0);
   csr.close();
   return maxlvls;
 }
 
 public Cursor getLvlDetails(int lvlno){

   // The returned cursor is the caller's to close. moveToFirst returns false and leaves no row to
   // read when the level is missing.
   Cursor csr = myDataBase.rawQuery("Select * from lvldetails where level=?", new String[] {String.valueOf(lvlno)});
   csr.moveToFirst();
   return csr;
 }
	 
 public Cursor getImageUrls(int lvlno){
  
   // The urls table is keyed by LevelNo and has fifteen image URL columns.
   Cursor csr = myDataBase.rawQuery("Select url1,url2,url3,url4," +
   		"url5,url6,url7,url8,url9,url10,url11,url12,url13,url14,url15 from urls where LevelNo=?", new String[] {String.valueOf(lvlno)});
   csr.moveToFirst();
   return csr;
 }

 /**
  * Left empty because the tables come from the copied asset, not from SQL run here.
  */
 @Override
 public void onCreate(SQLiteDatabase db) {
	 
 }
 	
 @Override
 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 		
 }
}
