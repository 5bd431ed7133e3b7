/*
 * Streams the resource at link into a file named name under Constant.PATH on external storage, on
 * a worker thread that is started each time the dialog starts. Each chunk written advances the
 * horizontal bar, whose maximum comes from the reported content length. When the copy ends, or an
 * IOException stops it, a post to the main looper dismisses the dialog and toasts the saved path
 * or the error.
 */
package german.audio.bible;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import german.audio.bible.constants.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a track as the file name into the folder Constant.PATH of external storage, showing
 * its progress, then closes and says where the file is or that the download failed.
 */
public class DialogDownload extends ProgressDialog {

	private String link;
	private String name;

	public DialogDownload(Context context, String link, String name) {
		super(context);
		this.link = link;
		this.name = name;
		setTitle(name);
		setProgressStyle(STYLE_HORIZONTAL);
		// The dialog can't be dismissed by the user, so it stays up until the worker posts its
		// result.
		setCancelable(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		new Thread(new Runnable() {

			@Override
			public void run() {
				File file = new File(Environment.getExternalStorageDirectory() + Constant.PATH, name);
				String message;
				try {
					URLConnection connection = new URL(link).openConnection();
					// Progress is counted in bytes, the same unit as incrementProgressBy(count)
					// below.
					setMax(connection.getContentLength());
					InputStream in = connection.getInputStream();
					// Missing folders are made first, as FileOutputStream can't create them.
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						incrementProgressBy(count);
					}
					out.close();
					in.close();
					message = getContext().getString(R.string.download_done, file);
				} catch (IOException e) {
					// The failure text carries the exception's own message.
					message = getContext().getString(R.string.download_failed, e);
				}
				final String text = message;
				// dismiss and Toast must run on the main thread, which this handler posts to.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						dismiss();
						Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}
}
