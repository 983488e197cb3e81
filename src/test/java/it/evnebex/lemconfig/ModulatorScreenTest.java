/*
 * Drives DeviceActivityModulator through its buttons, spinners, radio buttons, text fields and
 * dialogs on a paused Robolectric looper. Each test checks the views and also what reached the
 * ModulatorDevice: its commands list, its byte block, its image bytes and its text map of
 * parameter replies. setUp resets UsbStandIn, creates the device for product id 64336 and attaches
 * it, which yields the screen, so every test starts from that state. Helpers wait through
 * UsbStandIn.idleUntil until no ProgressDialog is showing or a given condition holds. Config files
 * and PDF reports go through Chooser and FileHelper's directories and are then read back from
 * disk.
 */
package it.evnebex.lemconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import it.evnebex.lemconfig.model.SettingModulator;
import it.evnebex.lemconfig.usbstandin.ModulatorDevice;
import it.evnebex.lemconfig.usbstandin.UsbStandIn;
import it.evnebex.lemconfig.utility.FileHelper;
import it.evnebex.lemconfig.view.RecPageIndicator;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The modulator screen (type M) on the stand-in modulator of stubs/device, as a user runs it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ModulatorScreenTest {
    /**
     * This is the product id passed to UsbStandIn.create. MainScreenTest expects the same id on
     * the intent that opens DeviceActivityModulator.
     */
    private static final int MODULATOR = 64336;
    /**
     * Tests seed its block, image and text data before an action and inspect them, along with the
     * commands it received, afterwards.
     */
    private ModulatorDevice device;
    /**
     * This is the activity UsbStandIn.attach returns for the device, cast to the modulator screen.
     */
    private DeviceActivityModulator screen;

    @Before
    public void setUp() {
        // The reset comes before the device is created, so each test starts from UsbStandIn's
        // initial state.
        UsbStandIn.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        device = (ModulatorDevice) UsbStandIn.create(MODULATOR);
        screen = (DeviceActivityModulator) UsbStandIn.attach(device);
        // Idling once runs whatever attach posted, so the pages exist before a test reads them.
        UsbStandIn.idle();
    }

    /** Clicks the screen's button of that label, then waits until its exchange is over. */
    private void press(int label) throws InterruptedException {
        // Start.click looks for the view by its label text under the decor view. The assert fails
        // the test when it reports no click.
        assertTrue(Start.click(screen.getWindow().getDecorView(), screen.getString(label)));
        // The condition also holds at once when the click opened no progress dialog at all.
        waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Clicks the view of that id under root, then waits until its exchange is over. */
    private void press(View root, int id) throws InterruptedException {
        // performClick returns true only when the view has a click listener, so a button with no
        // handler fails here.
        assertTrue(root.findViewById(id).performClick());
        waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 30000 is the time limit in ms given to idleUntil. A false result fails the test instead
        // of letting it hang.
        assertTrue(UsbStandIn.idleUntil(done, 30000));
    }

    /** The dialog the action opens (possibly after an exchange). */
    private static Dialog dialogOf(Runnable action) throws InterruptedException {
        // The latest dialog is captured before the action, so a dialog that was already showing is
        // not taken for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        // A ProgressDialog is skipped, so the wait runs until the exchange's progress dialog has
        // given way to the dialog the action meant to open.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The input type the keyboard gets from the field of that id. */
    private static int keypad(Dialog dialog, int id) {
        // onCreateInputConnection fills the EditorInfo with the inputType the field would hand a
        // keyboard. This lets a test check the keypad without one.
        EditorInfo info = new EditorInfo();
        dialog.findViewById(id).onCreateInputConnection(info);
        return info.inputType;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Setting the selection posts the spinner's item-selected callback. Idling runs it, so the
     * screen reacts before the next step.
     */
    private static void select(View root, int id, int position) {
        ((Spinner) root.findViewById(id)).setSelection(position);
        UsbStandIn.idle();
    }

    private static Object item(View root, int id) {
        return ((Spinner) root.findViewById(id)).getSelectedItem();
    }

    /**
     * performClick checks the radio button and fires its listener, and the idle lets any posted
     * reaction run.
     */
    private static void check(View root, int id) {
        ((RadioButton) root.findViewById(id)).performClick();
        UsbStandIn.idle();
    }

    private View image(int i) {
        // Image pages are indexed from 0, and this screen has two of them.
        return screen.lemDevice.getImageModViewList().get(i);
    }

    private View set() {
        return screen.lemDevice.getmSetModView();
    }

    private View net() {
        return screen.lemDevice.getmNetModView();
    }

    private View enc() {
        return screen.lemDevice.getmEncSetView();
    }

    /**
     * This throws when no command has been sent, since the index is then -1.
     */
    private String last() {
        return device.commands.get(device.commands.size() - 1);
    }

    /** Sets the screen to DVB-C 128QAM, E45, FI, network name NORD and image 1 named Film. */
    private void editSome() {
        select(set(), R.id.standardSpinner, 1);
        select(set(), R.id.chSpinner, 32);
        select(set(), R.id.constellationSpinner, 3);
        check(net(), R.id.radioFI);
        type(net(), R.id.networkNameEditTxt, "NORD");
        type(image(0), R.id.nameText, "Film");
    }

    @Test
    public void bothPagesAndTheIndicator() {
        assertEquals(2, screen.lemDevice.getImageModViewList().size());
        for (View page : new View[] {image(0), image(1), set(), net(), enc()}) {
            assertTrue(page.isAttachedToWindow());
        }
        // radioIT is the country that is checked before any read or edit.
        assertTrue(((RadioButton) net().findViewById(R.id.radioIT)).isChecked());
        RecPageIndicator indicator = screen.findViewById(R.id.pageIndicator);
        assertEquals(2, indicator.getTotalNoOfRecs());
        assertEquals(0, indicator.getActiveRec());
        // The indicator's active rec only changes once the looper has run the pager's page-change
        // callback.
        screen.mPager.setCurrentItem(1);
        UsbStandIn.idle();
        assertEquals(1, indicator.getActiveRec());
    }

    @Test
    public void readFillsEveryView() throws Exception {
        // The bytes are copied from index 1, so block[0] is left as it was. Every expected view
        // value below follows from these bytes and the text replies.
        byte[] block = {2, 45, 28, 2, 34, 16, 8, 5, 0, 0, 4, 2, 3,
                0, 0x2D, 1, 2, 2, 8, 1, 3, 0, 0x2E, 1, 1, 1, 5, 3, 3};
        System.arraycopy(block, 0, device.block, 1, block.length);
        // Each text key is a parameter query the screen sends, mapped to the reply fields. The
        // service keys carry the image index, 0 or 1.
        device.text.put("Ponid", new String[] {"1234"});
        device.text.put("Ptsid", new String[] {"301"});
        device.text.put("Pnitparms", new String[] {"MYNET", "777"});
        device.text.put("Pserviceparms 0", new String[] {"2001", "301", "Film"});
        device.text.put("Pserviceparms 1", new String[] {"2002", "302", "News"});
        device.text.put("Pprivspec", new String[] {"1", "41"});
        press(R.string.mod_read);
        View top = screen.getWindow().getDecorView();
        assertEquals("HW v1.1", text(top, R.id.hwVersion));
        assertEquals("FW v2.3", text(top, R.id.swVersion));
        // Channel items are compared through toString. Band and attenuation come back as Integers,
        // so the expected list mixes strings and ints.
        assertEquals(Arrays.asList("DVB-C", "E45", "128QAM", "2K", "3/4", "1/16", 8, 5),
                Arrays.asList(item(set(), R.id.standardSpinner), item(set(), R.id.chSpinner).toString(),
                        item(set(), R.id.constellationSpinner), item(set(), R.id.carriersSpinner),
                        item(set(), R.id.fecSpinner), item(set(), R.id.guardIntervalSpinner),
                        item(set(), R.id.bandSpinner), item(set(), R.id.attenuationSpinner)));
        assertEquals(Arrays.asList("720 HD", "CBR 6000 kbps"),
                Arrays.asList(item(enc(), R.id.resolutionSpinner), item(enc(), R.id.bitrateSpinner)));
        assertTrue(((RadioButton) net().findViewById(R.id.radioFI)).isChecked());
        assertEquals(Arrays.asList("301", "1234", "777", "41", "MYNET"),
                Arrays.asList(text(net(), R.id.tsidEditTxt), text(net(), R.id.onidEditTxt),
                        text(net(), R.id.nidEditTxt), text(net(), R.id.pdsdEditTxt), text(net(), R.id.networkNameEditTxt)));
        assertEquals(Arrays.asList("301", "2001", "Film", "VGA", "4:3", "50 fps", "Joint stereo", "(8) 128kbps"),
                Arrays.asList(text(image(0), R.id.lcnText), text(image(0), R.id.sidText), text(image(0), R.id.nameText),
                        item(image(0), R.id.sourceSpinner), item(image(0), R.id.aspectRatioSpinner),
                        item(image(0), R.id.framerateSpinner), item(image(0), R.id.audioSpinner),
                        item(image(0), R.id.audioBrSpinner)));
        // The second image page is filled from the "Pserviceparms 1" reply and its own bytes in
        // the block.
        assertEquals(Arrays.asList("302", "2002", "News", "VGA", "Auto", "30 fps", "Mono", "(5) 80kbps"),
                Arrays.asList(text(image(1), R.id.lcnText), text(image(1), R.id.sidText), text(image(1), R.id.nameText),
                        item(image(1), R.id.sourceSpinner), item(image(1), R.id.aspectRatioSpinner),
                        item(image(1), R.id.framerateSpinner), item(image(1), R.id.audioSpinner),
                        item(image(1), R.id.audioBrSpinner)));
    }

    @Test
    public void sendAllWritesEveryField() throws Exception {
        // Every field touched here is one the send must carry. The asserts below check both the
        // byte block and the text parameters.
        check(net(), R.id.radioUK);
        select(set(), R.id.chSpinner, 10);
        select(set(), R.id.constellationSpinner, 1);
        select(set(), R.id.carriersSpinner, 0);
        select(set(), R.id.fecSpinner, 1);
        select(set(), R.id.guardIntervalSpinner, 0);
        select(set(), R.id.attenuationSpinner, 3);
        select(enc(), R.id.resolutionSpinner, 3);
        select(enc(), R.id.bitrateSpinner, 2);
        type(net(), R.id.onidEditTxt, "600");
        type(net(), R.id.nidEditTxt, "500");
        type(net(), R.id.pdsdEditTxt, "70");
        type(net(), R.id.networkNameEditTxt, "CITYNET");
        type(image(0), R.id.lcnText, "7");
        select(image(0), R.id.aspectRatioSpinner, 1);
        select(image(0), R.id.audioSpinner, 2);
        select(image(0), R.id.audioBrSpinner, 1);
        select(image(1), R.id.framerateSpinner, 3);
        type(image(1), R.id.lcnText, "8");
        press(R.string.mod_send);
        // The send ends with Psave.
        assertEquals("Psave", last());
        // The comparison covers 29 bytes from index 1, the same span readFillsEveryView seeds.
        assertArrayEquals(new byte[] {1, 23, 16, 2, 23, 4, 8, 3, 0, 0, 1, 3, 2, 0, 7, 0, 0, 2, 6, 2, 1, 0, 8, 0, 3, 3, 10, 0, 1},
                Arrays.copyOfRange(device.block, 1, 30));
        // Each row is a text key followed by the values the device must hold for it. An empty
        // string is a field stored as empty.
        String[][] expected = {{"Pcarr", "2"}, {"Pconst", "16"}, {"Pfec", "23"}, {"Pguard", "4"}, {"Pchbw", "8"},
                {"Ptsid", "7"}, {"Ponid", "600"}, {"Pnitparms", "CITYNET", "500", ""}, {"Pencbitrate", "4000"},
                {"Pencvideostandard 0", "", "2"}, {"Pencvideostandard 1", "", "3"}, {"Pencaudioparms 0", "", "2", ""},
                {"Pserviceparms 0", "11", "7", "MD2 Modulator CH1"}, {"Pserviceparms 1", "12", "8", "MD2 Modulator CH2"},
                {"Pencdisabledmask", "0"}, {"Pprivspec", "1", "70"}, {"Plcnmode", "0"}};
        for (String[] e : expected) {
            // The key is passed as the assert message, so a failure names the parameter.
            assertArrayEquals(e[0], Arrays.copyOfRange(e, 1, e.length), device.text.get(e[0]));
        }
    }

    @Test
    public void sendToADeviceOfAnotherStandardOnlyAsks() throws Exception {
        // Giving block[1] a value other than the screen's standard makes the send stop after its
        // read (command R) and show the standard alert.
        device.block[1] = 2;
        // The clone is taken so that the whole block can be compared afterwards, proving nothing
        // was written.
        byte[] before = device.block.clone();
        press(R.string.mod_send);
        assertEquals(screen.getString(R.string.alert_standard),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the read reached the device, and no write followed it.
        assertEquals(Arrays.asList("R"), device.commands);
        assertArrayEquals(before, device.block);
    }

    @Test
    public void theStandardButtonAsksThenSendsTheStandard() throws Exception {
        select(set(), R.id.standardSpinner, 1);
        press(set(), R.id.standardButton);
        // The button only opens a confirmation, so nothing goes to the device until its positive
        // button is clicked.
        assertTrue(device.commands.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the R read, E writes the standard, and block[1] takes the value 2 from spinner
        // position 1.
        waitFor(() -> device.block[1] == 2);
        assertEquals(Arrays.asList("R", "E"), device.commands);
        // the device already has it: an empty packet, the standard stays
        press(set(), R.id.standardButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait needs both the fourth command and the progress dialog closed. The "\0" command
        // is a one-character string holding a NUL.
        waitFor(() -> device.commands.size() == 4 && ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertEquals(Arrays.asList("R", "E", "R", "\0"), device.commands);
        assertEquals(2, device.block[1]);
    }

    @Test
    public void writeOneSettingFromItsButton() throws Exception {
        select(set(), R.id.chSpinner, 2);
        press(set(), R.id.chButton);
        // A single-setting button reads, writes, sends its own parameters and then ends with
        // Psave. The channel write also changes block[2].
        assertEquals(Arrays.asList("R", "W", "Pfreq 191500000", "Pspect 0", "Psave"), device.commands);
        assertEquals(7, device.block[2]);
        type(net(), R.id.onidEditTxt, "4321");
        press(net(), R.id.onidButton);
        assertArrayEquals(new String[] {"4321"}, device.text.get("Ponid"));
        select(enc(), R.id.bitrateSpinner, 4);
        press(enc(), R.id.bitrateButton);
        assertArrayEquals(new String[] {"8000"}, device.text.get("Pencbitrate"));
        // The bitrate write sets both the "Pencbitrate" text and block[13].
        assertEquals(4, device.block[13]);
        type(image(1), R.id.nameText, "Sport");
        press(image(1), R.id.nameButton);
        // Only the name changes; the other two values are what the device already holds for image
        // 1.
        assertArrayEquals(new String[] {"12", "102", "Sport"}, device.text.get("Pserviceparms 1"));
        assertEquals("Psave", last());
    }

    @Test
    public void imageAdjustmentsComeFromBAndGoWithA() throws Exception {
        // With block[21] set to 2, the asserts expect the color bar to be disabled and the other
        // six bars enabled.
        device.block[21] = 2;
        // Copied from index 1 of device.image, in the same order as the bars array below.
        byte[] adjust = {100, 90, 80, 70, 60, -5, 10};
        System.arraycopy(adjust, 0, device.image, 1, adjust.length);
        Dialog dialog = dialogOf(() -> image(0).findViewById(R.id.imageSettingButton).performClick());
        // A bar's progress is its value plus 128. Brightness -5 shows as 123 and color 10 as 138,
        // while the other five values are shown as they are.
        waitFor(() -> device.commands.contains("B") && ((SeekBar) dialog.findViewById(R.id.brightnessSeekBar)).getProgress() == 123);
        int[] bars = {R.id.contrastSeekBar, R.id.cbSaturationSeekBar, R.id.crSaturationSeekBar,
                R.id.cbOffsetSeekBar, R.id.crOffsetSeekBar, R.id.brightnessSeekBar, R.id.colorSeekBar};
        int[] progress = {100, 90, 80, 70, 60, 123, 138};
        for (int i = 0; i < bars.length; i++) {
            SeekBar bar = dialog.findViewById(bars[i]);
            assertEquals(progress[i], bar.getProgress());
            assertEquals(bars[i] != R.id.colorSeekBar, bar.isEnabled());
        }
        assertEquals("-5", text(dialog.findViewById(android.R.id.content), R.id.brightnessValue));
        SeekBar brightness = dialog.findViewById(R.id.brightnessSeekBar);
        brightness.setProgress(150);
        // The write is sent from the stop-tracking callback, which setProgress alone never calls.
        // Progress 150 is stored as 150 - 128 = 22, a value the A command carries.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        waitFor(() -> "A".equals(last()));
        assertEquals(22, device.image[6]);
    }

    @Test
    public void changeTheCode() throws Exception {
        Dialog dialog = dialogOf(() -> screen.findViewById(R.id.pswButton).performClick());
        // With no code set on the device, the dialog only asks for a new one.
        assertEquals(screen.getString(R.string.new_password), text(dialog.findViewById(android.R.id.content), R.id.passwordLabel));
        int digits = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        assertEquals(digits, keypad(dialog, R.id.password));
        type(dialog.findViewById(android.R.id.content), R.id.password, "123");
        dialog.findViewById(R.id.ok).performClick();
        // The code is stored low byte in block[9] and high byte in block[10], so 123 gives 123 and
        // 0.
        waitFor(() -> device.block[9] == 123);
        assertEquals(0, device.block[10]);
        device.block[59] = device.block[60] = (byte) 0xFF;   // serial number not set
        Dialog again = dialogOf(() -> screen.findViewById(R.id.pswButton).performClick());
        type(again.findViewById(android.R.id.content), R.id.password, "555");
        again.findViewById(R.id.ok).performClick();
        // With a code already set, a wrong old code gives the toast and the dialog stays open, now
        // showing the new-code field.
        assertEquals(screen.getString(R.string.toast_wrong_psw_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, again.findViewById(R.id.newPasswordLayout).getVisibility());
        assertEquals(Arrays.asList(digits, digits), Arrays.asList(keypad(again, R.id.password), keypad(again, R.id.newPassword)));
        type(again.findViewById(android.R.id.content), R.id.password, "123");
        type(again.findViewById(android.R.id.content), R.id.newPassword, "456");
        again.findViewById(R.id.ok).performClick();
        // The new code 456 is 1 × 256 + 200, so block[10] becomes 1 and block[9] becomes 200.
        waitFor(() -> device.block[10] == 1 && device.block[9] == (byte) 200);
        assertFalse(again.isShowing());
    }

    @Test
    public void aSetCodeIsAskedBeforeReadingWithToastsForWrongAndShortCodes() throws Exception {
        // Together these two bytes hold the code 1 × 256 + 44 = 300, the one accepted below.
        device.block[10] = 1;
        device.block[9] = 44;
        Dialog dialog = dialogOf(() -> Start.click(screen.getWindow().getDecorView(), screen.getString(R.string.mod_read)));
        View content = dialog.findViewById(android.R.id.content);
        for (String wrong : new String[] {"999", "000"}) {   // no global code is set (0): it lets no one in
            type(content, R.id.password, wrong);
            dialog.findViewById(R.id.ok).performClick();
            assertEquals(screen.getString(R.string.toast_wrong_psw_msg), ShadowToast.getTextOfLatestToast());
        }
        // A code shorter than three digits gets its own toast. The dialog stays open and nothing
        // past the first read reaches the device.
        type(content, R.id.password, "30");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(screen.getString(R.string.toast_3digit_psw_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("R"), device.commands);
        type(content, R.id.password, "300");
        dialog.findViewById(R.id.ok).performClick();
        // The accepted code lets the full read run. The request for "Pprivspec " and the version
        // label show that the read went through to its end.
        waitFor(() -> device.commands.contains("Pprivspec ") && !dialog.isShowing()
                && text(screen.getWindow().getDecorView(), R.id.hwVersion).equals("HW v1.1"));
    }

    @Test
    public void resetBringsBackTheDefaults() throws Exception {
        editSome();
        check(net(), R.id.radioAU);
        // The reset puts back the standard, channel, constellation, country, network name and
        // image names that editSome and the radioAU check changed.
        press(R.string.mod_reset);
        assertEquals(Arrays.asList("DVB-T", "E21", "64QAM"), Arrays.asList(item(set(), R.id.standardSpinner),
                item(set(), R.id.chSpinner).toString(), item(set(), R.id.constellationSpinner)));
        // After the reset, the channel spinner again holds every entry of
        // SettingModulator.CH_ARRAY.
        assertEquals(SettingModulator.CH_ARRAY.size(), ((Spinner) set().findViewById(R.id.chSpinner)).getCount());
        assertTrue(((RadioButton) net().findViewById(R.id.radioIT)).isChecked());
        assertEquals("LEMNET", text(net(), R.id.networkNameEditTxt));
        assertEquals("MD2 Modulator CH1", text(image(0), R.id.nameText));
    }

    @Test
    public void saveAConfigFileAndLoadItBack() throws Exception {
        editSome();
        type(net(), R.id.onidEditTxt, "3000");
        type(net(), R.id.nidEditTxt, "2048");
        press(R.string.mod_save);
        // Chooser supplies the bare name, and the file appears with the .DM2 extension added.
        Chooser.choose(screen, "site1");
        File file = new File(FileHelper.getConfigDirectory(), "site1.DM2");
        List<String> lines = Files.readAllLines(file.toPath());
        // The first line is the header, the second holds the settings and network fields, and each
        // later line is one image.
        assertEquals(Arrays.asList("CONFIG DM20Xv1.0#", "8#4#8#45#28#0#0#78#2#NORD#2048#3000#0#0#32#101",
                "10#0#101#Film#0#11#1#3#0", "10#0#102#MD2 Modulator CH2#0#12#1#3#0"), lines);
        // The reset comes before the load, so the asserts that follow can only pass if the values
        // come from the file.
        press(R.string.mod_reset);
        press(R.string.mod_load);
        Chooser.choose(screen, "site1.DM2");
        UsbStandIn.idle();
        assertEquals(Arrays.asList("DVB-C", "E45", "128QAM"), Arrays.asList(item(set(), R.id.standardSpinner),
                item(set(), R.id.chSpinner).toString(), item(set(), R.id.constellationSpinner)));
        assertTrue(((RadioButton) net().findViewById(R.id.radioFI)).isChecked());
        assertEquals(Arrays.asList("NORD", "3000", "2048"), Arrays.asList(text(net(), R.id.networkNameEditTxt),
                text(net(), R.id.onidEditTxt), text(net(), R.id.nidEditTxt)));
        assertEquals("Film", text(image(0), R.id.nameText));
    }

    @Test
    public void aConfigFileWithAWrongFieldCountChangesNothing() throws Exception {
        // A file with only its header line is given first. The channel stays at E21, so nothing
        // was loaded from it.
        Files.write(new File(FileHelper.getConfigDirectory(), "header.DM2").toPath(), Arrays.asList("CONFIG DM20Xv1.0#"));
        press(R.string.mod_load);
        Chooser.choose(screen, "header.DM2");
        UsbStandIn.idle();
        assertEquals("E21", item(set(), R.id.chSpinner).toString());
        File file = new File(FileHelper.getConfigDirectory(), "bad.DM2");
        // The second line has 15 fields against the 16 that save writes, and the load leaves every
        // view at its defaults.
        Files.write(file.toPath(), Arrays.asList("CONFIG DM20Xv1.0#", "8#4#8#45#28#0#0#78#2#NORD#1#2#0#0#32",
                "10#0#101#Film#0#11#1#3#0", "10#0#102#Sport#0#12#1#3#0"));
        press(R.string.mod_load);
        Chooser.choose(screen, "bad.DM2");
        UsbStandIn.idle();
        assertEquals("E21", item(set(), R.id.chSpinner).toString());
        assertEquals("LEMNET", text(net(), R.id.networkNameEditTxt));
        assertEquals("MD2 Modulator CH1", text(image(0), R.id.nameText));
    }

    @Test
    public void pdfWithTheDeviceSettings() throws Exception {
        editSome();
        Dialog dialog = dialogOf(() -> Start.click(screen.getWindow().getDecorView(), screen.getString(R.string.mod_pdf)));
        View content = dialog.findViewById(android.R.id.content);
        type(content, R.id.pdf_customer, "ACME");
        type(content, R.id.pdf_site, "Roof");
        dialog.findViewById(R.id.ok).performClick();
        // The report is written to the chosen name in FileHelper's PDF directory, and its first
        // page is read back as text.
        Chooser.choose(screen, "report.pdf");
        PdfReader reader = new PdfReader(new File(FileHelper.getPdfDirectory(), "report.pdf").getPath());
        String pdf = new PdfTextExtractor(reader).getTextFromPage(1);
        // The settings set by editSome must show up in the report next to the customer and the
        // site.
        for (String s : new String[] {"MD2 Modulator", "ACME", "Roof", "Name: Film", "Constellation: 128QAM",
                "Network name: NORD", "Country: FI"}) {
            assertTrue(s + " in " + pdf, pdf.contains(s));
        }
        // a report that can't be written is told
        dialog = dialogOf(() -> Start.click(screen.getWindow().getDecorView(), screen.getString(R.string.mod_pdf)));
        dialog.findViewById(R.id.ok).performClick();
        // The chosen name points into a subdirectory the test never creates, and the screen shows
        // the error_pdf toast.
        Chooser.choose(screen, "missing/report.pdf");
        assertEquals(screen.getString(R.string.error_pdf), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoShowsTheAppDialog() throws Exception {
        Dialog dialog = dialogOf(() -> Start.click(screen.getWindow().getDecorView(), screen.getString(R.string.mod_info)));
        // The dialog's content holds one layout, whose second child is the text view carrying
        // info_text.
        ViewGroup info = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.info_text), ((TextView) info.getChildAt(1)).getText().toString());
    }
}
