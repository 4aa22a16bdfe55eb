/*
 * Tests InstallAppAdsActivity, a RecyclerView list of apps with a search field, in modes 1 and 3
 * set through HomeActivity.click. names lays the RecyclerView out on a fixed tall area so every
 * row exists as a child view, then reads the names in order; row picks a child by name. Filter
 * results are awaited with Device.idleUntil rather than read right after setText.
 */
package tools.soft.softwareupdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallAppAdsActivityTest {

    @Before
    public void setUp() throws Exception {
        JVRHelper.selected_package_info = null;
        Device.installSample();
    }

    @Test
    public void searchFiltersByNameAndTapOpensDetails() {
        InstallAppAdsActivity a = open(1);
        RecyclerView recycler = (RecyclerView) a.findViewById(R.id.app_recycler);
        List<String> all = names(recycler);
        assertTrue(all.containsAll(Arrays.asList("Notes", "Camera Plus", "Music")));
        assertFalse(all.contains("Settings"));
        EditText search = (EditText) a.findViewById(R.id.search_et);
        // "MU" against Notes, Camera Plus and Music leaves only Music, so the match ignores case.
        search.setText("MU");
        assertTrue(Device.idleUntil(() -> names(recycler).equals(Arrays.asList("Music"))));
        row(recycler, "Music").performClick();
        assertEquals(InstalledApkInfoActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("com.example.music", JVRHelper.selected_package_info.packageName);

        // Clearing the search must restore the full list in its first order.
        search.setText("");
        assertTrue(Device.idleUntil(() -> names(recycler).equals(all)));
    }

    @Test
    public void everyAppListShowsRowsAndTapAsksToDelete() {
        InstallAppAdsActivity a = open(3);
        RecyclerView recycler = (RecyclerView) a.findViewById(R.id.app_recycler);
        assertEquals("App List", a.title.getText().toString());
        assertTrue(names(recycler).containsAll(Arrays.asList("Notes", "Camera Plus", "Music", "Settings", "Clock")));
        View row = row(recycler, "Settings");
        assertEquals("com.android.settings.demo", text(row, R.id.package_tv));
        // Checked with contains, so a label around the value does not matter.
        assertTrue(text(row, R.id.version_tv).contains("1.0"));
        assertTrue(text(row, R.id.install_tv).contains(JVRClass.setDateFormat(1700000000000L)));

        row(recycler, "Settings").performClick();
        Intent delete = shadowOf(a).getNextStartedActivity();
        // In mode 3 a tap starts ACTION_DELETE directly, not for result.
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.android.settings.demo", delete.getDataString());
    }

    private static InstallAppAdsActivity open(int mode) {
        HomeActivity.click = mode;
        return Robolectric.buildActivity(InstallAppAdsActivity.class).setup().get();
    }

    private static List<String> names(RecyclerView recycler) {
        // A RecyclerView creates child views only in layout; an exact 1080 by 20000 area is tall
        // enough to lay out every sample row at once.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(text(recycler.getChildAt(i), R.id.appname));
        }
        return names;
    }

    private static View row(RecyclerView recycler, String name) {
        // An absent name gives index -1, and getChildAt then returns null.
        return recycler.getChildAt(names(recycler).indexOf(name));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
