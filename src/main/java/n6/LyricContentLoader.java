package n6;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.io.BufferedReader;

import app.lyric.LyricText;
import util.IoUtils;
import util.Logger;

/**
 * The text of a lyric file for editing, with the time tags in tagColor.
 */
public class LyricContentLoader {

    public static CharSequence loadLyricContent(LyricText lyric, int tagColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (lyric == null || lyric.getSource() == null) {
            return builder;
        }
        BufferedReader reader = null;
        try {
            reader = lyric.getSource().open();
            String line;
            while ((line = reader.readLine()) != null) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                int start = builder.length();
                builder.append(line);
                // Leading tags such as "[01:02.03][01:30.00]" are coloured.
                int end = 0;
                while (end < line.length() && line.charAt(end) == '[' && line.indexOf(']', end) > 0) {
                    end = line.indexOf(']', end) + 1;
                }
                if (end > 0) {
                    builder.setSpan(new ForegroundColorSpan(tagColor), start, start + end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            Logger.error("LyricContentLoader", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return builder;
    }
}
