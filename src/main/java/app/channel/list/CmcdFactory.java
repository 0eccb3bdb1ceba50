package app.channel.list;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.upstream.CmcdConfiguration;

/**
 * Builds the CMCD configuration for each media item through Media3's default factory.
 */
public final class CmcdFactory implements CmcdConfiguration.Factory {
    @NonNull
    @Override
    public final CmcdConfiguration createCmcdConfiguration(MediaItem mediaItem) {
        return CmcdConfiguration.Factory.DEFAULT.createCmcdConfiguration(mediaItem);
    }
}
