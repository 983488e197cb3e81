/*
 * Robolectric tests of DeviceActivityDSP against a DspDevice, whose image byte array the tests set
 * before "Read" and inspect after "Send". setUp resets UsbStandIn, grants storage permission for
 * the save and PDF files, creates the device and attaches the screen. run() clicks a button and
 * waits for the busy LED to go off; open, pick, answer and ok drive the dialogs; screenText
 * flattens the whole screen into one string of the same shape as DEFAULTS; le and putLe read and
 * write little-endian values in the image. The looper is paused, so every action is followed by
 * UsbStandIn.idle.
 */
package it.evnebex.lemconfig;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import it.evnebex.lemconfig.usbstandin.DspDevice;
import it.evnebex.lemconfig.usbstandin.UsbStandIn;
import it.evnebex.lemconfig.utility.FileHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The DSP screen (type D) on the stand-in DSP unit of stubs/device. Image offsets are those of
 * the sample asset 64368.json; user band n has its bytes 18 * n after those of the first.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DspScreenTest {
    /**
     * Product id of the DSP unit; the device and the screen are both created from it.
     */
    private static final int DSP = 64368;
    /** Image offsets of user band UB8 (the first one off): enabled, input, input and output frequency, bandwidth. */
    private static final int UB8 = 64 + 7 * 18, UB8_IN = UB8 + 1, UB8_FIN = UB8 + 4, UB8_FOUT = UB8 + 8, UB8_BW = UB8 + 12;
    /**
     * What screenText gives for the factory image: supply, then the four input tiles and the FM
     * tile, then the five output rows, then the slot lists of the four inputs, groups split by " /
     * ".
     */
    private static final String DEFAULTS = "12 V / IN1-VHF -0 dB|IN2-UHF -0 dB|IN3-UHF +15 dB|IN4-UHF -0 dB|FM PRE ON"
            + " / 110 dBuV|0 dB|-0 dB|4G (21-60)|60 dBuV / 6>6 9>9|22>22 26>26|34>34|41>41 45>45";

    private DspDevice device;
    private DeviceActivityDSP screen;

    @Before
    public void setUp() {
        UsbStandIn.reset();
        // The save and PDF tests write to the FileHelper directories, which needs this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        device = (DspDevice) UsbStandIn.create(DSP);
        // attach returns the screen opened for the device, cast to the DSP screen.
        screen = (DeviceActivityDSP) UsbStandIn.attach(device);
    }

    @Test
    public void readFillsEveryView() throws Exception {
        byte[] im = device.image;
        im[9] = 1;                     // supply 24 V
        im[25] = 1;                    // IN1 supply on
        im[31] = 6;                    // IN2 attenuation 6, step 2
        im[46] = 1;                    // FM preamp off
        // Bytes 10 to 13 hold level, slope, balance and threshold, as
        // levelSlopeBalanceAndThreshold checks; the read below expects "107 dBuV|3 dB|-4 dB" and
        // "50 dBuV".
        im[10] = 8; im[11] = 3; im[12] = 4; im[13] = 50;
        // One byte per input, five bytes apart; all set to 5, they read back as "5G (21-48)" in
        // the LTE row.
        for (int b : new int[] {28, 33, 38, 43}) im[b] = 5;
        im[64 + 18] = 0;               // UB2 off
        run("Read");
        assertEquals("HW v1.2", text(screen.findViewById(R.id.hwVersion)));
        assertEquals("FW v1.6", text(screen.findViewById(R.id.swVersion)));
        assertEquals("24 V / IN1-VHF -0 dB|IN2-UHF -6 dB|IN3-UHF +15 dB|IN4-UHF -0 dB|FM PRE OFF"
                + " / 107 dBuV|3 dB|-4 dB|5G (21-48)|50 dBuV / 6>6|22>22 26>26|34>34|41>41 45>45", screenText());
        // Input 0 shows the lit LED because byte 25 was set.
        assertEquals(R.drawable.led_on, led(0));
    }

    @Test
    public void sendWritesTheChosenSupply() throws Exception {
        // Choosing item 1 of the supply spinner (24 V) must change byte 9 and nothing else in the
        // image.
        byte[] expected = device.image.clone();
        expected[9] = 1;
        screen.supplySpinner.setSelection(1);
        run("Send");
        assertArrayEquals(expected, device.image);
    }

    @Test
    public void codeIsSetThenChangedThenCleared() throws Exception {
        // The first Code press shows only the new-code field; a two-digit code is refused by
        // length and 123 is stored.
        run("Code");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("New code", text(d.findViewById(R.id.passwordLabel)));
        assertDigitKeypad(d, R.id.password);
        ok(d, "12");
        assertEquals("The code must have 3 digits", ShadowToast.getTextOfLatestToast());
        ok(d, "123");
        awaitDevice();
        // code() reads bytes 5 and 6, so 123 shows up there after the exchange.
        assertEquals(123, code());
        run("Code");
        d = ShadowDialog.getLatestDialog();
        // With a code set, the dialog also shows the new-code field and asks for the current code
        // before changing it.
        assertEquals(View.VISIBLE, d.findViewById(R.id.newPasswordLayout).getVisibility());
        assertDigitKeypad(d, R.id.password);
        assertDigitKeypad(d, R.id.newPassword);
        ((EditText) d.findViewById(R.id.newPassword)).setText("456");
        ok(d, "000");   // no global code is set (0): it lets no one in
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        ok(d, "123");
        awaitDevice();
        assertEquals(456, code());
        run("Code");
        // The current code with the new-code field left empty clears the stored code to 0.
        ok(ShadowDialog.getLatestDialog(), "456");
        awaitDevice();
        assertEquals(0, code());
    }

    @Test
    public void sendAsksForTheCodeFirst() throws Exception {
        // With a code on the device, Send must open the code dialog before writing anything.
        device.setLocalCode(123);
        device.image[3] = device.image[4] = (byte) 0xFF;   // serial number not set
        screen.supplySpinner.setSelection(1);
        run("Send");
        Dialog d = ShadowDialog.getLatestDialog();
        ok(d, "999");
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        ok(d, "12");
        assertEquals("The code must have 3 digits", ShadowToast.getTextOfLatestToast());
        ok(d, "555");
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // Wrong and short codes keep the dialog open and byte 9 unwritten; only 123 lets the send
        // through.
        assertEquals(0, device.image[9]);
        ok(d, "123");
        awaitDevice();
        assertFalse(d.isShowing());
        assertEquals(1, device.image[9]);
    }

    @Test
    public void resetRestoresTheDefaults() throws Exception {
        // A copy of the factory image; Reset followed by Send must write exactly these bytes back.
        byte[] fresh = device.image.clone();
        byte[] im = device.image;
        im[9] = 1; im[10] = 8; im[13] = 50; im[31] = 6; im[64] = 0;
        for (int b : new int[] {28, 33, 38, 43}) im[b] = 5;
        run("Read");
        // Ensures the read changed the screen, so the Reset has something to undo.
        assertNotEquals(DEFAULTS, screenText());
        click("Reset");
        // Reset asks first; the positive answer applies the defaults.
        answer(BUTTON_POSITIVE);
        assertEquals(DEFAULTS, screenText());
        run("Send");
        assertArrayEquals(fresh, device.image);
    }

    @Test
    public void editAnInput() throws Exception {
        Dialog d = open(input(1));
        // Wheel item 3 of IN2 shows "-6 dB" and is sent as 6 in byte 31; with steps of 2 dB, item
        // 3 is 3 × 2 = 6.
        wheel(d).setCurrentItem(3);
        // Turning the supply on lights the input's LED and is sent as 1 in byte 30.
        d.findViewById(R.id.switchPowerSupply).performClick();
        d.findViewById(R.id.ok).performClick();
        assertEquals("IN2-UHF -6 dB", tile(input(1)));
        assertEquals(R.drawable.led_on, led(1));
        run("Send");
        assertEquals(6, device.image[31]);
        assertEquals(1, device.image[30]);
    }

    @Test
    public void addModifyAndDeleteSlots() throws Exception {
        Dialog d = open(slots(1));     // IN2, UHF: CH IN lists 21..60, CH OUT 5..13 then 21..69
        ListView list = d.findViewById(R.id.dialogChannelsList);
        assertEquals("Add CH", text(d.findViewById(R.id.slotIdTitle)));
        // The input seek bar starts at channel 21, so progress 30 - 21 = 9 picks channel 30.
        seek(d, R.id.seekCHInput).setProgress(30 - 21);
        d.findViewById(R.id.dspButtonADD).performClick();
        assertEquals("22>22 26>26 30>30", rows(list));
        list.performItemClick(null, 2, 0);
        assertEquals("Modify CH", text(d.findViewById(R.id.slotIdTitle)));
        seek(d, R.id.seekCHInput).setProgress(31 - 21);
        // Output progress counts the nine channels 5..13 first, so progress 9 is channel 21 and 9
        // + 12 is channel 33.
        seek(d, R.id.seekCHOutput).setProgress(9 + 33 - 21);
        d.findViewById(R.id.dspButtonADD).performClick();
        assertEquals("22>22 26>26 31>33", rows(list));
        // Selecting row 0 and pressing the reset button deletes that slot.
        list.performItemClick(null, 0, 0);
        d.findViewById(R.id.dspButtonRESET).performClick();
        assertEquals("26>26 31>33", rows(list));
        d.findViewById(R.id.ok_button_dsp).performClick();
        assertEquals("26>26 31>33", rows(slotList(1)));
        run("Send");
        // The deleted slot leaves UB3 off, and the new slot 31>33 lands in UB8, the first band
        // that was off, with input byte 1 for IN2.
        assertEquals(0, device.image[64 + 2 * 18]);        // UB3 off
        assertEquals(1, device.image[UB8]);
        assertEquals(1, device.image[UB8_IN]);
        // Frequencies follow 474000 + (channel - 21) * 8000: channel 31 gives 554000 and channel
        // 33 gives 570000.
        assertEquals(474000 + 10 * 8000, le(UB8_FIN, 4));
        assertEquals(474000 + 12 * 8000, le(UB8_FOUT, 4));
    }

    @Test
    public void twoChannelSlotThenClearAll() throws Exception {
        Dialog d = open(slots(2));     // IN3, UHF
        // Two-channel mode: the chosen input channel and the next one form one slot.
        d.findViewById(R.id.switchEnable2BW).performClick();
        seek(d, R.id.seekCHInput).setProgress(40 - 21);
        assertEquals("CH IN/OUT: 40 <-> 41", text(d.findViewById(R.id.slotCHInTitle)));
        d.findViewById(R.id.dspButtonADD).performClick();
        d.findViewById(R.id.ok_button_dsp).performClick();
        assertEquals("34>34 40-41>40-41", rows(slotList(2)));
        run("Send");
        // A two-channel slot is sent with bandwidth 12000, centred half a step above the first
        // channel: 474000 + 19 * 8000 + 4000 = 630000 for channels 40-41.
        assertEquals(12000, le(UB8_BW, 2));
        assertEquals(474000 + 19 * 8000 + 4000, le(UB8_FIN, 4));
        assertEquals(474000 + 19 * 8000 + 4000, le(UB8_FOUT, 4));
        d = open(slots(2));
        // Clear followed by Cancel must keep the slots; clear followed by OK empties the list, and
        // the next send turns UB5 and UB8 off.
        d.findViewById(R.id.clear_button_dsp).performClick();
        assertEquals("", rows(d.findViewById(R.id.dialogChannelsList)));
        d.findViewById(R.id.cancel_button_dsp).performClick();
        assertEquals("34>34 40-41>40-41", rows(slotList(2)));
        d = open(slots(2));
        d.findViewById(R.id.clear_button_dsp).performClick();
        d.findViewById(R.id.ok_button_dsp).performClick();
        assertEquals("", rows(slotList(2)));
        run("Send");
        assertEquals(0, device.image[64 + 4 * 18]);        // UB5 off
        assertEquals(0, device.image[UB8]);
    }

    @Test
    public void bandChangeIsConfirmedAndClearsTheInputSlots() throws Exception {
        // IN1 offers both VHF and UHF, so moving its band wheel asks for confirmation.
        Dialog d = open(slots(0));     // IN1 takes VHF and UHF
        ListView list = d.findViewById(R.id.dialogChannelsList);
        AbstractWheel band = d.findViewById(R.id.dspBandSelector);
        band.setCurrentItem(1);
        // The negative answer puts the wheel back and keeps the VHF slots.
        answer(BUTTON_NEGATIVE);
        assertEquals(0, band.getCurrentItem());
        assertEquals("6>6 9>9", rows(list));
        band.setCurrentItem(1);
        // The positive answer clears the slots; after OK and Send, byte 27 holds the new band and
        // UB1 and UB2 are off.
        answer(BUTTON_POSITIVE);
        assertEquals("", rows(list));
        assertEquals("CH IN: 46", text(d.findViewById(R.id.slotCHInTitle)));
        d.findViewById(R.id.ok_button_dsp).performClick();
        assertEquals("IN1-UHF -0 dB", tile(input(0)));
        assertEquals("", rows(slotList(0)));
        run("Send");
        assertEquals(1, device.image[27]);
        assertEquals(0, device.image[64]);
        assertEquals(0, device.image[64 + 18]);
    }

    @Test
    public void bandChangeThenBackKeepsTheOldBand() throws Exception {
        Dialog d = open(slots(0));
        ((AbstractWheel) d.findViewById(R.id.dspBandSelector)).setCurrentItem(1);
        answer(BUTTON_POSITIVE);
        // Back after a confirmed band change discards the whole dialog, so the old band and slots
        // come back.
        d.onBackPressed();
        UsbStandIn.idle();
        assertFalse(d.isShowing());
        d = open(slots(0));
        assertEquals(0, ((AbstractWheel) d.findViewById(R.id.dspBandSelector)).getCurrentItem());
        assertEquals("6>6 9>9", rows(d.findViewById(R.id.dialogChannelsList)));
        d.findViewById(R.id.cancel_button_dsp).performClick();
        run("Send");
        assertEquals(0, device.image[27]);
        assertEquals(1, device.image[64]);
    }

    @Test
    public void twoChannelSlotShowsItsOwnOutputChannels() throws Exception {
        byte[] im = device.image;
        // Writes UB8 straight into the image: IN4 (input byte 3), channels 50-51 moved to 55-56,
        // centred 4000 above the first channel.
        im[UB8] = 1;                   // IN4 50-51 -> 55-56
        im[UB8_IN] = 3;
        putLe(UB8_FIN, 474000 + (50 - 21) * 8000 + 4000);
        putLe(UB8_FOUT, 474000 + (55 - 21) * 8000 + 4000);
        // Bandwidth 12000 as two little-endian bytes: the low byte first, then 12000 >> 8.
        im[UB8_BW] = (byte) 12000;
        im[UB8_BW + 1] = (byte) (12000 >> 8);
        // UB9 starts 18 bytes after UB8; its output, channel 56, overlaps the second output
        // channel of UB8.
        im[UB8 + 18] = 1;              // UB9: IN3 56 -> 56, on the second output channel of UB8
        im[UB8_IN + 18] = 2;
        putLe(UB8_FIN + 18, 474000 + (56 - 21) * 8000);
        putLe(UB8_FOUT + 18, 474000 + (56 - 21) * 8000);
        run("Read");
        assertEquals("41>41 45>45 50-51>55-56", rows(slotList(3)));
        assertEquals("34>34 56>56", rows(slotList(2)));
        // Both overlapping rows must be drawn red: row 2 of IN4's list and row 1 of IN3's.
        assertTrue(red(slotList(3), 2));
        assertTrue(red(slotList(2), 1));
        click("PDF");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Chooser.choose(screen, "wide");
        String text = new PdfTextExtractor(new PdfReader(FileHelper.getPdfDirectory() + "/wide.pdf"))
                .getTextFromPage(1).replaceAll("\\s+", " ");
        // The PDF must print the two-channel slot with its own output range.
        assertTrue(text, text.contains("50-51 -> 55-56"));
    }

    @Test
    public void levelSlopeBalanceAndThreshold() throws Exception {
        pick(row(0), 8);
        pick(row(1), 3);
        pick(row(2), 4);
        // Threshold items start at 40, so item 10 shows and sends 50.
        pick(row(4), 10);              // threshold items start at 40
        // Index 2 of the " / " groups is the five output rows.
        assertEquals("107 dBuV|3 dB|-4 dB|4G (21-60)|50 dBuV", screenText().split(" / ")[2]);
        run("Send");
        // The four picks land in bytes 10 to 13 in row order.
        assertArrayEquals(new byte[] {8, 3, 4, 50}, Arrays.copyOfRange(device.image, 10, 14));
    }

    @Test
    public void lteCutoffDisablesSlotsAboveIt() throws Exception {
        byte[] im = device.image;
        im[UB8] = 1;
        im[UB8_IN] = 3;
        // A slot at channel 55 on IN4, above the 48 limit of the 5G cutoff.
        putLe(UB8_FIN, 474000 + (55 - 21) * 8000);
        putLe(UB8_FOUT, 474000 + (55 - 21) * 8000);
        run("Read");
        assertEquals("41>41 45>45 55>55", rows(slotList(3)));
        Dialog d = open(row(3));
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            wheel(d).setCurrentItem(i);
            // The wheel's middle child is the item at its centre; with an odd child count, (count
            // - 1) / 2 is that index.
            shown.append(text(Chooser.find(wheel(d).getChildAt((wheel(d).getChildCount() - 1) / 2), TextView.class))).append(' ');
        }
        assertEquals("OFF 4G 5G ", shown.toString());
        d.dismiss();
        // Item 2 is 5G, which would leave channel 55 above its range, so the screen asks and then
        // drops that slot.
        pick(row(3), 2);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        answer(BUTTON_POSITIVE);
        assertEquals("5G (21-48)", value(row(3)));
        assertEquals("41>41 45>45", rows(slotList(3)));
        pick(row(3), 0);               // a lower cutoff applies without asking; slots stay off
        // The same alert object shows that choosing OFF raised no new question.
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("OFF (21-69)", value(row(3)));
        assertEquals("41>41 45>45", rows(slotList(3)));
        run("Send");
        assertEquals(0, device.image[UB8]);
        // OFF is sent as 0 in all four LTE bytes, and UB8 stays off.
        for (int b : new int[] {28, 33, 38, 43}) assertEquals(0, device.image[b]);
    }

    @Test
    public void firmwareBefore15HidesBalanceAndBefore14Slope() throws Exception {
        // Byte 1 is the firmware version the read reports; 14 hides balance (row 2) but keeps
        // slope (row 1).
        device.image[1] = 14;
        run("Read");
        assertEquals(View.INVISIBLE, row(2).getVisibility());
        assertEquals(View.VISIBLE, row(1).getVisibility());
        pick(row(1), 10);              // firmware 14 allows a slope up to 10
        assertEquals("10 dB", value(row(1)));
        device.image[1] = 13;
        run("Read");
        assertEquals(View.INVISIBLE, row(1).getVisibility());
    }

    @Test
    public void saveAndLoadAConfigFile() throws Exception {
        pick(row(0), 8);
        click("Save");
        Chooser.choose(screen, "site1");
        // The save chooser adds the .DS4 extension to the typed name.
        List<String> lines = Files.readAllLines(new File(FileHelper.getConfigDirectory(), "site1.DS4").toPath());
        assertEquals("CONFIG DSP40#", lines.get(0));
        String[] values = lines.get(1).split("#");
        assertEquals(643, values.length);
        // Field 10 holds the level item picked, 8, the same number as the image offset the level
        // is sent to.
        assertEquals("8", values[10]);
        // Level is set back to item 0, so only the load can restore "107 dBuV", the text of item
        // 8.
        pick(row(0), 0);
        click("Load");
        Chooser.choose(screen, "site1.DS4");
        assertEquals("107 dBuV", value(row(0)));
    }

    @Test
    public void pdfShowsTheInputsAndSlots() throws Exception {
        device.image[31] = 20;         // IN2 on its last step: item 10 of 0, 2, ..., 20
        run("Read");
        click("PDF");
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.pdf_customer)).setText("Hotel Mare");
        d.findViewById(R.id.ok).performClick();
        Chooser.choose(screen, "report");
        String text = new PdfTextExtractor(new PdfReader(FileHelper.getPdfDirectory() + "/report.pdf"))
                .getTextFromPage(1).replaceAll("\\s+", " ");
        for (String s : new String[] {"DP4 DSP", "Customer Hotel Mare", "IN1-VHF 0 dB IN2-UHF 20 dB IN3-UHF 15 dB",
                "6 -> 6 9 -> 9 22 -> 22 26 -> 26 34 -> 34 41 -> 41 45 -> 45 FM 1 dB"}) {
            assertTrue(s + " in " + text, text.contains(s));
        }
        // a report that can't be written is told
        click("PDF");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // A path into a directory that does not exist cannot be written, and the error toast must
        // be shown.
        Chooser.choose(screen, "missing/report.pdf");
        assertEquals(screen.getString(R.string.error_pdf), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoShowsTheDialog() throws Exception {
        click("Info");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Info", shadowOf(d).getTitle().toString());
    }

    private void click(String label) {
        // Start.click returns false when no button carries the label, which fails the test with
        // the label as message.
        assertTrue(label, Start.click(screen.getWindow().getDecorView(), label));
        UsbStandIn.idle();
    }

    /** Clicks a button that starts an exchange and waits until it is over. */
    private void run(String label) throws InterruptedException {
        // Flushes queued work first, so the click is not handled while an earlier step is still
        // pending.
        UsbStandIn.idle();
        click(label);
        awaitDevice();
    }

    private void awaitDevice() throws InterruptedException {
        // The busy LED off marks the end of an exchange; up to 5000 ms are allowed.
        assertTrue(UsbStandIn.idleUntil(() -> shadowOf(screen.busyLed.getDrawable())
                .getCreatedFromResId() == R.drawable.led_off, 5000));
    }

    /** Types the code in the code dialog and presses OK. */
    private static void ok(Dialog d, String code) {
        ((EditText) d.findViewById(R.id.password)).setText(code);
        d.findViewById(R.id.ok).performClick();
        UsbStandIn.idle();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        UsbStandIn.idle();
    }

    private static Dialog open(View view) {
        // Every tile and row carries a view with id layout whose click opens its dialog.
        view.findViewById(R.id.layout).performClick();
        UsbStandIn.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Opens a row's dialog, turns its wheel to an item and presses OK. */
    private static void pick(View row, int item) {
        Dialog d = open(row);
        wheel(d).setCurrentItem(item);
        d.findViewById(R.id.ok).performClick();
        UsbStandIn.idle();
    }

    private static AbstractWheel wheel(Dialog d) {
        // Takes the first wheel in a depth-first walk of the dialog.
        return Chooser.find(d.getWindow().getDecorView(), AbstractWheel.class);
    }

    private static SeekBar seek(Dialog d, int id) {
        return d.findViewById(id);
    }

    private View child(int layout, int i) {
        return ((ViewGroup) screen.findViewById(layout)).getChildAt(i);
    }

    private View input(int i) {
        // An input tile is the first child of the i-th child of layout_top.
        return ((ViewGroup) child(R.id.layout_top, i)).getChildAt(0);
    }

    private View slots(int i) {
        return ((ViewGroup) child(R.id.layout_middle, i)).getChildAt(0);
    }

    private ListView slotList(int i) {
        return slots(i).findViewById(R.id.channelsList);
    }

    /** Level, slope, VHF/UHF, LTE, threshold. */
    private View row(int i) {
        return child(R.id.layout_middle2, i);
    }

    private int led(int input) {
        return shadowOf(((ImageView) input(input).findViewById(R.id.led)).getDrawable()).getCreatedFromResId();
    }

    private int code() {
        // Byte 5 is the low byte and byte 6 the high one: 456 is stored as 0xC8 and 0x01.
        return (device.image[5] & 0xFF) | (device.image[6] & 0xFF) << 8;
    }

    private int le(int offset, int n) {
        int v = 0;
        // Builds from the highest byte down: with n = 2 and bytes 0xE0, 0x2E, the loop gives 0x2E
        // then 0x2EE0 = 12000.
        for (int i = n - 1; i >= 0; i--) v = v << 8 | (device.image[offset + i] & 0xFF);
        return v;
    }

    private void putLe(int offset, int value) {
        // Always writes 4 bytes, lowest first.
        for (int i = 0; i < 4; i++) device.image[offset + i] = (byte) (value >> (8 * i));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String tile(View input) {
        return text(input.findViewById(R.id.inputName)) + " " + text(input.findViewById(R.id.attenuation));
    }

    private static String value(View row) {
        // The rows use different ids for their value text; the first one present is returned, and
        // null if the row has none.
        for (int id : new int[] {R.id.levelset, R.id.lteset, R.id.thresset}) {
            if (row.findViewById(id) != null) return text(row.findViewById(id));
        }
        return null;
    }

    /** A slot list as "in>out" per row. */
    private static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time.
            View row = list.getAdapter().getView(i, null, list);
            s.append(i > 0 ? " " : "").append(text(row.findViewById(R.id.textViewElementCHin)))
                    .append('>').append(text(row.findViewById(R.id.textViewElementCHout)));
        }
        return s.toString();
    }

    /** A slot row drawn red: its output overlaps another slot's. */
    private static boolean red(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        // Only the RGB bits are compared, so the alpha of the background does not matter.
        return (((ColorDrawable) row.getBackground()).getColor() & 0xFFFFFF) == (Color.RED & 0xFFFFFF);
    }

    /** The code field asks the keyboard for digits. */
    private static void assertDigitKeypad(Dialog d, int id) {
        // Masks out the variation bits so that only the number class is checked.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) d.findViewById(id)).getInputType() & InputType.TYPE_MASK_CLASS);
    }

    /** Supply / input tiles / output rows / slot lists of the top inputs. */
    private String screenText() {
        StringBuilder s = new StringBuilder(screen.supplySpinner.getSelectedItem() + " /");
        for (int i = 0; i < 4; i++) s.append(i > 0 ? "|" : " ").append(tile(input(i)));
        // The FM tile is the first child of the first child of layout_bottom and follows the four
        // inputs.
        s.append('|').append(tile(((ViewGroup) child(R.id.layout_bottom, 0)).getChildAt(0))).append(" /");
        for (int i = 0; i < 5; i++) s.append(i > 0 ? "|" : " ").append(value(row(i)));
        s.append(" /");
        for (int i = 0; i < 4; i++) s.append(i > 0 ? "|" : " ").append(rows(slotList(i)));
        return s.toString();
    }
}
