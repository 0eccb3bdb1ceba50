package com.studio.unionp2br;

import android.content.Context;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {
    @Test
    public void run() throws Exception {
        try (StubSession s = StubSession.start()) { s.write("message.txt", "");
            AppDriver d;
            if (Boolean.getBoolean("stale")) {
                RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).edit()
                    .putString("token", "stale").putString("message_url", s.base + "/api/message").putString("ch_url", s.base + "/api/channels").commit();
                d = new AppDriver().echo().installNativeLibraries("libtvcore.so", "libm3u.so").launch();
                d.waitFor(3000);
            } else d = s.signIn("teste", "1234").echo();
            System.out.println("frags " + ((FragmentActivity) d.top()).getSupportFragmentManager().getFragments());
            for (String k : System.getProperty("keys", "").trim().split("\\s+")) if (!k.isEmpty()) { d.step(k); View f = d.topRoot().findFocus(); System.out.println("   focus: " + (f == null ? null : f.getClass().getSimpleName() + " " + (f.getId() > 0 ? f.getResources().getResourceEntryName(f.getId()) : "") + " in " + (f.getParent() instanceof View && ((View) f.getParent()).getId() > 0 ? f.getResources().getResourceEntryName(((View) f.getParent()).getId()) : "?"))); }
            if (System.getProperty("lang") != null) {
                app.channel.list.LocaleHelper.saveLanguage(d.top(), System.getProperty("lang"));
                d.top().sendBroadcast(new android.content.Intent("LANGUAGE_CHANGED").setPackage(d.top().getPackageName()));
                d.waitFor(200);
                System.out.println("after 200:\n" + d.screenText());
            }
            d.waitFor(500);
            System.out.println("top " + d.top() + " uimode " + ((android.app.UiModeManager) d.top().getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() + " cfg " + d.top().getResources().getConfiguration().uiMode);
            System.out.println("focus " + d.topRoot().findFocus());
            System.out.print(d.screenText());
            d.writePng(new java.io.File("target/scratch.png"));
        }
    }
}
