/*
 * Runs DeviceActivityIfSat against the SatIfDevice created for product id 64352. It checks slot
 * rows, input and output views, dialogs, toasts and the device's registers, read through dev.reg
 * by command and index. Helpers find buttons by label, tap or long-press views with touch events
 * while the looper advances for the hold time, and read a slot row as one space-separated string.
 * Device jobs are awaited through the busy LED rather than progress dialogs: a job is over once
 * screen.busyLed shows led_off. Tests often set values on the model directly and then read the
 * views that show them.
 */
package it.evnebex.lemconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import it.evnebex.lemconfig.model.LemDeviceIfSat;
import it.evnebex.lemconfig.usbstandin.SatIfDevice;
import it.evnebex.lemconfig.usbstandin.UsbStandIn;
import it.evnebex.lemconfig.utility.FileHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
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

/** The jobs of the Sat-IF screen, run as a user does, on the stand-in Sat-IF unit over USB. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SatIfScreenTest {
    /**
     * This is the product id passed to UsbStandIn.create. MainScreenTest expects the same id on
     * the intent that opens DeviceActivityIfSat.
     */
    private static final int SATIF = 64352;
    private SatIfDevice dev;
    private DeviceActivityIfSat screen;
    /**
     * This is the screen's own lemDevice, so a change made here is what the screen's views and
     * device jobs work from.
     */
    private LemDeviceIfSat model;
    private ListView slots;

    @Before
    public void setUp() {
        UsbStandIn.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dev = (SatIfDevice) UsbStandIn.create(SATIF);
        screen = (DeviceActivityIfSat) UsbStandIn.attach(dev);
        model = screen.lemDevice;
        slots = screen.findViewById(R.id.slotsList);
    }

    // ---- helpers: the user's hands and eyes ----

    private void click(int label) {
        // When no view carries the label, find returns null and the click throws.
        find(screen.getWindow().getDecorView(), screen.getString(label)).performClick();
        UsbStandIn.idle();
    }

    private static TextView find(View v, String text) {
        // contentEquals matches the label against any CharSequence, styled text included. The
        // search is depth-first and returns the first match in child order.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView b = find(((ViewGroup) v).getChildAt(i), text);
            if (b != null) return b;
        }
        return null;
    }

    private static Dialog dialog() {
        // Idling first lets a dialog posted by the previous action show. The latest dialog must be
        // showing, or the test fails.
        UsbStandIn.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static void press(Dialog d, int button) {
        d.findViewById(button).performClick();
        UsbStandIn.idle();
    }

    /** Touches the view for holdMs: a tap when short, a long press when held. */
    private static void touch(View v, long holdMs) {
        // The down and up events share the down time t. Advancing the paused looper by holdMs lets
        // the long-press timeout fire on a long hold: the tests use 50 ms for a tap and 1000 ms
        // for a long press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        UsbStandIn.idle();
    }

    private View input(int i) {
        return ((GridLayout) screen.findViewById(R.id.inputsGrid)).getChildAt(i);
    }

    private View output(int i) {
        return ((GridLayout) screen.findViewById(R.id.outputsGrid)).getChildAt(i);
    }

    /** The drawable an LED shows: the view itself, or the led of an input view. */
    private static int led(View v) {
        // Input views hold their LED as a child with id led, while busyLed is an ImageView itself.
        ImageView led = v instanceof ImageView ? (ImageView) v : v.findViewById(R.id.led);
        // This gives the resource the drawable was loaded from, so a test can compare it with
        // R.drawable.led_off.
        return shadowOf(led.getDrawable()).getCreatedFromResId();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row the list shows for slot pos: id, input, sat, IF, bw, out frequency, output, enabled. */
    private String row(int pos) {
        // A null convertView makes the adapter build a new row from the model's current slot data.
        View r = slots.getAdapter().getView(pos, null, slots);
        return text(r, R.id.id) + " " + text(r, R.id.inputId) + " " + text(r, R.id.freqSat) + " " + text(r, R.id.freqIf)
                + " " + text(r, R.id.bwId) + " " + text(r, R.id.freqOut) + " " + text(r, R.id.outputId)
                + " " + ((CheckBox) r.findViewById(R.id.enabled)).isChecked();
    }

    /** Long press on a slot row, then the read or the write button of the dialog it opens. */
    private void longPressSlot(int pos, int button) throws Exception {
        // The long-click listener is called directly with a null view, and the id passed equals
        // the position.
        slots.getOnItemLongClickListener().onItemLongClick(slots, null, pos, pos);
        press(dialog(), button);
        await();
    }

    private void longPress(View v, int button) throws Exception {
        touch(v, 1000);
        press(dialog(), button);
        await();
    }

    /** Waits until the exchange with the device is over (busy LED off). */
    private void await() throws Exception {
        // 15000 is the time limit in ms given to idleUntil. A job still running after it fails the
        // test.
        assertTrue(UsbStandIn.idleUntil(() -> led(screen.busyLed) == R.drawable.led_off, 15000));
    }

    private static void type(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    // ---- edit dialogs, auto output frequency, reset ----

    @Test
    public void editSlotInItsDialog() {
        // Position 2 is the third slot, whose row begins with id 3.
        slots.performItemClick(null, 2, 2);
        Dialog d = dialog();
        ((Spinner) d.findViewById(R.id.input)).setSelection(2);
        type(d, R.id.freqSat, "11900");
        ((Spinner) d.findViewById(R.id.bw)).setSelection(3);
        type(d, R.id.freqOut, "1500");
        ((Spinner) d.findViewById(R.id.output)).setSelection(1);
        ((Switch) d.findViewById(R.id.switchEnable)).setChecked(false);
        press(d, R.id.ok);
        assertFalse(d.isShowing());
        // For IN3 here the IF is the satellite frequency less 10600, so 11900 gives 1300. Below,
        // 11000 is raised to 11701, giving an IF of 1101.
        assertEquals("3 IN3 11900 1300 40 1500 OUT2 false", row(2));
        // a satellite frequency outside the input's band is brought to its edge (IN3: 11701..12750)
        slots.performItemClick(null, 2, 2);
        d = dialog();
        type(d, R.id.freqSat, "11000");
        press(d, R.id.ok);
        assertEquals("3 IN3 11701 1101 40 1500 OUT2 false", row(2));
    }

    @Test
    public void editInputInItsDialog() {
        touch(input(0), 50);
        Dialog d = dialog();
        ((RadioGroup) d.findViewById(R.id.radioBandSet)).check(R.id.radioWideBand);
        ((Spinner) d.findViewById(R.id.spinnerWideBand)).setSelection(1);
        ((Switch) d.findViewById(R.id.switchEnable)).setChecked(false);
        press(d, R.id.ok);
        // The wideband choice shows on the input's two setting labels, and switching the input off
        // turns its LED off.
        assertEquals("WideBand H", text(input(0), R.id.currentSettings) + " " + text(input(0), R.id.currentSecondSettings));
        assertEquals(R.drawable.led_off, led(input(0)));
        // the slots of IN1 take the wideband offset (10410)
        assertEquals("1 IN1 10743 333 36 1000 OUT1 true", row(0));
    }

    @Test
    public void editOutputInItsDialog() {
        touch(output(1), 50);
        Dialog d = dialog();
        ((AbstractWheel) d.findViewById(R.id.attenuation)).setCurrentItem(5);
        ((AbstractWheel) d.findViewById(R.id.slope)).setCurrentItem(3);
        press(d, R.id.ok);
        // Wheel item 5 shows as -5 dB of attenuation, and item 3 as 3 dB of slope.
        assertEquals("-5 dB 3 dB", text(output(1), R.id.attenuationValue) + " " + text(output(1), R.id.slopeValue));
        assertEquals(5, model.outputSatIfList.get(1).getAttenuationValue());
    }

    @Test
    public void autoOutputFrequencyLaysSlotsBackToBack() {
        model.autoFreqOutControl.performClick();
        UsbStandIn.idle();
        // Each slot's output is the previous output plus its 36 MHz bandwidth, starting from slot
        // 1's 1000: slot 2 gets 1036, and slot 16 gets 1000 + 15 × 36 = 1540.
        assertEquals("2 IN1 10973 1223 36 1036 OUT1 true", row(1));
        assertEquals("16 IN4 12633 2033 36 1540 OUT2 true", row(15));
        // only the first slot's output frequency stays editable
        slots.performItemClick(null, 1, 1);
        Dialog d = dialog();
        assertFalse(d.findViewById(R.id.freqOut).isEnabled());
        // Cancel closes the dialog and keeps the slot as it was.
        press(d, R.id.cancel_button);
        // moved up, the chain runs past 2150 MHz: those slots are switched off at the edge
        slots.performItemClick(null, 0, 0);
        d = dialog();
        type(d, R.id.freqOut, "2100");
        press(d, R.id.ok);
        // With slot 1 at 2100, slot 2 lands at 2136, and slot 3 would land at 2172. It is held at
        // 2150 and disabled instead.
        assertEquals("2 IN1 10973 1223 36 2136 OUT1 true", row(1));
        assertEquals("3 IN1 11222 1472 36 2150 OUT1 false", row(2));
    }

    @Test
    public void resetAfterYesRestoresTheDefaults() {
        model.autoFreqOutControl.performClick();
        // The model is changed directly, without any dialog, before the reset.
        model.inputSatIfList.get(0).setFirstSetId(R.id.radioWideBand);
        model.outputSatIfList.get(0).setAttenuationId(4);
        click(R.string.satif_reset);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UsbStandIn.idle();
        // After the Yes, auto output is off again and slot 2 returns to its own output of 1140,
        // not 1036.
        assertFalse(model.autoFreqOutControl.isChecked());
        assertEquals("2 IN1 10973 1223 36 1140 OUT1 true", row(1));
        assertEquals("QUATTRO", text(input(0), R.id.currentSettings));
        assertEquals("0 dB", text(output(0), R.id.attenuationValue));
    }

    // ---- device jobs over USB ----

    @Test
    public void readAllFillsTheScreen() throws Exception {
        model.inputSatIfList.get(0).setFirstSetId(R.id.radioWideBand); // as the input dialog leaves it
        model.inputSatIfList.get(0).setSubWBSetId(0);
        dev.reg(0x07, 0)[1] = (byte) 0x93; // IN1 Quattro HH on: LNB offset 10600
        dev.reg(0x07, 1)[1] = (byte) 0x21; // IN2 wideband off: 10410
        // Slot 5 (index 4) gets out 1300, IF 1400 and bandwidth 50. The flags add input index 2,
        // output bit 1 << 3 and 0x80, and the row shows them as IN3, OUT2 and enabled.
        dev.setSlot(4, 1300, 1400, 2 + (1 << 3) + 0x80, 50);
        // For output 1, the first byte is 128 plus the slope and the second is the attenuation,
        // read back as 6 dB and -3 dB.
        dev.reg(0x06, 0)[0] = (byte) (128 + 6);
        dev.reg(0x06, 0)[1] = 3;
        click(R.string.satif_read);
        await();
        assertEquals("HW v1.0", text(screen.getWindow().getDecorView(), R.id.hwVersion));
        assertEquals("FW v2.3", text(screen.getWindow().getDecorView(), R.id.swVersion));
        assertEquals(View.VISIBLE, output(0).getVisibility());
        assertEquals("5 IN3 12000 1400 50 1300 OUT2 true", row(4));
        assertEquals("-3 dB 6 dB", text(output(0), R.id.attenuationValue) + " " + text(output(0), R.id.slopeValue));
        assertEquals("QUATTRO HH", text(input(0), R.id.currentSettings) + " " + text(input(0), R.id.currentSecondSettings));
        assertEquals(R.drawable.led_off, led(input(1)));
        // each slot's satellite frequency takes the offset of its input's new mode
        assertEquals("1 IN1 11593 993 36 1000 OUT1 true", row(0));
        assertEquals("6 IN2 11712 1302 36 1700 OUT1 true", row(5));
    }

    @Test
    public void readAllThatMissesAReplyLeavesTheScreen() throws Exception {
        dev.setSlot(4, 1300, 1400, 2 + 0x80, 50);
        dev.silentCmd = 0x07; // the unit does not answer the read of an input
        click(R.string.satif_read);
        await();
        // Row 5 keeps its default values, not the ones given to setSlot, so nothing from the
        // unanswered read reaches the screen.
        assertEquals("5 IN2 10818 1068 36 1560 OUT1 true", row(4));
    }

    @Test
    public void sendAllWritesEverySlotInputAndOutput() throws Exception {
        model.slotList.get(0).setFreqOut(1111);
        model.slotList.get(0).setOutputId(1);
        model.inputSatIfList.get(3).setEnabled(false);
        model.outputSatIfList.get(1).setAttenuationId(9);
        model.outputSatIfList.get(1).setSlopeId(2);
        click(R.string.satif_send);
        await();
        assertArrayEquals(new byte[] {0x0B, (byte) 0x8F}, dev.reg(0x03, 1)); // slot 1: 1111 - 200
        assertArrayEquals(new byte[] {(byte) 0x86, (byte) 0xC5}, dev.reg(0x02, 16)); // slot 16: IF 2033 - 300
        // Slot 16's bandwidth register carries the value 36 in its second byte.
        assertEquals(36, dev.reg(0x04, 16)[1]);
        assertEquals(0x88, dev.reg(0x05, 1)[1] & 0xFF); // IN1, OUT2, on
        assertEquals(0x8B, dev.reg(0x05, 16)[1] & 0xFF); // IN4, OUT2, on
        assertEquals(0x13, dev.reg(0x07, 3)[1]); // IN4 Quattro VH, off
        // Output 2 is stored as 128 plus slope 2, followed by attenuation 9.
        assertArrayEquals(new byte[] {(byte) 130, 9}, dev.reg(0x06, 0x10));
    }

    @Test
    public void slotWriteAndReadFromTheLongPressDialog() throws Exception {
        model.slotList.get(3).setFreqOut(1234);
        model.slotList.get(3).setBwId(3);
        model.slotList.get(3).setEnabled(false);
        // List position 3 is written to register index 4, since register indexes count slots from
        // 1.
        longPressSlot(3, R.id.writeButton);
        assertArrayEquals(new byte[] {0x24, 0x0A}, dev.reg(0x03, 4));
        assertArrayEquals(new byte[] {0x25, (byte) 0xD0}, dev.reg(0x02, 4));
        assertEquals(40, dev.reg(0x04, 4)[1]);
        // The slot is disabled and set to IN1 and OUT1, so its flag byte is 0.
        assertEquals(0, dev.reg(0x05, 4)[1]);
        dev.setSlot(3, 1600, 1500, 1 + (1 << 3) + 0x80, 60);
        // The read takes the values set just before, through setSlot, back into row 4.
        longPressSlot(3, R.id.readButton);
        assertEquals("4 IN2 11250 1500 60 1600 OUT2 true", row(3));
    }

    @Test
    public void inputWriteAndReadFromTheLongPressDialog() throws Exception {
        model.inputSatIfList.get(2).setFirstSetId(R.id.radioWideBand);
        longPress(input(2), R.id.writeButton);
        // The wideband mode is written into the input register's second byte.
        assertEquals((byte) 0xA1, dev.reg(0x07, 2)[1]);
        dev.reg(0x07, 2)[1] = 0x03;
        longPress(input(2), R.id.readButton);
        assertEquals("UNIV HH", text(input(2), R.id.currentSettings) + " " + text(input(2), R.id.currentSecondSettings));
        // A read with bit 0x80 clear, as in 0x03, leaves the input's LED off, as IN2's 0x21 did in
        // readAllFillsTheScreen.
        assertEquals(R.drawable.led_off, led(input(2)));
    }

    @Test
    public void outputWriteAndReadFromTheLongPressDialog() throws Exception {
        model.outputSatIfList.get(1).setAttenuationId(7);
        model.outputSatIfList.get(1).setSlopeId(4);
        longPress(output(1), R.id.writeButton);
        // Output 2 is written as 128 plus slope 4, followed by attenuation 7.
        assertArrayEquals(new byte[] {(byte) 132, 7}, dev.reg(0x06, 0x10));
        dev.reg(0x06, 0x10)[0] = (byte) 137;
        dev.reg(0x06, 0x10)[1] = 12;
        longPress(output(1), R.id.readButton);
        // The read of 137 and 12 shows as a slope of 9 dB and an attenuation of -12 dB.
        assertEquals("-12 dB 9 dB", text(output(1), R.id.attenuationValue) + " " + text(output(1), R.id.slopeValue));
    }

    @Test
    public void deviceJobAsksForTheLocalCode() throws Exception {
        dev.localCode = 123;
        dev.setSlot(4, 1300, 1400, 2 + 0x80, 50);
        click(R.string.satif_read);
        await();
        // With a local code set, the read stops at the code dialog. The busy LED is already off
        // while that dialog waits.
        Dialog d = dialog();
        type(d, R.id.password, "000"); // no global code is set (0): it lets no one in
        press(d, R.id.ok);
        assertEquals(screen.getString(R.string.toast_wrong_psw_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // A three-digit code that matches neither the local nor the global one is refused the same
        // way.
        type(d, R.id.password, "999");
        press(d, R.id.ok);
        assertEquals(screen.getString(R.string.toast_wrong_psw_msg), ShadowToast.getTextOfLatestToast());
        // A code shorter than three digits gets its own toast, and the dialog stays open.
        type(d, R.id.password, "12");
        press(d, R.id.ok);
        assertEquals(screen.getString(R.string.toast_3digit_psw_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        type(d, R.id.password, "123");
        press(d, R.id.ok);
        // The right code closes the dialog, and the read then fills row 5 from the setSlot values.
        assertFalse(d.isShowing());
        await();
        assertEquals("5 IN3 12000 1400 50 1300 OUT1 true", row(4));
    }

    @Test
    public void changeTheCode() throws Exception {
        click(R.string.password);
        await();
        Dialog d = dialog();
        // No local code is set yet, so the dialog only asks for a new one.
        assertEquals(screen.getString(R.string.new_password), text(d.getWindow().getDecorView(), R.id.passwordLabel));
        type(d, R.id.password, "321");
        press(d, R.id.ok);
        await();
        assertEquals(321, dev.localCode);
        // with a code set, the old one (or the global one) comes first
        dev.globalCode = 456;
        click(R.string.password);
        await();
        d = dialog();
        // The dialog now shows the new-code field as well.
        assertEquals(View.VISIBLE, d.findViewById(R.id.newPasswordLayout).getVisibility());
        type(d, R.id.password, "456");
        type(d, R.id.newPassword, "654");
        // Typing the global code 456 as the old one is enough to set 654.
        press(d, R.id.ok);
        await();
        assertEquals(654, dev.localCode);
    }

    // ---- files and info ----

    @Test
    public void saveAndLoadTheConfigFile() throws Exception {
        model.slotList.get(5).setFreqOut(1010);
        model.slotList.get(5).setEnabled(false);
        model.inputSatIfList.get(1).setSubUnivSetId(3);
        model.slotList.get(5).setFreqSat(12500);
        model.inputSatIfList.get(2).setFirstSetId(R.id.radioWideBand);
        model.inputSatIfList.get(2).setSubWBSetId(1);
        model.outputSatIfList.get(0).setAttenuationId(7);
        model.outputSatIfList.get(0).setSlopeId(3);
        click(R.string.satif_save);
        // Chooser supplies the bare name, and the file appears with the .IFIF extension added.
        Chooser.choose(screen, "site");
        File file = new File(FileHelper.getConfigDirectory(), "site.IFIF");
        assertEquals("IFIF_V0", Files.readAllLines(file.toPath()).get(0));
        // The model is reset between save and load, so every assert after the load checks values
        // that came from the file.
        model.resetDataAndView();
        click(R.string.satif_load);
        Chooser.choose(screen, "site.IFIF");
        assertEquals("6 IN2 12500 1900 36 1010 OUT1 false", row(5));
        assertEquals("WideBand H", text(input(2), R.id.currentSettings) + " " + text(input(2), R.id.currentSecondSettings));
        assertEquals("-7 dB 3 dB", text(output(0), R.id.attenuationValue) + " " + text(output(0), R.id.slopeValue));
        // a hand-edited file with text in a number field is refused, and the screen stays as it is
        List<String> lines = Files.readAllLines(file.toPath());
        // The second line gets text in a number field that held 10743000.
        lines.set(1, lines.get(1).replace("#10743000#", "#10743MHz#"));
        Files.write(file.toPath(), lines);
        model.resetDataAndView();
        click(R.string.satif_load);
        Chooser.choose(screen, "site.IFIF");
        // Rows 1 and 6 keep their default values, so the refused file changed nothing.
        assertEquals("1 IN1 10743 993 36 1000 OUT1 true", row(0));
        assertEquals("6 IN2 11052 1302 36 1700 OUT1 true", row(5));
    }

    @Test
    public void pdfReportThroughTheDialogAndChooser() throws Exception {
        click(R.string.satif_pdf);
        Dialog d = dialog();
        type(d, R.id.pdf_customer, "Acme Hotel");
        type(d, R.id.pdf_site, "Roof");
        press(d, R.id.ok);
        Chooser.choose(screen, "report.pdf");
        PdfReader pdf = new PdfReader(new File(FileHelper.getPdfDirectory(), "report.pdf").getPath());
        String text = new PdfTextExtractor(pdf).getTextFromPage(1);
        // Page 1 must carry the device name, the customer, the site and the default input and slot
        // values.
        assertTrue(text, text.contains("SI16 Sat-IF") && text.contains("Acme Hotel") && text.contains("Roof"));
        assertTrue(text, text.contains("QUATTRO (HL)") && text.contains("10743") && text.contains("1980"));
        // a report that can't be written is told
        click(R.string.satif_pdf);
        press(dialog(), R.id.ok);
        // The chosen name points into a subdirectory the test never creates, and the screen shows
        // the error_pdf toast.
        Chooser.choose(screen, "missing/report.pdf");
        assertEquals(screen.getString(R.string.error_pdf), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoShowsTheAppDialog() {
        click(R.string.dialog_info_title);
        // The info text is looked up anywhere under the dialog's decor view.
        assertNotNull(find(dialog().getWindow().getDecorView(), screen.getString(R.string.info_text)));
    }
}
