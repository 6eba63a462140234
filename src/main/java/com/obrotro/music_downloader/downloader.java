/*
 * Downloads the URL passed in the intent into a file under the imusic folder on external storage.
 * A save dialog asks for a file name, and its OK button starts down() on a worker thread. down()
 * streams the response to the file and reports through handler: 0 sets the bar's maximum, 1
 * updates progress, 2 announces completion and closes the screen, -1 shows the error. Cancel and
 * leaving the screen both finish the activity.
 */
package com.obrotro.music_downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class downloader extends Activity{
	ProgressBar pb;
	/**
	 * Written by the download thread and read by the handler on the UI thread when messages 0 and
	 * 1 arrive.
	 */
	int downLoadFileSize;
	int fileSize;
	EditText filenameeditor;
	String url;
	String filename;
	String fileEx;
	 String fileNa;

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	          super.onCreate(savedInstanceState);
	          setContentView(R.layout.downloader);
	          LayoutInflater li=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
	  		  // The dialog layout is inflated here so that the file-name field can be looked up in
	  		  // it before the dialog is shown.
	  		  LinearLayout layout=(LinearLayout) li.inflate(R.layout.savedialog, null);
	          url=(String) getIntent().getExtras().get("url");
	          Button cancel=findViewById(R.id.cancel);
	          cancel.setOnClickListener(new View.OnClickListener(){
	        	  public void onClick(View v) {
	        		  onPause();
	        	  }
	          });
	          pb=findViewById(R.id.downbar);
	          AlertDialog.Builder savedialog=new AlertDialog.Builder(this);
	          savedialog.setView(layout);
	          savedialog.create();
	          filenameeditor=layout.findViewById(R.id.filename);
	          savedialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
	        	
	            public void onClick(DialogInterface dialog, int which) {
	            	// The network and file work must stay off the UI thread, so it runs here and
	            	// reports back only through handler.
	            	new Thread(){
	            		@Override
	            		public void run() {
	            			down(url);
	            		}
	            	}.start();
	            }  
	          });
	          savedialog.show();
	    }
    public void down(String url){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File myFile=null;
			FileOutputStream fos=null;
			InputStream is=null;
			try {
				String[] tmp = url.split("/");
				// For ".../song.mp3" the last segment is "song.mp3" and the format is "mp3". With
				// no dot, lastIndexOf gives -1, so the whole segment becomes the format.
				String fileformat=tmp[tmp.length-1].substring(tmp[tmp.length-1].lastIndexOf(".")+1);
				Log.v("filename", fileformat);
				Log.v("filename", tmp[tmp.length-1]);
				File SDFile=Environment.getExternalStorageDirectory();

				filename= filenameeditor.getText().toString();
				Log.v("filename", "a"+filenameeditor.getText().toString()+"a");
				// A typed name "x" becomes "x.mp3". An empty field keeps the server's name
				// "song.mp3".
				if(filename.length()>0)
					filename+="."+fileformat;
				else
					 filename =tmp[tmp.length -1];
				Log.v("filename", filename);
				Log.v("filename", url);
				File musicDir=new File(SDFile.getAbsolutePath()+File.separator+"imusic");
				myFile=new File(SDFile.getAbsolutePath()+File.separator+"imusic"+File.separator+filename);
				// Rejects names that resolve outside imusic, e.g. "../x" becomes "../x.mp3" and
				// resolves one level up. The thrown IOException is caught below and shown.
				if(!myFile.getCanonicalPath().startsWith(musicDir.getCanonicalPath()+File.separator)){
					throw new IOException("File name outside of download folder: "+filename);
				}
				File sddir=new File(myFile.getParent());
				// mkdir creates only the last folder level, which works because the external
				// storage root already exists.
				if(!sddir.exists()){
					sddir.mkdir();
				}
				if (!myFile.exists()) {
					myFile.createNewFile();
				}
				byte[] buffer=new byte[1024];
				int len;
				downLoadFileSize=0;
				fos=new FileOutputStream(myFile);
				URLConnection urlconn=new URL(url).openConnection();
				// The server may not state the length, in which case this is -1.
				fileSize=urlconn.getContentLength();
				is=urlconn.getInputStream();
				// The messages go out in order: 0 before any data, then 1 after each chunk, then 2
				// at the end.
				sendMsg(0);
			    while((len=is.read(buffer))>=0){
			    	fos.write(buffer,0, len);
			    	downLoadFileSize+=len;
			    	sendMsg(1);
			    }
			    sendMsg(2);
			    fos.close();
			}catch (Exception e) {
				e.printStackTrace();
				// Once writing has begun, a failure leaves no partial file behind.
				if(fos!=null)
					myFile.delete();
				Message error=handler.obtainMessage(-1);
				error.getData().putString("error", e.toString());
				handler.sendMessage(error);
			}finally{
				try {
					if(fos!=null)
						fos.close();
					if(is!=null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		else{
			// down() runs on a worker thread; dialogs must be shown on the UI thread
			runOnUiThread(new Runnable(){
				public void run() {
					AlertDialog.Builder builder=new AlertDialog.Builder(downloader.this);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(getText(R.string.sd_card_error));
					builder.setMessage(getText(R.string.sd_card_not_mounted));
					builder.show();
				}
			});
		}
	}
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		if (!Thread.currentThread().isInterrupted()) {
		switch (msg.what) {
		case 0:
			// The progress scale is the byte count, so downLoadFileSize maps directly onto it.
			pb.setMax(fileSize);
			break;
		case 1:
			pb.setProgress(downLoadFileSize);
			Log.v("download proccess",downLoadFileSize+"/"+fileSize);
			break;
		case 2:
			Toast.makeText(downloader.this, getText(R.string.download_complete), Toast.LENGTH_LONG).show();
			// Completion closes the download screen and returns to the previous one.
			finish();
			break;
		case -1:
			String error = msg.getData().getString("error");
			Toast.makeText(downloader.this, error, Toast.LENGTH_LONG).show();
			break;
		}
		}
		super.handleMessage(msg);
		}
	};
	   @Override
	    protected void onPause() {
		   super.onPause();
		   // Any pause, including the cancel button calling this directly, ends the activity.
		   finish();
	    }
}
