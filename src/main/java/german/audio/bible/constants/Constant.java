package german.audio.bible.constants;

public class Constant {
	
	public static final String PATH = "/German Audio Bible";
	public static final String TAG = "book";
	
	/**
	 * Placeholder identifiers; replace with real values before use.
	 */
	public static final String AppId = "YOUR_APP_ID";
	public static final String DevId = "YOUR_DEV_ID";
	
	public static final String forderFTP = "GermanAudioBible";
	
	// The content server: FTP lists its books and tracks, http serves the track files.
	public static final String hostFTP = "localhost";
	public static final int portFTP = 2121;
	public static final String userFTP = "anonymous";
	public static final String passwordFTP = "guest";
	public static final String linkHTTP = "http://localhost:8080/";
	
	public static final int OpenMainActivity = 1;
}
