package app.channel.list;

/**
 * Adds a priority, chosen per EncodeOptions, to an Encoder.
 */
public interface PrioritizedComparator extends Encoder {
    int getPriority(EncodeOptions options);
}
