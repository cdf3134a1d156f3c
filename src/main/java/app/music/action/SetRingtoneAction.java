/*
 * Asks the user to confirm setting a song as the ringtone, then hands the song and host activity
 * to RingtoneHelper.
 */
package app.music.action;

import app.core.MusicSupport;

import android.content.Context;

import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import app.settings2.RingtoneHelper;

import app.dialog.CommonDialog;

public class SetRingtoneAction extends MusicAction {

    public SetRingtoneAction(ActionParams params) {
        super(params);
    }

    @Override
    public void setupDialog(CommonDialog dialog) {
        Context context = dialog.getHostActivity();
        dialog.setOkText(R.string.confirm);
        dialog.setTitle(R.string.dlg_ringtone);
        // The title is wrapped in spaces and quotes, and that same string is highlighted in the
        // theme's accent color within the formatted message.
        String text = " \"" + params.getMusic().getTitle() + "\" ";
        dialog.setMessageText(MusicSupport.highlight(context.getString(R.string.ringtone_tip, text), text, ThemeManager.getInstance().getCurrentTheme().getAccentColor()));
    }

    @Override
    public void onCancel(CommonDialog dialog) {

    }

    @Override
    public void onConfirm(CommonDialog dialog) {
        dialog.dismiss();
        // With no song, the dialog just closes.
        if (params.getMusic() == null) {
            return;
        }
        // 设置手机铃声
        RingtoneHelper.setAsRingtone(dialog.getHostActivity(), params.getMusic());
    }
}
