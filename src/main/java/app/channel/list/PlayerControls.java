/*
 * Shows short-lived, centered status banners over a container, one at a time, with color and icon
 * chosen by severity. show posts all view work to a main-thread Handler. That work replaces any
 * visible banner without animation, builds new views, fades and scales them in, and schedules an
 * animated dismissal after the given duration. The visible flag and the banner view fields are
 * shared state that removeBanner resets. setContainer must be called before show. release cancels
 * pending callbacks, removes the banner and clears the container, after which show does nothing
 * until a container is set again.
 */
package app.channel.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.studio.unionp2br.R;

import java.util.Objects;

public class PlayerControls {
    
    private ViewGroup container;
    /**
     * Bound to the main looper so view work runs on the UI thread whatever thread calls show; its
     * queue also holds the pending auto-dismissals.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LinearLayout bannerView;
    private TextView messageView;
    private ImageView iconView;
    private ObjectAnimator animator;
    private boolean visible = false;
    /** The one pending auto-dismissal; a new banner takes it over, so an older timer never ends it. */
    private final Runnable autoDismiss = () -> dismiss(true);
    
    public enum Severity {
        ERROR,
        WARNING,
        INFO,
        SUCCESS
    }
    
    public PlayerControls(Context context) {
        this.context = context;
    }
    
    public void setContainer(ViewGroup container) {
        this.container = container;
    }
    
    public void showChannelOffline(String channelName) {
        // A null name falls back to a generic word, so null gives "Canal selecionado está
        // offline".
        String text = "Canal " + (channelName != null ? channelName : "selecionado") + " está offline";
        show(text, Severity.ERROR, 4000);
    }
    
    public void showConnectionError() {
        show("Erro de conexão\nVerifique sua internet", Severity.ERROR, 4000);
    }
    
    public void showMultipleDevices() {
        show("Múltiplos dispositivos conectados\nO vídeo pode ser interrompido", Severity.WARNING, 6000);
    }
    
    public void showReconnecting() {
        show("Reconectando...", Severity.INFO, 2000);
    }
    
    public void show(String message, Severity severity, long durationMs) {
        // Returns at once when no container is set, so nothing is queued.
        if (container == null) return;
        
        Objects.toString(severity);
        handler.post(() -> {
            if (visible) {
                // The old banner is removed immediately, without animation, so two banners never
                // overlap.
                dismiss(false);
            }
            
            buildBanner(message, severity);
            animateIn();
            
            // The timer is posted only after the banner is added, so durationMs counts from when
            // it appears and includes the 300 ms fade-in.
            handler.removeCallbacks(autoDismiss);
            handler.postDelayed(autoDismiss, durationMs);
        });
    }
    
    public void dismiss(boolean animated) {
        // Returns when nothing is shown, so repeated or late timed dismissals do nothing.
        if (!visible || bannerView == null) return;
        
        if (animated) {
            bannerView.animate()
                    .alpha(0f)
                    .scaleX(0.8f)
                    .scaleY(0.8f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Views are detached only after the fade-out ends, so visible stays
                            // true during the 300 ms exit.
                            removeBanner();
                        }
                    })
                    .start();
        } else {
            removeBanner();
        }
    }
    
    private void removeBanner() {
        if (bannerView != null && container != null) {
            // Failures from removeView are swallowed so that the fields below are still reset.
            try {
                container.removeView(bannerView);
            } catch (Exception ignored) {}
            
            // Clearing the references and visible lets the next show build fresh views and tells
            // dismiss there is nothing left to remove.
            bannerView = null;
            messageView = null;
            iconView = null;
            visible = false;
        }
    }
    
    private void buildBanner(String message, Severity severity) {
        bannerView = new LinearLayout(context);
        bannerView.setOrientation(LinearLayout.HORIZONTAL);
        bannerView.setGravity(Gravity.CENTER);
        bannerView.setPadding(dp(16), dp(12), dp(16), dp(12));
        
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(8));
        // An alpha of 220 out of 255 leaves the background slightly see-through over the content
        // beneath.
        bg.setAlpha(220);
        
        switch (severity) {
            case ERROR:
                bg.setColor(Color.parseColor("#DC3545"));
                break;
            case WARNING:
                bg.setColor(Color.parseColor("#FD7E14"));
                break;
            case INFO:
                bg.setColor(Color.parseColor("#0DCAF0"));
                break;
            case SUCCESS:
                bg.setColor(Color.parseColor("#198754"));
                break;
        }
        bannerView.setBackground(bg);
        
        iconView = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(24), dp(24));
        iconParams.setMargins(0, 0, dp(8), 0);
        iconView.setLayoutParams(iconParams);
        
        // INFO and SUCCESS share the default icon; only the background color tells them apart.
        switch (severity) {
            case ERROR:
                iconView.setImageResource(R.drawable.ic_play);
                break;
            case WARNING:
                iconView.setImageResource(R.drawable.ic_user);
                break;
            default:
                iconView.setImageResource(R.drawable.ic_refresh);
                break;
        }
        
        bannerView.addView(iconView);
        
        messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(14);
        messageView.setGravity(Gravity.CENTER_VERTICAL);
        
        bannerView.addView(messageView);
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;
        bannerView.setLayoutParams(params);
        
        // The banner starts invisible and at 80% size; animateIn grows it to full size and dismiss
        // reverses the same values.
        bannerView.setAlpha(0f);
        bannerView.setScaleX(0.8f);
        bannerView.setScaleY(0.8f);
        
        container.addView(bannerView);
    }
    
    private void animateIn() {
        if (bannerView == null) return;
        
        // Set before the animation starts, so a show that arrives during the fade-in still
        // replaces this banner.
        visible = true;
        
        bannerView.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                })
                .start();
    }
    
    public void release() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // A null token removes every callback and message, including pending auto-dismissals and
        // queued show blocks.
        handler.removeCallbacksAndMessages(null);
        if (visible) {
            // Removal is not animated because the container is about to be dropped and no end
            // callback should run afterwards.
            dismiss(false);
        }
        container = null;
    }
    
    public boolean isShowing() {
        return visible;
    }
    
    private int dp(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // The result is rounded, not truncated. For example, 8 dp at density 1.75 is 14, and 3 dp
        // at density 1.5 is 4.5, which rounds to 5.
        return Math.round(dp * density);
    }
    
    /**
     * Used to build the banner views and to read the display density for dp conversion.
     */
    private final Context context;
}
