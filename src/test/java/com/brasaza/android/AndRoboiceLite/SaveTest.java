/*
 * Checks Save. It writes OUT_FILE_NAME as a WAV in the androboice folder of external storage and
 * names the file in a toast, or, with nothing processed, toasts so and writes nothing. The first
 * test records at 16000 Hz, processes, then stores 8000 and resumes Main. It expects the WAV
 * header to keep 16000, the rate of the recording rather than the setting at save time.
 */
package com.brasaza.android.AndRoboiceLite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SaveTest extends AppTest {

	@Test
	public void saveWritesAWavOfOutRawAtTheRecordingRate() throws Exception {
		// The rate is stored before start so that Main records at 16000 Hz.
		Preference.setRecSampleRate(RuntimeEnvironment.getApplication(), 16000);
		start();
		record(440, 16000, 8000);
		Dialog process = openProcess();
		process.findViewById(R.id.radio_pitch_down).performClick();
		byte[] out = startProcess(process);
		Preference.setRecSampleRate(main, 8000);
		// Pausing and resuming makes Main take up the changed setting of 8000 before Save.
		app.pause().resume();
		main.findViewById(R.id.btn_save).performClick();

		// Group 1 is the saved path: the androboice folder and a name of androboice_ followed by
		// digits, dashes, underscores and dots.
		Matcher saved = Pattern.compile("(.*/androboice/androboice_[-0-9_.]+\\.wav) saved")
				.matcher(ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.getTextOfLatestToast(), saved.matches());
		try (AudioInputStream wav = AudioSystem.getAudioInputStream(new File(saved.group(1)))) {
			AudioFormat format = wav.getFormat();
			assertEquals(AudioFormat.Encoding.PCM_SIGNED, format.getEncoding());
			assertEquals(16000f, format.getSampleRate(), 0);
			assertEquals(16, format.getSampleSizeInBits());
			assertEquals(1, format.getChannels());
			// In mono 16-bit audio each frame is two bytes.
			assertEquals(out.length / 2, wav.getFrameLength());
			assertArrayEquals(out, wav.readAllBytes());
		}
	}

	@Test
	public void saveWithoutProcessedSoundSaysSoAndWritesNothing() throws Exception {
		start();
		main.findViewById(R.id.btn_save).performClick();
		assertEquals("no sound data", ShadowToast.getTextOfLatestToast());
		// The androboice folder exists but holds no file.
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "androboice").list().length);
	}
}
