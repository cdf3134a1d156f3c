/*
 * Reads LRC-style lyric text line by line into LyricLine objects plus a ParseResult status. Lines
 * holding [ti:, [ar:, [al: or [by: are dropped, and an [offset: tag shifts every time. Each
 * leading time tag yields its own LyricLine sharing the text after the tags. Untagged lines join
 * the previous timed line or, before any, a block of untimed text. Lines are then sorted by time
 * and those with equal times merged; the status is 0, or 5 when no time is above zero.
 */
package app.lyric.parser;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import n6.LyricManager;

import util.IoUtils;
import util.Logger;
import util.StringUtils;

import app.lyric.LyricLine;

import source.LyricSource;

public class LrcParser implements LyricParser {
    private boolean isOffsetTag(String text) {
        return text.startsWith("[offset:");
    }

    private boolean isTimeTag(String text) {
        // A line counts as timed when it has at least 7 characters, starts with '[' and its second
        // character gets a digit value other than -1 from LyricManager.digitValue.
        return text.length() >= 7 && text.charAt(0) == '[' && LyricManager.digitValue(text.charAt(1)) != -1;
    }

    private boolean parseLines(List outputLines, String line) {
        // Clearing first lets the caller reuse one list for every line; the results come back
        // through it.
        outputLines.clear();

        final int length = line.length();
        int pos = 0;

        try {
            // Walks consecutive bracket tags at the start, so "[00:10][00:20]Chorus" gives two
            // lines, at 10000 and 20000 ms, both reading "Chorus".
            while (pos < length && '[' == line.charAt(pos)) {
                // Each search stays inside the current tag; with no closing bracket, end is -1,
                // the colon search finds nothing and the tag is skipped.
                final int end = indexOfChar(']', line, pos, length);
                final int colon = indexOfChar(':', line, pos, end);
                final int dot = indexOfChar('.', line, pos, end);

                if (colon != -1) {
                    if (dot == -1) { // no milliseconds
                        final int minute = LyricManager.parseNumber(line.substring(pos + 1, colon));
                        final int second = LyricManager.parseNumber(line.substring(colon + 1, end));
                        if (minute >= 0 && second >= 0) {
                            outputLines.add(new LyricLine(minute * 60000L + second * 1000L));
                        }
                    } else {
                        final int minute = LyricManager.parseNumber(line.substring(pos + 1, colon));
                        final int second = LyricManager.parseNumber(line.substring(colon + 1, dot));
                        final int millis = LyricManager.parseNumber(line.substring(dot + 1, end));
                        if (minute >= 0 && second >= 0 && millis >= 0) {
                            long ms = minute * 60000L + second * 1000L;
                            // The fraction is scaled by its digit count: "[01:02.5]" gives 60000 +
                            // 2000 + 500 = 62500 ms, and ".50" or ".500" give the same. Four or
                            // more digits add nothing.
                            if (line.substring(dot + 1, end).length() == 1) {
                                ms += millis * 100L;
                            } else if (line.substring(dot + 1, end).length() == 2) {
                                ms += millis * 10L;
                            } else if (line.substring(dot + 1, end).length() == 3) {
                                ms += millis;
                            }
                            outputLines.add(new LyricLine(ms));
                        }
                    }
                }
                // Moves past the closing bracket, or by one character when there was none, so the
                // loop always advances.
                pos = Math.max(pos + 1, end + 1);
            }
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        }

        if (!outputLines.isEmpty()) {
            // The text is whatever follows the last tag, or empty when the tags end the line.
            final String text = pos < length ? line.substring(pos) : "";
            for (int i = 0; i < outputLines.size(); i++) {
                LyricLine lrcLine = (LyricLine) outputLines.get(i);
                lrcLine.setText(text);
            }
            return true;
        } else
            return false;
    }

    /**
     * Searches from pos up to, but not including, the smaller of fromIndex and the line length,
     * and returns -1 when the character is not found.
     */
    private int indexOfChar(char ch, String line, int pos, int fromIndex) {
        int max = Math.min(fromIndex, line.length());
        for (int i = pos; i < max; i++)
            if (ch == line.charAt(i))
                return i;
        return -1;
    }

    private int parseOffset(String line) {
        // Eight is the length of "[offset:", so the number between it and the closing bracket is
        // read; -1 when there is no bracket.
        final int end = indexOfChar(']', line, 8, line.length());
        if (end >= 0) {
            return LyricManager.parseNumber(line.substring(8, end));
        }
        return -1;
    }

    private boolean isMetaTag(String line) {
        return line.contains("[ti:") || line.contains("[ar:") || line.contains("[al:") || line.contains("[by:");
    }

    @Override
    public ParseResult parse(LyricSource lyricSource) {
        BufferedReader reader = null;
        try {
            reader = lyricSource.open();
            return parseReader(reader);
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
            // Any failure while opening or reading gives status 3 with no lines, and the reader is
            // closed either way.
            return new ParseResult(3);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    public ParseResult parseReader(BufferedReader reader) throws IOException {
        String line;
        List lines = new ArrayList();
        List outputLines = new ArrayList();
        StringBuilder sb = new StringBuilder();
        int offset = 0;


        while ((line = reader.readLine()) != null) {
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            if (line.length() > 512) {
                // Overlong lines are cut to 512 characters plus " ..." before any tag checks.
                line = line.substring(0, 512) + " ...";
            }
            if (isMetaTag(line)) {
                continue;
            } else if (isOffsetTag(line)) {
                offset = parseOffset(line);
                continue;
            }
            if (isTimeTag(line) && parseLines(outputLines, line)) {
                lines.addAll(outputLines);
            } else if (!lines.isEmpty()) {
                final LyricLine lrcLine = (LyricLine) lines.get(lines.size() - 1);
                lrcLine.setText(lrcLine.getText() + '\n' + line);
            } else
                sb.append(line).append('\n');
        }

        String unmatched = sb.toString();

        if (lines.isEmpty() && TextUtils.isEmpty(unmatched)) {
            // Status 4 is returned when neither timed lines nor untimed text were found.
            return new ParseResult(4);
        }

        // Untimed text always becomes a line at time -1, which sorts ahead of the timed lines.
        lines.add(new LyricLine(-1, unmatched));

        // The offset is subtracted, so offset 500 moves a line at 10000 ms to 9500; 0 and the -1
        // failure value leave times unchanged.
        if (offset != 0 && offset != -1)
            for (int i = 0; i < lines.size(); i++) {
                LyricLine lrcLine = (LyricLine) lines.get(i);
                lrcLine.setBeginTime(lrcLine.getBeginTime() - offset);
            }

        Collections.sort(lines, (LyricLine s, LyricLine t) -> (int) (s.getBeginTime() - t.getBeginTime()));

        outputLines.clear();
        LyricLine last = null;
        long lastTimestamp = 0;

        for (int i = 0; i < lines.size(); i++) {
            final LyricLine lrcLine = (LyricLine) lines.get(i);
            if (lastTimestamp < lrcLine.getBeginTime())
                lastTimestamp = lrcLine.getBeginTime();
            if (last == null || last.getBeginTime() != lrcLine.getBeginTime()) {
                // A kept line is dropped for a new time only when it is the single entry and its
                // text is blank. For example, sorted times -1 "", 0 "", 1000 "a", 1000 "b" leave
                // one line at 1000 reading "a\nb".
                if (outputLines.size() == 1 && StringUtils.isBlank(((LyricLine) outputLines.get(0)).getText())) {
                    outputLines.clear();
                }
                outputLines.add(lrcLine);
                last = lrcLine;
            } else // aggregate lines which has same begin times
                last.setText(last.getText() + '\n' + lrcLine.getText());
        }

        int status = 0; // normal
        // lastTimestamp holds the largest time seen, so lyrics whose times are all zero or below,
        // including untimed-only text, get status 5.
        if (lastTimestamp <= 0)
            status = 5; // only contains unsynchronized lyrics

        return new ParseResult(status, outputLines);
    }
}
