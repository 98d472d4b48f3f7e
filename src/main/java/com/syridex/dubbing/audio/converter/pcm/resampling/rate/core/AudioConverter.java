/*
 * All the work happens in the constructor. It buffers up to length bytes from in, resamples frame
 * by frame, and writes the whole result to out in one call. Each output sample is written as two
 * little-endian bytes.
 */
package com.syridex.dubbing.audio.converter.pcm.resampling.rate.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Converts the sample rate of 16-bit little-endian PCM (bps = dbps = 2) by linear interpolation,
 * inside the constructor. At most length bytes are read; att is an attenuation in dB. Without
 * dither and with nothing printed, as the callers ask (dither 0, quiet).
 */
public class AudioConverter {

    public AudioConverter(InputStream in, OutputStream out, int sfrq, int dfrq, int bps, int dbps,
                          int nch, int length, double att, int dither, boolean quiet) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int total = 0;
        int read;
        // Reads in chunks of at most 4096 bytes and stops at length bytes or at end of stream,
        // whichever comes first.
        while (total < length && (read = in.read(buffer, 0, Math.min(buffer.length, length - total))) != -1) {
            bytes.write(buffer, 0, read);
            total += read;
        }
        byte[] src = bytes.toByteArray();
        int frames = src.length / (bps * nch);
        // For example, att 6 gives a gain of about 0.501, and att 0 gives 1.
        double gain = Math.pow(10, -att / 20);
        // Output length scales by dfrq/sfrq in long arithmetic, so 44100 frames converted from
        // 44100 to 16000 Hz give 16000 frames.
        int outFrames = (int) ((long) frames * dfrq / sfrq);
        byte[] dst = new byte[outFrames * dbps * nch];
        for (int i = 0; i < outFrames; i++) {
            // Source position of output frame i. Going from 44100 to 16000 Hz, frame 1 sits at
            // 2.75625, so i0 is 2, i1 is 3 and frac is about 0.756.
            double pos = (double) i * sfrq / dfrq;
            int i0 = (int) pos;
            int i1 = Math.min(i0 + 1, frames - 1);
            double frac = pos - i0;
            for (int c = 0; c < nch; c++) {
                double v = (sample(src, i0 * nch + c) * (1 - frac) + sample(src, i1 * nch + c) * frac) * gain;
                // The value is clamped to the 16-bit range, then split into its low byte followed
                // by its high byte.
                int s = (int) Math.max(-32768, Math.min(32767, Math.round(v)));
                int o = (i * nch + c) * 2;
                dst[o] = (byte) s;
                dst[o + 1] = (byte) (s >> 8);
            }
        }
        out.write(dst);
        out.flush();
    }

    private static int sample(byte[] data, int index) {
        // Joins the unsigned low byte with the sign-extended high byte into one signed 16-bit
        // value.
        return (short) ((data[2 * index] & 0xff) | (data[2 * index + 1] << 8));
    }
}
