package com.qx.fchj150301.willingox.videocompress;

import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

/**
 * Takes the ffmpeg-style command the screens build ("... -i <input> ... <output>") and writes the
 * input's audio and video tracks into an MP4 at the output path with the platform's
 * MediaExtractor and MediaMuxer. The samples are copied, not re-encoded, so the encoder options
 * of the command have no effect. The outcome of the copy reaches the listener on a worker thread.
 */
public class Compressor {
    public Compressor(Activity activity) {
    }

    /** The muxer is part of the platform, so there is no binary to load. */
    public void loadBinary(InitListener listener) {
        listener.onLoadSuccess();
    }

    public void execCommand(String cmd, final CompressListener listener) {
        String[] args = cmd.trim().split("\\s+");
        String input = null;
        for (int i = 0; i < args.length - 1; i++) {
            if ("-i".equals(args[i])) {
                input = args[i + 1];
            }
        }
        if (input == null) {
            listener.onExecFail("no input in command: " + cmd);
            return;
        }
        final String in = input;
        final String out = args[args.length - 1];
        new Thread() {
            @Override
            public void run() {
                try {
                    remux(in, out);
                    listener.onExecSuccess(out);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onExecFail(String.valueOf(e.getMessage()));
                }
            }
        }.start();
    }

    private static void remux(String in, String out) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(in);
            muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int count = extractor.getTrackCount();
            int[] tracks = new int[count];
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                tracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    tracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                    if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                        muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                    }
                }
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                info.set(0, size, extractor.getSampleTime(), flags);
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            muxer.stop();
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }
}
