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

/** Shared implementation of several factory interfaces; the behaviour is selected by {@code f}. */
public final class b_2 implements ExtractorsFactory , Id3Decoder.FramePredicate, Bundleable.Creator, ChunkExtractor.Factory {
  public static final b_2 g = new b_2(0);
  public static final b_2 h = new b_2(1);
  public static final b_2 i = new b_2(2);
  public static final b_2 j = new b_2(3);
  public static final b_2 k = new b_2(4);
  public static final b_2 l = new b_2(5);
  public final int f;
  public b_2(int key) {
    this.f = key;
  }

  @Override
  public final Extractor[] createExtractors() {
    switch (this.f) {
        case 0:
            return ExtractorsFactory.EMPTY.createExtractors();
        default:
            return Ac4Extractor.FACTORY.createExtractors();
    }
  }

  @Override
  public final Extractor[] createExtractors(Uri uri, Map map) {
    switch (this.f) {
        case 0:
            return createExtractors();
        default:
            return createExtractors();
    }
  }

  @Override
  public final ChunkExtractor createProgressiveMediaExtractor(int trackType, Format trackFormat, boolean hasDrmProtectedMediaTracks, List closedCaptionFormats, TrackOutput additionalEmsgTrackOutput, PlayerId playerId) {
      return BundledChunkExtractor.FACTORY.createProgressiveMediaExtractor(trackType, trackFormat, hasDrmProtectedMediaTracks, closedCaptionFormats, additionalEmsgTrackOutput, playerId);
  }

  @Override
  public final boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
      // Mp3Extractor's private frame predicate: keep only COMM and MLLT frames (COM and MLL in ID3v2.2).
      return (id0 == 'C' && id1 == 'O' && id2 == 'M' && (id3 == 'M' || majorVersion == 2))
          || (id0 == 'M' && id1 == 'L' && id2 == 'L' && (id3 == 'T' || majorVersion == 2));
  }

  @Override
  public final Bundleable fromBundle(Bundle player) {
      switch (this.f) {
          case 3:
              return AdPlaybackState.AdGroup.CREATOR.fromBundle(player);
          default:
              return VideoSize.CREATOR.fromBundle(player);
      }
  }
}
