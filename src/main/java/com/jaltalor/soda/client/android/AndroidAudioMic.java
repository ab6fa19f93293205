/*
 * Shares one microphone among several recorders through static state. One AudioRecord fills a
 * buffer on a background thread and writes each buffer to every registered DataOutputStream.
 * Recorders register with addRecorder, call start, and leave through removeRecoder. removeRecoder
 * queues the stream, and the mic thread drops queued streams after each write pass. Once no
 * recorder remains, the thread ends and releases the AudioRecord, so the next start builds a new
 * one.
 */
package com.jaltalor.soda.client.android;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AndroidAudioMic
{
	private static ArrayList recorderList = new ArrayList();
	private static byte[] recordingBuffer;
	private static int bufferSize = 0;
	private static AudioRecord audioRecord;
	private static Thread micThread;
	private static boolean isMicRunning = false;

	private static volatile ArrayList removeList = new ArrayList();

	/**
	 * Sizes the buffer at AudioRecord's minimum for the rate and returns false only if setup
	 * throws.
	 */
	private static boolean initMic(int frequencyValue)
	{
		boolean result = true;

		try
		{
			bufferSize = AudioRecord.getMinBufferSize(frequencyValue, AndroidAudioRecorder.CHANNEL_CONFIG, AndroidAudioRecorder.AUDIO_ENCODING);

			// Initialise audio recording for mic
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequencyValue, AndroidAudioRecorder.CHANNEL_CONFIG, AndroidAudioRecorder.AUDIO_ENCODING, bufferSize);

			recordingBuffer = null;

			System.gc();

			recordingBuffer = new byte[bufferSize];
		}
		catch (Exception ex)
		{
			result = false;
		}

		return result;
	}

	private static void initMicThread()
	{
		micThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				audioRecord.startRecording();
				while (isMicRunning)
				{
					audioRecord.read(recordingBuffer, 0, bufferSize);

					// With no recorders the running flag clears; the loop then exits, stopping and
					// releasing the microphone.
					if (recorderList.size() == 0)
					{
						isMicRunning = false;
						continue;
					}

					int i;
					for (i = recorderList.size() - 1; i >= 0; i--)
					{
						// Write failures are ignored so one broken stream does not stop the others
						// from receiving audio.
						try
						{
							((DataOutputStream) recorderList.get(i)).write(recordingBuffer);
						}
						catch (IOException ioEx)
						{

						}
					}

					// Queued removals apply only after the write pass, so a stream queued mid-pass
					// still gets the current buffer.
					for (i = removeList.size() - 1; i >= 0; i--)
					{
						recorderList.remove(removeList.get(i));
						removeList.remove(i);
					}
				}

				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;

				System.gc();

				try
				{
					micThread.join(1L);
				}
				catch (InterruptedException ex)
				{

				}
			}
		});
	}

	/**
	 * Returns the new stream's index in the shared list.
	 */
	public static int addRecorder(DataOutputStream dos)
	{
		recorderList.add(dos);
		return recorderList.size() - 1;
	}

	/**
	 * Returns true without doing anything when already running, so the rate passed by a later
	 * caller is ignored and every recorder gets the first caller's rate.
	 */
	public static boolean start(int frequencyValue)
	{
		boolean result = true;

		if (isMicRunning == false)
		{
			isMicRunning = true;

			if (initMic(frequencyValue))
			{
				initMicThread();

				micThread.start();
			}
			else
			{
				isMicRunning = false;
				result = false;
			}
		}

		return result;
	}

	public static void removeRecoder(DataOutputStream dos)
	{
		// by the stream, not its index: an index shifts when an earlier recorder is removed
		removeList.add(dos);
	}
}
