package it.evnebex.lemconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import androidx.test.platform.app.InstrumentationRegistry;

import it.evnebex.lemconfig.usbstandin.BootloaderDevice;
import it.evnebex.lemconfig.usbstandin.SimDevice;
import it.evnebex.lemconfig.usbstandin.UsbStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Firmware upgrade on each device screen, from its button: the chooser, the unplug and the replug
 * as the bootloader, the handshake and the 528 echoed packets, the progress dialog.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UpgradeTest {
    /**
     * writeFirmware writes this name under external storage, chooseFirmware picks it, and the
     * missing-file test deletes it.
     */
    private static final String FILE = "upgrade.hex";
    /** The app keeps chars 9..len-3 of a record (JOBS.md): one char follows the checksum. */
    private static final String TAIL = " ";

    /**
     * Storage permission is granted because the firmware file is written to and picked from
     * external storage.
     */
    @Before
    public void setUp() {
        UsbStandIn.reset();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void filterUpgrade() throws Exception {
        upgrade(64320, R.string.flt_upgrade);
    }

    @Test
    public void modulatorUpgrade() throws Exception {
        upgrade(64336, R.string.mod_upgrade);
    }

    @Test
    public void satIfUpgrade() throws Exception {
        upgrade(64352, R.string.satif_upgrade);
    }

    @Test
    public void dspUpgrade() throws Exception {
        // The DSP screen's upgrade button is found by the same flt_upgrade label as the filter's.
        upgrade(64368, R.string.flt_upgrade);
    }

    @Test
    public void fileForAnotherDeviceIsRefused() throws Exception {
        // A filter screen is given a file whose first line names the modulator, so the app must
        // refuse it.
        DeviceActivity screen = (DeviceActivity) UsbStandIn.attach(UsbStandIn.create(64320));
        writeFirmware(UsbStandIn.json(64336).getString("name"));
        chooseFirmware(screen, R.string.flt_upgrade);
        assertEquals(screen.getString(R.string.error_file_upgrade),
                ShadowToast.getTextOfLatestToast());
        // Nothing is saved under upgrade_fw_preference, so a refused file leaves nothing for a
        // later replug.
        assertTrue(screen.getSharedPreferences("upgrade_fw_preference", Context.MODE_PRIVATE)
                .getAll().isEmpty());
    }

    private static void upgrade(int productId, int button) throws Exception {
        SimDevice device = UsbStandIn.create(productId);
        DeviceActivity screen = (DeviceActivity) UsbStandIn.attach(device);
        // The file's first line is the device's name from its JSON, which is what
        // fileForAnotherDeviceIsRefused shows the app checking.
        byte[] image = writeFirmware(UsbStandIn.json(productId).getString("name"));
        chooseFirmware(screen, button);
        assertEquals("STACCA e RIATTACCA", ShadowToast.getTextOfLatestToast());

        UsbStandIn.detach(device);
        // The bootloader keeps the same product id and records in firmware the data it receives.
        BootloaderDevice bootloader = new BootloaderDevice(productId);
        UsbStandIn.attach(bootloader);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no upgrade dialog", dialog);
        assertEquals(screen.getString(R.string.upgrade_progress_dialog_message),
                shadowOf(dialog).getMessage());
        // idleUntil advances the paused looper until the condition holds, and its result is false
        // if the limit runs out first.
        assertTrue(UsbStandIn.idleUntil(() -> !dialog.isShowing(), 30000));
        assertEquals(dialog.getMax(), dialog.getProgress());
        // The expected image holds only the 33792 bytes of the first 2112 records, so none of the
        // 0xFF padding records may end up in firmware.
        assertArrayEquals(image, bootloader.firmware.toByteArray());
        assertEquals("connections left open", 0, bootloader.openConnections());
    }

    @Test
    public void firmwareFileGoneBeforeTheReplugEndsWithTheError() throws Exception {
        SimDevice device = UsbStandIn.create(64320);
        DeviceActivity screen = (DeviceActivity) UsbStandIn.attach(device);
        writeFirmware(UsbStandIn.json(64320).getString("name"));
        chooseFirmware(screen, R.string.flt_upgrade);
        // The file is deleted after it is chosen but before the replug, so the app only fails when
        // it starts the transfer.
        assertTrue(new File(Environment.getExternalStorageDirectory(), FILE).delete());

        UsbStandIn.detach(device);
        BootloaderDevice bootloader = new BootloaderDevice(64320);
        UsbStandIn.attach(bootloader);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(UsbStandIn.idleUntil(() -> !dialog.isShowing(), 30000));
        // The expected toast text is the app's own spelling, letter for letter.
        assertEquals("ERRORE UPGRADe", ShadowToast.getTextOfLatestToast());
        assertEquals(0, bootloader.firmware.size());
    }

    /**
     * Presses the screen's upgrade button and picks FILE in the chooser it opens, which pauses the
     * screen until it returns, as on Android.
     */
    private static void chooseFirmware(DeviceActivity screen, int button) {
        // findViewsWithText can also return labels that are not buttons, so only the first Button
        // found is clicked.
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView()
                .findViewsWithText(found, screen.getString(button), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button) {
                v.performClick();
                break;
            }
        }
        // The pause and resume around Chooser.choose frame the chooser the way a started activity
        // would.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        Chooser.choose(screen, FILE);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    /**
     * Writes FILE where the chooser opens: 4101 lines, the first the name, then hex records; the
     * 2112 data records from line 3 on hold 16 bytes each. Returns those 33792 bytes.
     */
    private static byte[] writeFirmware(String name) throws Exception {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        File file = new File(Environment.getExternalStorageDirectory(), FILE);
        try (PrintWriter out = new PrintWriter(file)) {
            // The name line comes first, then an extended linear address record that sets the
            // upper address to 0.
            out.print(name + "\r\n:020000040000FA\r\n");
            // 4098 records are written: 2112 carry data and 1986 carry only 0xFF padding.
            for (int i = 0; i < 4098; i++) {
                byte[] data = new byte[16];
                // For example, record i=1 with k=2 gives 7+26 = 33, which is 0x21.
                for (int k = 0; k < 16; k++) data[k] = (byte) (i < 2112 ? i * 7 + k * 13 : 0xFF);
                if (i < 2112) image.write(data);
                // The address wraps at 16 bits, so records 4096 and 4097 reuse addresses 0000 and
                // 0010.
                int address = i * 16 & 0xFFFF;
                // The sum starts as the byte count plus the address bytes. Adding the whole
                // address in place of its low byte gives the same result modulo 256. For i=1 it
                // starts at 16+0+16 = 32.
                int sum = 16 + (address >> 8) + address;
                StringBuilder record = new StringBuilder(String.format(":10%04X00", address));
                for (byte b : data) {
                    record.append(String.format("%02X", b));
                    // Signed bytes differ from unsigned ones by 256, so the checksum modulo 256
                    // does not change.
                    sum += b;
                }
                // The checksum is the two's complement of the sum's low byte, and TAIL follows it
                // before the line break.
                out.print(record + String.format("%02X", -sum & 0xFF) + TAIL + "\r\n");
            }
            // End-of-file record.
            out.print(":00000001FF\r\n");
        }
        return image.toByteArray();
    }
}
