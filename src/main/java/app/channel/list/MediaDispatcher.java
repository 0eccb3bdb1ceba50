/*
 * Bundles many small media3 callback implementations into one class, with the behavior for several
 * interfaces chosen by the integer kind passed to the constructor. apply, createExtractors and
 * evaluate switch on kind, so one instance can act as a bundle converter, an extractor list or a
 * frame predicate depending on that value. The other overrides ignore kind and behave the same for
 * every instance. The configuration overrides hand this instance to ExtractorHelper or
 * HlsFactoryHelper and return whatever those helpers give back.
 */
package app.channel.list;

import android.net.Uri;
import android.os.Bundle;

import androidx.media3.common.Format;
import androidx.media3.common.Label;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.StreamKey;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.exoplayer.MediaExtractorCompat;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.hls.HlsExtractorFactory;
import androidx.media3.exoplayer.hls.HlsMediaChunkExtractor;
import androidx.media3.exoplayer.hls.MediaParserHlsMediaChunkExtractor;
import androidx.media3.exoplayer.mediacodec.LoudnessCodecController;
import androidx.media3.exoplayer.source.MediaParserExtractorAdapter;
import androidx.media3.exoplayer.source.ProgressiveMediaExtractor;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.flac.FlacExtractor;
import androidx.media3.extractor.flv.FlvExtractor;
import androidx.media3.extractor.metadata.id3.Id3Decoder;
import androidx.media3.extractor.mkv.MatroskaExtractor;
import androidx.media3.extractor.mp3.Mp3Extractor;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.mp4.Track;
import androidx.media3.extractor.ogg.OggExtractor;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.PsExtractor;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class MediaDispatcher implements ClockMapper, ExtractorsFactory, Id3Decoder.FramePredicate, Consumer, LoudnessCodecController.LoudnessParameterUpdateListener, ProgressiveMediaExtractor.Factory, HlsExtractorFactory, ListenerSet.Event, Callback2 {
    /**
     * Fixed at construction, it selects the branch taken in apply, createExtractors and evaluate.
     * A value matching no case falls through to each switch's default branch.
     */
    public final int kind;

    public MediaDispatcher(int i) {
        this.kind = i;
    }

    /**
     * Kinds 4, 14 and 15 turn a Label, StreamKey or subtitle configuration into a Bundle, while
     * kinds 5, 16, 17 and 28 rebuild objects from a Bundle. Every case casts obj unchecked, so an
     * argument of the wrong type throws ClassCastException.
     */
    @Override
    public Object apply(Object obj) {
        switch (kind) {
            case 0:
                return new DefaultAnalyticsCollector((Clock) obj);
            case 4:
                return ((Label) obj).toBundle();
            case 5:
                return Label.fromBundle((Bundle) obj);
            case 6:
                return Format.a((Label) obj);
            case 13:
                return MediaExtractorCompat.a((Extractor) obj);
            case 14:
                return ((StreamKey) obj).toBundle();
            case 15:
                return ((MediaItem.SubtitleConfiguration) obj).toBundle();
            case 16:
                return StreamKey.fromBundle((Bundle) obj);
            case 17:
                return MediaItem.SubtitleConfiguration.fromBundle((Bundle) obj);
            case 22:
                return Mp4Extractor.a((Track) obj);
            case 28:
                return Timeline.Window.fromBundle((Bundle) obj);
            // Every unlisted kind, for example 1 or 9, lands here and treats obj as a Bundle for a
            // Timeline period, so such an instance fails with ClassCastException when given a
            // non-Bundle.
            default:
                return Timeline.Period.fromBundle((Bundle) obj);
        }
    }

    /**
     * Ignores kind. ExecutorService.shutdown refuses new tasks but lets already submitted ones
     * run, and it does not wait for them.
     */
    @Override // androidx.media3.common.util.Consumer
    public void accept(Object obj) {
        ((ExecutorService) obj).shutdown();
    }

    @Override // androidx.media3.exoplayer.hls.HlsExtractorFactory
    public HlsMediaChunkExtractor createExtractor(Uri uri, Format format, List list, TimestampAdjuster timestampAdjuster, Map map, ExtractorInput extractorInput, PlayerId playerId) throws IOException {
        return MediaParserHlsMediaChunkExtractor.a(uri, format, list, timestampAdjuster, map, extractorInput, playerId);
    }

    /**
     * Kind 1 gives ExtractorHelper's default set, and each other listed kind gives one
     * format-specific array.
     */
    @Override // androidx.media3.extractor.ExtractorsFactory
    public Extractor[] createExtractors() {
        switch (kind) {
            case 1:
                return ExtractorHelper.defaultExtractors();
            case 2:
                return FlacExtractor.a();
            case 3:
                return FlvExtractor.a();
            case 7:
                return FragmentedMp4Extractor.c();
            case 12:
                return MatroskaExtractor.b();
            case 20:
                return Mp3Extractor.a();
            case 23:
                return Mp4Extractor.c();
            case 24:
                return OggExtractor.a();
            // Any unlisted kind, including 0, returns PsExtractor.a(), so an instance built for
            // another interface still yields an array here instead of failing.
            default:
                return PsExtractor.a();
        }
    }

    @Override // androidx.media3.exoplayer.source.ProgressiveMediaExtractor.Factory
    public ProgressiveMediaExtractor createProgressiveMediaExtractor(PlayerId playerId) {
        return MediaParserExtractorAdapter.a(playerId);
    }

    /**
     * Kind 9 passes the five int arguments to Id3Decoder.a, and every other kind uses
     * Mp3Extractor.b.
     */
    @Override // androidx.media3.extractor.metadata.id3.Id3Decoder.FramePredicate
    public boolean evaluate(int i, int i2, int i3, int i4, int i5) {
        switch (kind) {
            case 9:
                return Id3Decoder.a(i, i2, i3, i4, i5);
            default:
                return Mp3Extractor.b(i, i2, i3, i4, i5);
        }
    }

    /**
     * The result is whatever HlsFactoryHelper builds from this instance, so it is not necessarily
     * this object.
     */
    @Override // androidx.media3.exoplayer.hls.HlsExtractorFactory
    public HlsExtractorFactory experimentalParseSubtitlesDuringExtraction(boolean z) {
        return HlsFactoryHelper.parseSubtitlesDuringExtraction(this, z);
    }

    @Override // androidx.media3.exoplayer.hls.HlsExtractorFactory
    public HlsExtractorFactory experimentalSetCodecsToParseWithinGopSampleDependencies_2(int i) {
        return HlsFactoryHelper.setCodecsToParseWithinGopSampleDependencies(this, i);
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean z) {
        return ExtractorHelper.setTextTrackTranscodingEnabled(this, z);
    }

    @Override // androidx.media3.exoplayer.hls.HlsExtractorFactory
    public Format getOutputTextFormat(Format format) {
        return HlsFactoryHelper.getOutputTextFormat(this, format);
    }

    /**
     * Ignores kind. ListenerSet calls this once per registered listener, so each Player.Listener
     * receives onRenderedFirstFrame.
     */
    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object obj) {
        ((Player.Listener) obj).onRenderedFirstFrame();
    }

    @Override // androidx.media3.exoplayer.mediacodec.LoudnessCodecController.LoudnessParameterUpdateListener
    public Bundle onLoudnessParameterUpdate(Bundle bundle) {
        return LoudnessHelper.onLoudnessParameterUpdate(bundle);
    }

    @Override // androidx.media3.exoplayer.hls.HlsExtractorFactory
    public HlsExtractorFactory setSubtitleParserFactory_2(SubtitleParser.Factory factory) {
        return HlsFactoryHelper.setSubtitleParserFactory(this, factory);
    }

    /**
     * Unlike setSubtitleParserFactory_2, which goes through HlsFactoryHelper, this
     * ExtractorsFactory variant goes through ExtractorHelper. Both pass this instance unchanged.
     */
    @Override // androidx.media3.extractor.ExtractorsFactory
    public ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) {
        return ExtractorHelper.setSubtitleParserFactory(this, factory);
    }

    /**
     * The Uri and the response-header map go to ExtractorHelper together with this instance.
     */
    @Override // androidx.media3.extractor.ExtractorsFactory
    public Extractor[] createExtractors(Uri uri, Map map) {
        return ExtractorHelper.createExtractors(this, uri, map);
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public ExtractorsFactory experimentalSetCodecsToParseWithinGopSampleDependencies(int i) {
        return ExtractorHelper.setCodecsToParseWithinGopSampleDependencies(this, i);
    }
}
