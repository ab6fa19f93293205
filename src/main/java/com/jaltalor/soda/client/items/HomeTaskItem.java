/*
 * Home-screen row for one task. The centre shows the project name with an info line giving a count
 * from the response history, and the left shows the project logo or, without one, an icon chosen
 * by task type. The item carries the given command and listener. The constructor sets up the
 * header and logo, calls build, and then may disable the item according to the project download
 * status. enable and disable both rebuild the info line after changing state, so the count is read
 * again on each toggle.
 */
package com.jaltalor.soda.client.items;

import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ResponseHistory;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.project.ProjectFile;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.util.Locale;

public class HomeTaskItem extends SectionItem implements StateController {

    private Task m_task;
    private ResponseHistory m_history;
    private MultipleStringItem m_info;

    public HomeTaskItem(Task task, Command command, ItemCommandListener listener, ClientDataSource dataSource, ResponseHistory history) {
        super(0);
        m_task = task;
        m_history = history;
        setTaskHeader();
        setTaskLogo(dataSource);
        setLeftSeparator(true);
        setCommand(command, listener);
        build();
        // Must run after setTaskHeader, because disable clears m_info, which setTaskHeader
        // creates.
        checkUpgrading();
    }

    public Task getTask() {
        return m_task;
    }

    private void setTaskHeader() {
        StringBuffer strTask = new StringBuffer();
        if (m_task.getName().length() > 0) {
            m_task.getName();
        }
        strTask.append(m_task.getProject().getProjectName());

        // Kept in m_info so that enable and disable can replace its info line later.
        m_info = new MultipleStringItem(strTask.toString());
        // task type 800 is a backcheck task
        if (m_task.getType() == Task.TYPE_BACKCHECK) {
            // The two branches differ only in the localized label key; the count comes from the
            // history either way.
            m_info.addInfo(Locale.get(282) + ": " + m_history.getResponseCount(2));
        } else {
            m_info.addInfo(Locale.get(284) + ": " + m_history.getResponseCount(2));
        }

        setCenterItem(m_info);
    }

    private void setTaskLogo(ClientDataSource dataSource) {

        // With no logo file, an icon is picked by type: test tasks first, then respond tasks, then
        // backcheck. A task matching none of these gets no left item.
        ProjectFile logoFile = m_task.getProject().getProjectLogoFile();

        if (logoFile == null) {
            if (Task.isTestTask(m_task.getType())) {
                setLeftItem(ItemFactory.createSingleImageItemCenter("icon_survey_test"));
            } else if (Task.isRespondTask(m_task.getType())) {
                setLeftItem(ItemFactory.createSingleImageItemCenter("icon_survey"));
            } else if (m_task.getType() == Task.TYPE_BACKCHECK) {
                // Use correct backcheck image
                setLeftItem(ItemFactory.createSingleImageItemCenter("icon_survey_backcheck"));
            }
        } else {
            setLeftItem(new ProjectLogoItem(logoFile, dataSource));
        }
    }

    /**
     * Calls the base first, then clears and re-adds the info line so it shows the current history
     * count.
     */
    public void enable() {
        super.enable();
        m_info.clearInfoItem();

        if (m_task.getType() == Task.TYPE_BACKCHECK) {
            m_info.addInfo(Locale.get(282) + ": " + m_history.getResponseCount(2));
        } else {
            m_info.addInfo(Locale.get(284) + ": " + m_history.getResponseCount(2));
        }
    }

    public void disable() {
        super.disable();
        m_info.clearInfoItem();

        if (m_task.getType() == Task.TYPE_BACKCHECK) {
            m_info.addInfo(Locale.get(282) + ": " + m_history.getResponseCount(2));
        } else {
            m_info.addInfo(Locale.get(284) + ": " + m_history.getResponseCount(2));
        }
    }

    // disables the item while the project is still being downloaded
    private void checkUpgrading() {
        // Disables the item when the status equals PROJECT_DOWNLOAD_STATUS_DOWNLOADED; any other
        // status leaves it enabled.
        if (m_task.getProjectDownloadStatus() == Task.PROJECT_DOWNLOAD_STATUS_DOWNLOADED) {
            disable();
        }
    }
}
