/*
 * Holds a task filter as boolean flags (seven state flags, nine type flags, plus invite_pending
 * and archived) and moves it between three forms. Integer code arrays go to and from the flags
 * through getTaskStates/setTaskStates and getTaskTypes/setTaskTypes, and each setter clears its
 * group before applying codes. The XML form is one empty TASKQUERY element whose attributes carry
 * only the flags that are true; parse overwrites all sixteen state and type flags from it. The
 * binary form is a length-prefixed block of 21 booleans. deserialize reads it tolerantly, skipping
 * bytes beyond 21 and accepting blocks that lack the final flag.
 */
package com.jaltalor.soda.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TaskQuery implements XmlSerializable, BinarySerializable
{
    /**
     * Element name that parse requires and serialize writes; several of the lowercase constants
     * below name its attributes.
     */
    public static final String TASK_QUERY = "TASKQUERY";
    public static final String TASK_QUERY_live = "live";
    public static final String TASK_QUERY_active = "active";
    public static final String TASK_QUERY_future = "future";
    public static final String TASK_QUERY_past = "past";
    public static final String TASK_QUERY_declined = "declined";
    public static final String TASK_QUERY_pending = "pending";
    public static final String TASK_QUERY_expired = "expired";
    public static final String TASK_QUERY_invite_accepted = "invite_accepted";
    public static final String TASK_QUERY_invite_overquota = "invite_overquota";
    public static final String TASK_QUERY_cancelled = "cancelled";
    public static final String TASK_QUERY_task_overquota = "task_overquota";
    public static final String TASK_QUERY_disabled = "disabled";
    public static final String TASK_QUERY_manage = "manage";
    public static final String TASK_QUERY_design = "design";
    public static final String TASK_QUERY_data_manage = "data_manage";
    public static final String TASK_QUERY_data_view = "data_view";
    public static final String TASK_QUERY_translate = "translate";
    public static final String TASK_QUERY_interview = "interview";
    public static final String TASK_QUERY_respond = "respond";
    public static final String TASK_QUERY_test = "test";
    public static final String TASK_QUERY_backcheck = "backcheck";
    /**
     * Byte count of the binary block serialize writes: 7 state flags, 5 filler bytes and 9 type
     * flags. deserialize reads at most this many and skips any excess.
     */
    private static final int BINARY_FIELDS_LENGTH = 21;
    public static final int[] ACTIVE_TASKS =
            {
                    2, 0, 3,
                    1, 4,
                    7
            };
    /**
     * The state flags (the first seven) and the type flags (manage through backcheck) form the
     * query. invite_pending is set only by deserialize and archived only by setArchived, and
     * neither appears in the XML form.
     */
    private boolean task_live = false,
            task_active = false,
            task_future = false,
            task_past = false,
            task_disabled = false,
            task_cancelled = false,
            task_overquota = false,
            invite_pending = false,
            manage = false,
            design = false,
            dataManage = false,
            dataView = false,
            translate = false,
            interview = false,
            respond = false,
            test = false,
            backcheck = false,
            archived = false;

    public TaskQuery()
    {
    }

    /**
     * Sets only the first four state flags; disabled, cancelled, overquota and all type flags stay
     * false.
     */
    public TaskQuery(boolean live, boolean active, boolean future, boolean past)
    {
        this.task_live = live;
        this.task_active = active;
        this.task_future = future;
        this.task_past = past;
    }


    /**
     * Selects all nine type flags and no state flags, so getTaskTypes returns nine codes and
     * getTaskStates returns an empty array.
     */
    public static TaskQuery allTasksQuery()
    {
        TaskQuery query = new TaskQuery();
        query.manage = query.design = query.translate = query.interview = query.respond = query.test = query.backcheck = query.dataManage = query.dataView = true;
        return query;
    }

    /**
     * True only when every one of the seven state flags is set; hasAcceptedStates below is the
     * any-of form.
     */
    public boolean allAcceptedStates()
    {
        return task_live && task_active && task_future && task_past && task_disabled&&task_cancelled&&task_overquota;
    }

    /**
     * True when at least one state flag is set, which is exactly when getTaskStates returns a
     * non-empty array.
     */
    public boolean hasAcceptedStates()
    {
        return task_live || task_active || task_future || task_past || task_disabled||task_cancelled||task_overquota;
    }

    public boolean isArchived()
    {
        return archived;
    }

    public void setArchived(boolean archived)
    {
        this.archived = archived;
    }

    public boolean isTaskLive()
    {
        return task_live;
    }

    public void setTaskLive(boolean task_live)
    {
        this.task_live = task_live;
    }

    public boolean isTaskActive()
    {
        return task_active;
    }

    public void setTaskActive(boolean task_active)
    {
        this.task_active = task_active;
    }

    public boolean isTaskFuture()
    {
        return task_future;
    }

    public void setTaskFuture(boolean task_future)
    {
        this.task_future = task_future;
    }

    public boolean isTaskPast()
    {
        return task_past;
    }

    public void setTaskPast(boolean task_past)
    {
        this.task_past = task_past;
    }

    public boolean isTaskCancelled()
    {
        return task_cancelled;
    }

    public void setTaskCancelled(boolean task_cancelled)
    {
        this.task_cancelled = task_cancelled;
    }

    public boolean isTaskOverQuota()
    {
        return task_overquota;
    }

    public void setTaskOverQuota(boolean task_overquota)
    {
        this.task_overquota = task_overquota;
    }

    public boolean isTaskDisabled()
    {
        return task_disabled;
    }

    public void setTaskDisabled(boolean task_disabled)
    {
        this.task_disabled = task_disabled;
    }

    /**
     * Maps each set state flag to its code in fixed order, live=1 through overquota=7. For
     * example, live and past set gives {1, 4}, and no flags set gives a zero-length array.
     */
    public int[] getTaskStates()
    {
        int index = 0;
        // Seven slots fit the case where every state flag is set; the result is then trimmed to
        // the count found.
        int[] temp = new int[7];

        if (task_live)
            temp[index++] = 1;

        if (task_active)
            temp[index++] = 2;

        if (task_future)
            temp[index++] = 3;

        if (task_past)
            temp[index++] = 4;

        if (task_disabled)
            temp[index++] = 5;

        if (task_cancelled)
            temp[index++] = 6;

        if (task_overquota)
            temp[index++] = 7;

        int[] states = new int[index];

        if (index > 0)
        {
            System.arraycopy(temp, 0, states, 0, index);
        }

        return states;
    }

    /**
     * Inverse of getTaskStates: clears all seven state flags, then sets one per recognised code,
     * so {4, 1, 4} sets past and live. Codes outside 1..7 are ignored, and a null array throws
     * NullPointerException.
     */
    public void setTaskStates(int[] task_state)
    {
        task_live = false;
        task_active = false;
        task_future = false;
        task_past = false;
        task_disabled = false;
        task_cancelled = false;
        task_overquota = false;

        for (int i = 0; i < task_state.length; i++)
        {
            switch (task_state[i])
            {
                case 1:
                    task_live = true;
                    break;
                case 2:
                    task_active = true;
                    break;
                case 3:
                    task_future = true;
                    break;
                case 4:
                    task_past = true;
                    break;
                case 5:
                    task_disabled = true;
                    break;
                case 6:
                    task_cancelled = true;
                    break;
                case 7:
                    task_overquota = true;
                    break;
            }
        }
    }

    /**
     * Emits the code of each set type flag in field order, not numeric order. dataView and respond
     * set gives {710, 400}; all nine set gives {100, 200, 700, 710, 300, 350, 400, 600, 800}.
     */
    public int[] getTaskTypes()
    {
        int index = 0;
        int[] temp = new int[9];

        if (manage)
            temp[index++] = 100;

        if (design)
            temp[index++] = 200;

        if (dataManage)
            temp[index++] = 700;

		if (dataView)
            temp[index++] = 710;

        if (translate)
            temp[index++] = 300;

        if (interview)
			temp[index++] = 350;
			
        if (respond)
            temp[index++] = 400;

        if (test)
            temp[index++] = 600;

        if (backcheck)
            temp[index++] = 800;

        int[] types = new int[index];

        if (index > 0)
        {
            System.arraycopy(temp, 0, types, 0, index);
        }

        return types;
    }

    /**
     * Clears the nine type flags and sets one per recognised code, so getTaskTypes output
     * round-trips. Unknown codes such as 500 are skipped, and duplicates are harmless.
     */
    public void setTaskTypes(int[] types)
    {
        this.manage = false;
        this.design = false;
        this.dataManage = false;
        this.dataView = false;
        this.translate = false;
		this.interview = false;
        this.respond = false;
        this.test = false;
        this.backcheck = false;

        for (int i = 0; i < types.length; i++)
        {
            switch (types[i])
            {
                case 100:
                    this.manage = true;
                    break;
                case 200:
                    this.design = true;
					break;
                case 350:
                    this.interview = true;
					break;
                case 400:
                    this.respond = true;
					break;
                case 700:
                    this.dataManage = true;
					break;
                case 710:
                    this.dataView = true;
					break;
                case 300:
                    this.translate = true;
					break;
                case 600:
                    this.test = true;
					break;
                case 800:
                    this.backcheck = true;
					break;
            }
        }
    }


    /**
     * Only deserialize sets this flag, from the ninth byte of the binary block; parse and the
     * setters leave it untouched.
     */
    public boolean isInvitePending()
    {
        return invite_pending;
    }

    /**
     * Covers manage, design, translate, interview, respond, test, dataManage and dataView.
     * backcheck does not affect this result or the one from hasTaskTypes.
     */
    public boolean allTaskTypes()
    {
        return manage && design && translate && interview && respond && test && dataManage && dataView;
    }

    public boolean hasTaskTypes()
    {
        return manage || design || translate || interview || respond || test || dataManage || dataView;
    }

    public boolean isDesign()
    {
        return design;
    }

    public void setDesign(boolean design)
    {
        this.design = design;
    }

    public boolean isInterview()
    {
        return interview;
    }

    public void setInterview(boolean interview)
    {
        this.interview = interview;
    }

    public boolean isManage()
    {
        return manage;
    }

    public void setManage(boolean manage)
    {
        this.manage = manage;
    }

    public boolean isRespond()
    {
        return respond;
    }

    public void setRespond(boolean respond)
    {
        this.respond = respond;
    }

    public boolean isTest()
    {
        return test;
    }

    public void setTest(boolean test)
    {
        this.test = test;
    }

    public boolean isBackcheck()
    {
        return backcheck;
    }

    public void setBackcheck(boolean backcheck)
    {
        this.backcheck = backcheck;
    }

    public boolean isTranslate()
    {
        return translate;
    }

    public void setTranslate(boolean translate)
    {
        this.translate = translate;
    }

    public boolean isDataManage()
    {
        return dataManage;
    }

    public void setDataManage(boolean dataManage)
    {
        this.dataManage = dataManage;
    }

    public boolean isDataView()
    {
        return dataView;
    }

    public void setDataView(boolean dataView)
    {
        this.dataView = dataView;
    }

    @Override
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // When the parser still sits at START_DOCUMENT, the input is treated as a standalone
        // document: the prolog is consumed here and END_DOCUMENT is required after the element.
        // Otherwise the caller's parser is left on the closing TASKQUERY tag.
        boolean xmlHeader = false;
        if (parser.getEventType() == XmlPullParser.START_DOCUMENT)
        {
            xmlHeader = true;
        }
        if (xmlHeader)
        {
            parser.require(XmlPullParser.START_DOCUMENT, null, null);
            parser.next();

        }
        parser.require(XmlPullParser.START_TAG, null, TASK_QUERY);

        // Every state and type flag is overwritten here. XmlPullParser returns null for an absent
        // attribute, so a missing attribute reaches stringToBoolean as null and no earlier flag
        // value survives a parse.
        this.task_live = GeneralUtils.stringToBoolean(parser.getAttributeValue(null, TASK_QUERY_live));
        this.task_active = GeneralUtils.stringToBoolean(parser.getAttributeValue(null, TASK_QUERY_active));
        this.task_future = GeneralUtils.stringToBoolean(parser.getAttributeValue(null, TASK_QUERY_future));
        this.task_past = GeneralUtils.stringToBoolean(parser.getAttributeValue(null, TASK_QUERY_past));
        this.task_disabled = GeneralUtils.stringToBoolean(parser.getAttributeValue(null, TASK_QUERY_disabled));
        this.task_cancelled = GeneralUtils.stringToBoolean(parser.getAttributeValue(null, TASK_QUERY_cancelled));
        this.task_overquota = GeneralUtils.stringToBoolean(parser.getAttributeValue(null, TASK_QUERY_task_overquota));
        this.manage = GeneralUtils.stringToBoolean(parser.getAttributeValue(null, TASK_QUERY_manage));
        this.design = GeneralUtils.stringToBoolean(parser.getAttributeValue(null, TASK_QUERY_design));
        this.translate = GeneralUtils.stringToBoolean(parser.getAttributeValue(null, TASK_QUERY_translate));
        this.interview = GeneralUtils.stringToBoolean(parser.getAttributeValue(null, TASK_QUERY_interview));
        this.respond = GeneralUtils.stringToBoolean(parser.getAttributeValue(null, TASK_QUERY_respond));
        this.test = GeneralUtils.stringToBoolean(parser.getAttributeValue(null, TASK_QUERY_test));
        this.dataManage = GeneralUtils.stringToBoolean(parser.getAttributeValue(null, TASK_QUERY_data_manage));
        this.dataView = GeneralUtils.stringToBoolean(parser.getAttributeValue(null, TASK_QUERY_data_view));
        this.backcheck = GeneralUtils.stringToBoolean(parser.getAttributeValue(null, TASK_QUERY_backcheck));

        // The element must be empty: the very next event has to be its END_TAG, so child elements
        // or text inside it make require throw.
        parser.next();
        parser.require(XmlPullParser.END_TAG, null, TASK_QUERY);

        if (xmlHeader)
        {
            parser.next();
            parser.require(XmlPullParser.END_DOCUMENT, null, null);

        }
    }

    @Override
    public void serialize(XmlSerializer out) throws IOException
    {
        // Writes a TASKQUERY element carrying only the flags that are true, each as
        // booleanToString(true). False flags are left out and come back through parse as null
        // attribute values.
        out.startTag(null, TASK_QUERY);
        if (this.task_live)
            out.attribute(null, TASK_QUERY_live, GeneralUtils.booleanToString(task_live));

        if (this.task_active)
            out.attribute(null, TASK_QUERY_active, GeneralUtils.booleanToString(task_active));

        if (this.task_future)
            out.attribute(null, TASK_QUERY_future, GeneralUtils.booleanToString(task_future));

        if (this.task_past)
            out.attribute(null, TASK_QUERY_past, GeneralUtils.booleanToString(task_past));

        if (this.task_disabled)
            out.attribute(null, TASK_QUERY_disabled, GeneralUtils.booleanToString(task_disabled));

        if (this.task_cancelled)
            out.attribute(null, TASK_QUERY_cancelled, GeneralUtils.booleanToString(task_cancelled));

        if (this.task_overquota)
            out.attribute(null, TASK_QUERY_task_overquota, GeneralUtils.booleanToString(task_overquota));

        if (this.manage)
            out.attribute(null, TASK_QUERY_manage, GeneralUtils.booleanToString(manage));

        if (this.design)
            out.attribute(null, TASK_QUERY_design, GeneralUtils.booleanToString(design));

        if (this.translate)
            out.attribute(null, TASK_QUERY_translate, GeneralUtils.booleanToString(translate));

        if (this.interview)
            out.attribute(null, TASK_QUERY_interview, GeneralUtils.booleanToString(interview));

        if (this.respond)
            out.attribute(null, TASK_QUERY_respond, GeneralUtils.booleanToString(respond));

        if (this.test)
            out.attribute(null, TASK_QUERY_test, GeneralUtils.booleanToString(test));

        if (this.dataManage)
            out.attribute(null, TASK_QUERY_data_manage, GeneralUtils.booleanToString(dataManage));

        if (this.dataView)
            out.attribute(null, TASK_QUERY_data_view, GeneralUtils.booleanToString(dataView));

        if (this.backcheck)
            out.attribute(null, TASK_QUERY_backcheck, GeneralUtils.booleanToString(backcheck));

        out.endTag(null, TASK_QUERY);

    }

    @Override
    public void serialize(DataOutput out, int version) throws IOException
    {
        // Flags are written to a buffer first so their byte count can precede them.
        // DataOutputStream writes each boolean as one byte, giving 21 bytes after a 4-byte length,
        // 25 in all.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        dos.writeBoolean(task_live);
        dos.writeBoolean(task_active);
        dos.writeBoolean(task_future);
        dos.writeBoolean(task_past);
        dos.writeBoolean(task_disabled);
        dos.writeBoolean(task_cancelled);
        dos.writeBoolean(task_overquota);
        // Five filler bytes sit between the state and type flags so the types start at offset 12.
        // deserialize discards four of them and reads the second into invite_pending, so blocks
        // written here always carry false there.
        dos.writeBoolean(false);
        dos.writeBoolean(false);
        dos.writeBoolean(false);
        dos.writeBoolean(false);
        dos.writeBoolean(false);
        dos.writeBoolean(manage);
        dos.writeBoolean(design);
        dos.writeBoolean(dataManage);
        dos.writeBoolean(dataView);
        dos.writeBoolean(translate);
        dos.writeBoolean(interview);
        dos.writeBoolean(respond);
        dos.writeBoolean(test);
        dos.writeBoolean(backcheck);
        // The length prefix lets deserialize skip trailing bytes it does not read and detect
        // blocks that lack the final flag.
        out.writeInt(baos.size());
        out.write(baos.toByteArray());
    }

    @Override
    public void deserialize(DataInput in) throws IOException
    {
        int size = in.readInt();
        // A negative length is rejected before any buffer is allocated.
        if (size < 0)
        {
            throw new IOException("Invalid task query length: " + size);
        }
        // Reads at most 21 bytes into memory whatever the prefix says. For example, a size of 30
        // reads 21 bytes and skips 9, while a size of 20 reads 20 and leaves backcheck unset.
        byte[] bytes = new byte[Math.min(size, BINARY_FIELDS_LENGTH)];
        in.readFully(bytes);
        // Skipping the excess leaves the input just after this block for the next reader; for a
        // size of 21 or less this skips nothing.
        skipFully(in, size - bytes.length);
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
        // A block shorter than 20 bytes runs out at this read or a later one, and readBoolean
        // throws EOFException.
        task_live = dis.readBoolean();
        task_active = dis.readBoolean();
        task_future = dis.readBoolean();
        task_past = dis.readBoolean();
        task_disabled = dis.readBoolean();
        task_cancelled = dis.readBoolean();
        task_overquota = dis.readBoolean();
        // Byte 7 is filler and is discarded.
        dis.readBoolean();
        invite_pending = dis.readBoolean();
        // Bytes 9 to 11 are filler and are discarded.
        dis.readBoolean();
        dis.readBoolean();
        dis.readBoolean();
        manage = dis.readBoolean();
        design = dis.readBoolean();
        dataManage = dis.readBoolean();
        dataView = dis.readBoolean();
        translate = dis.readBoolean();
        interview = dis.readBoolean();
        respond = dis.readBoolean();
        test = dis.readBoolean();

        // older streams end before the backcheck flag
        if(dis.available() > 0)
        {
            // This read happens only when a 21st byte exists; otherwise backcheck keeps whatever
            // value it had before, rather than being reset.
            backcheck = dis.readBoolean();
        }
    }

    /**
     * Skips exactly count bytes. DataInput.skipBytes may skip fewer, even none, so a zero result
     * falls back to reading one byte, which throws EOFException at end of input instead of looping
     * forever.
     */
    private static void skipFully(DataInput in, int count) throws IOException
    {
        while (count > 0)
        {
            int skipped = in.skipBytes(count);
            if (skipped <= 0)
            {
                in.readByte();
                skipped = 1;
            }
            count -= skipped;
        }
    }
}
