package app.channel.list;

/**
 * One class serves work posted by several screens: kind picks the static bridge on target that
 * it calls, each screen adding its own kinds.
 */
public final class ChannelLoadTask implements Runnable {
    public final int kind;
    public final Object target;

    public ChannelLoadTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            // Live tab: channel loader (ChannelLoader), 401 from the channel list
            case 28: ChannelLoader.runCleared((ChannelLoader) target); break;
            // Home tab (HomeFragment)
            case 25: com.studio.unionp2br.ui.fragments.HomeFragment.resetFocusFrom((com.studio.unionp2br.ui.fragments.HomeFragment) target); break;
        }
    }
}
