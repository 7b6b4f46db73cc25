/*
 * Encodes video frames and microphone audio through two VideoEncoder instances that share one
 * MuxerOutput. encodeVideoFrame and encodeAudioFrame queue input only while recording is set, and
 * they stamp each input with microseconds since startTimeNanos. stopRecording clears the flag,
 * drains both encoders, releases the AudioRecord, stops the encoders, and releases the muxer last.
 * setupVideoEncoder chooses an H.264 encoder and a planar YUV format, and setupAudioEncoder
 * configures mono AAC at 44.1 kHz. The public methods are synchronized on the instance, so frame
 * input never overlaps with stopping.
 */
package com.example.tablayoutwithgridlayoutmanager.faces.camera;

import android.media.AudioRecord;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

/**
 * Records camera frames and microphone audio through two VideoEncoder encoders feeding one MuxerOutput muxer;
 * both tracks are enabled, so the muxer waits for both.
 */
public final class VideoRecorder {
    VideoEncoder audioEncoder;
    AudioRecord audioRecord;
    private int audioBufferSize;
    public int colorFormat;
    private long startTimeNanos;
    private VideoEncoder videoEncoder;
    private int width;
    private int height;
    volatile boolean recording;
    private final String logTag;
    private MuxerOutput muxer;
    private final boolean videoEnabled;
    private final boolean audioEnabled;
    private final int aacProfile;

    public VideoRecorder() {
        this.logTag = "VideoRecorder";
        this.recording = false;
        this.colorFormat = 0;
        this.videoEnabled = true;
        this.audioEnabled = true;
        this.aacProfile = 2;
    }

    public final synchronized int startRecording(int width, int height, String outputPath) {
        throw new UnsupportedOperationException("startRecording is not implemented");
    }

    public final synchronized void stopRecording() {
        // Cleared first, so any encode call made after stopping returns without touching the
        // encoders released below.
        this.recording = false;
        if (this.videoEnabled && this.videoEncoder != null) {
            // Both encoders are drained before either is stopped. The muxer is released only after
            // both encoders are gone.
            this.videoEncoder.drainOutput();
        }
        if (this.audioEnabled && this.audioEncoder != null) {
            this.audioEncoder.drainOutput();
        }
        if (this.audioEnabled) {
            if (this.audioRecord != null) {
                this.audioRecord.stop();
                this.audioRecord.release();
                this.audioRecord = null;
            }
        }
        if (this.videoEnabled && this.videoEncoder != null) {
            this.videoEncoder.stop();
            this.videoEncoder = null;
        }
        if (this.audioEnabled && this.audioEncoder != null) {
            this.audioEncoder.stop();
            this.audioEncoder = null;
        }
        if (this.videoEnabled || this.audioEnabled) {
            if (this.muxer != null) {
                // MuxerOutput is released only on API 18 or higher, matching its own version
                // checks; on older versions the reference is just dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    this.muxer.stopAndRelease();
                }
                this.muxer = null;
            }
        }
    }

    /**
     * Returns 0 on success, -1 when no H.264 encoder exists, -2 when that encoder lists no
     * YUV420Planar color format, and -3 when creating or starting the encoder throws.
     */
    private int setupVideoEncoder() {
        int codecCount = MediaCodecList.getCodecCount();
        MediaCodecInfo info = null;
        // Pick the first encoder that supports H.264
        for (int codecIndex = 0; codecIndex < codecCount && info == null; codecIndex++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(codecIndex);
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                boolean supportsAvc = false;
                for (int j = 0; j < types.length && !supportsAvc; j++) {
                    if (types[j].equals("video/avc")) {
                        supportsAvc = true;
                    }
                }
                if (supportsAvc) {
                    info = codecInfo;
                }
            }
        }
        if (info == null) {
            return -1;
        }
        this.colorFormat = 0;
        MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType("video/avc");
        int formatIndex = 0;
        // colorFormat is overwritten with each listed format until YUV420Planar is found; if none
        // matches, it ends as the last listed format and -2 is returned.
        while (formatIndex < capabilities.colorFormats.length) {
            int colorFormat = capabilities.colorFormats[formatIndex];
            this.colorFormat = colorFormat;
            if (colorFormat != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                formatIndex++;
            } else {
                int bitRate;
                if (this.colorFormat != 0) {
                    if (info.getName().equals("OMX.TI.DUCATI1.VIDEO.H264E")) {
                        // Rounds the width down to a multiple of 16, for example 650 to 640.
                        this.width &= -16;
                    }
                    int stride = this.width;
                    int sliceHeight = this.height;
                    if (info.getName().startsWith("OMX.Nvidia.")) {
                        // Rounds stride and slice height up to multiples of 16, for example 360 to
                        // (360+15)/16*16 = 368.
                        stride = ((this.width + 15) / 16) * 16;
                        sliceHeight = ((this.height + 15) / 16) * 16;
                    }
                    // Bitrate tiers by pixel count: 160x120 (19,200) gets 1 Mbps, 640x480 gets 2
                    // Mbps, and 1280x720 (921,600) or more gets 6 Mbps. 320x240 equals 76,800, so
                    // it falls in the 2 Mbps tier.
                    if (this.width * this.height < 76800) {
                        bitRate = 1000000;
                    } else {
                        bitRate = 2000000;
                    }
                    if (this.width * this.height >= 921600) {
                        bitRate = 6000000;
                    }
                    MediaFormat createVideoFormat = MediaFormat.createVideoFormat("video/avc", this.width, this.height);
                    createVideoFormat.setInteger("bitrate", bitRate);
                    createVideoFormat.setInteger("frame-rate", 15);
                    createVideoFormat.setInteger("color-format", this.colorFormat);
                    createVideoFormat.setInteger("i-frame-interval", 10);
                    createVideoFormat.setInteger("max-input-size", 0);
                    createVideoFormat.setInteger("stride", stride);
                    createVideoFormat.setInteger("slice-height", sliceHeight);
                    try {
                        this.videoEncoder = new VideoEncoder(info, createVideoFormat, this.muxer);
                        this.videoEncoder.start();
                        return 0;
                    } catch (Exception e) {
                        return -3;
                    }
                }
                return -2;
            }
        }
        return -2;
    }

    public final synchronized void encodeVideoFrame(byte[] data, long timeStampNanos) {
        if (this.recording && this.videoEnabled) {
            if (this.videoEncoder != null) {
                // Nanosecond offsets become microseconds; a frame 33,000,000 ns after start is
                // stamped 33,000.
                this.videoEncoder.queueInput(data, data.length, (timeStampNanos - this.startTimeNanos) / 1000);
                this.videoEncoder.drainOutput();
            }
        }
    }

    /**
     * Returns 0 when the AAC encoder is created and started, and -1 if either step throws.
     */
    private int setupAudioEncoder() {
        MediaFormat createAudioFormat = new MediaFormat();
        createAudioFormat.setString("mime", "audio/mp4a-latm");
        createAudioFormat.setInteger("aac-profile", this.aacProfile);
        createAudioFormat.setInteger("sample-rate", 44100);
        createAudioFormat.setInteger("channel-count", 1);
        createAudioFormat.setInteger("bitrate", 128000);
        createAudioFormat.setInteger("max-input-size", 16384);
        try {
            this.audioEncoder = new VideoEncoder("audio/mp4a-latm", createAudioFormat, this.muxer);
            this.audioEncoder.start();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public final synchronized void encodeAudioFrame() {
        if (this.recording && this.audioEnabled) {
            if (this.audioEncoder != null) {
                long currentTimeNanos = System.nanoTime();
                byte[] audioBuffer = new byte[this.audioBufferSize];
                // At most 1024 bytes are read per call, and the byte count returned becomes the
                // queued input length.
                int readAudioData = this.audioRecord.read(audioBuffer, 0, 1024);
                if (readAudioData != AudioRecord.ERROR_INVALID_OPERATION && readAudioData != AudioRecord.ERROR_BAD_VALUE) {
                    this.audioEncoder.queueInput(audioBuffer, readAudioData, (currentTimeNanos - this.startTimeNanos) / 1000);
                }
            }
        }
    }
}
