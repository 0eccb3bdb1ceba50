/*
 * Pairs an Intent with the JobIntentService and the start id it arrived with.
 */
package app.channel.list;

import android.content.Intent;

import androidx.core.app.JobIntentService;

public final class JobWorkRequest implements JobItem {
  public final Intent intent;
  public final int startId;
  public final JobIntentService service;

  public JobWorkRequest(JobIntentService service, Intent intent, int startId) {
    this.service = service;
    this.intent = intent;
    this.startId = startId;
  }

  @Override
  public final Intent getIntent() {
    return intent;
  }

  /**
   * stopSelf(int) stops the service only if startId is still its most recent start, so later
   * starts keep it running.
   */
  @Override
  public final void complete() {
    service.stopSelf(startId);
  }
}
