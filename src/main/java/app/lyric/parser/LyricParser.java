/*
 * Turns a LyricSource into a ParseResult holding a status and lines.
 */
package app.lyric.parser;

import source.LyricSource;

public interface LyricParser {
    ParseResult parse(LyricSource object);
}
