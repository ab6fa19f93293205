/*
 * Common base for UI items. Each supplies its root widget through getRoot, may keep a command and
 * a listener, and links to a parent Section that it can join or leave. The add and remove methods
 * check membership first, so repeated calls change nothing, and they pass the immediately flag on
 * to the section. Visibility and enabled state are plain fields here; subclasses such as FooterBar
 * and HomeTaskItem override the setters to update what is shown.
 */
package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;

/**
 * BaseItem is intermediary class between a concrete item and it's parent
 * container
 * 
 */
public abstract class BaseItem {

    protected ItemCommandListener m_commandListener;
    protected Command m_command;
    protected Command m_subCommand;
    protected Section m_parentSection;
    private boolean m_isEnabled = true;
    /**
     * Holds VISIBILITY_SHOW or VISIBILITY_HIDE; setting it here changes no widget.
     */
    private int m_visibility = VISIBILITY_SHOW;
    public static final int VISIBILITY_SHOW = 0;
    public static final int VISIBILITY_HIDE = 1;

    public void setCommand(Command command) {
        m_command = command;
    }

    public void setCommand(Command command, ItemCommandListener listener) {
        m_command = command;
        m_commandListener = listener;
    }

    public void setSubCommand(Command command) {
        m_subCommand = command;
    }

    public void setParentSection(Section parent) {
        m_parentSection = parent;
    }

    /**
     * Returns false when no parent has been set.
     */
    public boolean isInParent() {
        if (m_parentSection != null) {
            return m_parentSection.contains(this);
        } else {
            return false;
        }
    }

    /**
     * Requires setParentSection to have been called with a section; the contains check makes a
     * second removal do nothing.
     */
    public void removeFromParent(boolean immediately) {
        if (m_parentSection.contains(this)) {
            m_parentSection.removeChild(this, immediately);
        }
    }

    /**
     * Same precondition; an item already in the section is not added twice.
     */
    public void addToParent(boolean immediately) {
        if (!m_parentSection.contains(this)) {
            m_parentSection.addChild(this, immediately);
        }
    }

    public void addToParent(int index, boolean immediately) {
        if (!m_parentSection.contains(this)) {
            m_parentSection.addChild(this, index, immediately);
        }
    }

    public void setVisibility(int visibility) {
        m_visibility = visibility;
    }

    public int getVisibility() {
        return m_visibility;
    }

    public void enable() {
        m_isEnabled = true;
    }

    public void disable() {
        m_isEnabled = false;
    }

    public boolean isEnabled() {
        return m_isEnabled;
    }

    public abstract Item getRoot();
}
