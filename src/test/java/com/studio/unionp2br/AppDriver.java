package com.studio.unionp2br;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Does the host's part for the app under Robolectric: starts the launcher activity that the
 * manifest names, delivers remote-control keys to the top window, starts each activity the app
 * starts (returning results to the one that asked), and lets the main looper and the app's
 * background threads run in real time. Used by the start script's AppHost and by the tests.
 */
public final class AppDriver {
    private static final long STEP_MS = 10;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Entry> stack = new ArrayDeque<>();
    private int toastsSeen;
    private int serviceStarts;
    private final java.util.Map<Class<?>, org.robolectric.android.controller.ServiceController<?>> services =
            new java.util.HashMap<>();
    private final List<String> log = new ArrayList<>();
    private boolean echo;

    {
        // The UI mode service reports the device type the qualifiers give (a TV for "television").
        shadowOf((android.app.UiModeManager) app.getSystemService(android.content.Context.UI_MODE_SERVICE))
                .setCurrentModeType(app.getResources().getConfiguration().uiMode
                        & android.content.res.Configuration.UI_MODE_TYPE_MASK);
    }

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /** Prints each step and what followed it as it happens. */
    public AppDriver echo() {
        echo = true;
        return this;
    }

    /** Puts a placeholder for each engine library the players look for, as an installer would. */
    public AppDriver installNativeLibraries(String... names) throws IOException {
        File dir = new File(app.getApplicationInfo().dataDir, "lib");
        dir.mkdirs();
        app.getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        for (String name : names) new File(dir, name).createNewFile();
        return this;
    }

    /**
     * Gives the host an AAC decoder, as a device has (Robolectric has none): it decodes to silence,
     * so ExoPlayer keeps an audio renderer and a live stream of unknown length stays READY with its
     * position advancing, where with no renderer it would end at once.
     */
    public static void installAudioDecoder() {
        android.media.MediaFormat format = new android.media.MediaFormat();
        format.setString(android.media.MediaFormat.KEY_MIME, "audio/mp4a-latm");
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
                .setName("host.aac.decoder").setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder
                        .CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build());
        org.robolectric.shadows.ShadowMediaCodec.addDecoder("host.aac.decoder",
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(8192, 8192, new org.robolectric.shadows.ShadowMediaCodec.CodecConfig.Codec() {
                    private int channels = 2;

                    @Override
                    public void onConfigured(android.media.MediaFormat f, android.view.Surface s, android.media.MediaCrypto c, int flags) {
                        channels = f.getInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT);
                    }

                    /** One AAC frame in, its 1024 samples of 16-bit silence out. */
                    @Override
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                        in.position(in.limit());
                        out.put(new byte[1024 * 2 * channels]);
                    }
                }));
        // The player keeps the decoders it found per format: an earlier app in this JVM found none.
        androidx.media3.exoplayer.mediacodec.MediaCodecUtil.clearDecoderInfoCache();
    }

    /** Starts the activity the manifest names as MAIN/LAUNCHER. */
    public AppDriver launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("the manifest names no launcher");
        main.setClassName(app, found.get(0).activityInfo.name);
        return start(main);
    }

    /** Starts an activity as the app would, on top of the current one. */
    public AppDriver start(Intent intent) {
        open(intent, -1);
        settle();
        return this;
    }

    public Activity top() {
        Entry e = stack.peek();
        return e == null ? null : e.controller.get();
    }

    /** Runs the main looper and lets background threads work for ms of real time. */
    public AppDriver waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            follow();
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return this;
            }
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Waits until the condition holds, up to timeoutMs; returns whether it held. */
    public boolean waitUntil(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            waitFor(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * One remote-control step: a key name (DPAD_UP, DPAD_CENTER, ENTER, BACK, MENU, 0-9…),
     * long:KEY for a long press, text:WORDS to type into the focused field, wait:MS to let time pass.
     */
    public AppDriver step(String command) {
        log("> " + command);
        if (command.startsWith("wait:")) {
            waitFor(Long.parseLong(command.substring(5)));
        } else if (command.startsWith("text:")) {
            type(command.substring(5));
        } else if (command.startsWith("long:")) {
            longPress(keyCode(command.substring(5)));
        } else {
            press(keyCode(command));
        }
        return settle();
    }

    public AppDriver press(int keyCode) {
        long now = SystemClock.uptimeMillis();
        dispatch(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        dispatch(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        return this;
    }

    public AppDriver longPress(int keyCode) {
        long now = SystemClock.uptimeMillis();
        dispatch(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        // The key is held: the views' long-press timeout passes before the repeat and the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout()));
        dispatch(KeyEvent.changeTimeRepeat(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 1),
                now + 500, 1, KeyEvent.FLAG_LONG_PRESS));
        dispatch(new KeyEvent(now, now + 600, KeyEvent.ACTION_UP, keyCode, 0));
        return this;
    }

    /** Types into the focused EditText of the top window, as the soft keyboard would. */
    public AppDriver type(String text) {
        View focused = topRoot().findFocus();
        if (!(focused instanceof EditText)) throw new IllegalStateException("no text field has focus: " + focused);
        ((EditText) focused).append(text);
        return this;
    }

    private static int keyCode(String name) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("unknown key " + name);
        return code;
    }

    /** Through the window's ViewRootImpl, as the system does: focus moves on unhandled arrows. */
    private void dispatch(KeyEvent event) {
        View root = topRoot();
        if (!root.hasWindowFocus()) {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(
                    root.getViewRootImpl())).callWindowFocusChanged(true);
        }
        root.getViewRootImpl().dispatchInputEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog while it is showing, or null. */
    public Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The root view that takes keys now: the showing dialog's, else the top activity's. */
    public View topRoot() {
        Dialog dialog = showingDialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
        return top().getWindow().getDecorView();
    }

    /** Lets the app react to the last step: a short run of the looper and its threads. */
    public AppDriver settle() {
        return waitFor(300);
    }

    private void open(Intent intent, int requestCode) {
        // On a TV no window is ever in touch mode: a new window's first key is not spent leaving it.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.pop());
        } else if (!stack.isEmpty()) {
            stack.peek().controller.pause().stop();
        }
        ComponentName component = intent.getComponent();
        if (component == null) component = intent.resolveActivity(app.getPackageManager());
        try {
            Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            if (requestCode >= 0 && !stack.isEmpty()) {
                shadowOf(controller.get()).setCallingActivity(stack.peek().controller.get().getComponentName());
            }
            stack.push(new Entry(controller, requestCode));
            log("[start " + cls.getSimpleName() + "]");
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity for " + intent, e);
        }
    }

    /** Runs a service the app started, as the system would. */
    private void startService(Intent intent) {
        try {
            Class<? extends android.app.Service> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
            org.robolectric.android.controller.ServiceController<?> running = services.get(cls);
            if (running == null) {
                log("[service " + cls.getSimpleName() + "]");
                running = Robolectric.buildService(cls, intent).create();
                services.put(cls, running);
            }
            running.withIntent(intent).startCommand(0, ++serviceStarts);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no service for " + intent, e);
        }
    }

    private void close(Entry entry) {
        entry.controller.pause().stop().destroy();
    }

    /** Follows what the app did: toasts shown, activities started and finished. */
    private void follow() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        while (toastsSeen < toasts.size()) {
            Toast t = toasts.get(toastsSeen++);
            log("[toast] " + org.robolectric.util.ReflectionHelpers.getField(shadowOf(t), "text"));
        }
        for (Entry e : new ArrayList<>(stack)) {
            ShadowActivity.IntentForResult forResult = shadowOf(e.controller.get()).getNextStartedActivityForResult();
            if (forResult != null) {
                shadowOf(app).getNextStartedActivity();
                // The system's permission prompt is no activity of the app: the test answers it.
                if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(forResult.intent.getAction())) {
                    log("[permission request]");
                    return;
                }
                open(forResult.intent, forResult.requestCode);
                return;
            }
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) startService(service);
        runDownloads();
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null) {
            open(started, -1);
            return;
        }
        for (Entry e : new ArrayList<>(stack)) {
            if (e != stack.peek() && e.controller.get().isFinishing()) {
                stack.remove(e);
                e.controller.destroy();
                log("[finish " + e.controller.get().getClass().getSimpleName() + "]");
            }
        }
        Entry topEntry = stack.peek();
        if (topEntry != null && topEntry.controller.get().isFinishing()) {
            stack.pop();
            Activity finished = topEntry.controller.get();
            ShadowActivity shadow = shadowOf(finished);
            close(topEntry);
            log("[finish " + finished.getClass().getSimpleName() + "]");
            Entry below = stack.peek();
            if (below != null) {
                if (topEntry.requestCode >= 0) {
                    shadowOf(below.controller.get()).receiveResult(
                            new Intent(finished.getIntent()), shadow.getResultCode(), shadow.getResultIntent());
                }
                below.controller.restart().start().resume();
            }
        }
    }

    /**
     * Plays the system's download manager: fetches each download the app enqueued to its
     * destination, marks it successful or failed, and broadcasts its completion.
     */
    private void runDownloads() {
        org.robolectric.shadows.ShadowDownloadManager downloads =
                shadowOf((android.app.DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        for (long id = 0; id < downloads.getRequestCount(); id++) {
            android.app.DownloadManager.Request request = downloads.getRequest(id);
            if (request == null || shadowOf(request).getStatus() != 0) continue;
            int status = android.app.DownloadManager.STATUS_SUCCESSFUL;
            File target = new File(shadowOf(request).getDestination().getPath());
            target.getParentFile().mkdirs();
            try (java.io.InputStream in = new java.net.URL(shadowOf(request).getUri().toString()).openStream()) {
                java.nio.file.Files.copy(in, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                status = android.app.DownloadManager.STATUS_FAILED;
            }
            shadowOf(request).setStatus(status);
            app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** The text the user sees on the top window: every shown TextView, one a line. */
    public String screenText() {
        StringBuilder sb = new StringBuilder();
        if (top() != null) collect(top().getWindow().getDecorView(), sb);
        Dialog dialog = showingDialog();
        if (dialog != null) {
            sb.append("--- dialog ---\n");
            collect(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence text = tv.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod
                    ? tv.getTransformationMethod().getTransformation(tv.getText(), tv) : tv.getText();
            if (text.length() == 0 && tv instanceof EditText && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (text.length() > 0) sb.append(v.isFocused() ? "* " : "  ").append(text).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** Draws the top window (and a showing dialog over it) into a PNG. */
    public void writePng(File file) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = showingDialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void log(String line) {
        log.add(line);
        if (echo) System.out.println(line);
    }

    public List<String> log() {
        return log;
    }
}
