/*
 * Shows the videos of one MediaStore bucket, named by the "name" extra, as a grid of thumbnails
 * with file names and durations, plus a banner ad loaded when a network is available.
 * LoadVideosTask fills videoList in the background, then the adapter is built and bound on the
 * main thread. A long press opens a contextual action mode; while it is open, taps add or remove
 * videos in selectedItems, and the mode can share the selection or, after confirmation, delete the
 * files. Each action sets refreshNeeded before finishing the mode, and onDestroyActionMode uses it
 * to choose between just clearing the selection and running the delete progress that removes the
 * items from the grid. A plain tap opens MainActivity with the path, position and whole list.
 */
package zenririo.player.video.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import zenririo.player.video.R;
import zenririo.player.video.util.ActivityHelper;
import zenririo.player.video.util.ActivityTransitions;
import zenririo.player.video.util.SortComparator;
import zenririo.player.video.util.UriPathResolver;
import zenririo.player.video.util.VideoInfoFactory;

public class VideosGridView extends AppCompatActivity {
   /**
    * One map per video from VideoInfoFactory, read here by the "path" key; refilled by each
    * LoadVideosTask and sorted by "timestamp", descending.
    */
   private final ArrayList<HashMap<String, String>> videoList = new ArrayList<>();
   private Activity activity;
   private VideoGridAdapter adapter;
   /**
    * Becomes the same list object as videoList once the adapter is built; the adapter counts from
    * this list while clicks and titles index videoList, so the two must stay one list.
    */
   private ArrayList<HashMap<String, String>> currentList;
   private GridView gridView;
   /**
    * Holds the selected map objects themselves; it is replaced with a new empty list by the
    * adapter constructor, when the action mode ends with refreshNeeded set, and after a deletion.
    */
   private ArrayList<HashMap<String, String>> selectedItems;
   /**
    * True from the first long press until the action mode ends; it switches row clicks from
    * playing to selecting and hides the play icons.
    */
   private boolean selectionMode = false;
   private MenuItem deleteMenuItem;
   private Menu optionsMenu;
   private ActionMode actionMode;
   /**
    * Shares or deletes the selection; each action sets refreshNeeded before finishing the mode,
    * which decides what onDestroyActionMode does next.
    */
   private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
       @Override
       public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {

           switch (item.getItemId()) {
               case R.id.action_share:

                   final ArrayList<Uri> list = new ArrayList<>();

                   // Before Lollipop plain file URIs are shared; from Lollipop on each path goes
                   // through FileProvider under the authority package name plus ".provider", which
                   // has to match the provider the app declares.
                   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                       for (int i = 0; i < selectedItems.size(); i++) {
                           list.add(
                                   Uri.fromFile(
                                           new File(
                                                   String.valueOf(
                                                           selectedItems.get(i).get("path")))));
                       }
                   } else {
                       for (int i = 0; i < selectedItems.size(); i++) {

                           list.add(
                                   FileProvider.getUriForFile(
                                           VideosGridView.this,
                                           getApplicationContext().getPackageName() + ".provider",
                                           new File(
                                                   String.valueOf(
                                                           selectedItems.get(i).get("path")))));
                       }
                   }

                   final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                   intent.setType("video/*");
                   intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
                   VideosGridView.this.startActivity(
                           Intent.createChooser(intent, "Share via"));

                   // true makes onDestroyActionMode only clear the selection, leaving files and
                   // grid untouched.
                   refreshNeeded = true;
                   actionMode.finish();
                   return true;

               case R.id.action_delete:

                   final AlertDialog.Builder deleteBuilder =
                           new AlertDialog.Builder(VideosGridView.this);
                   // With three items selected this reads "Do you want to delete these 3 items?".
                   deleteBuilder.setMessage(
                           selectedItems.size() == 1
                                   ? "Do you want to delete this item?"
                                   : "Do you want to delete these " + selectedItems.size() + " items?");
                   // Dismissing the dialog by back or an outside tap runs neither button, so the
                   // action mode and the selection stay as they were.
                   deleteBuilder.setCancelable(true);

                   deleteBuilder.setNegativeButton(
                           "NO",
                           new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int which) {

                                   dialog.cancel();
                                   refreshNeeded = true;
                                   actionMode.finish();
                               }
                           });

                   deleteBuilder.setPositiveButton(
                           "YES",
                           new DialogInterface.OnClickListener() {
                               public void onClick(final DialogInterface dialog, final int which) {

                                   // Files no longer on disk are skipped. For each remaining path
                                   // the media scanner reports its content URI, and the row is
                                   // deleted through the content resolver in that callback, so
                                   // deletions can finish after this loop has returned.
                                   for (int i = 0; i < selectedItems.size(); i++) {
                                       final String filePath = String.valueOf(selectedItems.get(i).get("path"));
                                       if (new File(filePath).exists()) {

                                           MediaScannerConnection.scanFile(
                                                   getApplicationContext(),
                                                   new String[]{filePath},
                                                   null,
                                                   new MediaScannerConnection.OnScanCompletedListener() {

                                                       @Override
                                                       public void onScanCompleted(
                                                               final String str, final Uri uri) {

                                                           if (uri != null) {
                                                               getApplicationContext()
                                                                       .getContentResolver()
                                                                       .delete(uri, null, null);
                                                           }
                                                       }
                                                   });
                                       }
                                   }
                                   // false sends onDestroyActionMode to deleteSelectedFiles, which
                                   // shows progress and then removes the entries from the grid.
                                   refreshNeeded = false;
                                   dialog.dismiss();
                                   actionMode.finish();
                               }
                           });

                   final Dialog dialog = deleteBuilder.create();

                   if (dialog.getWindow() != null) {
                       // Darkens the screen behind the dialog to 80 percent.
                       dialog.getWindow().setDimAmount(0.8f);
                   }
                   dialog.show();
                   return true;

               default:
                   return false;
           }
      }

       @Override
       public boolean onCreateActionMode(final ActionMode actionMode, final Menu menu) {
           actionMode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
           // Kept so hideDeleteItem and showDeleteItem can reach this mode's delete item; it is
           // only set once an action mode has been created.
           optionsMenu = menu;
           return true;
       }

       @Override
       public void onDestroyActionMode(final ActionMode actionMode) {
           // Cleared first so the next long press starts a new mode.
           VideosGridView.this.actionMode = null;
           if (refreshNeeded) {
               selectionMode = false;
               selectedItems = new ArrayList<>();
               adapter.notifyDataSetChanged();
           } else {

               deleteSelectedFiles();
           }
       }

       @Override
       public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {

           // false reports that the menu was not changed.
           return false;
       }
   };
   /**
    * Set from the "name" extra in onCreate; it is the bucket name matched by the video query.
    */
   private String folderName = "";
   private ActivityHelper activityHelper;
   /**
    * Created with the activity on the main thread, so the delete progress runnable runs there and
    * may touch views.
    */
   private final Handler handler = new Handler();
   /**
    * Defaults to true so that ending the mode without a delete only resets the selection;
    * clearSelection sets it back after a deletion.
    */
   private boolean refreshNeeded = true;
   private Runnable deleteProgressRunnable;

   AdView adView;

   @Override
   public void onBackPressed() {
      // The result is set first: the base handling finishes the activity, which sends it.
      setResult(RESULT_OK);
      super.onBackPressed();
      // The activity is then finished and the exit animation from ActivityTransitions is applied.
      finish();
      ActivityTransitions.animateExit(this);
   }

   @Override
   protected void onCreate(final Bundle savedInstanceState) {

      activityHelper = new ActivityHelper(this);
      // Runs before super.onCreate and setContentView, so whatever it sets applies before the
      // layout is inflated.
      activityHelper.initActivity(this);

      super.onCreate(savedInstanceState);

      this.setContentView(R.layout.videos_grid);

      // A missing extra leaves this null; the query then passes String.valueOf of it, the text
      // "null", as the bucket name.
      folderName = this.getIntent().getStringExtra("name");
      this.setTitle(folderName);

      final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
      setSupportActionBar(toolbar);

      gridView = (GridView) findViewById(R.id.galleryGridView);

      // The adapter exists only after this task's onPostExecute, so grid and selection code relies
      // on loading having finished.
      new LoadVideosTask().execute();

      adView = (AdView) findViewById(R.id.adView);

      // The banner is requested only with a connection; the listener below just logs load success
      // and failure.
      if (isNetworkAvailable()) {
         final AdRequest adRequest = new AdRequest.Builder().build();

         adView.loadAd(adRequest);
      }
      adView.setAdListener(new AdListener() {

         @Override
         public void onAdClosed() {
         }

         @Override
         public void onAdFailedToLoad(int loadAdError) {
            Log.e("TAG", "onAdFailedToLoad: fail");
         }

         @Override
         public void onAdLeftApplication() {
         }

         @Override
         public void onAdLoaded() {
            Log.e("TAG", "onAdLoaded: loaded");
         }

         @Override
         public void onAdOpened() {
         }
      });
   }

   /**
    * Splits milliseconds into hours, minutes left after whole hours and seconds left after whole
    * minutes. 3,725,000 ms gives 1 hour, 62 minutes and 3725 seconds, printed "01:02:05"; 125,000
    * ms has no hours and prints "02:05". The update flag and the empty %s argument do not change
    * the text.
    */
   public String formatDuration(final long duration, final boolean update) {
      final long hours = TimeUnit.MILLISECONDS.toHours(duration);
      final long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
      final long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);

      if (hours > 0) {
         return String.format(
                 Locale.getDefault(),
                 "%s%02d:%02d:%02d",
                 "",
                 hours,
                 minutes - TimeUnit.HOURS.toMinutes(hours),
                 seconds - TimeUnit.MINUTES.toSeconds(minutes));
      }
      return String.format(
              Locale.getDefault(),
              "%s%02d:%02d",
              "",
              minutes,
              seconds - TimeUnit.MINUTES.toSeconds(minutes));

   }


   public boolean isNetworkAvailable() {

      ConnectivityManager connectivityManager
              = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      // Counts a network that is still connecting as available; no active network gives false.
      return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
   }

   // Adds or removes the item from the selection and updates the action mode title
   private void toggleSelection(final int position) {
      // Acts only while an action mode is open. Two selections give the title "2  items", one
      // gives "1  item", and removing the last one finishes the mode, which then just resets the
      // selection.
      if (actionMode != null) {
         if (selectedItems.contains(videoList.get(position))) {
            selectedItems.remove(videoList.get(position));
         } else {
            selectedItems.add(videoList.get(position));
         }

         if (selectedItems.size() > 1) {
            actionMode.setTitle(selectedItems.size() + "  items");
         } else if (selectedItems.size() == 1) {
            actionMode.setTitle(selectedItems.size() + "  item");
         } else if (selectedItems.size() == 0) {
            actionMode.finish();
         }
         currentList = videoList;
      }
   }

   /**
    * Removes each selected map from videoList, which is also the adapter's list, leaves selection
    * mode and redraws. refreshNeeded is set back to true so a later action mode defaults to only
    * clearing.
    */
   private void clearSelection() {
      for (int i = 0; i < selectedItems.size(); i++) {
         videoList.remove(selectedItems.get(i));
         currentList = videoList;
      }

      selectionMode = false;
      selectedItems = new ArrayList<>();
      adapter.notifyDataSetChanged();
      refreshNeeded = true;
   }

   /**
    * Shows a horizontal progress bar that advances one step every 500 ms, independent of the
    * scanner callbacks. With three items the runs at 0, 500 and 1000 ms bring it to 3, and the run
    * at 1500 ms dismisses it and calls clearSelection. Cancelling is disabled so the list cannot
    * change while it counts.
    */
   private void deleteSelectedFiles() {

      final ProgressDialog progress = new ProgressDialog(VideosGridView.this);
      progress.setMax(selectedItems.size());
      progress.setMessage("Deleting...");
      progress.setCancelable(false);
      progress.setCanceledOnTouchOutside(false);
      progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progress.setProgress(0);
      progress.show();

      deleteProgressRunnable =
              new Runnable() {
                 public void run() {
                    if (progress.getProgress() == progress.getMax()) {
                       handler.removeCallbacks(this);

                       progress.dismiss();
                       clearSelection();

                    } else {
                       progress.incrementProgressBy(1);

                       handler.postDelayed(this, 500);
                    }
                 }
              };

      handler.postDelayed(deleteProgressRunnable, 0);
   }


   private void hideDeleteItem() {
      // Requires optionsMenu, so it is only called after the action mode has been started.
      deleteMenuItem = optionsMenu.findItem(R.id.action_delete);
      deleteMenuItem.setVisible(false);
   }

   private void showDeleteItem() {
      deleteMenuItem = optionsMenu.findItem(R.id.action_delete);
      deleteMenuItem.setVisible(true);
   }


   @Override
   protected void onDestroy() {
      // The result is set before the base handling so the calling activity still receives
      // RESULT_OK.
      setResult(RESULT_OK);
      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(final MenuItem item) {
      // The toolbar's home arrow goes through onBackPressed, so it gets the same result and exit
      // animation.
      if (item.getItemId() == android.R.id.home) {
         onBackPressed();
      }
      return super.onOptionsItemSelected(item);
   }

   /**
    * Queries the bucket named folderName for path, modification date and size, fills videoList in
    * the background and builds the adapter on the main thread.
    */
   private class LoadVideosTask extends AsyncTask<String, Void, String> {
      @Override
      protected String doInBackground(final String... args) {

         final Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

         final String[] projection = new String[]{
                 MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.SIZE,
         };

         final Cursor cursor =
                 getContentResolver()
                         .query(
                                 uri,
                                 projection,
                                 MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?",
                                 new String[]{String.valueOf(folderName)},
                                 null);

         while (cursor != null && cursor.moveToNext()) {

            final String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            final String dateModified =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));

            final String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
            // Rows missing a path, date or size are dropped. Files of 20,480 bytes or less are
            // also left out, while a size that fails to parse as a long is kept.
            if (size != null && path != null && dateModified != null) {
               try {
                  if (Long.parseLong(size) > 20480) {
                     videoList.add(VideoInfoFactory.create(null, path, dateModified, null, size));
                  }
               } catch (final Exception e) {
                  videoList.add(VideoInfoFactory.create(null, path, dateModified, null, size));
               }
            }
         }

         if (cursor != null) {
            cursor.close();
         }

         // Sorted with SortComparator on the "timestamp" key, descending, before the grid is first
         // drawn.
         Collections.sort(videoList, new SortComparator("timestamp", "dsc"));
         return "";
      }

      @Override
      protected void onPostExecute(final String result) {
         // The adapter constructor does not keep the selected list passed here; it starts
         // selectedItems empty.
         adapter = new VideoGridAdapter(VideosGridView.this, videoList, selectedItems);
         gridView.setAdapter(adapter);
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         // Runs on the main thread before the background query, so a reload never appends to an
         // old list.
         videoList.clear();
      }
   }

   private class VideoGridAdapter extends BaseAdapter {
      private String playPath;
      private Uri playUri;

      VideoGridAdapter(
              final Activity hostActivity,
              final ArrayList<HashMap<String, String>> list,
              final ArrayList<HashMap<String, String>> selected) {
         // Sets the outer activity's fields rather than its own, so currentList and selectedItems
         // are shared with the activity's selection code.
         activity = hostActivity;
         currentList = list;
         selectedItems = new ArrayList<>();
      }

      public int getCount() {
         return currentList.size();
      }

      /**
       * Returns the position itself rather than the map; callers needing the video index
       * currentList or videoList.
       */
      public Object getItem(final int position) {
         return position;
      }

      public long getItemId(final int position) {
         return position;
      }

      public View getView(final int position, View convertView, final ViewGroup parent) {
         final ViewHolder holder;

         // Views are found only when a row view is first inflated; recycled views reuse the
         // holder, and every row gets its own title and duration below.
         if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(activity).inflate(R.layout.videos_grid_row, parent, false);
            holder.selectedOverlay = (RelativeLayout) convertView.findViewById(R.id.selected_view);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.galleryImage);
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.gallery_title);
            holder.durationView = (TextView) convertView.findViewById(R.id.video_duration_txt);

            holder.titleView.setSelected(true);

            convertView.setTag(holder);
         } else {
            holder = (ViewHolder) convertView.getTag();
         }

         // The row path comes from videoList. When it is null the path falls back to the
         // "FloatVidPath" extra, then to the data Uri of a VIEW intent resolved by
         // UriPathResolver, and finally to that Uri's raw path.
         String path = videoList.get(position).get("path");
         final String floatingVideoPath = getIntent().getStringExtra("FloatVidPath");

         if (path == null) {
            if (floatingVideoPath != null) {
               // Open Floating Video
               playPath = floatingVideoPath;
            } else {
               if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {

               // Opened through a VIEW intent
               playUri = getIntent().getData();

               if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                     playPath = UriPathResolver.getPathPreKitKat(getApplicationContext(), playUri);}
               else{
                     playPath = UriPathResolver.getPath(getApplicationContext(), playUri);}
               }
               // Fall back to the raw Uri path
               if (playPath == null) playPath = playUri.getPath();
            }
         } else playPath = path;

         //Show video Duration
         final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         long duration = 0;
         try {
            retriever.setDataSource(getApplicationContext(), Uri.fromFile(new File(playPath)));

            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
         } catch (final Exception e) {
            // A file that can't be read or has no duration shows 00:00.
            e.printStackTrace();
         }

         try {
            retriever.release();
         } catch (final Exception e) {
            e.printStackTrace();
         }

         // The title is the file name only, e.g. "clip.mp4" for a path ending in that name.
         holder.titleView.setText(new File(playPath).getName());
         holder.durationView.setText(formatDuration(duration, true));

         holder.thumbnail.setId(position);
         // Three states: a selected row in selection mode shows the overlay, any other row in
         // selection mode shows neither marker, and outside selection mode the play icon shows.
         if (selectionMode && selectedItems.contains(currentList.get(position))) {
            holder.videoIcon.setVisibility(View.GONE);
            holder.selectedOverlay.setVisibility(View.VISIBLE);
         } else if (selectionMode) {
            holder.selectedOverlay.setVisibility(View.GONE);
            holder.videoIcon.setVisibility(View.GONE);
         } else {
            holder.selectedOverlay.setVisibility(View.GONE);
            holder.videoIcon.setVisibility(View.VISIBLE);
         }

         // Glide decodes the thumbnail from the video file and shows the nophotos drawable until
         // it is ready.
         Glide
                 .with(activity)
                 .load(new File(currentList.get(position).get("path")))
                 .placeholder(R.drawable.nophotos)
                 .into(holder.thumbnail);

         // The first long press vibrates for 100 ms, enters selection mode and starts the action
         // mode, which must exist before the delete item can be changed and before toggleSelection
         // does anything.
         holder.thumbnail.setOnLongClickListener(
                 new View.OnLongClickListener() {

                    public boolean onLongClick(final View v) {
                       if (!selectionMode) {

                          final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                          if (vibrator != null) {
                             vibrator.vibrate(100);
                          }

                          selectionMode = true;

                          if (actionMode == null) {
                             actionMode = startActionMode(actionModeCallback);
                          }
                       }
                       adapter.notifyDataSetChanged();

                       // From KitKat on, the delete action is shown only when the pressed video's
                       // path contains "/storage/emulated/"; other paths hide it.
                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                          if (!currentList.get(position).get("path").contains("/storage/emulated/")) {
                             hideDeleteItem();
                          } else {
                             showDeleteItem();
                          }
                       } else {
                          showDeleteItem();
                       }

                       toggleSelection(position);
                       return true;
                    }
                 });
         holder.thumbnail.setOnClickListener(
                 new View.OnClickListener() {

                    public void onClick(final View v) {
                       // In selection mode a tap toggles the video and redraws the grid; otherwise
                       // it opens the player.
                       if (selectionMode) {
                          toggleSelection(position);

                          adapter.notifyDataSetChanged();

                       } else {

                          // The player receives the tapped path, its position and the whole list,
                          // which goes into the intent as a Serializable.
                          final Intent intent = new Intent(VideosGridView.this, MainActivity.class);
                          intent.putExtra("path", videoList.get(position).get("path"));
                          intent.putExtra("position", position);
                          intent.putExtra("pathList", videoList);
                          startActivity(intent);
                       }
                    }
                 });
         return convertView;
      }

      /**
       * Caches the row's views in the row's tag so recycled rows skip the findViewById lookups.
       */
      class ViewHolder {
         RelativeLayout selectedOverlay;
         ImageView thumbnail;
         ImageView videoIcon;
         TextView titleView;
         TextView durationView;
      }
   }

}
