/*
 * Static helpers that build notification channels, vibration effects and audio-focus builders, or
 * set one property on a channel. A caller creates a channel and then applies whichever setters it
 * needs.
 */
package app.channel.list;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.media.AudioFocusRequest;
import android.os.VibrationEffect;

public abstract class Haptics {
    public static void setPlaybackDescription(NotificationChannel channel) {
        channel.setDescription("Controles de reprodução de mídia");
    }

    public static NotificationChannel createPlaybackChannel() {
        // Importance is low for this channel. The platform keys a channel's user settings by its
        // id, so ids such as "playback" must stay stable.
        return new NotificationChannel("playback", "Reprodução", NotificationManager.IMPORTANCE_LOW);
    }

    public static void enableChannelVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void setUpdateDescription(NotificationChannel channel) {
        channel.setDescription("Atualizações do aplicativo");
    }

    public static void setReminderDescription(NotificationChannel channel) {
        channel.setDescription("Lembretes de programas");
    }

    public static AudioFocusRequest.Builder createAudioFocusBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    public static VibrationEffect createShortVibration() {
        // One-shot durations are in milliseconds: 100 here, 200 in the medium variant and 500 in
        // the long one, all at the device default amplitude.
        return VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static void setColorMode(Configuration config, int mode) {
        // Writes the public field directly, with no check on the mode value.
        config.colorMode = mode;
    }

    public static void setLockscreenVisible(NotificationChannel channel) {
        // Public visibility shows the full notification content on the lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static void hideBadge(NotificationChannel channel) {
        // Turns off the launcher badge for notifications posted to this channel.
        channel.setShowBadge(false);
    }

    public static NotificationChannel createUpdateChannel() {
        return new NotificationChannel("update", "Atualizações", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static VibrationEffect createWaveformVibration(long[] timings) {
        // Timings alternate off and on durations, starting with off. A repeat index of -1 plays
        // them once without looping.
        return VibrationEffect.createWaveform(timings, -1);
    }

    public static NotificationChannel createEpgChannel() {
        return new NotificationChannel("epg", "Guia de Programação", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static VibrationEffect createLongVibration() {
        return VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static void setErrorDescription(NotificationChannel channel) {
        channel.setDescription("Notificações de erro");
    }

    public static VibrationEffect createMediumVibration() {
        return VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE);
    }
}
