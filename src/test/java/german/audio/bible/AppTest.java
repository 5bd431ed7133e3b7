/*
 * Drives the app from its launcher under Robolectric, with servers rebuilt for each test. The fake
 * FTP server holds two book folders, a stray file and two tracks in "1 Mose", and the local
 * HttpServer serves only the first track. ShadowMediaPlayer knows both track links with a
 * 245-second duration. The helpers open the book list, tap "1 Mose", build TrackList from the
 * started intent, then find rows by their text. Listings and downloads finish on other threads, so
 * waitFor polls while idling the main looper.
 */
package german.audio.bible;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import german.audio.bible.adapter.TrackAdapter;
import german.audio.bible.constants.Constant;
import german.audio.bible.data.TrackData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * The app's jobs, from its launcher, against an FTP and an http server in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private static final String BOOK = Constant.forderFTP + "/1 Mose";
	private static final String ONE = "Kapitel 1.mp3";
	private static final String TWO = "Kapitel 2.mp3";
	/**
	 * Expected prefix of each track link: the space in the book folder becomes %20 and the slashes
	 * stay, as Uri.encode(…, "/") leaves them in TrackList.
	 */
	private static final String LINK = Constant.linkHTTP + Constant.forderFTP + "/1%20Mose/";

	private FakeFtpServer ftp = new FakeFtpServer();
	private HttpServer http;

	@Before
	public void startServers() throws Exception {
		UnixFakeFileSystem files = new UnixFakeFileSystem();
		files.add(new DirectoryEntry("/" + BOOK));
		files.add(new DirectoryEntry("/" + Constant.forderFTP + "/2 Mose"));
		// A plain file beside the book folders; the book list keeps folders only, so it shows 2
		// rows.
		files.add(new FileEntry("/" + Constant.forderFTP + "/readme.txt"));
		files.add(new FileEntry("/" + BOOK + "/" + ONE));
		files.add(new FileEntry("/" + BOOK + "/" + TWO));
		ftp.setFileSystem(files);
		ftp.setSystemName("UNIX");
		// The user's home is the root, so the app's folder paths resolve to the entries added
		// above.
		ftp.addUserAccount(new UserAccount(Constant.userFTP, Constant.passwordFTP, "/"));
		ftp.setServerControlPort(Constant.portFTP);
		ftp.start();

		http = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		// Only ONE gets a context, so a request for TWO gets a 404 and the download fails with an
		// IOException.
		http.createContext("/" + BOOK + "/" + ONE, exchange -> {
			byte[] body = "ID3 track bytes".getBytes();
			// The exact body length is sent, so the dialog's maximum equals the bytes it receives.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		for (String track : new String[] {ONE, TWO}) {
			// The data source must match the adapter's link string exactly, hence the %20.
			// MediaInfo(245000, 0) gives a 245000 ms duration with no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LINK + track.replace(" ", "%20")),
					new ShadowMediaPlayer.MediaInfo(245000, 0));
		}
	}

	@After
	public void stopServers() {
		ftp.stop();
		http.stop(0);
		// Undoes the time zone set by the playback test.
		TimeZone.setDefault(null);
		// The player is static on TrackAdapter and outlives the activity, so each test starts
		// without one.
		if (TrackAdapter.mediaPlayer != null) {
			TrackAdapter.mediaPlayer.release();
			TrackAdapter.mediaPlayer = null;
		}
	}

	@Test
	public void bookListShowsFoldersAndOpensTrackList() throws Exception {
		ListView list = shownList(Robolectric.setupActivity(MainActivity.class));

		assertEquals(2, list.getAdapter().getCount());
		assertTrue(row(list, "2 Mose") instanceof TextView);
		Intent next = openBook(list);
		assertEquals(TrackList.class.getName(), next.getComponent().getClassName());
		assertEquals("1 Mose", next.getStringExtra("item"));
	}

	@Test
	public void trackListLinksEachFileOverHttp() throws Exception {
		ListView list = trackList();

		assertEquals(2, list.getAdapter().getCount());
		TrackData track = item(list, TWO);
		assertEquals(LINK + "Kapitel%202.mp3", track.getLinkTrack());
	}

	@Test
	public void playPausesResumesAndResetsTheOtherRow() throws Exception {
		// A zone with a half-hour offset, so the 04:05 check would catch a duration formatted with
		// the zone's offset added.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		ListView list = trackList();
		TrackData first = item(list, ONE);

		play(list, ONE);
		// 245000 ms is 245 s, shown as 04:05, and the bar counts in seconds.
		assertEquals("04:05", ((TextView) row(list, ONE).findViewById(R.id.timeEnd)).getText().toString());
		assertEquals(245, ((SeekBar) row(list, ONE).findViewById(R.id.sbProgress)).getMax());
		assertTrue(TrackAdapter.mediaPlayer.isPlaying());

		// A second tap on the same row pauses and a third resumes.
		play(list, ONE);
		assertFalse(TrackAdapter.mediaPlayer.isPlaying());
		play(list, ONE);
		assertTrue(TrackAdapter.mediaPlayer.isPlaying());

		// Playing another row stops the first and clears its first-start flag, so its next tap
		// prepares it again.
		play(list, TWO);
		assertFalse(first.isStatus());
		assertFalse(first.isFirstStart());
		assertEquals(245000, item(list, TWO).getDuration());

		// A link that can't be opened leaves both rows stopped and no player to query.
		ShadowMediaPlayer.addException(DataSource.toDataSource(first.getLinkTrack()), new IOException());
		// With the link now failing, the tap leaves no row playing; idling 2 s runs any delayed
		// main-looper work before the checks.
		play(list, ONE);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(first.isStatus());
		assertFalse(item(list, TWO).isStatus());
		play(list, TWO);
		assertTrue(TrackAdapter.mediaPlayer.isPlaying());
	}

	@Test
	public void seekBarFollowsPlaybackAndMovesThePlayer() throws Exception {
		ListView list = trackList();
		play(list, ONE);
		// After 3500 ms the bar shows whole seconds: 3.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));

		SeekBar bar = row(list, ONE).findViewById(R.id.sbProgress);
		assertEquals(3, bar.getProgress());
		assertEquals("00:03", ((TextView) row(list, ONE).findViewById(R.id.timeStart)).getText().toString());

		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		bar.setProgress(83);
		// A user drag: the bar moves, then the listener hears a change from the user and the
		// release.
		drag.onProgressChanged(bar, 83, true);
		drag.onStopTrackingTouch(bar);
		SeekBar other = row(list, TWO).findViewById(R.id.sbProgress);
		// Releasing the bar of a row that isn't playing must not move the player.
		shadowOf(other).getOnSeekBarChangeListener().onStopTrackingTouch(other);
		shadowOf(getMainLooper()).idle();
		// 83 s reads as 01:23.
		assertEquals("01:23", ((TextView) row(list, ONE).findViewById(R.id.timeStart)).getText().toString());
		assertEquals(83, TrackAdapter.mediaPlayer.getCurrentPosition() / 1000);

		// A scroll hands each row's view to the other track; the updater and the bars keep to their own.
		TrackData first = item(list, ONE), second = item(list, TWO);
		View one = row(list, ONE), two = row(list, TWO);
		// Each row's view is passed as the other's convertView, as a scroll would recycle them.
		list.getAdapter().getView(list.getPositionForView(one), two, list);
		list.getAdapter().getView(list.getPositionForView(two), one, list);
		((TrackAdapter) list.getAdapter()).mRunnable.run();
		assertEquals(0, second.getTime());
		assertEquals(83, first.getTime());
	}

	@Test
	public void downloadSavesTheTrackOrSaysItFailed() throws Exception {
		ListView list = trackList();
		// The same path DialogDownload writes to.
		File saved = new File(Environment.getExternalStorageDirectory() + Constant.PATH, ONE);

		row(list, ONE).findViewById(R.id.btnDowload).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Saved to " + saved, ShadowToast.getTextOfLatestToast());
		assertEquals("ID3 track bytes", new String(Files.readAllBytes(saved.toPath())));

		row(list, TWO).findViewById(R.id.btnDowload).performClick();
		// The earlier toast is still set, so the wait needs the newer failure text.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Download failed"));
		// The 404 fails before the output file is opened, so no file is left.
		assertFalse(new File(saved.getParentFile(), TWO).exists());
	}

	private ListView trackList() throws Exception {
		Intent next = openBook(shownList(Robolectric.setupActivity(MainActivity.class)));
		// The intent is passed to buildActivity, so getIntent() holds the "item" extra.
		return shownList(Robolectric.buildActivity(TrackList.class, next).setup().get());
	}

	private Intent openBook(ListView list) {
		row(list, "1 Mose").performClick();
		// The shadow records the intent instead of launching the activity.
		return shadowOf((MainActivity) list.getContext()).getNextStartedActivity();
	}

	/** Taps a row's play button; the prepared player reports through the main looper. */
	private void play(ListView list, String name) {
		row(list, name).findViewById(R.id.play).performClick();
		// Idling runs the player's callbacks posted to the main looper.
		shadowOf(getMainLooper()).idle();
	}

	private View row(ListView list, String name) {
		// The ListView builds its rows first, so the text search finds them.
		shadowOf(list).populateItems();
		return shadowOf(list).findItemContainingText(name);
	}

	private TrackData item(ListView list, String name) {
		return (TrackData) list.getItemAtPosition(list.getPositionForView(row(list, name)));
	}

	private ListView shownList(MainActivity activity) throws Exception {
		// The adapter is set only once the FTP thread's rows reach the main thread.
		waitFor(() -> activity.list.getAdapter() != null);
		return activity.list;
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 500 polls 10 ms apart, about 5 s; each idle lets posted work run, and the final
		// assert fails if the condition never held.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.call());
	}
}
