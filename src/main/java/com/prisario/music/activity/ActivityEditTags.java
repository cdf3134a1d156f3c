package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.core.AudioController;
import app.event.MusicSetChangedEvent;
import data.AsyncRunner;
import data.MusicDatabase;
import mp3player.theme.music.player.R;
import util.MainThreadExecutor;
import util.StatusBarUtil;
import util.ToastUtil;

/**
 * Edits the tags of a song (title, artist, album, genre), or the name of an album, artist or genre
 * set, which rewrites that field in each of its songs.
 */
public class ActivityEditTags extends BaseActivity {
    private Music music;
    private MusicSet musicSet;
    private EditText[] edits;

    public static void start(Context context, Music music) {
        context.startActivity(new Intent(context, ActivityEditTags.class).putExtra("music", music));
    }

    public static void open(Context context, MusicSet set) {
        context.startActivity(new Intent(context, ActivityEditTags.class).putExtra("music_set", set));
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        musicSet = getIntent().getParcelableExtra("music_set");
        return music == null && musicSet == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_tags;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(music != null ? R.string.edit_tags : R.string.rename);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        LinearLayout layout = view.findViewById(R.id.edit_tags_fields);
        String[] values = music != null
                ? new String[]{music.getTitle(), music.getArtist(), music.getAlbum(), music.getGenre()}
                : new String[]{musicSet.getName()};
        int[] hints = {R.string.edit_tags_title, R.string.artist, R.string.album, R.string.edit_tags_genre};
        edits = new EditText[values.length];
        for (int i = 0; i < values.length; i++) {
            TextView label = new TextView(this);
            label.setText(music != null ? hints[i] : R.string.rename);
            label.setTag("itemTextExtraColor");
            layout.addView(label);
            edits[i] = new EditText(this);
            edits[i].setSingleLine(true);
            edits[i].setHint(music != null ? hints[i] : R.string.rename);
            edits[i].setText(values[i]);
            edits[i].setTag("dialogEditText");
            layout.addView(edits[i]);
        }
        Button save = new Button(this);
        save.setId(R.id.edit_tags_save);
        save.setText(R.string.save);
        save.setOnClickListener(v -> save());
        layout.addView(save);
    }

    private void save() {
        String[] values = new String[edits.length];
        for (int i = 0; i < edits.length; i++) {
            values[i] = edits[i].getText().toString().trim();
            if (TextUtils.isEmpty(values[i])) {
                ToastUtil.show(this, R.string.equalizer_edit_input_error);
                return;
            }
        }
        final Context context = getApplicationContext();
        if (music != null) {
            music.setTitle(values[0]);
            music.setArtist(values[1]);
            music.setAlbum(values[2]);
            music.setGenre(values[3]);
            AsyncRunner.execute(() -> {
                MusicDatabase.getInstance().updateMusicTags(music);
                MainThreadExecutor.getInstance().post(() -> {
                    AudioController.getInstance().updateMusic(music);
                    AudioController.getInstance().notifyQueueChanged();
                });
            });
        } else {
            final MusicSet old = new MusicSet();
            old.copyFrom(musicSet);
            final String name = values[0];
            final int id = old.getId();
            AsyncRunner.execute(() -> {
                MusicDatabase.getInstance().renameMusicSet(old, name);
                MainThreadExecutor.getInstance().post(() -> {
                    // The queue's copies carry the tag too.
                    AudioController.getInstance().updateMusicWithCallback((item, index) -> {
                        Music m = (Music) item;
                        if (id == -4 && old.getName().equals(m.getArtist())) {
                            m.setArtist(name);
                        } else if (id == -5 && old.getName().equals(m.getAlbum())) {
                            m.setAlbum(name);
                        } else if (id == -8 && old.getName().equals(m.getGenre())) {
                            m.setGenre(name);
                        } else {
                            return false;
                        }
                        return true;
                    }, null);
                    musicSet.setName(name);
                    AudioController.getInstance().dispatchEvent(new MusicSetChangedEvent(old, musicSet));
                    AudioController.getInstance().notifyQueueChanged();
                });
            });
        }
        ToastUtil.show(context, R.string.succeed);
        finish();
    }
}
