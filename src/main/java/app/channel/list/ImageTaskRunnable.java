/*
 * Runs one static VodCardPresenter or VodAdapter call on the stored ImageView, chosen by action.
 * Values 0 to 3 select scaleImageUp, settleImage, resetRotation and resetImageScaleSlow, and any
 * other value falls through to resetImageScale.
 */
package app.channel.list;

import android.widget.ImageView;

public final class ImageTaskRunnable implements Runnable {
    public final int action;
    public final ImageView view;

    public ImageTaskRunnable(ImageView imageView, int action) {
        this.action = action;
        this.view = imageView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                VodCardPresenter.scaleImageUp(this.view);
                break;
            case 1:
                VodCardPresenter.settleImage(this.view);
                break;
            case 2:
                VodCardPresenter.resetRotation(this.view);
                break;
            case 3:
                VodAdapter.runResetImageScaleSlow(this.view);
                break;
            default:
                VodAdapter.runResetImageScale(this.view);
                break;
        }
    }
}
