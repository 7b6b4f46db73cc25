/*
 * Encodes raw frames into compressed video samples and passes them to a MuxerOutput. One of the
 * two constructors creates and configures the codec, start() starts it, and queueInput() then
 * feeds it frames. Repeated drainOutput() calls each handle one codec output event: a format
 * change registers a track, and a data buffer is written to that track. stop() releases the codec
 * and sets it to null, after which both queueInput and drainOutput do nothing. Every public method
 * holds the object lock, so feeding, draining and stopping never run together.
 */
package com.example.tablayoutwithgridlayoutmanager.faces.camera;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Wraps a MediaCodec encoder and writes encoded samples to one track of a MuxerOutput muxer. The methods are
 * synchronized, so feeding and draining never interleave.
 */
public final class VideoEncoder {
    private final String TAG = "MyEncoder";

    /**
     * Null after stop(); queueInput, drainOutput and stop check this before touching the codec.
     */
    public MediaCodec codec;
    public MuxerOutput listener;
    public MediaCodec.BufferInfo bufferInfo;
    /**
     * Track index returned by listener.addTrack when the output format arrives; it is used for
     * every sample written afterwards.
     */
    public int outputFormatIndex;
    /**
     * Timestamp of the last written sample, kept so that written timestamps never go backwards.
     */
    public long lastPresentationTimeUs = 0;

    /**
     * Picks any encoder for the MIME type and configures it with no surface, so frames must arrive
     * as bytes through queueInput.
     */
    public VideoEncoder(String type, MediaFormat format, MuxerOutput listener) throws IOException {
        this.listener = listener;
        codec = MediaCodec.createEncoderByType(type);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Same as the other constructor, but uses the codec named by codecInfo.
     */
    public VideoEncoder(MediaCodecInfo codecInfo, MediaFormat format, MuxerOutput listener) throws IOException {
        this.listener = listener;
        codec = MediaCodec.createByCodecName(codecInfo.getName());
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        bufferInfo = new MediaCodec.BufferInfo();
    }

    public final synchronized void start() {
        codec.start();
    }

    /**
     * A timeout of -1 makes dequeueInputBuffer wait with no limit for a free buffer. The whole
     * valueIn array is copied, and the codec is told to read length bytes from offset 0, stamped
     * with timeUsec.
     */
    public final synchronized void queueInput(byte[] valueIn, int length, long timeUsec) {
        if (codec != null) {
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            int inputBufferIndex = codec.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(valueIn);
                codec.queueInputBuffer(inputBufferIndex, 0, length, timeUsec, 0);
            }
        }
    }

    public final synchronized void drainOutput() {
        Log.d("drainOutput", ": "+codec);
        if (codec != null) {
            Log.d("drainOutput", ": codec if");


            ByteBuffer[] outputBuffers = codec.getOutputBuffers();

            // Waits at most 100 microseconds, so a call with nothing ready returns almost at once
            // and the caller must call again.
            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 100);
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Log.d("drainOutput", ": dequeueOutputBuffer -1 if");

            } else if (outputBufferIndex != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.d("drainOutput", ": dequeueOutputBuffer -3 if");

                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.d("drainOutput", ": dequeueOutputBuffer -2 if");

                    // The codec's output format becomes a new muxer track, and its index is kept
                    // for later samples.
                    MediaFormat newFormat = codec.getOutputFormat();
                    outputFormatIndex = listener.addTrack(newFormat);
                    if (outputFormatIndex < 0) {
                        Log.d("drainOutput", ": dequeueOutputBuffer <0 if");

                    }
                } else if (outputBufferIndex >= 0) {

                    Log.d("drainOutput", ": dequeueOutputBuffer >=0 if");
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    if (outputBuffer != null) {

                        Log.d("drainOutput", ": byteBuffer if");

                        // Codec setup data is not written as a sample; a size of 0 skips the write
                        // below, but the buffer is still released.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            Log.d("drainOutput", ": bufferInfo.flags if");

                            bufferInfo.size = 0;
                        }

                        if (bufferInfo.size != 0) {

                            Log.d("drainOutput", ": bufferInfo.size if");
                            // A timestamp earlier than the last one is moved just past it; for
                            // example, last 40000 and new 33000 become 40001. The check is skipped
                            // while the last value is still 0.
                            if (lastPresentationTimeUs != 0 && lastPresentationTimeUs > bufferInfo.presentationTimeUs) {
                                bufferInfo.presentationTimeUs = lastPresentationTimeUs + 1;

                                Log.d("drainOutput", ": lastPresentationTimeUs != 0 && lastPresentationTimeUs if");
                            }
                            lastPresentationTimeUs = bufferInfo.presentationTimeUs;

                            // Narrows the buffer to the encoded bytes so the muxer reads only
                            // offset to offset plus size.
                            outputBuffer.position(bufferInfo.offset);
                            outputBuffer.limit(bufferInfo.offset + bufferInfo.size);

                            // Below API 18 the sample is dropped, but the buffer is released all
                            // the same.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                listener.writeSampleData(outputFormatIndex, outputBuffer, bufferInfo);
                                Log.d("drainOutput", ": SDK_INT");
                            }

                        }

                        // Returns the buffer to the codec; false because there is no surface to
                        // render to.
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Log.d("drainOutput", ": bufferInfo.flags & BUFFER_FLAG_END_OF_STREAM) != 0");

                        }

                    }
                }
            }
        }
    }

    /**
     * A second call finds codec null and does nothing.
     */
    public final synchronized void stop() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }

}
