/*
 * Records microphone audio into a WAV file. setRecordingSource names the target and a raw ".temp"
 * file, and setRecorderSamplingRate should be called before startRecording. startRecording
 * attaches a stream on the raw file to AndroidAudioMic and starts a monitor thread. That thread
 * reports elapsed time every 500 ms until stopRecording or the maximum duration. It then detaches
 * the stream, writes a 44-byte header followed by the raw PCM into the target, and deletes the raw
 * file. Listener callbacks report progress, save start, completion and errors.
 */
package com.jaltalor.soda.client.android;

import android.media.AudioFormat;
import android.os.SystemClock;

import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.micro.MicroClientDevice;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AndroidAudioRecorder
{
	public static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Read by AndroidAudioMic when it builds its AudioRecord.
	 */
	public static int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;

	private OnRecordListener recordListener;

	private boolean isRecording = false;
	/**
	 * Zero or less means no limit.
	 */
	private int maxRecordDurationMilli = 0;

	private int frequency = 0;
	private static final int RECORD_BIT_PER_SAMPLE = 16;

	private DataOutputStream m_dos;

	private File tempFileForRecord;
	private File tempRawFileForRecord;
	private static int CHANNELS = 1;

	private long m_startTime = 0;

	public AndroidAudioRecorder(OnRecordListener rListener)
	{
		recordListener = rListener;
	}

	public static void AudioDeviceSpecificConfiguration(MicroClientDevice device)
	{
	}

	public void setRecorderSamplingRate(int rate)
	{
		frequency = rate;
	}

	public void setRecordingMaxDuration(int milli)
	{
		this.maxRecordDurationMilli = milli;
	}

	/**
	 * Restarts the elapsed clock, so the new limit counts from now: 10000 set after 4 s of
	 * recording stops about 10 s later, not 6.
	 */
	public void resetRecordingMaxDuration(int milli)
	{
		m_startTime = SystemClock.elapsedRealtime();
		this.maxRecordDurationMilli = milli;
	}

	/**
	 * Both files are created only when the target does not exist yet; failures are logged and not
	 * thrown.
	 */
	public void setRecordingSource(String filePath)
	{
		tempFileForRecord = new File(filePath);
		tempRawFileForRecord = new File(filePath + ".temp");

		if (!tempFileForRecord.exists())
		{
			try
			{
				tempRawFileForRecord.createNewFile();
				tempFileForRecord.createNewFile();
			}
			catch (IOException ex)
			{
				SODALogger.logError("Failed set audio recording source", ex);
			}
		}
	}

	public void startRecording()
	{
		Thread record = new Thread(new RecordAudio());

		try
		{
			// A missing raw file is only logged in the catch below; the listener gets no callback
			// then.
			m_dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tempRawFileForRecord)));

			AndroidAudioMic.addRecorder(m_dos);

			if (AndroidAudioMic.start(frequency))
				record.start();
			else
			{
				AndroidAudioMic.removeRecoder(m_dos);
				// Called on the caller's thread with a null exception when the microphone cannot
				// start.
				recordListener.OnRecordError(null);
			}
		}
		catch (FileNotFoundException ex)
		{
			SODALogger.logError("Failed to start audio record", ex);
		}
	}

	public void stopRecording()
	{
		// The monitor notices the cleared flag after its current 500 ms sleep.
		isRecording = false;
	}

	private class RecordAudio implements Runnable
	{
		@Override
		public void run()
		{
			isRecording = true;

			try
			{
				m_startTime = SystemClock.elapsedRealtime();

				while (isRecording)
				{
					Thread.sleep(500);

					long elapsedTime = (SystemClock.elapsedRealtime() - m_startTime);

					recordListener.OnRecording(elapsedTime);

					// For example, a limit of 3000 stops after the sixth 500 ms tick, once elapsed
					// time reaches 3000 ms or more.
					if (maxRecordDurationMilli > 0 && elapsedTime >= maxRecordDurationMilli)
						break;
				}

				AndroidAudioMic.removeRecoder(m_dos);

				// Closing flushes the buffered stream, so the raw file size below covers all audio
				// written.
				m_dos.close();
				recordListener.OnRecordSaveStarted();

				long totalAudioLen = 0;
				// 36 is the 44-byte header minus the 8 bytes of the RIFF id and size field.
				long totalDataLen = totalAudioLen + 36;
				long longSampleRate = frequency * CHANNELS;
				// For 16000 Hz mono this is 16 * 16000 * 1 / 8 = 32000 bytes per second.
				long byteRate = RECORD_BIT_PER_SAMPLE * longSampleRate * CHANNELS / 8;

				System.gc();

				byte[] data = new byte[4096];

				try
				{
					FileInputStream in = new FileInputStream(tempRawFileForRecord);
					FileOutputStream out = new FileOutputStream(tempFileForRecord);
					// The PCM length is taken from the raw file size.
					totalAudioLen = in.getChannel().size();
					totalDataLen = totalAudioLen + 36;

					WriteWaveFileHeader(out, totalAudioLen, totalDataLen, longSampleRate, CHANNELS, byteRate);
					int read;
					while ((read = in.read(data)) != -1)
						out.write(data, 0, read);

					in.close();
					tempRawFileForRecord.delete();
					out.close();
				}
				catch (IOException ex)
				{
					SODALogger.logError("Failed to start audio record", ex);
				}

				recordListener.OnRecordComplete();
			}
			catch (Exception ex)
			{
				SODALogger.logError("Failed to record audio", ex);
				recordListener.OnRecordError(ex);
			}

			System.gc();
		}
	}

	/**
	 * Writes a little-endian RIFF/WAVE header: RIFF size, fmt chunk, format 1 (PCM), channels,
	 * rates, block align and bits, then the data chunk size.
	 */
	private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate) throws IOException
	{

		out.write(new byte[]
		{ 'R', 'I', 'F', 'F' });

		out.write(intToByteArray((int) totalDataLen), 0, 4);

		out.write(new byte[]
		{ 'W', 'A', 'V', 'E' });

		out.write(new byte[]
		{ 'f', 'm', 't', ' ' });

		// RECORD_BIT_PER_SAMPLE (16) is written here as the fmt chunk size, which is 16 for PCM.
		out.write(intToByteArray(RECORD_BIT_PER_SAMPLE), 0, 4);

		out.write(shortToByteArray((short) 1), 0, 2);

		out.write(shortToByteArray((short) channels), 0, 2);

		out.write(intToByteArray((int) longSampleRate), 0, 4);

		out.write(intToByteArray((int) byteRate), 0, 4);
		// One mono 16-bit sample gives 1 * 16 / 8 = 2 bytes per block.
		short blockAlign = (short) (channels * RECORD_BIT_PER_SAMPLE / 8);
		out.write(shortToByteArray(blockAlign), 0, 2);
		short bitsPerSample = (short) RECORD_BIT_PER_SAMPLE;
		out.write(shortToByteArray(bitsPerSample), 0, 2);

		out.write(new byte[]
		{ 'd', 'a', 't', 'a' });

		out.write(intToByteArray((int) totalAudioLen), 0, 4);
	}

	/**
	 * Little-endian: 32000 (0x7D00) becomes 00 7D 00 00.
	 */
	private static byte[] intToByteArray(int value)
	{
		byte[] b =
		{ (byte) (value & 0xff), (byte) ((value >>> 8) & 0xff), (byte) ((value >>> 16) & 0xff), (byte) ((value >>> 24) & 0xff) };
		return b;
	}

	/**
	 * Low byte first: 2 becomes 02 00.
	 */
	public static byte[] shortToByteArray(short data)
	{
		return new byte[]
		{ (byte) (data & 0xff), (byte) ((data >>> 8) & 0xff) };
	}

	/**
	 * Except the start failure in startRecording, these run on the monitor thread, not the
	 * caller's.
	 */
	public interface OnRecordListener
	{
		void OnRecording(long durationMilli);

		void OnRecordError(Exception err);

		void OnRecordSaveStarted();

		void OnRecordComplete();
	}
}
