package app.async;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.game.common.util.Analytics;
import app.callback.ResultCallback;
import app.progress.LevelRecord;
import com.eitwze.find.the.differences.games.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Finishes one row's thumbnail download, either showing the saved file or the error image.
 */
public class ThumbnailCallback implements ResultCallback {
    public final LevelAdapter owner;
    public final LevelAdapter.LevelViewHolder holder;
    public final int imageNr;
    public final File file;
    public final LevelRecord item;

    public ThumbnailCallback(LevelAdapter owner, LevelAdapter.LevelViewHolder holder, int imageNr, File file, LevelRecord item) {
        this.owner = owner;
        this.holder = holder;
        this.imageNr = imageNr;
        this.file = file;
        this.item = item;
    }

    @Override
    public void onResult(Object result) {
        Object tag = holder.image.getTag(R.id.tag1);
        // The holder may have been rebound while downloading. The tag holds the bound imageNr,
        // which is the number this callback was created with. A non-Integer tag is accepted; a
        // row that now shows another level is left alone.
        if (tag instanceof Integer && Integer.parseInt(tag.toString()) != imageNr) {
            return;
        }
        if((boolean) result) {
            Analytics.logEvent("downloadimg_tj", "home_pg2", "success");
            holder.progressBar.setVisibility(View.GONE);

            Activity ctx = owner.levelSource.getActivity();

            // A destroyed activity skips the image load, but the progress bar is already
            // hidden.
            if(ctx != null && !ctx.isDestroyed()) {
                int dim = 200;

                // success, reload image from disk
                RequestManager requests = Glide.with(owner.levelSource);
                requests.setDefaultRequestOptions(new RequestOptions().error(R.drawable.download_error).override(dim, dim));
                RequestBuilder<Drawable> req = requests.asDrawable();
                req = req.load(file);
                req.into(holder.image);
            }
            return;
        }
        else {
            Analytics.logEvent("downloadimg_tj", "home_pg2", "failure" + item.imageNr);
        }

        // Reached on failure.
        holder.progressBar.setVisibility(View.GONE);
        holder.image.setImageResource(R.drawable.download_error);
    }
}
