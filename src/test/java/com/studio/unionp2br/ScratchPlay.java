package com.studio.unionp2br;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchPlay {
    static android.view.View find(android.view.View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof android.view.ViewGroup) { android.view.ViewGroup g = (android.view.ViewGroup) v; for (int i = 0; i < g.getChildCount(); i++) { android.view.View r = find(g.getChildAt(i), text); if (r != null) return r; } }
        return null;
    }
    static void click(android.view.View root, String text) {
        android.view.View v = find(root, text);
        while (v != null && !v.isClickable()) v = (android.view.View) v.getParent();
        System.out.println("click " + text + " -> " + v);
        if (v != null) v.performClick();
    }
    static void focus(android.view.View root, String text) {
        android.view.View v = find(root, text);
        while (v != null && !v.isClickable()) v = (android.view.View) v.getParent();
        System.out.println("focus " + text + " -> " + v);
        if (v != null) v.requestFocus();
    }
    @Test
    public void run() throws Exception {
        AppDriver.installAudioDecoder();
        if (System.getProperty("player") != null) org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("PlayerPreferences", 0).edit().putString("selected_player", System.getProperty("player")).commit();
        try (StubSession s = StubSession.start()) {
            if (System.getProperty("qual") != null) {
                s.write("media/ruim.ts", "isto não é um fluxo de vídeo ".repeat(50));
                s.write("channels.json", "{\"categories\": [{\"id\": \"teste\", \"name\": \"Teste\"}], \"channels\": ["
                    + "{\"chid\": \"1\", \"name\": \"Canal Teste SD\", \"category\": \"teste\", \"logo\": \"\", \"stream\": \"" + System.getProperty("qual").split(",")[0] + "\"},"
                    + "{\"chid\": \"2\", \"name\": \"Canal Teste HD\", \"category\": \"teste\", \"logo\": \"\", \"stream\": \"" + System.getProperty("qual").split(",")[1] + "\"},"
                    + "{\"chid\": \"3\", \"name\": \"Canal Teste FHD\", \"category\": \"teste\", \"logo\": \"\", \"stream\": \"ruim.ts\"}]}");
            }
            AppDriver d = s.signIn("teste", "1234").echo();
            for (String key : System.getProperty("app.keys", "").trim().split("\\s+")) {
                if (key.isEmpty()) continue;
                if (key.startsWith("click:")) { click(d.top().getWindow().getDecorView(), key.substring(6).replace('_',' ')); d.settle(); }
                else if (key.equals("restart")) { s.restart(); continue; }
                else if (key.equals("nouser")) { s.write("users.json", "[]"); continue; }
                else if (key.equals("screen")) { System.out.print(d.screenText()); continue; }
                else if (key.startsWith("focus:")) { focus(d.top().getWindow().getDecorView(), key.substring(6).replace('_',' ')); d.settle(); }
                else d.step(key);
                android.view.View f = d.topRoot().findFocus();
                androidx.media3.ui.PlayerView pv0 = d.top().findViewById(R.id.player_view);
                if (pv0 != null && pv0.getPlayer() != null) System.out.println("   player state " + pv0.getPlayer().getPlaybackState() + " pos " + pv0.getPlayer().getCurrentPosition() + " parent " + pv0.getParent().getClass().getSimpleName());
                if (d.top() instanceof androidx.fragment.app.FragmentActivity) { androidx.fragment.app.Fragment fr = ((androidx.fragment.app.FragmentActivity) d.top()).getSupportFragmentManager().findFragmentByTag("f1");
                  if (fr instanceof com.studio.unionp2br.ui.fragments.live.LiveFragment) { com.studio.unionp2br.ui.fragments.live.LiveFragment lf = (com.studio.unionp2br.ui.fragments.live.LiveFragment) fr; System.out.println("   fullscreen " + (lf.getPlayerManager() == null ? null : lf.getPlayerManager().isInFullscreen()) + " overlay " + (lf.getChannelOverlay() == null ? null : lf.getChannelOverlay().isOverlayVisible()) + " playing " + (lf.getPlayerManager() == null ? null : lf.getPlayerManager().getController().isPlaying())); } }
                System.out.println("   focus: " + (f == null ? null : f.getClass().getSimpleName() + " shown=" + f.isShown() + " " + (f.getId() > 0 ? f.getResources().getResourceEntryName(f.getId()) : "")));
            }
            if (d.top() == null) return;
            d.waitFor(500);
            { androidx.media3.ui.PlayerView pv = d.top().findViewById(R.id.player_view); for (int i = 0; i < 6 && pv != null && pv.getPlayer() != null; i++) { d.waitFor(500); System.out.println("pos " + pv.getPlayer().getCurrentPosition() + " state " + pv.getPlayer().getPlaybackState() + " playing " + pv.getPlayer().isPlaying()); } }
            androidx.media3.ui.PlayerView pv = d.top().findViewById(R.id.player_view);
            if (pv != null) { androidx.media3.common.Player p = pv.getPlayer(); System.out.println("player: " + p + (p == null ? "" : " state=" + p.getPlaybackState() + " playing=" + p.isPlaying() + " pos=" + p.getCurrentPosition() + " item=" + (p.getCurrentMediaItem()==null?null:p.getCurrentMediaItem().localConfiguration.uri)) + " shown=" + pv.isShown() + " fullscreen-parent=" + pv.getParent()); }
            System.out.println("=== screen: " + d.top().getClass().getSimpleName() + " ===");
            System.out.print(d.screenText());
            d.writePng(new java.io.File("target/scratch.png"));
        }
    }
}
