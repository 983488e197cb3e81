package it.evnebex.lemconfig;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import it.evnebex.lemconfig.BLE.MldpBluetoothService;
import it.evnebex.lemconfig.model.Category;
import it.evnebex.lemconfig.usbstandin.UsbStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as Android does (see README): the user allows storage, the
 * main screen shows, and with -Dpid=<product id> the grid tap opens that device's screen; with
 * -Dattach=true as well, the stand-in device of that product is plugged in instead, which opens
 * its screen, and the screen is read.
 * Prints the tabs and devices and writes screenshots under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionBar bar = main.getActionBar();
        String pid = System.getProperty("pid");
        int targetTab = 0;
        int targetPosition = -1;
        for (int tab = 0; tab < bar.getTabCount(); tab++) {
            System.out.println("[" + bar.getTabAt(tab).getText() + "]");
            Category category = main.mMainPagerAdapter.listCategory.get(tab);
            for (int i = 0; i < category.getDeviceNameList().size(); i++) {
                System.out.println("  " + category.getDeviceNameList().get(i));
                if (pid != null && category.getDeviceIdList().get(i) == Integer.parseInt(pid)) {
                    targetTab = tab;
                    targetPosition = i;
                }
            }
        }
        // the user picks the tab of the device, if any, and sees its grid
        bar.selectTab(bar.getTabAt(targetTab));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screenshot(main, "main");
        if (pid == null) return;
        // Android creates the Bluetooth LE service that a filter screen with BLE binds
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MldpBluetoothService.class),
                Robolectric.buildService(MldpBluetoothService.class).create().get().onBind(null));
        Activity screen;
        if (Boolean.getBoolean("attach")) {
            // the stand-in device is plugged in: Android opens its screen, then the user reads it
            screen = UsbStandIn.attach(UsbStandIn.create(Integer.parseInt(pid)));
            click(screen.getWindow().getDecorView(), "Read");
            UsbStandIn.idleUntil(() -> false, 3000);
        } else {
            GridView target = MainScreenTest.grid(main, targetTab);
            target.performItemClick(target.getAdapter().getView(targetPosition, null, target), targetPosition, 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        screenshot(screen, "device-" + pid);
    }

    /** Clicks the first button showing that text. */
    static boolean click(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return view.performClick();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getResources().getDisplayMetrics().widthPixels;
        int h = decor.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshot-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }
}
