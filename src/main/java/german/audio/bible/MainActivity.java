package german.audio.bible;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListAdapter;
import android.widget.ListView;

import german.audio.bible.adapter.DirctAdapter;
import german.audio.bible.constants.Constant;
import german.audio.bible.data.DirctData;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the books, one folder each under Constant.forderFTP on the content server.
 */
public class MainActivity extends Activity {

	/**
	 * Protected so TrackList and the tests can reach it; its adapter stays null until the listing
	 * arrives.
	 */
	protected ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ListView(this);
		setContentView(list);

		// Read on the main thread before the listing starts, so the listing and the adapter get
		// the same folder.
		final String folder = folder();
		// The FTP listing runs off the main thread; its rows are shown on it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final FTPFile[] files = listFTP(folder);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						list.setAdapter(adapter(folder, files));
					}
				});
			}
		}).start();
	}

	/**
	 * The folder to list. TrackList overrides it to list one book.
	 */
	protected String folder() {
		return Constant.forderFTP;
	}

	protected ListAdapter adapter(String folder, FTPFile[] files) {
		List<DirctData> items = new ArrayList<DirctData>();
		for (FTPFile file : files) {
			// Only folders become books; plain files beside them are skipped.
			if (file.isDirectory()) {
				items.add(new DirctData(file.getName()));
			}
		}
		return new DirctAdapter(this, items);
	}

	/**
	 * Returns the entries of a folder on the content server, none when it can't be reached.
	 */
	private FTPFile[] listFTP(String folder) {
		FTPClient ftp = new FTPClient();
		try {
			ftp.connect(Constant.hostFTP, Constant.portFTP);
			ftp.login(Constant.userFTP, Constant.passwordFTP);
			// Passive mode has the client open the data connection, which the listing needs.
			ftp.enterLocalPassiveMode();
			return ftp.listFiles(folder);
		} catch (IOException e) {
			Log.e(Constant.TAG, "FTP " + folder, e);
			// An empty array leaves an empty list instead of failing the screen.
			return new FTPFile[0];
		} finally {
			try {
				ftp.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
