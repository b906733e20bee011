package dba.ir.moviehouse;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Track selection fixed at its own last track (the lowest bitrate, as the tracks are sorted by
 * decreasing bandwidth); updateSelectedTrack does nothing, so the choice never changes during playback.
 */
public class LowestTrackSelection extends com.google.android.exoplayer2.trackselection.BaseTrackSelection {

  public LowestTrackSelection(com.google.android.exoplayer2.source.TrackGroup group, int... tracks) {
    super(group, tracks);
  }

  @Override
  public int getSelectedIndex() {
    // An index into the tracks passed to the constructor, which may be fewer than the group's.
    return length() - 1 ;
  }

  @Override
  public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs, java.util.List<? extends com.google.android.exoplayer2.source.chunk.MediaChunk> queue, com.google.android.exoplayer2.source.chunk.MediaChunkIterator[] mediaChunkIterators) {
  }

  @Override
  public int getSelectionReason() {
    return C.SELECTION_REASON_ADAPTIVE;
  }

  @Override
  public Object getSelectionData() {
    return null;
  }


  public static final class Factory implements ExoTrackSelection.Factory {
    @Override
    public ExoTrackSelection[] createTrackSelections(ExoTrackSelection.Definition[] definitions, BandwidthMeter bandwidthMeter, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId, com.google.android.exoplayer2.Timeline timeline) {
      ExoTrackSelection[] selections = new ExoTrackSelection[definitions.length];
      for (int i = 0; i < definitions.length; i++)
        if (definitions[i] != null) selections[i] = new LowestTrackSelection(definitions[i].group, definitions[i].tracks);
      return selections;
    }
  }

}
