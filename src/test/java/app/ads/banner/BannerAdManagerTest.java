package app.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.eitwze.find.the.differences.games.R;
import com.google.android.gms.ads.AdView;
import com.google.firebase.provider.FirebaseInitProvider;
import com.quaravia.finddiff.game.MainActivity;
import com.quaravia.finddiff.provider.Info;

import app.main.RemoteConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BannerAdManagerTest {

    @Test
    public void bannerLandsInLevelListAdContainer() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(Info.class, "com.quaravia.find.diff.provider.Info");
        RemoteConfigManager.instance = null;
        BannerAdManager.instance = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // banners are on from the second completed level
        controller.get().getPreferences(0).edit().putBoolean("ad_e", true).commit();
        MainActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag("images");
        FrameLayout container = list.getView().findViewById(R.id.ad_container);
        assertEquals(1, container.getChildCount());
        AdView banner = (AdView) container.getChildAt(0);
        assertTrue(banner.getChildCount() > 0);
    }
}
