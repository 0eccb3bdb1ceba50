/*
 * Bundles many small media3 callback implementations into one class, with the behavior for several
 * interfaces chosen by the integer kind passed to the constructor. apply, createExtractors and
 * evaluate switch on kind, so one instance can act as a bundle converter, an extractor list or a
 * frame predicate depending on that value. The other overrides ignore kind and behave the same for
 * every instance. The configuration overrides keep the ExtractorsFactory defaults. As a tab
 * configuration strategy (kind 8 on Home's banner indicator) it hands each tab to HomeFragment.
 */
package app.channel.list;

import android.net.Uri;
import android.os.Bundle;

import androidx.media3.common.Label;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.StreamKey;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.mediacodec.LoudnessCodecController;
import androidx.media3.exoplayer.source.MediaParserExtractorAdapter;
import androidx.media3.exoplayer.source.ProgressiveMediaExtractor;
import androidx.media3.extractor.Extractor;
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

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.common.base.Function;
import com.studio.unionp2br.ui.fragments.HomeFragment;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class MediaDispatcher implements Function, ExtractorsFactory, Id3Decoder.FramePredicate, Consumer, LoudnessCodecController.LoudnessParameterUpdateListener, ProgressiveMediaExtractor.Factory, ListenerSet.Event, TabLayoutMediator.TabConfigurationStrategy {
    /**
     * Fixed at construction, it selects the branch taken in apply, createExtractors and evaluate.
     * A value matching no case falls through to each switch's default branch.
     */
    public final int kind;

    public MediaDispatcher(int kind) {
        this.kind = kind;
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
                return ((Label) obj).language + ": " + ((Label) obj).value;
            case 13:
                return ((Extractor) obj).getUnderlyingImplementation().getClass().getSimpleName();
            case 14:
                return ((StreamKey) obj).toBundle();
            case 15:
                return ((MediaItem.SubtitleConfiguration) obj).toBundle();
            case 16:
                return StreamKey.fromBundle((Bundle) obj);
            case 17:
                return MediaItem.SubtitleConfiguration.fromBundle((Bundle) obj);
            case 22:
                return (Track) obj;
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

    /**
     * Kind 1 gives the empty set of ExtractorsFactory.EMPTY, and each other listed kind gives one
     * format-specific array.
     */
    @Override // androidx.media3.extractor.ExtractorsFactory
    public Extractor[] createExtractors() {
        switch (kind) {
            case 1:
                return ExtractorsFactory.EMPTY.createExtractors();
            case 2:
                return FlacExtractor.FACTORY.createExtractors();
            case 3:
                return FlvExtractor.FACTORY.createExtractors();
            case 7:
                return FragmentedMp4Extractor.FACTORY.createExtractors();
            case 12:
                return MatroskaExtractor.FACTORY.createExtractors();
            case 20:
                return Mp3Extractor.FACTORY.createExtractors();
            case 23:
                return Mp4Extractor.FACTORY.createExtractors();
            case 24:
                return OggExtractor.FACTORY.createExtractors();
            // Any unlisted kind, including 0, returns the PsExtractor array, so an instance built
            // for another interface still yields an array here instead of failing.
            default:
                return PsExtractor.FACTORY.createExtractors();
        }
    }

    @Override // androidx.media3.exoplayer.source.ProgressiveMediaExtractor.Factory
    public ProgressiveMediaExtractor createProgressiveMediaExtractor(PlayerId playerId) {
        return MediaParserExtractorAdapter.FACTORY.createProgressiveMediaExtractor(playerId);
    }

    /**
     * Kind 9 decodes no ID3 frame; every other kind keeps only the frames Mp3Extractor needs, the
     * comment (COMM) and MPEG location lookup table (MLLT) frames, whose ids are three letters
     * long in ID3 version 2.
     */
    @Override // androidx.media3.extractor.metadata.id3.Id3Decoder.FramePredicate
    public boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
        switch (kind) {
            case 9:
                return Id3Decoder.NO_FRAMES_PREDICATE.evaluate(majorVersion, id0, id1, id2, id3);
            default:
                return (id0 == 'C' && id1 == 'O' && id2 == 'M' && (id3 == 'M' || majorVersion == 2))
                        || (id0 == 'M' && id1 == 'L' && id2 == 'L' && (id3 == 'T' || majorVersion == 2));
        }
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean textTrackTranscodingEnabled) {
        return ExtractorsFactory.super.experimentalSetTextTrackTranscodingEnabled(textTrackTranscodingEnabled);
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
        return LoudnessCodecController.LoudnessParameterUpdateListener.DEFAULT.onLoudnessParameterUpdate(bundle);
    }


    @Override // androidx.media3.extractor.ExtractorsFactory
    public ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) {
        return ExtractorsFactory.super.setSubtitleParserFactory(factory);
    }

    /**
     * The Uri and the response-header map are ignored, as by the ExtractorsFactory default.
     */
    @Override // androidx.media3.extractor.ExtractorsFactory
    public Extractor[] createExtractors(Uri uri, Map map) {
        return ExtractorsFactory.super.createExtractors(uri, map);
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public ExtractorsFactory experimentalSetCodecsToParseWithinGopSampleDependencies(int codecsToParseWithinGopSampleDependencies) {
        return ExtractorsFactory.super.experimentalSetCodecsToParseWithinGopSampleDependencies(codecsToParseWithinGopSampleDependencies);
    }

    /**
     * Ignores kind. Each tab of the banner indicator goes to HomeFragment, which needs no setup
     * per position.
     */
    @Override // com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        HomeFragment.onTabConfiguredFrom(tab, position);
    }
}
