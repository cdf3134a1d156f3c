/*
 * Keeps a parser status code and the ordered lyric lines for one source. It answers which line
 * plays at a given time or lies at a given position. setStateAndLines fills it and numbers each
 * line by its position in the given list. getLineAt and getIndexAt search by begin time and answer
 * only for status 0, or for status 5 when unsynced answers are allowed. findLineAt searches by the
 * positions set on each LyricLine, and copy deep-copies the lines with the same state but the
 * selection reset to -1.
 */
package app.lyric;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.ListUtils;

import source.LyricSource;

public class LyricText {

    private final LyricSource source;
    private int selectedIndex = -1;
    private int state;
    private final List lines;

    public LyricText(LyricSource lyricSource) {
        this.source = lyricSource;
        // Starts at status 3 with no lines until setStateAndLines runs.
        this.state = 3;
        this.lines = new ArrayList();
    }

    public LyricText copy() {
        LyricText lyricText = new LyricText(this.source);
        lyricText.state = this.state;
        Iterator it = lines.iterator();
        while (it.hasNext()) {
            lyricText.lines.add(((LyricLine) it.next()).copy());
        }
        return lyricText;
    }

    public int getIndexAt(long time) {
        LyricLine lineAt = getLineAt(time, false);
        if (lineAt != null) {
            return lineAt.getIndex();
        }
        return -1;
    }

    public LyricLine getLineAt(long time, boolean allowUnsynced) {
        // Status 5 lyrics carry no timing, so the first line stands for the whole text.
        if (allowUnsynced && this.state == 5) {
            if (!this.lines.isEmpty()) {
                return (LyricLine) this.lines.get(0);
            }
            return null;
        } else if (this.lines.isEmpty() || this.state != 0) {
            return null;
        } else {
            LyricLine lyricLine = null;
            Iterator it = this.lines.iterator();
            while (it.hasNext()) {
                LyricLine current = (LyricLine) it.next();
                // a line without a time restarts the search for a previous line
                if (current.getBeginTime() < 0) {
                    lyricLine = null;
                    continue;
                }
                // Returns the last non-empty line that started at or before time, or this later
                // line when there was none. For example, lines at 0 "a", 5000 "" and 9000 "b" with
                // time 6000 return "a", since the empty line is passed over.
                if (current.getBeginTime() > time) {
                    if (lyricLine == null) {
                        return current;
                    }
                    return lyricLine;
                } else if (!current.isEmpty()) {
                    lyricLine = current;
                }
            }
            // When no line starts after time, the last line in the list is returned, empty or not.
            List list = this.lines;
            return (LyricLine) list.get(list.size() - 1);
        }
    }

    public LyricLine findLineAt(float position, boolean firstBelow) {
        LyricLine lyricLine = null;
        if (getState() == 5) {
            return null;
        }
        Iterator it;
        LyricLine current;
        // Returns the first line whose top is at or past position, or null when position lies
        // beyond all of them.
        if (firstBelow) {
            it = this.lines.iterator();
            while (it.hasNext()) {
                current = (LyricLine) it.next();
                if (position <= ((float) current.getTop())) {
                    return current;
                }
            }
            return null;
        }
        // Treats each line's left and top as the start and end of its band. A position before a
        // band returns the previous line, one inside a band returns that line, and one past every
        // band returns the last line, or null for an empty list.
        it = this.lines.iterator();
        while (it.hasNext()) {
            current = (LyricLine) it.next();
            if (position < ((float) current.getLeft())) {
                return lyricLine;
            }
            if (position < ((float) current.getTop())) {
                return current;
            }
            lyricLine = current;
        }
        return lyricLine;
    }

    public int getState() {
        return this.state;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public LyricLine getLine(int index) {
        return (LyricLine) this.lines.get(index);
    }

    public LyricSource getSource() {
        return this.source;
    }

    public boolean hasLines() {
        return this.state != 0;
    }

    public int getLineCount() {
        return ListUtils.size(this.lines);
    }

    public void setStateAndLines(int state, List list) {
        this.state = state;
        // Indexes start at 0 for the given list, and the lines are appended to any already held
        // rather than replacing them.
        if (ListUtils.size(list) > 0) {
            for (int i = 0; i < list.size(); i++) {
                ((LyricLine) list.get(i)).setIndex(i);
            }
            this.lines.addAll(list);
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public String toString() {
        return "LyricText{mLyricLines=" + this.lines + "}";
    }
}
