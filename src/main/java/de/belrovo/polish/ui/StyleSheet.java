/*
 * Gives UI code static access to every style, either directly through a named field or by name
 * through stylesByName. The class only declares the slots and starts the code that fills them;
 * nothing here builds a style.
 */
package de.belrovo.polish.ui;

import java.util.Hashtable;

/**
 * The project's styles: the other generated half beside StyleDefinitions0, which fills these
 * fields and stylesByName. The static initializer runs initStyles0, then initStyles1, once,
 * before any field is read.
 */
public final class StyleSheet {
	/** Background and border of the default style; none. */
	public static Background defaultBackground;
	public static Border defaultBorder;
	/** Every style by its name. */
	public static Hashtable stylesByName = new Hashtable();

	/**
	 * Every field stays null until the static block below has run. Java runs that block on the
	 * first active use of the class, such as reading one of these fields, so code outside the
	 * definitions sees them already assigned once initialization has succeeded.
	 */
	public static Style
		bottomframeStyle, browserStyle, browsercheckboxStyle, browserchoicegroupexclusiveStyle,
		browserchoicegroupmultipleStyle, browserchoicegrouppopupStyle,
		browserchoicegrouppopupfocusedStyle, browserinputStyle, browserinputfocStyle, browserlinkStyle,
		browserlinkfocStyle, browseroptionStyle, browseroptionitemStyle, browserradioStyle,
		browsertextStyle, browsertextboldStyle, browsertextbolditalicStyle, browsertextcodeStyle,
		browsertextitalicStyle, categorylabelstyleStyle, contentrootcontainerStyle,
		customrootcontainerStyle, customrootcontainercenterStyle, customrootsimplecontainerStyle,
		dateeditorcontainerStyle, dateeditorcontainerfocusedStyle, defaultStyle, defaultchoicegroupStyle,
		defaultformStyle, dialogdefaultchoiceitemStyle, dialogdefaultchoiceitemfocusedStyle,
		dialogdefaultchoiceitemtopborderStyle, dialogdefaultchoiceitemtopborderfocusedStyle,
		dialogformStyle, emptybottombufferitemStyle, emptytitleStyle, exclusivedefaultchoiceitemStyle,
		exclusivedefaultchoiceitemfocusedStyle, exclusivegridchoiceitemStyle,
		exclusivegridchoiceitemfocusedStyle, exclusivegridchoicerowStyle, girdcolumngapStyle,
		gridcontainerStyle, gridheaderimageStyle, gridheaderitemStyle, gridheadertextStyle,
		gridrowheaderimageStyle, gridrowheadertextStyle, homemessageitemcounterStyle,
		homemessageitemrootcontainerStyle, imageiteminviteStyle, imageitemsplashStyle, imagelogoStyle,
		leftcommandStyle, logosectioncontainerStyle, menuStyle, menuitemStyle, menuitemfocusedStyle,
		messagelistcontentitemStyle, messagelistheaderdateitemStyle, messagelistheaderitemStyle,
		messagelistheadertitleitemStyle, modalbuttoncontainerStyle, modalbuttoncontainerfocusedStyle,
		modalbuttonitemStyle, modalbuttonsubcontainerStyle, modalformStyle, multiplecustomitemStyle,
		multiplestringiteminfoStyle, multiplestringitemrootStyle,
		multiplestringmultiheadercontainerStyle, navibarbottomlineStyle, navibarcontainerStyle,
		navibarcontainerfocusedStyle, navibaritemcontainerStyle, navibaritemcontainerfocusedStyle,
		navibaritemcontainerleftStyle, navibaritemcontainerleftfocusedStyle,
		navibaritemcontainerleftmostStyle, navibaritemcontainerleftnontouchStyle,
		navibaritemcontainerleftnontouchfocusedStyle, navibaritemcontainernontouchStyle,
		navibaritemcontainernontouchfocusedStyle, navibaritemcontainerrightStyle,
		navibaritemcontainerrightfocusedStyle, navibaritemcontainerrightnontouchStyle,
		navibaritemcontainerrightnontouchfocusedStyle, navibarrootcontainerStyle,
		navibarverticalseparatorStyle, numberfieldcontainerStyle, numberfielditemStyle,
		numberfielditemdatepartStyle, numberfielditemdatepartfocusedStyle, numberfielditemfocusedStyle,
		numberfielditemtimepartStyle, numberfielditemtimepartfocusedStyle, numberpadbuttonStyle,
		numberpadbuttonfocusedStyle, numberpadcontainerStyle, numberpadcontainerfocusedStyle,
		popupchoicegroupStyle, popupchoicegroupfocusedStyle, popupchoiceitemStyle,
		popupchoiceitemfocusedStyle, projectlogoitemStyle, projectlogorootitemStyle,
		richtextcontainerStyle, rightcommandStyle, rssdescriptionalertStyle, scrollbarStyle,
		sectioncontainerStyle, sectionheaderStyle, sectionhorizontalseparatorStyle,
		sectionitemrootcontainerStyle, sectionitemrootcontainerfocusedStyle,
		sectionitemverticalseparatorStyle, sectionitemverticalseparatordisabledStyle, sectionribbonStyle,
		sectionrootcontainerStyle, sectionsearchitemrootcontainerStyle, shadoweffectitemStyle,
		singleimageitemStyle, singleimageitemfocusedStyle, singlestringiconcontentStyle,
		singlestringiconcontentfocusedStyle, singlestringiconcontentsmallStyle,
		singlestringiconcontentsmallfocusedStyle, singlestringitemcontentStyle,
		singlestringitemcontentsmallStyle, singlestringitemcontentsmallrightStyle,
		singlestringitemfooterStyle, singlestringitemheaderStyle, singlestringitemheadercenterStyle,
		singlestringitemheaderleftStyle, singlestringitemheaderrightStyle,
		singlestringitemheadersmallStyle, singlestringiteminfoStyle, singlestringiteminforightStyle,
		singlestringitemlogerrorStyle, slideritemStyle, slideritemfocusedStyle, slideritemnontouchStyle,
		slideritemnontouchfocusedStyle, slidernoninteractiveitemStyle, splashformStyle, textboxitemStyle,
		textboxitemfocusedStyle, textboxitemrootcontainerStyle, textboxitemrootcontainerandroidStyle,
		timeeditorcontainerStyle, timeeditorcontainerfocusedStyle, topframeStyle;

	static {
		// Runs after the stylesByName initializer, because static initializers run in textual
		// order; placed above it, the definitions would find a null table. StyleDefinitions0 may
		// assign these fields while StyleSheet is still initializing, since the JVM lets the
		// initializing thread do that while other threads wait. If either call throws, the class
		// fails to initialize, and every later use throws NoClassDefFoundError.
		StyleDefinitions0.initStyles0();
		StyleDefinitions0.initStyles1();
	}

	/**
	 * Private, so no instance is ever made; only the static members are used.
	 */
	private StyleSheet() {
	}
}
