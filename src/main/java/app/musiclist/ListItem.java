/*
 * Contract for a list row: matching for filtering, a kind flag, and display text.
 */
package app.musiclist;

public interface ListItem {

    boolean matches(String text);

    boolean isMusic();

    String getDescription();

    String getName();

}
