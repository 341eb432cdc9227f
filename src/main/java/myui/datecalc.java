package myui;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.netbeans.microedition.lcdui.wma.SMSComposer;

/**
 * A default MIDP application with a basic UI.
 */
public class datecalc extends MIDlet implements CommandListener {

    private boolean midletPaused = false;

    private Command exitCommand;
    private Command okCalcDate;
    private Command okCalcDays;
    private Command helpCommand;
    private Command okSendSMS;
    private Command helpAbout;
    private Command backAbout;
    private Command backHelp;
    private Command cancelSMS;
    private Command okSwitch;
    private Command okNeptu;
    private Command okVisit;
    private Form form;
    private DateField dateFieldDate1;
    private TextField textFieldDays;
    private DateField dateFieldDate2;
    private SMSComposer smsComposer;
    private Form formHelp;
    private StringItem stringItem;
    private Form formAbout;
    private StringItem stringItem1;

    /**
     * Creates a new instance of datecalc
     */
    public datecalc() {
    }

    /**
     * Initilizes the application. It is called only once when the MIDlet is started. The method is called before the <code>startMIDlet</code> method.
     */
    private void initialize() {
    }

    /**
     * Performs an action assigned to the Mobile Device - MIDlet Started point.
     */
    public void startMIDlet() {
        switchDisplayable(null, getForm());
    }

    /**
     * Performs an action assigned to the Mobile Device - MIDlet Resumed point.
     */
    public void resumeMIDlet() {
        // Resuming always returns to the main form, even if Help, About or the SMS screen was
        // showing when the MIDlet was paused.
        switchDisplayable(null, getForm());
    }

    /**
     * Switches a current displayable in a display. The <code>display</code> instance is taken from 
     * <code>getDisplay</code> method. This method is used by all actions in the
     * design for switching displayable.
     * @param alert
     *            the Alert which is temporarily set to the display; if 
     *            <code>null</code>, then <code>nextDisplayable</code> 
     *            is set immediately
     * @param nextDisplayable
     *                   the Displayable to be set
     */
    public void switchDisplayable(Alert alert, 
                                  Displayable nextDisplayable) {
        // Display.getDisplay returns the single Display bound to this MIDlet, so it is not cached
        // here.
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * Called by a system to indicated that a command has been invoked on a particular displayable.
     * @param command
     *            the Command that was invoked
     * @param displayable
     *            the Displayable where the command was invoked
     */
    public void commandAction(final Command command, 
                              final Displayable displayable) {

        // Dispatch compares references. This works because each lazy getter creates its Command
        // once and then returns that same instance. backAbout and backHelp are separate instances,
        // so each is only matched on its own form.
        if (displayable == form) {
            if (command == exitCommand) {
                exitMIDlet();
            } else if (command == helpAbout) {
                switchDisplayable(null, getFormAbout());
            } else if (command == helpCommand) {
                switchDisplayable(null, getFormHelp());
            } else if (command == okCalcDate) {
                calcSecondDate();
            } else if (command == okCalcDays) {
                calcDays();
            } else if (command == okNeptu) {
                calcNeptu();
            } else if (command == okSendSMS) {
                switchDisplayable(null, getSmsComposer());
            }
            else if (command == okSwitch) {
                switchDate();
            }
        } else if (displayable == formAbout) {
            if (command == backAbout) {
                switchDisplayable(null, getForm());
            } else if (command == okVisit) {
                gotoAuthorURL();
            }
        } else if (displayable == formHelp) {
            if (command == backHelp) {
                switchDisplayable(null, getForm());
            }
        } else if (displayable == smsComposer) {
            // Both sending and cancelling return to the main form.
            if (command == SMSComposer.SEND_COMMAND) {
                switchDisplayable(null, getForm());
            } else if (command == cancelSMS) {
                switchDisplayable(null, getForm());
            }
        }
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of form component.
     * @return the initialized component instance
     */
    public Form getForm() {
        if (form == null) {
            // The item order, Date #1, days and Date #2, matches the way the calculations read
            // them: first date, offset, second date.
            form = new Form("Date Calculator", new Item[] { getDateFieldDate1(), getTextFieldDays(), getDateFieldDate2() });
            form.addCommand(getExitCommand());
            form.addCommand(getOkCalcDays());
            form.addCommand(getOkCalcDate());
            form.addCommand(getOkNeptu());
            form.addCommand(getOkSwitch());
            form.addCommand(getOkSendSMS());
            form.addCommand(getHelpCommand());
            form.addCommand(getHelpAbout());
            // Every form and the SMS composer route their commands to this one listener, which is
            // why commandAction first checks which displayable the command came from.
            form.setCommandListener(this);
        }
        return form;
    }

    /**
     * Returns an initiliazed instance of dateFieldDate1 component.
     * @return the initialized component instance
     */
    public DateField getDateFieldDate1() {
        if (dateFieldDate1 == null) {
            dateFieldDate1 = new DateField("Date #1", DateField.DATE);
            // Both date fields start at the current time, so "Days" gives 0 until one of them is
            // changed.
            dateFieldDate1.setDate(new Date(System.currentTimeMillis()));
        }
        return dateFieldDate1;
    }

    /**
     * Returns an initiliazed instance of textFieldDays component.
     * @return the initialized component instance
     */
    public TextField getTextFieldDays() {
        if (textFieldDays == null) {
            // ANY rather than a numeric constraint, because calcNeptu writes words into this same
            // field.
            textFieldDays = new TextField("Day(s)", "0", 32, TextField.ANY);
        }
        return textFieldDays;
    }

    /**
     * Returns an initiliazed instance of dateFieldDate2 component.
     * @return the initialized component instance
     */
    public DateField getDateFieldDate2() {
        if (dateFieldDate2 == null) {
            dateFieldDate2 = new DateField("Date #2", DateField.DATE);
            dateFieldDate2.setDate(new Date(System.currentTimeMillis()));
        }
        return dateFieldDate2;
    }

    /**
     * Returns an initiliazed instance of okCalcDays component.
     * @return the initialized component instance
     */
    public Command getOkCalcDays() {
        if (okCalcDays == null) {
            okCalcDays = new Command("Days", "Calculate days", Command.SCREEN, 0);
        }
        return okCalcDays;
    }

    /**
     * Returns an initiliazed instance of okCalcDate component.
     * @return the initialized component instance
     */
    public Command getOkCalcDate() {
        if (okCalcDate == null) {
            okCalcDate = new Command("Date", "Calculate second date", Command.SCREEN, 0);
        }
        return okCalcDate;
    }

    /**
     * Returns an initiliazed instance of helpCommand component.
     * @return the initialized component instance
     */
    public Command getHelpCommand() {
        if (helpCommand == null) {
            helpCommand = new Command("Help", Command.HELP, 0);
        }
        return helpCommand;
    }

    /**
     * Returns an initiliazed instance of okSendSMS component.
     * @return the initialized component instance
     */
    public Command getOkSendSMS() {
        if (okSendSMS == null) {
            okSendSMS = new Command("SMS", "Send SMS to Author", Command.SCREEN, 0);
        }
        return okSendSMS;
    }

    /**
     * Returns an initiliazed instance of helpAbout component.
     * @return the initialized component instance
     */
    public Command getHelpAbout() {
        if (helpAbout == null) {
            helpAbout = new Command("About", Command.HELP, 0);
        }
        return helpAbout;
    }

    /**
     * Returns an initiliazed instance of smsComposer component.
     * @return the initialized component instance
     */
    public SMSComposer getSmsComposer() {
        if (smsComposer == null) {
            smsComposer = new SMSComposer(getDisplay());
            smsComposer.setTitle("smsComposer");
            smsComposer.addCommand(SMSComposer.SEND_COMMAND);
            smsComposer.addCommand(getCancelSMS());
            smsComposer.setCommandListener(this);
            smsComposer.setBGColor(0xFFCCCCCC);
            smsComposer.setFGColor(0xFF000000);
            smsComposer.setPhoneNumber("+15550100");
            smsComposer.setMessage("Hi, my name is ... . I do really like this datecalc.\nMy comment or suggestion is ... .");
            smsComposer.setPhoneNumberLabel("Phone:");
            smsComposer.setMessageLabel("Message:");
        }
        return smsComposer;
    }

    /**
     * Returns an initiliazed instance of formHelp component.
     * @return the initialized component instance
     */
    public Form getFormHelp() {
        if (formHelp == null) {
            formHelp = new Form("Help", new Item[] { getStringItem() });
            formHelp.addCommand(getBackHelp());
            formHelp.setCommandListener(this);
        }
        return formHelp;
    }

    /**
     * Returns an initiliazed instance of stringItem component.
     * @return the initialized component instance
     */
    public StringItem getStringItem() {
        if (stringItem == null) {
            stringItem = new StringItem("Help", "This is a free software to calculate simple date operation.\n- Use \"Days\" to calculate the days between the dates\n- Use \"Date\" to calculate the second date, by adding the first date with the days\n- Use \"Neptu\" to calculate the neptu\n- Use SendSMS to send the author any message");
        }
        return stringItem;
    }

    /**
     * Returns an initiliazed instance of backAbout component.
     * @return the initialized component instance
     */
    public Command getBackAbout() {
        if (backAbout == null) {
            backAbout = new Command("Back", Command.BACK, 0);
        }
        return backAbout;
    }

    /**
     * Returns an initiliazed instance of backHelp component.
     * @return the initialized component instance
     */
    public Command getBackHelp() {
        if (backHelp == null) {
            backHelp = new Command("Back", Command.BACK, 0);
        }
        return backHelp;
    }

    /**
     * Returns an initiliazed instance of formAbout component.
     * @return the initialized component instance
     */
    public Form getFormAbout() {
        if (formAbout == null) {
            formAbout = new Form("About", new Item[] { getStringItem1() });
            formAbout.addCommand(getBackAbout());
            formAbout.addCommand(getOkVisit());
            formAbout.setCommandListener(this);
        }
        return formAbout;
    }

    /**
     * Returns an initiliazed instance of stringItem1 component.
     * @return the initialized component instance
     */
    public StringItem getStringItem1() {
        if (stringItem1 == null) {
            stringItem1 = new StringItem("About", "This is a free software created by John Doe using NetBean IDE. Visit the author site: www.author.example Or email at: contact@author.example");
        }
        return stringItem1;
    }

    /**
     * Returns an initiliazed instance of cancelSMS component.
     * @return the initialized component instance
     */
    public Command getCancelSMS() {
        if (cancelSMS == null) {
            cancelSMS = new Command("Cancel", Command.CANCEL, 0);
        }
        return cancelSMS;
    }

    /**
     * Returns an initiliazed instance of okSwitch component.
     * @return the initialized component instance
     */
    public Command getOkSwitch() {
        if (okSwitch == null) {
            okSwitch = new Command("Switch Date", "Switch Date #1 <-> Date #2", Command.SCREEN, 0);
        }
        return okSwitch;
    }

    /**
     * Returns an initiliazed instance of okNeptu component.
     * @return the initialized component instance
     */
    public Command getOkNeptu() {
        if (okNeptu == null) {
            okNeptu = new Command("Neptu", "Calculate Neptu", Command.SCREEN, 0);
        }
        return okNeptu;
    }

    /**
     * Returns an initiliazed instance of okVisit component.
     * @return the initialized component instance
     */
    public Command getOkVisit() {
        if (okVisit == null) {
            okVisit = new Command("Visit", "Visit Author URL", Command.SCREEN, 0);
        }
        return okVisit;
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // Clears the current screen before destroyApp and notifyDestroyed. destroyApp releases
        // nothing, so exiting does no further cleanup.
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already
     * started and initialize/starts or resumes the MIDlet.
     */
    public void startApp() {
        // startApp runs both on first launch and after every pause. The flag makes sure initialize
        // and startMIDlet run only on the first launch.
        if (midletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        // Cleared so that a later pause and resume is told apart from the first start.
        midletPaused = false;
    }

    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        // Only records the pause. Nothing is released, so resume can reuse every lazily built
        // screen.
        midletPaused = true;
    }

    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * Replaces the days field with the whole-day difference Date #2 minus Date #1.
     */
    public void calcDays() {
        // Counts the local dates that the fields show, whatever their time of day. If Date #2 is
        // earlier than Date #1, the result is negative.
        long lDays = dayNumber(dateFieldDate2) - dayNumber(dateFieldDate1);
        textFieldDays.setString(Long.toString(lDays));
    }

    /**
     * Sets Date #2 to Date #1 plus the whole number of days typed in the days field.
     */
    public void calcSecondDate() {
        long lDays;
        try {
            lDays = Long.parseLong(textFieldDays.getString());
        } catch (NumberFormatException e) {
            // Text that is not a whole number, such as the word pair that calcNeptu leaves in the
            // field, leaves Date #2 as it is.
            return;
        }
        // Days are added to the local date that Date #1 shows, and its time of day is kept, so a
        // change to or from summer time between the dates does not move Date #2 to a neighbouring
        // day. Negative days move Date #2 before Date #1.
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.setTime(new Date((dayNumber(dateFieldDate1) + lDays)*24*60*60*1000));
        Calendar local = Calendar.getInstance();
        local.setTime(dateFieldDate1.getDate());
        local.set(Calendar.YEAR, gmt.get(Calendar.YEAR));
        local.set(Calendar.MONTH, gmt.get(Calendar.MONTH));
        local.set(Calendar.DAY_OF_MONTH, gmt.get(Calendar.DAY_OF_MONTH));
        dateFieldDate2.setDate(local.getTime());
    }

    /**
     * The lengths 7 and 5 must match the divisors used in calcNeptu, or the computed index can
     * fall outside the array.
     */
    String[] sAHari = {"Kamis","Jumat","Sabtu","Minggu","Senin","Selasa","Rabu"};
    String[] sANeptu = {"Wage","Keliwon","Legi","Pahing","Pon"};
    /**
     * Writes "<hari> <neptu>" into the days field, which replaces any number the user typed there.
     */
    public void calcNeptu() {
        // Day 0, Thursday 1 January 1970, is "Kamis" "Wage", the first entry of both arrays.
        long lDays = dayNumber(dateFieldDate1);
        // keep the indexes non-negative for dates before 1970
        long lHari = ((lDays % 7) + 7) % 7;
        long lNeptu = ((lDays % 5) + 5) % 5;
        // The remainder is already in 0..6 (or 0..4 for the next line), so this conversion to int
        // cannot overflow. For example, lDays = 10 gives index 3, "Minggu", and index 0, "Wage".
        // lDays = -1 gives index 6, "Rabu", and index 4, "Pon".
        String sHari = sAHari[(int) lHari];
        String sNeptu = sANeptu[(int) lNeptu];
        textFieldDays.setString(sHari + " " + sNeptu);
    }

    /**
     * Returns the number of the local date that the field shows, counted in days from Thursday
     * 1 January 1970; earlier dates give negative numbers.
     */
    private long dayNumber(DateField dateField) {
        Calendar local = Calendar.getInstance();
        local.setTime(dateField.getDate());
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.setTime(new Date(0));
        gmt.set(Calendar.YEAR, local.get(Calendar.YEAR));
        gmt.set(Calendar.MONTH, local.get(Calendar.MONTH));
        gmt.set(Calendar.DAY_OF_MONTH, local.get(Calendar.DAY_OF_MONTH));
        // Midnight GMT of that date is a whole number of days from the epoch.
        return gmt.getTime().getTime() / 24 / 60 / 60 / 1000;
    }

    public void switchDate() {
        // Date #1 is held first because the next line overwrites it.
        Date dDate = dateFieldDate1.getDate();
        dateFieldDate1.setDate(dateFieldDate2.getDate());
        dateFieldDate2.setDate(dDate);
    }

    public void gotoAuthorURL() {
        try {
            // Any failure to open the link is ignored, and the form stays on the About screen.
            platformRequest("http://www.author.example/");} catch (Exception e) { } 
    }

}
