/*
 * Shows a modal editor for a date, a time or both, built from numeric text fields and a month
 * popup and seeded from a Calendar copy of the given Date. onShow builds the whole form each time
 * it appears, and onHide removes the items and drops the field references, so validate and
 * getValue must be called only while the form is shown. Tapping a numeric field opens a number-pad
 * modal, and that pad's OK result is written back into the field. The OK and Cancel rows and
 * dismiss are passed on to the form's own command listener. validate checks year, day, minute and
 * hour in that order and stops at the first failure, writing the error under the title and
 * focusing the field.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.SingleStringItem;
import com.jaltalor.soda.client.micro.ui.MicroPopupChoiceGroup;
import com.jaltalor.soda.client.micro.ui.MicroTextField;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.util.Calendar;
import java.util.Date;

public class MicroFormDateTime extends ModalForm implements ItemCommandListener
{

    /**
     * Month lengths indexed by zero-based month; February holds 29 so that leap years pass, and
     * validate lowers it to 28 for common years.
     */
    private static final int DAYS_PER_MONTH[] = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    /**
     * This field and the other input fields below are assigned in onShow and set to null in
     * onHide; a field stays null if its part (date or time) is not captured.
     */
    MicroTextField m_dayField;

    MicroTextField m_hourField;

    MicroTextField m_minuteField;

    MicroPopupChoiceGroup m_monthPopup;

    /**
     * The combined label built in onShow; every validation message is this title, a newline and
     * the error text.
     */
    String m_title;

    SingleStringItem m_validationMessage;

    MicroTextField m_yearField;

    /**
     * These initial commands are replaced by new instances in onShow, so getCmdOk and getCmdCancel
     * return a different object after each showing, and the identity checks in commandAction
     * always see the current ones.
     */
    Command m_cmdEdit = new Command(Locale.get(87), Command.ITEM, 1);

    Command m_cmdOk = new Command(Locale.get(92), Command.OK, 1);

    Command m_cmdCancel = new Command(Locale.get(83), Command.CANCEL, 1);

    /**
     * Both flags are set from captureMode in the constructor; a mode other than 1, 2 or 3 leaves
     * both false, which gives an empty title, no input rows, and a validate that always returns
     * true.
     */
    boolean captureDate = true;

    boolean captureTime = true;

    /**
     * Holds the initial value; getValue writes only the captured fields into it, so everything
     * else (seconds, or the date when only time is captured) keeps its initial value.
     */
    private Calendar m_value;

    public MicroFormDateTime(ClientContext clientContext, String title, Date value, int captureMode)
    {
        super(clientContext, StyleSheet.modalformStyle);
        // Calendar.getInstance uses the default time zone, so the year, month, day, hour and
        // minute shown are read in that zone.
        m_value = Calendar.getInstance();
        m_value.setTime(value);

        // Capture mode: 1 = date, 2 = time, 3 = date and time
        captureDate = (captureMode == 1 || captureMode == 3);
        captureTime = (captureMode == 2 || captureMode == 3);
    }

    @Override
    public void onShow()
    {
        super.onShow();

        // Create commands
        m_cmdEdit = new Command(Locale.get(87), Command.ITEM, 1);
        m_cmdOk = new Command(Locale.get(92), Command.OK, 1);
        m_cmdCancel = new Command(Locale.get(83), Command.CANCEL, 1);

        // The builder collects rows in display order: the message ribbon, the date row, the time
        // row, then the OK and Cancel rows.
        SectionBuilder vsb = SectionBuilder.start(true).addRibbon().removeShadow();

        // The validation message. A form ribbon which reflects any error during validation. Initially it
        // reflects the title of the component
        m_title = "";
        // With both parts captured the title becomes the date text, " / ", then the time text;
        // with only one part it is just that text.
        if (captureDate)
            m_title += Locale.get(132); // Show text for date
        if (captureTime)
        {
            if (m_title.length() > 0)
                m_title += " / ";
            m_title += Locale.get(210); // Show text for time
        }

        // The message item starts out showing only the title, and validate later replaces its text
        // with the title plus an error.
        m_validationMessage = ItemFactory.createSingleStringItem(m_title);
        vsb = vsb.addItem(ItemFactory.createSingleCustomItem(m_validationMessage.getRoot()));

        if (captureDate)
        {
            Container container = new Container(false, StyleSheet.dateeditorcontainerStyle);

            // Label ids 54 and 42 are the same ones used as number-pad titles for year and day, so
            // the labels run year, month, day like the inputs added below.
            container.add(Locale.get(54), StyleSheet.singlestringitemcontentStyle);
            container.add(Locale.get(48), StyleSheet.singlestringitemcontentStyle);
            container.add(Locale.get(42), StyleSheet.singlestringitemcontentStyle);

            // Allocate the text boxes for the date components
            m_yearField = new MicroTextField(null, Integer.toString(m_value.get(Calendar.YEAR)), 0.0, 9999.0, 0, StyleSheet.numberfielditemdatepartStyle);
            // A tap issues m_cmdEdit to this form, and commandAction uses the item's identity to
            // open the matching number pad.
            m_yearField.setDefaultTapCommand(m_cmdEdit);
            m_yearField.setItemCommandListener(this);
            container.add(m_yearField);

            m_monthPopup = new MicroPopupChoiceGroup(null);

            for (int i = 1; i <= 12; i++)
                m_monthPopup.append(MicroUtils.getMonth(i), null, StyleSheet.popupchoiceitemStyle);

            // Calendar.MONTH is zero-based and the popup entries are appended for months 1 to 12
            // in order, so the indexes match: March is MONTH 2 and the third entry.
            m_monthPopup.setSelectedIndex(m_value.get(Calendar.MONTH), true);
            container.add(m_monthPopup);

            // The field accepts 1 to 31 for every month; the limit for the chosen month and year
            // is applied only in validate.
            m_dayField = new MicroTextField(null, Integer.toString(m_value.get(Calendar.DATE)), 1.0, 31.0, 0, StyleSheet.numberfielditemdatepartStyle);
            m_dayField.setItemCommandListener(this);
            m_dayField.setDefaultTapCommand(m_cmdEdit);

            container.add(m_dayField);

            vsb.addItem(ItemFactory.createSingleCustomItem(container));
        }

        if (captureTime)
        {
            Container container = new Container(false, StyleSheet.timeeditorcontainerStyle);

            container.add(Locale.get(44), StyleSheet.singlestringitemcontentStyle);
            // The empty label sits in the position of the " : " separator added later, so the
            // three labels line up with hour, separator and minute.
            container.add("");
            container.add(Locale.get(46), StyleSheet.singlestringitemcontentStyle);

            // HOUR_OF_DAY gives the 24-hour value, matching the 0 to 23 range of the field and its
            // pad.
            m_hourField = new MicroTextField(null, Integer.toString(m_value.get(Calendar.HOUR_OF_DAY)), 0.0, 23.0, 0, StyleSheet.numberfielditemtimepartStyle);
            m_hourField.setItemCommandListener(this);
            m_hourField.setDefaultTapCommand(m_cmdEdit);

            container.add(m_hourField);
            container.add(" : ", StyleSheet.singlestringitemcontentStyle);

            m_minuteField = new MicroTextField(null, Integer.toString(m_value.get(Calendar.MINUTE)), 0.0, 59.0, 0, StyleSheet.numberfielditemtimepartStyle);
            m_minuteField.setDefaultTapCommand(m_cmdEdit);
            m_minuteField.setItemCommandListener(this);
            container.add(m_minuteField);

            vsb.addItem(ItemFactory.createSingleCustomItem(container));
        }

        // Both rows register this form as the handler of their commands; since neither command is
        // m_cmdEdit, commandAction passes them on to the form's listener.
        appendCenter(vsb
                .addItem(SectionItemBuilder.start().addLeftSeparator()
                        .addCommand(m_cmdOk, this)
                        .addLeftItem(ItemFactory.createSingleImageItemCenter("icon_ok"))
                        .addCenterItem(ItemFactory.createSingleStringItem(Locale.get(92))).build())
                .addItem(SectionItemBuilder.start().addLeftSeparator()
                        .addCommand(m_cmdCancel, this)
                        .addLeftItem(ItemFactory.createSingleImageItemCenter("icon_delete"))
                        .addCenterItem(ItemFactory.createSingleStringItem(Locale.get(83))).build()).build());
    }

    @Override
    public void onHide()
    {
        // After this the input fields are null, so validate and getValue must not run until onShow
        // has built the form again.
        deleteAll();
        m_dayField = null;
        m_hourField = null;
        m_minuteField = null;
        m_monthPopup = null;
        m_yearField = null;
    }

    @Override
    public void commandAction(Command c, Item item)
    {
        // Only m_cmdEdit is handled here; every other command, including OK and Cancel, goes to
        // the listener registered on this form, with the form itself as the displayable.
        if (c == m_cmdEdit) {
            // Open a number pad for the edited field
            if (item == m_dayField && c == m_cmdEdit) {
                // The pad opens with the field's current text and the same range as the field; its
                // listener copies the text back only for the pad's OK command and closes the pad
                // for any command.
                MicroFormNumberPad numberPad = new MicroFormNumberPad(getClientContext(), Locale.get(42), m_dayField.getString(), 1.0, 31.0, 0);

                showModal(numberPad, new CommandListener() {

                    @Override
                    public void commandAction(Command c, Displayable d)
                    {
                        MicroFormNumberPad numPad = (MicroFormNumberPad)d;
                        if (c == numPad.getCmdOk())
                            m_dayField.setString(numPad.getText());

                        hideModal();
                    }
                });
            } else if (item == m_yearField && c == m_cmdEdit)
            {
                MicroFormNumberPad numberPad = new MicroFormNumberPad(getClientContext(), Locale.get(54), m_yearField.getString(), 0.0, 9999.0, 0);

                showModal(numberPad, new CommandListener() {

                    @Override
                    public void commandAction(Command c, Displayable d)
                    {
                        MicroFormNumberPad numPad = (MicroFormNumberPad)d;
                        if (c == numPad.getCmdOk())
                            m_yearField.setString(numPad.getText());

                        hideModal();
                    }
                });
            } else if (item == m_hourField && c == m_cmdEdit) {
                // The hour and minute pads use 0 to 23 and 0 to 59, the same limits that validate
                // enforces.
                MicroFormNumberPad numberPad = new MicroFormNumberPad(getClientContext(), Locale.get(44), m_hourField.getString(), 0.0, 23.0, 0);

                showModal(numberPad, new CommandListener() {

                    @Override
                    public void commandAction(Command c, Displayable d)
                    {
                        MicroFormNumberPad numPad = (MicroFormNumberPad)d;
                        if (c == numPad.getCmdOk())
                            m_hourField.setString(numPad.getText());

                        hideModal();
                    }
                });
            } else if (item == m_minuteField && c == m_cmdEdit) {
                MicroFormNumberPad numberPad = new MicroFormNumberPad(getClientContext(), Locale.get(46), m_minuteField.getString(), 0.0, 59.0, 0);

                showModal(numberPad, new CommandListener() {

                    @Override
                    public void commandAction(Command c, Displayable d)
                    {
                        MicroFormNumberPad numPad = (MicroFormNumberPad)d;
                        if (c == numPad.getCmdOk())
                            m_minuteField.setString(numPad.getText());

                        hideModal();
                    }
                });
            }
        } else {
            // Forward the command to dialog listener
            UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(c, this);
        }

    }

    @Override
    public void enableNavigation()
    {
    }

    @Override
    public void disableNavigation()
    {
    }

    @Override
    public void dismiss()
    {
        // Dismissing reports the current Cancel command to the listener, the same as tapping the
        // Cancel row.
        UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(m_cmdCancel, this);
    }

    /**
     * Returns true only if every captured field is non-empty and in range; on the first failure it
     * sets the message, moves focus to that field and returns false without checking the rest.
     */
    public boolean validate()
    {
        if (captureDate)
        {
            if (MicroUtils.EmptyString(m_yearField.getString()))
            {
                // Validate year
                m_validationMessage.setText(m_title + "\n" + Locale.get(53));
                // Give it focus
                UiAccess.focus(this, m_yearField);
                return false;

            }
            else
            {
                // Parsed here for the range check and again below for the leap-year test; both
                // parses read the same text.
                int y = Integer.parseInt(m_yearField.getString());

                if (y < 0 || y > 9999)
                {
                    m_validationMessage.setText(m_title + "\n" + Locale.get(53));
                    UiAccess.focus(this, m_yearField);
                    return false;
                }
            }

            // Days
            int m = m_monthPopup.getSelectedIndex();
            // The month index is zero-based, matching both the popup order and Calendar.MONTH, so
            // index 1 reads 29 for February; outside leap years the limit drops to 28.
            int maxDay = DAYS_PER_MONTH[m];
            // Without this check, February would accept day 29 in every year.
            int yr = Integer.parseInt(m_yearField.getString());
            // Gregorian leap rule: 2024 and 2000 keep 29 days, while 2023 and 1900 (divisible by
            // 100 but not 400) drop to 28, so day 29 fails in those years.
            if (m == 1 && !((yr % 4 == 0 && yr % 100 != 0) || yr % 400 == 0))
                maxDay = 28;
            String maxDate = Integer.toString(maxDay);
            // The limit for the chosen month is passed into the message text, so an empty or
            // out-of-range day shows, for example, 30 for April.
            if (MicroUtils.EmptyString(m_dayField.getString()))
            {
                m_validationMessage.setText(m_title + "\n" + Locale.get(1, maxDate));
                UiAccess.focus(this, m_dayField);
                return false;
            }
            else
            {
                int d = Integer.parseInt(m_dayField.getString());
                if (d < 1 || d > maxDay)
                {

                    m_validationMessage.setText(m_title + "\n" + Locale.get(1, maxDate));
                    UiAccess.focus(this, m_dayField);
                    return false;
                }
            }
        }

        // Minute is checked before hour, so when both are invalid the minute field gets the focus
        // and message first.
        if (captureTime)
        {
            // Minute
            if (MicroUtils.EmptyString(m_minuteField.getString()))
            {
                m_validationMessage.setText(m_title + "\n" + Locale.get(52));
                UiAccess.focus(this, m_minuteField);
                return false;
            }
            else
            {
                int mnt = Integer.parseInt(m_minuteField.getString());
                if (mnt < 0 || mnt > 59)
                {
                    m_validationMessage.setText(m_title + "\n" + Locale.get(52));
                    UiAccess.focus(this, m_minuteField);
                    return false;
                }
            }

            if (MicroUtils.EmptyString(m_hourField.getString()))
            {
                m_validationMessage.setText(m_title + "\n" + Locale.get(51));
                UiAccess.focus(this, m_hourField);
                return false;
            }
            else
            {
                int h = Integer.parseInt(m_hourField.getString());

                if (h < 0 || h > 23)
                {
                    m_validationMessage.setText(m_title + "\n" + Locale.get(51));
                    UiAccess.focus(this, m_hourField);
                    return false;
                }
            }
        }
        return true;
    }

    public Date getValue()
    {
        if (captureDate)
        {
            // Calendar is lenient by default, so an out-of-range day would roll over, turning 31
            // April into 1 May; once validate has returned true, the day already fits the month.
            m_value.set(Calendar.YEAR, Integer.parseInt(m_yearField.getString()));
            m_value.set(Calendar.MONTH, m_monthPopup.getSelectedIndex());
            m_value.set(Calendar.DATE, Integer.parseInt(m_dayField.getString()));
        }

        if (captureTime)
        {
            m_value.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m_hourField.getString()));
            m_value.set(Calendar.MINUTE, Integer.parseInt(m_minuteField.getString()));
        }

        // getTime recomputes the instant from the fields just set, in the Calendar's time zone.
        return m_value.getTime();
    }

    /**
     * Reflects the command created by the latest onShow, so callers should compare against it only
     * after the form has been shown.
     */
    public Command getCmdOk()
    {
        return m_cmdOk;
    }

    public Command getCmdCancel()
    {
        return m_cmdCancel;
    }
}
