/*
 * Android device services for the client: the midlet bridge, the battery level it reports, a fixed
 * volume level of 0, the default notification sound, and a holder for the system audio manager.
 */
package com.jaltalor.soda.client.android;

import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.micro.MicroClientDevice;

import de.belrovo.polish.android.midlet.MidletBridge;

public class AndroidClientDevice extends MicroClientDevice {
    
	private AudioManager systemAudio;
	
	public AndroidClientDevice(ClientContext cc) {
        super(cc);
    }

    public MidletBridge getMidletBridge() {
        return ((AndroidMidlet)getClientContext())._getMidletBridge();
    }

    public int getVolumeLevel(){
		
    	return 0;
	}
	
    public int getBatteryLevel() {
       return getMidletBridge().getBatteryLevel();
    }
    
    /**
     * Plays the system's default notification ringtone, with the midlet bridge as the context for
     * the ringtone lookup.
     */
    public void playAlarmSound() {
    	
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(getMidletBridge(), notification);
		r.play();
    	
    }

    public void setAudioManager(AudioManager audio) {
    	
    	systemAudio = audio;
    	
    }
}
