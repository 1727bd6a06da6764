/*
 * Checks where BannerAdManager places its banner as MainActivity moves between screens, and that
 * the ad managers are rebuilt after the activity is destroyed. Each test starts MainActivity
 * fresh, with banners switched on through a stored preference and every ad manager singleton
 * cleared.
 */
package app.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.eitwze.find.the.differences.games.R;
import com.google.android.gms.ads.AdView;
import com.google.firebase.provider.FirebaseInitProvider;
import com.quaravia.finddiff.game.MainActivity;
import com.quaravia.finddiff.provider.Info;

import app.ad.manager.InterstitialAdManager;
import app.ad.manager.RewardedAdManager;
import app.game.compare.MainMenuFragment;
import app.main.RemoteConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BannerAdManagerTest {

    private ActivityController<MainActivity> start() {
        // The controller is built first so the preference is written before setup runs onCreate;
        // commit writes synchronously, unlike apply.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // banners are on from the second completed level
        controller.get().getPreferences(0).edit().putBoolean("ad_e", true).commit();
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // The level provider is registered under the authority the app uses for Info.
        Robolectric.setupContentProvider(Info.class, "com.quaravia.find.diff.provider.Info");
        RemoteConfigManager.instance = null;
        BannerAdManager.instance = null;
        InterstitialAdManager.instance = null;
        RewardedAdManager.instance = null;
    }

    @Test
    public void bannerLandsInLevelListAdContainer() {
        MainActivity activity = start().get();
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag("images");
        FrameLayout container = list.getView().findViewById(R.id.ad_container);
        // Exactly one child, the banner, which has content views once it has loaded.
        assertEquals(1, container.getChildCount());
        AdView banner = (AdView) container.getChildAt(0);
        assertTrue(banner.getChildCount() > 0);
    }

    @Test
    public void bannerForTheMenuAfterItWasTakenAwayIsNotPlaced() {
        MainActivity activity = start().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // back from the level list: the menu takes the banner
        fragments.findFragmentByTag("images").getView().findViewById(R.id.back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainMenuFragment menu = (MainMenuFragment) fragments.findFragmentByTag("mainmenu");
        AdView banner = (AdView) menu.adContainer.getChildAt(0);
        // commitNow removes the menu synchronously, before refresh runs.
        fragments.beginTransaction().remove(menu).commitNow();
        // the banner handed to the menu's receiver, still registered
        BannerAdManager.getInstance().refresh(activity, false);
        // A null parent means the banner was not attached to the removed menu's container.
        assertNull(banner.getParent());
    }

    @Test
    public void managersAreRebuiltAfterMainActivityTeardown() {
        start().destroy();
        BannerAdManager banner = BannerAdManager.getInstance();
        // Every manager is expected to have a loader even after the activity was destroyed.
        assertNotNull(banner.adLoader);
        assertNotNull(InterstitialAdManager.getInstance().loader);
        assertNotNull(RewardedAdManager.getInstance().loader);
        start().destroy();
        // A second start and destroy must replace the banner manager instance, not reuse it.
        assertNotSame(banner, BannerAdManager.getInstance());
    }
}
