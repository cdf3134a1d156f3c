/*
 * Shows the now-playing strip of the main screen: a looping pager with one page per song, a seek
 * bar, and play/pause, next and queue buttons. reload copies the controller's song list, or the
 * audio mode's list in shuffle, into musicList and refreshes ControlPagerAdapter, whose
 * ControlPageHolder pages read from that same list. Song changes, events and mode changes lead
 * into reload or onMusicChanged, which post syncPagerTask to move the pager to the current song. A
 * user swipe goes the other way: onPageSelected tells the controller which song to play. initViews
 * must run before the other callbacks, since they use the views and adapter it creates.
 */
package app.fragment2;

import app.core.AudioController;
import app.core.MusicSupport;
import app.settings2.MusicPreferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.mode.PlayAction;
import app.event.SwipeChangeEvent;

import com.prisario.music.activity.ActivityQueueList;
import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MarqueeTextView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopPagerAdapter;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import image.AlbumArtLoader;
import base.MainFragment;
import app.theme.ThemeManager;
import util.FeatureCheck;

public class MainControlFragment2 extends MainFragment implements View.OnClickListener, LoopViewPager.OnPageChangeListener {
    /**
     * Backing list for the pager, shared by the adapter, the holders and syncPagerTask; after any
     * reload it is never empty.
     */
    private final List musicList = new ArrayList<>();
    private ControlPagerAdapter adapter;
    private Music currentMusic;
    private ImageView playPauseView;
    private SeekBar seekBar;
    /**
     * True when the controller's audio mode is shuffle; it selects which source list reload copies
     * and lets updateModeButtons detect a flip.
     */
    private boolean listMode;
    /**
     * Whether swiping the pager changes songs; it enables the pager and also gates the swipe hint
     * text through canSlide.
     */
    private boolean swipeChangeSongs;
    private LoopViewPager pager;
    /**
     * Moves the pager to the current song without animation. The controller's index is tried
     * first; if that slot in musicList holds a song other than currentMusic, which can happen when
     * musicList came from the audio mode's list, the position of currentMusic in musicList is used
     * instead. Example: controller index 2, musicList[2] is C, currentMusic is A at musicList[0],
     * so the pager goes to page 0.
     */
    private final Runnable syncPagerTask = new Runnable() {

        @Override
        public void run() {
            int currentIndex = AudioController.getInstance().getCurrentIndex();
            if (currentIndex >= 0 && currentIndex < musicList.size() && !((Music) musicList.get(currentIndex)).equals(currentMusic)) {
                currentIndex = musicList.indexOf(currentMusic);
            }
            pager.setCurrentItem(currentIndex, false);
        }
    };

    public static MainControlFragment2 newInstance() {
        MainControlFragment2 mainControlFragment = new MainControlFragment2();
        mainControlFragment.setArguments(new Bundle());
        return mainControlFragment;
    }

    /**
     * Removing before posting leaves at most one pending sync, so several song or list changes in
     * a row end in a single pager move once the current message finishes.
     */
    private void scrollPagerToCurrent() {
        pager.removeCallbacks(this.syncPagerTask);
        pager.post(this.syncPagerTask);
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music != null) {
            currentMusic = music;
            seekBar.setMax(music.getDuration());
            scrollPagerToCurrent();
            for (LoopPagerAdapter.ViewHolder holder : (List<LoopPagerAdapter.ViewHolder>) adapter.getViewHolders()) {
                ((ControlPageHolder) holder).bind((Music) musicList.get(holder.getPosition()), adapter.canSlide());
            }
        }
    }

    /**
     * Feeds the looping pager from musicList; hintEnabled starts from the saved swipe-hint
     * preference and is cleared after the first user swipe.
     */
    private class ControlPagerAdapter extends LoopPagerAdapter {
        private LayoutInflater inflater;
        private boolean hintEnabled;

        ControlPagerAdapter(LayoutInflater layoutInflater) {
            inflater = layoutInflater;
            hintEnabled = MusicPreferences.getInstance().isSwipeHintEnabled();
        }

        /**
         * The hint string replaces the artist line only while the hint preference is on, swiping
         * is enabled and there is more than one page to move between.
         */
        private boolean canSlide() {
            return hintEnabled && swipeChangeSongs && getCount() > 1;
        }

        @Override
        public int getCount() {
            return musicList.size();
        }

        /**
         * A holder counts as changed when the song now at its position differs from the one it
         * last bound, as after reload replaced the list.
         */
        @Override
        public boolean isItemChanged(LoopPagerAdapter.ViewHolder holder) {
            return !((Music) musicList.get(holder.getPosition())).equals(((ControlPageHolder) holder).boundMusic);
        }

        @Override
        public void onBindViewHolder(LoopPagerAdapter.ViewHolder holder) {
            Music music = (Music) musicList.get(holder.getPosition());
            ControlPageHolder controlPageHolder = (ControlPageHolder) holder;
            // Binding sets content only, so each bound page gets the current theme applied to its
            // view here.
            controlPageHolder.bind(music, canSlide());
            ThemeManager.getInstance().applyTheme(controlPageHolder.itemView);
        }

        @Override
        public LoopPagerAdapter.ViewHolder onCreateViewHolder(int i) {
            return new ControlPageHolder(inflater.inflate(R.layout.item_main_control_pager, null));
        }

        /**
         * Updates only the artist line of live pages, for when the hint or swipe setting flips
         * while the song list stays the same.
         */
        public void refreshHolders() {
            for (LoopPagerAdapter.ViewHolder holder : (List<LoopPagerAdapter.ViewHolder>) getViewHolders()) {
                ((ControlPageHolder) holder).updateArtistText(canSlide());
            }
        }

        public void setHintEnabled(boolean enabled) {
            hintEnabled = enabled;
            refreshHolders();
        }
    }

    /**
     * One pager page; boundMusic keeps the last song bound so isItemChanged and setPlaying can
     * compare against it.
     */
    private class ControlPageHolder extends LoopPagerAdapter.ViewHolder implements View.OnClickListener {
        MarqueeTextView titleView;
        MarqueeTextView artistView;
        ImageView albumView;
        Music boundMusic;

        ControlPageHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_main_control_title);
            artistView = view.findViewById(R.id.item_main_control_artist);
            albumView = view.findViewById(R.id.item_main_control_album);
            titleView.setHorizontalScrollable(false);
            artistView.setHorizontalScrollable(false);
            // Tapping a page opens MainTestActivity, but only when FeatureCheck.isAvailable
            // returns true.
            view.setOnClickListener(this);
        }

        /**
         * The artist line shows the hint instead of the artist when slideHint is true; the
         * controller's play state is then passed to the page.
         */
        void bind(Music music, boolean slideHint) {
            boundMusic = music;
            AlbumArtLoader.loadMusicArt(albumView, music, R.drawable.vector_default_music);
            titleView.setText(music.getTitle());
            if (slideHint) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                artistView.setText(music.getArtist());
            }
            updatePlayState(AudioController.getInstance().isPlaying());
        }

        void updatePlayState(boolean playing) {
            // This layout shows no play state on the page itself.
        }

        void updateArtistText(boolean slideHint) {
            if (slideHint) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                // Before any bind boundMusic is null, and the literal "Artist" is shown.
                artistView.setText(boundMusic != null ? boundMusic.getArtist() : "Artist");
            }
        }

        @Override
        public void onClick(View view) {
            if (FeatureCheck.isAvailable()) {
                AndroidUtil.start(activity, MainTestActivity.class);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the playback position on every resume so the seek bar matches it when the
        // fragment comes back to the foreground.
        updateProgress(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        // The selected state drives the play/pause icon; only pages bound to currentMusic are told
        // about the change.
        playPauseView.setSelected(isPlaying);
        for (LoopPagerAdapter.ViewHolder holder : (List<LoopPagerAdapter.ViewHolder>) adapter.getViewHolders()) {
            if (currentMusic.equals(((ControlPageHolder) holder).boundMusic)) {
                ((ControlPageHolder) holder).updatePlayState(isPlaying);
            }
        }
    }

    @Override
    public void onEvent(Object event) {
        // PlayAction rebuilds the list. SwipeChangeEvent stores the flag; the pager check skips
        // the view work if initViews has not run yet.
        if (event instanceof PlayAction) {
            reload();
        } else if (event instanceof SwipeChangeEvent) {
            swipeChangeSongs = ((SwipeChangeEvent) event).isEnabled();
            if (pager != null) {
                pager.setEnabled(swipeChangeSongs);
                adapter.refreshHolders();
            }
        }
    }

    @Override
    public void updateModeButtons() {
        // Reloads only when the shuffle state actually changes, since that switches the source
        // list for the pager.
        boolean enabled = AudioController.getInstance().getAudioMode().isShuffle();
        if (listMode != enabled) {
            listMode = enabled;
            reload();
        }
    }

    @Override
    public void updateProgress(int progress) {
        seekBar.setProgress(progress);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control;
    }

    @Override
    public void initViews(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // Swiping defaults to enabled when the preference is unset; this state is read before the
        // adapter exists so the first bind already sees it.
        swipeChangeSongs = MusicPreferences.getInstance().getBoolean("swipe_change_songs", true);
        currentMusic = AudioController.getInstance().getCurrentMusic();
        listMode = AudioController.getInstance().getAudioMode().isShuffle();
        seekBar = view.findViewById(R.id.main_music_progress);
        playPauseView = view.findViewById(R.id.main_control_play_pause);
        pager = view.findViewById(R.id.main_control_pager);
        adapter = new ControlPagerAdapter(layoutInflater);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        pager.setEnabled(swipeChangeSongs);
        playPauseView.setOnClickListener(this);
        view.findViewById(R.id.main_control_next).setOnClickListener(this);
        ImageView locationView = view.findViewById(R.id.main_control_list);
        // Inside the queue screen this button gets the location icon and locates the playing song
        // (see onClick); elsewhere it opens the queue.
        if (activity instanceof ActivityQueueList) {
            locationView.setImageResource(R.drawable.vector_location);
        } else {
            locationView.setImageResource(R.drawable.vector_play_queue_menu);
        }
        locationView.setOnClickListener(this);
        setPlaying(AudioController.getInstance().isPlaying());
        // The adapter is already set here, so this first reload also notifies it, syncs the pager
        // and sets progress.
        reload();
    }

    @Override
    public void reload() {
        // The controller's list is fetched even in shuffle mode, where the audio mode's list
        // replaces it; the field is cleared first so both branches start empty.
        List musicList = AudioController.getInstance().getMusicList(false);
        this.musicList.clear();
        if (listMode) {
            musicList = AudioController.getInstance().getAudioMode().getMusicList();
            this.musicList.addAll(musicList);
        } else {
            this.musicList.addAll(musicList);
        }
        // An empty source yields one placeholder song. A two-song list is doubled: [A, B] becomes
        // [A, B, A, B], so canSlide sees four pages, and syncPagerTask's indexOf fallback finds
        // the first copy of a song.
        if (this.musicList.isEmpty()) {
            this.musicList.add(Music.empty());
        } else if (this.musicList.size() == 2) {
            for (int i = 0; i < 2; i++) {
                this.musicList.add(this.musicList.get(i));
            }
        }
        // The adapter is null only when reload runs before initViews creates it; then only
        // musicList is filled.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            scrollPagerToCurrent();
            updateProgress(AudioController.getInstance().getCurrentPosition());
        }
    }

    @Override
    public void onPageSelected(int position, boolean fromUser) {
        if (fromUser) {
            if (adapter.hintEnabled) {
                MusicPreferences.getInstance().setSwipeHintEnabled(false);
                adapter.setHintEnabled(false);
            }
            int index = MusicSupport.indexOf(AudioController.getInstance().getMusicList(true), (Music) musicList.get(position));
            AudioController.getInstance().setMusicList(null, index);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_control_list:
                if (FeatureCheck.isAvailable()) {
                    if (activity instanceof ActivityQueueList) {
                        ((ActivityQueueList) activity).locatePlaying();
                        return;
                    } else {
                        ActivityQueueList.launch(activity);
                        return;
                    }
                }
                break;
            case R.id.main_control_next:
                AudioController.getInstance().next();
                return;
            case R.id.main_control_play_pause:
                AudioController.getInstance().playOrPause();
                return;
            default:
                return;
        }
    }

}
