/*
 * Pairs a parser status code with the parsed lines; the status-only constructor leaves lines null,
 * so getLines returns null for failure statuses.
 */
package app.lyric.parser;

import java.util.List;

public class ParseResult {
    private final List lines;
    private final int status;

    public ParseResult(int status) {
        this.status = status;
        this.lines = null;
    }

    public int getStatus() {
        return this.status;
    }

    public List getLines() {
        return this.lines;
    }

    public ParseResult(int status, List lines) {
        this.status = status;
        this.lines = lines;
    }
}
