/*
 * Wraps one form definition and tracks its response variables and texts for display, validation
 * and commit. getComponents builds the tracking lists on first use, and it must run before
 * getSODAVar, getText or size give useful results. While building, it drops variables whose filter
 * condition applies and records them as missing. The form observes its variables, so a single
 * answered int question can queue an automatic NextEvent. Navigation button visibility comes from
 * the form definition and the engine's form stack depth.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.client.events.FormEvent;
import com.jaltalor.soda.client.events.NextEvent;
import com.jaltalor.soda.common.project.FormComponent;
import com.jaltalor.soda.common.project.FormDef;
import com.jaltalor.soda.common.project.FormText;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.project.VariableRef;
import com.jaltalor.soda.common.response.Variable;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * SODAForm cache of the FormDef.
 */
public class SODAForm extends ClientContextAware implements
		VarRefObserver {

	private FormDef m_formDef;

	private Vector m_vars = null;
	private Vector m_texts = null;
	private boolean m_displayed = false;
	private Vector m_components = null;
	private int m_seed;
	private int m_numVars = 0;

	/**
	 * Set once auto-advance queues a NextEvent and never cleared in this class, so each instance
	 * queues at most one.
	 */
	private volatile boolean isAutoAdvanceProcessing = false;

	/**
	 * Guards commit so that variables are committed only on the first call.
	 */
	private boolean isCommitted = false;
	private String m_webViewURL = "";

	private int m_currentNavigationDirection = 0;

	public SODAForm(ClientContext clientContext, FormDef formDef) {

		super(clientContext);

		m_formDef = formDef;

		// Per-form seed: client ID times form ID times device certificate hash, wrapping on int
		// overflow.
		m_seed = getClientContext().getClientEngine().getResponse()
				.getClientID()
				* formDef.getFormID()
				* getClientContext().getClientDevice().getDeviceCertificate()
						.hashCode();

	}

	public int getCurrentNavigationDirection() {
		return m_currentNavigationDirection;
	}

	public void setCurrentNavigationDirection(int currentNavigationDirection) {
		this.m_currentNavigationDirection = currentNavigationDirection;
	}

	public boolean IsAutoAdvanceProcessing() {
		return isAutoAdvanceProcessing;
	}

	/**
	 * Applies only when the response has offpath enabled; it marks every variable component on the
	 * form as offpath.
	 */
	public void setOffpath() throws IOException {
		if (getClientContext().getClientEngine().getResponse()
				.isOffpathEnabled()) {
			Enumeration iter = getComponents().elements();
			while (iter.hasMoreElements()) {

				FormComponent component = (FormComponent) iter.nextElement();

				if (component.getComponentType() == 2) {
					getSODAVar((VariableRef) component).setOffpath(true);
				}
			}
		}
	}

	public void commit() throws IOException {
		if (!isCommitted) {
			Enumeration iter = getComponents().elements();
			while (iter.hasMoreElements()) {

				FormComponent component = (FormComponent) iter.nextElement();

				if (component.getComponentType() == 2) {

					SODAVar var = getSODAVar((VariableRef) component);
					var.commit();
				}
			}
			isCommitted = true;
		}
	}

	/**
	 * Stops at the first variable that fails, and non-variable components are skipped.
	 */
	public boolean validate() throws IOException {

		Enumeration iter = getComponents().elements();
		while (iter.hasMoreElements()) {

			FormComponent component = (FormComponent) iter.nextElement();

			if (component.getComponentType() != 2) {
				continue;
			}

			SODAVar var = getSODAVar((VariableRef) component);

			if (!var.validate()) {

				return false;
			}
		}
		return true;
	}

	public Vector getComponents() throws IOException {
		// we need to setup tracking for components
		if (m_components == null) {

			// The vars and texts lists are rebuilt together with components so that lookups stay
			// in step after reloadComponents.
			m_components = new Vector();
			m_texts = new Vector();
			m_vars = new Vector();
			m_numVars = 0;

			Enumeration iter = m_formDef.formComponents().elements();
			while (iter.hasMoreElements()) {

				FormComponent component = (FormComponent) iter.nextElement();

				// type 2 is a variable, type 1 a text
				if (component.getComponentType() == 2) {

					SODAVar var = new SODAVar(getClientContext(),
							(VariableRef) component);

					// A filtered variable is recorded as missing -7 and committed at once. It
					// never joins the components, vars or count, so it is neither displayed nor
					// validated.
					if (isVarFiltered(var)) {
						var.setMissing(-7);
						var.commit();
						continue;
					}

					var.setOffpath(false);

					// A still-unset answer (-1) becomes 0 for set variables and -2 for all others.
					if (var.getMissing() == -1) {

						if (var.getType() == 5) {
							var.setMissing(0);
						} else {

							var.setMissing(-2);
						}
					}

					m_numVars++;
					// Observing each kept variable lets notify run auto-advance when an answer
					// changes.
					var.addObserver(this);

					m_components.addElement(component);
					m_vars.addElement(var);
				} else if (component.getComponentType() == 1) {
					SODAFormText text = new SODAFormText(getClientContext(),
							(FormText) component);
					m_texts.addElement(text);
					m_components.addElement(component);
				} else {
					m_components.addElement(component);
				}
			}
		}
		return m_components;
	}

	/**
	 * Filter type 0 hides the variable when the filter variable is unanswered (missing not 0);
	 * type 1 hides it when the filter variable is answered.
	 */
	private boolean isVarFiltered(SODAVar var) throws IOException {
		int filterVID = var.getVariableRef().getFilterVID();

		if (filterVID != 0) {
			int filterType = var.getVariableRef().getFilterType();
			VariableDefinition filterVarDef = getClientContext()
					.getClientEngine().getProjectVariables().getVariableDefinition(
							filterVID);
			Variable filterVar = getClientContext().getClientEngine()
					.getVariables().getVariable(filterVarDef,
							getClientContext().getClientEngine().getVarIndex());
			if ((filterType == 0)
					&& (filterVar.getMissing() != 0)) {
				return true;
			} else if ((filterType == 1)
					&& (filterVar.getMissing() == 0)) {
				return true;
			}
		}
		return false;
	}

	public int size() {
		return m_numVars;
	}

	/**
	 * Matches by reference identity against the VariableRef used to build it, and returns null
	 * when nothing matches.
	 */
	public SODAVar getSODAVar(VariableRef varRef) throws IOException {
		Enumeration iter = m_vars.elements();
		while (iter.hasMoreElements()) {
			SODAVar var = (SODAVar) iter.nextElement();
			if (var.getVariableRef() == varRef) {
				return var;
			}
		}
		return null;
	}

	public SODAFormText getText(FormText formText) {
		Enumeration iter = m_texts.elements();
		while (iter.hasMoreElements()) {
			SODAFormText text = (SODAFormText) iter.nextElement();
			if (text.getFormText() == formText) {
				return text;
			}
		}
		return null;
	}

	public FormDef getFormDef() {
		return m_formDef;
	}

	public boolean isDisplayed() {
		return m_displayed;
	}

	public String getWebViewURL() {
		return m_webViewURL;
	}

	public void setWebViewURL(String url) {
		m_webViewURL = url;
	}

	/**
	 * Loads text labels, variable labels and category items ahead of display, ignoring load
	 * failures. It also registers both the form and the client engine as observers of each
	 * variable.
	 */
	public void setDisplayed() throws IOException {
		m_displayed = true;

		// make sure text/labels are all loaded
		Enumeration iter = getComponents().elements();

		while (iter.hasMoreElements()) {
			FormComponent component = (FormComponent) iter.nextElement();

			if (component.getComponentType() == 1) {

				SODAFormText formText = getText((FormText) component);
				formText.getLabel();
			} else if (component.getComponentType() == 2) {

				try {
					SODAVar var = getSODAVar((VariableRef) component);

					var.getLabel();
					if (var.getVariableDef().getCategoryID() != 0) {

						try {
							SODACategory category = var.getCategory();
							category.getItems();
						} catch (IOException ioEx) {

						}
					}
					var.addObserver(this);

					var.addObserver(getClientContext().getClientEngine());

				} catch (IOException ioEx) {

				}
			}
		}

	}

	public int getSeed() {
		return m_seed;
	}

	/**
	 * Return true if we should show the next on the menu
	 */
	public boolean showMenuNext() {
		// Display mode 1 shows Next both on the menu and on screen, 2 only on the menu, 3 only on
		// screen; hideNext overrides all of them.
		return (!m_formDef.getHideNext())
				&& ((m_formDef.getDisplayNext() == 2) || (m_formDef
						.getDisplayNext() == 1));
	}

	/**
	 * Return true if we should show the next on the screen
	 */
	public boolean showScreenNext() {
		return (!m_formDef.getHideNext())
				&& ((m_formDef.getDisplayNext() == 3) || (m_formDef
						.getDisplayNext() == 1));
	}

	/**
	 * Return true if we should show back on menu
	 */
	public boolean showMenuBack() {
		// Back also needs more than one form on the engine's form stack. If reading the stack
		// fails, the flag from the form definition is kept.
		boolean showMenuBack = (!m_formDef.getHideBack())
				&& ((m_formDef.getDisplayBack() == 2) || (m_formDef
						.getDisplayBack() == 1));

		if (showMenuBack) {
			try {
				showMenuBack = (getClientContext().getClientEngine()
						.getFormStack().getFormStackCount() > 1);

			} catch (IOException ioEx) {

			}
		}
		return showMenuBack;
	}

	/**
	 * Return true if we should back on screen
	 */
	public boolean showScreenBack() {
		boolean showScreenBack = ((!m_formDef.getHideBack()) && ((m_formDef
				.getDisplayBack() == 3) || (m_formDef
				.getDisplayBack() == 1)));

		if (showScreenBack) {
			try {
				showScreenBack = (getClientContext().getClientEngine()
						.getFormStack().getFormStackCount() > 1);

			} catch (IOException ioEx) {

			}
		}
		return showScreenBack;
	}

	/**
	 * Only drops the component list; the next getComponents call rebuilds all tracking lists and
	 * re-applies filters.
	 */
	public void reloadComponents() {
		m_components = null;
	}

	public boolean showFormSelector() {
		return m_formDef.getFormSelector();
	}

	public boolean showMenu() {
		return !m_formDef.getHideMenu();
	}

	public boolean allowSuspend() {
		return true;
	}

	public boolean allowSave() {
		return true;
	}

	/**
	 * Auto-advance fires only for a form with auto-advance on and exactly one tracked variable,
	 * when that variable is an answered int (missing 0) and the form validates. Any exception here
	 * is swallowed.
	 */
	public void notify(SODAVar var) {
		// here we will have auto-advance processing

		try {
			if (!isAutoAdvanceProcessing) {
				if ((m_formDef.getAutoAdvance())
						&& (var.getType() == 4)
						&& (var.getMissing() == 0)
						&& (size() == 1) && (validate())) {

					isAutoAdvanceProcessing = true;

					getClientContext().getClientEngine().queueEvent(
							new NextEvent(new FormEvent.FormEventListener() {

								public void onFinish() {

								}

							}));

				}
			}
		} catch (Exception ex) {
		}
	}
}
