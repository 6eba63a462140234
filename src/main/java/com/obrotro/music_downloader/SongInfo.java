package com.obrotro.music_downloader;

public class SongInfo {
    private String title;
    private String singer;
    private String album;
    private String size;
    private String url;
    private String format;
    /**
     * Each setter keeps the text between a start marker and the next end marker. A missing end
     * marker makes subSequence throw, which ends the whole page parse.
     */
    public void setTitle(String source){
    	int startpos=source.indexOf(" title=\"")+" title=\"".length();
		int endpos=source.indexOf("\"", startpos);
		this.title=(String) source.subSequence(startpos, endpos);
    }
    public void setSinger(String source){
    	int startpos=source.indexOf(" title=\"")+ " title=\"".length();
		int endpos=source.indexOf("\"", startpos);
		this.singer=(String) source.subSequence(startpos, endpos);
    }
    public void setAlbum(String source){
    	int startpos=source.indexOf(" title=\"")+ " title=\"".length();
		int endpos=source.indexOf("\"", startpos);
		this.album=(String) source.subSequence(startpos, endpos);
    }
    /**
     * E.g. "<td nowrap><!--size:3.2M-->" gives "3.2M".
     */
    public void setSize(String source){
    	int startpos=source.indexOf("<!--size:")+"<!--size:".length();
		int endpos=source.indexOf("-->", startpos);
		this.size=(String) source.subSequence(startpos, endpos);
    }
    public void setFormat(String source){
    	int startpos=source.indexOf("<td>")+"<td>".length();
		int endpos=source.indexOf("</td>",startpos);
		this.format=(String) source.subSequence(startpos, endpos);
    }
    /**
     * The leading slash is dropped, e.g. "window.open('/x.html','..." gives "x.html";
     * main.url2realurl puts the host back in front.
     */
    public void setUrl(String source){
    	int startpos=source.indexOf("window.open('/")+"window.open('/".length();
		int endpos=source.indexOf("','",startpos);
		this.url=(String) source.subSequence(startpos, endpos);
    }
    public String getTitle(){
    	return title;
    }
    public String getSinger(){
    	return singer;
    }
    public String getAlbum(){
    	return album;
    }
    public String getSize(){
    	return size;
    }
    public String getUrl(){
    	return url;
    }
    public String getFormat(){
    	return format;
    }
}
