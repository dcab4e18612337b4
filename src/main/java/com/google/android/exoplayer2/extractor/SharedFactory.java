/*
 * Puts several ExoPlayer factory roles in one class whose instances differ only by the int kind
 * fixed at construction. createExtractors and fromBundle switch on kind.
 * createProgressiveMediaExtractor and evaluate give the same result for every instance. The Uri
 * overload of createExtractors defers to the plain one.
 */
package com.google.android.exoplayer2.extractor;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.extractor.ts.Ac4Extractor;
import com.google.android.exoplayer2.metadata.id3.Id3Decoder;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.chunk.BundledChunkExtractor;
import com.google.android.exoplayer2.source.chunk.ChunkExtractor;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.List;
import java.util.Map;

/** Shared implementation of several factory interfaces; the behaviour is selected by {@code kind}. */
public final class SharedFactory implements ExtractorsFactory , Id3Decoder.FramePredicate, Bundleable.Creator, ChunkExtractor.Factory {
  public static final SharedFactory EMPTY_EXTRACTORS = new SharedFactory(0);
  public static final SharedFactory AC4_EXTRACTORS = new SharedFactory(1);
  public static final SharedFactory VIDEO_SIZE_CREATOR = new SharedFactory(2);
  public static final SharedFactory AD_GROUP_CREATOR = new SharedFactory(3);
  public static final SharedFactory MP3_FRAME_PREDICATE = new SharedFactory(4);
  public static final SharedFactory CHUNK_EXTRACTOR_FACTORY = new SharedFactory(5);
  public final int kind;
  public SharedFactory(int key) {
    this.kind = key;
  }

  @Override
  public final Extractor[] createExtractors() {
    // Kind 0 gives the empty extractor list; every other kind, including 2 to 5, gives the AC4
    // extractors.
    switch (this.kind) {
        case 0:
            return ExtractorsFactory.EMPTY.createExtractors();
        default:
            return Ac4Extractor.FACTORY.createExtractors();
    }
  }

  @Override
  public final Extractor[] createExtractors(Uri uri, Map map) {
    // The uri and map are not read, and both branches call the no-argument overload, so the result
    // depends on kind alone.
    switch (this.kind) {
        case 0:
            return createExtractors();
        default:
            return createExtractors();
    }
  }

  @Override
  public final ChunkExtractor createProgressiveMediaExtractor(int trackType, Format trackFormat, boolean hasDrmProtectedMediaTracks, List closedCaptionFormats, TrackOutput additionalEmsgTrackOutput, PlayerId playerId) {
      // Every kind hands the call on unchanged to the bundled chunk extractor factory.
      return BundledChunkExtractor.FACTORY.createProgressiveMediaExtractor(trackType, trackFormat, hasDrmProtectedMediaTracks, closedCaptionFormats, additionalEmsgTrackOutput, playerId);
  }

  /**
   * Example: version 3 with C,O,M,M passes; version 3 with C,O,M,R fails because id3 is not 'M';
   * version 2 with M,L,L passes whatever the fourth id is.
   */
  @Override
  public final boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
      // Mp3Extractor's private frame predicate: keep only COMM and MLLT frames (COM and MLL in ID3v2.2).
      return (id0 == 'C' && id1 == 'O' && id2 == 'M' && (id3 == 'M' || majorVersion == 2))
          || (id0 == 'M' && id1 == 'L' && id2 == 'L' && (id3 == 'T' || majorVersion == 2));
  }

  @Override
  public final Bundleable fromBundle(Bundle player) {
      // Kind 3 restores an ad group; any other kind, even 0, restores a video size.
      switch (this.kind) {
          case 3:
              return AdPlaybackState.AdGroup.CREATOR.fromBundle(player);
          default:
              return VideoSize.CREATOR.fromBundle(player);
      }
  }
}
