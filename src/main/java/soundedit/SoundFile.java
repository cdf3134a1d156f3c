/*
 * Turns an audio file into one gain value per frame. create tries readWav, and if the file is not
 * a 16-bit PCM WAV it falls back to decode. Both feed 16-bit little-endian PCM into addSamples,
 * which sums squared samples over frames of samplesPerFrame × channels values; addGain stores each
 * frame's RMS in frameGains, which grows as needed and is trimmed to gainCount at the end. write
 * uses writeWav, slicing from dataOffset, for WAV, or copyFrames, which reopens the file with a
 * new MediaExtractor. type, sampleRate, channels, dataOffset and aacProfile are all set during
 * decoding, so write works only on an instance that create returned.
 */
package soundedit;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;

import audio.AudioSource;
import audiowriter.OutputWriter;
import util.FileUtils;

/**
 * A track decoded into frame gains for the clip editor. A 16-bit PCM WAV is read directly; other
 * files go through MediaExtractor and MediaCodec. A clip is written in the source's own format:
 * a slice of the PCM data for WAV, the compressed frames of the span for MP3 and AAC.
 */
public class SoundFile extends AudioSource {
    /**
     * Compared against type: readWav sets MIME_WAV itself, while the others match what
     * MediaExtractor reports for MP3 and AAC tracks.
     */
    private static final String MIME_WAV = "audio/wav";
    private static final String MIME_MP3 = "audio/mpeg";
    private static final String MIME_AAC = "audio/mp4a-latm";
    /**
     * Lower-case only; isSupported lower-cases its input with Locale.ROOT first, so "MP3" matches
     * too.
     */
    private static final String[] EXTENSIONS = {"mp3", "wav", "aac"};

    /**
     * Byte position and length of the WAV data chunk. dataOffset stays 0 when no data chunk is
     * found, and readWav treats 0 as that case, since a chunk body always follows the 12-byte
     * header.
     */
    private long dataOffset;
    private long dataSize;
    /**
     * AAC LC unless the track format names a profile; adtsHeader writes it as profile minus one.
     */
    private int aacProfile = 2;
    /**
     * Per-channel sample count decoded so far; it sets the duration and the upper limit for write.
     */
    private int pcmSamples;
    /**
     * gainCount is the number of filled entries in frameGains, while frameSum and frameSamples
     * accumulate the frame still in progress.
     */
    private int gainCount;
    private double frameSum;
    private int frameSamples;

    public static boolean isSupported(String extension) {
        return extension != null && Arrays.asList(EXTENSIONS).contains(extension.toLowerCase(Locale.ROOT));
    }

    /**
     * Decodes on the calling thread; null when the file is missing, not supported or unreadable.
     */
    public static SoundFile create(Music music) {
        String path = music.getPath();
        if (path == null || !new File(path).isFile() || !isSupported(FileUtils.getExtension(path, false))) {
            return null;
        }
        SoundFile soundFile = new SoundFile();
        soundFile.path = path;
        try {
            // readWav returns false, without throwing, for any file that is not a 16-bit PCM WAV,
            // so the codec path gets it; an exception from either path rejects the file.
            if (!soundFile.readWav()) {
                soundFile.decode();
            }
        } catch (Exception e) {
            return null;
        }
        if (soundFile.frameSamples > 0) {
            // The last, shorter frame.
            soundFile.addGain();
        }
        // Trims the spare slots left by sizing and by growth in addGain.
        soundFile.frameGains = Arrays.copyOf(soundFile.frameGains, soundFile.gainCount);
        // Rejects files that yielded no frames or no sample rate, which also keeps the millisecond
        // conversions from dividing by zero.
        return soundFile.gainCount > 0 && soundFile.sampleRate > 0 ? soundFile : null;
    }

    public String getFormat() {
        return type;
    }

    public String getInfo() {
        return String.format(Locale.US, "%s   %d Hz   %d ch", FileUtils.getExtension(path, false).toUpperCase(Locale.ROOT),
                sampleRate, channels);
    }

    public int getDuration() {
        // For example, 441000 samples at 44100 Hz gives 10000 ms; the long keeps samples × 1000
        // from overflowing.
        return (int) ((long) pcmSamples * 1000 / sampleRate);
    }

    public int frameToMillis(int frame) {
        return (int) ((long) frame * samplesPerFrame * 1000 / sampleRate);
    }

    public int millisToFrame(int millis) {
        // The inverse of frameToMillis, truncated down to the frame that contains the given time.
        return (int) ((long) millis * sampleRate / 1000 / samplesPerFrame);
    }

    /**
     * Reads the RIFF chunks; false when this is no 16-bit PCM WAV.
     */
    private boolean readWav() throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            byte[] head = new byte[12];
            file.readFully(head);
            // Checks the 12-byte RIFF header for "RIFF" at byte 0 and "WAVE" at byte 8; the
            // overall size in bytes 4 to 7 is not used.
            if (!new String(head, 0, 4, "US-ASCII").equals("RIFF") || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
                return false;
            }
            int bits = 0;
            byte[] chunk = new byte[8];
            // Each chunk starts with an 8-byte header, a 4-character id and a little-endian 32-bit
            // size, so the walk stops when no full header is left.
            while (file.getFilePointer() + 8 <= file.length()) {
                file.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                // Masked so that sizes above 2 GB read as unsigned instead of negative.
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
                if (id.equals("fmt ")) {
                    byte[] fmt = new byte[16];
                    file.readFully(fmt);
                    ByteBuffer buffer = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    // Offsets in the fmt body: format tag at 0 (1 is PCM), channels at 2, sample
                    // rate at 4, bits per sample at 14.
                    int encoding = buffer.getShort(0);
                    channels = buffer.getShort(2);
                    sampleRate = buffer.getInt(4);
                    bits = buffer.getShort(14);
                    if (encoding != 1 || bits != 16) {
                        return false;
                    }
                    // Skips the part of the fmt body beyond the 16 bytes read, plus the pad byte
                    // that RIFF adds after odd-sized chunks.
                    file.seek(file.getFilePointer() + size - 16 + (size & 1));
                } else if (id.equals("data") && bits == 16) {
                    dataOffset = file.getFilePointer();
                    // Clamped to the real file, so a truncated file with a larger declared size is
                    // still read up to its end.
                    dataSize = Math.min(size, file.length() - dataOffset);
                    break;
                } else {
                    file.seek(file.getFilePointer() + size + (size & 1));
                }
            }
            if (dataOffset == 0 || channels <= 0) {
                return false;
            }
            type = MIME_WAV;
            // For example, 1,764,000 stereo bytes are 441,000 samples per channel, divided by
            // samplesPerFrame, plus one slot for the short final frame.
            frameGains = new int[(int) (dataSize / 2 / channels / samplesPerFrame) + 1];
            byte[] bytes = new byte[64 * 1024];
            // An odd final byte is dropped so only whole 16-bit samples are read.
            long left = dataSize - dataSize % 2;
            file.seek(dataOffset);
            while (left > 0) {
                int read = file.read(bytes, 0, (int) Math.min(bytes.length, left));
                if (read <= 0) {
                    break;
                }
                read -= read % 2;
                addSamples(ByteBuffer.wrap(bytes, 0, read).order(ByteOrder.LITTLE_ENDIAN));
                left -= read;
            }
            return true;
        } finally {
            file.close();
        }
    }

    private void decode() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = selectAudioTrack(extractor);
            // The track's MIME type selects the decoder and later decides how write copies the
            // clip.
            type = format.getString(MediaFormat.KEY_MIME);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Kept for the ADTS header that copyFrames writes; if the key is absent, the default
            // stays.
            if (format.containsKey(MediaFormat.KEY_AAC_PROFILE)) {
                aacProfile = format.getInteger(MediaFormat.KEY_AAC_PROFILE);
            }
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            // Estimated from the track duration with 16 spare slots; a missing duration leaves
            // just the 16, and addGain grows the array as needed.
            frameGains = new int[(int) (durationUs * sampleRate / 1000000 / samplesPerFrame) + 16];
            codec = MediaCodec.createDecoderByType(type);
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    // The 10 ms timeouts on both queues let the loop alternate between feeding and
                    // draining without blocking on either.
                    int index = codec.dequeueInputBuffer(10000);
                    if (index >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(index), 0);
                        // A negative size means the track has no more samples: one empty
                        // end-of-stream buffer is queued, and after that the loop only drains
                        // output.
                        if (size < 0) {
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int index = codec.dequeueOutputBuffer(info, 10000);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The decoder's channel count can differ from the container's; addSamples uses
                    // the new value for later frames.
                    channels = codec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (index >= 0) {
                    ByteBuffer output = codec.getOutputBuffer(index);
                    // Limits the view to the valid bytes, and slice rebases them at 0, so
                    // addSamples sees only this buffer's samples.
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    addSamples(output.slice().order(ByteOrder.LITTLE_ENDIAN));
                    codec.releaseOutputBuffer(index, false);
                    // Ends only when the decoder returns the end-of-stream flag, after the last
                    // samples are counted.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            // Both the codec and the extractor are released on every path, exceptions included.
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    private static MediaFormat selectAudioTrack(MediaExtractor extractor) throws IOException {
        // The first track with an audio MIME type is used; selecting it makes readSampleData
        // return only its samples.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                return format;
            }
        }
        throw new IOException("no audio track");
    }

    /**
     * Each frame's gain is the RMS of its 16-bit samples, over all channels.
     */
    private void addSamples(ByteBuffer pcm) {
        // Channels are interleaved, so with stereo a frame holds 2 × samplesPerFrame values.
        int frameLength = samplesPerFrame * channels;
        while (pcm.remaining() >= 2) {
            short sample = pcm.getShort();
            // Summed as a double: one square can reach about 1.07e9, so an int sum would overflow
            // within a few values.
            frameSum += (double) sample * sample;
            frameSamples++;
            if (frameSamples == frameLength) {
                addGain();
            }
        }
        // Recomputed after each buffer; for example, in stereo, 3 full frames plus 10 pending
        // values gives (3 × frameLength + 10) / 2.
        pcmSamples = (int) (((long) gainCount * frameLength + frameSamples) / channels);
    }

    private void addGain() {
        if (gainCount == frameGains.length) {
            // Doubling plus 16 keeps growth amortised and also works when the array started empty.
            frameGains = Arrays.copyOf(frameGains, gainCount * 2 + 16);
        }
        // Divides by frameSamples, not frameLength, so the shorter last frame gets a true mean;
        // for example, samples all at ±1000 give 1000.
        frameGains[gainCount++] = (int) Math.sqrt(frameSum / frameSamples);
        frameSum = 0;
        frameSamples = 0;
    }

    /**
     * Writes frameCount frames from startFrame through the writer; false when that fails.
     */
    public boolean write(OutputWriter writer, int startFrame, int frameCount) throws IOException {
        // Frames become per-channel sample indexes; the end is clamped to pcmSamples so the last
        // frame is never overrun.
        long startSample = (long) startFrame * samplesPerFrame;
        long endSample = Math.min((long) (startFrame + frameCount) * samplesPerFrame, pcmSamples);
        // A zero or negative count, or a start at or past the end, fails before the writer is
        // opened.
        if (endSample <= startSample) {
            return false;
        }
        boolean written;
        OutputStream out = writer.open();
        try {
            if (MIME_WAV.equals(type)) {
                written = writeWav(out, startSample, endSample);
            } else {
                // Sample indexes become microseconds; for example, sample 44100 at 44100 Hz is
                // 1,000,000 µs.
                written = copyFrames(out, startSample * 1000000 / sampleRate, endSample * 1000000 / sampleRate);
            }
        } finally {
            // The stream is closed in every case, but finish runs only after a complete write.
            out.close();
        }
        if (written) {
            writer.finish();
        }
        return written;
    }

    private boolean writeWav(OutputStream out, long startSample, long endSample) throws IOException {
        int blockAlign = 2 * channels;
        // Bytes to copy are samples × 2 bytes × channels; for example, 44100 stereo samples are
        // 176400 bytes.
        int size = (int) ((endSample - startSample) * blockAlign);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The standard 44-byte PCM header: RIFF size is 36 plus the data size, then a 16-byte fmt
        // chunk, then the data chunk header.
        header.put("RIFF".getBytes("US-ASCII")).putInt(36 + size).put("WAVEfmt ".getBytes("US-ASCII"))
                .putInt(16).putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                .putInt(sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) 16)
                .put("data".getBytes("US-ASCII")).putInt(size);
        out.write(header.array());
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            // Starts at the first byte of startSample within the source's data chunk.
            file.seek(dataOffset + startSample * blockAlign);
            byte[] bytes = new byte[64 * 1024];
            int left = size;
            while (left > 0) {
                int read = file.read(bytes, 0, Math.min(bytes.length, left));
                if (read <= 0) {
                    // A source shorter than expected gives false, so finish is skipped.
                    return false;
                }
                out.write(bytes, 0, read);
                left -= read;
            }
        } finally {
            file.close();
        }
        return true;
    }

    /**
     * MP3 frames can simply follow one another; raw AAC frames each get an ADTS header.
     */
    private boolean copyFrames(OutputStream out, long startUs, long endUs) throws IOException {
        // Any other compressed type is not written.
        if (!MIME_MP3.equals(type) && !MIME_AAC.equals(type)) {
            return false;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            selectAudioTrack(extractor);
            // Moves to the sync sample nearest startUs, so the clip can start slightly before or
            // after it.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // A single compressed sample must fit in this buffer.
            ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
            byte[] bytes = new byte[buffer.capacity()];
            boolean any = false;
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                // Stops at the end of the track or at the first sample starting at or after endUs.
                if (size < 0 || extractor.getSampleTime() >= endUs) {
                    break;
                }
                // Each AAC frame from the container lacks a header of its own, so one ADTS header
                // per frame makes the output playable as a stream.
                if (MIME_AAC.equals(type)) {
                    out.write(adtsHeader(size));
                }
                buffer.position(0);
                buffer.get(bytes, 0, size);
                out.write(bytes, 0, size);
                any = true;
                extractor.advance();
            }
            return any;
        } finally {
            extractor.release();
        }
    }

    private byte[] adtsHeader(int size) {
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        // A rate missing from the table falls back to index 4, the 44100 Hz entry.
        int rateIndex = 4;
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == sampleRate) {
                rateIndex = i;
            }
        }
        // The ADTS frame length counts the 7 header bytes; for example, a 371-byte frame gives
        // 378, spread over three header bytes.
        int length = size + 7;
        return new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) (((aacProfile - 1) << 6) | (rateIndex << 2) | (channels >> 2)),
                (byte) (((channels & 3) << 6) | (length >> 11)), (byte) ((length >> 3) & 0xFF),
                (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC};
    }
}
