/*
 * Checks the high-quality pitch-shift page of the Process dialog: paging to it by buttons and by
 * swipes, picking a rate and a quality on ValuePickers, and the pitch of the processed sine. A
 * tone recorded at 8000 Hz through AppTest is processed, and its frequency is measured by counting
 * zero crossings. A rate of 1.0 must give back the recording byte for byte. The other tests pin
 * the swipe threshold and show that a picker stops at its ends.
 */
package com.brasaza.android.AndRoboiceLite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.SystemClock;
import android.widget.TextView;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.brasaza.android.ui.ValuePicker;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class HqPitchShiftTest extends AppTest {

	/**
	 * A down at fromX and an up at toX with the same timestamps and y fixed at 10, so only the
	 * horizontal distance differs between swipes.
	 */
	private static void swipe(ViewFlipper flipper, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	/**
	 * Each picker has its own btn_up and btn_down, so the button is looked up inside the picker's
	 * view, not in the whole dialog.
	 */
	private static void press(Dialog process, int picker, int button, int times) {
		for (int i = 0; i < times; i++) {
			process.findViewById(picker).findViewById(button).performClick();
		}
	}

	/** Frequency of a 16-bit sine from its zero crossings, past the vocoder's latency. */
	private static double frequency(byte[] pcm, int rate) {
		// The bounds are in samples. For 16000 bytes (8000 samples) the span runs from 1024 to
		// 6976, which is 5952 samples.
		int from = 1024;
		int to = pcm.length / 2 - 1024;
		// There are two crossings per cycle. A 750 Hz sine at 8000 Hz crosses 0.1875 times a
		// sample, which is 1116 times over 5952 samples, and 1116 / 2 × 8000 / 5952 = 750.
		return zeroCrossings(pcm, from, to) / 2.0 * rate / (to - from);
	}

	@Test
	public void hqPageShiftsByThePickedRateAtEveryQuality() throws Exception {
		start();
		// A 500 Hz tone at 8000 Hz, with at least 16000 bytes (8000 samples) read before stop.
		record(500, 8000, 16000);
		byte[] rec = read(Main.REC_FILE_NAME);

		Dialog process = openProcess();
		ViewFlipper flipper = (ViewFlipper) process.findViewById(R.id.flip_process_select);
		// Next and prev move between the fast page and the HQ page, and the 100-pixel swipe
		// reaches the HQ page too.
		process.findViewById(R.id.btn_process_select_next).performClick();
		assertEquals(R.id.dialog_view_process_pitchshift_hq, flipper.getCurrentView().getId());
		process.findViewById(R.id.btn_process_select_prev).performClick();
		assertEquals(R.id.dialog_view_process_pitchshift, flipper.getCurrentView().getId());
		swipe(flipper, 50, 150);
		assertEquals(R.id.dialog_view_process_pitchshift_hq, flipper.getCurrentView().getId());

		// The 750 Hz expected below is 500 × 1.5, so two ups take the rate from 1.0 to 1.5 at 0.25
		// a step. The one down sets quality to 1, its first value in the loop.
		press(process, R.id.vp_pitch_rate, R.id.btn_up, 2);
		press(process, R.id.vp_pitch_quaity, R.id.btn_down, 1);
		// After each run the dialog is opened again and the picked values carry over, which the
		// quality check at the top of each pass relies on.
		for (String quality : new String[] {"1", "2", "3"}) {
			assertEquals(quality, ((ValuePicker) process.findViewById(R.id.vp_pitch_quaity)).getValue());
			byte[] out = startProcess(process);
			// The shift keeps the duration: the output has as many bytes as the recording.
			assertEquals(rec.length, out.length);
			assertEquals(750, frequency(out, 8000), 25);
			process = openProcess();
			press(process, R.id.vp_pitch_quaity, R.id.btn_up, 1);
		}

		press(process, R.id.vp_pitch_rate, R.id.btn_down, 2);
		assertEquals("1.0", ((ValuePicker) process.findViewById(R.id.vp_pitch_rate)).getValue());
		// Two downs bring the rate back to 1.0, where the HQ page returns the recording unchanged.
		assertArrayEquals(rec, startProcess(process));
	}

	@Test
	public void aSwipeOfTwentyPixelsOrLessKeepsThePage() throws Exception {
		start();
		ViewFlipper flipper = (ViewFlipper) openProcess().findViewById(R.id.flip_process_select);
		// Moves of 20 pixels either way keep the page, while 21 pixels switch it, so a swipe must
		// be longer than 20.
		swipe(flipper, 100, 120);
		swipe(flipper, 100, 80);
		assertEquals(R.id.dialog_view_process_pitchshift, flipper.getCurrentView().getId());
		swipe(flipper, 100, 121);
		assertEquals(R.id.dialog_view_process_pitchshift_hq, flipper.getCurrentView().getId());
		swipe(flipper, 100, 79);
		assertEquals(R.id.dialog_view_process_pitchshift, flipper.getCurrentView().getId());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aValuePickerPressedPastEitherEndKeepsItsValue() throws Exception {
		start();
		Dialog process = openProcess();
		ValuePicker rate = (ValuePicker) process.findViewById(R.id.vp_pitch_rate);
		float titleSize = ((TextView) rate.findViewById(R.id.title)).getTextSize();
		assertEquals(main.getResources().getDimension(R.dimen.value_picker_title), titleSize, 0.5);
		// Twenty presses overshoot both ends: 4 ups reach 2.0 from 1.0, and 6 downs reach 0.5 from
		// 2.0.
		press(process, R.id.vp_pitch_rate, R.id.btn_up, 20);
		assertEquals("2.0", rate.getValue());
		press(process, R.id.vp_pitch_rate, R.id.btn_down, 20);
		assertEquals("0.5", rate.getValue());
	}
}
