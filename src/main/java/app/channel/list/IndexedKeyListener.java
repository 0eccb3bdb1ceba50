package app.channel.list;

/**
 * One class serves work posted by several screens: kind picks the static bridge on target that
 * it calls, each screen adding its own kinds.
 */
public final class IndexedKeyListener implements android.view.View.OnKeyListener {
    public final int kind;
    public final Object target;

    public IndexedKeyListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onKey(android.view.View v, int keyCode, android.view.KeyEvent event) {
        switch (kind) {
        }
        return false;
    }
}
