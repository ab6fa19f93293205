/*
 * Reads branding settings from /brand.properties, loading it on the first lookup. A missing file
 * or key yields an empty string, so the string getters never return null and each boolean getter
 * is true only when its value equals "true", ignoring case.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.GeneralUtils;

import de.belrovo.polish.util.Properties;

import java.io.IOException;

public class BrandManager
{
	/**
	 * Stays null until a load succeeds; after a failed load the next lookup tries again.
	 */
	private static Properties props;

	public static boolean isSODABrand()
	{
		String appID = getAppID();
		// True only when the brand id equals "soda" ignoring case; an empty id gives false.
		return (!GeneralUtils.isStringEmpty(appID) ? (appID.equalsIgnoreCase("soda")) : false);
	}

	public static String getAppID()
	{
		return getProperty("soda.brand.id");
	}

	public static String getAndroidPackage()
	{
		return getProperty("soda.brand.android.package");
	}

	public static String getName()
	{
		return getProperty("soda.brand.name");
	}

	/**
	 * The suffix is added only for the SODA brand: title "Survey" with suffix "Home" becomes
	 * "Survey Home". A missing title still gets the space and suffix.
	 */
	public static String getTitle(String suffix)
	{
		String title = getProperty("soda.brand.title");
		if (isSODABrand())
		{
			title += " " + suffix;
		}
		return title;
	}

	public static int getHomeLogoAlignment()
	{
		// Any other value, including an empty one, falls through to 3.
		String alignment = getProperty("soda.brand.android.home.logo.alignment");
		// 1 = left, 2 = right, 3 = platform default
		return (alignment != null && alignment.equalsIgnoreCase("left") ? 1 : (alignment != null && alignment.equalsIgnoreCase("right") ? 2 : 3));
	}

	public static boolean showNaviLogo()
	{
		return isProperty("soda.brand.android.navi.logo");
	}

	public static boolean showNaviText()
	{
		return isProperty("soda.brand.android.navi.text");
	}

	public static boolean showHomeLogo()
	{
		// Both keys must be "true" for the logo to show.
		return isProperty("soda.brand.home.logo.show") && isProperty("soda.brand.home.logo.show.android");
	}

	public static boolean showHomeLogin()
	{
		return isProperty("soda.brand.home.login.show");
	}

	public static boolean showHomeMessages()
	{
		return isProperty("soda.brand.home.messages.show");
	}

	public static boolean showHomeSurveyCode()
	{
		return isProperty("soda.brand.home.surveycode.show");
	}

	public static boolean showHomeDemoSurvey()
	{
		return isProperty("soda.brand.home.demosurvey.show");
	}

	public static String getHomeDemoSurveyCode()
	{
		return getProperty("soda.brand.home.demosurvey.code");
	}

	public static String getLicenseEULA()
	{
		return getProperty("soda.brand.license.eula");
	}

	public static boolean showSettingsLogo()
	{
		return isProperty("soda.brand.settings.logo.show");
	}

	public static String getClientUpdateURL()
	{
		return getProperty("soda.brand.clientupdate");
	}

	public static String getDefaultServerURL()
	{
		return getProperty("soda.brand.server");
	}

	public static boolean isBackgroundAudioAvailable()
	{
		return isProperty("soda.brand.android.backgroundAudio");
	}

	private static void init()
	{
		try
		{
			props = new Properties("/brand.properties");
		}
		catch (IOException ex)
		{
			// The failure is logged and props stays null, so getProperty goes on to return empty
			// strings.
			SODALogger.logError("Failed to load SODA Brand Properties file: " + "/brand.properties", ex);
		}
	}

	private static String getProperty(String name)
	{
		String val = null;

		if (props == null)
		{
			init();
		}

		if (props != null)
		{
			val = props.getProperty(name);
		}

		// Turning a missing key into an empty string lets callers such as isProperty call methods
		// on the result without a null check.
		if (val == null)
		{
			val = "";
		}

		return val;
	}

	private static boolean isProperty(String name)
	{
		return getProperty(name).equalsIgnoreCase("true");
	}

}
