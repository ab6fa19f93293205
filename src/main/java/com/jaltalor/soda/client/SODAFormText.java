/*
 * Resolves and caches the display text of a form text item, trying the response language, then
 * "eng", then an empty string; text scripts are applied to the found text.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.project.FormText;
import com.jaltalor.soda.common.project.Label;

import java.io.IOException;

public class SODAFormText extends ClientContextAware {
	private FormText m_text;
	private String m_label = null;

	public SODAFormText(ClientContext clientContext, FormText text) {
		super(clientContext);
		m_text = text;
	}

	public FormText getFormText() {
		return m_text;
	}

	public String getLabel() {
		if (m_label == null) {
			try {
				Label label = m_text.getLabel(getClientContext().getClientEngine()
						.getResponse().getLang());
				if (label == null) {
					label = m_text.getLabel("eng");
				}
				if (label == null) {
					m_label = "";
				} else {
					m_label = getClientContext().getClientEngine()
							.processTextScripts(label.getText());
				}
			} catch (IOException e) {
				// The error text is cached too, so later calls do not retry loading.
				m_label = "Error loading text";
			}
		}
		return m_label;
	}

}
