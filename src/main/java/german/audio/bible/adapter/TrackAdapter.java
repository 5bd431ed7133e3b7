/*
 * Shows a list of tracks, each row with a play/stop button, elapsed and total time, a progress bar
 * and a download button, and plays them one at a time through one static MediaPlayer. A play tap
 * calls MusicStart, which builds a new player only when the row's track is not the one already
 * loaded (firstStart false), resets the row loaded before, and records the new row in
 * currentPosition and posPlay. Later taps on the loaded track only resume it. onPrepared starts
 * playback and stores the real duration. A handler then ticks every second, copying the playback
 * second into the item and redrawing. In TrackData, duration is in milliseconds and time in
 * seconds.
 */
package german.audio.bible.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import german.audio.bible.DialogDownload;
import german.audio.bible.R;
import german.audio.bible.constants.Constant;
import german.audio.bible.data.TrackData;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class TrackAdapter extends ArrayAdapter<TrackData> implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	/**
	 * The handler and runnable of the one-second tick loop; both are replaced on each play tap
	 * after the old callbacks are removed.
	 */
	public Handler mHandler;
	public Runnable mRunnable;
	/**
	 * Static, so every adapter instance shares one player; releaseMP sets it to null.
	 */
	public static MediaPlayer mediaPlayer;
	private AudioManager am;
	public ListView list;
	private List<TrackData> items;
	private Activity context;
	/**
	 * Index of the row whose track is loaded in the player, starting at row 0.
	 */
	private int currentPosition = 0;
	/**
	 * Static copy of currentPosition, set alongside it in MusicStart.
	 */
	public static int posPlay = 0;

	private SimpleDateFormat fmtOut;

	public TrackAdapter(Activity context, List<TrackData> items) {
		super(context, R.layout.directitem, items);
		this.items = items;
		this.context = context;
		am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// For example, a duration of 754000 ms prints as "12:34"; only minutes and seconds are
		// shown, so a length of an hour or more wraps.
		fmtOut = new SimpleDateFormat("mm:ss");
		// Formats lengths of time, not clock times, so no zone offset may shift the minutes.
		fmtOut.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		ViewHolder holder;

		if (rowView == null) {

			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.track, null, true);
			holder = new ViewHolder();
			holder.name = rowView.findViewById(R.id.trackName);
			holder.play = rowView.findViewById(R.id.play);
			holder.timeEnd = rowView.findViewById(R.id.timeEnd);
			holder.timeStart = rowView.findViewById(R.id.timeStart);
			holder.sbProgress = rowView.findViewById(R.id.sbProgress);
			holder.btnDowload = rowView.findViewById(R.id.btnDowload);
			rowView.setTag(holder);
		} else {

			holder = (ViewHolder) rowView.getTag();
		}

		// Final so the click and seek listeners below can capture this row's track.
		final TrackData item = getItem(position);

		holder.timeEnd.setText(fmtOut.format(item.getDuration()));
		
		holder.btnDowload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				new DialogDownload(context, item.getLinkTrack(), item.getName()).show();
				
				

			}
		});
		
		holder.play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// status false means the row currently shows the start button, so this tap starts
				// playback.
				if (item.isStatus() == false) {

					holder.play
							.setBackgroundResource(R.drawable.btn_stop_button);
					item.setStatus(true);

					MusicStart(item.getLinkTrack(), position);

					if (mHandler != null) {
						mHandler.removeCallbacks(mRunnable);
					}

					mHandler = new Handler();

					// Stores the playback position in this row's track every second and redraws the
					// rows, as a scroll may have handed this row's view to another track.
					mRunnable = new Runnable() {
						@Override
						public void run() {

							if (mediaPlayer != null) {
								

								int mCurrentPosition = mediaPlayer
										.getCurrentPosition() / 1000;

								item.setTime(mCurrentPosition);
								notifyDataSetChanged();

							}

							// Reposts itself, so the loop keeps running until the next play tap
							// removes it.
							mHandler.postDelayed(this, 1000);
						}
					};
					mHandler.postDelayed(mRunnable, 1000);
				} else {
				
					holder.play
							.setBackgroundResource(R.drawable.btn_start_button);

					MusicStop();
					item.setStatus(false);
				}
			}
		});

		if (item.isStatus() == true) {
			holder.play.setBackgroundResource(R.drawable.btn_stop_button);
		} else {
			holder.play.setBackgroundResource(R.drawable.btn_start_button);
		}

		holder.name.setText(item.getName());
		
		// time is in seconds and the formatter takes milliseconds; for example, 75 prints as
		// "01:15".
		holder.timeStart.setText(fmtOut.format(item.getTime() * 1000));

		
		  // The bar counts seconds, so a 754000 ms duration gives a max of 754 and progress is the
		  // stored second.
		  holder.sbProgress.setMax((int)(item.getDuration()/1000));
		  holder.sbProgress.setProgress((int)item.getTime());

		Log.d(Constant.TAG, "pos = "+ position + "    time" + item.getTime() );
			
		holder.sbProgress.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(mediaPlayer != null && item.isFirstStart()){
					// Seeks the player only for its own track and only when the drag ends,
					// converting the bar's seconds back to milliseconds.
					mediaPlayer.seekTo(seekBar.getProgress() * 1000);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
					holder.timeStart.setText(fmtOut.format(seekBar.getProgress() * 1000));
					// Stores a drag so a rebound row shows the same time; a rebind's own change
					// belongs to the track now shown, not to this item.
					if (fromUser) {
						item.setTime(seekBar.getProgress());
					}
				
			}
		});
		
		return rowView;
	}

	public void MusicStart(String music, int position) {

		// firstStart true means this row's track is already loaded, so it is only resumed and not
		// rebuilt.
		if (items.get(position).isFirstStart() == false) {
			releaseMP();

			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(music);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnPreparedListener(this);
				// prepare() is synchronous, but onPrepared comes later through the looper, after
				// the bookkeeping below.
				mediaPlayer.prepare();

				// The row loaded before loses its player here, so it is set to stopped, unloaded
				// and back to 0 seconds.
				if (currentPosition != position) {
					items.get(currentPosition).setStatus(false);
					items.get(currentPosition).setFirstStart(false);
					items.get(currentPosition).setTime(0);

				}

				currentPosition = position;
				posPlay = position;
				// Marks this row as the loaded one, which also enables seeking from its bar.
				items.get(currentPosition).setFirstStart(true);
				
				notifyDataSetChanged();

			} catch (IOException e) {
				e.printStackTrace();
				// The link could not be opened: the failed player is dropped, and this row and the
				// old one, whose player was released above, show as stopped.
				releaseMP();
				items.get(position).setStatus(false);
				items.get(currentPosition).setStatus(false);
				items.get(currentPosition).setFirstStart(false);
				notifyDataSetChanged();
			}

		} else {

			if (mediaPlayer.isPlaying() == false) {

				mediaPlayer.start();

			}

		}

	}

	public void MusicStop() {

		// Pauses rather than releases, so the position and firstStart survive and the next play
		// tap resumes.
		if (mediaPlayer != null && mediaPlayer.isPlaying() == true) {
			mediaPlayer.pause();

		}
	}

	/**
	 * Nulling the field lets the tick loop's null check skip the released player and makes
	 * MusicStart build a new one.
	 */
	private void releaseMP() {
		if (mediaPlayer != null) {
			try {

				mediaPlayer.release();
				mediaPlayer = null;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	/**
	 * Starts playback and stores the player's duration in milliseconds on the currentPosition row,
	 * which MusicStart has set by the time this runs; the redraw then shows the total time and the
	 * bar's max.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {

		try {
			mp.start();
			items.get(currentPosition).setDuration(mediaPlayer.getDuration());
			notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();

		}

		mp.start();

	}

	public class ViewHolder {

		public TextView name;
		public TextView timeStart;
		public TextView timeEnd;
		public Button play;
		public SeekBar sbProgress;
		public Button btnDowload;
	}

}
