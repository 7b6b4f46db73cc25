package com.example.tablayoutwithgridlayoutmanager.faces.camera;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Wraps a MediaMuxer shared by two encoder threads; the muxer starts only once both tracks have
 * registered, and samples are written only after that.
 */
public final class MuxerOutput {
    private MediaMuxer muxer;
    private int trackCount;
    /**
     * Two matches the recorder's video and audio tracks. With only one track, addTrack waits until
     * stopAndRelease or an interrupt.
     */
    private final int expectedTrackCount = 2;

    public MuxerOutput(String outPath) throws IOException {
        this.muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    private synchronized boolean allTracksAdded() {
        return this.trackCount == this.expectedTrackCount;
    }

    // Blocks until every expected track has been added, then the muxer is started
    public final synchronized int addTrack(MediaFormat trackFormat) {
        if (allTracksAdded()) {
            // Calls made after both tracks exist add nothing and get -1.
            return -1;
        }
        // Below API 18 no track is added and every caller gets index 0.
        int trackIndex = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? this.muxer.addTrack(trackFormat) : 0;
        this.trackCount++;
        if (allTracksAdded()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // start must come before writeSampleData, and it runs once, when the count first
                // reaches two.
                this.muxer.start();
            }
            notifyAll();
        } else {
            // The first caller waits here until the second track arrives, the muxer is stopped or
            // the thread is interrupted.
            while (!allTracksAdded() && this.muxer != null) {
                try {
                    // wait releases this object's lock, which lets the second addTrack or
                    // stopAndRelease enter.
                    wait();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, and the index is returned even though the
                    // muxer may not have started.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return trackIndex;
    }

    public final synchronized void writeSampleData(int trackIndex, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
        // Samples that arrive before both tracks exist are dropped, because writing before start()
        // is not allowed.
        if (allTracksAdded()) {
            try {
                this.muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
            } catch (Exception e) {
            }
        }
    }

    public final synchronized void stopAndRelease() {
        if (this.muxer != null) {
            // The muxer was started only once both tracks were added.
            if (allTracksAdded()) this.muxer.stop();
            this.muxer.release();
            this.muxer = null;
        }
        // Wakes any addTrack caller still waiting; with the muxer gone its loop exits.
        notifyAll();
    }
}
