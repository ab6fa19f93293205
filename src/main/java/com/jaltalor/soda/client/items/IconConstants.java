/*
 * Declares string keys for icon and graphic resources as public constants, grouped loosely into
 * navigation-bar icons, general action and status icons, media, message and survey icons, and
 * form-control icons. The class holds no state and no methods, so each value matters only as its
 * exact string content, and changing a value changes which resource every user of that constant
 * receives.
 */
package com.jaltalor.soda.client.items;

public class IconConstants 
{
   //menu navibar icons
   public static final String SHOW_MENU_DROP = "icon_show_menu_drop";
   /**
    * Most values are the constant name lower-cased with an 'icon_' prefix; LOGO_NAVIBAR and
    * EFFECT_SHADOW are exceptions that carry no such prefix.
    */
   public static final String NAVI_ARROW_RIGHT = "icon_navi_arrow_right";
   public static final String NAVI_ARROW_LEFT = "icon_navi_arrow_left";
   public static final String LOGO_NAVIBAR = "logo_navibar";
   
   public static final String ARROW_LEFT = "icon_arrow_left";
   public static final String ARROW_RIGHT = "icon_arrow_right";
   public static final String ERROR_PICTURE = "icon_error_picture";
   public static final String IMAGE_CAPTURE = "icon_image_capture";
   public static final String KEY = "icon_key";
   public static final String QUESTION = "icon_question";
   public static final String CLEAR = "icon_clear";
   public static final String DELETE = "icon_delete";
   public static final String DOWNLOAD = "icon_download";
   public static final String EDIT = "icon_edit";
   public static final String ERROR = "icon_error";
   public static final String EFFECT_SHADOW = "effect_shadow";
   public static final String GPS = "icon_gps";
   public static final String HOURGLASS = "icon_hourglass";
   public static final String INFO = "icon_info";
   public static final String MESSAGE = "icon_message";
   public static final String MESSAGE_ERROR = "icon_message_error";
   public static final String MESSAGE_INBOX = "icon_message_inbox";
   public static final String MESSAGE_NEW = "icon_message_new";
   public static final String MESSAGE_OUTBOX = "icon_message_outbox";
   public static final String MESSAGE_READ = "icon_message_read";
   public static final String MESSAGE_SYNC = "icon_message_sync";
   public static final String MESSAGE_UNREAD = "icon_message_unread";
   public static final String MOVIE = "icon_movie";
   public static final String MOVIE_PLAY = "icon_movie_play";
   public static final String MOVIE_CAPTURE = "icon_movie_capture";
   public static final String OK = "icon_ok";
   public static final String CAMERA = "icon_camera";
   public static final String CAMERA_CAPTURE = "icon_camera_capture";
   public static final String FOOTER_BELOW = "icon_footer_below";
   public static final String SEARCH = "icon_search";
   public static final String SETTINGS = "icon_settings";
   /**
    * The value reads 'icon_setting_arrow', singular, so it does not begin with the SETTINGS value
    * 'icon_settings'; keep the exact string when editing.
    */
   public static final String SETTINGS_ARROW = "icon_setting_arrow";
   public static final String SOUND = "icon_sound";
   public static final String SOUND_CAPTURE = "icon_sound_capture";
   public static final String SOUND_PLAY = "icon_sound_play";
   public static final String SOUND_RECORDING = "icon_sound_recording";
   public static final String SOUND_STOP = "icon_sound_stop";   
   public static final String WARNING = "icon_warning";
   public static final String TIME = "icon_time";
   public static final String DATE = "icon_date";
   
	/**
	 * SURVEY is the base key; the SURVEY_* keys further down each append a state or mode suffix to
	 * it, such as '_new' or '_paused'.
	 */
	public static final String SURVEY = "icon_survey";
   public static final String BARCODE = "icon_barcode";    
   public static final String BARCODE_CAPTURE = "icon_barcode_capture";    
   /**
    * Selected and unselected variants come in pairs for checkboxes and radio buttons, while the
    * slider has only an unselected key.
    */
   public static final String CHECKBOX_UNSELECTED = "icon_checkbox_unselected";
   public static final String CHECKBOX_SELECTED = "icon_checkbox_selected";
   public static final String RADIOBUTTON_UNSELECTED = "icon_radiobutton_unselected";
   public static final String RADIOBUTTON_SELECTED = "icon_radiobutton_selected";
   public static final String SLIDER_UNSELECTED = "icon_slider_unselected";
   public static final String SYNC = "icon_sync";
   public static final String USER = "icon_user";
   public static final String UPLOAD = "icon_upload";
   public static final String GOTO = "icon_goto";

   /**
    * Unlike the other values this one is camel case, 'icon_viewTerms', so it must be matched with
    * that exact casing.
    */
   public static final String VIEW_TERMS = "icon_viewTerms";
   
   public static final String SURVEY_TEST = "icon_survey_test";
   public static final String SURVEY_CODE = "icon_survey_code";
   public static final String SURVEY_BACKCHECK = "icon_survey_backcheck";
   public static final String SURVEY_NEW = "icon_survey_new";
   public static final String SURVEY_VIEWED = "icon_survey_viewed";
   public static final String SURVEY_PAUSED = "icon_survey_paused";
   public static final String SURVEY_DEMO = "icon_survey_demo";
   
}
