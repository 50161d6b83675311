package com.brasaza.android.AndRoboiceLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.MenuItem;
import android.view.Window;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

/** Drives Main as a user does: its buttons and dialogs, with a sine fed to the mic. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ActivityController<? extends Activity> app;
	protected Main main;

	/** Main, from the launcher intent. */
	protected void start() throws Exception {
		app = StartApp.launch();
		main = (Main) app.get();
	}

	/** The mic: a sine that keeps its position across reads, paced like a blocking read. */
	static class SineSource implements ShadowAudioRecord.AudioRecordSource {
		final double cyclesPerSample;
		final Set<Thread> readers = ConcurrentHashMap.newKeySet();
		volatile int delivered;
		volatile AudioRecord record;

		SineSource(double freq, int rate) {
			cyclesPerSample = freq / rate;
		}

		short sample(int i) {
			return (short) Math.round(8000 * Math.sin(2 * Math.PI * cyclesPerSample * i));
		}

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
			readers.add(Thread.currentThread());
			for (int i = 0; i < size / 2; i++) {
				short s = sample(delivered / 2 + i);
				data[offset + 2 * i] = (byte) s;
				data[offset + 2 * i + 1] = (byte) (s >> 8);
			}
			delivered += size;
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return size;
		}
	}

	/** The options menu as Main builds it, then the item with that title. */
	protected void select(String title) {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().equals(title)) {
				main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Rec, then the recording dialog's stop button once the mic has given the bytes asked for. */
	protected SineSource record(double freq, int rate, int bytes) throws Exception {
		SineSource mic = startRecording(freq, rate, bytes);
		stopRecording(mic);
		return mic;
	}

	protected SineSource startRecording(double freq, int rate, int bytes) throws Exception {
		SineSource mic = new SineSource(freq, rate);
		ShadowAudioRecord.setSourceProvider(record -> {
			mic.record = record;
			return mic;
		});
		main.findViewById(R.id.btn_rec).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> mic.delivered >= bytes);
		return mic;
	}

	/** ...and the recorder thread has ended, with the mic released. */
	protected void stopRecording(SineSource mic) throws Exception {
		Dialog recording = ShadowDialog.getLatestDialog();
		recording.findViewById(R.id.btn_rec_stop).performClick();
		for (Thread reader : mic.readers) {
			reader.join(5000);
		}
		assertFalse(recording.isShowing());
		assertEquals(AudioRecord.STATE_UNINITIALIZED, mic.record.getState());
	}

	/** Process: the dialog, on the page it shows first. */
	protected Dialog openProcess() {
		main.findViewById(R.id.btn_process).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** The dialog's start button, then waits until the progress spinner closes. */
	protected byte[] startProcess(Dialog process) throws Exception {
		process.findViewById(R.id.btn_process_start).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		return read(Main.OUT_FILE_NAME);
	}

	protected byte[] read(String name) throws Exception {
		return Files.readAllBytes(new File(main.getFilesDir() + name).toPath());
	}

	/** Runs the main looper until the condition holds, as the app's other threads go on. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(5);
		}
		fail("timed out");
	}

	/** Sign changes between 16-bit little-endian samples: twice the frequency, per sample. */
	protected static int zeroCrossings(byte[] pcm, int from, int to) {
		int count = 0;
		for (int i = from + 1; i < to; i++) {
			if ((sampleAt(pcm, i - 1) < 0) != (sampleAt(pcm, i) < 0)) {
				count++;
			}
		}
		return count;
	}

	protected static short sampleAt(byte[] pcm, int i) {
		return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
	}
}
