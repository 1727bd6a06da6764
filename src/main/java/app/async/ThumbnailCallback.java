package app.async;

import android.app.Activity;
import android.view.View;

import app.game.common.util.Analytics;
import app.callback.ResultCallback;
import app.progress.LevelRecord;
import com.eitwze.find.the.differences.games.R;

import java.io.File;

/**
 * Finishes one row's thumbnail download, either showing the saved file or the error image.
 */
public class ThumbnailCallback implements ResultCallback {
    public final LevelAdapter owner;
    public final LevelAdapter.LevelViewHolder holder;
    public final int position;
    public final File file;
    public final LevelRecord item;

    public ThumbnailCallback(LevelAdapter adapter, LevelAdapter.LevelViewHolder view, int pos, File f, LevelRecord rec) {
        owner = adapter;
        holder = view;
        position = pos;
        file = f;
        item = rec;
    }

    @Override
    public void onResult(Object result) {
        if((boolean) result) {
            Object tag = holder.image.getTag(R.id.tag1);

            // The holder may have been rebound while downloading. The tag holds the bound imageNr,
            // which is the number this callback was created with. A non-Integer tag is accepted.
            if (!(tag instanceof Integer) || Integer.parseInt(tag.toString()) == position) {
                Analytics.logEvent("downloadimg_tj", "home_pg2", "success");
                holder.progressBar.setVisibility(View.GONE);

                Activity ctx = owner.levelSource.k();

                // A destroyed activity skips the image load, but the progress bar is already
                // hidden.
                if(ctx != null && !ctx.isDestroyed()) {
                    int dim = 200;

                    // success, reload image from disk
                    f.d.a.j requests = f.d.a.c_2.f(owner.levelSource);
                    requests.e(new f.d.a.r.f_2().f(R.drawable.download_error).i(dim, dim));
                    f.d.a.i_2 req = requests.m();
                    req.i = file;
                    req.l = true;
                    req.f(holder.image);
                }
                return;
            }
        }
        else {
            Analytics.logEvent("downloadimg_tj", "home_pg2", "failure" + item.imageNr);
        }

        // Reached on failure and also when the row's tag no longer matches.
        holder.progressBar.setVisibility(View.GONE);
        holder.image.setImageResource(R.drawable.download_error);
    }
}
