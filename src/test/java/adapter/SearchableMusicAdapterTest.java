/*
 * Checks that the search adapter of the pick screens filters its rows through the subclass's
 * matches method. It also checks that the adapter keeps the last keyword and applies it to a list
 * set later. The test uses a minimal String-based subclass, so only row counts are compared.
 */
package adapter;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search of the pick screens keeps the rows that match the keyword; an empty keyword keeps all. */
@RunWith(RobolectricTestRunner.class)
public class SearchableMusicAdapterTest {

    /**
     * matches lowercases only the item, not the keyword, so the lowercase keywords used here match
     * whatever the case of the item.
     */
    static class Names extends SearchableMusicAdapter {
        Names() {
            super(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        }

        @Override
        public boolean matches(Object item, String keyword) {
            return ((String) item).toLowerCase().contains(keyword);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // No holder is ever created, because the test only reads getItemCount.
            return null;
        }
    }

    @Test
    public void filtersByKeywordAndKeepsIt() {
        Names adapter = new Names();
        adapter.setMusics(Arrays.asList("Blue Sky", "Red Sun", "Skyline"));
        assertEquals(3, adapter.getItemCount());
        // "sky" keeps "Blue Sky" and "Skyline" but drops "Red Sun", leaving 2 rows.
        adapter.filter("sky");
        assertEquals(2, adapter.getItemCount());
        assertEquals("sky", adapter.getKeyword());
        // New songs are filtered by the kept keyword.
        adapter.setMusics(Arrays.asList("Sky", "Sea"));
        // The kept keyword "sky" keeps "Sky" and drops "Sea".
        assertEquals(1, adapter.getItemCount());
        // An empty keyword lets both rows of the new list through.
        adapter.filter("");
        assertEquals(2, adapter.getItemCount());
    }
}
