/*
 * Gives the play order of the forms in a group. A list of order numbers 1 to n is built once, then
 * left as is, randomized or rotated, and next, first and last lookups go through that list. For
 * example, with three forms rotated to 2,3,1, the next form after order 3 is order 1, and order 1
 * is last.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.project.FormDef;
import com.jaltalor.soda.common.project.FormGroup;

import java.io.IOException;
import java.util.Vector;

public class SODAFormGroup extends ClientContextAware {
	private FormGroup m_formGroup;

	private Vector m_formOrders = null;

	public SODAFormGroup(ClientContext clientContext, FormGroup formGroup) {
		super(clientContext);
		m_formGroup = formGroup;

	}

	private Vector getFormOrders() throws IOException {

		if (m_formOrders == null) {
			m_formOrders = new Vector();
			m_formOrders.setSize(m_formGroup.getFormDefCount());
			for (int i = 0; i < m_formOrders.size(); i++) {
				m_formOrders.setElementAt(new Integer(i + 1), i);
			}
			// Display order 1 randomizes with group ID times client ID times certificate hash;
			// order 2 rotates with the client ID.
			if (m_formGroup.getDisplayOrder() == 1) {
				// randomized
				int seed = m_formGroup.getFormGroupID()
						* getClientContext().getClientEngine().getResponse()
								.getClientID()
						* getClientContext().getClientDevice()
								.getDeviceCertificate().hashCode();
				GeneralUtils.randomize(m_formOrders, seed, 0, m_formOrders
						.size() - 1);

			} else if (m_formGroup.getDisplayOrder() == 2) {
				// rotated
				int seed = getClientContext().getClientEngine().getResponse()
						.getClientID();
				GeneralUtils.rotate(m_formOrders, seed, 0,
						m_formOrders.size() - 1);
			}
		}
		return m_formOrders;
	}

	public FormGroup getFormGroup() {
		return m_formGroup;
	}

	/**
	 * Returns null when the form's order is not in the list or is already the last one.
	 */
	public FormDef getNextForm(FormDef formDef) throws IOException {
		Vector formOrders = getFormOrders();

		int index = formOrders.indexOf(new Integer(formDef.getOrder()));

		if ((index > -1) && (index < formOrders.size() - 1)) {


			int order = ((Integer) formOrders.elementAt(index + 1)).intValue();

			return m_formGroup.getFormDefByOrder(order);
		}
		return null;
	}

	public FormDef getFirstForm() throws IOException {
		Vector formOrders = getFormOrders();
	
		if (formOrders.size() > 0) {
			int order = ((Integer) formOrders.firstElement()).intValue();

	
			return m_formGroup.getFormDefByOrder(order);
		} else {
			return null;
		}
	}

	/**
	 * Requires a non-empty group: lastElement throws on an empty list.
	 */
	public boolean isLastForm(FormDef formDef) throws IOException {
		Vector formOrders = getFormOrders();
		int lastOrder = ((Integer) formOrders.lastElement()).intValue();

		return (formDef.getOrder() == lastOrder);
	}

	public int getSize() throws IOException {
		Vector formOrders = getFormOrders();
		return formOrders.size();
	}

}
