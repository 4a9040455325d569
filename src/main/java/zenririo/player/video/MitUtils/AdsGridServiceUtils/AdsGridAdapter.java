/*
 * Binds AdItem entries to grid cells, showing each item's name and its icon loaded through the
 * shared Volley ImageLoader. A row is inflated once and then reused through a ViewHolder kept in
 * its tag, so findViewById runs only for new rows.
 */
package zenririo.player.video.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import zenririo.player.video.R;

public class AdsGridAdapter extends ArrayAdapter<AdItem> {


  Context context;
  ArrayList<AdItem> items = new ArrayList<AdItem>();
  private int layoutResId;

  /**
   * The context must be an Activity, because getView casts it to get a LayoutInflater. The same
   * list is handed to ArrayAdapter, so the item count follows that list's size.
   */
  public AdsGridAdapter(Context context, int layoutResourceId, ArrayList<AdItem> items) {
    super(context, layoutResourceId, items);
    this.layoutResId = layoutResourceId;
    this.context = context;
    this.items = items;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    ViewHolder holder = null;

    if (row == null) {
      LayoutInflater inflater = ((Activity) context).getLayoutInflater();
      row = inflater.inflate(layoutResId, parent, false);
      holder = new ViewHolder();
      holder.iconView = (NetworkImageView) row.findViewById(R.id.appicon);
      holder.nameView = (TextView) row.findViewById(R.id.txt_grid_appname);
      // The selected state lets the name scroll when the layout gives it marquee ellipsizing.
      holder.nameView.setSelected(true);
      row.setTag(holder);
    } else {
      holder = (ViewHolder) row.getTag();
    }

    AdItem item = items.get(position);
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    Log.e("TAG", "url" + item.getIcon());
    // A recycled row switches its NetworkImageView to the new URL; icons already fetched come from
    // the BitmapLruCache behind AppController's loader.
    holder.iconView.setImageUrl(item.getIcon(), imageLoader);
    holder.nameView.setText(item.getName());
    return row;
  }

  private class ViewHolder {

    TextView nameView;
    NetworkImageView iconView;
  }
}
