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
	
	public static final int OpenMainActivity = 1;
}
