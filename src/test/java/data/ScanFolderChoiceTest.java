/*
 * Drives the scan screen and its folder picker end to end under Robolectric. The scan screen
 * starts the picker for a result, the test opens Music, ticks Rock and confirms, and then hands
 * the picker's result intent back to the scan screen itself. The scan then runs on the chosen
 * folder, and the database is read only after the status text shows two songs.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static data.MediaStoreFixture.click;
import static data.MediaStoreFixture.titlesOf;
import static data.MediaStoreFixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.ScanSettingActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import app.settings2.MusicSetUtil;
import mp3player.theme.music.player.R;

/** Choosing a folder on the scan screen limits the scan to that folder's tracks. */
@RunWith(RobolectricTestRunner.class)
public class ScanFolderChoiceTest {

    @Before
    public void setUp() throws Exception {
        // The three fixture tracks are in the media store before either screen is built.
        MediaStoreFixture.installThreeTracks();
    }

    @Test
    public void choosingAFolderScansOnlyItsTracks() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ScanMusicActivity.class);
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class, start).setup().get();
        // The same button id opens the picker here and confirms the choice inside the picker
        // below.
        click(scan.findViewById(R.id.scan_setting_path_start));

        // Robolectric records the intent started for a result rather than launching it, so the
        // picker is built from that recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(scan).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(ScanSettingActivity.class.getName(), request.intent.getComponent().getClassName());
        ScanSettingActivity setting = Robolectric.buildActivity(ScanSettingActivity.class, request.intent).setup().get();
        RecyclerView folders = (RecyclerView) setting.findViewById(R.id.recyclerview);
        // Folder rows appear only after a wait, so each lookup is polled; opening Music is what
        // brings up its Rock and Jazz rows.
        waitFor(() -> row(folders, "Music") != null);
        click(row(folders, "Music"));
        waitFor(() -> row(folders, "Rock") != null && row(folders, "Jazz") != null);
        // Only Rock's checkbox is ticked, so the scan should keep just Alpha and Beta.
        click(row(folders, "Rock").findViewById(R.id.scan_setting_item_checkbox));
        click(setting.findViewById(R.id.scan_setting_path_start));
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());

        // The two activities are built separately, so receiveResult delivers the picker's result
        // intent to the scan screen.
        shadowOf(scan).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        TextView status = (TextView) scan.findViewById(R.id.empty_text);
        String found = MusicSetUtil.getSongCountText(2);
        // Waiting for the two-song count text ensures the scan has finished before the database is
        // read.
        waitFor(() -> found.contentEquals(status.getText()));
        assertEquals(Arrays.asList("Alpha", "Beta"), titlesOf(MusicDatabase.getInstance().getMusicsInSet(MusicSet.getDefault())));
    }

    /**
     * Measures and lays the list out at 1080 by 6000 pixels on each call, so the RecyclerView
     * binds child views for its current rows. It returns the first child whose title text equals
     * the given title, or null, which lets waitFor keep polling.
     */
    private static View row(RecyclerView list, String title) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a title view are passed over rather than matched.
            TextView view = (TextView) list.getChildAt(i).findViewById(R.id.scan_setting_item_title);
            if (view != null && title.contentEquals(view.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
