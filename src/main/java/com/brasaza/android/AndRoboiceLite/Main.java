/*
 * Records mono 16-bit PCM from the microphone into a raw file in app storage, runs a processing
 * task that writes a second raw file, plays that file back, and saves it with a WAV header to
 * external storage. Recording and playback run on their own threads (Recorder, Player) and report
 * to the UI thread through a Handler bound to handleMessage. The UI thread ends recording by
 * clearing the volatile isRecoding flag. The process dialog takes the process type from the id of
 * the ViewFlipper page on show and builds a ProcessParam for TaskProcessing. A default
 * uncaught-exception handler appends crashes to bug.txt, and onStart offers to post that file on
 * the next launch.
 */
package com.brasaza.android.AndRoboiceLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;
import com.brasaza.android.AndRoboice.ProcessParam;
import com.brasaza.android.AndRoboice.WaveUtil;
import com.brasaza.android.ui.ValuePicker;
import com.brasaza.android.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Main extends Activity implements Handler.Callback, View.OnClickListener{

	public static final String TAG = "Androboice Main";

	/**
	 * The process types are ids of the ViewFlipper pages, so mProcessType, which takes
	 * getCurrentView().getId(), can be matched against them directly in the start button handler.
	 */
	public static final int TYPE_PITCH_SHIFT = R.id.dialog_view_process_pitchshift;
	public static final int TYPE_PITCH_SHIFT_HQ = R.id.dialog_view_process_pitchshift_hq;

	//メニュー
	private static final int MENU_EXIT 		= 1;
	private static final int MENU_HINT 		= 2;
	private static final int MENU_PREFERENCE = 3;

	// Dialog
	private static final int DIALOG_EXIT = 1;
	private static final int DIALOG_HINT = 2;
	private static final int DIALOG_RECORDING = 3;
	private static final int DIALOG_PLAYING = 4;
	private static final int DIALOG_PROCESS = 5;
	private static final int DIALOG_BUG_REPORT = 99;

	//Message
	private static final int MESS_CREATE_FILE_ERROR = 1;
	private static final int MESS_OUT_OF_MEMORY 	= 2;
	private static final int MESS_STOP 				= 3;
	private static final int MESS_PLAY 				= 4;
	private static final int MESS_START_REC 		= 5;
	private static final int MESS_NO_DATA 			= 6;
	private static final int MESS_AUDIO_TRACK_ERROR 	= 7;
	private static final int MESS_AUDIO_RECORD_ERROR 	= 8;
	private static final int MESS_UPDATE_PROGRESS 		= 9;

	/**
	 * Both names are appended to getFilesDir(), so the leading slash supplies the path separator.
	 */
	static final String OUT_FILE_NAME = "/out.raw";
	static final String REC_FILE_NAME = "/rec.raw";

	private Handler mHandler;

	/**
	 * Holds the id of the flipper page on show; it is set when the dialog is built and again after
	 * each flip or swipe.
	 */
	private int mProcessType;
	/**
	 * Copied from mSampleRateFreq when a recording starts. Playback and the WAV header use this
	 * copy, so they keep the rate the data was recorded at even if the preference changes later.
	 */
	private int mSavedSampleRate;
	/**
	 * Reread from Preference on each onResume, so a rate changed in the settings screen applies to
	 * the next recording.
	 */
	private int mSampleRateFreq;

	/**
	 * The x of the last ACTION_DOWN on the flipper, compared with the ACTION_UP x to detect a
	 * swipe.
	 */
	private float mFlipDialogProcessLastTouchX;
	/**
	 * Survives reuse of the cached process dialog, and onPrepareDialog checks this button again on
	 * each show.
	 */
	private int mPitchRadioId = R.id.radio_pitch_up;
	private ViewFlipper mFlipDialogProcess;
	private ValuePicker mVPPitchRate;
	private ValuePicker mVPPitchQuarity;

	/**
	 * One Player serves every playback. It keeps the current AudioTrack so that stop() on the UI
	 * thread can stop and release it.
	 */
	private Player mPlayer = new Player();

	private File mOutFile;
	private File mRecFile;

	private Button mBtnRec;
	private Button mBtnPlay;
	private Button mBtnSave;
	private Button mBtnProcess;

	private String mSaveFilePath;

	/**
	 * Volatile because the Recorder thread polls it in its read loop while the UI thread clears it
	 * in stop() and onDestroy().
	 */
	volatile boolean isRecoding;
	private boolean isPlaying;

	/**
	 * Set in init() during onCreate, before onStart reads it with exists().
	 */
	File mBugfile = null;
	/**
	 * The default handler found before init() replaced it. The crash handler forwards to it, and
	 * onDestroy restores it.
	 */
	private Thread.UncaughtExceptionHandler mPriorHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		Logger.setDebugMode(this);
		Logger.v(TAG, "onCreate()");

		init();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.v(TAG, "onDestroy()");

		// Clearing the flag ends a running Recorder loop, whose finally block then releases the
		// AudioRecord and closes the file.
		isRecoding = false;
		// The crash handler set before init() is put back.
		Thread.setDefaultUncaughtExceptionHandler(mPriorHandler);

		// Only the temporary raw files in app storage are removed; saved WAV files in external
		// storage remain.
		if(mRecFile!=null&&mRecFile.exists()){
			mRecFile.delete();
		}

		if(mOutFile!=null&&mOutFile.exists()){
			mOutFile.delete();
		}

	}

	@Override
	public void onPause(){
		super.onPause();
		Logger.v(TAG, "onPause()");
		stop();
	}

	public void onResume(){
		super.onResume();
		Logger.v(TAG, "onResume()");

		// Both flags are reset here because onPause has just run stop(), which already ended any
		// recording or playback.
		isRecoding = false;
		isPlaying = false;
		mSampleRateFreq = Preference.getRecSampleRate(this);

		Logger.d(TAG, "saved sample rate ="+mSampleRateFreq);

		// The save directory is the external storage root plus the relative path from the
		// preferences. mkdir creates only the last level, and its result is only logged.
		mSaveFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
		+File.separator
		+Preference.getSavePath(getApplicationContext());
		Logger.d(TAG, mSaveFilePath);

		File savedir = new File(mSaveFilePath);
		if(!savedir.exists()){
			boolean r = savedir.mkdir();
			Logger.d(TAG, "mkdir result ="+r);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_EXIT		,Menu.NONE,"EXIT")	.setIcon(R.drawable.ic_menu_exit);
		menu.add(Menu.NONE, MENU_HINT		,Menu.NONE,"HINT")	.setIcon(R.drawable.ic_menu_hint);
		menu.add(Menu.NONE, MENU_PREFERENCE	,Menu.NONE,"SETTING").setIcon(R.drawable.ic_menu_preference);
		return(super.onCreateOptionsMenu(menu));
	}


	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// EXIT and PREFERENCE are consumed here. HINT shows its dialog and then, like any other
		// id, returns what super gives.
		boolean ret;
		int itemid = item.getItemId();
		if (itemid==MENU_EXIT) {
			showDialog(DIALOG_EXIT);
			ret = true;
		}else{
			if (itemid==MENU_HINT) {
				showDialog(DIALOG_HINT);
			}
			if (itemid==MENU_PREFERENCE) {
				startActivity(new Intent(this, Preference.class));
				ret = true;
			} else {
				ret = super.onMenuItemSelected(featureId, item);
			}
		}
		return ret;
	}

	@Override
	public void onStart(){
		super.onStart();
		Logger.v(TAG, "onStart()");
		// The file exists only if an earlier run wrote a bug into it, so the report prompt appears
		// once per leftover file.
		if(mBugfile.exists()){
			showDialog(DIALOG_BUG_REPORT);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent e){
		boolean ret;
		// Back asks for confirmation through the exit dialog instead of finishing at once.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			showDialog(DIALOG_EXIT);
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, e);
		}
		return ret;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null ;
		switch (id) {
		case DIALOG_EXIT:
			dialog = new Dialog(this,R.style.Theme_CustomDialog);
			dialog.setContentView(R.layout.dialog_exit);
			Button btnok = (Button)dialog.findViewById(R.id.btn_exit);
			btnok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(DIALOG_EXIT);
					finish();
				}
			});
			break;
		case DIALOG_HINT:
			dialog = new Dialog(this,R.style.Theme_CustomDialog);
			dialog.setContentView(R.layout.dialog_hint);
			break;
		case DIALOG_RECORDING:
			dialog = new Dialog(this,R.style.Theme_CustomDialog);
			dialog.setContentView(R.layout.dialog_recording);
			Button btnstop = (Button)dialog.findViewById(R.id.btn_rec_stop);
			btnstop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					stop();
					dismissDialog(DIALOG_RECORDING);

				}
			});
			// Back cannot dismiss this dialog, so the stop button, which clears isRecoding, is the
			// way out of a recording.
			dialog.setCancelable(false);
			break;
		case DIALOG_PLAYING:
			dialog = new Dialog(this,R.style.Theme_CustomDialog);
			dialog.setContentView(R.layout.dialog_playing);
			Button btnstop2 = (Button)dialog.findViewById(R.id.btn_stop);
			btnstop2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					stop();
					dismissDialog(DIALOG_PLAYING);
				}
			});
			// Cancelling with back also ends playback, so the track does not keep playing behind a
			// closed dialog.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					stop();
				}
			});
			break;

		case DIALOG_PROCESS:
			dialog = new Dialog(this,R.style.Theme_CustomDialog);
			dialog.setContentView(R.layout.dialog_process_select);

			mFlipDialogProcess = (ViewFlipper)dialog.findViewById(R.id.flip_process_select);
			mFlipDialogProcess.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						mFlipDialogProcessLastTouchX = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						{
							float currentX = event.getX();
							// Only a move of more than 20 px counts. Down at x=100 and up at x=130
							// gives 100<110, which shows the next page; up at x=70 gives 100>90,
							// which shows the previous page; up at x=115 does nothing. At most one
							// of the two checks can hold.
							if(mFlipDialogProcessLastTouchX<currentX-20){

								mFlipDialogProcess.setInAnimation(getApplicationContext(), R.anim.view_flipper_select_process_in_right);
								mFlipDialogProcess.setOutAnimation(getApplicationContext(), R.anim.view_flipper_select_process_out_right);

								mFlipDialogProcess.showNext();
								mProcessType = mFlipDialogProcess.getCurrentView().getId();
							}
						}
						{
							float currentX = event.getX();
							if(mFlipDialogProcessLastTouchX>currentX+20){

								mFlipDialogProcess.setInAnimation(getApplicationContext(), R.anim.view_flipper_select_process_in_left);
								mFlipDialogProcess.setOutAnimation(getApplicationContext(), R.anim.view_flipper_select_process_out_left);

								mFlipDialogProcess.showPrevious();
								mProcessType = mFlipDialogProcess.getCurrentView().getId();
							}
						}
						break;
					default:
						break;
					}
					// Returning true consumes ACTION_DOWN, which the listener needs in order to
					// receive the matching ACTION_UP.
					return true;
				}

			});
			Button btnPrev = (Button)dialog.findViewById(R.id.btn_process_select_prev);
			btnPrev.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mFlipDialogProcess.setInAnimation(getApplicationContext(), R.anim.view_flipper_select_process_in_left);
					mFlipDialogProcess.setOutAnimation(getApplicationContext(), R.anim.view_flipper_select_process_out_left);
					mFlipDialogProcess.showPrevious();
					mProcessType = mFlipDialogProcess.getCurrentView().getId();
				}
			});
			Button btnNext = (Button)dialog.findViewById(R.id.btn_process_select_next);
			btnNext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mFlipDialogProcess.setInAnimation(getApplicationContext(), R.anim.view_flipper_select_process_in_right);
					mFlipDialogProcess.setOutAnimation(getApplicationContext(), R.anim.view_flipper_select_process_out_right);
					mFlipDialogProcess.showNext();
					mProcessType = mFlipDialogProcess.getCurrentView().getId();
				}
			});

			// Sets the type from the first page on show, so pressing start without flipping still
			// has a valid type.
			mProcessType = mFlipDialogProcess.getCurrentView().getId();
			RadioGroup radiogpitch = (RadioGroup)dialog.findViewById(R.id.radiog_pitch);
			radiogpitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					Logger.d(TAG, "onCreateDialog() progress radio checkedid="+checkedId);
					mPitchRadioId = checkedId;
				}
			});

			mVPPitchRate = (ValuePicker)dialog.findViewById(R.id.vp_pitch_rate);
			mVPPitchQuarity = (ValuePicker)dialog.findViewById(R.id.vp_pitch_quaity);

			Button btnstart = (Button)dialog.findViewById(R.id.btn_process_start);
			btnstart.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Pressing start dismisses the dialog, points the output at out.raw, which
					// Player and savefile read, and fills the parameters for the page on show. For
					// plain pitch shift the radio choice becomes +1, -1 or 0. For HQ the two
					// pickers give pitch and quality, together with the current preference rate.
					// Any other type sets only param.type.
					dismissDialog(DIALOG_PROCESS);
					TaskProcessing task = new TaskProcessing(Main.this);

					mOutFile = new File(getFilesDir()+OUT_FILE_NAME);

					ProcessParam param = new ProcessParam();
					param.type = mProcessType;

					switch(mProcessType){
					case TYPE_PITCH_SHIFT:
					{
						if(mPitchRadioId==R.id.radio_pitch_up){
							param.pitch = 1.0F;
						}else if(mPitchRadioId==R.id.radio_pitch_down){
							param.pitch = -1.0F;
						}else{
							param.pitch = 0F;
						}
					}
					break;
					case TYPE_PITCH_SHIFT_HQ:
					{
						param.pitch = Float.valueOf(mVPPitchRate.getValue());
						param.samplerate = mSampleRateFreq;
						param.quality = Integer.valueOf(mVPPitchQuarity.getValue());
					}
					break;
					}
					// The task reads the raw recording made by Recorder and writes the processed
					// result to mOutFile.
					task.execute(mRecFile,mOutFile,param);
				}
			});
			break;

		case DIALOG_BUG_REPORT:
		{
			dialog = new AlertDialog.Builder(Main.this)
			.setTitle("Bug report")
			.setMessage("Would you like submit a bug information to developer?")
			.setNegativeButton("No", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deleting the file on No stops the prompt from coming back on the next start.
					try{
						mBugfile.delete();
					}catch(Exception e){
						Logger.e(TAG,"onStart() delete file error" , e);
					}
					dialog.dismiss();

				}
			})
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The upload runs on its own thread because it does network I/O, and the task
					// deletes the file itself when done.
					Thread buguploadthread = new Thread(bugReportTask);
					buguploadthread.start();

					dialog.dismiss();
				}
			}).create();
		}
		break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_PROCESS:
			Logger.d(TAG, "onPrepareDialog() pitch id = "+mPitchRadioId);
			RadioGroup radiogpitch = (RadioGroup)dialog.findViewById(R.id.radiog_pitch);
			// The dialog is cached, so the radio group is set back to the last chosen pitch on
			// every show.
			radiogpitch.check(mPitchRadioId);
			break;
		}
	}


	public void onClick(View v) {
		if(v == mBtnPlay) {
			Logger.d(TAG, "play()");
			// Play is ignored while recording or playing. isPlaying is set on the UI thread before
			// the thread starts, so a second tap is also ignored.
			if(isRecoding||isPlaying) return;
			showDialog(DIALOG_PLAYING);
			isPlaying = true;
			Thread playth = new Thread(mPlayer);
			playth.start();
		}

		if(v == mBtnProcess) {
			showDialog(DIALOG_PROCESS);
		}

		if(v == mBtnRec) {
			Logger.v("","startRec()");

			// The flag guards against a second Recorder, and is set before the thread starts so
			// the loop sees true on its first check.
			if(!isRecoding){
				isRecoding = true;
				mSavedSampleRate = mSampleRateFreq;
				showDialog(DIALOG_RECORDING);
				Thread recth = new Thread(new Recorder());
				recth.start();
			}

		}

		if(v == mBtnSave) {

			savefile();
		}
	}

	/**
	 * Appends one line to bug.txt and resolves its path first if needed. Errors are swallowed
	 * because this runs from the crash handler and from worker threads.
	 */
	public void writeBug(String text){

		if(mBugfile==null){
			mBugfile = getFileStreamPath("bug.txt");
		}

		PrintWriter pw = null;
		try{
			pw = new PrintWriter(new FileWriter(mBugfile,true));
			pw.println(text);
		}catch(Exception e){
			//nothind to do.
		}finally{
			if(pw!=null){
				pw.close();
			}
		}
	}

	/**
	 * Writes the exception message, then one "class#method:line" line per stack frame, such as
	 * "com.brasaza.android.AndRoboiceLite.Main#savefile:626".
	 */
	public void writeBug(Throwable ex){

		if(mBugfile==null){
			mBugfile = getFileStreamPath("bug.txt");
		}

		StackTraceElement[] stacks = ex.getStackTrace();
		PrintWriter pw = null;
		try{
			pw = new PrintWriter(new FileWriter(mBugfile,true));
			pw.println(ex.getMessage());
			StringBuilder sb = new StringBuilder();
			int len = stacks.length;
			for(int i=0;i<len;i++){
				sb.setLength(0);
				sb.append(stacks[i].getClassName()).append("#");
				sb.append(stacks[i].getMethodName()).append(":");
				sb.append(stacks[i].getLineNumber());
				pw.println(sb.toString());
			}
		}catch(Exception e){
			//nothind to do.
		}finally{
			if(pw!=null){
				pw.close();
			}
		}
	}

	private void init(){

		mBugfile = getFileStreamPath("bug.txt");

		// Any uncaught exception on any thread is appended to bug.txt. On the next start, onStart
		// offers to upload it.
		// The exception then goes on to the handler set before, which ends the app.
		mPriorHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The handler is replaced before any other setup, so a failure later in init() is still
		// recorded.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread t, Throwable ex) {
				writeBug(ex);
				if(mPriorHandler!=null) mPriorHandler.uncaughtException(t, ex);
			}
		});

		// The Handler is created on the UI thread, so messages from Recorder and Player run
		// handleMessage there, where Toasts and dialogs can be used.
		mHandler = new Handler(this);

		mBtnRec = (Button) findViewById(R.id.btn_rec);
		mBtnPlay = (Button) findViewById(R.id.btn_play);
		mBtnSave = (Button) findViewById(R.id.btn_save);
		mBtnProcess = (Button) findViewById(R.id.btn_process);

		mBtnRec		.setOnClickListener(this);
		mBtnPlay	.setOnClickListener(this);
		mBtnProcess	.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);

		GoogleAdView adview = (GoogleAdView)findViewById(R.id.adview);
		AdSenseSpec adsenseSpec = new AdSenseSpec("ca-mb-app-pub-XXXXXXXXXXXXXXXX")
		.setCompanyName("Example Company")
		.setAppName("AndRoboice Lite")
		.setWebEquivalentUrl("http://app.example/android-app/androboice/")
		.setAdType(AdSenseSpec.AdType.TEXT_IMAGE)
		.setAdTestEnabled(false);
		adview.showAds(adsenseSpec);
		// Clears focusability on the ad view and every view inside it.
		setUnfocusable(adview);

	}

	/**
	 * For a recording, only the flag is cleared. The Recorder thread releases the microphone
	 * itself, and the recording dialog closes from its own button. For playback, the track is
	 * stopped and released and the playing dialog is closed. If neither is running, nothing
	 * happens.
	 */
	private void stop(){
		Logger.v("","stop()");
		if(isRecoding){
			Log.v("","stop() record");
			isRecoding = false;
		}else if(isPlaying){
			Log.v("","stop() play");
			isPlaying = false;
			mPlayer.stop();
			dismissDialog(DIALOG_PLAYING);
		}
	}

	public void savefile(){
		Logger.v(TAG,"savefile()");

		if(isRecoding||isPlaying) return;

		if(mOutFile==null||!mOutFile.exists()){
			Toast.makeText(this, "no sound data", Toast.LENGTH_SHORT).show();
			return;
		}

		// The header is built from the rate the data was recorded at and the raw data length in
		// bytes.
		byte[] header = WaveUtil.createHeader(mSavedSampleRate,(int) mOutFile.length());

		Logger.v(TAG,"mOutfilesize="+mOutFile.length());

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss'.wav'");
		// The file name is "androboice_" plus the pattern yyyy-MM-dd_HH.mm.ss and a literal
		// ".wav", since the quoted part of the pattern is copied as is.
		File saveFile = new File(mSaveFilePath+"/androboice_"+sdf.format(new Date()).toString());

		try {
			saveFile.createNewFile();
		} catch (Exception e) {
			writeBug(e);
			Toast.makeText(this, "sorry."+"create save file fail", Toast.LENGTH_SHORT).show();
			return;
		}

		FileOutputStream out = null;
		FileInputStream in = null;
		try {

			out = new FileOutputStream(saveFile);
			in = new FileInputStream(mOutFile);
		} catch (Exception e) {
			writeBug(e);
			Toast.makeText(this, "sorry."+"create save file fail", Toast.LENGTH_SHORT).show();
			try {
				out.close();
			} catch (Exception e1) {}
			return;
		}

		try {
			out.write(header);

			// The whole raw file is read into one array. The loop repeats because a single read
			// may return fewer bytes than asked, and it stops when the array is full or at end of
			// file.
			byte[] buffer = new byte[(int) mOutFile.length()];
			int offset = 0;
			int numRead = 0;
			while (offset < buffer.length
					&& (numRead=in.read(buffer, offset, buffer.length-offset)) >= 0) {
				offset += numRead;
			}
			out.write(buffer);
		} catch (Exception e) {
			writeBug(e);
		} finally {
			try {
				out.close();
			} catch (Exception e) {}
			try {
				in.close();
			} catch (Exception e) {}

			System.gc();
		}

		Toast toast = Toast.makeText(this, saveFile.getAbsolutePath()+" saved", Toast.LENGTH_SHORT);
		toast.show();
		// The broadcast asks the media scanner to index the new file so that media apps can list
		// it.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(saveFile)));
	}

	/**
	 * Reads out.raw fully into memory and writes it to a streaming AudioTrack sized to the minimum
	 * buffer. In stream mode write blocks until the data is queued, and then MESS_STOP tells the
	 * UI thread to close the playing dialog.
	 */
	class Player implements Runnable{
		private AudioTrack mAudioTrack;
		public void stop(){
			if(mAudioTrack!=null){
				mAudioTrack.stop();
				mAudioTrack.release();
			}
		}

		public void run() {
			// This is the same path the process dialog gives TaskProcessing as output.
			mOutFile = new File(getFilesDir().getAbsolutePath()+OUT_FILE_NAME);
			if(!mOutFile.exists()){
				isPlaying = false;
				mHandler.sendEmptyMessage(MESS_NO_DATA);
			}else{

				int outfilelength = (int)mOutFile.length();
				Logger.v("","play() new AudioTrack");
				mAudioTrack = new AudioTrack(
						AudioManager.STREAM_MUSIC,
						mSavedSampleRate,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						AudioTrack.getMinBufferSize(
								mSavedSampleRate,
								AudioFormat.CHANNEL_CONFIGURATION_MONO,
								AudioFormat.ENCODING_PCM_16BIT),
								AudioTrack.MODE_STREAM);
				// The track can come back uninitialized, for example when the device rejects the
				// sample rate. Details are logged to bug.txt and the UI thread shows an error.
				if(mAudioTrack.getState()==AudioTrack.STATE_UNINITIALIZED) {
					isPlaying = false;
					writeBug( "new AudioTrack() error. mAudioTrack.getState()="+mAudioTrack.getState()
							+"\n SAMPLERATE="+mSavedSampleRate
							+"\n mOutFile.length()="+outfilelength);
					mHandler.sendEmptyMessage(MESS_AUDIO_TRACK_ERROR);
				}else{
					InputStream is = null;
					try {

						is = new FileInputStream(mOutFile);
						long length = mOutFile.length();
						// You cannot create an array using a long type.
						// It needs to be an int type.
						byte[] byteData = new byte[(int) length];

						//Read file into byte[] array.
						int offset = 0;
						int numRead = 0;
						while (offset < byteData.length
								&& (numRead=is.read(byteData, offset, byteData.length-offset)) >= 0) {
							offset += numRead;
						}
						final int byteDatalength = byteData.length;

						// Close the InputStream.
						is.close();
						Logger.d(TAG, "getPlaybackHeadPosition()="+mAudioTrack.getPlaybackHeadPosition()
								+" byteDatalength="+byteDatalength
								+" offset="+offset);

						mAudioTrack.play();
						mAudioTrack.write(byteData,0,byteData.length);
						Logger.v("","play() new AudioTrack write()");
					} catch (Throwable e) {
						try {
							is.close();
						} catch (Exception e1) {}
						writeBug( e);
						writeBug("new AudioTrack() write() error. mAudioTrack.getState()="+mAudioTrack.getState()
								+"\n SAMPLERATE="+mSavedSampleRate
								+"\n mOutFile.length()="+outfilelength);
						Logger.e("","play() new AudioTrack write() error", e);
					}

					// Sent after both success and a caught error, so the playing dialog always
					// closes.
					mHandler.sendEmptyMessage(MESS_STOP);
				}

			}

		}
	}

	/**
	 * Runs at urgent audio priority and loops reading the microphone into a buffer twice the
	 * minimum size, appending each chunk to rec.raw until isRecoding is cleared.
	 */
	class Recorder implements Runnable{

		public void run() {
			Logger.d(TAG,"Recorder#run()");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			int audioBufferSize;
			try {
				// Doubling gives headroom between reads. If the minimum were 1280 bytes, the
				// buffer would be 2560.
				audioBufferSize = AudioRecord.getMinBufferSize(mSampleRateFreq,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT) * 2;

			} catch (Exception e) {
				Logger.e(TAG, "getMinBufferSize()" , e);
				writeBug( e);
				audioBufferSize = 8192; // default buffer size
			}

			Logger.d(TAG, "audioBufferSize = "+audioBufferSize);

			AudioRecord audioRecord;
			try {
				audioRecord = new AudioRecord(
						MediaRecorder.AudioSource.MIC,
						mSampleRateFreq,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						audioBufferSize);
			} catch (Exception e) {
				Logger.e(TAG,"new AudioRecord() error ", e);
				writeBug( e);
				mHandler.sendEmptyMessage(MESS_AUDIO_RECORD_ERROR);
				return;
			}

			byte[] buffer = new byte[audioBufferSize];

			// A previous recording is deleted, so each recording starts from an empty file.
			mRecFile = new File(getFilesDir()+REC_FILE_NAME);
			if(mRecFile.exists()){
				mRecFile.delete();
			}

			try{
				mRecFile.createNewFile();
			} catch (Exception e) {
				Logger.e(TAG,"createNewFile() error ", e);
				writeBug( e);
				mHandler.sendEmptyMessage(MESS_AUDIO_RECORD_ERROR);
				audioRecord.release();
				return;
			}

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(mRecFile);
			} catch (FileNotFoundException e) {
				mHandler.sendEmptyMessage(MESS_AUDIO_RECORD_ERROR);
				writeBug( e);
				audioRecord.release();
				return;
			}


			audioRecord.startRecording();
			try
			{

				// Reads that return zero or a negative code are skipped, and the flag is checked
				// again after every read.
				while (isRecoding) {
					int read = audioRecord.read(buffer, 0, audioBufferSize);
					try {
						if(read>0) out.write(buffer, 0, read);
					} catch (IOException e) {
						Logger.e(TAG, "record loop error ",e);
						writeBug( e);
					}
				}
			}
			catch(OutOfMemoryError om)
			{
				writeBug(om);
				mHandler.sendEmptyMessage(MESS_OUT_OF_MEMORY);
			}finally
			{
				// The microphone is released and the file closed whether the loop ends normally or
				// through OutOfMemoryError.
				audioRecord.stop();
				audioRecord.release();
				try {
					out.close();
				} catch (Exception e) {
					writeBug( e);
				}
			}
		}
	}

	/**
	 * Reads bug.txt line by line, joining the lines with CRLF, and posts it with device, model,
	 * SDK and app version as a UTF-8 form. It then deletes the file, including when the post
	 * throws IOException.
	 */
	private Runnable bugReportTask = new Runnable(){

		@Override
		public void run() {

			PackageInfo pkginfo = null;
			try{
				pkginfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			}catch(Exception e){

			}

			StringBuilder sb = new StringBuilder();
			try{
				BufferedReader br = new BufferedReader(new FileReader(mBugfile));
				String line = null;
				while((line=br.readLine())!=null){
					sb.append(line).append("\r\n");
				}
				br.close();
			}catch(Exception e){

			}
			String bug = sb.toString();

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("device", Build.DEVICE));
			nvps.add(new BasicNameValuePair("model", Build.MODEL));
			nvps.add(new BasicNameValuePair("sdk", Build.VERSION.SDK));
			nvps.add(new BasicNameValuePair("version", pkginfo.versionName));
			nvps.add(new BasicNameValuePair("bug", bug));

			try {
				HttpPost httpPost = new HttpPost("http://app.example/bug.php");
				httpPost.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.execute(httpPost);
			} catch (IOException e) {
			}

			mBugfile.delete();

		}
	};

	/**
	 * Runs on the UI thread with codes sent by the worker threads. It returns false for every
	 * message.
	 */
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case MESS_CREATE_FILE_ERROR:
			Toast.makeText(this, "file create error! ", Toast.LENGTH_SHORT).show();
			mRecFile = null;
			break;
		case MESS_OUT_OF_MEMORY:
			Toast.makeText(this, "Out of memory! ", Toast.LENGTH_SHORT).show();
			System.gc();
			break;
		// The playback thread has finished writing. isPlaying is still true here, so stop() also
		// stops and releases the track.
		case MESS_STOP:
			dismissDialog(DIALOG_PLAYING);
			stop();
			break;
		case MESS_NO_DATA:
			Toast.makeText(this, "No Sound. ", Toast.LENGTH_SHORT).show();
			stop();
			dismissDialog(DIALOG_PLAYING);
			break;
		case MESS_AUDIO_TRACK_ERROR:
			Toast.makeText(this, "Sorry. AudioTrack initialize error! ", Toast.LENGTH_SHORT).show();
			dismissDialog(DIALOG_PLAYING);
			stop();
			break;
		// stop() clears isRecoding, which ends any Recorder loop still running.
		case MESS_AUDIO_RECORD_ERROR:
			Toast.makeText(this, "Sorry. Recording error! ", Toast.LENGTH_SHORT).show();
			stop();
			break;
		}
		return false;
	}

	/**
	 * Walks the tree depth first, turning off focus on each leaf, on each nested group through the
	 * recursive call, and on the group itself last.
	 */
	private void setUnfocusable(ViewGroup vg){
		for(int i=0;i<vg.getChildCount();i++){
			View child = vg.getChildAt(i);
			if(child instanceof ViewGroup){
				setUnfocusable((ViewGroup)child);
			}else{
				child.setFocusable(false);
			}
		}
		vg.setFocusable(false);
	}
}
