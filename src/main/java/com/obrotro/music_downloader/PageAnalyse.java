/*
 * Parses a search results page line by line into a list of SongInfo records. When a line holds the
 * song-name cell, a record is started and each field is then searched for in turn on the lines
 * that follow, in a fixed order: singer, album, link, size and format.
 */
package com.obrotro.music_downloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

public class PageAnalyse {
	ArrayList<SongInfo> songinfoarray=new ArrayList<SongInfo>();
	public PageAnalyse(BufferedReader in) throws IOException{
			String line;
			while((line=in.readLine())!=null){
				if(line.indexOf("<td class=\"songname\">")>=0){
					SongInfo songinfo=new SongInfo();
					songinfo.setTitle(line);
					// Each inner loop consumes lines up to its marker, so the fields must appear
					// in this order. A missing marker reads to the end of the stream, and the
					// later fields stay null.
					while((line=in.readLine())!=null){
						if(line.indexOf("<td class=\"singger\">")>=0){
							songinfo.setSinger(line);
							break;
						}
					}
					// The album comes from the next line after the singer line that again holds
					// the singer-cell marker.
					while((line=in.readLine())!=null){
						if(line.indexOf("<td class=\"singger\">")>=0){
							songinfo.setAlbum(line);
							break;
						}
					}
					while((line=in.readLine())!=null){
						if(line.indexOf("window.open('/")>=0){
							songinfo.setUrl(line);
							break;
						}
					}
					while((line=in.readLine())!=null){
						if(line.indexOf("<td nowrap>")>=0){
							songinfo.setSize(line);
							break;
						}
					}
					while((line=in.readLine())!=null){
						if(line.indexOf("<td>")>=0){
							songinfo.setFormat(line);
							break;
						}
					}
					// The record is added even when some fields were never found.
					songinfoarray.add(songinfo);
				}
			}
	}
	/**
	 * Returns the list itself, filled once by the constructor.
	 */
	public ArrayList<SongInfo> getInfoArray(){
		return songinfoarray;
	}

}
