/*
 * Checks the core flow of Main: recording the mic to REC_FILE_NAME, writing OUT_FILE_NAME with the
 * fast pitch-shift choices of the Process dialog, playing OUT_FILE_NAME through an AudioTrack, and
 * the toast shown when there is nothing to play. The mic is AppTest's SineSource, so recorded
 * bytes can be checked sample by sample against it. Processed output is compared with
 * SoundProcesser's bthf and btdbl applied to the recording, and its pitch is checked by
 * zero-crossing counts.
 */
package com.brasaza.android.AndRoboiceLite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ViewFlipper;

import com.brasaza.android.AndRoboice.SoundProcesser;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RecordProcessPlayTest extends AppTest {

	@Test
	public void recordWritesTheMicSamplesInOrderUntilStop() throws Exception {
		start();
		SineSource mic = startRecording(440, 8000, 4000);
		Dialog recording = ShadowDialog.getLatestDialog();
		// Pressing Rec a second time while recording must open no new dialog.
		main.findViewById(R.id.btn_rec).performClick();
		assertEquals(recording, ShadowDialog.getLatestDialog());
		int before = mic.delivered;
		// Waiting for more than 1000 further bytes makes the recording go on past the second
		// click.
		waitFor(() -> mic.delivered > before + 1000);
		stopRecording(mic);

		// There is only one reading thread, so the second click started no other.
		assertEquals(1, mic.readers.size());
		byte[] rec = read(Main.REC_FILE_NAME);
		// The recording holds exactly the bytes the mic delivered, with nothing lost or added at
		// start or stop.
		assertEquals(mic.delivered, rec.length);
		for (int i = 0; i < rec.length / 2; i++) {
			assertEquals(mic.sample(i), sampleAt(rec, i));
		}
	}

	@Test
	public void fastPitchShiftUpNormalDown() throws Exception {
		start();
		record(400, 8000, 16000);
		byte[] rec = read(Main.REC_FILE_NAME);
		int crossings = zeroCrossings(rec, 0, rec.length / 2);

		Dialog process = openProcess();
		// Child 0, the fast pitch-shift page, is the one shown first.
		assertEquals(0, ((ViewFlipper) process.findViewById(R.id.flip_process_select)).getDisplayedChild());
		process.findViewById(R.id.radio_pitch_up).performClick();
		byte[] up = startProcess(process);
		assertArrayEquals(SoundProcesser.bthf(rec), up);
		// Up doubles the frequency, as the loop below shows, so 1.5 times the crossings is a loose
		// lower bound.
		assertTrue(zeroCrossings(up, 0, up.length / 2) > crossings * 3 / 2);

		process = openProcess();
		process.findViewById(R.id.radio_pitch_normal).performClick();
		assertArrayEquals(rec, startProcess(process));

		process = openProcess();
		process.findViewById(R.id.radio_pitch_down).performClick();
		byte[] down = startProcess(process);
		assertArrayEquals(SoundProcesser.btdbl(rec), down);
		// Down turns every 4 samples into 5, so the pitch drops to 4/5, from 400 Hz to 320 Hz,
		// which is under the 9/10 bound.
		assertTrue(zeroCrossings(down, 0, down.length / 2) < crossings * 9 / 10);

		// Each 480-byte chunk, to its end: up = its even samples, twice; down = groups of 4
		// samples stretched to 5, the last fifth dropped.
		for (int in = 0; in + 240 <= rec.length / 2; in += 240) {
			// Here in counts samples. For the chunk at in = 0, both up[5] and up[125] equal
			// rec[10].
			for (int j = 0; j < 120; j++) {
				assertEquals(sampleAt(rec, in + 2 * j), sampleAt(up, in + j));
				assertEquals(sampleAt(rec, in + 2 * j), sampleAt(up, in + 120 + j));
			}
			// The 48 groups use 192 of the chunk's 240 input samples and fill 240 output samples.
			// For g = 1, rec[4] goes to down[5] and rec[6] goes to down[9].
			for (int g = 0; g < 48; g++) {
				assertEquals(sampleAt(rec, in + 4 * g), sampleAt(down, in + 5 * g));
				assertEquals(sampleAt(rec, in + 4 * g + 2), sampleAt(down, in + 5 * g + 4));
			}
		}
	}

	@Test
	public void playWritesOutRawToTheAudioTrackAtTheRecordingRate() throws Exception {
		start();
		record(440, 8000, 8000);
		Dialog process = openProcess();
		process.findViewById(R.id.radio_pitch_normal).performClick();
		byte[] out = startProcess(process);

		ByteArrayOutputStream played = new ByteArrayOutputStream();
		int[] rate = new int[1];
		// The listener collects every byte written to an AudioTrack along with its format's rate.
		// rate is an array so the lambda can set it.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			played.write(data, 0, data.length);
			rate[0] = format.getSampleRate();
		});
		main.findViewById(R.id.btn_play).performClick();
		Dialog playing = ShadowDialog.getLatestDialog();
		assertTrue(playing.isShowing());
		// The playing dialog closes after playback, by which point all the data has reached the
		// listener.
		waitFor(() -> !playing.isShowing());
		assertArrayEquals(out, played.toByteArray());
		// 8000 is the rate the recording was made at.
		assertEquals(8000, rate[0]);
	}

	@Test
	public void playWithoutProcessedSoundSaysNoSound() throws Exception {
		start();
		// A fresh start has no OUT_FILE_NAME.
		assertFalse(new File(main.getFilesDir() + Main.OUT_FILE_NAME).exists());
		main.findViewById(R.id.btn_play).performClick();
		Dialog playing = ShadowDialog.getLatestDialog();
		waitFor(() -> !playing.isShowing());
		// The toast text must match exactly, trailing space included.
		assertEquals("No Sound. ", ShadowToast.getTextOfLatestToast());
	}
}
