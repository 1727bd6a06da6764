/*
 * Sets the hint button image for a page index. Intermediate pages show the matching hintIcons
 * entry, while the last page hands over to updateHintButton and plays the regenerated sound.
 */
package app.async;

import app.game.compare.CompareImagesFragment;

public class PageController {
    public final CompareImagesFragment game;

    public PageController(CompareImagesFragment game) {
        this.game = game;
    }

    public void showPage(int nextPage, boolean isLastPage) {
        if (game.isUiActive() && game.hintButton != null) {
            if (nextPage < game.hintIcons.length - 1 && !isLastPage) {
                // Clamping only matters for negative input, since indices at or past length - 1
                // take the other branch; for example, -3 shows hintIcons[0].
                nextPage = Math.max(nextPage, 0);
                nextPage = Math.min(nextPage, game.hintIcons.length - 1);
                game.hintButton.setImageResource(game.hintIcons[nextPage]);
            } else {
                game.updateHintButton();
                // No sound plays while paused or once the UI is inactive.
                if (!game.paused && game.gameHost != null && game.isUiActive()) {
                    SoundController sounds = game.gameHost.getHolder();
                    sounds.playSound(sounds.hintRegeneratedSound);
                }
            }
        }
    }
}
