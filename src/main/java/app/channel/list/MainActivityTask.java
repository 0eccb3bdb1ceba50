/*
 * Wraps one of seven static MainActivity calls as a Runnable, chosen by action. 0 to 2 call
 * focusHomeTabFrom, focusLiveTabFrom and focusVodTabFrom; 3 and 4 call postLivePlayerAttachFrom and
 * refreshFragmentsFrom; 5 calls attachLivePlayerFrom; any other value calls tryAttachLivePlayerFrom.
 * The activity and action are fixed at construction and are used only when run executes.
 */
package app.channel.list;

import com.studio.unionp2br.ui.activities.MainActivity;

public final class MainActivityTask implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                MainActivity.focusHomeTabFrom(this.activity);
                break;
            case 1:
                MainActivity.focusLiveTabFrom(this.activity);
                break;
            case 2:
                MainActivity.focusVodTabFrom(this.activity);
                break;
            case 3:
                MainActivity.postLivePlayerAttachFrom(this.activity);
                break;
            case 4:
                MainActivity.refreshFragmentsFrom(this.activity);
                break;
            case 5:
                MainActivity.attachLivePlayerFrom(this.activity);
                break;
            default:
                MainActivity.tryAttachLivePlayerFrom(this.activity);
                break;
        }
    }
}
