/*
 * Runs one sound-processing job off the UI thread. It reads a whole input file into memory,
 * transforms the bytes by the chosen process type and pitch, and writes them to an output file.
 * execute must get three arguments in order: the input File, the output File and a ProcessParam.
 * onPreExecute shows a modal spinner, and onPostExecute or onCancelled hide it and clear the
 * activity's isRecoding flag. The activity must be a Main, because errors go to its writeBug and
 * the flag lives there.
 */
package com.brasaza.android.AndRoboiceLite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.brasaza.android.AndRoboice.ProcessParam;
import com.brasaza.android.AndRoboice.SoundProcesser;
import com.brasaza.android.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class TaskProcessing extends AsyncTask<Object, Void, Void> {
	private ProgressDialog mProgress;
	private Activity mActivity;

	public TaskProcessing(Activity activity){
		mActivity = activity;	
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgress = new ProgressDialog(mActivity);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
	}
	
	@Override
	protected Void doInBackground(Object... params) {
    	Logger.v("", "processData()");

		// 呼び出し参照を修得
		final Main main = (Main)mActivity;		
    	
    	// 前処理
    	File recFile = (File)params[0];
    	File result = (File)params[1];
    	ProcessParam processParam = (ProcessParam)params[2];
		// An existing output is replaced by a fresh empty file; if that fails, the error goes to
		// writeBug and no processing happens.
		if(result.exists()){
			result.delete();
			try {
				result.createNewFile();
			} catch (IOException e) {
				main.writeBug(e);
				return null;
			}
		}

	    // ファイル入出力準備
    	FileInputStream ins = null;
    	FileOutputStream os = null;
    	try {
    		ins = new FileInputStream(recFile);
    		os = new FileOutputStream(result);
    	}catch(Exception e){
			main.writeBug(e);
			try{ ins.close(); }catch(Exception e2){}
			return null;    	
    	}

		try {
	    	// 音声データ用バッファを作成
	    	int recSize = (int)recFile.length();
	    	byte[] rawSample = new byte[recSize];

	    	// 音声ファイル読み出し
			int total = 0;
	    	// read may return fewer bytes than asked, so the loop resumes at total until the
	    	// buffer is full; end of stream stops it early.
	    	while(total < rawSample.length){
	    		int rec = ins.read(rawSample, total, rawSample.length - total);
	    		if(rec < 0){
	    			break;
	    		}
	    		total += rec;
	    	}

			// Every branch that succeeds writes exactly recSize bytes, so the output is as long as
			// the input.
			switch(processParam.type){
			case R.id.dialog_view_process_pitchshift:
				// 高速処理版ピッチシフト
				if(processParam.pitch == 1.0f){
					byte[] correctedSample = SoundProcesser.bthf(rawSample);
					os.write(correctedSample, 0, recSize);
					break;
				}
				if(processParam.pitch == -1.0f){
					byte[] correctedSample = SoundProcesser.btdbl(rawSample);			
					os.write(correctedSample, 0, recSize);
					break;
				}
				if(processParam.pitch == 0.0f){
					os.write(rawSample, 0, recSize);				
					break;
				}
				throw new Exception("Invalid Pitch value!");
			// Here 1.0 means no change; any other pitch is applied in place to rawSample using the
			// given sample rate and quality.
			case R.id.dialog_view_process_pitchshift_hq:
				// 高音質・高負荷ピッチシフト
				if(processParam.pitch == 1.0f){
					// そのまま出力
					os.write(rawSample, 0, recSize);
					break;
				}else{
					// ピッチシフト処理 (バッファを直接書き換える)
					SoundProcesser.pitchShift(rawSample,
							processParam.pitch, processParam.samplerate, processParam.quality);
					os.write(rawSample, 0, recSize);
				}
				break;
			default:
				throw new Exception("Invalid param");
			}
		}catch(Exception e){
			// Any failure ends in writeBug; finally still closes both streams, and the output may
			// be left partly written.
			main.writeBug(e);
		}finally{
			// ファイルクローズ
			try{ ins.close(); }catch(Exception e){}
			try{ os.close(); }catch(Exception e){}
		}
		System.gc(); // GC掛けとく 
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// isRecoding is reset however the job ended, including after a logged error.
		if(mProgress.isShowing()){
			mProgress.dismiss();
		}
		((Main)mActivity).isRecoding = false;
	}

	@Override
	protected void onCancelled() {
		// Repeats the cleanup of onPostExecute, since a cancelled task does not call
		// onPostExecute.
		if(mProgress.isShowing()){
			mProgress.dismiss();
		}
		((Main)mActivity).isRecoding = false;
	}
	
}
