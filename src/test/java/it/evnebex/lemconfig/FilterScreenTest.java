package it.evnebex.lemconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import it.evnebex.lemconfig.usbstandin.FilterDevice;
import it.evnebex.lemconfig.usbstandin.UsbStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the filter screen (types F and E), run as a user runs them on the stand-in devices. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FilterScreenTest {
    /**
     * Product ids given to UsbStandIn.create: FL4 opens a screen with a code button, and EQ4 opens
     * one where that button is hidden.
     */
    private static final int FL4 = 64320;
    private static final int EQ4 = 64321;
    /**
     * Set by open, so every test must call open before any helper that reads these fields.
     */
    private FilterDevice device;
    private DeviceActivityFilter screen;

    @Before
    public void setUp() {
        UsbStandIn.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Plugs the stand-in in: Android opens the filter screen for it. */
    private void open(int pid) {
        device = (FilterDevice) UsbStandIn.create(pid);
        Activity opened = UsbStandIn.attach(device);
        assertEquals(DeviceActivityFilter.class, opened.getClass());
        screen = (DeviceActivityFilter) opened;
    }

    /**
     * With the looper paused, device answers do not appear on their own; UsbStandIn.idleUntil is
     * given the condition and a 5000 limit, and the test fails if it returns false.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(UsbStandIn.idleUntil(done, 5000));
    }

    /**
     * Each child of an area is a wrapper whose first child is the tile, so
     * tile(R.id.layout_middle, 1) is the F2 tile.
     */
    private View tile(int area, int index) {
        return ((ViewGroup) ((ViewGroup) screen.findViewById(area)).getChildAt(index)).getChildAt(0);
    }

    /** Intersection, level and LTE, in that order. */
    private View middle2(int index) {
        // Unlike tile, this returns the area's direct child without unwrapping it.
        return ((ViewGroup) screen.findViewById(R.id.layout_middle2)).getChildAt(index);
    }

    /** Opens the edit dialog of a tile, as a tap on it does. */
    private static Dialog tap(View tile) {
        // Tiles with no view of id layout (the sat area) are opened through sat_in instead; the
        // latest dialog is taken to be the one the click opened.
        View target = tile.findViewById(R.id.layout);
        (target != null ? target : tile.findViewById(R.id.sat_in)).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * This sets a wheel index, not the value it stands for: channel wheels show E(item + 21), so
     * items 9 and 14 give E30-E35 and item 31 gives E52.
     */
    private static void wheel(Dialog d, int id, int item) {
        ((AbstractWheel) d.findViewById(id)).setCurrentItem(item);
    }

    private static void turn(Dialog d, int id, boolean on) {
        ((Switch) d.findViewById(id)).setChecked(on);
    }

    private static void ok(Dialog d) {
        d.findViewById(R.id.ok).performClick();
    }

    /** The texts of the TextViews in the view, in order. */
    private static String shown(View v) {
        // Button extends TextView, so it is excluded to keep labels such as OK out. Any other
        // TextView adds its text plus "|", ViewGroups add their children depth first, and other
        // views add nothing, giving strings like "U1|-7 dB|".
        if (v instanceof TextView && !(v instanceof Button)) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(shown(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /**
     * A snapshot of every value on the screen, compared before and after Reset, Read and Load.
     */
    private String screenText() {
        return screen.configSpinner.getSelectedItem() + " " + screen.supplySpinner.getSelectedItem() + " "
                + shown(screen.findViewById(R.id.layout_top)) + shown(screen.findViewById(R.id.layout_middle))
                + shown(screen.findViewById(R.id.layout_middle2)) + shown(screen.findViewById(R.id.layout_bottom))
                + shown(screen.findViewById(R.id.layout_sat));
    }

    private String tileText(int area, int index) {
        return shown(tile(area, index));
    }

    /**
     * Clearing hwVersion first makes the await wait for the new answer rather than succeed on the
     * text from an earlier read.
     */
    private void read() throws InterruptedException {
        ((TextView) screen.findViewById(R.id.hwVersion)).setText("");
        Start.click(screen.getWindow().getDecorView(), "Read");
        await(() -> ((TextView) screen.findViewById(R.id.hwVersion)).getText().length() > 0);
    }

    private void click(String button) {
        // Fails the test when Start.click finds no button with that label.
        assertTrue(Start.click(screen.getWindow().getDecorView(), button));
    }

    /** Types the codes into the code dialog the device's answer opened, and presses OK. */
    private Dialog code(String code, String newCode) throws InterruptedException {
        // Waits until the showing dialog has a password field, meaning the code dialog the
        // device's answer opened, and not an edit dialog shown before it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.password) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.password)).setText(code);
        // null leaves the new-code field untouched, while "" sets it empty, which the test uses to
        // clear the code.
        if (newCode != null) ((EditText) d.findViewById(R.id.newPassword)).setText(newCode);
        ok(d);
        return d;
    }

    private int storedCode() {
        // Big-endian unsigned 16 bits from bytes 56 and 57: bytes 1 and 200 give 1 << 8 | 200 =
        // 456.
        return (device.frame[56] & 0xFF) << 8 | device.frame[57] & 0xFF;
    }

    @Test
    public void readShowsWhatTheDeviceHolds() throws Exception {
        open(FL4);
        byte[] f = device.frame;
        f[1] = 3; f[2] = 1;                  // config "2 IN", 24 V
        f[3] = 30; f[4] = 35; f[5] = 5;      // F1 E30-E35 at -5 dB
        f[6] = 40;                           // F2 one channel, stop byte off, attenuation off
        f[33] = 7; f[37] = 1;                // U1 -7 dB, supply on
        f[43] = 3; f[44] = 1;                // BIII -3 dB, supply on
        f[47] = 4; f[48] = 105;              // intersection, level
        f[50] = 2; f[51] = 1; f[52] = 2;     // sat -2 dB, supply on, HIGH band
        // Read loads every control below from the bytes set above; bytes left at 0 show their
        // defaults.
        read();
        assertEquals("HW v1.2", ((TextView) screen.findViewById(R.id.hwVersion)).getText().toString());
        assertEquals("FW v4.0", ((TextView) screen.findViewById(R.id.swVersion)).getText().toString());
        // Only the first 37 characters are checked: config, supply and the first four top tiles.
        assertEquals("2 IN 24 V U1|-7 dB|U2|0 dB|X| |UHF| |", screenText().substring(0, 37));
        assertEquals("F1|E30-E35|-5 dB|", tileText(R.id.layout_middle, 0));
        assertEquals("F2|E40-E40|OFF|", tileText(R.id.layout_middle, 1));
        // Byte 47 = 4 shows as -4 dB and byte 48 = 105 as 105 dBuV; the LTE byte 49 was not set.
        assertEquals("Intersection|-4 dB|Level|105 dBuV|LTE|0G (21-69)|", shown(screen.findViewById(R.id.layout_middle2)));
        assertEquals("BIII|-3 dB|", tileText(R.id.layout_bottom, 1));
        assertEquals("SAT IN|HIGH|-2 dB|SAT OUT|", shown(screen.findViewById(R.id.layout_sat)));
        // U1's supply byte 37 = 1 lights its led.
        assertEquals(R.drawable.led_on, shadowOf(((ImageView) tile(R.id.layout_top, 0).findViewById(R.id.led))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aWindowWiderThanTheFilterRangeIsReadAndSentAsItsStartChannel() throws Exception {
        open(FL4);
        device.frame[3] = 30; device.frame[4] = 45;   // F1 E30-E45: 16 channels, F1 takes 9 at most
        read();
        assertEquals("F1|E30-E30|OFF|", tileText(R.id.layout_middle, 0));
        click("Send");
        // Send is taken as done once the stop byte reads 71; the start byte keeps 30.
        await(() -> device.frame[4] == 71);
        assertEquals(30, device.frame[3]);
    }

    @Test
    public void aConfigOrSupplyByteOutsideItsListLeavesTheShownOne() throws Exception {
        open(FL4);
        // Config byte 0 is below the list, so the screen keeps its first config, and Send writes
        // it as 1.
        device.frame[1] = 0;
        read();
        click("Send");
        await(() -> device.frame[1] != 0);
        assertEquals(1, device.frame[1]);
        device.frame[1] = 5;                        // 4 configs: 1..4
        device.frame[2] = 2;                        // 2 supplies: 0..1
        device.frame[33] = 7;
        read();
        // Bytes 5 and 2 are out of range, so both spinners keep index 0 while the in-range U1 byte
        // 33 still loads.
        assertEquals("4 IN 12 V", screen.configSpinner.getSelectedItem() + " " + screen.supplySpinner.getSelectedItem());
        assertEquals("U1|-7 dB|", tileText(R.id.layout_top, 0));
    }

    @Test
    public void editedViewsAreSentAndAReadAfterResetShowsThemAgain() throws Exception {
        open(FL4);
        // Index 1 of each spinner is sent as config byte 2 and supply byte 1; the idle lets the
        // selection listeners run.
        screen.configSpinner.setSelection(1);
        screen.supplySpinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        Dialog d = tap(tile(R.id.layout_top, 0));
        wheel(d, R.id.attenuation, 7);
        turn(d, R.id.switchPowerSupply, true);
        ok(d);
        d = tap(tile(R.id.layout_bottom, 1));
        wheel(d, R.id.attenuation, 3);
        turn(d, R.id.switchPowerSupply, true);
        ok(d);
        d = tap(tile(R.id.layout_middle, 0));
        turn(d, R.id.switchChannel, true);
        wheel(d, R.id.startChannel, 9);
        wheel(d, R.id.stopChannel, 14);
        wheel(d, R.id.attenuation, 5);
        ok(d);
        // Items 29 and 31 give E50-E52, above the E48 cut that the LTE choice below applies.
        d = tap(tile(R.id.layout_middle, 1));
        turn(d, R.id.switchChannel, true);
        wheel(d, R.id.startChannel, 29);
        wheel(d, R.id.stopChannel, 31);
        ok(d);
        assertEquals("F2|E50-E52|0 dB|", tileText(R.id.layout_middle, 1));
        d = tap(middle2(0));
        wheel(d, R.id.attenuation, 4);
        ok(d);
        d = tap(middle2(1));
        // Level item 15 is sent as 105 in byte 48; LTE item 2 is sent as 2 in byte 49.
        wheel(d, R.id.levelset, 15);
        ok(d);
        d = tap(middle2(2));
        wheel(d, R.id.lteset, 2);
        ok(d);
        // 5G cuts the channel lists at E48: F2 above it is switched off, F1 below it stays
        assertEquals("F1|E30-E35|-5 dB|F2|OFF|0 dB|", tileText(R.id.layout_middle, 0) + tileText(R.id.layout_middle, 1));
        d = tap(tile(R.id.layout_middle, 0));
        // Item 99 is clamped to the last item the cut list allows, 48 - 21 = 27, so F1's stop
        // cannot pass E48. Cancel then leaves F1 as it was.
        wheel(d, R.id.stopChannel, 99);
        assertEquals(48 - 21, ((AbstractWheel) d.findViewById(R.id.stopChannel)).getCurrentItem());
        d.findViewById(R.id.cancel_button).performClick();
        d = tap(tile(R.id.layout_middle, 2));
        turn(d, R.id.switchAttenuation, false);
        ok(d);
        // Band item 2, attenuation 3 and supply on land in bytes 52, 50 and 51.
        d = tap(screen.findViewById(R.id.layout_sat));
        wheel(d, R.id.band, 2);
        wheel(d, R.id.attenuation, 3);
        turn(d, R.id.switchPowerSupply, true);
        ok(d);
        String edited = screenText();

        click("Send");
        // Byte 49 becoming 2 marks the finished Send; the expected string lists the bytes in the
        // order of the format arguments.
        await(() -> device.frame[49] == 2);
        byte[] f = device.frame;
        assertEquals("2 1 30 35 5 50 50 31 7 1 3 1 4 105 2 3 1 2", String.format("%d %d %d %d %d %d %d %d %d %d %d %d %d %d %d %d %d %d",
                f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[11], f[33], f[37], f[43], f[44], f[47], f[48], f[49], f[50], f[51], f[52]));

        // Reset changes the screen only, so the Read after it must bring back the edited values
        // from the device.
        click("Reset");
        ShadowLooper.idleMainLooper();
        assertNotEquals(edited, screenText());
        read();
        assertEquals(edited, screenText());
    }

    @Test
    public void codeIsSetChangedAndClearedAndMistakesOnlyToast() throws Exception {
        open(FL4);
        // With no stored code the dialog asks for a new code, and 123 is stored as that code.
        click("Code");
        Dialog d = code("123", null);
        assertEquals(screen.getString(R.string.new_password), ((TextView) d.findViewById(R.id.passwordLabel)).getText().toString());
        await(() -> storedCode() == 123);

        click("Code");
        // Once a code is stored, the field asks for the old one; "12" has too few digits and only
        // shows a toast.
        d = code("12", "456");
        assertEquals(screen.getString(R.string.old_password), ((TextView) d.findViewById(R.id.passwordLabel)).getText().toString());
        assertEquals(screen.getString(R.string.toast_3digit_psw_msg), ShadowToast.getTextOfLatestToast());
        for (int field : new int[] {R.id.password, R.id.newPassword}) {   // the digit keypad
            assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) d.findViewById(field)).getInputType() & InputType.TYPE_MASK_CLASS);
        }
        for (String wrong : new String[] {"999", "000"}) {   // no global code is set (0): it lets no one in
            ((EditText) d.findViewById(R.id.password)).setText(wrong);
            ok(d);
            assertEquals(screen.getString(R.string.toast_wrong_psw_msg), ShadowToast.getTextOfLatestToast());
        }
        // Wrong codes keep the dialog open, so the right old code can still be typed into it.
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.password)).setText("123");
        ok(d);
        await(() -> storedCode() == 456);

        // With bytes 54 and 55 at 0xFF, "555" is refused; the old code 456 with an empty new code
        // clears the stored code to 0.
        device.frame[54] = device.frame[55] = (byte) 0xFF;   // serial number not set
        click("Code");
        d = code("555", "");
        assertEquals(screen.getString(R.string.toast_wrong_psw_msg), ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.password)).setText("456");
        ok(d);
        await(() -> storedCode() == 0);
    }

    @Test
    public void aProtectedDeviceAsksTheCodeToReadAndToSend() throws Exception {
        open(FL4);
        device.frame[56] = 1; device.frame[57] = (byte) 200;   // code 456
        device.frame[58] = 3; device.frame[59] = 9;            // global code 777
        device.frame[33] = 7;
        // Reading a protected device first opens the code dialog; the global code in bytes 58-59
        // (3 << 8 | 9 = 777) is accepted.
        click("Read");
        code("777", null);
        await(() -> tileText(R.id.layout_top, 0).equals("U1|-7 dB|"));

        Dialog d = tap(tile(R.id.layout_top, 0));
        wheel(d, R.id.attenuation, 12);
        ok(d);
        click("Send");
        // Send asks again and takes the device code 456; it writes the new value and leaves the
        // stored code as it was.
        code("456", null);
        await(() -> device.frame[33] == 12);
        assertEquals(456, storedCode());
    }

    @Test
    public void aScreenOfTypeESendsWithoutCode() throws Exception {
        open(EQ4);
        // Type E hides the code button, and after OK no code dialog opens, so the latest dialog is
        // the closed edit dialog.
        assertEquals(View.GONE, screen.findViewById(R.id.pswButton).getVisibility());
        Dialog d = tap(tile(R.id.layout_top, 1));
        wheel(d, R.id.attenuation, 6);
        turn(d, R.id.switchPowerSupply, true);
        ok(d);
        click("Send");
        // Top tile 1 maps to attenuation byte 23 and supply byte 24.
        await(() -> device.frame[23] == 6);
        assertEquals(1, device.frame[24]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void autoLevelingAsksFirstThenSendsGAndShowsTheAnswer() throws Exception {
        open(FL4);
        device.frame[33] = 9;
        click("Auto-level");
        // Auto-level first shows a confirmation; after the positive button, the screen shows the
        // device's answer from byte 33.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> tileText(R.id.layout_top, 0).equals("U1|-9 dB|"));
        // The device counts leveling requests, so 1 means exactly one was sent.
        assertEquals(1, device.levelings);
    }

    @Test
    public void configFileIsSavedWithItsExtensionAndLoadedBack() throws Exception {
        open(FL4);
        Dialog d = tap(tile(R.id.layout_top, 2));
        wheel(d, R.id.attenuation, 11);
        ok(d);
        screen.supplySpinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        String saved = screenText();
        // The chooser is given the name without its extension, and the file is saved with the .AT4
        // extension in LemConfig/Config.
        click("Save");
        Chooser.choose(screen, "site1");
        File file = new File(Environment.getExternalStorageDirectory(), "LemConfig/Config/site1.AT4");
        // Lines end in CRLF: a header line, then one line of 64 fields split on '#'.
        String[] lines = new String(Files.readAllBytes(file.toPath())).split("\r\n");
        assertEquals("CONFIG AT40v1.0#", lines[0]);
        assertEquals(64, lines[1].split("#").length);
        assertTrue(lines[1].startsWith("87#1#1#71#71#0#"));

        click("Reset");
        ShadowLooper.idleMainLooper();
        assertNotEquals(saved, screenText());
        click("Load");
        // Load is given the full file name, and the idle lets the loaded values reach the
        // spinners.
        Chooser.choose(screen, "site1.AT4");
        ShadowLooper.idleMainLooper();
        assertEquals(saved, screenText());
    }

    @Test
    public void aChosenFileThatHoldsNoConfigChangesNothing() throws Exception {
        open(FL4);
        File dir = new File(Environment.getExternalStorageDirectory(), "LemConfig/Config");
        dir.mkdirs();
        // An empty file, a header followed by a line of text that is not config data, and a line
        // cut after six fields; loading any of them must leave the screen unchanged.
        Files.write(new File(dir, "empty.AT4").toPath(), new byte[0]);
        Files.write(new File(dir, "notes.AT4").toPath(), "CONFIG AT40v1.0#\r\nroof 3, mast east side\r\n".getBytes());
        Files.write(new File(dir, "cut.AT4").toPath(), "CONFIG AT40v1.0#\r\n87#1#1#71#71#0#".getBytes());
        String before = screenText();
        for (String name : new String[] {"empty.AT4", "notes.AT4", "cut.AT4"}) {
            click("Load");
            Chooser.choose(screen, name);
            ShadowLooper.idleMainLooper();
            // The file name is the assertion message, so a failure names the file that changed the
            // screen.
            assertEquals(name, before, screenText());
        }
    }

    @Test
    public void pdfReportHoldsTheDialogFieldsInputsAndFilters() throws Exception {
        open(FL4);
        Dialog d = tap(tile(R.id.layout_middle, 0));
        turn(d, R.id.switchChannel, true);
        wheel(d, R.id.startChannel, 9);
        wheel(d, R.id.stopChannel, 14);
        ok(d);
        String text = null;
        // Two reports are made in a row, so the list-size check at the end would also catch a
        // report that added to the device's top input list.
        for (String name : new String[] {"report1.pdf", "report2.pdf"}) {
            click("PDF");
            d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.pdf_customer)).setText("Acme Towers");
            ((EditText) d.findViewById(R.id.pdf_fitter)).setText("Jo Fitter");
            ((EditText) d.findViewById(R.id.pdf_site)).setText("Roof 3");
            ((EditText) d.findViewById(R.id.pdf_notes)).setText("Mast east side");
            ok(d);
            // The name is saved under LemConfig/Pdf; only the last report's first page is kept in
            // text for the checks.
            Chooser.choose(screen, name);
            File file = new File(Environment.getExternalStorageDirectory(), "LemConfig/Pdf/" + name);
            text = new PdfTextExtractor(new PdfReader(file.getPath())).getTextFromPage(1);   // parses: a valid PDF
        }
        for (String part : new String[] {"FL4 Filter", "Acme Towers", "Jo Fitter", "Roof 3", "Mast east side",
                "4 IN", "ATT U1", "ATT BI+FM", "ATT AUX", "F1", "E30-E35", "F10"}) {
            assertTrue(part, text.contains(part));
        }
        // the report leaves the device's own top input list as it was
        assertEquals(4, screen.lemDevice.getInputListTop().size());
    }

    @Test
    public void pdfWithoutLteKeepsTheLevelAndAFailedSaveIsTold() throws Exception {
        open(FL4);
        // With LTE adjust set to null, the report must still list the level row.
        screen.lemDevice.setLTEAdjust(null);   // a filter with level adjust and no LTE adjust
        // The second name points into a folder that nothing creates, so that save fails and the
        // error toast is the latest one.
        for (String name : new String[] {"report3.pdf", "missing/report.pdf"}) {
            click("PDF");
            ok(ShadowDialog.getLatestDialog());
            Chooser.choose(screen, name);
        }
        File file = new File(Environment.getExternalStorageDirectory(), "LemConfig/Pdf/report3.pdf");
        String text = new PdfTextExtractor(new PdfReader(file.getPath())).getTextFromPage(1);
        assertTrue(text, text.contains("LEVEL"));
        assertEquals(screen.getString(R.string.error_pdf), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoShowsTheAppDialog() {
        open(FL4);
        // The Info button opens a dialog whose texts include the info string.
        click("Info");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(shown(d.getWindow().getDecorView()).contains(screen.getString(R.string.info_text)));
    }
}
