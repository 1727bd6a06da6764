/*
 * RecyclerView adapter for the level grid, driven by a Cursor of level rows. Each row inside the
 * cursor is bound from a LevelRecord. That sets the lock, special and popup look, score progress
 * and medals. The thumbnail comes from assets, from a cached file, or from a download by
 * RemoteConfigManager.loadResources that ThumbnailCallback finishes. Positions beyond the cursor
 * become placeholder tiles, because at least 100 items are shown unless a filter is active. A
 * click on an unplayed special level goes through a one-time dialog and LevelLaunchTask's rewarded
 * ad; other level clicks go straight to the listener. swapCursor closes the old cursor and redraws
 * from the lowest dirty position, and the detached flag is read by AdReadyCallback.
 */
package app.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.game.common.util.Analytics;
import app.game.compare.ImageListFragment;
import app.progress.LevelRecord;
import app.main.RemoteConfigManager;
import app.util.Outline;
import com.quaravia.finddiff.game.MainActivity;
import com.quaravia.finddiff.game.view.ListMaskImageView;
import com.quaravia.finddiff.provider.Info;
import com.eitwze.find.the.differences.games.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class LevelAdapter extends RecyclerView.Adapter {
    public Cursor cursor;
    /**
     * Number of chapter 2 rows. It is subtracted from placeholder numbers and used in the
     * coming-soon test.
     */
    public int bonusCount = 0;

    public Context context;
    public final ImageListFragment.ImageListListener listener;
    public ImageListFragment levelSource;

    public int columns;

    public LevelAdapter(ImageListFragment fragment, Context ctx, Cursor cur, int cols, ImageListFragment.ImageListListener mylistener) {
        levelSource = fragment;
        cursor = cur;
        context = ctx;
        listener = mylistener;
        columns = cols;

        updateBonusCount();
    }

    public void updateBonusCount() {
        if (levelSource != null) {
            // Counts chapter 2 stages through the provider. It needs levelSource to be attached to
            // an activity.
            Cursor countCursor = levelSource.getActivity().getContentResolver().query(Info.stagesUri, new String[] { "_count"}, "chapter_id = ? ", new String[] { "2"}, null);
            // An empty result leaves the count at 0. The cursor is closed right after.
            bonusCount = (countCursor.moveToFirst() ? countCursor.getInt(0) : 0);
            countCursor.close();
        }
    }

    @Override
    public int getItemCount() {
        if(cursor == null) {
            return 0;
        }

        // When a filter is on and showAll is off, only real rows are shown. Otherwise the grid is
        // padded: 37 rows give 100 items, 63 of them placeholders.
        if (!ImageListFragment.showAll && (ImageListFragment.showScored || ImageListFragment.showCompleted || ImageListFragment.showInProgress)) {
            return cursor.getCount();
        }

        // Once the cursor has 100 or more rows, the count equals the cursor and no placeholders
        // are bound.
        return Math.max(cursor.getCount(), 100);
    }

    /**
     * Only read in the placeholder branch of onBindViewHolder, never assigned in this class.
     */
    public int completedCount;
    public int playedCount;

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new LevelViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_image, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final LevelViewHolder holder = (LevelViewHolder) viewHolder;
        int size = getItemCount();
        float alphaInterval = 240f;
        float bias = 180f;

        int maxRow = size / columns;
        int currentRow = position / columns;

        // Fades tiles by row. With 100 items and 4 columns, maxRow is 25, so row 0 gets 1 and row
        // 24 gets 0.04 before Outline.combine reshapes it.
        float alpha = (float) (maxRow - currentRow) / maxRow;
        alpha = Outline.combine(1f, alpha, alphaInterval, bias * alpha);

        final View view = holder.root;
        final int number = position + 1;
        int style = R.string.std_list_nr;

        // Reset state a recycled holder may carry from an earlier binding.
        holder.progressBar.setVisibility(View.GONE);
        holder.comingSoonText.setVisibility(View.GONE);
        // The tag -1 makes a ThumbnailCallback still running for a level this holder showed before
        // find a mismatch and leave the view alone.
        holder.image.setTag(R.id.tag1, -1);

        if(position < cursor.getCount()) {
            cursor.moveToPosition(position);

            final LevelRecord rec = new LevelRecord(cursor);
            // locked is true when rec.locked is 1. Such tiles show the locked background and
            // the lock container.
            boolean locked = rec.locked == 1;
            boolean special = rec.chapterId == 2;
            // An untouched special level is drawn like a locked tile while the activity's
            // musicEnabled is false.
            boolean popup = special && rec.timeSpent == 0 && rec.wasCompleted == 0 && levelSource != null && levelSource.getActivity() != null && !((MainActivity) levelSource.getActivity()).musicEnabled;
            style = special ? R.string.special_list_nr : R.string.std_list_nr;

            // position is overwritten with the adapter position. imageNr still holds the
            // level's own number.
            rec.position = position;
            holder.numberText.setText(context.getResources().getString(style, rec.imageNr));

            holder.levelInfo = rec;
            holder.image.setImageDrawable(null);

            ListMaskImageView imageView = holder.image;
            // A completed level shows a full bar, maxScore out of maxScore.
            int progress = rec.completed == 1 ? rec.maxScore : rec.score;
            int total = rec.maxScore;

            imageView.progress = progress;
            imageView.total = total;
            imageView.complete = locked;
            imageView.alpha = alpha;
            // The lock container is hidden only when the tile is neither locked nor popup.
            holder.container.setVisibility(!locked && !popup ? View.GONE : View.VISIBLE);

            // ThumbnailCallback compares this tag with the imageNr it was created with.
            holder.image.setTag(R.id.tag1, rec.imageNr);

            holder.lockIcon.setImageResource(special ? R.drawable.level_box_special_video: R.drawable.lock);
            // An uncompleted special level shows the star in place of its number. Once completed,
            // it shows the number again.
            holder.specialStar.setVisibility(!special || rec.completed != 0 ? View.GONE : View.VISIBLE);
            holder.numberText.setVisibility(!special || rec.completed != 0 ? View.VISIBLE : View.GONE);
            holder.numberText.setTextColor(levelSource.getResources().getColor(special ? R.color.specialNumberColor : R.color.defaultColor));
            holder.specialFrame.setVisibility(special ? View.VISIBLE : View.GONE);

            if(locked || popup) {
                holder.image.setImageResource(R.drawable.lockedbg);
            }
            else {
                int imageNr = rec.imageNr;
                int chapter = rec.chapterId;

                int single_dim = 200;

                // Levels up to sizeLimit for the chapter are read from the APK assets. Later ones
                // come from the files directory, downloading them first when missing.
                if(imageNr <= BitmapLoader.sizeLimit(chapter)) {
                    Uri uri = Uri.parse("file:///android_asset/" + BitmapLoader.assetPath(chapter, imageNr, false));
                    Activity ctx = levelSource.getActivity();

                    if(ctx == null || ctx.isDestroyed()) {
                        // Returning here skips the rest of the binding, including the medals,
                        // onLevelShown and the click listener.
                        return;
                    }

                    RequestManager requests = Glide.with(levelSource);
                    // Glide decodes at 200x200 and shows download_error if the load fails.
                    requests.setDefaultRequestOptions(new RequestOptions().error(R.drawable.download_error).override(single_dim, single_dim));
                    RequestBuilder<Drawable> req = requests.asDrawable();
                    req = req.load(uri);
                    req.into(holder.image);
                }
                else {
                    // The cache file is filesDir/folderName/cacheFileName, and cacheDir is its
                    // parent directory.
                    String root = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + BitmapLoader.folderName(chapter);
                    File cacheFile = new File(root, BitmapLoader.cacheFileName(chapter, imageNr, false));
                    final File cacheDir = new File(cacheFile.getParent());

                    if(cacheFile.exists()) {
                        Activity ctx = levelSource.getActivity();

                        if(ctx == null || ctx.isDestroyed()) {
                            return;
                        }

                        RequestManager requests = Glide.with(levelSource);
                        requests.setDefaultRequestOptions(new RequestOptions().error(R.drawable.download_error).override(single_dim, single_dim));
                        RequestBuilder<Drawable> req = requests.asDrawable();
                        req = req.load(cacheFile);
                        req.into(holder.image);
                    }
                    else {
                        // make sure the directory tree exists
                        if (!cacheDir.exists()) {
                            cacheDir.mkdirs();
                        }

                        com.google.firebase.storage.StorageReference storage = RemoteConfigManager.getInstance().storageRef;

                        // The spinner stays visible until ThumbnailCallback hides it, on success
                        // or failure.
                        holder.progressBar.setVisibility(View.VISIBLE);
                        Analytics.logEvent("downloadimg_tj", "home_pg2", "req");
                        // imageNr is passed to the callback to match the tag set above.
                        RemoteConfigManager.loadResources(context.getApplicationContext(), chapter, imageNr, new ThumbnailCallback(this, holder, imageNr, cacheFile, rec));
                    }
                }
            }

            // Reported for every real row whose binding gets this far.
            listener.onLevelShown(rec.chapterId, rec.imageNr);

            holder.heartMedal.setVisibility(rec.completed == 1 && rec.noHearts == 0 ? View.VISIBLE : View.GONE);
            holder.hintMedal.setVisibility(rec.completed == 1 && rec.noHints == 0 ? View.VISIBLE : View.GONE);

            holder.completedFlag.setVisibility(rec.completed == 1 ? View.VISIBLE : View.GONE);
            holder.completedFlag.setImageResource(special ? R.drawable.level_box_medal_star : R.drawable.level_box_medal_leaf);

            // The listener keeps the holder and reads holder.levelInfo when clicked, so it follows
            // whatever record was bound last.
            view.setOnClickListener(new LevelClickListener(this, holder));
        }
        else {
            // Placeholder tile for a position past the cursor. It gets no LevelRecord, so
            // holder.levelInfo keeps its previous value.
            ListMaskImageView imageView = holder.image;

            // remove progress
            imageView.progress = 0;
            imageView.total = 6;
            imageView.complete = true;
            imageView.alpha = alpha;

            holder.heartMedal.setVisibility(View.GONE);
            holder.hintMedal.setVisibility(View.GONE);
            holder.completedFlag.setVisibility(View.GONE);
            // a recycled tile would keep the look the record branch gave it
            holder.specialFrame.setVisibility(View.GONE);
            holder.specialStar.setVisibility(View.GONE);
            holder.lockIcon.setImageResource(R.drawable.lock);
            holder.numberText.setVisibility(View.VISIBLE);
            holder.numberText.setTextColor(levelSource.getResources().getColor(R.color.defaultColor));

            int newCount = completedCount + playedCount + bonusCount;

            // The coming-soon tile is only the last item. It needs the completed, played and bonus
            // counts to cover the cursor and at least 100 non-bonus rows.
            if (position == getItemCount() - 1 && newCount >= cursor.getCount() && cursor.getCount() - bonusCount >= 100) {
                holder.comingSoonText.setVisibility(View.VISIBLE);
                holder.numberText.setVisibility(View.GONE);
                // Binding returns after this, so the text and click handler are set only for the
                // coming-soon look.
                holder.container.setVisibility(View.GONE);

                holder.image.setImageResource(R.drawable.lockedbg);
                holder.container.setVisibility(View.GONE);

                view.setOnClickListener(new ComingSoonClickListener(this));
                return;
            } else {
                // Placeholder numbers skip the bonus rows. Position 79 with 5 bonus rows shows 75.
                holder.numberText.setText(context.getResources().getString(style, number - bonusCount));
            }

            // The 20 tiles right after completedCount count as pending. With completedCount 60,
            // positions 60 to 79 get the pending toast, and later ones get the locked toast.
            boolean is_next = position < completedCount + 20;

            if (is_next) {
                // Pending tiles show the download_error image with no lock container.
                holder.image.setImageResource(R.drawable.download_error);
                holder.container.setVisibility(View.GONE);
            }
            else {
                holder.image.setImageResource(R.drawable.lockedbg);
                holder.container.setVisibility(View.VISIBLE);
            }

            // is_next decides which toast the tile shows when tapped.
            view.setOnClickListener(new LockedClickListener(this, is_next));
        }
    }

    /**
     * Set by the RecyclerView attach and detach callbacks. AdReadyCallback treats false as the
     * list still being usable.
     */
    public boolean detached;

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        detached = false;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        detached = true;
    }

    /**
     * Takes ownership of newCursor and closes the old one. The caller's dirtyIndices list is
     * sorted, and it is cleared when the item count changes.
     */
    public void swapCursor(Cursor newCursor, List<Integer> dirtyIndices) {
        // Read before the swap, because getItemCount depends on the cursor.
        int oldCount = getItemCount();
        if (cursor != null) {
            cursor.close();
        }

        cursor = newCursor;
        updateBonusCount();
        // A game changes the played levels and the ones after them (unlocked, or played through
        // "Next level"): everything from the lowest selected position to the end is redrawn, and
        // all of it when rows came or went (a filtered list).
        Collections.sort(dirtyIndices);
        if (getItemCount() != oldCount) {
            dirtyIndices.clear();
        }

        // For example, dirty positions [12, 5] with 100 items notify positions 5 to 99, a range of
        // 95. An empty list or a start at or past the end redraws everything.
        if (dirtyIndices.size() <= 0 || getItemCount() <= dirtyIndices.get(0)) {
            notifyDataSetChanged();
        }
        else {
            notifyItemRangeChanged(dirtyIndices.get(0), getItemCount() - dirtyIndices.get(0));
        }
    }

    public class LevelViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final ImageView hintMedal;
        public final ImageView heartMedal;
        public final ImageView completedFlag;

        public final TextView comingSoonText;

        public final ListMaskImageView image;
        public LevelRecord levelInfo;
        public final ViewGroup container;
        public final TextView numberText;
        public final View specialFrame;
        public final ImageView specialStar;
        public final ImageView lockIcon;
        public ProgressBar progressBar;

        public LevelViewHolder(View view) {
            super(view);
            root = view;

            completedFlag = view.findViewById(R.id.item_completed_flag);
            image = view.findViewById(R.id.item_image);
            hintMedal = view.findViewById(R.id.hint_medal);
            heartMedal = view.findViewById(R.id.heart_medal);
            container = view.findViewById(R.id.lock_container);
            numberText = view.findViewById(R.id.item_number);
            progressBar = view.findViewById(R.id.progress_loader);
            comingSoonText = view.findViewById(R.id.coming_soon_text);
            specialStar = view.findViewById(R.id.special_star);
            specialFrame = view.findViewById(R.id.special_frame);
            lockIcon = view.findViewById(R.id.lock_icon);
        }
    }

    /**
     * Routes a tile click. An unplayed and uncompleted special level goes through the popup and
     * the rewarded ad; any other level opens at once.
     */
    public class LevelClickListener implements View.OnClickListener {
        public final LevelAdapter adapter;
        public final LevelViewHolder holder;

        public LevelClickListener(LevelAdapter adapter, final LevelViewHolder holder) {
            this.holder = holder;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            if (adapter.listener == null) {
                return;
            }

            // Records the clicked position for the fragment. getAdapterPosition returns -1 when
            // the holder is not bound to a position.
            adapter.levelSource.selectedPositions.add(holder.getAdapterPosition());

            // The same test as the binding's popup check, but without the music condition.
            if (holder.levelInfo.chapterId == 2 && holder.levelInfo.timeSpent == 0 && holder.levelInfo.wasCompleted == 0) {
                final ImageListFragment.ImageListListener listener = adapter.listener;
                final LevelClickListener clickListener = this;
                LevelLaunchTask launchTask = new LevelLaunchTask(clickListener, listener);
                final ProgressStore progress = ((MainActivity) adapter.levelSource.getActivity()).getProgressStore();

                // The dialog appears until its Start button has been pressed once. Cancel only
                // dismisses it, so the next click asks again.
                if (progress.prefs.getBoolean("seen_special_lvl_popup", false)) {
                    launchTask.run();
                } else {
                    new AlertDialog.Builder(levelSource.getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                            .setTitle(context.getResources().getString(R.string.special_level_popup))
                            .setIcon(R.drawable.icon_difference_special_true)
                            .setMessage(context.getResources().getString(R.string.special_level_popup_2))
                            .setPositiveButton(context.getResources().getString(R.string.start), new PopupConfirmListener(clickListener, progress, launchTask))
                            .setNegativeButton(context.getResources().getString(R.string.cancel), null)
                            .create()
                            .show();
                }
            } else {
                // Ordinary levels skip the ad and open directly.
                adapter.listener.onLevelClicked(holder, holder.levelInfo);
            }
        }
    }

    public class ComingSoonClickListener implements View.OnClickListener {
        public final LevelAdapter adapter;

        public ComingSoonClickListener(LevelAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            Toast.makeText(adapter.context, R.string.coming_soon, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * pending carries is_next from binding: true shows the pending text, false the locked text.
     */
    public class LockedClickListener implements View.OnClickListener {
        public final boolean pending;
        public final LevelAdapter adapter;

        public LockedClickListener(LevelAdapter adapter, final boolean pending) {
            this.adapter = adapter;
            this.pending = pending;
        }

        @Override
        public void onClick(View v) {
            // pending is true for the 20 tiles right after completedCount.
            Toast.makeText(adapter.context, pending ? R.string.pending_level_text: R.string.locked_level_text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * imageNr is the loaded level's number and sampleSize the sample size actually used.
     */
    public interface ThumbnailListener {
        void onThumbnailLoaded(Bitmap bitmap, int imageNr, int sampleSize);
    }
}
