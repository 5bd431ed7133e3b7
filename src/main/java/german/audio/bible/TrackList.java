package german.audio.bible;

import android.net.Uri;
import android.widget.ListAdapter;

import german.audio.bible.adapter.TrackAdapter;
import german.audio.bible.constants.Constant;
import german.audio.bible.data.TrackData;

import org.apache.commons.net.ftp.FTPFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tracks of the book named by the "item" extra: the files in its folder, each linked to
 * its http address on the content server.
 */
public class TrackList extends MainActivity {

	@Override
	protected String folder() {
		// A missing "item" extra ends the path in "/null".
		return Constant.forderFTP + "/" + getIntent().getStringExtra("item");
	}

	@Override
	protected ListAdapter adapter(String folder, FTPFile[] files) {
		List<TrackData> items = new ArrayList<TrackData>();
		for (FTPFile file : files) {
			// Only plain files become tracks. For "Kapitel 2.mp3" in "1 Mose" the link ends in
			// "1%20Mose/Kapitel%202.mp3", with the slashes kept.
			if (file.isFile()) {
				// Names may hold spaces, so each part of the path is encoded.
				String link = Constant.linkHTTP + Uri.encode(folder + "/" + file.getName(), "/");
				items.add(new TrackData(file.getName(), link, 0, 0, false, false));
			}
		}
		return new TrackAdapter(this, items);
	}
}
