package com.google.android.exoplayer2.extractor;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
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
            return c_2.b();
        default:
            return Ac4Extractor.a();
    }
  }

  @Override
  public final Extractor[] createExtractors(Uri uri, Map map) {
    switch (this.f) {
        case 0:
            return c_2.a(this, uri, map);
        default:
            return c_2.a(this, uri, map);
    }
  }

  @Override
  public final ChunkExtractor createProgressiveMediaExtractor(int trackType, Format trackFormat, boolean hasDrmProtectedMediaTracks, List closedCaptionFormats, TrackOutput additionalEmsgTrackOutput) {
      return BundledChunkExtractor.a(trackType, trackFormat, hasDrmProtectedMediaTracks, closedCaptionFormats, additionalEmsgTrackOutput);
  }

  @Override
  public final boolean evaluate(int frameId, int frameFlags, int frameSize, int id1Value, int id2Value) {
      return Mp3Extractor.b(frameId, frameFlags, frameSize, id1Value, id2Value);
  }

  @Override
  public final Bundleable fromBundle(Bundle player) {
      switch (this.f) {
          case 3:
              return AdPlaybackState.AdGroup.a(player);
          default:
              return VideoSize.a(player);
      }
  }
}
