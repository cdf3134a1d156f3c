package r6;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

/**
 * Lyric search on the web: text the user copies from the search page is offered as the lyric.
 */
public class LyricSearcher implements ClipboardManager.OnPrimaryClipChangedListener {

    public interface SearchListener {
        void showSearchDialog(String result);
    }

    private final ClipboardManager clipboard;
    private SearchListener listener;

    public LyricSearcher(Activity activity) {
        clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Opens the web search for music with query.
     */
    public static void search(BaseActivity activity, Music music, String query) {
        ActivityLrcNetSearch.start(activity, music, query);
    }

    /**
     * The text on the clipboard now, or null when there is none.
     */
    public String getClipboardText() {
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        String text = clip.getItemAt(0).getText().toString();
        return TextUtils.isEmpty(text.trim()) ? null : text;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * From now on each copy is passed to the listener, until release.
     */
    public void start() {
        if (clipboard != null) {
            clipboard.addPrimaryClipChangedListener(this);
        }
    }

    public void release() {
        if (clipboard != null) {
            clipboard.removePrimaryClipChangedListener(this);
        }
    }

    @Override
    public void onPrimaryClipChanged() {
        String text = getClipboardText();
        if (text != null && listener != null) {
            listener.showSearchDialog(text);
        }
    }
}
