/*
 * Runs one spot-the-difference chapter. onViewCreated reads the story and chapter from the
 * arguments, loads the chapter image and one icon per difference, and makes sure ads are loading.
 * StoryImageView reports hits and misses through HitListener. A hint click either guides to the
 * first unflipped difference, spending a hint, or offers a rewarded ad when no hints are left.
 * flyHintToPosition flies a difference icon from the picture to its slot. Its FlyAnimListener
 * opens the chapter screen once every difference is flipped, guarded by finished. flyingViews
 * holds the icons still in flight for onDetach.
 */
package app.story.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ad.manager.InterstitialAdManager;
import app.ad.manager.RewardedAdManager;
import app.ad.base.AdHolder;
import app.image.StorageImageLoader;
import app.settings.AppSettings;
import app.story.model.ChapterInfo;
import app.story.model.StoryProgress;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.quaravia.finddifff.StoryDiffActivity;
import com.quaravia.finddifff.story.dao.StoryDao;
import com.quaravia.finddifff.story.ui.view.GuiderView;
import com.quaravia.finddifff.story.ui.view.StoryImageView;
import com.quaravia.storydiff.R;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.game.common.util.Analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The host activity is cast to StoryDiffActivity in several places, so this fragment only works
 * inside one.
 */
public class StoryFragment extends Fragment {

    /**
     * Hands the image view's hits and misses to its fragment.
     */
    public static class HitListener implements StoryImageView.OnHitListener {
        public final StoryFragment fragment;

        public HitListener(StoryFragment fragment) {
            this.fragment = fragment;
        }
    }

    public StoryImageView imageView;
    public TextView hintsText;

    public StoryProgress storyData;
    public ChapterInfo chapter;
    /**
     * Slot icon views in layout order, position_1 to position_3.
     */
    public ArrayList<ImageView> positionViews = new ArrayList<>();
    /**
     * Tag views paired by index with positionViews; FlyAnimListener makes one visible when its
     * icon lands.
     */
    public ArrayList<ImageView> tagViews = new ArrayList<>();

    /**
     * Set only by FlyAnimListener, once every diff is flipped; while true, later animation ends
     * skip completion.
     */
    public boolean finished = false;

    /**
     * Icons animating toward a slot; FlyAnimListener removes each one as its animation ends.
     */
    public List<View> flyingViews = new ArrayList<>();

    public StoryFragment() {
    }

    /**
     * Opens the given fragment under the tag "dsc" through the host's own showFragment, so the
     * activity must be a StoryDiffActivity.
     */
    public static void showFragment(Activity activity, Fragment fragment) {
        ((StoryDiffActivity) activity).showFragment(fragment, "dsc", false, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diff, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        imageView = view.findViewById(R.id.image);
        imageView.setOnHitListener(new HitListener(this));
        hintsText = view.findViewById(R.id.hints_txt);
        View hints = view.findViewById(R.id.hints);
        hints.setOnClickListener(this::onHintsClicked);

        // Exactly three slots. Slot indexes, and diff.order - 1 in flyHintToPosition, must stay
        // within 0..2.
        positionViews.add(view.findViewById(R.id.position_1));
        positionViews.add(view.findViewById(R.id.position_2));
        positionViews.add(view.findViewById(R.id.position_3));

        tagViews.add(view.findViewById(R.id.position_1_tag));
        tagViews.add(view.findViewById(R.id.position_2_tag));
        tagViews.add(view.findViewById(R.id.position_3_tag));

        // Both "story" and "chapter" must be present; with no arguments bundle at all, this line
        // throws a NullPointerException.
        Bundle args = getArguments();
        this.storyData = (StoryProgress) args.getSerializable("story");
        this.chapter = (ChapterInfo) args.getSerializable("chapter");

        // Icons fill slots by list index here, but flyHintToPosition picks slots by diff.order - 1.
        // The two agree only when diffs are listed in order starting at 1.
        for (int i = 0; i < this.chapter.diffs.size(); i++) {
            // Icons load asynchronously and can arrive in any order, so each callback carries its
            // own diff and slot index.
            StoryDao.ChapterDiff diff = this.chapter.diffs.get(i);
            // Example: story 2, progress 5, diff order 3 gives s2_lv5_3.png.
            String diffIconPath = "s" + storyData.story.id + "_lv" + storyData.progress + "_" + diff.order + ".png";
            // Copied into a local so the lambda captures this iteration's index.
            int position = i;
            // Downloaded paths arrive on a worker thread, so the view is bound on the main thread.
            StorageImageLoader.instance.load(getContext(), diffIconPath, path -> view.post(() -> setPositionImage(diff, position, path)));
        }

        // Same naming without the diff suffix: story 2 at progress 5 gives s2_lv5.png.
        String chapterImagePath = "s" + storyData.story.id + "_lv" + storyData.progress + ".png";
        StorageImageLoader.instance.load(getContext(), chapterImagePath, this::loadBackground);
        imageView.setDiffInfo(chapter.diffs);

        updateHintsCount();

        // 广告预加载
        InterstitialAdManager interstitialManager = InterstitialAdManager.getInstance();
        AdHolder<InterstitialAd> cachedAd = interstitialManager.currentAd;
        // An interstitial is preloaded only when none is cached or the cached one has expired. The
        // rewarded ad loads only when none is ready.
        if (!(cachedAd != null && !interstitialManager.isExpired(cachedAd))) {
            InterstitialAdManager.getInstance().preload(getActivity(), true);
        }
        if (!RewardedAdManager.getInstance().hasReadyAd()) {
            RewardedAdManager.getInstance().load(getActivity(), true);
        }
    }

    /**
     * The path is stored on the diff even when nothing is bound, so flyHintToPosition can still
     * use it. The view is bound only while the fragment is added and not detached.
     */
    public void setPositionImage(StoryDao.ChapterDiff diff, int position, String path) {
        diff.label = path;
        if (this.isAdded() && !this.isDetached()) {
            // bind current diffs
            ImageView imageView = positionViews.get(position);
            Glide.with(Objects.requireNonNull(this.getActivity()))
                    .load(diff.label)
                    .into(imageView);
        }
    }

    /**
     * Records the path on the chapter, which is later passed onward in the "chapter" argument. It
     * then loads a Bitmap that ImageLoadListener puts on the image view.
     * Nothing is loaded once the fragment has left its activity.
     */
    public void loadBackground(String path) {
        chapter.imagePath = path;
        if (!isAdded() || this.isDetached()) return;
        Glide.with(Objects.requireNonNull(this.getActivity()))
                .asBitmap()
                .load(chapter.imagePath)
                .listener(new ImageLoadListener(this))
                .submit();
    }

    /**
     * The click sound plays on every tap, whichever branch follows.
     */
    public void onHintsClicked(View view) {
        ((StoryDiffActivity) getActivity()).soundPlayer.playIfEnabled(((StoryDiffActivity) getActivity()).soundPlayer.buttonClick);

        // With hints in stock, one hint is spent on the first unflipped diff in list order, and
        // the loop stops. If every diff is flipped, nothing is spent. With no hints left, the
        // rewarded ad path runs instead.
        if (AppSettings.instance.getHintCount() > 0) {
            for (StoryDao.ChapterDiff diff : this.chapter.diffs) {
                if (!diff.flipped) {
                    // show hint
                    Analytics.addHints(-1);
                    updateHintsCount();

                    GuiderView guiderView = getView().findViewById(R.id.guide_view);
                    Rect globalRect = new Rect();
                    imageView.getGlobalVisibleRect(globalRect);
                    // mapToView gives a rect relative to the image view; scrollGuideTo later
                    // shifts it by the view's screen top.
                    Rect diffRect = diff.toRect(imageView.imageHeight);

                    // show guider view
                    Runnable showAction = () -> scrollGuideTo(diffRect, globalRect, guiderView);
                    // Either way, touches on the image are switched off before the guide runs.
                    // When the diff is visible, message 1 is queued on the image view's handler
                    // 1.7 s later. Otherwise the handler gets message 0 carrying the rect, and
                    // pendingAction holds the guide.
                    if (imageView.isInsideView(imageView.mapToView(diffRect))) {
                        showAction.run();
                        imageView.touchEnabled = false;
                        imageView.handler.sendEmptyMessageDelayed(1, 1700L);
                    } else {
                        // scroll the image to the diff first, then run the guide
                        imageView.touchEnabled = false;
                        imageView.pendingAction = showAction;
                        Handler handler = imageView.handler;
                        handler.sendMessage(Message.obtain(handler, 0, diffRect));
                    }
                    break;
                }
            }
        } else {
            // A successful reward adds exactly one hint. isActive is handed over together with the
            // callback.
            RewardedAdManager.getInstance().showReward(getActivity(), success -> {
                if (success) {
                    Analytics.addHints(1);
                    updateHintsCount();
                }
            }, this::isActive);
        }
    }

    /**
     * True only while the fragment is added, not detached and has its activity.
     */
    public Boolean isActive() {
        return !isDetached() && isAdded() && getActivity() != null;
    }

    public void scrollGuideTo(Rect diffRect, Rect globalRect, GuiderView guiderView) {
        // Example: a diff mapped to top 100, in a view whose screen top is 300, with a 60 px
        // status bar, gets a bounds top of 340 in the content area below the status bar.
        Rect rect = imageView.mapToView(diffRect);
        int statusBarHeight = Analytics.getStatusBarHeight(Objects.requireNonNull(getActivity()));
        guiderView.bounds.set(new Rect(
                rect.left,
                rect.top + globalRect.top - statusBarHeight,
                rect.right,
                rect.bottom + globalRect.top - statusBarHeight
        ));

        // The scroller starts at (width, width) and moves by the given deltas, so it ends at half
        // the bounds' width and height. A width of 1080 with 200x100 bounds runs from 1080,1080 to
        // 100,50 over 1200 ms.
        guiderView.scroller.startScroll(
                guiderView.getWidth(),
                guiderView.getWidth(),
                -guiderView.getWidth() + guiderView.bounds.width() / 2,
                -guiderView.getWidth() + guiderView.bounds.height() / 2,
                1200
        );
        // Requests a redraw so the new bounds and scroll appear.
        guiderView.invalidate();
    }

    public static void flyHintToPosition(StoryFragment fragment, StoryDao.ChapterDiff diff) {
        // The flying copy shows the same file as the slot, taken from diff.label, which
        // setPositionImage stores.
        ImageView flyView = new ImageView(fragment.getContext());
        flyView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(fragment)
                .load(diff.label)
                .into(flyView);

        // The icon is placed over the difference on screen at twice its size. It then shrinks,
        // fades and moves to its slot in 400 ms.
        Rect targetImageRect = fragment.imageView.mapToView(diff.toRect(fragment.imageView.imageHeight));

        // add flyView
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(targetImageRect.width(), targetImageRect.height());
        params.gravity = Gravity.START | Gravity.TOP;
        // leftMargin uses the view-relative left as it is. topMargin adds the image view's screen
        // top minus the status bar, because content views are laid out below the status bar.
        params.leftMargin = targetImageRect.left;

        Rect globalRect = new Rect();
        fragment.imageView.getGlobalVisibleRect(globalRect);
        int statusBarHeight = Analytics.getStatusBarHeight(Objects.requireNonNull(fragment.getActivity()));
        params.topMargin = globalRect.top - statusBarHeight + targetImageRect.top;
        // It is added to the activity's content frame so it can travel between the picture and the
        // slot row.
        fragment.getActivity().addContentView(flyView, params);

        flyView.setScaleX(2f);
        flyView.setScaleY(2f);

        // diff.order is 1-based.
        ImageView positionView = fragment.positionViews.get(diff.order - 1);
        ImageView tagView = fragment.tagViews.get(diff.order - 1);
        int width = targetImageRect.width();
        positionView.getGlobalVisibleRect(globalRect);
        // These are translation offsets from the start position. Example: slot left 500,
        // leftMargin 200 and width 80 give a toX of 340. The status bar is subtracted again in
        // toY.
        int toX = globalRect.left - params.leftMargin + width / 2;
        int toY = globalRect.top - params.topMargin - Analytics.getStatusBarHeight(Objects.requireNonNull(fragment.getActivity()));

        // fly
        fragment.flyingViews.add(flyView);
        flyView.animate()
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(400)
                .scaleX(1f)
                .scaleY(1f)
                .alpha(0f)
                .translationX(toX)
                .translationY(toY)
                .setListener(new FlyAnimListener(fragment, flyView, tagView))
                .start();
    }

    public static void showWrongPress(StoryFragment fragment, int x, int y) {
        // Only while the fragment is added and not detached. The marker is 100 dp, centered on the
        // tap, shrinks away in 0.5 s and is then removed.
        if (!fragment.isDetached() && fragment.isAdded()) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                ImageView imageView = new ImageView(activity);
                imageView.setImageResource(R.drawable.wrong_press_bg);
                int diameter = Analytics.dpToPx(100);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(diameter, diameter);
                params.gravity = Gravity.START | Gravity.TOP;
                // Example: x 400 with a 300 px diameter gives a leftMargin of 250. y gets the same
                // half-diameter shift minus the status bar, so x and y are taken as screen
                // coordinates.
                params.leftMargin = x - diameter / 2;
                params.topMargin = y - diameter / 2 - Analytics.getStatusBarHeight(activity);

                // Added to the activity's content frame after its existing children, so it draws
                // above the fragment's layout.
                fragment.getActivity().addContentView(imageView, params);
                imageView.animate()
                        .scaleX(0)
                        .scaleY(0)
                        .setDuration(500)
                        .setListener(new RemoveViewListener(fragment, imageView))
                        .start();
            }
        }
    }

    /**
     * Zero or fewer hints shows the rewarded icon with no number. This matches onHintsClicked,
     * which goes to the rewarded ad whenever the count is not above zero.
     */
    public final void updateHintsCount() {
        int hintsCount = AppSettings.instance.getHintCount();
        if (hintsCount <= 0) {
            hintsText.setText("");
            hintsText.setBackgroundResource(R.mipmap.icon_hints_rewarded);
        } else {
            hintsText.setText(String.valueOf(hintsCount));
            hintsText.setBackgroundResource(R.drawable.hint_bg);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Views still in flight are cleared and forgotten when the fragment is detached.
        for (View view : flyingViews) {
            view.clearAnimation();
        }
        // After the list is cleared, a later FlyAnimListener remove finds no entry in it.
        flyingViews.clear();
    }
}
