/*
 * Starts MainActivity under Robolectric with the storage permission granted, then checks the
 * sample config file, the four action-bar tabs and the three device names in the first tab's grid.
 * It then taps the first item of each tab and checks which screen class and product id the started
 * intent carries. The grid helper drives the activity's view pager and pager adapter directly, so
 * each page's fragment view exists before its GridView is read.
 */
package it.evnebex.lemconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startShowsTabsAndGridsAndTapOpensTheScreenOfTheType() {
        // The permission is granted before setup, so the activity starts with write access to
        // external storage. The Sample.AT4 check below expects setup alone to have written that
        // file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through its start-up lifecycle, so the action bar, the pager
        // and its adapter all exist before the asserts run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(new File(Environment.getExternalStorageDirectory(), "LemConfig/Config/Sample.AT4").isFile());
        ActionBar bar = main.getActionBar();
        assertEquals(4, bar.getTabCount());
        assertEquals("FILTERS", bar.getTabAt(0).getText());
        assertEquals("DSP", bar.getTabAt(3).getText());

        String[] names = {"FL4 Filter", "EQ4 Equalizer", "FL4 BLE Filter"};
        GridView grid = grid(main, 0);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            // getView with a null convertView builds a fresh row for each position, so each name
            // comes straight from the adapter's data.
            TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.device_name);
            assertEquals(names[i], name.getText().toString());
        }

        Class<?>[] screens = {DeviceActivityFilter.class, DeviceActivityModulator.class,
                DeviceActivityIfSat.class, DeviceActivityDSP.class};
        // Parallel to screens by tab index. Each value is compared with the intent extra, and the
        // default of -1 makes a missing extra fail the check.
        int[] products = {64320, 64336, 64352, 64368};
        for (int tab = 0; tab < screens.length; tab++) {
            bar.selectTab(bar.getTabAt(tab));
            // Running the paused main looper lets the work posted by selectTab finish before the
            // grid is fetched.
            shadowOf(Looper.getMainLooper()).idle();
            GridView g = grid(main, tab);
            // getNextStartedActivity pops the intent this click started, so each pass of the loop
            // checks only its own tap.
            g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[tab].getName(), next.getComponent().getClassName());
            assertEquals(products[tab], next.getIntExtra("it.extensys.lemdevice.idproduct", -1));
        }
        // type E opens the filter screen too
        grid = grid(main, 0);
        // Position 1 is the second name in the first tab, "EQ4 Equalizer" in the names array
        // above.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        assertEquals(DeviceActivityFilter.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The grid of the page at that position, as the pager holds it. */
    static GridView grid(MainActivity main, int position) {
        // The pager is moved to the page first, and the looper is idled, so its fragment is
        // created and laid out.
        main.mViewPager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // instantiateItem hands back the fragment the adapter keeps for that position.
        // finishUpdate then closes the adapter's update, as the pager itself does, before the
        // fragment's view is read.
        android.support.v4.app.Fragment page = (android.support.v4.app.Fragment)
                main.mMainPagerAdapter.instantiateItem(main.mViewPager, position);
        main.mMainPagerAdapter.finishUpdate(main.mViewPager);
        return (GridView) page.getView().findViewById(R.id.grid_category);
    }
}
