/*
 * Stand-in for the SMSComposer screen of NetBeans' MIDP components library, which no package
 * registry serves. Written from datecalc's calls alone: a Canvas that shows a phone number and a
 * message, lets the user edit both, and sends the message as a WMA text message on SEND_COMMAND.
 */
package org.netbeans.microedition.lcdui.wma;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * A screen that composes a text message and sends it.
 */
public class SMSComposer extends Canvas implements CommandListener {

    /**
     * Sends the message; the listener set by setCommandListener gets it once the message is sent.
     */
    public static final Command SEND_COMMAND = new Command("Send", Command.OK, 1);

    private static final int PHONE = 0;
    private static final int MESSAGE = 1;
    private static final int MARGIN = 2;
    // The length of one text message.
    private static final int MAX_LENGTH = 160;

    private final Display display;
    private final String[] labels = {"Phone number:", "Message:"};
    private final String[] values = {"", ""};
    private int selected = PHONE;
    private int bgColor = 0xFFFFFFFF;
    private int fgColor = 0xFF000000;
    private CommandListener listener;
    private TextBox editor;
    private final Command okEdit = new Command("OK", Command.OK, 1);
    private final Command backEdit = new Command("Back", Command.BACK, 1);

    /**
     * Creates a composer that shows its editors and alerts on the given display.
     */
    public SMSComposer(Display display) {
        this.display = display;
        // The composer handles every command first and hands them on to the listener.
        super.setCommandListener(this);
    }

    public void setPhoneNumber(String phoneNumber) {
        values[PHONE] = phoneNumber;
        repaint();
    }

    public void setMessage(String message) {
        values[MESSAGE] = message;
        repaint();
    }

    public void setPhoneNumberLabel(String label) {
        labels[PHONE] = label;
        repaint();
    }

    public void setMessageLabel(String label) {
        labels[MESSAGE] = label;
        repaint();
    }

    /**
     * @param color the background colour as 0xAARRGGBB; the alpha byte is ignored
     */
    public void setBGColor(int color) {
        bgColor = color;
        repaint();
    }

    /**
     * @param color the text colour as 0xAARRGGBB; the alpha byte is ignored
     */
    public void setFGColor(int color) {
        fgColor = color;
        repaint();
    }

    public void setCommandListener(CommandListener listener) {
        this.listener = listener;
    }

    protected void paint(Graphics g) {
        g.setColor(bgColor & 0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(fgColor & 0xFFFFFF);
        Font font = g.getFont();
        int y = MARGIN;
        for (int field = PHONE; field <= MESSAGE; field++) {
            g.drawString(labels[field], MARGIN, y, Graphics.TOP | Graphics.LEFT);
            y += font.getHeight();
            int top = y;
            y = Math.max(drawWrapped(g, font, values[field], y), top + font.getHeight());
            if (field == selected) {
                g.drawRect(0, top - 1, getWidth() - 1, y - top + 1);
            }
            y += MARGIN * 2;
        }
    }

    /**
     * Draws the text in lines that fit the screen's width, breaking at spaces where it can and
     * at each new line, and returns the y below the last line.
     */
    private int drawWrapped(Graphics g, Font font, String text, int y) {
        int width = getWidth() - MARGIN * 2;
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastSpace = -1;
            while (end < text.length() && text.charAt(end) != '\n'
                    && font.substringWidth(text, start, end - start + 1) <= width) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end < text.length() && text.charAt(end) != '\n') {
                // The line is full: break after the last space, or inside a word too long for it.
                end = lastSpace > start ? lastSpace : Math.max(end, start + 1);
            }
            g.drawSubstring(text, start, end - start, MARGIN, y, Graphics.TOP | Graphics.LEFT);
            y += font.getHeight();
            boolean breakChar = end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\n');
            start = breakChar ? end + 1 : end;
        }
        return y;
    }

    /**
     * Up and down select the other field; fire opens an editor for the selected one.
     */
    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == UP || action == DOWN) {
            selected = selected == PHONE ? MESSAGE : PHONE;
            repaint();
        } else if (action == FIRE) {
            int constraints = selected == PHONE ? TextField.PHONENUMBER : TextField.ANY;
            editor = new TextBox(labels[selected], values[selected], MAX_LENGTH, constraints);
            editor.addCommand(okEdit);
            editor.addCommand(backEdit);
            editor.setCommandListener(this);
            display.setCurrent(editor);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (displayable == editor) {
            if (command == okEdit) {
                values[selected] = editor.getString();
            }
            editor = null;
            display.setCurrent(this);
            return;
        }
        if (command == SEND_COMMAND) {
            try {
                send();
            } catch (Exception e) {
                display.setCurrent(new Alert("SMS not sent", e.toString(), null, AlertType.ERROR), this);
                return;
            }
        }
        if (listener != null) {
            listener.commandAction(command, this);
        }
    }

    private void send() throws IOException {
        MessageConnection connection = (MessageConnection) Connector.open("sms://" + values[PHONE]);
        try {
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(values[MESSAGE]);
            connection.send(message);
        } finally {
            connection.close();
        }
    }
}
