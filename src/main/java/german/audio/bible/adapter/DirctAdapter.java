/*
 * Binds a list of DirctData entries to rows of the directitem layout, each showing the entry's
 * name. Tapping a name starts the TrackList activity with that name in the "item" extra. Rows are
 * recycled through a ViewHolder kept in the view's tag, so inflation and view lookup happen only
 * for new rows.
 */
package german.audio.bible.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import german.audio.bible.R;
import german.audio.bible.TrackList;
import german.audio.bible.data.DirctData;

import java.util.List;

public class DirctAdapter extends ArrayAdapter<DirctData> {
	public ListView list;
	private List<DirctData> items;
	private Activity context;

	

	public DirctAdapter(Activity context, List<DirctData> items) {
		super(context, R.layout.directitem, items);
		this.items = items;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		ViewHolder holder;

		if (rowView == null) {
			
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.directitem, null, true);
			holder = new ViewHolder();
			holder.name = rowView.findViewById(R.id.directName);
			rowView.setTag(holder);
		} else {
			
			holder = (ViewHolder) rowView.getTag();
		}
		final DirctData item = getItem(position);
		// The listener is replaced on every bind, not only at inflation, because a recycled row
		// must open the entry now at this position rather than the one it showed before.
		holder.name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.v("LOG_TAG", item.getName());

				Intent intent = new Intent(context, TrackList.class);

				intent.putExtra("item", item.getName());
				context.startActivity(intent);

			}
		});

		holder.name.setText(item.getName());

		return rowView;
	}

	public class ViewHolder {
		public TextView name;
	}

}
