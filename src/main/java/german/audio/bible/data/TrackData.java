/*
 * Holds one track's display and playback state: its name, link, duration in milliseconds and
 * elapsed time in seconds. status tells whether its row shows the stop button, and firstStart
 * whether its track is the one loaded in the shared player. The constructor takes duration and
 * time as int and widens them to long.
 */
package german.audio.bible.data;

public class TrackData {
	
	private String nameTrack;
	private String linkTrack;
	private long duration;
	private long time;
	private boolean status;
	private boolean firstStart;
	
	public TrackData(String name, String link, int duration, int time, boolean status, boolean start) {
		
		this.time = time;
		setDuration(duration);
		setLinkTrack(link);
		setName(name);
		setStatus(status);
		setFirstStart(start);
		
	}
	
	public String getName() {
		return nameTrack;
	}
	public void setName(String name) {
		this.nameTrack = name;
	}
	public String getLinkTrack() {
		return linkTrack;
	}
	public void setLinkTrack(String link) {
		this.linkTrack = link;
	}
	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
	
	public boolean isFirstStart() {
		return firstStart;
	}

	public void setFirstStart(boolean firstStart) {
		this.firstStart = firstStart;
		
	}
	
}
