/*
 * Runs the now-playing screen: a looping pager with four pages (queue, album cover, lyrics,
 * visualizer), a seek bar with time labels, a circular transport menu, shuffle and repeat menus,
 * and a toolbar. initViews finds the views, builds the pages and seeds button states by calling
 * onEvent directly, so it must run before any callback that dereferences those views. Player
 * callbacks (onMusicChanged, updateProgress, setPlaying) and posted events then keep the views in
 * step with AudioController, using currentMusic, effectMode and lastMusicPath as shared state.
 * Captured audio is routed only while the fragment is resumed: onResume registers the listener and
 * onPause removes it, and frames reach a page only while that page is showing.
 */
package app.fragment2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CircleMenuLayout;
import com.prisario.music.view.CustomImageMenu;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.prisario.music.view.viewpager.ViewPagerIndicator;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import app.core.AudioController;
import app.core.BannerHelper;
import app.core.MusicSupport;

import app.dialog.CommonDialog;
import app.dialog.LyricSettingDialog;
import app.dialog.MusicDetailDialog;
import app.dialog.MusicMoreDialog;
import app.dialog.SoundEffectDialog;
import app.dialog.SpeedPitchPopup;
import app.music.action.ActionParams;
import app.playpage.AlbumPage;
import app.playpage.LyricPage;
import app.playpage.PageAdapter;
import app.playpage.QueuePage;
import app.playpage.VisualizerPage;
import app.settings2.AccessChecker;
import app.settings2.AppUtils;
import app.settings2.MusicPreferences;
import app.settings2.MusicSetUtil;
import app.settings2.PulseAnimator;
import app.settings2.ShortcutUtil;
import app.settings2.ToolbarUtils;
import app.theme.Theme;
import ui.image.MusicImageLoader;
import ui.image.PaletteColors;

import event.LyricOptions;
import event.ModeChangeEvent;
import event.MusicChangeEvent;
import app.mode.PlayAction;

import app.mode.AudioMode;
import playmode.PlayModeFactory;

import target.SimpleTarget;
import app.transition.ImageTransition;
import fragment.MainContentFragment;
import theme.ThemeColors;
import lyric.LyricChangedEvent;
import lyric.LyricLoader;
import util.ColorUtil2;
import util.FeatureCheck;
import util.Logger;
import util.StringUtils;
import util.ToastUtil;
import config.AppFlags;
import data.MusicDatabase;
import listener.SingleClickListener;
import audio.AudioCapture;
import config.ConfigManager;
import equalizer.EqualizerBundle;
import app.equalizer.EqualizerSettings;

/**
 * One instance receives clicks, pager changes, seek bar moves, both kinds of menu click and
 * captured audio frames, so each callback first works out which view or event it has been given.
 */
public class PlayerFragment extends MainContentFragment implements View.OnClickListener,
        LoopViewPager.OnPageChangeListener, SeekBar.SeekBarListener, CustomImageMenu.OnMenuClickListener,
        CircleMenuLayout.OnCircleMenuClickListener, AudioCapture.AudioListener {

    private ImageView queueClearView;
    private ImageView addToView;
    private TextView titleView;
    private ImageView favoriteView;
    private ImageView moreView;

    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar progressBar;
    private LoopViewPager pager;
    private ImageView soundEffectButton;
    private ImageView tempoView;
    /**
     * The order pages are added in initViews sets their pager indexes: 0 queue, 1 album, 2 lyric,
     * 3 visualizer. onPageSelected, onClick, onWaveData and onFftData all depend on those numbers.
     */
    private final List pageList = new ArrayList<>();
    private CustomImageMenu modeLeftMenu;
    private CustomImageMenu modeRightMenu;
    private CircleMenuLayout circleMenu;
    private QueuePage queuePage;
    private AlbumPage albumPage;
    private LyricPage lyricPage;
    private VisualizerPage visualizerPage;
    /**
     * The track the views currently show. initViews takes it from the controller, and
     * onMusicChanged replaces it only with a non-null music.
     */
    private Music currentMusic;
    /**
     * Holds -1 when effects are disabled, otherwise the effect type from preferences. It picks the
     * fallback cover in onLoadFailed and lets updateEffectMode skip work when nothing changed.
     */
    private int effectMode;
    private MenuItem appwallItem;
    private boolean albumAutoRotate;
    /**
     * Path of the track last handled by onMusicChanged. Comparing against it tells the lyric page
     * to reset when a track keeps its title but comes from a different file.
     */
    private String lastMusicPath;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Cleared because the field outlives the view, so the first track change after the view is
        // rebuilt is not compared with a path from the old view.
        lastMusicPath = null;
        // Auto-rotation of the cover defaults to on when the preference has never been stored.
        albumAutoRotate = MusicPreferences.getInstance().getBoolean("album_auto_rotate", true);
        currentMusic = AudioController.getInstance().getCurrentMusic();
        // Uses the same rule as updateEffectMode. It must be computed before the AlbumPage
        // constructor below, which receives it.
        effectMode = MusicPreferences.getInstance().isEffectEnable() ? MusicPreferences.getInstance().getEffectType()
                : -1;
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.music_player);
        toolbar.setNavigationIcon(R.drawable.vector_menu_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainTestActivity) activity).toggleMenu();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_main);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Search opens only when AccessChecker allows it. The handler returns true either
                // way, so every toolbar item click counts as handled.
                if (R.id.menu_search == item.getItemId() && AccessChecker.isAllowed()) {
                    ActivitySearch.launch(activity);
                }
                return true;
            }
        });
        // Kept so that ModeChangeEvent handling can show or hide this item later. It is assigned
        // before the onEvent call below, so that call does not skip it.
        appwallItem = toolbar.getMenu().findItem(R.id.menu_appwall);
        ToolbarUtils.limitTitleToTwoLines(toolbar);
        titleView = rootView.findViewById(R.id.play_title);
        queueClearView = rootView.findViewById(R.id.play_queue_clear);
        queueClearView.setOnClickListener(this);
        addToView = rootView.findViewById(R.id.play_add_to);
        addToView.setOnClickListener(this);
        favoriteView = rootView.findViewById(R.id.play_favorite);
        favoriteView.setOnClickListener(this);
        moreView = rootView.findViewById(R.id.play_music_more);
        moreView.setOnClickListener(this);
        progressBar = rootView.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);
        currentTimeView = rootView.findViewById(R.id.music_play_curr_time);
        totalTimeView = rootView.findViewById(R.id.music_play_total_time);
        soundEffectButton = rootView.findViewById(R.id.play_sound_effect);
        soundEffectButton.setOnClickListener(this);
        // Feeding the current settings through onEvent sets the initial selected state exactly as
        // a live event would. soundEffectButton has to be assigned first, because that branch uses
        // it without a null check.
        onEvent(new EqualizerBundle(ConfigManager.getInstance().getEffectSettings()));
        onEvent(new ModeChangeEvent());
        tempoView = rootView.findViewById(R.id.music_play_tempo);
        tempoView.setVisibility(View.VISIBLE);
        tempoView.setOnClickListener(this);
        // Runs only after tempoView is assigned; otherwise the null check in onEvent would
        // silently skip the tempo highlight.
        onEvent(BannerHelper.getSpeedPitchState());
        pager = rootView.findViewById(R.id.play_pager);
        pager.addOnPageChangeListener(this);
        pager.setOnClickListener(this);
        // pageList is a field that survives view recreation. Without clearing it, a second
        // initViews would append a second set of pages to the adapter.
        pageList.clear();
        pageList.add(queuePage = new QueuePage((BaseActivity) activity, pager, titleView));
        pageList.add(albumPage = new AlbumPage((BaseActivity) activity, pager, effectMode));
        // The lyric page is told whether this fragment is a MainFloatFragment, and it receives the
        // inherited lyricFlag.
        pageList.add(lyricPage = new LyricPage((BaseActivity) activity, pager, this instanceof MainFloatFragment,
                lyricFlag));
        pageList.add(visualizerPage = new VisualizerPage((BaseActivity) activity, pager));
        pager.setAdapter(new PageAdapter(pageList));
        ViewPagerIndicator indicatorView = rootView.findViewById(R.id.music_play_indicator);
        indicatorView.setViewPager(pager);
        ((CustomImageMenu) rootView.findViewById(R.id.control_menu_list)).setOnMenuClickListener(this);
        ((CustomImageMenu) rootView.findViewById(R.id.control_menu_eq)).setOnMenuClickListener(this);
        modeLeftMenu = rootView.findViewById(R.id.control_menu_mode_left);
        modeLeftMenu.setOnMenuClickListener(this);
        modeRightMenu = rootView.findViewById(R.id.control_menu_mode_right);
        modeRightMenu.setOnMenuClickListener(this);
        circleMenu = rootView.findViewById(R.id.circle_menu_layout);
        circleMenu.setOnCircleMenuClickListener(this);
        // Runs after the pages exist, so that updateQueue finds queuePage set and the queue is
        // really filled.
        refreshPlayer(savedInstanceState);
        setPlaying(AudioController.getInstance().isPlaying());
        updateModeButtons();
        // applyLyricOptions uses lyricPage without a null check, so this call relies on the lyric
        // page built above.
        applyLyricOptions(new LyricOptions(true, true, false, true, true));
        AudioCapture.setEffectEnabled(MusicPreferences.getInstance().isEffectEnable());

        // The start page comes from the saved bundle when one exists, otherwise from the static
        // launchCount that onPageSelected keeps up to date. A new fragment therefore opens on the
        // page last shown.
        int position;
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("pager_index");
        } else {
            position = MainTestActivity.launchCount;
        }
        pager.setCurrentItem(position);
        // For page 0, onPageSelected is called here directly with fromUser false, so the queue
        // page's title and button visibility are applied. The queue also scrolls to the playing
        // track.
        if (position == 0) {
            onPageSelected(position, false);
            if (queuePage != null) {
                queuePage.scrollToPlaying();
            }
        }
        // Opens the cover save screen on long press of the album art.
        albumPage.setOnAlbumLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The save screen only opens once the cover has loaded; returning false
                // leaves the long press unhandled.
                if (MusicImageLoader.isViewLoaded(albumPage.rotationalView)) {
                    ActivityAlbumSave.launch(activity, albumPage.rotationalView, currentMusic);
                    return true;
                }
                return false;
            }
        });

        // Opens the lyric fragment only when there is lyric text to show; a tap on an empty lyric
        // view does nothing.
        lyricPage.lyricView.setOnClickListener(new SingleClickListener() {

            @Override
            protected void onSingleClick(View v) {
                if (lyricPage.lyricView.hasLyricContent()) {
                    ((MainTestActivity) activity).showLyricFragment();
                }
            }
        });

    }

    /**
     * Sets the title and favorite state, then fills the queue page. The empty view is chosen only
     * when the list is empty and there is no saved state, either on MainTestActivity's first
     * launch or in any other host activity. Later refreshes inside MainTestActivity always fill
     * the queue, even when it is empty.
     */
    private void refreshPlayer(Bundle savedInstanceState) {
        updateTitle(pager.getCurrentItem());
        if (favoriteView != null) {
            favoriteView.setSelected(currentMusic.isFavorite());
        }
        List musicList = AudioController.getInstance().getMusicList(false);
        if (activity instanceof MainTestActivity) {
            if (((MainTestActivity) activity).isFirstLaunch()) {
                ((MainTestActivity) activity).setFirstLaunch(false);
                if (!musicList.isEmpty() || savedInstanceState != null) {
                    updateQueue(musicList);
                } else {
                    showEmptyView();
                }

            } else {
                updateQueue(musicList);
            }
        } else {
            if (!musicList.isEmpty() || savedInstanceState != null) {
                updateQueue(musicList);
            } else {
                showEmptyView();
            }
        }
    }

    /**
     * The queue is filled only when the queue page exists; before the pages are built this does
     * nothing.
     */
    private void updateQueue(List musicList) {
        if (queuePage != null) {
            queuePage.setQueue(musicList);
        }

    }

    @Override
    public void onPageSelected(int position, boolean fromUser) {
        // Stored in a static field so that a recreated fragment without saved state reopens on
        // this page.
        MainTestActivity.launchCount = position;
        // The screen is kept on only while the lyric page (index 2) is showing.
        AppUtils.setKeepScreenOn(activity, position == 2);
        updateTitle(position);
        // Page 0 hides the favorite and more buttons and shows clear-queue and add-to. For
        // example, moving to page 1 swaps them back.
        favoriteView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        moreView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        queueClearView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        addToView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // The visualizer page (index 3) asks the activity for record permission, since it draws
        // from captured audio.
        if (position == 3) {
            ((MainTestActivity) activity).requestRecordPermission();
        }
        if (lyricPage != null) {
            // The lyric page is focused only while it is the selected page.
            lyricPage.setFocused(position == 2);

        }
    }

    /**
     * On the queue page the title shows the playing position. For example, with 10 tracks and
     * current index 3 it shows "(4/10)", and with an empty queue "(0/0)". Other pages show
     * "title-artist", and set the text only when it differs, so an unchanged title is not reset.
     */
    private void updateTitle(int position) {
        if (position == 0) {
            int size = AudioController.getInstance().getQueueCount();
            int index = size == 0 ? 0 : (AudioController.getInstance().getCurrentIndex() + 1);
            titleView.setText(activity.getString(R.string.playing_queue) + "(" + index + "/" + size + ")");
        } else {
            String s = currentMusic.getTitle() + "-" + currentMusic.getArtist();
            if (!s.equals(titleView.getText())) {
                titleView.setText(s);
            }
        }
    }

    /**
     * Called from onResume, so a change made while the fragment was paused is picked up. The album
     * views are redrawn only when the computed mode actually differs from effectMode.
     */
    public void updateEffectMode() {
        int mode = MusicPreferences.getInstance().isEffectEnable() ? MusicPreferences.getInstance().getEffectType() : -1;
        if (mode != effectMode) {
            effectMode = mode;
            if (albumPage != null) {
                albumPage.rotationalView.setEffectMode(mode != -1);
                albumPage.effectView.setEffectDrawable(effectMode);
            }
        }
    }

    @Override
    public void reload() {
        // Passing an empty but non-null bundle makes refreshPlayer treat this call like a restore,
        // so the queue is filled even when empty and the empty view is never chosen from here.
        refreshPlayer(new Bundle());
    }

    /**
     * Shows a toast as a side effect when the queue is empty. Callers write !isQueueEmpty() so
     * that each action both runs only with a non-empty queue and tells the user why it did
     * nothing.
     */
    private boolean isQueueEmpty() {
        if (AudioController.getInstance().getQueueCount() == 0) {
            ToastUtil.show(activity, R.string.list_is_empty);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_play_tempo:
                // Stops silently, without the queue toast, when FeatureCheck reports the feature
                // unavailable.
                if (!FeatureCheck.isAvailable()) {
                    return;
                }
                if (!isQueueEmpty()) {
                    SpeedPitchPopup.newInstance().show(getFragmentManager(), null);
                }
                break;
            case R.id.play_add_to:
                if (!isQueueEmpty()) {
                    // Passes the whole current queue, not only the playing track, to the playlist
                    // picker.
                    ActivityPlaylistSelect.startWithMusics(activity,
                            AudioController.getInstance().getMusicList(false));
                }
                break;
            case R.id.play_favorite:
                if (!isQueueEmpty()) {
                    // The pulse animation plays only when toggleFavorite returns true.
                    if (AudioController.getInstance().toggleFavorite(currentMusic)) {
                        PulseAnimator.getInstance().startPulse(v);
                    }
                }
                break;
            case R.id.play_music_more:
                if (!FeatureCheck.isAvailable()) {
                    return;
                }
                // The checks run in order: unsupported track, invalid track, then empty queue.
                // Only the first failing check returns early with its toast.
                if (MusicSupport.isUnsupported(currentMusic)) {
                    ToastUtil.show(activity, R.string.music_unsupported);
                    return;
                }
                if (!MusicSupport.isValid(currentMusic)) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    return;
                }
                if (!isQueueEmpty()) {
                    // On the album and visualizer pages (1 and 3) a detail dialog opens. Since
                    // onPageSelected hides this button on page 0, the more dialog is in practice
                    // opened from the lyric page, and its completion listener then opens lyric
                    // settings.
                    if (pager.getCurrentItem() == 1 || pager.getCurrentItem() == 3) {
                        MusicDetailDialog.newInstance(currentMusic).show(getFragmentManager(), null);
                    } else {
                        MusicMoreDialog dialog = MusicMoreDialog.newInstance(currentMusic);
                        dialog.setCompleteListener(() -> {
                            if (lyricPage != null) {
                                LyricSettingDialog.showDialog((BaseActivity) activity, lyricPage.hasLyric);
                            }
                        });
                        dialog.show(getFragmentManager(), null);
                    }
                }

                break;
            case R.id.play_queue_clear:
                if (!FeatureCheck.isAvailable()) {
                    return;
                }
                if (!isQueueEmpty()) {
                    CommonDialog.newInstance(4,
                            new ActionParams().setMusicSet(new MusicSet(-9)))
                            .show(getFragmentManager(), null);
                }
                break;
            case R.id.play_sound_effect:
                if (!FeatureCheck.isAvailable()) {
                    return;
                }
                if (!isQueueEmpty()) {
                    SoundEffectDialog.newInstance().show(getFragmentManager(), null);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeks only for a user drag while the bar is pressed. Programmatic setProgress calls from
        // updateProgress and onStopTrackingTouch therefore never seek.
        if (progressBar.isPressed() && fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void setPlaying(boolean play) {
        if (albumPage != null) {
            albumPage.rotationalView.setRotateEnabled(albumAutoRotate && AudioController.getInstance().isPlaying());
        }

        if (lyricPage != null) {
            lyricPage.setPlaying(play);
        }
        circleMenu.setPlaying(play);
    }

    /**
     * Nothing changes until a track is known. The bar is not moved while the user holds it, so a
     * drag is not overwritten, but the time label still follows playback.
     */
    @Override
    public void updateProgress(int progress) {
        if (currentMusic != null) {
            if (!progressBar.isPressed()) {
                progressBar.setProgress(progress);
            }
            currentTimeView.setText(MusicSupport.formatTime(progress));
            // With an empty queue, the time text set just above is replaced with zero time, and
            // the bar is zeroed and disabled until the queue has tracks again.
            if (AudioController.getInstance().getQueueCount() == 0) {
                currentTimeView.setText(MusicSupport.formatTime(0));
                progressBar.setProgress(0);
                progressBar.setEnabled(false);
            } else {
                progressBar.setEnabled(true);
            }
            if (lyricPage != null) {
                lyricPage.lyricView.setCurrentTime(progress);
            }
        }

    }

    @Override
    public void updateModeButtons() {
        super.updateModeButtons();
        AudioMode audioMode = AudioController.getInstance().getAudioMode();
        modeLeftMenu.setThumbSrcDrawable(PlayModeFactory.getLeftModeIcon());
        // The left menu shows as selected exactly when shuffle is on.
        modeLeftMenu.setSelected(audioMode.isShuffle());
        modeRightMenu.setThumbSrcDrawable(PlayModeFactory.getRightModeIcon());
        // Repeat modes 0, 1 and 2 show the right menu as selected
        modeRightMenu.setSelected(audioMode.getRepeatMode() == 1
                || audioMode.getRepeatMode() == 0
                || audioMode.getRepeatMode() == 2);
    }

    /**
     * Adjusts by one step with flags 0, so no volume panel is requested. STREAM_MUSIC is only
     * suggested, and the system may change another stream that is active.
     */
    private void adjustVolume(boolean isIncrease) {
        AudioManager audioManager = (AudioManager) ((BaseActivity) activity).getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustSuggestedStreamVolume(isIncrease ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                AudioManager.STREAM_MUSIC, 0);
    }

    @Override
    public void onMenuClick(View view) {
        // The library replaces this screen in main_container and is added to the back stack, so
        // Back returns here.
        switch (view.getId()) {
            case R.id.control_menu_list:
                ShortcutUtil.playIfSupported();
                ((BaseActivity) activity).getSupportFragmentManager().beginTransaction().replace(R.id.main_container, LibraryFragment.newInstance()).addToBackStack(null).commit();
                break;
            case R.id.control_menu_eq:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            case R.id.control_menu_mode_left:
                // Only hands the next mode to the controller; this handler does not redraw the
                // mode buttons itself.
                AudioController.getInstance().setAudioMode(PlayModeFactory.nextLeftMode());
                break;
            case R.id.control_menu_mode_right:
                AudioController.getInstance().setAudioMode(PlayModeFactory.nextRightMode());
                break;
        }
    }

    @Override
    public void onMenuClick(int position) {
        // Circle positions map to 1 previous, 2 volume up, 3 next, 4 volume down and 5 play/pause.
        // Any other position is ignored.
        switch (position) {
            case 1:
                AudioController.getInstance().previous();
                break;
            case 3:
                AudioController.getInstance().next();
                break;
            case 5:
                AudioController.getInstance().playOrPause();
                break;
            case 4:
                adjustVolume(false);
                break;
            case 2:
                adjustVolume(true);
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Posted to run after the current touch handling, so the bar snaps to the position the
        // controller reports rather than where the finger left it.
        seekBar.post(() -> progressBar.setProgress(AudioController.getInstance().getCurrentPosition()));
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null track is ignored, so currentMusic never becomes null here.
        if (music == null) {
            return;
        }
        // The comparison runs before currentMusic is replaced; it decides whether progress is
        // reset and whether the lyric page starts over.
        boolean equalTitle = StringUtils.isEqual(music, currentMusic);
        currentMusic = music;
        updateTitle(pager.getCurrentItem());
        favoriteView.setSelected(music.isFavorite());
        // The max is set before any progress update, so the new position is not clamped to the old
        // track's length.
        progressBar.setMax(music.getDuration());
        // Progress is reset only for a different track. The same track keeps its place, and
        // updateProgress below then applies the real position.
        if (!equalTitle) {
            progressBar.setProgress(0);
            currentTimeView.setText(MusicSupport.formatTime(0));
        }
        totalTimeView.setText(MusicSupport.formatTime(music.getDuration()));
        updateProgress(AudioController.getInstance().getCurrentPosition());
        if (queuePage != null) {
            queuePage.queueAdapter.notifyDataSetChanged();
            queuePage.queueAdapter.setPlayingMusic(music);
        }
        if (albumPage != null) {
            // The cover loads asynchronously into a target tied to rotationalView, and the
            // callbacks below style the album page once the result or failure arrives.
            MusicImageLoader.loadCover(activity, music, new SimpleTarget<PaletteColors>(albumPage.rotationalView) {

                @Override
                public void onResourceReady(PaletteColors colors, ImageTransition<PaletteColors> t) {
                    applyPaletteColors(colors, t);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // The fallback cover depends on effectMode: the plain default when effects are
                    // off (-1), otherwise the second default. The shadow is then turned off and
                    // the effect view uses its default color.
                    if (effectMode == -1) {
                        albumPage.rotationalView.setImageDrawable(R.drawable.default_music_play_album);
                    } else {
                        albumPage.rotationalView.setImageDrawable(R.drawable.default_music_play_album_2);
                    }
                    albumPage.rotationalView.setShowShadow(false);
                    albumPage.effectView.setEnabledDefaultColor(true);
                    albumPage.effectView.setEffectDrawable(effectMode);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    super.onLoadCleared(placeholder);
                    // A cleared load is treated like a failure, so the view falls back to a
                    // default cover instead of staying blank.
                    onLoadFailed(null);
                }

                // On success the bitmap is shown with a shadow, and the effect view takes the
                // palette's bright color in place of its default.
                private void applyPaletteColors(PaletteColors paletteColors, ImageTransition<PaletteColors> t) {
                    albumPage.rotationalView
                            .setImageDrawable(
                                    new BitmapDrawable(albumPage.rotationalView.getResources(),
                                            paletteColors.getBitmap()));
                    albumPage.rotationalView.setShowShadow(true);
                    albumPage.effectView.setEnabledDefaultColor(false);
                    albumPage.effectView.setColor(paletteColors.getBrightColor());
                }
            });
            albumPage.rotationalView.setMusic(music);
        }
        if (lyricPage != null) {
            // The lyric page is told to start over when the titles differ or the path changed. For
            // example, two tracks that compare equal but live at different paths still trigger it.
            lyricPage.setMusic(currentMusic, !equalTitle || !StringUtils.isEqual(music.getPath(), lastMusicPath));
            // The offset is applied before loading and the current time after it, so newly loaded
            // lyrics line up with playback right away.
            lyricPage.lyricView.setTimeOffset(music.getLyricOffset());
            LyricLoader.load(lyricPage.lyricView, music, lyricPage.statusListener);
            lyricPage.lyricView.setCurrentTime(AudioController.getInstance().getCurrentPosition());
        }
        // Updated only after the comparison above has used the previous path.
        lastMusicPath = music.getPath();
    }

    @Override
    public void onDestroyView() {
        // The visualizer is released and the queue detached before the base class tears down the
        // view.
        if (visualizerPage != null) {
            visualizerPage.release();
        }
        if (queuePage != null) {
            queuePage.detachLocation();
        }
        super.onDestroyView();
    }

    @Override
    protected void onDataLoaded(Object item, Object holder) {
        // The loaded list goes to the controller only when the current track is not unsupported.
        if (!MusicSupport.isUnsupported(currentMusic)) {
            ListHolder vh = (ListHolder) holder;
            AudioController.getInstance().setMusicListAt(vh.musics, 0, 8);
        }
    }

    @Override
    protected ListHolder loadData(Object item) {
        ListHolder listHolder = new ListHolder();
        listHolder.musics = MusicDatabase.getInstance().getMusicsInSet(MusicSetUtil.createTracksSet(activity));
        return listHolder;
    }

    /**
     * Carries the loaded track list from loadData to onDataLoaded.
     */
    private class ListHolder {
        List musics;
    }

    @Override
    public void onThemeChanged(ThemeColors theme) {
        super.onThemeChanged(theme);
        // The cast assumes every ThemeColors passed in is a Theme; any other type would throw
        // here.
        Theme currentTheme = (Theme) theme;
        if (queuePage != null) {
            // The playing row takes the accent color, and the list is redrawn to show it.
            queuePage.queueAdapter.playingColor = theme.getAccentColor();
            queuePage.queueAdapter.notifyDataSetChanged();
        }
        if (circleMenu != null) {
            circleMenu.setMenuDrawable(currentTheme);
        }
        modeLeftMenu.setMenuItem(currentTheme, 3);
        modeRightMenu.setMenuItem(currentTheme, 2);
    }

    @Override
    public boolean applyViewTheme(ThemeColors theme, Object tag, View view) {
        if ("menuVisualizer".equals(tag)) {
            // The visualizer and tempo buttons get a selected-state color list built from white
            // and the accent color, so their selected flag changes the tint.
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorUtil2.createSelectedColorList(Color.WHITE, theme.getAccentColor()));
            return true;
        }
        if ("menuTempo".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorUtil2.createSelectedColorList(Color.WHITE, theme.getAccentColor()));
            return true;
        }
        // Empty-state text turns white, and an empty-state image is tinted white. Any other view
        // type with this tag is still reported as handled.
        if ("emptyText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.WHITE);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(Color.WHITE));
            }
            return true;
        }
        return super.applyViewTheme(theme, tag, view);
    }

    @Override
    public void onWaveData(byte[] data) {
        // Wave frames reach the visualizer only while page 3 is showing; frames on any other page
        // are dropped.
        if (pager.getCurrentItem() == 3 && visualizerPage != null) {
            visualizerPage.pushFrame(data);
        }
    }

    @Override
    public void onFftData(byte[] data) {
        // FFT frames drive the album effect view only while the album page (1) is showing.
        if (pager.getCurrentItem() == 1 && albumPage != null) {
            albumPage.effectView.pushFrame(data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (visualizerPage != null) {
            // The visualizer is reset on any configuration change, such as rotation.
            visualizerPage.visualizer.reset();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pager != null) {
            // Saved under the key that initViews reads to restore the page.
            outState.putInt("pager_index", pager.getCurrentItem());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visualizerPage != null) {
            visualizerPage.onResume();
        }
        // Capture is enabled under the "FragmentMainBase" key and this fragment is registered as a
        // listener. onPause undoes both, so audio frames arrive only while the fragment is
        // resumed.
        AudioCapture.setEnabled("FragmentMainBase", true);
        AudioCapture.addListener(this);
        if (albumPage != null) {
            // Rotation is re-evaluated, because the play state may have changed while the fragment
            // was paused.
            albumPage.rotationalView.setRotateEnabled(albumAutoRotate && AudioController.getInstance().isPlaying());
        }
        if (lyricPage != null) {
            lyricPage.setVisible(true);
        }
        updateEffectMode();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, switching off the same capture key and removing the same listener.
        AudioCapture.setEnabled("FragmentMainBase", false);
        AudioCapture.removeListener(this);
        if (visualizerPage != null) {
            visualizerPage.onPause();
        }
        if (lyricPage != null) {
            lyricPage.setVisible(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
    }

    /**
     * Dispatches on the event's runtime type. initViews also calls this directly to seed initial
     * state, so each branch must cope with partly built views.
     */
    @Override
    public void onEvent(Object event) {
        if (event instanceof BannerHelper.SpeedPitchState) {
            BannerHelper.SpeedPitchState state = (BannerHelper.SpeedPitchState) event;
            if (tempoView != null) {
                // Highlight the tempo button when speed or pitch differs from the default
                boolean changed = Math.abs(state.getSpeedProgress() - 0.5f) > 0.001f || Math.abs(state.getPitchProgress() - 0.5f) > 0.001f;
                tempoView.setSelected(changed);
            }
        } else if (event instanceof EqualizerBundle) {
            EqualizerBundle bundle = (EqualizerBundle) event;
            EqualizerSettings settings = bundle.getSettings();
            // The sound effect button is selected whenever an effect index other than -1 is set.
            soundEffectButton.setSelected(settings.getEffectIndex() != -1);
        } else if (event instanceof LyricOptions) {
            applyLyricOptions((LyricOptions) event);
        } else if (event instanceof LyricChangedEvent) {
            Music music = ((LyricChangedEvent) event).getMusic();
            // Only the offset is updated, and only for the track on screen; lyrics are not
            // reloaded here.
            if (StringUtils.isEqual(currentMusic, music) && lyricPage != null) {
                lyricPage.lyricView.setTimeOffset(music.getLyricOffset());
            }
        } else if (event instanceof PlayAction) {
            // A play action refreshes the whole player through reload.
            reload();
        } else if (event instanceof MusicChangeEvent) {
            Music music = ((MusicChangeEvent) event).getMusic();
            // Only the current track's duration and total time are refreshed; events for other
            // tracks are ignored.
            if (StringUtils.isEqual(music, currentMusic)) {
                progressBar.setMax(music.getDuration());
                totalTimeView.setText(MusicSupport.formatTime(music.getDuration()));
            }
        } else if (event instanceof ModeChangeEvent && appwallItem != null) {
            appwallItem.setVisible(AppFlags.adEnabled);
        }
    }

    public void setVisualizerState(boolean isVisualizer) {
        // Logs only when Logger.enabled is set.
        if (Logger.enabled) {
            Log.e("tester", "setVisualizerState : " + isVisualizer);
        }
        if (visualizerPage != null) {
            visualizerPage.setVisualizerVisible(isVisualizer);
        }
    }

    /**
     * Each flag re-reads just its own setting from preferences, with defaults of auto-scroll off,
     * align 1 and style 0. lyricPage must already exist, since only lyricView is null-checked.
     */
    public void applyLyricOptions(LyricOptions options) {
        if (lyricPage.lyricView != null) {
            if (options.isTextSizeChanged()) {
                lyricPage.lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
            }
            if (options.isColorChanged()) {
                lyricPage.lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
            }
            if (options.isAutoScrollChanged()) {
                lyricPage.setAutoScroll(MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false));
            }
            if (options.isAlignChanged()) {
                int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
                lyricPage.lyricView.setTextAlign(align);
            }
            if (options.isTypefaceChanged()) {
                int style = MusicPreferences.getInstance().getInt("lyric_style", 0);
                lyricPage.lyricView.setTextTypeface(style);
            }
        }
    }
}
