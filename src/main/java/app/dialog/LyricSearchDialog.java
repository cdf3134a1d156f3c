/*
 * Dialog for finding lyrics for one Music passed in the arguments. It prefills the search box with
 * the title and starts a lyric load with itself as the listener. It offers online search, the
 * lyric list, an edit button and a reset of a custom lyric path. onCreateView reads the music
 * before any click can use it, and onLyricLoaded reveals the edit button once the load answers.
 * Unsupported music closes the dialog as soon as the view exists.
 */
package app.dialog;

import app.core.MusicSupport;
import app.lyric.LyricText;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.ActivityLyricEdit;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import app.base.BaseDialog2;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import app.lrc.DeskLyricListener;
import n6.LyricPathStore;
import app.lrc.LyricRequest;

import lyric.LyricLoader;

import util.ColorUtil;
import util.EditTextUtil;
import util.ToastUtil;
import util.ViewUtil;

import r6.LyricSearcher;

public class LyricSearchDialog extends BaseDialog2 implements View.OnClickListener, DeskLyricListener {
    private EditText editText;
    private TextView editButton;
    private LyricText selectedLyric;
    private Music music;

    public static LyricSearchDialog newInstance(Music music) {
        LyricSearchDialog dialog = new LyricSearchDialog();
        Bundle args = new Bundle();
        args.putParcelable("music", music);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public boolean isHostedIn(Context context) {
        // Matches a context only when that context is the hosting activity.
        return activity == context;
    }

    @Override
    public void onLoadStart(LyricRequest request) {

    }

    @Override
    public boolean isRequestActive(LyricRequest request) {
        return true;
    }

    @Override
    public void onLyricLoaded(LyricRequest request, LyricText lyricText) {
        // Skips the update while the view has not been built.
        if (editButton != null) {
            // States 0 and 5 label the button as edit and keep the lyric, and any other state
            // labels it add. In both cases the button becomes visible.
            if (lyricText.getState() == 0 || lyricText.getState() == 5) {
                editButton.setText(R.string.equalizer_edit);
                selectedLyric = lyricText;
            } else
                editButton.setText(R.string.add);
            editButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean applyTheme(ThemeColors themeColors, Object tag, View view) {
        if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeColors.getAccentColor());
                ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0, themeColors.getPressedColor()));
            }
            return true;
        }
        return super.applyTheme(themeColors, tag, view);
    }

    @Override
    public void onClick(View v) {
        // Every button closes the dialog first, and the edit branch calls dismiss again before it
        // opens the editor.
        dismiss();
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            ActivityLyricList.start(activity, music);
        } else if (id == R.id.dialog_button_search_online) {
            String text = EditTextUtil.getText(editText, false);
            if (TextUtils.isEmpty(text)) {
                // Blank search text shows an input error toast instead of starting a search.
                ToastUtil.show(activity, R.string.equalizer_edit_input_error, 0);
            } else {
                LyricSearcher.search((BaseActivity) activity, music, text);
            }
        } else if (id == R.id.lrc_search_reset) {
            // Clearing the stored path drops the custom lyric choice for this music.
            LyricPathStore.setLyricPath(music, null);
        } else if (id == R.id.dialog_button_search_edit) {
            dismiss();
            ActivityLyricEdit.start(activity, music);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Without arguments music stays null, and the lines below dereference it, so the
            // dialog must be made through newInstance.
            music = getArguments().getParcelable("music");
        }
        View contentView = inflater.inflate(R.layout.dialog_music_play_search_lrc, null);
        contentView.findViewById(R.id.dialog_button_search_online).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        View reset = contentView.findViewById(R.id.lrc_search_reset);
        // Reset is offered only when a lyric path is set and does not start with NONE. Otherwise
        // the button is hidden and never wired.
        if (music.getLyricPath() != null && !music.getLyricPath().startsWith("NONE")) {
            reset.setOnClickListener(this);
        } else {
            reset.setVisibility(View.GONE);
        }

        editButton = contentView.findViewById(R.id.dialog_button_search_edit);
        // Stays hidden until onLyricLoaded reports a result.
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(this);
        editText = contentView.findViewById(R.id.edittext);
        editText.setText(music.getTitle());
        // Selecting the whole prefilled title lets the first keystroke replace it.
        Selection.selectAll(editText.getText());
        // This dialog is the listener, so the result arrives in onLyricLoaded.
        LyricLoader.getInstance().load(new LyricRequest(music), 3, this);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume, so the search box is focused whenever the dialog
        // returns to the front.
        editText.requestFocus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This check runs after the view exists, so an unsupported track gets the dialog built and
        // then closed with a toast.
        if (MusicSupport.isUnsupported(music)) {
            ToastUtil.show(activity, R.string.music_unsupported);
            dismiss();
        }
    }
}
