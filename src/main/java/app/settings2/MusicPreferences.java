/*
 * Holds the music player's persisted settings as typed getters and setters over one named
 * preference store, each reading a fixed string key and returning a default while that key is
 * absent. Callers reach it through getInstance, which builds one instance: the constructor deletes
 * a list of old keys, then an install version is written if missing. Several defaults are derived
 * rather than fixed: lock style and search queue mode depend on that install version, sort style
 * and reverse fall back through shared keys and the set flag, and view-as and sort keys embed the
 * flag.
 */
package app.settings2;

import android.content.SharedPreferences;

import app.util.DeviceUtil;
import preference.PreferenceStore;

public class MusicPreferences extends PreferenceStore {
    /**
     * volatile lets the unlocked null check in getInstance see either null or the fully built
     * instance.
     */
    private static volatile MusicPreferences instance;
    /**
     * Keys deleted from the store whenever an instance is constructed; adding a key here deletes
     * any value saved under it.
     */
    private static final String[] legacyKeys = {"preference_clear_preference", "preference_music_set",
            "preference_music_id", "preference_last_version",
            "preference_sleep_time", "preference_sleep_end_time",
            "pref_show_lyric", "preference_open_count",
            "preference_recode_dialog_shown", "preference_last_tab"};

    private MusicPreferences() {
        super("music_preference");
        // Legacy cleanup runs during construction, before getInstance writes the install version.
        removeLegacyPreferences();
    }

    /**
     * Writes 299 only when the key is missing, so a store that already holds a version keeps it.
     * Example: a fresh store gets 299, so getLockStyle defaults to 1 (299 >= 298) and
     * getQueueForSearchingMode to 1 (299 > 210).
     */
    private void initInstallVersion() {
        if (!contains("install_version")) {
            putInt("install_version", 299);
        }
    }

    public static MusicPreferences getInstance() {
        if (instance == null) {
            synchronized (MusicPreferences.class) {
                // The second check inside the lock stops two threads that both saw null from
                // building two instances.
                if (instance == null) {
                    MusicPreferences prefs = new MusicPreferences();
                    // Runs after the constructor has finished, before the instance is published,
                    // and still inside the lock.
                    prefs.initInstallVersion();
                    // Assigning only after initInstallVersion means no thread obtains the instance
                    // before install_version has been written.
                    instance = prefs;
                }
            }
        }
        return instance;
    }

    /**
     * Always 0, whatever the store holds.
     */
    public int getDefaultFlag() {
        return 0;
    }

    public boolean isDriveWarning() {
        // Defaults to true, so the warning reads as enabled until setDriveWarning(false) stores
        // otherwise.
        return getBoolean(keyDriveWarning(), true);
    }

    public void setDriveWarning(boolean driveWarning) {
        putBoolean(keyDriveWarning(), driveWarning);
    }

    public boolean isGide() {
        return getBoolean(keyGide(), true);
    }

    public void setGide(boolean enable) {
        putBoolean(keyGide(), enable);
    }

    /**
     * Collects every removal in one editor and calls apply only when at least one legacy key was
     * present, so an already cleared store causes no write; a null SharedPreferences skips the
     * cleanup entirely.
     */
    private void removeLegacyPreferences() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            boolean clean = false;
            for (String s : legacyKeys) {
                if (contains(s)) {
                    edit.remove(s);
                    clean = true;
                }
            }

            if (clean) {
                edit.apply();
            }
        }
    }

    /**
     * The value is stored per flag: flag -5 writes under "preference_view_as-5", which
     * trackSortFlag reads back.
     */
    public void setViewAs(int flag, int viewAs) {
        putInt(viewAsKey(flag), viewAs);
    }

    public int getTabId() {
        return getInt(keyTabId(), 1);
    }

    public void setTabId(int tabId) {
        putInt(keyTabId(), tabId);
    }

    public boolean isThemeDialog() {
        return getBoolean(keyThemeDialog(), true);
    }

    public void setThemeDialog(boolean show) {
        putBoolean(keyThemeDialog(), show);
    }

    /**
     * Packs both numbers into one string, e.g. position 12000 and duration 240000 become
     * "12000&240000".
     */
    public void setMusicProgress(int position, int duration) {
        putString(keyMusicProgress(), position + "&" + duration);
    }

    /**
     * Returns {position, duration}; with no stored value, or one that doesn't split into exactly
     * two parts, it returns {-1, 0}. A part that isn't an integer makes Integer.parseInt throw
     * NumberFormatException out of this method. Example: "12000&240000" gives {12000, 240000}.
     */
    public int[] getMusicProgress() {
        String value = getString(keyMusicProgress(), null);
        int position = -1;
        int duration = 0;
        if (value != null) {
            String[] values = value.split("&");
            if (values.length == 2) {
                position = Integer.parseInt(values[0]);
                duration = Integer.parseInt(values[1]);
            }
        }
        return new int[]{position, duration};
    }

    /**
     * The fallback 100 applies only when the key was never written; an instance from getInstance
     * has already stored 299 if the key was missing.
     */
    public int getInstallVersion() {
        return getInt("install_version", 100);
    }

    public boolean isIgnoreRington() {
        return getBoolean(keyIgnoreRington(), false);
    }

    public void setIgnoreRington(boolean ignoreRington) {
        putBoolean(keyIgnoreRington(), ignoreRington);
    }

    public boolean isIgnore50KMusic() {
        // Defaults to true, unlike the 60-second filter below, which defaults to false; each
        // filter has its own key.
        return getBoolean(keyIgnore50KMusic(), true);
    }

    public void setIgnore50KMusic(boolean ignore50KMusic) {
        putBoolean(keyIgnore50KMusic(), ignore50KMusic);
    }

    public boolean isIgnore60secondsMusic() {
        return getBoolean(keyIgnore60secondsMusic(), false);
    }

    public void setIgnore60secondsMusic(boolean ignore60secondsMusic) {
        putBoolean(keyIgnore60secondsMusic(), ignore60secondsMusic);
    }

    /**
     * Stored as a long under its own key, defaulting to 0 until setMaxPlaylistTime writes a value.
     */
    public long getMaxPlaylistTime() {
        return getLong(keyMaxPlaylistTime(), 0);
    }

    public void setMaxPlaylistTime(long maxPlaylist) {
        putLong(keyMaxPlaylistTime(), maxPlaylist);
    }

    public boolean isReplaySong() {
        // Literal key with no setter in this class; reads false until something stores the key.
        return getBoolean("preference_replay_song", false);
    }

    public boolean isStartMusicLibrary() {
        return getBoolean("preference_start_music_library", false);
    }

    /**
     * The default depends on the install version: above 210 gives 1, otherwise 0; a stored
     * "queue_for_searching" value overrides both.
     */
    public int getQueueForSearchingMode() {
        return getInt("queue_for_searching", getInstallVersion() > 210 ? 1 : 0);
    }

    /**
     * The default is 60 × 1000 = 60000 until setExcludeMusicDuration stores a value.
     */
    public int getExcludeMusicDuration() {
        return getInt(keyExcludeMusicDuration(), 60 * 1000);
    }

    public void setExcludeMusicDuration(int duration) {
        putInt(keyExcludeMusicDuration(), duration);
    }

    /**
     * The default is 50 × 1024 = 51200 until setExcludeMusicSize stores a value.
     */
    public int getExcludeMusicSize() {
        return getInt(keyExcludeMusicSize(), 50 * 1024);
    }

    public void setExcludeMusicSize(int excludeMusicSize) {
        putInt(keyExcludeMusicSize(), excludeMusicSize);
    }

    public boolean isHeadsetOutStop() {
        // Defaults to true, and no setter for this key exists in this class.
        return getBoolean(keyHeadsetOutStop(), true);
    }

    /**
     * The default follows the device check: true unless DeviceUtil reports the lock screen
     * unsupported; a value stored by setLockScreen takes precedence.
     */
    public boolean isLockScreen() {
        return getBoolean(keyLockScreen(), !DeviceUtil.isLockScreenUnsupported());
    }

    public void setLockScreen(boolean lockScreen) {
        putBoolean(keyLockScreen(), lockScreen);
    }

    public boolean isLockPermission() {
        return getBoolean(keyLockPermission(), true);
    }

    public void setLockPermission(boolean lockScreen) {
        putBoolean(keyLockPermission(), lockScreen);
    }

    public boolean isShortcutPermission() {
        return getBoolean(keyShortcutPermission(), true);
    }

    public void setShortcutPermission(boolean shutcutPermission) {
        putBoolean(keyShortcutPermission(), shutcutPermission);
    }

    /**
     * Uses a literal key; the default is 1 when the install version is at least 298, so 299 gives
     * 1 and 100 gives 0.
     */
    public int getLockStyle() {
        return getInt("preference_lock_style", getInstallVersion() >= 298 ? 1 : 0);
    }

    public void setLockStyle(int lockStyle) {
        putInt("preference_lock_style", lockStyle);
    }

    public int getLockTimeFormat() {
        return getInt(keyLockTimeFormat(), 2);
    }

    public void setLockTimeFormat(int lockTimeFormat) {
        putInt(keyLockTimeFormat(), lockTimeFormat);
    }

    public boolean isLightingEnable() {
        return getBoolean(keyLightingEnable(), false);
    }

    public void setLightingEnable(boolean lightingEnable) {
        putBoolean(keyLightingEnable(), lightingEnable);
    }

    public String getTab() {
        // Returns null, not an empty string, until a tab string is stored.
        return getString(keyTab(), null);
    }

    public void setTab(String tab) {
        putString(keyTab(), tab);
    }

    public boolean isTrackClickOperation() {
        return getBoolean(trackClickOperationKey(), false);
    }

    /**
     * Appends the flag's decimal form, e.g. flag 3 gives "preference_view_as3", so each flag keeps
     * its own view-as choice.
     */
    private String viewAsKey(int flag) {
        return "preference_view_as" + flag;
    }

    /**
     * These returned strings are the keys values were saved under; changing one leaves existing
     * saved values unreachable, and the getter falls back to its default.
     */
    private String keyTabId() {
        return "preference_tab_id";
    }

    private String keyThemeDialog() {
        return "theme_dialog";
    }

    private String keyMusicProgress() {
        return "preference_music_progress";
    }

    private String keyIgnoreRington() {
        return "pref_ignore_rington";
    }

    private String keyIgnore50KMusic() {
        return "pref_ignore_50K_music";
    }

    private String keyIgnore60secondsMusic() {
        return "pref_ignore_60seconds_music";
    }

    private String keyMaxPlaylistTime() {
        return "preference_max_playlist_time";
    }

    private String keyExcludeMusicDuration() {
        return "pref_exclude_music_duration";
    }

    private String keyExcludeMusicSize() {
        return "pref_exclude_music_size";
    }

    private String keyHeadsetOutStop() {
        return "preference_headset_out_stop";
    }

    private String keyLockScreen() {
        return "preference_lock_screen";
    }

    private String keyLockPermission() {
        return "preference_lock_permission";
    }

    private String keyShortcutPermission() {
        return "preference_shortcut_permission";
    }

    private String keyLockTimeFormat() {
        return "preference_lock_time_format";
    }

    private String keyLightingEnable() {
        return "preference_lighting_enable";
    }

    private String keyTab() {
        return "preference_tab";
    }

    /**
     * Public, unlike the other key helpers, so callers can obtain the key that
     * isTrackClickOperation reads.
     */
    public String trackClickOperationKey() {
        return "preference_track_click_operation";
    }

    public boolean isEffectEnable() {
        return getBoolean(keyEffectEnable(), false);
    }

    public void setEffectEnable(boolean enable) {
        putBoolean(keyEffectEnable(), enable);
    }

    public int getEffectType() {
        return getInt(keyEffectType(), 0);
    }

    public void setEffectType(int effectType) {
        putInt(keyEffectType(), effectType);
    }

    private String keyEffectEnable() {
        return "preference_effect_enable";
    }

    private String keyEffectType() {
        return "preference_effect_type";
    }

    /**
     * Defaults to true, with no setter in this class.
     */
    public boolean isHeadsetControlAllowed() {
        return getBoolean(keyHeadsetControlAllow(), true);
    }

    public boolean isAllowedApps() {
        return getBoolean(keyAllowedApps(), false);
    }

    public void setAllowedApps(boolean allow) {
        putBoolean(keyAllowedApps(), allow);
    }

    public boolean isVolumeFade() {
        return getBoolean(keyVolumeFade(), false);
    }

    public void setVolumeFade(boolean fade) {
        putBoolean(keyVolumeFade(), fade);
    }

    public void setFirstStart(boolean firstStart) {
        putBoolean(keyFirstStart(), firstStart);
    }

    /**
     * Defaults to true, so it reads true until setFirstStart(false) is stored.
     */
    public boolean isFirstStart() {
        return getBoolean(keyFirstStart(), true);
    }

    public boolean isHeadsetInPlay() {
        return getBoolean(keyHeadsetInPlay(), false);
    }

    public void setRandomMode(int mode) {
        putInt(keyRandomMode(), mode);
    }

    public int getRandomMode() {
        return getInt(keyRandomMode(), 1);
    }

    /**
     * Speed and pitch use separate keys, and each defaults to 1f.
     */
    public void setPlaySpeed(float speed) {
        putFloat(keyPlaySpeed(), speed);
    }

    public float getPlaySpeed() {
        return getFloat(keyPlaySpeed(), 1f);
    }

    public void setPlayPitch(float pitch) {
        putFloat(keyPlayPitch(), pitch);
    }

    public float getPlayPitch() {
        return getFloat(keyPlayPitch(), 1f);
    }

    public void setAnimationSpeed(int speed) {
        putInt(keyAnimationSpeed(), speed);
    }

    public int getAnimationSpeed() {
        // Defaults to 34 until setAnimationSpeed stores a value.
        return getInt(keyAnimationSpeed(), 34);
    }

    public void setPlaylistAddPosition(int position) {
        putInt(keyPlaylistAddPosition(), position);
    }

    public int getPlaylistAddPosition() {
        return getInt(keyPlaylistAddPosition(), 0);
    }

    public void setArtistSortStyle(String style) {
        putString(keyArtistSortStyle(), style);
    }

    public void setArtistSortReverse(boolean reverse) {
        putBoolean(keyArtistSortReverse(), reverse);
    }

    /**
     * Shorthand that writes the per-flag style, never the shared select style.
     */
    public void setSortStyle(int flag, String style) {
        setSortStyle(flag, style, false);
    }

    public void setAlbumSortStyle(String style) {
        putString(keyAlbumSortStyle(), style);
    }

    public void setAlbumSortReverse(boolean reverse) {
        putBoolean(keyAlbumSortReverse(), reverse);
    }

    /**
     * select chooses between two separate keys, so the folder list and folder selection keep
     * independent sort styles; getFolderSortStyle reads the same pair, both defaulting to "name".
     */
    public void setFolderSortStyle(String style, boolean select) {
        putString(select ? selectFolderSortStyleKey() : keyFolderSortStyle(), style);
    }

    public void setAfterTimerOperation(int operation) {
        putInt(keyAfterTimerOperation(), operation);
    }

    public boolean isTimerAfterPlay() {
        return getBoolean(keyTimerAfterPlay(), false);
    }

    public void setTimerAfterPlay(boolean timerAfterPlay) {
        putBoolean(keyTimerAfterPlay(), timerAfterPlay);
    }

    /**
     * Removes the flag's own style and reverse keys plus the select keys. The select keys carry no
     * flag, so resetting any one flag also clears the select style and reverse for every flag.
     * Afterwards getSortStyle and isSortReverse fall back through their default chains.
     */
    public void resetSortStyle(int flag) {
        remove(sortStyleKey(flag, true), sortStyleKey(flag, false),
                sortReverseKey(flag, true), sortReverseKey(flag, false));
    }

    public float getRennoVioAlpha() {
        return getFloat(keyRennoVioAlpha(), 1f);
    }

    /**
     * The four radius getters share a default of 64, each stored under its own key.
     */
    public int getInDownRadii() {
        return getInt(keyInDownRadii(), 64);
    }

    public int getInTopRadii() {
        return getInt(keyInTopRadii(), 64);
    }

    public int getOutDownRadii() {
        return getInt(keyOutDownRadii(), 64);
    }

    public int getOutTopRadii() {
        return getInt(keyOutTopRadii(), 64);
    }

    /**
     * The color position getters default to 0 until their setters store a value.
     */
    public int getRennoVioCustomCurrentColorPosition() {
        return getInt(keyRennoVioCustomCurrentColorPosition(), 0);
    }

    public int getRennoVioCustomNormalColorPosition() {
        return getInt(keyRennoVioCustomNormalColorPosition(), 0);
    }

    /**
     * The caller supplies the default, so an unset position returns whatever the caller passed.
     */
    public int getRennoVioPosition(int def) {
        return getInt(keyRennoVioPosition(), def);
    }

    public int getRennoVioPresetColorPosition() {
        return getInt(keyRennoVioPresetColorPosition(), 0);
    }

    public String getAlbumSortStyle() {
        return getString(keyAlbumSortStyle(), "album");
    }

    /**
     * Defaults to 16 under its own key, separate from the lyric text size, which also defaults to
     * 16.
     */
    public int getRennoVioSize() {
        return getInt(keyRennoVioSize(), 16);
    }

    public void setRennoVioSize(int size) {
        putInt(keyRennoVioSize(), size);
    }

    public int getEdgeWidth() {
        return getInt(keyEdgeWidth(), 46);
    }

    public int getLoopMode() {
        return getInt(keyLoopMode(), 1);
    }

    public void setLoopMode(int loopMode) {
        putInt(keyLoopMode(), loopMode);
    }

    /**
     * The literal color int is returned unchanged while no color is stored.
     */
    public int getLyricColor() {
        return getInt(keyLyricColor(), 0xFFFFDB65);
    }

    public int getLyricTextSize() {
        return getInt(keyLyricTextSize(), 16);
    }

    /**
     * Reads the per-flag key (select false), using the same default chain as the two-argument
     * overload.
     */
    public String getSortStyle(int flag) {
        return getSortStyle(flag, false);
    }

    public String getArtistSortStyle() {
        return getString(keyArtistSortStyle(), "artist");
    }

    public String getFolderSortStyle(boolean select) {
        return select ? getString(selectFolderSortStyleKey(), "name") : getString(keyFolderSortStyle(), "name");
    }

    /**
     * Defaults to 7 until setGlVisualizer stores a value.
     */
    public int getGlVisualizer() {
        return getInt(keyGlVisualizer(), 7);
    }

    public void setGlVisualizer(int glVisualizer) {
        putInt(keyGlVisualizer(), glVisualizer);
    }

    /**
     * Defaults to 0.5f; stored levels are returned with no range check.
     */
    public float getShakeLevel() {
        return getFloat(keyShakeLevel(), 0.5f);
    }

    public void setShakeLevel(float level) {
        putFloat(keyShakeLevel(), level);
    }

    public boolean isShakeChangeMusic() {
        return getBoolean(keyShakeChangeMusic(), false);
    }

    public boolean isAlbumSortReverse() {
        return getBoolean(keyAlbumSortReverse(), false);
    }

    public boolean isArtistSortReverse() {
        return getBoolean(keyArtistSortReverse(), false);
    }

    /**
     * The default comes from a chain. For flag -3, a stored "pref_sort_recent_add_reverse" wins;
     * otherwise a stored shared "pref_sort_reverse" (no flag suffix) applies; otherwise the result
     * is true for flag -3 and false for any other flag. That default is used only while the
     * per-flag or select key is unset. Example: on a fresh store, flag -3 gives true and flag -5
     * gives false; after "pref_sort_reverse" = true is stored, flag -5 gives true.
     */
    public boolean isSortReverse(int flag, boolean select) {
        boolean defaultValue;
        // Without the contains check, flag -3 would always take this branch and never reach the
        // shared key.
        if (flag == -3 && contains("pref_sort_recent_add_reverse")) {
            defaultValue = getBoolean("pref_sort_recent_add_reverse", true);
        } else if (contains("pref_sort_reverse")) {
            defaultValue = getBoolean("pref_sort_reverse", false);
        } else {
            defaultValue = flag == -3;
        }
        return getBoolean(sortReverseKey(flag, select), defaultValue);
    }

    public boolean isFolderSortReverse(boolean select) {
        return getBoolean(folderSortReverseKey(select), false);
    }

    /**
     * Writes to the list key or the select key depending on select; isFolderSortReverse reads the
     * same pair, defaulting to false.
     */
    public void setFolderSortReverse(boolean reverse, boolean select) {
        putBoolean(folderSortReverseKey(select), reverse);
    }

    public boolean isSlidingSwitch() {
        return getBoolean(keySlidingSwitch(), true);
    }

    public void setSlidingSwitch(boolean slidingSwitch) {
        putBoolean(keySlidingSwitch(), slidingSwitch);
    }

    /**
     * Bluetooth auto-stop defaults to true and auto-start to false; neither has a setter in this
     * class.
     */
    public boolean isBluetoothAutoStop() {
        return getBoolean(keyBluetoothAutoStop(), true);
    }

    public boolean isBluetoothAutoStart() {
        return getBoolean(keyBluetoothAutoStart(), false);
    }

    public void setRennoVioAlpha(float alpha) {
        putFloat(keyRennoVioAlpha(), alpha);
    }

    public void setInDownRadii(int inDownRadii) {
        putInt(keyInDownRadii(), inDownRadii);
    }

    public void setInTopRadii(int inTopRadii) {
        putInt(keyInTopRadii(), inTopRadii);
    }

    public void setOutDownRadii(int outDownRadii) {
        putInt(keyOutDownRadii(), outDownRadii);
    }

    public void setOutTopRadii(int outTopRadii) {
        putInt(keyOutTopRadii(), outTopRadii);
    }

    public void setRennoVioCustomCurrentColorPosition(int colorPosition) {
        putInt(keyRennoVioCustomCurrentColorPosition(), colorPosition);
    }

    public void setRennoVioCustomNormalColorPosition(int customNormalColorPosition) {
        putInt(keyRennoVioCustomNormalColorPosition(), customNormalColorPosition);
    }

    public void setRennoVioPosition(int position) {
        putInt(keyRennoVioPosition(), position);
    }

    public void setRennoVioPresetColorPosition(int presetColorPosition) {
        putInt(keyRennoVioPresetColorPosition(), presetColorPosition);
    }

    public void setRennoVioLock(boolean lock) {
        putBoolean(keyRennoVioLock(), lock);
    }

    public boolean isRennoVioLock() {
        return getBoolean(keyRennoVioLock(), false);
    }

    public boolean isDesktopLyrics() {
        return getBoolean(keyDesktopLyrics(), false);
    }

    public boolean isFloatMode() {
        return getBoolean(keyFloatMode(), false);
    }

    public boolean isUseEnglish() {
        return getBoolean(keyUseEnglish(), false);
    }

    public void setDesktopLyrics(boolean desktopLyrics) {
        putBoolean(keyDesktopLyrics(), desktopLyrics);
    }

    public void setFloatMode(boolean floatMode) {
        putBoolean(keyFloatMode(), floatMode);
    }

    public boolean isClickAddQueue() {
        return getBoolean(keyClickAddQueue(), false);
    }

    /**
     * Defaults to 1 until setAfterTimerOperation stores a value.
     */
    public int getAfterTimerOperation() {
        return getInt(keyAfterTimerOperation(), 1);
    }

    public void setLyricColor(int color) {
        putInt(keyLyricColor(), color);
    }

    public void setEdgeWidth(int strokeWidth) {
        putInt(keyEdgeWidth(), strokeWidth);
    }

    public void setLyricTextSize(int size) {
        putInt(keyLyricTextSize(), size);
    }

    /**
     * The select key ignores flag, so a select-mode style set for one flag is seen by every flag.
     */
    public void setSortStyle(int flag, String strings, boolean select) {
        putString(sortStyleKey(flag, select), strings);
    }

    public void setSortReverse(int flag, boolean reverse, boolean select) {
        putBoolean(sortReverseKey(flag, select), reverse);
    }

    /**
     * Non-select keys append the flag, e.g. flag -3 gives "pref_sort_reverse-3", which never
     * equals the shared "pref_sort_reverse" that isSortReverse reads. Select mode uses one key for
     * all flags.
     */
    private String sortReverseKey(int flag, boolean select) {
        if (select) {
            return "pref_select_sort_reverse";
        }
        return "pref_sort_reverse" + flag;
    }

    /**
     * Default chain: flag -3 with a stored "pref_sort_recent_add_style" uses that value; otherwise
     * a stored shared "pref_sort_style" is used; otherwise -5 gives "track", -3 gives "date" and
     * other flags "title". The per-flag or select key, when set, overrides the default. Example:
     * on a fresh store, flag -1 gives "title"; with "pref_sort_style" stored as "date", flag -5
     * gives "date" instead of "track".
     */
    public String getSortStyle(int flag, boolean select) {
        String defaultStyle = "title";
        if (flag == -3 && contains("pref_sort_recent_add_style")) {
            defaultStyle = getString("pref_sort_recent_add_style", "date");
        } else if (contains("pref_sort_style")) {
            defaultStyle = getString("pref_sort_style", "title");
        } else if (flag == -5) {
            defaultStyle = "track";
        } else if (flag == -3) {
            defaultStyle = "date";
        }
        return getString(sortStyleKey(flag, select), defaultStyle);
    }

    public int trackSortFlag(int flag) {
        // The view-as choice stored by setViewAs: 0 list, 1 grid. Unset, only flag -5 (albums)
        // is a grid; it is also the flag that defaults to the "track" style.
        return getInt(viewAsKey(flag), flag == -5 ? 1 : 0);
    }

    private String keyPlaySpeed() {
        return "preference_play_speed";
    }

    private String keyFirstStart() {
        return "preference_first_start";
    }

    private String keyHeadsetInPlay() {
        return "preference_headset_in_play";
    }

    private String keyRandomMode() {
        return "preference_random_mode";
    }

    private String keyHeadsetControlAllow() {
        return "preference_headset_control_allow";
    }

    private String keyAllowedApps() {
        return "preference_allowed_apps";
    }

    private String keyVolumeFade() {
        return "preference_volume_fade";
    }

    private String keyAnimationSpeed() {
        return "preference_animation_speed";
    }

    private String keyPlayPitch() {
        return "preference_play_pitch";
    }

    private String keyPlaylistAddPosition() {
        return "preference_playlist_add_position";
    }

    private String keyArtistSortStyle() {
        return "pref_artist_sort_style";
    }

    private String keyArtistSortReverse() {
        return "pref_artist_sort_reverse";
    }

    private String keyAlbumSortStyle() {
        return "pref_album_sort_style";
    }

    private String keyFolderSortStyle() {
        return "pref_folder_sort_style";
    }

    private String keyTimerAfterPlay() {
        return "preference_timer_after_play";
    }

    private String keyAfterTimerOperation() {
        return "preference_after_timer_operation";
    }

    private String keyShakeLevel() {
        return "preference_shake_level";
    }

    private String keyShakeChangeMusic() {
        return "preference_shake_change_music";
    }

    private String keyGlVisualizer() {
        return "preference_gl_visualizer";
    }

    private String keyAlbumSortReverse() {
        return "pref_album_sort_reverse";
    }

    private String selectFolderSortStyleKey() {
        return "pref_select_folder_sort_style";
    }

    private String folderSortReverseKey(boolean select) {
        return select ? "pref_select_folder_sort_reverse" : "pref_folder_sort_reverse";
    }

    private String keySlidingSwitch() {
        return "preference_sliding_switch";
    }

    private String keyBluetoothAutoStop() {
        return "preference_bluetooth_auto_stop";
    }

    private String keyRennoVioLock() {
        return "preference_desk_lrc_lock";
    }

    private String keyFloatMode() {
        return "preference_float_mode";
    }

    private String keyDesktopLyrics() {
        return "show_desktop_lyrics";
    }

    private String keyRennoVioAlpha() {
        return "preference_desk_lrc_alpha";
    }

    private String keyUseEnglish() {
        return "preference_use_english";
    }

    private String keyInDownRadii() {
        return "preference_in_down_radii";
    }

    private String keyInTopRadii() {
        return "preference_in_top_radii";
    }

    private String keyOutDownRadii() {
        return "preference_out_down_radii";
    }

    private String keyOutTopRadii() {
        return "preference_out_top_radii";
    }

    private String keyRennoVioCustomCurrentColorPosition() {
        return "preference_desk_lrc_custom_current_color_position";
    }

    private String keyRennoVioCustomNormalColorPosition() {
        return "preference_desk_lrc_custom_normal_color_position";
    }

    private String keyRennoVioPosition() {
        return "desk_lrc_position";
    }

    private String keyRennoVioPresetColorPosition() {
        return "preference_desk_lrc_preset_color_position";
    }

    private String keyClickAddQueue() {
        return "preference_click_add_queue";
    }

    private String keyRennoVioSize() {
        return "preference_desk_lrc_size";
    }

    private String keyLyricColor() {
        return "preference_lyric_color";
    }

    private String keyDriveWarning() {
        return "preference_drive_warning";
    }

    private String keyEdgeWidth() {
        return "preference_edge_width";
    }

    private String keyLyricTextSize() {
        return "preference_lyric_text_size";
    }

    private String keyBluetoothAutoStart() {
        return "preference_bluetooth_auto_start";
    }

    private String keyLoopMode() {
        return "preference_loop_mode";
    }

    /**
     * Uses the same scheme as sortReverseKey: select mode shares one key; otherwise the flag is
     * appended, e.g. flag -5 gives "pref_sort_style-5".
     */
    private String sortStyleKey(int flag, boolean select) {
        if (select) {
            return "pref_music_select_sort_style";
        } else {
            return "pref_sort_style" + flag;
        }
    }

    private String keyGide() {
        return "preference_gide";
    }

    /**
     * Whether the mini player still shows the "swipe to switch" hint; the first swipe turns it off.
     */
    public boolean isSwipeHintEnabled() {
        return getBoolean("preference_swipe_hint", true);
    }

    /**
     * Writes the same literal key that isSwipeHintEnabled reads; that getter defaults to true, so
     * it reads true until false is stored here.
     */
    public void setSwipeHintEnabled(boolean enabled) {
        putBoolean("preference_swipe_hint", enabled);
    }

    /**
     * Whether the audio editor warns before saving a clip shorter than getClipWarningDuration().
     */
    public boolean isClipWarningEnabled() {
        return getBoolean("clip_warning_enabled", true);
    }

    public void setClipWarningEnabled(boolean enabled) {
        putBoolean("clip_warning_enabled", enabled);
    }

    /**
     * In milliseconds.
     */
    public int getClipWarningDuration() {
        // Defaults to 5000 milliseconds, i.e. 5 seconds; this class has no setter for it.
        return getInt("clip_warning_duration", 5000);
    }
}
