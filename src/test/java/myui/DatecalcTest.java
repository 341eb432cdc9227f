/*
 * Runs the datecalc MIDlet in headless MicroEmulator and drives it the way the host would. Before
 * each test, start() boots the emulator, keeps the MIDlet and its DisplayAccess, and waits for the
 * main form. Tests then press commands through host.commandAction against whatever screen is
 * current and read back the form's fields. Screen changes are checked by polling, because they may
 * land after commandAction returns. consoleOf captures what a press prints, which is how the SMS
 * tests see what was sent.
 */
package myui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.netbeans.microedition.lcdui.wma.SMSComposer;

/**
 * Starts datecalc in MicroEmulator without a window and presses its commands as the host does.
 */
public class DatecalcTest {

    /**
     * Replaced in start() before every test, so no state carries over from one test to the next.
     */
    private datecalc midlet;
    private DisplayAccess host;

    @Before
    public void start() throws Exception {
        // East of GMT, so a morning local time lies on the day before in GMT.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        // The arguments run the class myui.datecalc with in-memory record stores and the system
        // class loader, so the test classes and the MIDlet share one class path.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "myui.datecalc"});
        midlet = (datecalc) MIDletBridge.getCurrentMIDlet();
        host = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // Without this wait a test could press commands before the form is current; it fails after
        // about five seconds.
        waitFor(midlet.getForm());
    }

    @Test
    public void startShowsTheForm() throws Exception {
        assertEquals("Date Calculator", midlet.getForm().getTitle());
        assertEquals(3, midlet.getForm().size());
        assertSame(midlet.getDateFieldDate1(), midlet.getForm().get(0));
        assertSame(midlet.getTextFieldDays(), midlet.getForm().get(1));
        assertSame(midlet.getDateFieldDate2(), midlet.getForm().get(2));
        assertEquals("0", midlet.getTextFieldDays().getString());
        // The comparison is of lists, so the order in which the commands were added matters as
        // well as which ones are there.
        assertEquals(Arrays.asList(midlet.getExitCommand(), midlet.getOkCalcDays(), midlet.getOkCalcDate(),
                midlet.getOkNeptu(), midlet.getOkSwitch(), midlet.getOkSendSMS(), midlet.getHelpCommand(),
                midlet.getHelpAbout()), commandsOf(midlet.getForm()));
    }

    @Test
    public void daysCountsTheDatesShownWhateverTheTimeOfDay() throws Exception {
        // Jakarta is seven hours ahead of GMT. 17 December 21:05 is 14:05 GMT, and 20 December
        // 03:05 is 19 December 20:05 GMT. That is only 2 days 6 hours apart, yet the expected
        // answer is 3, the gap between the dates shown.
        setDate(midlet.getDateFieldDate1(), 2026, 17, 21);
        setDate(midlet.getDateFieldDate2(), 2026, 20, 3);
        press(midlet.getOkCalcDays());
        assertEquals("3", midlet.getTextFieldDays().getString());
        // After the swap the earlier date is second, so the count turns negative.
        press(midlet.getOkSwitch());
        press(midlet.getOkCalcDays());
        assertEquals("-3", midlet.getTextFieldDays().getString());
    }

    @Test
    public void dateAddsTheDaysAndKeepsDate2OnText() throws Exception {
        midlet.getTextFieldDays().setString("30");
        press(midlet.getOkCalcDate());
        // The 30L keeps this in long arithmetic: 2,592,000,000 ms is more than an int can hold.
        long thirtyDays = 30L * 24 * 60 * 60 * 1000;
        Date date2 = new Date(midlet.getDateFieldDate1().getDate().getTime() + thirtyDays);
        assertEquals(date2, midlet.getDateFieldDate2().getDate());

        // Text that is not a number must leave date2 as it was and must not move off the form.
        midlet.getTextFieldDays().setString("Kamis Pon");
        press(midlet.getOkCalcDate());
        assertEquals(date2, midlet.getDateFieldDate2().getDate());
        assertSame(midlet.getForm(), current());

        // Summer time ends between the dates; 20 October at midnight plus 30 days is 19 November.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the date is local midnight.
        calendar.clear();
        calendar.set(2026, Calendar.OCTOBER, 20);
        midlet.getDateFieldDate1().setDate(calendar.getTime());
        midlet.getTextFieldDays().setString("30");
        press(midlet.getOkCalcDate());
        calendar.set(2026, Calendar.NOVEMBER, 19);
        // Because of the summer-time change the real gap is 30 days and one hour. Expecting
        // midnight on 19 November shows that calendar days are added, not 30 times 24 hours.
        assertEquals(calendar.getTime(), midlet.getDateFieldDate2().getDate());
    }

    @Test
    public void neptuGivesTheDayAndPasaranOfDate1() throws Exception {
        // 03:05 on 3 December in Jakarta is still 2 December in GMT, so this checks that the day
        // comes from the local date.
        setDate(midlet.getDateFieldDate1(), 2026, 17, 3);
        press(midlet.getOkNeptu());
        assertEquals("Kamis Pon", midlet.getTextFieldDays().getString());
        // 31 December 1969 12:05 in Jakarta is before the epoch, so getTime() is negative here.
        setDate(midlet.getDateFieldDate1(), 1969, 31, 12);
        press(midlet.getOkNeptu());
        assertEquals("Rabu Pon", midlet.getTextFieldDays().getString());
    }

    @Test
    public void switchDateTradesTheDates() throws Exception {
        setDate(midlet.getDateFieldDate1(), 2026, 1, 12);
        Date date1 = midlet.getDateFieldDate1().getDate();
        Date date2 = midlet.getDateFieldDate2().getDate();
        press(midlet.getOkSwitch());
        assertEquals(date2, midlet.getDateFieldDate1().getDate());
        assertEquals(date1, midlet.getDateFieldDate2().getDate());
    }

    @Test
    public void helpAboutVisitAndBack() throws Exception {
        press(midlet.getHelpCommand());
        waitFor(midlet.getFormHelp());
        press(midlet.getBackHelp());
        waitFor(midlet.getForm());

        final List<String> requests = new ArrayList<String>();
        // The Visit command's request shows up as a message, and this listener records its text.
        Message.addListener((level, title, text, throwable) -> requests.add(text));
        press(midlet.getHelpAbout());
        waitFor(midlet.getFormAbout());
        press(midlet.getOkVisit());
        waitUntil(() -> !requests.isEmpty());
        assertTrue(requests.toString(), requests.get(0).endsWith(" http://www.author.example/"));
        // After the visit the About form must still be the current screen.
        assertSame(midlet.getFormAbout(), current());
        press(midlet.getBackAbout());
        waitFor(midlet.getForm());
    }

    @Test
    public void exitDestroysTheMIDlet() throws Exception {
        press(midlet.getExitCommand());
        // The emulator drops the MIDlet's context once it is destroyed, which is the signal waited
        // for here.
        waitUntil(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }

    @Test
    public void startAfterPauseShowsTheForm() throws Exception {
        press(midlet.getHelpCommand());
        waitFor(midlet.getFormHelp());
        // Help is showing when the MIDlet is paused; restarting must bring back the main form
        // instead.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        waitFor(midlet.getForm());
    }

    @Test
    public void smsSendsTheEditedMessageAndCancelSendsNothing() throws Exception {
        SMSComposer composer = midlet.getSmsComposer();
        press(midlet.getOkSendSMS());
        waitFor(composer);
        // DOWN moves the selection from the phone number to the message, and FIRE opens a TextBox
        // for it.
        host.keyPressed(composer.getKeyCode(Canvas.DOWN));
        host.keyPressed(composer.getKeyCode(Canvas.FIRE));
        waitUntil(() -> current() instanceof TextBox);
        TextBox editor = (TextBox) current();
        assertTrue(editor.getString().startsWith("Hi, my name is ... ."));
        editor.setString("Hi, my name is Budi.");
        // The editor's first command is the composer's OK, which stores the text and returns to
        // the composer.
        press(commandsOf(editor).get(0));
        waitFor(composer);
        // The send goes through the stub Connection, which prints one line with the address and
        // text. The composer then passes the command to datecalc's listener, which returns to the
        // form.
        assertEquals("SMS to sms://+15550100: Hi, my name is Budi.\n", consoleOf(SMSComposer.SEND_COMMAND));
        waitFor(midlet.getForm());

        press(midlet.getOkSendSMS());
        waitFor(composer);
        assertEquals("", consoleOf(midlet.getCancelSMS()));
        waitFor(midlet.getForm());
    }

    /** Sets the field to the given December day of the year, at that hour and 5 minutes, local time. */
    private void setDate(DateField field, int year, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The hour is kept so the tests can pick times whose GMT date differs from the local one.
        calendar.set(year, Calendar.DECEMBER, day, hour, 5);
        field.setDate(calendar.getTime());
    }

    private void press(Command command) {
        host.commandAction(command, current());
    }

    /** Presses the command and returns what it printed on the console. */
    private String consoleOf(Command command) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes the println output land in the buffer before System.out is put back.
        System.setOut(new PrintStream(printed, true));
        try {
            press(command);
        } finally {
            System.setOut(console);
        }
        // Carriage returns are removed so the text matches on systems that end lines with \r\n.
        return printed.toString().replace("\r", "");
    }

    private Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    private void waitFor(Displayable expected) throws InterruptedException {
        waitUntil(() -> current() == expected);
    }

    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 50 times, 100 ms apart, about five seconds in all.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        // Checking once more turns a timeout into an assertion failure.
        assertTrue(condition.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private List<Command> commandsOf(Displayable displayable) throws Exception {
        // Displayable keeps its commands in order, behind a package-private getter.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        // getCommands is package-private, so reflection needs access first; the result is copied
        // into a new list.
        getCommands.setAccessible(true);
        return new ArrayList<Command>((List<Command>) getCommands.invoke(displayable));
    }
}
