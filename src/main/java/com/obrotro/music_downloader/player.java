/*
 * Streams the URL passed in the intent with MediaPlayer and shows progress on a seek bar. A worker
 * thread runs play(), which prepares and starts playback and then starts a second thread that
 * posts the play position every 100 ms while playing. The handler maps messages onto the bar: 0
 * sets its scale, 1 shows how much is buffered, 2 shows the position, and 3 closes the wait
 * dialog. Cancel and leaving the screen stop playback and finish the activity.
 */
package com.obrotro.music_downloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.IOException;

public class player extends Activity{
	String url;
	MediaPlayer player;
	/**
	 * A percentage from 0 to 100, written by the buffering listener and read in message 1.
	 */
	int bufferpercent;
	SeekBar seekbar;
	ProgressDialog wait;
	Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				seekbar.setMax(250);
				break;
			case 1:
				// With 40% buffered on the 250-step scale, the secondary mark is 40*250/100 = 100.
				seekbar.setSecondaryProgress(bufferpercent*seekbar.getMax()/100);
				break;
			case 2:
				Log.v("msg 2",""+(float)player.getCurrentPosition()/ player.getDuration()*seekbar.getMax());
				// At 30000 ms of 120000 ms, 0.25*250 = 62.5, which is cut to 62.
				seekbar.setProgress((int)((float)player.getCurrentPosition()/player.getDuration()*seekbar.getMax()));
				break;
			case 3:
				wait.dismiss();
				// A failed start sends the reason along.
				if(msg.obj!=null)
					Toast.makeText(player.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	          super.onCreate(savedInstanceState);
	          setContentView(R.layout.player);
	          url=(String) getIntent().getExtras().get("url");
	          seekbar=findViewById(R.id.seekbar);
	          Button cancel=findViewById(R.id.cancel);
	          cancel.setOnClickListener(new View.OnClickListener(){
	        	  public void onClick(View v) {
	        		  onPause();
	        	  }
	          });
	          wait =new ProgressDialog(player.this);
	          wait.show();
	          (new Thread(){
	  			public void run() {
					try {
						play(url);
					} catch (IOException e) {
						e.printStackTrace();
						handler.obtainMessage(3, e.toString()).sendToTarget();
					}
	  				super.run();
	  			}
	          }).start();
	 }
	   @Override
	    protected void onPause() {
		    // The player is made on the background thread, so it may not exist yet.
		    if(player!=null)
		    	player.stop();
		    wait.dismiss();
	   		super.onPause();
	   		finish();
	   	}
	  public void play(String url) throws IOException{
			player =new MediaPlayer();
			player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener(){
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					Log.v("mediaplayer buffer", percent+"%");
					bufferpercent=percent;
					handler.sendEmptyMessage(1);
				}
			});
			player.setDataSource(url);
			// prepare() blocks until the stream is ready, which is why play() runs off the UI
			// thread.
			player.prepare();
			// Leaving the screen while the stream loads finishes the activity; then nothing plays.
			if(isFinishing())
				return;
			player.start();
			// The scale is set before the wait dialog closes, and both happen before any position
			// update is sent.
			handler.sendEmptyMessage(0);
			handler.sendEmptyMessage(3);
			new Thread(){
				public void run() {
					// The loop ends as soon as playback stops, whether it reaches the end or
					// onPause stops it.
					while (player.isPlaying()){
						handler.sendEmptyMessage(2);
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					super.run();
				}
			}.start();
	  }
}
