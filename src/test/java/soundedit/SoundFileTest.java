package soundedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import audiowriter.LegacyOutputWriter;
import util.AppContext;

/**
 * The clip editor's decoding and saving, on a 3 s WAV the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundFileTest {

    static File writeWav(File file, int seconds) throws Exception {
        int rate = 8000;
        int samples = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(i * 0.05) * 8000 * (i / (double) samples)));
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(b.array());
        out.close();
        return file;
    }

    @Test
    public void decodesWavAndSavesAClipOfTheChosenLength() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        File source = writeWav(new File(RuntimeEnvironment.getApplication().getFilesDir(), "tone.wav"), 3);
        Music music = new Music();
        music.setPath(source.getAbsolutePath());
        SoundFile soundFile = SoundFile.create(music);
        assertNotNull(soundFile);
        assertEquals(3000, soundFile.getDuration());
        assertEquals("audio/wav", soundFile.getFormat());
        // Later frames are louder: the waveform shows the rising tone.
        int[] gains = soundFile.getSampleValues();
        assertTrue(gains[gains.length - 2] > gains[1]);

        Music clip = new Music();
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "out/clip.wav");
        clip.setPath(target.getAbsolutePath());
        int start = soundFile.millisToFrame(1000);
        int end = soundFile.millisToFrame(2000);
        assertTrue(soundFile.write(new LegacyOutputWriter(clip), start, end - start));
        SoundFile saved = SoundFile.create(clip);
        assertNotNull(saved);
        assertEquals(soundFile.frameToMillis(end - start), saved.getDuration(), 1);
        assertTrue(Math.abs(saved.getDuration() - 1000) < 130);
    }

    @Test
    public void refusesOtherFormats() {
        assertTrue(SoundFile.isSupported("MP3"));
        assertFalse(SoundFile.isSupported("flac"));
        Music music = new Music();
        music.setPath("/nowhere/a.wav");
        assertNull(SoundFile.create(music));
    }
}
