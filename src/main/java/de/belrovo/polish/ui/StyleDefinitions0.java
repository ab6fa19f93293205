/*
 * Builds the program's named Style objects and stores each one in a static field of StyleSheet,
 * then registers them all by name in StyleSheet.stylesByName. Every Style is given a name, an int,
 * an optional background and border, and two arrays that are read together: short keys and the
 * Object values at the same indexes. initStyles0 creates styles whose values never refer to
 * another StyleSheet style. initStyles1 creates the rest, many of which store references to styles
 * already assigned, and then fills the name map. So initStyles0 must run before initStyles1, and
 * StyleSheet.defaultBackground and defaultBorder must be set before either.
 */
package de.belrovo.polish.ui;

/**
 * Keeps no state of its own: both methods only write static fields of StyleSheet in the same
 * package. Calling a method again replaces each field with a new Style, and any reference captured
 * earlier, inside another Style or in the name map, still points at the old instance.
 */
class StyleDefinitions0 {

	/**
	 * Builds the first group of styles. Their values are only Dimension, Color, Integer, String,
	 * container-view objects and the shared Style.TRUE and Style.FALSE constants, so the order of
	 * statements inside this method does not matter. Several focused variants that initStyles1
	 * links into plain styles are created here, including emptytitle, menuitemfocused,
	 * textboxitemfocused and slideritemfocused, which is why this method has to come first.
	 */
	protected static final void initStyles0() {	
		// Reads StyleSheet.defaultBackground and defaultBorder at the moment of the call and
		// passes whatever they hold, so they must be assigned before this method runs. This is the
		// one style given empty key and value arrays; styles with no entries further down pass
		// null for both instead.
		StyleSheet.defaultStyle = new Style( "default",0,StyleSheet.defaultBackground,StyleSheet.defaultBorder
				,new short[]{
				},new Object[]{
				});
		// The argument pattern used by every call: name, int, background or null, border or null,
		// then keys and values matched by position. Here 226 pairs with Dimension(100,true), and
		// -10 and -9 each with Dimension(4,false). Adding a key without a value at the same index
		// would shift every later pairing. The arrays and background value equal those of
		// sectionitemrootcontainer, without that style's link to a focused variant.
		StyleSheet.sectionsearchitemrootcontainerStyle = new Style( "sectionsearchitemrootcontainer",49,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					226,
					-10,
					-9,
				},new Object[]{
					new Dimension(100,true),
					new Dimension(4,false),
					new Dimension(4,false),
				});
		// Passes null for both arrays. imageitemsplash has the same shape and the same int 3, so
		// the two differ only in the name they are stored and looked up under.
		StyleSheet.imageiteminviteStyle = new Style( "imageiteminvite",3,null,null
				,null,null);
		// The pair 226 with Dimension(100,true) recurs across containers, headers, slider and
		// navigation-bar styles. Each use constructs its own Dimension, so the styles share no
		// Dimension object.
		StyleSheet.sectionribbonStyle = new Style( "sectionribbon",0,null,null
				,new short[]{
					226,
				},new Object[]{
					new Dimension(100,true),
				});
		// Five keys with five values at matching indexes: -8 to Dimension(5,false), -9 to
		// Dimension(2,false), -17 to Color(16448250,false), -15 to Integer(8), -5 to
		// Dimension(4,false). The same Color value under -17 appears in the header, section
		// header, command and counter styles.
		StyleSheet.singlestringitemfooterStyle = new Style( "singlestringitemfooter",51,null,null
				,new short[]{
					-8,
					-9,
					-17,
					-15,
					-5,
				},new Object[]{
					new Dimension(5,false),
					new Dimension(2,false),
					new Color(16448250,false),
					new Integer(8),
					new Dimension(4,false),
				});
		// Uses background colour value 15790320, which sectionrootcontainer, topframe,
		// contentrootcontainer, logosectioncontainer and many focused styles also use. Each of
		// those builds its own Color and SimpleBackground, so changing the value here changes this
		// style only.
		StyleSheet.emptybottombufferitemStyle = new Style( "emptybottombufferitem",0,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(15790320,false))
				,null,null,null);
		// Key 39 holds a container view object. A new Midp2ContainerView is created on each call
		// of initStyles0 and kept in this Style; homemessageitemrootcontainer uses the same key
		// with a LayerContainerView.
		StyleSheet.richtextcontainerStyle = new Style( "richtextcontainer",2049,null,null
				,new short[]{
					39,
				},new Object[]{
					new de.belrovo.polish.ui.containerviews.Midp2ContainerView(),
				});
		// Shares the int 2049 with richtextcontainer but carries no keyed values and no
		// background.
		StyleSheet.numberfieldcontainerStyle = new Style( "numberfieldcontainer",2049,null,null
				,null,null);
		// The keys -5 and -4 both get Dimension(10,false). These are separate objects, so the two
		// values can be changed independently.
		StyleSheet.imagelogoStyle = new Style( "imagelogo",3,null,null
				,new short[]{
					-5,
					-4,
				},new Object[]{
					new Dimension(10,false),
					new Dimension(10,false),
				});
		// Holds only key 209 with the shared constant Style.FALSE. The same single pair is the
		// whole configuration of browsertext, browserchoicegroupexclusive,
		// browserchoicegroupmultiple, browsercheckbox, browserradio, browser and
		// rssdescriptionalert, which differ only in name and, for browseroption, the int.
		StyleSheet.browseroptionitemStyle = new Style( "browseroptionitem",0,null,null
				,new short[]{
					209,
				},new Object[]{
					Style.FALSE,
				});
		// Background colour value 16756224 also appears in navibarbottomline, in the counter's
		// rounded background and in the nontouch focused navigation-bar styles. navibarbottomline
		// has the same background and values as this style but the int 0 instead of 2048.
		StyleSheet.navibarrootcontainerStyle = new Style( "navibarrootcontainer",2048,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16756224,false))
				,null,new short[]{
					226,
				},new Object[]{
					new Dimension(100,true),
				});
		// Keys and values are identical to singlestringitemcontentsmallright: -17 to
		// Color(0,false), -15 to Integer(8), -5 to Dimension(4,false). The two styles differ only
		// in the int, 48 here and 50 there.
		StyleSheet.singlestringitemcontentsmallStyle = new Style( "singlestringitemcontentsmall",48,null,null
				,new short[]{
					-17,
					-15,
					-5,
				},new Object[]{
					new Color(0,false),
					new Integer(8),
					new Dimension(4,false),
				});
		// Combines a background with three keyed values. Color(16448250,false) under -17 matches
		// the header styles, and -7 gets Dimension(10,false).
		StyleSheet.sectionheaderStyle = new Style( "sectionheader",48,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(9408399,false))
				,null,new short[]{
					-7,
					226,
					-17,
				},new Object[]{
					new Dimension(10,false),
					new Dimension(100,true),
					new Color(16448250,false),
				});
		// The value under key 16, Color(-1,true), is the only Color in this file built with true
		// as its second argument; every other Color passes false. Key 32713 also appears in the
		// command, menu-item-free choice and form styles.
		StyleSheet.menuStyle = new Style( "menu",0,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					16,
					-17,
					-15,
					32713,
					-6,
				},new Object[]{
					new Color(-1,true),
					new Color(0,false),
					new Integer(0),
					new Dimension(1,false),
					new Dimension(2,false),
				});
		// Same single 209 / Style.FALSE pair as browseroptionitem. The styled variants
		// browsertextitalic, browsertextbold, browsertextbolditalic and browsertextcode each add
		// one Integer under -14 or -16 to it.
		StyleSheet.browsertextStyle = new Style( "browsertext",0,null,null
				,new short[]{
					209,
				},new Object[]{
					Style.FALSE,
				});
		StyleSheet.browserchoicegroupexclusiveStyle = new Style( "browserchoicegroupexclusive",0,null,null
				,new short[]{
					209,
				},new Object[]{
					Style.FALSE,
				});
		// Same shape and int as imageiteminvite: no background, no border, no keyed values.
		StyleSheet.imageitemsplashStyle = new Style( "imageitemsplash",3,null,null
				,null,null);
		// Key -16 with Integer(32) appears only in this style. The other browsertext variants use
		// -14 instead.
		StyleSheet.browsertextcodeStyle = new Style( "browsertextcode",0,null,null
				,new short[]{
					209,
					-16,
				},new Object[]{
					Style.FALSE,
					new Integer(32),
				});
		// Colour value 9079434 under -17 also appears in multiplestringiteminfo,
		// singlestringiteminforight, messagelistcontentitem and the slider styles. The Integer(8)
		// under -15 matches the other small text styles.
		StyleSheet.singlestringiteminfoStyle = new Style( "singlestringiteminfo",48,null,null
				,new short[]{
					-17,
					-15,
					-5,
				},new Object[]{
					new Color(9079434,false),
					new Integer(8),
					new Dimension(4,false),
				});
		StyleSheet.browserchoicegroupmultipleStyle = new Style( "browserchoicegroupmultiple",0,null,null
				,new short[]{
					209,
				},new Object[]{
					Style.FALSE,
				});
		// sectionitemverticalseparatordisabled has the same int 48 and no values, but no
		// background either. Background alone tells these two apart.
		StyleSheet.sectionitemverticalseparatorStyle = new Style( "sectionitemverticalseparator",48,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(14935011,false))
				,null,null,null);
		// Holds only the name and the int 48; multiplestringmultiheadercontainer has exactly the
		// same arguments apart from its name.
		StyleSheet.multiplestringitemrootStyle = new Style( "multiplestringitemroot",48,null,null
				,null,null);
		// singlestringitemheader, singlestringitemheaderleft, singlestringitemheaderright and
		// singlestringitemheadercenter all have the same keys -17, -5, -4 with equal values. Only
		// the int varies: 48, 49, 50 and 51 respectively.
		StyleSheet.singlestringitemheaderrightStyle = new Style( "singlestringitemheaderright",50,null,null
				,new short[]{
					-17,
					-5,
					-4,
				},new Object[]{
					new Color(16448250,false),
					new Dimension(4,false),
					new Dimension(5,false),
				});
		// Same as singlestringitemheader with one extra pair, -15 to Integer(8), inserted at the
		// second index so each key still lines up with its value.
		StyleSheet.singlestringitemheadersmallStyle = new Style( "singlestringitemheadersmall",48,null,null
				,new short[]{
					-17,
					-15,
					-5,
					-4,
				},new Object[]{
					new Color(16448250,false),
					new Integer(8),
					new Dimension(4,false),
					new Dimension(5,false),
				});
		// Key 4 with Integer(1) and 226 with Dimension(30,true). gridcontainer uses key 4 with
		// Integer(3).
		StyleSheet.gridheaderitemStyle = new Style( "gridheaderitem",2099,null,null
				,new short[]{
					4,
					226,
				},new Object[]{
					new Integer(1),
					new Dimension(30,true),
				});
		StyleSheet.multiplestringmultiheadercontainerStyle = new Style( "multiplestringmultiheadercontainer",48,null,null
				,null,null);
		// Key 467 with Dimension(50,true). gridrowheaderimage and projectlogoitem use the same key
		// with Dimension(90,true).
		StyleSheet.gridheaderimageStyle = new Style( "gridheaderimage",2099,null,null
				,new short[]{
					467,
				},new Object[]{
					new Dimension(50,true),
				});
		StyleSheet.browseroptionStyle = new Style( "browseroption",2049,null,null
				,new short[]{
					209,
				},new Object[]{
					Style.FALSE,
				});
		// Identical keys and values to customrootcontainercenter: -5 and -4 get
		// Dimension(15,false), -2 and -3 get Dimension(7,false), 226 gets Dimension(100,true).
		// Only the int differs, 2048 here and 2099 there.
		StyleSheet.customrootcontainerStyle = new Style( "customrootcontainer",2048,null,null
				,new short[]{
					-5,
					-2,
					-3,
					-4,
					226,
				},new Object[]{
					new Dimension(15,false),
					new Dimension(7,false),
					new Dimension(7,false),
					new Dimension(15,false),
					new Dimension(100,true),
				});
		// Keys 119 and 120 occur only in this style, paired with Dimension(3,false) and
		// Color(12632256,false). Alongside them is the 209 / Style.FALSE pair and a background.
		StyleSheet.scrollbarStyle = new Style( "scrollbar",0,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					209,
					119,
					120,
				},new Object[]{
					Style.FALSE,
					new Dimension(3,false),
					new Color(12632256,false),
				});
		StyleSheet.browserStyle = new Style( "browser",0,null,null
				,new short[]{
					209,
				},new Object[]{
					Style.FALSE,
				});
		StyleSheet.singlestringitemcontentsmallrightStyle = new Style( "singlestringitemcontentsmallright",50,null,null
				,new short[]{
					-17,
					-15,
					-5,
				},new Object[]{
					new Color(0,false),
					new Integer(8),
					new Dimension(4,false),
				});
		// Values are not limited to objects: key 10 holds the String "none" and key 5 the String
		// "equal", next to Integer(10) under key 4.
		StyleSheet.exclusivegridchoicerowStyle = new Style( "exclusivegridchoicerow",2097,null,null
				,new short[]{
					10,
					5,
					4,
					226,
				},new Object[]{
					"none",
					"equal",
					new Integer(10),
					new Dimension(100,true),
				});
		// BorderedRoundRectBackground is given raw int colour values rather than Color objects;
		// both colour arguments equal the navigation-bar value 16756224. Eight keys are paired in
		// order, including a negative Dimension(-2,false) under -4.
		StyleSheet.homemessageitemcounterStyle = new Style( "homemessageitemcounter",51,new de.belrovo.polish.ui.backgrounds.BorderedRoundRectBackground(16756224,8,8,16756224,1)
				,null,new short[]{
					-2,
					-4,
					-10,
					-7,
					-8,
					-9,
					-17,
					-15,
				},new Object[]{
					new Dimension(20,false),
					new Dimension(-2,false),
					new Dimension(4,false),
					new Dimension(6,false),
					new Dimension(6,false),
					new Dimension(4,false),
					new Color(16448250,false),
					new Integer(8),
				});
		// Background colour value 12895428 is also the border colour of both popupchoicegroup
		// backgrounds.
		StyleSheet.navibarverticalseparatorStyle = new Style( "navibarverticalseparator",48,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(12895428,false))
				,null,null,null);
		StyleSheet.singlestringitemheadercenterStyle = new Style( "singlestringitemheadercenter",51,null,null
				,new short[]{
					-17,
					-5,
					-4,
				},new Object[]{
					new Color(16448250,false),
					new Dimension(4,false),
					new Dimension(5,false),
				});
		StyleSheet.browsercheckboxStyle = new Style( "browsercheckbox",0,null,null
				,new short[]{
					209,
				},new Object[]{
					Style.FALSE,
				});
		// Same background and 226 value as navibarrootcontainer; only the int differs, 0 here and
		// 2048 there.
		StyleSheet.navibarbottomlineStyle = new Style( "navibarbottomline",0,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16756224,false))
				,null,new short[]{
					226,
				},new Object[]{
					new Dimension(100,true),
				});
		// Base of the header family: the left, right and center variants copy these three pairs
		// and change only the int.
		StyleSheet.singlestringitemheaderStyle = new Style( "singlestringitemheader",48,null,null
				,new short[]{
					-17,
					-5,
					-4,
				},new Object[]{
					new Color(16448250,false),
					new Dimension(4,false),
					new Dimension(5,false),
				});
		// Same keys and values as messagelistheadertitleitem, -17 to Color(0,false) and -15 to
		// Integer(8). The int is 2 here and 1 there.
		StyleSheet.messagelistheaderdateitemStyle = new Style( "messagelistheaderdateitem",2,null,null
				,new short[]{
					-17,
					-15,
				},new Object[]{
					new Color(0,false),
					new Integer(8),
				});
		// The String "46%,49%" under key 5 lists two entries, matching Integer(2) under key 4. The
		// entries sum to 95; other styles pair three-entry lists with Integer(3).
		StyleSheet.messagelistheaderitemStyle = new Style( "messagelistheaderitem",2064,null,null
				,new short[]{
					5,
					4,
					226,
				},new Object[]{
					"46%,49%",
					new Integer(2),
					new Dimension(100,true),
				});
		// The -14 values differ between the browser text variants: 2 here, 1 for browsertextbold
		// and 3 for browsertextbolditalic.
		StyleSheet.browsertextitalicStyle = new Style( "browsertextitalic",0,null,null
				,new short[]{
					209,
					-14,
				},new Object[]{
					Style.FALSE,
					new Integer(2),
				});
		// Like singlestringiteminfo, but without the -5 Dimension.
		StyleSheet.multiplestringiteminfoStyle = new Style( "multiplestringiteminfo",48,null,null
				,new short[]{
					-17,
					-15,
				},new Object[]{
					new Color(9079434,false),
					new Integer(8),
				});
		// Identical keys and values to rightcommand; the two differ only in the int, 0 here and 2
		// there. Both use 32713 and -10 with Dimension(0,false).
		StyleSheet.leftcommandStyle = new Style( "leftcommand",0,null,null
				,new short[]{
					32713,
					-10,
					-9,
					-14,
					-17,
				},new Object[]{
					new Dimension(0,false),
					new Dimension(0,false),
					new Dimension(3,false),
					new Integer(1),
					new Color(16448250,false),
				});
		// Uses the same background colour value, 14935011, as sectionitemverticalseparator. The
		// TopBorder of the dialog choice styles is built with the same int.
		StyleSheet.sectionhorizontalseparatorStyle = new Style( "sectionhorizontalseparator",3,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(14935011,false))
				,null,null,null);
		// Key 226 with Dimension(90,true). projectlogoitem uses the same Dimension value under 467
		// instead.
		StyleSheet.projectlogorootitemStyle = new Style( "projectlogorootitem",3,null,null
				,new short[]{
					226,
				},new Object[]{
					new Dimension(90,true),
				});
		// Combines 226 with Dimension(100,true) and the info colour 9079434 under -17, with
		// Integer(8) under -15.
		StyleSheet.messagelistcontentitemStyle = new Style( "messagelistcontentitem",2064,null,null
				,new short[]{
					226,
					-17,
					-15,
				},new Object[]{
					new Dimension(100,true),
					new Color(9079434,false),
					new Integer(8),
				});
		// Key 4 with Integer(3), 226 with Dimension(100,true), and 471 with Style.FALSE. Key 471
		// is Style.FALSE in every other style that has it: splashform, dialogform, modalform and
		// defaultform.
		StyleSheet.gridcontainerStyle = new Style( "gridcontainer",2049,null,null
				,new short[]{
					4,
					226,
					471,
				},new Object[]{
					new Integer(3),
					new Dimension(100,true),
					Style.FALSE,
				});
		// No background, unlike sectionitemverticalseparator, which has the same int 48.
		StyleSheet.sectionitemverticalseparatordisabledStyle = new Style( "sectionitemverticalseparatordisabled",48,null,null
				,null,null);
		StyleSheet.customrootsimplecontainerStyle = new Style( "customrootsimplecontainer",2048,null,null
				,new short[]{
					226,
				},new Object[]{
					new Dimension(100,true),
				});
		// Same background value, 15790320, as emptybottombufferitem, plus the 226 full-size pair.
		StyleSheet.sectionrootcontainerStyle = new Style( "sectionrootcontainer",0,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(15790320,false))
				,null,new short[]{
					226,
				},new Object[]{
					new Dimension(100,true),
				});
		// Same int 2049 and single 226 pair as several containers; no background.
		StyleSheet.multiplecustomitemStyle = new Style( "multiplecustomitem",2049,null,null
				,new short[]{
					226,
				},new Object[]{
					new Dimension(100,true),
				});
		// Background colour value 4210752 is shared with the navigation-bar item containers and
		// their focused forms.
		StyleSheet.bottomframeStyle = new Style( "bottomframe",0,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(4210752,false))
				,null,null,null);
		StyleSheet.browserradioStyle = new Style( "browserradio",0,null,null
				,new short[]{
					209,
				},new Object[]{
					Style.FALSE,
				});
		// Key 467 with Dimension(90,true), same as projectlogoitem; the int is 2097 here and 0
		// there.
		StyleSheet.gridrowheaderimageStyle = new Style( "gridrowheaderimage",2097,null,null
				,new short[]{
					467,
				},new Object[]{
					new Dimension(90,true),
				});
		StyleSheet.modalbuttonitemStyle = new Style( "modalbuttonitem",2099,null,null
				,new short[]{
					226,
				},new Object[]{
					new Dimension(100,true),
				});
		// The second container-view style: key 39 gets a new LayerContainerView, made on each call
		// of initStyles0.
		StyleSheet.homemessageitemrootcontainerStyle = new Style( "homemessageitemrootcontainer",51,null,null
				,new short[]{
					39,
				},new Object[]{
					new de.belrovo.polish.ui.containerviews.LayerContainerView(),
				});
		// Key -14 with Integer(3); the bold variant uses 1 and the italic variant 2.
		StyleSheet.browsertextbolditalicStyle = new Style( "browsertextbolditalic",0,null,null
				,new short[]{
					209,
					-14,
				},new Object[]{
					Style.FALSE,
					new Integer(3),
				});
		StyleSheet.sectioncontainerStyle = new Style( "sectioncontainer",51,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					226,
				},new Object[]{
					new Dimension(100,true),
				});
		// Adds Color(0,false) under -17 to the bold value Integer(1) under -14; the italic
		// variants set no colour.
		StyleSheet.browsertextboldStyle = new Style( "browsertextbold",0,null,null
				,new short[]{
					209,
					-14,
					-17,
				},new Object[]{
					Style.FALSE,
					new Integer(1),
					new Color(0,false),
				});
		// Same keys as singlestringiteminfo; only the -17 colour value, 16732754, differs.
		StyleSheet.singlestringitemlogerrorStyle = new Style( "singlestringitemlogerror",48,null,null
				,new short[]{
					-17,
					-15,
					-5,
				},new Object[]{
					new Color(16732754,false),
					new Integer(8),
					new Dimension(4,false),
				});
		// Registered later under the exact string "girdcolumngap", so lookups must use that
		// spelling. Key 226 holds Dimension(3,true).
		StyleSheet.girdcolumngapStyle = new Style( "girdcolumngap",0,null,null
				,new short[]{
					226,
				},new Object[]{
					new Dimension(3,true),
				});
		StyleSheet.projectlogoitemStyle = new Style( "projectlogoitem",0,null,null
				,new short[]{
					467,
				},new Object[]{
					new Dimension(90,true),
				});
		// Int 49, between header (48) and headerright (50); values match the rest of the header
		// family.
		StyleSheet.singlestringitemheaderleftStyle = new Style( "singlestringitemheaderleft",49,null,null
				,new short[]{
					-17,
					-5,
					-4,
				},new Object[]{
					new Color(16448250,false),
					new Dimension(4,false),
					new Dimension(5,false),
				});
		// Key -4 holds a negative value, Dimension(-2,false), alongside the usual 226 pair.
		StyleSheet.shadoweffectitemStyle = new Style( "shadoweffectitem",2049,null,null
				,new short[]{
					226,
					-4,
				},new Object[]{
					new Dimension(100,true),
					new Dimension(-2,false),
				});
		StyleSheet.messagelistheadertitleitemStyle = new Style( "messagelistheadertitleitem",1,null,null
				,new short[]{
					-17,
					-15,
				},new Object[]{
					new Color(0,false),
					new Integer(8),
				});
		// Like singlestringitemcontentsmall without the -15 pair; singlestringiconcontentfocused
		// has the same two pairs.
		StyleSheet.singlestringitemcontentStyle = new Style( "singlestringitemcontent",48,null,null
				,new short[]{
					-17,
					-5,
				},new Object[]{
					new Color(0,false),
					new Dimension(4,false),
				});
		StyleSheet.rssdescriptionalertStyle = new Style( "rssdescriptionalert",0,null,null
				,new short[]{
					209,
				},new Object[]{
					Style.FALSE,
				});
		// Equals textboxitemrootcontainer plus two leading pairs, -7 and -8 with
		// Dimension(13,false). "5%,90%,4%" under key 5 has three entries, summing to 99, matching
		// Integer(3) under key 4.
		StyleSheet.textboxitemrootcontainerandroidStyle = new Style( "textboxitemrootcontainerandroid",0,null,null
				,new short[]{
					-7,
					-8,
					-5,
					-4,
					5,
					4,
				},new Object[]{
					new Dimension(13,false),
					new Dimension(13,false),
					new Dimension(-5,false),
					new Dimension(5,false),
					"5%,90%,4%",
					new Integer(3),
				});
		StyleSheet.singlestringiteminforightStyle = new Style( "singlestringiteminforight",50,null,null
				,new short[]{
					-17,
					-15,
					-5,
				},new Object[]{
					new Color(9079434,false),
					new Integer(8),
					new Dimension(4,false),
				});
		// Four pairs: -5 to Dimension(-5,false), -4 to Dimension(5,false), the three-entry list
		// and Integer(3).
		StyleSheet.textboxitemrootcontainerStyle = new Style( "textboxitemrootcontainer",0,null,null
				,new short[]{
					-5,
					-4,
					5,
					4,
				},new Object[]{
					new Dimension(-5,false),
					new Dimension(5,false),
					"5%,90%,4%",
					new Integer(3),
				});
		// Same int 51 and single 226 pair as sectioncontainer, but without a background.
		StyleSheet.modalbuttonsubcontainerStyle = new Style( "modalbuttonsubcontainer",51,null,null
				,new short[]{
					226,
				},new Object[]{
					new Dimension(100,true),
				});
		// Ten keys, ten values. Colour value 3710207 appears under both 18 and 22, as in the
		// slider styles. Key 25 holds Style.FALSE, and -5 holds a negative Dimension(-2,false).
		StyleSheet.slidernoninteractiveitemStyle = new Style( "slidernoninteractiveitem",2049,null,null
				,new short[]{
					-5,
					24,
					20,
					25,
					18,
					353,
					22,
					21,
					23,
					226,
				},new Object[]{
					new Dimension(-2,false),
					new Dimension(6,false),
					new Integer(10),
					Style.FALSE,
					new Color(3710207,false),
					new Color(15790320,false),
					new Color(3710207,false),
					new Integer(1),
					new Dimension(3,false),
					new Dimension(100,true),
				});
		// Keys -2, -3 and -4 all get Dimension(-2,false), each a separate object.
		StyleSheet.topframeStyle = new Style( "topframe",0,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(15790320,false))
				,null,new short[]{
					-2,
					-3,
					-4,
				},new Object[]{
					new Dimension(-2,false),
					new Dimension(-2,false),
					new Dimension(-2,false),
				});
		// Mirror of leftcommand with the int 2 instead of 0.
		StyleSheet.rightcommandStyle = new Style( "rightcommand",2,null,null
				,new short[]{
					32713,
					-10,
					-9,
					-14,
					-17,
				},new Object[]{
					new Dimension(0,false),
					new Dimension(0,false),
					new Dimension(3,false),
					new Integer(1),
					new Color(16448250,false),
				});
		// Same int 51 and background value as many section styles, plus the 226 pair.
		StyleSheet.logosectioncontainerStyle = new Style( "logosectioncontainer",51,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(15790320,false))
				,null,new short[]{
					226,
				},new Object[]{
					new Dimension(100,true),
				});
		// Four pairs: 226 to Dimension(100,true), -9 to Dimension(2,false), -2 and -3 to
		// Dimension(-2,false).
		StyleSheet.contentrootcontainerStyle = new Style( "contentrootcontainer",2048,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(15790320,false))
				,null,new short[]{
					226,
					-9,
					-2,
					-3,
				},new Object[]{
					new Dimension(100,true),
					new Dimension(2,false),
					new Dimension(-2,false),
					new Dimension(-2,false),
				});
		// Same arrays as customrootcontainer, int 2099 instead of 2048.
		StyleSheet.customrootcontainercenterStyle = new Style( "customrootcontainercenter",2099,null,null
				,new short[]{
					-5,
					-2,
					-3,
					-4,
					226,
				},new Object[]{
					new Dimension(15,false),
					new Dimension(7,false),
					new Dimension(7,false),
					new Dimension(15,false),
					new Dimension(100,true),
				});
		// menuitem later links here under key 1 and carries the same eight keyed values. The two
		// differ in background colour value, 15790320 here and 16777215 there, and in the int,
		// 2049 here and 1 there.
		StyleSheet.menuitemfocusedStyle = new Style( "menuitemfocused",2049,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(15790320,false))
				,null,new short[]{
					149,
					148,
					147,
					-2,
					-11,
					-6,
					-17,
					-15,
				},new Object[]{
					new Integer(8),
					new Integer(6),
					new Color(0,false),
					new Dimension(3,false),
					new Dimension(6,false),
					new Dimension(3,false),
					new Color(0,false),
					new Integer(0),
				});
		// Only the background colour value, 15790320, sets this apart from
		// sectionitemrootcontainer's 16777215; the keyed values match.
		StyleSheet.sectionitemrootcontainerfocusedStyle = new Style( "sectionitemrootcontainerfocused",49,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(15790320,false))
				,null,new short[]{
					226,
					-10,
					-9,
				},new Object[]{
					new Dimension(100,true),
					new Dimension(4,false),
					new Dimension(4,false),
				});
		// Key 58 holds Dimension(60,false), half of the 120 used by
		// numberfielditemtimepartfocused; key 29 is Style.TRUE in every numberfield and textbox
		// style.
		StyleSheet.numberfielditemdatepartfocusedStyle = new Style( "numberfielditemdatepartfocused",2050,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					-15,
					58,
					29,
				},new Object[]{
					new Integer(0),
					new Dimension(60,false),
					Style.TRUE,
				});
		// Twelve pairs, repeated verbatim in slideritemnontouchfocused, slideritemnontouch and
		// slideritem. The String under 151 is a resource path starting with a slash, the same in
		// all four. A change meant for all slider styles must be made in each copy.
		StyleSheet.slideritemfocusedStyle = new Style( "slideritemfocused",2097,null,null
				,new short[]{
					226,
					-4,
					-7,
					-8,
					24,
					26,
					18,
					151,
					353,
					22,
					23,
					-17,
				},new Object[]{
					new Dimension(100,true),
					new Dimension(16,false),
					new Dimension(5,false),
					new Dimension(5,false),
					new Dimension(6,false),
					new Integer(2),
					new Color(3710207,false),
					"/icon_slider_unselected~ldpi.png",
					new Color(15790320,false),
					new Color(3710207,false),
					new Dimension(3,false),
					new Color(9079434,false),
				});
		// Same two pairs as singlestringitemcontent; singlestringiconcontent links here under key
		// 1.
		StyleSheet.singlestringiconcontentfocusedStyle = new Style( "singlestringiconcontentfocused",48,null,null
				,new short[]{
					-17,
					-5,
				},new Object[]{
					new Color(0,false),
					new Dimension(4,false),
				});
		// Referenced under key 1 by three styles in initStyles1: exclusivegridchoiceitem,
		// gridrowheadertext and gridheadertext. They all share this one instance, so a change to
		// it affects all three.
		StyleSheet.exclusivegridchoiceitemfocusedStyle = new Style( "exclusivegridchoiceitemfocused",2099,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					32713,
					-11,
					-6,
					8,
					-14,
					-17,
					-15,
					150,
				},new Object[]{
					new Dimension(1,false),
					new Dimension(5,false),
					new Dimension(2,false),
					new Color(16777215,false),
					new Integer(0),
					new Color(0,false),
					new Integer(0),
					Style.TRUE,
				});
		// Key -2 holds Dimension(-10,false), the same as the right-hand touch variant, while the
		// left-hand variants use -3.
		StyleSheet.navibaritemcontainerrightnontouchfocusedStyle = new Style( "navibaritemcontainerrightnontouchfocused",10291,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16756224,false))
				,null,new short[]{
					-2,
					226,
				},new Object[]{
					new Dimension(-10,false),
					new Dimension(100,true),
				});
		// "0%,99%" under key 5 has two entries, matching Integer(2) under key 4;
		// modalbuttoncontainer copies them and links here.
		StyleSheet.modalbuttoncontainerfocusedStyle = new Style( "modalbuttoncontainerfocused",10291,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(15790320,false))
				,null,new short[]{
					226,
					5,
					4,
				},new Object[]{
					new Dimension(100,true),
					"0%,99%",
					new Integer(2),
				});
		// Same arrays as numberpadcontainerfocused, "equal" and Integer(3); the int is 2051 here
		// and 3 there.
		StyleSheet.dateeditorcontainerfocusedStyle = new Style( "dateeditorcontainerfocused",2051,null,null
				,new short[]{
					5,
					4,
				},new Object[]{
					"equal",
					new Integer(3),
				});
		StyleSheet.numberpadcontainerfocusedStyle = new Style( "numberpadcontainerfocused",3,null,null
				,new short[]{
					5,
					4,
				},new Object[]{
					"equal",
					new Integer(3),
				});
		// Linked under key 1 by both navibaritemcontainer and navibaritemcontainerleftmost, so
		// those two share this instance.
		StyleSheet.navibaritemcontainerfocusedStyle = new Style( "navibaritemcontainerfocused",10291,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(4210752,false))
				,null,new short[]{
					226,
				},new Object[]{
					new Dimension(100,true),
				});
		// Carries no values; singleimageitem links to it under key 1 and has the same int 0.
		StyleSheet.singleimageitemfocusedStyle = new Style( "singleimageitemfocused",0,null,null
				,null,null);
		// Has no values of its own, but splashform, dialogform, modalform and defaultform store
		// this instance under key 2. It must exist before initStyles1 reads the field.
		StyleSheet.emptytitleStyle = new Style( "emptytitle",0,null,null
				,null,null);
		// Same twelve pairs as slideritemfocused; the difference is the BorderedSimpleBackground,
		// whose border colour value 9079434 matches the -17 colour.
		StyleSheet.slideritemnontouchfocusedStyle = new Style( "slideritemnontouchfocused",2097,new de.belrovo.polish.ui.backgrounds.BorderedSimpleBackground(new Color(16777215,false),new Color(9079434,false),2)
				,null,new short[]{
					226,
					-4,
					-7,
					-8,
					24,
					26,
					18,
					151,
					353,
					22,
					23,
					-17,
				},new Object[]{
					new Dimension(100,true),
					new Dimension(16,false),
					new Dimension(5,false),
					new Dimension(5,false),
					new Dimension(6,false),
					new Integer(2),
					new Color(3710207,false),
					"/icon_slider_unselected~ldpi.png",
					new Color(15790320,false),
					new Color(3710207,false),
					new Dimension(3,false),
					new Color(9079434,false),
				});
		// One of the few styles with a non-null border argument. Its RoundRectBorder uses values
		// 1321040 and 2, while browserinput's uses 1987926 and 1. browserinput links here under
		// key 1.
		StyleSheet.browserinputfocStyle = new Style( "browserinputfoc",2049,null,new de.belrovo.polish.ui.borders.RoundRectBorder(1321040,2,10,10)
				,new short[]{
					-6,
					209,
				},new Object[]{
					new Dimension(1,false),
					Style.FALSE,
				});
		// Thirteen pairs in order; the first six are Dimensions under -11, -10, -7, -6, -8, -9.
		// popupchoiceitem repeats these values, with its focused link inserted before 32713. Its
		// background uses border colour value 0, whereas popupchoiceitem's uses 15790320.
		StyleSheet.popupchoiceitemfocusedStyle = new Style( "popupchoiceitemfocused",2097,new de.belrovo.polish.ui.backgrounds.BorderedSimpleBackground(new Color(15790320,false),new Color(0,false),1)
				,null,new short[]{
					-11,
					-10,
					-7,
					-6,
					-8,
					-9,
					32713,
					8,
					-14,
					-17,
					-15,
					150,
					421,
				},new Object[]{
					new Dimension(5,false),
					new Dimension(2,false),
					new Dimension(4,false),
					new Dimension(2,false),
					new Dimension(4,false),
					new Dimension(2,false),
					new Dimension(1,false),
					new Color(16777215,false),
					new Integer(0),
					new Color(0,false),
					new Integer(0),
					Style.TRUE,
					new Integer(1),
				});
		StyleSheet.singlestringiconcontentsmallfocusedStyle = new Style( "singlestringiconcontentsmallfocused",48,null,null
				,new short[]{
					-17,
					-15,
					-5,
				},new Object[]{
					new Color(0,false),
					new Integer(8),
					new Dimension(4,false),
				});
		// Read by timeeditorcontainer under key 1; carries key 4 with Integer(3) only.
		StyleSheet.timeeditorcontainerfocusedStyle = new Style( "timeeditorcontainerfocused",2051,null,null
				,new short[]{
					4,
				},new Object[]{
					new Integer(3),
				});
		// textboxitem copies these three pairs and adds a link here; the background is the only
		// other difference.
		StyleSheet.textboxitemfocusedStyle = new Style( "textboxitemfocused",2049,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					144,
					58,
					29,
				},new Object[]{
					new Dimension(36,false),
					new Dimension(40,false),
					Style.TRUE,
				});
		StyleSheet.navibaritemcontainernontouchfocusedStyle = new Style( "navibaritemcontainernontouchfocused",10291,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16756224,false))
				,null,new short[]{
					226,
				},new Object[]{
					new Dimension(100,true),
				});
		// RoundRectBackground takes a raw int colour value, 15790320, and two further ints of 10
		// each.
		StyleSheet.numberpadbuttonfocusedStyle = new Style( "numberpadbuttonfocused",3,new de.belrovo.polish.ui.backgrounds.RoundRectBackground(15790320,10,10)
				,null,new short[]{
					-2,
					-3,
				},new Object[]{
					new Dimension(4,false),
					new Dimension(4,false),
				});
		// Key -2 holds Dimension(-3,false), the same as the left-hand nontouch variants; the
		// right-hand ones use -10.
		StyleSheet.navibaritemcontainerleftfocusedStyle = new Style( "navibaritemcontainerleftfocused",10291,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(4210752,false))
				,null,new short[]{
					-2,
					226,
				},new Object[]{
					new Dimension(-3,false),
					new Dimension(100,true),
				});
		
		
	}
	
	/**
	 * Second half of setup, run after initStyles0. Many values here are references read from
	 * StyleSheet fields; a field not yet assigned would be stored as null in the value array.
	 * Inside this method each referenced style is assigned before the statements that read it, for
	 * example categorylabelstyle before popupchoicegroupfocused. The method ends by putting every
	 * style from both methods into stylesByName.
	 */
	protected static final void initStyles1() {
		// Same keyed values as dialogdefaultchoiceitemfocused, plus a TopBorder built with the
		// same int, 14935011, as the section separators.
		StyleSheet.dialogdefaultchoiceitemtopborderfocusedStyle = new Style( "dialogdefaultchoiceitemtopborderfocused",2097,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(15790320,false))
				,new de.belrovo.polish.ui.borders.TopBorder(14935011,1)
				,new short[]{
					8,
					-10,
					-6,
					-9,
					32713,
					-14,
					-17,
					-15,
					150,
					421,
				},new Object[]{
					new Color(15790320,false),
					new Dimension(10,false),
					new Dimension(2,false),
					new Dimension(10,false),
					new Dimension(1,false),
					new Integer(0),
					new Color(0,false),
					new Integer(0),
					Style.TRUE,
					new Integer(1),
				});
		// Focused link target of browserlink. The two share all keys but the -17 colour: 16711680
		// here, 255 there.
		StyleSheet.browserlinkfocStyle = new Style( "browserlinkfoc",0,null,null
				,new short[]{
					209,
					-10,
					-8,
					-14,
					-17,
				},new Object[]{
					Style.FALSE,
					new Dimension(1,false),
					new Dimension(1,false),
					new Integer(1),
					new Color(16711680,false),
				});
		// Linked under key 1 by dialogdefaultchoiceitem; the background and the Color under key 8
		// both use value 15790320.
		StyleSheet.dialogdefaultchoiceitemfocusedStyle = new Style( "dialogdefaultchoiceitemfocused",2097,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(15790320,false))
				,null,new short[]{
					8,
					-10,
					-6,
					-9,
					32713,
					-14,
					-17,
					-15,
					150,
					421,
				},new Object[]{
					new Color(15790320,false),
					new Dimension(10,false),
					new Dimension(2,false),
					new Dimension(10,false),
					new Dimension(1,false),
					new Integer(0),
					new Color(0,false),
					new Integer(0),
					Style.TRUE,
					new Integer(1),
				});
		// Same background value and 226 pair as navibarcontainer, which links here.
		StyleSheet.navibarcontainerfocusedStyle = new Style( "navibarcontainerfocused",2099,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(4210752,false))
				,null,new short[]{
					226,
				},new Object[]{
					new Dimension(100,true),
				});
		// Assigned before navibaritemcontainerleftnontouch, which reads this field under key 1.
		StyleSheet.navibaritemcontainerleftnontouchfocusedStyle = new Style( "navibaritemcontainerleftnontouchfocused",10291,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16756224,false))
				,null,new short[]{
					-2,
					226,
				},new Object[]{
					new Dimension(-3,false),
					new Dimension(100,true),
				});
		// Same four pairs as numberfielditem, but in a different order; that style links here.
		StyleSheet.numberfielditemfocusedStyle = new Style( "numberfielditemfocused",2050,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					388,
					-15,
					58,
					29,
				},new Object[]{
					new Integer(2),
					new Integer(16),
					new Dimension(100,false),
					Style.TRUE,
				});
		// Must stay above navibaritemcontainerright, which stores this field under key 1.
		StyleSheet.navibaritemcontainerrightfocusedStyle = new Style( "navibaritemcontainerrightfocused",10291,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(4210752,false))
				,null,new short[]{
					-2,
					226,
				},new Object[]{
					new Dimension(-10,false),
					new Dimension(100,true),
				});
		// Stored under key 3 by popupchoicegroupfocused, defaultchoicegroup and popupchoicegroup.
		// All three run later in this method, so moving this statement below any of them would put
		// null into that array.
		StyleSheet.categorylabelstyleStyle = new Style( "categorylabelstyle",0,null,null
				,new short[]{
					-17,
					-15,
					-10,
					-3,
				},new Object[]{
					new Color(0,false),
					new Integer(0),
					new Dimension(10,false),
					new Dimension(4,false),
				});
		// Like exclusivegridchoiceitemfocused, with Color 15790320 under key 8 and an extra 421 /
		// Integer(1) pair.
		StyleSheet.exclusivedefaultchoiceitemfocusedStyle = new Style( "exclusivedefaultchoiceitemfocused",2097,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(15790320,false))
				,null,new short[]{
					8,
					32713,
					-11,
					-6,
					-14,
					-17,
					-15,
					150,
					421,
				},new Object[]{
					new Color(15790320,false),
					new Dimension(1,false),
					new Dimension(5,false),
					new Dimension(2,false),
					new Integer(0),
					new Color(0,false),
					new Integer(0),
					Style.TRUE,
					new Integer(1),
				});
		// Key 58 holds Dimension(120,false), double the 60 of the date-part style.
		StyleSheet.numberfielditemtimepartfocusedStyle = new Style( "numberfielditemtimepartfocused",2050,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					-15,
					58,
					29,
				},new Object[]{
					new Integer(0),
					new Dimension(120,false),
					Style.TRUE,
				});
		// Linked under key 1 by browserchoicegrouppopup. The background colour value here,
		// 12632256, equals the scrollbar's -17... value under 120.
		StyleSheet.browserchoicegrouppopupfocusedStyle = new Style( "browserchoicegrouppopupfocused",0,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(12632256,false))
				,null,new short[]{
					209,
				},new Object[]{
					Style.FALSE,
				});
		// Reads categorylabelstyleStyle under key 3. Compared with popupchoicegroup, the colours
		// under keys 14 and 15 are swapped: 16777215 and 15790320 here, 15790320 and 16777215
		// there.
		StyleSheet.popupchoicegroupfocusedStyle = new Style( "popupchoicegroupfocused",2049,new de.belrovo.polish.ui.backgrounds.BorderedSimpleBackground(new Color(15790320,false),new Color(12895428,false),1)
				,null,new short[]{
					14,
					15,
					310,
					-6,
					3,
					309,
				},new Object[]{
					new Color(16777215,false),
					new Color(15790320,false),
					Style.TRUE,
					new Dimension(2,false),
					StyleSheet.categorylabelstyleStyle,
					Style.TRUE,
				});
		// Reads navibaritemcontainerrightfocusedStyle, assigned earlier in this method, under key
		// 1.
		StyleSheet.navibaritemcontainerrightStyle = new Style( "navibaritemcontainerright",10291,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(4210752,false))
				,null,new short[]{
					-2,
					1,
					226,
				},new Object[]{
					new Dimension(-10,false),
					StyleSheet.navibaritemcontainerrightfocusedStyle,
					new Dimension(100,true),
				});
		// Key 2 stores the emptytitle instance built in initStyles0, and 85 holds Integer(0).
		StyleSheet.splashformStyle = new Style( "splashform",51,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					85,
					2,
					471,
				},new Object[]{
					new Integer(0),
					StyleSheet.emptytitleStyle,
					Style.FALSE,
				});
		// Like dateeditorcontainer but without the "equal" value under key 5.
		StyleSheet.timeeditorcontainerStyle = new Style( "timeeditorcontainer",2051,null,null
				,new short[]{
					4,
					1,
				},new Object[]{
					new Integer(3),
					StyleSheet.timeeditorcontainerfocusedStyle,
				});
		// White background value 16777215 here, 12632256 in the focused variant it links to.
		StyleSheet.browserchoicegrouppopupStyle = new Style( "browserchoicegrouppopup",0,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					209,
					1,
				},new Object[]{
					Style.FALSE,
					StyleSheet.browserchoicegrouppopupfocusedStyle,
				});
		// Links the dateeditorcontainerfocused instance from initStyles0 under key 1.
		StyleSheet.dateeditorcontainerStyle = new Style( "dateeditorcontainer",2051,null,null
				,new short[]{
					5,
					4,
					1,
				},new Object[]{
					"equal",
					new Integer(3),
					StyleSheet.dateeditorcontainerfocusedStyle,
				});
		// Border and fill colour values of the background are both 15790320; in the focused
		// variant the border uses 0.
		StyleSheet.popupchoiceitemStyle = new Style( "popupchoiceitem",2097,new de.belrovo.polish.ui.backgrounds.BorderedSimpleBackground(new Color(15790320,false),new Color(15790320,false),1)
				,null,new short[]{
					-11,
					-10,
					-7,
					-6,
					-8,
					-9,
					1,
					32713,
					8,
					-14,
					-17,
					-15,
					150,
					421,
				},new Object[]{
					new Dimension(5,false),
					new Dimension(2,false),
					new Dimension(4,false),
					new Dimension(2,false),
					new Dimension(4,false),
					new Dimension(2,false),
					StyleSheet.popupchoiceitemfocusedStyle,
					new Dimension(1,false),
					new Color(16777215,false),
					new Integer(0),
					new Color(0,false),
					new Integer(0),
					Style.TRUE,
					new Integer(1),
				});
		// Key 1 comes first here, so each later key sits one index further along than in
		// exclusivegridchoiceitemfocused.
		StyleSheet.exclusivegridchoiceitemStyle = new Style( "exclusivegridchoiceitem",2099,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					1,
					32713,
					-11,
					-6,
					8,
					-14,
					-17,
					-15,
					150,
				},new Object[]{
					StyleSheet.exclusivegridchoiceitemfocusedStyle,
					new Dimension(1,false),
					new Dimension(5,false),
					new Dimension(2,false),
					new Color(16777215,false),
					new Integer(0),
					new Color(0,false),
					new Integer(0),
					Style.TRUE,
				});
		// Key 1 stores the left focused instance from initStyles0.
		StyleSheet.navibaritemcontainerleftStyle = new Style( "navibaritemcontainerleft",10291,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(4210752,false))
				,null,new short[]{
					-2,
					1,
					226,
				},new Object[]{
					new Dimension(-3,false),
					StyleSheet.navibaritemcontainerleftfocusedStyle,
					new Dimension(100,true),
				});
		// Links navibaritemcontainernontouchfocused, which has the nontouch background value
		// 16756224 in place of 4210752.
		StyleSheet.navibaritemcontainernontouchStyle = new Style( "navibaritemcontainernontouch",10291,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(4210752,false))
				,null,new short[]{
					1,
					226,
				},new Object[]{
					StyleSheet.navibaritemcontainernontouchfocusedStyle,
					new Dimension(100,true),
				});
		// BorderedSimpleBackground with fill and border both 16777215 and width 2, while its
		// focused form uses border 9079434.
		StyleSheet.slideritemnontouchStyle = new Style( "slideritemnontouch",2097,new de.belrovo.polish.ui.backgrounds.BorderedSimpleBackground(new Color(16777215,false),new Color(16777215,false),2)
				,null,new short[]{
					1,
					226,
					-4,
					-7,
					-8,
					24,
					26,
					18,
					151,
					353,
					22,
					23,
					-17,
				},new Object[]{
					StyleSheet.slideritemnontouchfocusedStyle,
					new Dimension(100,true),
					new Dimension(16,false),
					new Dimension(5,false),
					new Dimension(5,false),
					new Dimension(6,false),
					new Integer(2),
					new Color(3710207,false),
					"/icon_slider_unselected~ldpi.png",
					new Color(15790320,false),
					new Color(3710207,false),
					new Dimension(3,false),
					new Color(9079434,false),
				});
		// Links sectionitemrootcontainerfocused as the fourth pair, after the three that
		// sectionsearchitemrootcontainer also has.
		StyleSheet.sectionitemrootcontainerStyle = new Style( "sectionitemrootcontainer",49,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					226,
					-10,
					-9,
					1,
				},new Object[]{
					new Dimension(100,true),
					new Dimension(4,false),
					new Dimension(4,false),
					StyleSheet.sectionitemrootcontainerfocusedStyle,
				});
		// Keys 2, 116 and 471 hold emptytitle, Style.TRUE and Style.FALSE, the same as modalform.
		StyleSheet.dialogformStyle = new Style( "dialogform",4128,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(15790320,false))
				,null,new short[]{
					32713,
					2,
					116,
					471,
				},new Object[]{
					new Dimension(-2,false),
					StyleSheet.emptytitleStyle,
					Style.TRUE,
					Style.FALSE,
				});
		StyleSheet.singlestringiconcontentStyle = new Style( "singlestringiconcontent",48,null,null
				,new short[]{
					-17,
					-5,
					1,
				},new Object[]{
					new Color(0,false),
					new Dimension(4,false),
					StyleSheet.singlestringiconcontentfocusedStyle,
				});
		// Int 10288, where the other navigation-bar item containers use 10291. Key 1 reads
		// navibaritemcontainerfocusedStyle, the same instance navibaritemcontainer links to.
		StyleSheet.navibaritemcontainerleftmostStyle = new Style( "navibaritemcontainerleftmost",10288,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(4210752,false))
				,null,new short[]{
					-2,
					226,
					1,
				},new Object[]{
					new Dimension(5,false),
					new Dimension(100,true),
					StyleSheet.navibaritemcontainerfocusedStyle,
				});
		// Same pairs as textboxitemfocused plus the link; no background.
		StyleSheet.textboxitemStyle = new Style( "textboxitem",2049,null,null
				,new short[]{
					144,
					58,
					29,
					1,
				},new Object[]{
					new Dimension(36,false),
					new Dimension(40,false),
					Style.TRUE,
					StyleSheet.textboxitemfocusedStyle,
				});
		// Holds the same four values as numberfielditemfocused, in the order -15, 58, 388, 29.
		StyleSheet.numberfielditemStyle = new Style( "numberfielditem",2050,null,null
				,new short[]{
					-15,
					58,
					388,
					29,
					1,
				},new Object[]{
					new Integer(16),
					new Dimension(100,false),
					new Integer(2),
					Style.TRUE,
					StyleSheet.numberfielditemfocusedStyle,
				});
		// Identical arrays to gridheadertext; the int is 2081 here and 2083 there, and both link
		// the shared exclusivegridchoiceitemfocused instance.
		StyleSheet.gridrowheadertextStyle = new Style( "gridrowheadertext",2081,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					-14,
					-17,
					-15,
					1,
					32713,
					-11,
					-6,
					8,
					150,
				},new Object[]{
					new Integer(0),
					new Color(0,false),
					new Integer(8),
					StyleSheet.exclusivegridchoiceitemfocusedStyle,
					new Dimension(1,false),
					new Dimension(5,false),
					new Dimension(2,false),
					new Color(16777215,false),
					Style.TRUE,
				});
		// Links numberpadbuttonfocused and shares its -2 and -3 Dimension(4,false) values, but has
		// no background.
		StyleSheet.numberpadbuttonStyle = new Style( "numberpadbutton",3,null,null
				,new short[]{
					-2,
					-3,
					1,
				},new Object[]{
					new Dimension(4,false),
					new Dimension(4,false),
					StyleSheet.numberpadbuttonfocusedStyle,
				});
		// Its only entry is the link to singleimageitemfocused.
		StyleSheet.singleimageitemStyle = new Style( "singleimageitem",0,null,null
				,new short[]{
					1,
				},new Object[]{
					StyleSheet.singleimageitemfocusedStyle,
				});
		// The link is the first pair here but the second in navibaritemcontainerleft; pairing
		// depends only on matching positions within each call.
		StyleSheet.navibaritemcontainerleftnontouchStyle = new Style( "navibaritemcontainerleftnontouch",10291,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(4210752,false))
				,null,new short[]{
					1,
					-2,
					226,
				},new Object[]{
					StyleSheet.navibaritemcontainerleftnontouchfocusedStyle,
					new Dimension(-3,false),
					new Dimension(100,true),
				});
		StyleSheet.gridheadertextStyle = new Style( "gridheadertext",2083,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					-14,
					-17,
					-15,
					1,
					32713,
					-11,
					-6,
					8,
					150,
				},new Object[]{
					new Integer(0),
					new Color(0,false),
					new Integer(8),
					StyleSheet.exclusivegridchoiceitemfocusedStyle,
					new Dimension(1,false),
					new Dimension(5,false),
					new Dimension(2,false),
					new Color(16777215,false),
					Style.TRUE,
				});
		// Ten pairs: -2 and -3 get Dimension(5,true), 32713 and -7, -8, -9 get
		// Dimension(-2,false), -10 gets Dimension(-1,false), then emptytitle, Style.TRUE and
		// Style.FALSE.
		StyleSheet.modalformStyle = new Style( "modalform",4147,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(15790320,false))
				,null,new short[]{
					-2,
					32713,
					-3,
					-10,
					-7,
					-8,
					-9,
					2,
					116,
					471,
				},new Object[]{
					new Dimension(5,true),
					new Dimension(-2,false),
					new Dimension(5,true),
					new Dimension(-1,false),
					new Dimension(-2,false),
					new Dimension(-2,false),
					new Dimension(-2,false),
					StyleSheet.emptytitleStyle,
					Style.TRUE,
					Style.FALSE,
				});
		// Key 3 reads categorylabelstyleStyle; keys 11 and 12 hold the String "none".
		StyleSheet.defaultchoicegroupStyle = new Style( "defaultchoicegroup",0,null,null
				,new short[]{
					3,
					11,
					12,
				},new Object[]{
					StyleSheet.categorylabelstyleStyle,
					"none",
					"none",
				});
		// Like navibaritemcontainerrightnontouchfocused plus its link under key 1.
		StyleSheet.navibaritemcontainerrightnontouchStyle = new Style( "navibaritemcontainerrightnontouch",10291,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(4210752,false))
				,null,new short[]{
					1,
					-2,
					226,
				},new Object[]{
					StyleSheet.navibaritemcontainerrightnontouchfocusedStyle,
					new Dimension(-10,false),
					new Dimension(100,true),
				});
		// The link sits at the third index, between the -15 Integer and the -5 Dimension.
		StyleSheet.singlestringiconcontentsmallStyle = new Style( "singlestringiconcontentsmall",48,null,null
				,new short[]{
					-17,
					-15,
					1,
					-5,
				},new Object[]{
					new Color(0,false),
					new Integer(8),
					StyleSheet.singlestringiconcontentsmallfocusedStyle,
					new Dimension(4,false),
				});
		// Links menuitemfocused, built in initStyles0, with matching keyed values.
		StyleSheet.menuitemStyle = new Style( "menuitem",1,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					149,
					148,
					147,
					-2,
					-11,
					-6,
					-17,
					-15,
					1,
				},new Object[]{
					new Integer(8),
					new Integer(6),
					new Color(0,false),
					new Dimension(3,false),
					new Dimension(6,false),
					new Dimension(3,false),
					new Color(0,false),
					new Integer(0),
					StyleSheet.menuitemfocusedStyle,
				});
		// Keys 258 and 471 both hold Style.FALSE, while key 2 stores emptytitle.
		StyleSheet.defaultformStyle = new Style( "defaultform",0,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(15790320,false))
				,null,new short[]{
					2,
					258,
					471,
				},new Object[]{
					StyleSheet.emptytitleStyle,
					Style.FALSE,
					Style.FALSE,
				});
		// Same pairs as numberpadcontainerfocused plus its link.
		StyleSheet.numberpadcontainerStyle = new Style( "numberpadcontainer",3,null,null
				,new short[]{
					5,
					4,
					1,
				},new Object[]{
					"equal",
					new Integer(3),
					StyleSheet.numberpadcontainerfocusedStyle,
				});
		// Carries the same TopBorder as its focused form, so both draw the border.
		StyleSheet.dialogdefaultchoiceitemtopborderStyle = new Style( "dialogdefaultchoiceitemtopborder",2097,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,new de.belrovo.polish.ui.borders.TopBorder(14935011,1)
				,new short[]{
					1,
					-10,
					-6,
					-9,
					32713,
					8,
					-14,
					-17,
					-15,
					150,
					421,
				},new Object[]{
					StyleSheet.dialogdefaultchoiceitemtopborderfocusedStyle,
					new Dimension(10,false),
					new Dimension(2,false),
					new Dimension(10,false),
					new Dimension(1,false),
					new Color(16777215,false),
					new Integer(0),
					new Color(0,false),
					new Integer(0),
					Style.TRUE,
					new Integer(1),
				});
		// Links exclusivedefaultchoiceitemfocused; its Color under key 8 is 16777215, where the
		// focused form uses 15790320.
		StyleSheet.exclusivedefaultchoiceitemStyle = new Style( "exclusivedefaultchoiceitem",2097,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					1,
					32713,
					-11,
					-6,
					8,
					-14,
					-17,
					-15,
					150,
					421,
				},new Object[]{
					StyleSheet.exclusivedefaultchoiceitemfocusedStyle,
					new Dimension(1,false),
					new Dimension(5,false),
					new Dimension(2,false),
					new Color(16777215,false),
					new Integer(0),
					new Color(0,false),
					new Integer(0),
					Style.TRUE,
					new Integer(1),
				});
		// Links the date-part focused style from initStyles0 under key 1.
		StyleSheet.numberfielditemdatepartStyle = new Style( "numberfielditemdatepart",2050,null,null
				,new short[]{
					-15,
					58,
					29,
					1,
				},new Object[]{
					new Integer(0),
					new Dimension(60,false),
					Style.TRUE,
					StyleSheet.numberfielditemdatepartfocusedStyle,
				});
		// Shares navibaritemcontainerfocused with navibaritemcontainerleftmost.
		StyleSheet.navibaritemcontainerStyle = new Style( "navibaritemcontainer",10291,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(4210752,false))
				,null,new short[]{
					226,
					1,
				},new Object[]{
					new Dimension(100,true),
					StyleSheet.navibaritemcontainerfocusedStyle,
				});
		// Its RoundRectBorder arguments differ from browserinputfoc's; -6 holds Dimension(2,false)
		// here and Dimension(1,false) there.
		StyleSheet.browserinputStyle = new Style( "browserinput",2049,null,new de.belrovo.polish.ui.borders.RoundRectBorder(1987926,1,10,10)
				,new short[]{
					209,
					-6,
					1,
				},new Object[]{
					Style.FALSE,
					new Dimension(2,false),
					StyleSheet.browserinputfocStyle,
				});
		// Link colour under -17 is 255 here and 16711680 in browserlinkfoc.
		StyleSheet.browserlinkStyle = new Style( "browserlink",0,null,null
				,new short[]{
					209,
					-10,
					-8,
					-14,
					-17,
					1,
				},new Object[]{
					Style.FALSE,
					new Dimension(1,false),
					new Dimension(1,false),
					new Integer(1),
					new Color(255,false),
					StyleSheet.browserlinkfocStyle,
				});
		// Same twelve pairs as slideritemfocused, with its link appended last.
		StyleSheet.slideritemStyle = new Style( "slideritem",2097,null,null
				,new short[]{
					226,
					-4,
					-7,
					-8,
					24,
					26,
					18,
					151,
					353,
					22,
					23,
					-17,
					1,
				},new Object[]{
					new Dimension(100,true),
					new Dimension(16,false),
					new Dimension(5,false),
					new Dimension(5,false),
					new Dimension(6,false),
					new Integer(2),
					new Color(3710207,false),
					"/icon_slider_unselected~ldpi.png",
					new Color(15790320,false),
					new Color(3710207,false),
					new Dimension(3,false),
					new Color(9079434,false),
					StyleSheet.slideritemfocusedStyle,
				});
		// Links dialogdefaultchoiceitemfocused as the fourth pair.
		StyleSheet.dialogdefaultchoiceitemStyle = new Style( "dialogdefaultchoiceitem",2097,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					-10,
					-6,
					-9,
					1,
					32713,
					8,
					-14,
					-17,
					-15,
					150,
					421,
				},new Object[]{
					new Dimension(10,false),
					new Dimension(2,false),
					new Dimension(10,false),
					StyleSheet.dialogdefaultchoiceitemfocusedStyle,
					new Dimension(1,false),
					new Color(16777215,false),
					new Integer(0),
					new Color(0,false),
					new Integer(0),
					Style.TRUE,
					new Integer(1),
				});
		// Copies the "0%,99%" list and Integer(2) from its focused form.
		StyleSheet.modalbuttoncontainerStyle = new Style( "modalbuttoncontainer",10291,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(16777215,false))
				,null,new short[]{
					226,
					5,
					4,
					1,
				},new Object[]{
					new Dimension(100,true),
					"0%,99%",
					new Integer(2),
					StyleSheet.modalbuttoncontainerfocusedStyle,
				});
		// Background border colour value 12895428 matches navibarverticalseparator's background.
		StyleSheet.popupchoicegroupStyle = new Style( "popupchoicegroup",2049,new de.belrovo.polish.ui.backgrounds.BorderedSimpleBackground(new Color(16777215,false),new Color(12895428,false),1)
				,null,new short[]{
					-6,
					3,
					14,
					15,
					310,
					309,
					1,
				},new Object[]{
					new Dimension(2,false),
					StyleSheet.categorylabelstyleStyle,
					new Color(15790320,false),
					new Color(16777215,false),
					Style.TRUE,
					Style.TRUE,
					StyleSheet.popupchoicegroupfocusedStyle,
				});
		// Links the time-part focused style; 58 holds Dimension(120,false).
		StyleSheet.numberfielditemtimepartStyle = new Style( "numberfielditemtimepart",2050,null,null
				,new short[]{
					-15,
					58,
					29,
					1,
				},new Object[]{
					new Integer(0),
					new Dimension(120,false),
					Style.TRUE,
					StyleSheet.numberfielditemtimepartfocusedStyle,
				});
		// The last style built; its focused form was assigned at the start of this method.
		StyleSheet.navibarcontainerStyle = new Style( "navibarcontainer",2099,new de.belrovo.polish.ui.backgrounds.SimpleBackground(new Color(4210752,false))
				,null,new short[]{
					226,
					1,
				},new Object[]{
					new Dimension(100,true),
					StyleSheet.navibarcontainerfocusedStyle,
				});
		
		
		// Every put uses the same string that was passed to that style's constructor, and all of
		// them run after every field in both methods is assigned, so each entry holds the current
		// instance.
		StyleSheet.stylesByName.put("sectionsearchitemrootcontainer",StyleSheet.sectionsearchitemrootcontainerStyle);
		StyleSheet.stylesByName.put("imageiteminvite",StyleSheet.imageiteminviteStyle);
		StyleSheet.stylesByName.put("sectionribbon",StyleSheet.sectionribbonStyle);
		StyleSheet.stylesByName.put("singlestringitemfooter",StyleSheet.singlestringitemfooterStyle);
		StyleSheet.stylesByName.put("emptybottombufferitem",StyleSheet.emptybottombufferitemStyle);
		StyleSheet.stylesByName.put("richtextcontainer",StyleSheet.richtextcontainerStyle);
		StyleSheet.stylesByName.put("numberfieldcontainer",StyleSheet.numberfieldcontainerStyle);
		StyleSheet.stylesByName.put("imagelogo",StyleSheet.imagelogoStyle);
		StyleSheet.stylesByName.put("browseroptionitem",StyleSheet.browseroptionitemStyle);
		StyleSheet.stylesByName.put("navibarrootcontainer",StyleSheet.navibarrootcontainerStyle);
		StyleSheet.stylesByName.put("singlestringitemcontentsmall",StyleSheet.singlestringitemcontentsmallStyle);
		StyleSheet.stylesByName.put("sectionheader",StyleSheet.sectionheaderStyle);
		StyleSheet.stylesByName.put("menu",StyleSheet.menuStyle);
		StyleSheet.stylesByName.put("browsertext",StyleSheet.browsertextStyle);
		StyleSheet.stylesByName.put("browserchoicegroupexclusive",StyleSheet.browserchoicegroupexclusiveStyle);
		StyleSheet.stylesByName.put("imageitemsplash",StyleSheet.imageitemsplashStyle);
		StyleSheet.stylesByName.put("browsertextcode",StyleSheet.browsertextcodeStyle);
		StyleSheet.stylesByName.put("singlestringiteminfo",StyleSheet.singlestringiteminfoStyle);
		StyleSheet.stylesByName.put("browserchoicegroupmultiple",StyleSheet.browserchoicegroupmultipleStyle);
		StyleSheet.stylesByName.put("sectionitemverticalseparator",StyleSheet.sectionitemverticalseparatorStyle);
		StyleSheet.stylesByName.put("multiplestringitemroot",StyleSheet.multiplestringitemrootStyle);
		StyleSheet.stylesByName.put("singlestringitemheaderright",StyleSheet.singlestringitemheaderrightStyle);
		StyleSheet.stylesByName.put("singlestringitemheadersmall",StyleSheet.singlestringitemheadersmallStyle);
		StyleSheet.stylesByName.put("gridheaderitem",StyleSheet.gridheaderitemStyle);
		StyleSheet.stylesByName.put("multiplestringmultiheadercontainer",StyleSheet.multiplestringmultiheadercontainerStyle);
		StyleSheet.stylesByName.put("gridheaderimage",StyleSheet.gridheaderimageStyle);
		StyleSheet.stylesByName.put("browseroption",StyleSheet.browseroptionStyle);
		StyleSheet.stylesByName.put("customrootcontainer",StyleSheet.customrootcontainerStyle);
		StyleSheet.stylesByName.put("scrollbar",StyleSheet.scrollbarStyle);
		StyleSheet.stylesByName.put("browser",StyleSheet.browserStyle);
		StyleSheet.stylesByName.put("singlestringitemcontentsmallright",StyleSheet.singlestringitemcontentsmallrightStyle);
		StyleSheet.stylesByName.put("exclusivegridchoicerow",StyleSheet.exclusivegridchoicerowStyle);
		StyleSheet.stylesByName.put("homemessageitemcounter",StyleSheet.homemessageitemcounterStyle);
		StyleSheet.stylesByName.put("navibarverticalseparator",StyleSheet.navibarverticalseparatorStyle);
		StyleSheet.stylesByName.put("singlestringitemheadercenter",StyleSheet.singlestringitemheadercenterStyle);
		StyleSheet.stylesByName.put("browsercheckbox",StyleSheet.browsercheckboxStyle);
		StyleSheet.stylesByName.put("navibarbottomline",StyleSheet.navibarbottomlineStyle);
		StyleSheet.stylesByName.put("singlestringitemheader",StyleSheet.singlestringitemheaderStyle);
		StyleSheet.stylesByName.put("messagelistheaderdateitem",StyleSheet.messagelistheaderdateitemStyle);
		StyleSheet.stylesByName.put("messagelistheaderitem",StyleSheet.messagelistheaderitemStyle);
		StyleSheet.stylesByName.put("browsertextitalic",StyleSheet.browsertextitalicStyle);
		StyleSheet.stylesByName.put("multiplestringiteminfo",StyleSheet.multiplestringiteminfoStyle);
		StyleSheet.stylesByName.put("leftcommand",StyleSheet.leftcommandStyle);
		StyleSheet.stylesByName.put("sectionhorizontalseparator",StyleSheet.sectionhorizontalseparatorStyle);
		StyleSheet.stylesByName.put("projectlogorootitem",StyleSheet.projectlogorootitemStyle);
		StyleSheet.stylesByName.put("messagelistcontentitem",StyleSheet.messagelistcontentitemStyle);
		StyleSheet.stylesByName.put("gridcontainer",StyleSheet.gridcontainerStyle);
		StyleSheet.stylesByName.put("sectionitemverticalseparatordisabled",StyleSheet.sectionitemverticalseparatordisabledStyle);
		StyleSheet.stylesByName.put("customrootsimplecontainer",StyleSheet.customrootsimplecontainerStyle);
		StyleSheet.stylesByName.put("sectionrootcontainer",StyleSheet.sectionrootcontainerStyle);
		StyleSheet.stylesByName.put("multiplecustomitem",StyleSheet.multiplecustomitemStyle);
		StyleSheet.stylesByName.put("bottomframe",StyleSheet.bottomframeStyle);
		StyleSheet.stylesByName.put("browserradio",StyleSheet.browserradioStyle);
		// The default style is registered under "default" among the others, so it can be looked up
		// by name as well as through StyleSheet.defaultStyle.
		StyleSheet.stylesByName.put("default",StyleSheet.defaultStyle);
		StyleSheet.stylesByName.put("gridrowheaderimage",StyleSheet.gridrowheaderimageStyle);
		StyleSheet.stylesByName.put("modalbuttonitem",StyleSheet.modalbuttonitemStyle);
		StyleSheet.stylesByName.put("homemessageitemrootcontainer",StyleSheet.homemessageitemrootcontainerStyle);
		StyleSheet.stylesByName.put("browsertextbolditalic",StyleSheet.browsertextbolditalicStyle);
		StyleSheet.stylesByName.put("sectioncontainer",StyleSheet.sectioncontainerStyle);
		StyleSheet.stylesByName.put("browsertextbold",StyleSheet.browsertextboldStyle);
		StyleSheet.stylesByName.put("singlestringitemlogerror",StyleSheet.singlestringitemlogerrorStyle);
		// Key spelled "girdcolumngap", matching the constructor name.
		StyleSheet.stylesByName.put("girdcolumngap",StyleSheet.girdcolumngapStyle);
		StyleSheet.stylesByName.put("projectlogoitem",StyleSheet.projectlogoitemStyle);
		StyleSheet.stylesByName.put("singlestringitemheaderleft",StyleSheet.singlestringitemheaderleftStyle);
		StyleSheet.stylesByName.put("shadoweffectitem",StyleSheet.shadoweffectitemStyle);
		StyleSheet.stylesByName.put("messagelistheadertitleitem",StyleSheet.messagelistheadertitleitemStyle);
		StyleSheet.stylesByName.put("singlestringitemcontent",StyleSheet.singlestringitemcontentStyle);
		StyleSheet.stylesByName.put("rssdescriptionalert",StyleSheet.rssdescriptionalertStyle);
		StyleSheet.stylesByName.put("textboxitemrootcontainerandroid",StyleSheet.textboxitemrootcontainerandroidStyle);
		StyleSheet.stylesByName.put("singlestringiteminforight",StyleSheet.singlestringiteminforightStyle);
		StyleSheet.stylesByName.put("textboxitemrootcontainer",StyleSheet.textboxitemrootcontainerStyle);
		StyleSheet.stylesByName.put("modalbuttonsubcontainer",StyleSheet.modalbuttonsubcontainerStyle);
		StyleSheet.stylesByName.put("slidernoninteractiveitem",StyleSheet.slidernoninteractiveitemStyle);
		StyleSheet.stylesByName.put("topframe",StyleSheet.topframeStyle);
		StyleSheet.stylesByName.put("rightcommand",StyleSheet.rightcommandStyle);
		StyleSheet.stylesByName.put("logosectioncontainer",StyleSheet.logosectioncontainerStyle);
		StyleSheet.stylesByName.put("contentrootcontainer",StyleSheet.contentrootcontainerStyle);
		StyleSheet.stylesByName.put("customrootcontainercenter",StyleSheet.customrootcontainercenterStyle);
		// Focused variants are registered too, so each can be reached by name as well as through
		// the key-1 link in its plain style.
		StyleSheet.stylesByName.put("menuitemfocused",StyleSheet.menuitemfocusedStyle);
		StyleSheet.stylesByName.put("sectionitemrootcontainerfocused",StyleSheet.sectionitemrootcontainerfocusedStyle);
		StyleSheet.stylesByName.put("numberfielditemdatepartfocused",StyleSheet.numberfielditemdatepartfocusedStyle);
		StyleSheet.stylesByName.put("slideritemfocused",StyleSheet.slideritemfocusedStyle);
		StyleSheet.stylesByName.put("singlestringiconcontentfocused",StyleSheet.singlestringiconcontentfocusedStyle);
		StyleSheet.stylesByName.put("exclusivegridchoiceitemfocused",StyleSheet.exclusivegridchoiceitemfocusedStyle);
		StyleSheet.stylesByName.put("navibaritemcontainerrightnontouchfocused",StyleSheet.navibaritemcontainerrightnontouchfocusedStyle);
		StyleSheet.stylesByName.put("modalbuttoncontainerfocused",StyleSheet.modalbuttoncontainerfocusedStyle);
		StyleSheet.stylesByName.put("dateeditorcontainerfocused",StyleSheet.dateeditorcontainerfocusedStyle);
		StyleSheet.stylesByName.put("numberpadcontainerfocused",StyleSheet.numberpadcontainerfocusedStyle);
		StyleSheet.stylesByName.put("navibaritemcontainerfocused",StyleSheet.navibaritemcontainerfocusedStyle);
		StyleSheet.stylesByName.put("singleimageitemfocused",StyleSheet.singleimageitemfocusedStyle);
		// emptytitle is registered as well as being stored under key 2 in the form styles.
		StyleSheet.stylesByName.put("emptytitle",StyleSheet.emptytitleStyle);
		StyleSheet.stylesByName.put("slideritemnontouchfocused",StyleSheet.slideritemnontouchfocusedStyle);
		StyleSheet.stylesByName.put("browserinputfoc",StyleSheet.browserinputfocStyle);
		StyleSheet.stylesByName.put("popupchoiceitemfocused",StyleSheet.popupchoiceitemfocusedStyle);
		StyleSheet.stylesByName.put("singlestringiconcontentsmallfocused",StyleSheet.singlestringiconcontentsmallfocusedStyle);
		StyleSheet.stylesByName.put("timeeditorcontainerfocused",StyleSheet.timeeditorcontainerfocusedStyle);
		StyleSheet.stylesByName.put("textboxitemfocused",StyleSheet.textboxitemfocusedStyle);
		StyleSheet.stylesByName.put("navibaritemcontainernontouchfocused",StyleSheet.navibaritemcontainernontouchfocusedStyle);
		StyleSheet.stylesByName.put("numberpadbuttonfocused",StyleSheet.numberpadbuttonfocusedStyle);
		StyleSheet.stylesByName.put("navibaritemcontainerleftfocused",StyleSheet.navibaritemcontainerleftfocusedStyle);
		StyleSheet.stylesByName.put("dialogdefaultchoiceitemtopborderfocused",StyleSheet.dialogdefaultchoiceitemtopborderfocusedStyle);
		StyleSheet.stylesByName.put("browserlinkfoc",StyleSheet.browserlinkfocStyle);
		StyleSheet.stylesByName.put("dialogdefaultchoiceitemfocused",StyleSheet.dialogdefaultchoiceitemfocusedStyle);
		StyleSheet.stylesByName.put("navibarcontainerfocused",StyleSheet.navibarcontainerfocusedStyle);
		StyleSheet.stylesByName.put("navibaritemcontainerleftnontouchfocused",StyleSheet.navibaritemcontainerleftnontouchfocusedStyle);
		StyleSheet.stylesByName.put("numberfielditemfocused",StyleSheet.numberfielditemfocusedStyle);
		StyleSheet.stylesByName.put("navibaritemcontainerrightfocused",StyleSheet.navibaritemcontainerrightfocusedStyle);
		StyleSheet.stylesByName.put("categorylabelstyle",StyleSheet.categorylabelstyleStyle);
		StyleSheet.stylesByName.put("exclusivedefaultchoiceitemfocused",StyleSheet.exclusivedefaultchoiceitemfocusedStyle);
		StyleSheet.stylesByName.put("numberfielditemtimepartfocused",StyleSheet.numberfielditemtimepartfocusedStyle);
		StyleSheet.stylesByName.put("browserchoicegrouppopupfocused",StyleSheet.browserchoicegrouppopupfocusedStyle);
		StyleSheet.stylesByName.put("popupchoicegroupfocused",StyleSheet.popupchoicegroupfocusedStyle);
		StyleSheet.stylesByName.put("navibaritemcontainerright",StyleSheet.navibaritemcontainerrightStyle);
		StyleSheet.stylesByName.put("splashform",StyleSheet.splashformStyle);
		StyleSheet.stylesByName.put("timeeditorcontainer",StyleSheet.timeeditorcontainerStyle);
		StyleSheet.stylesByName.put("browserchoicegrouppopup",StyleSheet.browserchoicegrouppopupStyle);
		StyleSheet.stylesByName.put("dateeditorcontainer",StyleSheet.dateeditorcontainerStyle);
		StyleSheet.stylesByName.put("popupchoiceitem",StyleSheet.popupchoiceitemStyle);
		StyleSheet.stylesByName.put("exclusivegridchoiceitem",StyleSheet.exclusivegridchoiceitemStyle);
		StyleSheet.stylesByName.put("navibaritemcontainerleft",StyleSheet.navibaritemcontainerleftStyle);
		StyleSheet.stylesByName.put("navibaritemcontainernontouch",StyleSheet.navibaritemcontainernontouchStyle);
		StyleSheet.stylesByName.put("slideritemnontouch",StyleSheet.slideritemnontouchStyle);
		StyleSheet.stylesByName.put("sectionitemrootcontainer",StyleSheet.sectionitemrootcontainerStyle);
		StyleSheet.stylesByName.put("dialogform",StyleSheet.dialogformStyle);
		StyleSheet.stylesByName.put("singlestringiconcontent",StyleSheet.singlestringiconcontentStyle);
		StyleSheet.stylesByName.put("navibaritemcontainerleftmost",StyleSheet.navibaritemcontainerleftmostStyle);
		StyleSheet.stylesByName.put("textboxitem",StyleSheet.textboxitemStyle);
		StyleSheet.stylesByName.put("numberfielditem",StyleSheet.numberfielditemStyle);
		StyleSheet.stylesByName.put("gridrowheadertext",StyleSheet.gridrowheadertextStyle);
		StyleSheet.stylesByName.put("numberpadbutton",StyleSheet.numberpadbuttonStyle);
		StyleSheet.stylesByName.put("singleimageitem",StyleSheet.singleimageitemStyle);
		StyleSheet.stylesByName.put("navibaritemcontainerleftnontouch",StyleSheet.navibaritemcontainerleftnontouchStyle);
		StyleSheet.stylesByName.put("gridheadertext",StyleSheet.gridheadertextStyle);
		StyleSheet.stylesByName.put("modalform",StyleSheet.modalformStyle);
		StyleSheet.stylesByName.put("defaultchoicegroup",StyleSheet.defaultchoicegroupStyle);
		StyleSheet.stylesByName.put("navibaritemcontainerrightnontouch",StyleSheet.navibaritemcontainerrightnontouchStyle);
		StyleSheet.stylesByName.put("singlestringiconcontentsmall",StyleSheet.singlestringiconcontentsmallStyle);
		StyleSheet.stylesByName.put("menuitem",StyleSheet.menuitemStyle);
		StyleSheet.stylesByName.put("defaultform",StyleSheet.defaultformStyle);
		StyleSheet.stylesByName.put("numberpadcontainer",StyleSheet.numberpadcontainerStyle);
		StyleSheet.stylesByName.put("dialogdefaultchoiceitemtopborder",StyleSheet.dialogdefaultchoiceitemtopborderStyle);
		StyleSheet.stylesByName.put("exclusivedefaultchoiceitem",StyleSheet.exclusivedefaultchoiceitemStyle);
		StyleSheet.stylesByName.put("numberfielditemdatepart",StyleSheet.numberfielditemdatepartStyle);
		StyleSheet.stylesByName.put("navibaritemcontainer",StyleSheet.navibaritemcontainerStyle);
		StyleSheet.stylesByName.put("browserinput",StyleSheet.browserinputStyle);
		StyleSheet.stylesByName.put("browserlink",StyleSheet.browserlinkStyle);
		StyleSheet.stylesByName.put("slideritem",StyleSheet.slideritemStyle);
		StyleSheet.stylesByName.put("dialogdefaultchoiceitem",StyleSheet.dialogdefaultchoiceitemStyle);
		StyleSheet.stylesByName.put("modalbuttoncontainer",StyleSheet.modalbuttoncontainerStyle);
		StyleSheet.stylesByName.put("popupchoicegroup",StyleSheet.popupchoicegroupStyle);
		StyleSheet.stylesByName.put("numberfielditemtimepart",StyleSheet.numberfielditemtimepartStyle);
		// A style added above also needs its own put here; only styles put into this map can be
		// found by name.
		StyleSheet.stylesByName.put("navibarcontainer",StyleSheet.navibarcontainerStyle);
		
	}

}
