/*
 * Callback that receives a media player status: STOPPED, END_OF_MEDIA or ERROR.
 */
package com.jaltalor.soda.client.blackberry;

public interface BlackberryMediaPlayerObserver {

	static final int STOPPED = 0;
	static final int END_OF_MEDIA = 1;
	static final int ERROR = 2;

	void notifyMediaPlayerObserver(int status);

}
