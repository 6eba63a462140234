/*
 * Searches for songs, lists the results and, on a tap, either plays or downloads the chosen song.
 * The search button shows the wait dialog and posts message 0; the handler then runs
 * searchthread() on a worker thread. That method fetches the results page, parses it with
 * PageAnalyse into infoarray and builds the list on the UI thread. Tapping a row opens a context
 * menu; onContextItemSelected resolves the song page to a direct link with url2realurl, then
 * starts player or downloader with it. A separate thread asks the ad view for new content every 30
 * seconds until the activity is destroyed.
 */
package com.obrotro.music_downloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class main extends Activity {
	ProgressDialog wait;
	EditText query;
	TextView response;
	ListView listview;
	/**
	 * Replaced by each search on the worker thread and later indexed by the row id of the chosen
	 * menu item.
	 */
	ArrayList<SongInfo> infoarray;
    AdView ad;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        query=findViewById(R.id.q);
        listview=findViewById(R.id.listview);
        Button search=findViewById(R.id.search_button);
        search.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
           	  search();
           }
        });
		ad=findViewById(R.id.ad);
		(new Thread() {
            public void run() {
                super.run();
                // The loop stops only once the activity is destroyed. Each pass posts message 2,
                // which refreshes the ad on the UI thread.
                while (!isDestroyed()) {
                    // update the ad content
                    handler.sendEmptyMessage(2);
                    // wait 30 seconds
                    try {
                        sleep(30 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void search(){
    	// The dialog is kept in a field because onContextItemSelected shows it again and message 1
    	// dismisses it.
    	wait =new ProgressDialog(this);
        wait.show();
		// The handler starts searchthread on a worker thread, which hands the list to the UI thread.
		handler.sendEmptyMessage(0);
    }
    Handler handler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			 // Message 0 starts a search, 1 closes the wait dialog with an optional error text in
			 // obj, and 2 refreshes the ad.
			 switch (msg.what) {
			 case 0:
				new Thread(){
					public void run() {
				try {
					searchthread();
				} catch (IOException e) {
					e.printStackTrace();
					handler.obtainMessage(1, e.toString()).sendToTarget();
				}
					}
				}.start();
				break;
			case 1:
				wait.dismiss();
				// A failed step sends the reason along.
				if(msg.obj!=null)
					Toast.makeText(main.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			 case 2:
	                ad.requestFreshAd();
	                break;
			 }
			super.handleMessage(msg);
		}
 	};
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo info =(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	// SimpleAdapter uses the row position as the item id, so id indexes infoarray directly.
    	int id=(int) info.id;
    	wait.show();
    	// The song page is fetched on a worker thread, which then starts the chosen screen.
    	new Thread(){
    		public void run() {
    	String url=null;
		try {
			// On IOException, or when no link is found, url stays null and nothing is started.
			url=url2realurl(infoarray.get(id).getUrl());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		handler.obtainMessage(1, url==null ? getText(R.string.link_error) : null).sendToTarget();
		if(url==null)
			return;
    	// The ids 0 and 1 are the ones given to the play and download entries when the context
    	// menu is built.
    	switch (item.getItemId()) {
    	case 0:
    		Intent playerIntent=new Intent(main.this, player.class);
    		playerIntent.putExtra("url", url);
    		startActivity(playerIntent);
    		break;
    	case 1:
    		download(url);
    		break;
    	}
    		}
    	}.start();
		return super.onContextItemSelected(item);
    }
    public void searchthread() throws IOException{
    	    	 Log.v("search_button", "done!");
    	    	 // The query is sent GB2312-encoded, which matches the charset used to read the
    	    	 // replies.
    	    	 String url="http://mp3.sogou.com/music.so?query="+URLEncoder.encode(query.getText().toString(),"gb2312");
    	    	 Log.v("search_button",url);
    	    	 BufferedReader in=getContentfromUrl(url);
    	    	 PageAnalyse pageanalyse= new PageAnalyse(in);
    	    	 infoarray = pageanalyse.getInfoArray();
    	    	 in.close();
    	    	 // The views may be touched only on the UI thread, so the list is built in this
    	    	 // runnable.
    	    	 runOnUiThread(new Runnable(){
    	    	 public void run() {
	    		 ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String, Object>>();
	    		 for (int i=0;i<infoarray.size();i++)
	    		 {
	 	             HashMap<String, Object> map=new HashMap<String, Object>();
	 	             // Row numbers start at one, so the first song shows "1.".
	 	             map.put("Id",i+1+".");
	 	             map.put("SongName",infoarray.get(i).getTitle());
	 	             map.put("Singer",infoarray.get(i).getSinger());
	 	             map.put("Album",infoarray.get(i).getAlbum());
	 	             map.put("Size",infoarray.get(i).getSize());
	 	             map.put("Format", infoarray.get(i).getFormat());
	 	             listItem.add(map);
	    			}
    	    	 SimpleAdapter listItemAdapter=new SimpleAdapter(main.this,listItem,R.layout.list_item,
    	    			 new String[] {"Id","SongName","Singer","Album","Size","Format"},// 与下面数组元素要一一对应
    	                 new int[] {R.id.id,R.id.songname,R.id.singer,R.id.album,R.id.size,R.id.format}
    	    			 );
    	    	 listview.setAdapter(listItemAdapter);
    	    	 listview.setOnItemClickListener(
    	    			 new AdapterView.OnItemClickListener(){
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// A plain tap opens the same play/download menu as a long press.
								listview.showContextMenuForChild(view);
							}
    	    			 }
    	    	 	);
    	    	 listview.setOnCreateContextMenuListener(
    	    			  new View.OnCreateContextMenuListener()
    	    			  {
							public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
								menu.setHeaderTitle(getText(R.string.menu_title));
								menu.add(Menu.NONE, 0, Menu.NONE, getText(R.string.play));
								menu.add(Menu.NONE, 1, Menu.NONE, getText(R.string.download));
							}
    	    			  }
    	    			  );
    	    	 }
    	    	 });
    	     // This message is queued after the list runnable on the same main thread, so the wait
    	     // dialog closes after the list is in place.
    	     handler.sendEmptyMessage(1);
        }
    public void download(String url){
		Intent downIntent=new Intent(this, downloader.class);
		downIntent.putExtra("url", url);
		startActivity(downIntent);
	}
    public String url2realurl(String url) throws IOException{
		// The stored link has no leading slash, so joining it to the root ending in "/" gives a
		// single slash.
		String urlstr="http://mp3.sogou.com/"+url;
		String line;
		BufferedReader in=getContentfromUrl(urlstr);
		String phyurl = null;
		while((line=in.readLine())!=null){
			// Only the first line holding the marker is used. If no line holds it, null is
			// returned.
			if(line.indexOf("下载歌曲\" href=\"")>=0){
				int startpos=line.indexOf("下载歌曲\" href=\"")+"下载歌曲\" href=\"".length();
				int endpos=line.indexOf("\"",startpos);
				phyurl=line.substring(startpos, endpos);
				break;
			}
		}
		in.close();
		return phyurl;
	}
   public BufferedReader getContentfromUrl(String Url)throws IOException{
	    URL url=new URL(Url);
		URLConnection urlconn=url.openConnection();
		// Every page is decoded as GB2312.
		return new BufferedReader(new InputStreamReader(urlconn.getInputStream(),"GB2312"));
    }
}
