/*
 * Turns a single tap on the compare screen into a hit, a miss or nothing. The tap point is tested
 * against each DiffsImageView's hit rectangle, shifted into that view's local coordinates, and
 * checked against every spot's padded bounds. The first unfound spot hit is marked found, both
 * views are redrawn, and the fragment is told. A tap inside an image that hits no spot shows a
 * shrinking miss marker at the tap point and costs a heart; the new count is written back through
 * the content resolver and can end the game.
 */
package app.async;

import android.content.ContentValues;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import app.game.compare.CompareImagesFragment;
import app.game.compare.FadeOutListener;
import app.progress.SpotRegion;

import com.quaravia.finddiff.game.view.DiffsImageView;
import com.quaravia.finddiff.provider.Info;
import com.eitwze.find.the.differences.games.R;

public class GameTapListener extends GestureDetector.SimpleOnGestureListener {

    public final CompareImagesFragment game;

    public GameTapListener(CompareImagesFragment game) {
        this.game = game;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps are ignored once the level is complete or the game is over, but performClick at the
        // end still runs.
        if (!game.isLevelComplete() && !game.gameOver) {
            Integer newFind = null;
            boolean inside = false;
            boolean alreadyFound = false;
            // The loop stops at the first view that yields a new find; until then every view whose
            // hit rect holds the tap is checked.
            for (int i = 0; i < game.diffImageViews.length; ++i) {
                DiffsImageView view = game.diffImageViews[i];
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                if (bounds.contains((int) e.getX(), (int) e.getY())) {
                    // Subtracts the view's top-left so the point can be compared with the
                    // rectangles spotBounds returns for that view.
                    PointF adjusted = new PointF(e.getX() - (float) bounds.left, e.getY() - (float) bounds.top);

                    for (int spotIndex = 0; spotIndex < view.spots.size(); ++spotIndex) {
                        SpotRegion spot = view.spots.get(spotIndex);
                        // Each spot's target is padded by the extra_diff_pad dimension.
                        RectF hitArea = view.spotBounds(spotIndex, game.getContext().getResources().getDimension(R.dimen.extra_diff_pad));
                        if (hitArea.contains(adjusted.x, adjusted.y)) {
                            if (spot.state != SpotRegion.SpotState.found) {
                                spot.state = SpotRegion.SpotState.found;
                                view.invalidate();
                                DiffsImageView[] views = game.diffImageViews;
                                // invalidate other view
                                views[(i + 1) % views.length].invalidate();
                                game.markDiffFound(spotIndex);
                                // newFind is used only as a flag: any non-null value means a spot
                                // was found.
                                newFind = 1;
                                break;
                            }
                            // tapped a difference that was already found
                            alreadyFound = true;
                        }
                    }
                    // Set even when no spot matched, which is what lets a tap on bare image count
                    // as a miss.
                    inside = true;
                }

                if (newFind != null) {
                    break;
                }
            }

            if (newFind != null) {
                if (game.gameCallbacks != null) {
                    game.gameCallbacks.onDifferenceTapped(true);
                }
                game.animateToCounter(e);
            }
            // A miss needs all three conditions: no new find, the tap inside an image, and no
            // already-found spot under it. Re-tapping a found difference therefore costs nothing.
            if (newFind == null && inside && !alreadyFound) {
                if (game.gameCallbacks != null) {
                    game.gameCallbacks.onDifferenceTapped(false);
                }
                game.wrongPositionContainer.setVisibility(View.VISIBLE);
                View wrongPosition = game.wrongPositionContainer;
                float x = e.getX();
                float y = e.getY();
                int size = game.wrongPressSize;
                RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(size, size);
                RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams) game.imagesContainer.getLayoutParams();
                float halfSize = game.wrongPressSize / 2.0f;
                // Centres the marker on the tap by adding the container margin and subtracting
                // half the marker size. A tap at x 300 with left margin 20 and size 80 gives left
                // 280.
                int left = (int) (x + margins.leftMargin - halfSize);
                float top = (int) (y + margins.topMargin - halfSize);
                // Near the right edge the marker is anchored to the parent's right instead.
                if (left > game.imagesContainer.getMeasuredWidth() + margins.leftMargin - game.wrongPressSize) {
                    newParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    int measuredWidth = game.imagesContainer.getMeasuredWidth();
                    // Picks the right margin so the marker still starts at left. With width 600,
                    // both margins 20, size 80 and left 550 (past the limit of 540), rightMargin
                    // is 20+20+600-80-550 = 10.
                    newParams.rightMargin = margins.rightMargin + margins.leftMargin + measuredWidth - game.wrongPressSize - left;
                } else {
                    newParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    newParams.leftMargin = left;
                }
                newParams.topMargin = (int) top;
                wrongPosition.setLayoutParams(newParams);
                View wrong = game.wrongPositionContainer;
                // Shrinks to nothing about its own centre over one second and stays that way.
                game.missAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                game.missAnimation.setFillAfter(true);
                game.missAnimation.setDuration(1000L);
                game.missAnimation.setAnimationListener(new FadeOutListener(game, wrong));
                wrong.startAnimation(game.missAnimation);
                CompareImagesFragment fragment = game;
                if (fragment.isUiActive()) {
                    // noHearts counts hearts used out of 5, so availableLives is what remains.
                    // With noHearts 2 there are 3 left, and a miss raises noHearts to 3, leaving
                    // 2.
                    int availableLives = fragment.levelData.noHearts;
                    availableLives = 5 - availableLives;
                    if (availableLives > 0) {
                        availableLives -= 1;
                        fragment.levelData.noHearts = 5 - availableLives;
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("no_hearts", Integer.valueOf(fragment.levelData.noHearts));
                        // Persists the new count on the stage row whose _id matches this level.
                        fragment.getActivity().getContentResolver().update(Info.stagesUri, contentValues, "_id=?", new String[]{"" + fragment.levelData.id});
                        // heartIcons is indexed by remaining lives, which is 0 through 4 at this
                        // point.
                        fragment.livesMarker.setImageResource(fragment.heartIcons[availableLives]);
                    }
                    // Reached with 0 right after the last heart is spent, and also when a miss
                    // happens with no hearts left.
                    if (availableLives == 0) {
                        fragment.showGameOver(true, false, false, false, true, false);
                    }
                }
            }
        }
        // Every tap, whether a hit, a miss or ignored, ends with performClick, so any click
        // listener on imagesContainer runs each time.
        return game.imagesContainer.performClick();
    }

}
