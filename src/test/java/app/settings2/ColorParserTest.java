/*
 * Feeds ColorParser.parseColor text of several lengths: six or eight hex digits, with or without a
 * leading hash, a hash alone, and a nine-digit string, and checks the int colour or the -1 it
 * returns.
 */
package app.settings2;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hex field of the colour picker (app/dialog/ColorPickerDialog) reads its text through ColorParser. */
@RunWith(RobolectricTestRunner.class)
public class ColorParserTest {

    @Test
    public void parsesRgbAndArgbWithOrWithoutHash() {
        assertEquals(Color.rgb(0x12, 0x34, 0x56), ColorParser.parseColor("#123456"));
        assertEquals(Color.argb(0x80, 0xFF, 0, 0), ColorParser.parseColor("80FF0000"));
        // A hash with no digits gives opaque black rather than -1.
        assertEquals(Color.BLACK, ColorParser.parseColor("#"));
    }

    @Test
    public void unsupportedLengthGivesMinusOne() {
        // Nine digits matches neither the RGB nor the ARGB length, so the parser returns -1.
        assertEquals(-1, ColorParser.parseColor("123456789"));
    }
}
