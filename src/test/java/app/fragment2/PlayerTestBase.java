package app.fragment2;

import static data.MediaStoreFixture.idleFor;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.core.AudioController;
import app.settings2.MusicPreferences;
import data.MediaStoreFixture;

/**
 * The app as Android starts it, with a library of five short tracks and Robolectric's MediaPlayer
 * standing for the device's player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class PlayerTestBase {
    protected Application app;
    protected AudioController controller;
    protected List<Music> library;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MusicPreferences.getInstance().getSharedPreferences().edit().clear().commit();
        MusicPreferences.getInstance().setGide(false);
        controller = AudioController.getInstance();
        library = MediaStoreFixture.addTracks(5, true);
    }

    protected Music current() {
        return controller.getCurrentMusic();
    }

    /**
     * Runs what is due on the main thread, with a frame's time for layout passes.
     */
    protected static void idle() {
        idleFor(20);
    }

    /**
     * The row at position, scrolled into view.
     */
    protected static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idleFor(300);
        return list.findViewHolderForAdapterPosition(position);
    }
}
