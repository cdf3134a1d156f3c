package fragment;

import base.MainFragment;

/**
 * The content of the main screen's container: the player, in full or float layout. The main
 * screen tells it the answer to the microphone request that its visualizer page made.
 */
public abstract class MainContentFragment extends MainFragment {

    /** The lyric page sizes its error icons for the player (LyricPage's showCustomizedError). */
    protected boolean lyricFlag = true;

    /**
     * True when the microphone may be used, so the visualizer shows; false hides it.
     */
    public abstract void setVisualizerState(boolean enabled);
}
