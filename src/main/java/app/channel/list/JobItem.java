package app.channel.list;

import android.content.Intent;

/**
 * One piece of work given to a service: its intent, and complete to call when it is done.
 */
public interface JobItem {
    Intent getIntent();

    void complete();
}
