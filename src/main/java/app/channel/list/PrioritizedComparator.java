package app.channel.list;

import com.bumptech.glide.load.Options;

/**
 * Adds a priority, chosen per Options, to an EncoderCallback.
 */
public interface PrioritizedComparator extends EncoderCallback {
    int getPriority(Options options);
}
