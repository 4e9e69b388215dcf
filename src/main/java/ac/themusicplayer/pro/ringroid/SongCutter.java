package ac.themusicplayer.pro.ringroid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Cuts a part out of a PCM WAV or an MP3 song without re-encoding: whole sample frames of a WAV,
 * whole MPEG audio frames of an MP3.
 */
final class SongCutter {

    // Bitrates in kbps by bitrate index, for MPEG-1 layers I, II, III, then MPEG-2/2.5 layer I,
    // and layers II and III.
    private static final int[][] BITRATES = {
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},
    };

    // Sample rates by version bits (MPEG-2.5, reserved, MPEG-2, MPEG-1) and rate index.
    private static final int[][] SAMPLE_RATES = {
            {11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000},
    };

    private SongCutter() {
    }

    /**
     * Writes the part of the song from start to end, in seconds, to the file dir/name plus the
     * format's extension.
     *
     * @return The file written, or null, with nothing written, when the song is neither a PCM WAV
     * nor an MP3.
     */
    static File cut(File song, File dir, String name, double start, double end) throws IOException {
        // The whole song is read into memory.
        byte[] in = new byte[(int) song.length()];
        try (RandomAccessFile file = new RandomAccessFile(song, "r")) {
            file.readFully(in);
        }
        byte[] part;
        File out;
        // A RIFF file has "RIFF" at byte 0 and "WAVE" at byte 8, so at least 12 bytes are needed
        // before either check.
        if (in.length >= 12 && is(in, 0, "RIFF") && is(in, 8, "WAVE")) {
            part = cutWav(in, start, end);
            out = new File(dir, name + ".wav");
        } else if (frameLength(in, audioStart(in)) > 0) {
            part = cutMp3(in, start, end);
            out = new File(dir, name + ".mp3");
        } else {
            return null;
        }
        // Only cutWav returns null, for a non-PCM WAV. Nothing is written then.
        if (part == null) {
            return null;
        }
        // A file already at this path is overwritten.
        try (OutputStream stream = new FileOutputStream(out)) {
            stream.write(part);
        }
        return out;
    }

    /**
     * @return The sample frames from start to end behind a fresh header, or null when the WAV is
     * not PCM.
     */
    private static byte[] cutWav(byte[] in, double start, double end) {
        int fmt = -1;
        int data = -1;
        int dataSize = 0;
        // Chunks are padded to an even size.
        for (int pos = 12; pos + 8 <= in.length; pos += 8 + ((le(in, pos + 4, 4) + 1) & ~1)) {
            if (is(in, pos, "fmt ")) {
                fmt = pos + 8;
            } else if (is(in, pos, "data")) {
                data = pos + 8;
                // Clamped so that a size running past the end of a truncated file covers only the
                // bytes present.
                dataSize = Math.min(le(in, pos + 4, 4), in.length - data);
            }
        }
        // Format tag 1 is integer PCM.
        if (fmt < 0 || data < 0 || le(in, fmt, 2) != 1) {
            return null;
        }
        int channels = le(in, fmt + 2, 2);
        int rate = le(in, fmt + 4, 4);
        int blockAlign = le(in, fmt + 12, 2);
        int bits = le(in, fmt + 14, 2);
        long frames = dataSize / blockAlign;
        // Seconds become sample-frame indexes: 1.5 s at 44100 Hz is frame 66150. Both ends are
        // clamped to the data, so a range past the end yields fewer frames.
        long first = Math.min(Math.round(start * rate), frames);
        long last = Math.min(Math.round(end * rate), frames);
        int length = (int) (last - first) * blockAlign;

        // The canonical 44-byte header: 12 bytes of RIFF, a 24-byte fmt chunk and an 8-byte data
        // header. The RIFF size, 36 + length, counts everything after that size field.
        byte[] out = new byte[44 + length];
        putText(out, 0, "RIFF");
        putLe(out, 4, 36 + length, 4);
        putText(out, 8, "WAVE");
        putText(out, 12, "fmt ");
        // A plain 16-byte fmt chunk, with no extension.
        putLe(out, 16, 16, 4);
        putLe(out, 20, 1, 2);
        putLe(out, 22, channels, 2);
        putLe(out, 24, rate, 4);
        // Bytes per second: 16-bit stereo at 44100 Hz has a blockAlign of 4, giving 176400.
        putLe(out, 28, rate * blockAlign, 4);
        putLe(out, 32, blockAlign, 2);
        putLe(out, 34, bits, 2);
        putText(out, 36, "data");
        putLe(out, 40, length, 4);
        System.arraycopy(in, data + (int) first * blockAlign, out, 44, length);
        return out;
    }

    /**
     * @return The frames that start from start to before end. The frames are walked from the
     * first one to the first bytes that are not a whole frame, such as a trailing ID3v1 tag. A
     * leading Info or Xing frame is left out: it holds no audio, and its frame count is the
     * whole song's, which players would take as the cut's length.
     */
    private static byte[] cutMp3(byte[] in, double start, double end) {
        int from = -1;
        int to = -1;
        long samples = 0;
        int length;
        // Stops at the first spot with no valid header, or where the frame would run past the end
        // of the data.
        for (int pos = audioStart(in); (length = frameLength(in, pos)) > 0
                && pos + length <= in.length; pos += length) {
            // Version bits 3 mean MPEG-1.
            int version = (in[pos + 1] >> 3) & 3;
            // The Info or Xing tag follows the side information, whose size depends on the
            // version and on mono.
            boolean mono = (in[pos + 3] & 0xc0) == 0xc0;
            // The side information follows the 4 header bytes. It is 32 bytes long for MPEG-1
            // stereo, 17 for MPEG-1 mono and MPEG-2/2.5 stereo, and 9 for MPEG-2/2.5 mono.
            int tag = pos + 4 + (version == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17));
            // samples is 0 only before the first audio frame, so only a leading tag frame is
            // skipped. Skipping it also leaves samples unchanged, so time is counted from the
            // first audio frame.
            if (samples == 0 && tag + 4 <= pos + length && (is(in, tag, "Info") || is(in, tag, "Xing"))) {
                continue;
            }
            int rate = SAMPLE_RATES[version][(in[pos + 2] >> 2) & 3];
            // When this frame starts. At 44100 Hz with 1152 samples per frame, frame 100 starts at
            // about 2.61 s.
            double time = (double) samples / rate;
            // A frame is kept when it starts inside [start, end), so the cut can run up to one
            // frame past end.
            if (time >= start && time < end) {
                if (from < 0) {
                    from = pos;
                }
                // Kept frames are contiguous, so from and to bound a single copy.
                to = pos + length;
            }
            samples += samplesPerFrame(in, pos);
        }
        // When no frame falls in range, the result is empty rather than null, and cut writes an
        // empty file.
        byte[] out = new byte[from < 0 ? 0 : to - from];
        System.arraycopy(in, Math.max(from, 0), out, 0, out.length);
        return out;
    }

    /**
     * Where the audio starts: after a leading ID3v2 tag, whose size is stored in 7-bit bytes
     * and leaves out the 10-byte header and any 10-byte footer.
     */
    private static int audioStart(byte[] in) {
        if (in.length < 10 || !is(in, 0, "ID3")) {
            return 0;
        }
        // Each byte carries 7 bits: size bytes 00 00 02 01 give 2 << 7 | 1 = 257, so the audio
        // starts at 267.
        int size = (in[6] & 0x7f) << 21 | (in[7] & 0x7f) << 14 | (in[8] & 0x7f) << 7 | (in[9] & 0x7f);
        // Flag bit 0x10 marks a footer.
        return 10 + size + ((in[5] & 0x10) != 0 ? 10 : 0);
    }

    /**
     * @return The length in bytes of the MPEG audio frame whose header is at pos, or 0 when
     * there is no valid header there.
     */
    private static int frameLength(byte[] in, int pos) {
        // The first 11 bits of a header are the sync bits and are all set.
        if (pos + 4 > in.length || (in[pos] & 0xff) != 0xff || (in[pos + 1] & 0xe0) != 0xe0) {
            return 0;
        }
        int version = (in[pos + 1] >> 3) & 3;
        int layer = (in[pos + 1] >> 1) & 3;
        int bitrateIndex = (in[pos + 2] >> 4) & 15;
        int rateIndex = (in[pos + 2] >> 2) & 3;
        // Reserved values, and the free format, whose frame length the header does not give.
        if (version == 1 || layer == 0 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        // Layer bits 3, 2, 1 are layers I, II, III.
        int table = version == 3 ? 3 - layer : (layer == 3 ? 3 : 4);
        int bitrate = BITRATES[table][bitrateIndex] * 1000;
        int rate = SAMPLE_RATES[version][rateIndex];
        int padding = (in[pos + 2] >> 1) & 1;
        if (layer == 3) {
            // Layer I counts in 4-byte slots.
            return (12 * bitrate / rate + padding) * 4;
        }
        // MPEG-1 layer III at 128 kbps and 44100 Hz gives 1152 / 8 = 144, then 144 * 128000 /
        // 44100 = 417 in integer division, or 418 with padding.
        return samplesPerFrame(in, pos) / 8 * bitrate / rate + padding;
    }

    private static int samplesPerFrame(byte[] in, int pos) {
        int version = (in[pos + 1] >> 3) & 3;
        int layer = (in[pos + 1] >> 1) & 3;
        if (layer == 3) {
            return 384;
        }
        // MPEG-2 and 2.5 layer III frames carry half the samples of MPEG-1.
        return layer == 1 && version != 3 ? 576 : 1152;
    }

    private static boolean is(byte[] in, int pos, String id) {
        for (int i = 0; i < id.length(); i++) {
            // Compares bytes with chars directly, so ids must be ASCII.
            if (in[pos + i] != id.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static void putText(byte[] out, int pos, String id) {
        for (int i = 0; i < id.length(); i++) {
            out[pos + i] = (byte) id.charAt(i);
        }
    }

    /**
     * Reads a little-endian number of size bytes.
     */
    private static int le(byte[] in, int pos, int size) {
        int value = 0;
        for (int i = size - 1; i >= 0; i--) {
            // Builds from the highest byte down: bytes 10 27 read as 0x2710 = 10000.
            value = value << 8 | (in[pos + i] & 0xff);
        }
        return value;
    }

    private static void putLe(byte[] out, int pos, int value, int size) {
        for (int i = 0; i < size; i++) {
            // Writes the lowest byte first.
            out[pos + i] = (byte) (value >> (8 * i));
        }
    }
}
