/*
 * Holds the six text fields of one result row and cuts each one out of a raw HTML line between
 * fixed markers. The getters return the values as they were stored.
 */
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
     * marker makes substring throw, which ends the whole page parse.
     */
    public void setTitle(String source){
    	// For a line with ` title="Song A" ...`, startpos lands just past the marker, and endpos
    	// is the next quote, which gives `Song A`. If the marker is absent, indexOf returns -1, so
    	// startpos is 7 and the cut starts near the beginning of the line instead of failing.
    	int startpos=source.indexOf(" title=\"")+" title=\"".length();
		int endpos=source.indexOf("\"", startpos);
		this.title=source.substring(startpos, endpos);
    }
    public void setSinger(String source){
    	int startpos=source.indexOf(" title=\"")+ " title=\"".length();
		int endpos=source.indexOf("\"", startpos);
		this.singer=source.substring(startpos, endpos);
    }
    public void setAlbum(String source){
    	int startpos=source.indexOf(" title=\"")+ " title=\"".length();
		int endpos=source.indexOf("\"", startpos);
		this.album=source.substring(startpos, endpos);
    }
    public void setSize(String source){
    	// The size is whatever text sits inside the `<!--size:...-->` comment, kept as a string
    	// with no number parsing.
    	int startpos=source.indexOf("<!--size:")+"<!--size:".length();
		int endpos=source.indexOf("-->", startpos);
		this.size=source.substring(startpos, endpos);
    }
    public void setFormat(String source){
    	int startpos=source.indexOf("<td>")+"<td>".length();
		int endpos=source.indexOf("</td>",startpos);
		this.format=source.substring(startpos, endpos);
    }
    public void setUrl(String source){
    	// The marker includes the leading slash, so the stored link has none. The link ends right
    	// before the `','` that separates the call's arguments.
    	int startpos=source.indexOf("window.open('/")+"window.open('/".length();
		int endpos=source.indexOf("','",startpos);
		this.url=source.substring(startpos, endpos);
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
