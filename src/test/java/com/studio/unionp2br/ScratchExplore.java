package com.studio.unionp2br;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchExplore {
    @Test
    public void run() throws Exception {
        try (StubSession s = StubSession.start()) {
            String pre = System.getProperty("pre", "");
            if (!pre.isEmpty()) for (String kv : pre.split(";;")) { int i = kv.indexOf('='); s.write(kv.substring(0, i), kv.substring(i + 1)); }
            AppDriver d = s.signIn("teste", "1234").echo();
            System.out.println("=== after sign-in\n" + d.screenText());
            for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
                if (key.isEmpty()) continue;
                if (key.startsWith("click:")) { int id = d.top().getResources().getIdentifier(key.substring(6), "id", d.top().getPackageName()); System.out.println("> " + key); d.topRoot().findViewById(id).performClick(); d.settle(); }
                else if (key.startsWith("focus:")) { int id = d.top().getResources().getIdentifier(key.substring(6), "id", d.top().getPackageName()); System.out.println("> " + key); d.topRoot().findViewById(id).requestFocus(); d.settle(); }
                else if (key.startsWith("tap:")) { System.out.println("> " + key); View t = find(d.topRoot(), key.substring(4).replace('_',' ')); while (t != null && !t.isClickable()) t = (View) t.getParent(); t.performClick(); d.settle(); }
                else if (key.equals("clear")) { System.out.println("> clear"); ((android.widget.EditText) d.topRoot().findFocus()).setText(""); d.settle(); }
                else d.step(key);
                View f = d.topRoot().findFocus();
                System.out.println("   focus: " + describe(f) + " dialogs=" + org.robolectric.shadows.ShadowDialog.getShownDialogs().size() + " showing=" + org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().filter(x -> x.isShowing()).count());
                androidx.leanback.widget.VerticalGridView g = null;
                if (g != null) System.out.println("   grid: children=" + g.getChildCount() + " sel=" + g.getSelectedPosition() + " hasFocus=" + g.hasFocus() + " w=" + g.getWidth() + " focusable=" + g.isFocusable() + " desc=" + g.getDescendantFocusability());
            }
            d.waitFor(500);
            System.out.println("=== " + d.top().getClass().getSimpleName());
            System.out.print(d.screenText());
            d.writePng(new java.io.File("target/scratch.png"));
        }
    }

    static String describe(View v) {
        if (v == null) return "null";
        String id = v.getId() <= 0xffff ? "" : v.getResources().getResourceEntryName(v.getId());
        String txt = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String parent = v.getParent() instanceof View ? describe1((View) v.getParent()) : "";
        return v.getClass().getSimpleName() + "#" + id + txt + " in " + parent;
    }
    static View find(View v, String text) {
        if (v instanceof android.widget.TextView && v.isShown() && ((android.widget.TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) { View r = find(((android.view.ViewGroup) v).getChildAt(i), text); if (r != null) return r; }
        return null;
    }
    static String describe1(View v) {
        String id = v.getId() <= 0xffff ? "" : v.getResources().getResourceEntryName(v.getId());
        return v.getClass().getSimpleName() + "#" + id;
    }
}
