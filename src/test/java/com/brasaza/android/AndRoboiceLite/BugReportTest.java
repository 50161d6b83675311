/*
 * Checks the crash-report flow of Main. A throw on a background thread leaves bug.txt in Main's
 * files, and the next start of Main shows a dialog about it. The dialog's positive button posts
 * the report to a local BugReportServer, while its negative button only deletes the file. Each
 * test gets a fresh server on port 80, and afterwards both the server and the default
 * uncaught-exception handler are reset, so later tests see neither.
 */
package com.brasaza.android.AndRoboiceLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import bugserver.BugReportServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BugReportTest extends AppTest {

	private BugReportServer server;
	private File bugFile;
	private final List<Throwable> passedOn = new ArrayList<>();

	/** A crash on some thread of Main, then Main started again: the "Bug report" dialog. */
	private AlertDialog crashAndRestart() throws Exception {
		// Set before start(): the crash must end up in passedOn, as the assertion after join
		// checks.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		start();
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crashed here");
		});
		crashing.start();
		// The join lets the crash and its handling finish before bug.txt is looked for.
		crashing.join();
		assertEquals("crashed here", passedOn.get(0).getMessage());
		bugFile = main.getFileStreamPath("bug.txt");
		assertTrue(bugFile.exists());

		// A second start builds a new Main, which finds bug.txt and shows the dialog returned
		// here.
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Before
	public void startServer() throws Exception {
		server = new BugReportServer(80);
	}

	@After
	public void stopServer() {
		server.stop();
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void yesPostsTheReportToTheServerAndDeletesTheFile() throws Exception {
		crashAndRestart().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deletion of bug.txt is what the test waits on, and by then the one report must be on
		// the server.
		waitFor(() -> !bugFile.exists());

		assertEquals(1, server.reports().size());
		Map<String, String> report = server.reports().get(0);
		assertEquals(Build.DEVICE, report.get("device"));
		assertEquals(Build.MODEL, report.get("model"));
		assertEquals(Build.VERSION.SDK, report.get("sdk"));
		assertEquals("1.0", report.get("version"));
		// The bug text begins with the exception message and a CRLF, and holds a frame naming this
		// test class followed by '#'.
		assertTrue(report.get("bug"), report.get("bug").startsWith("crashed here\r\n"));
		assertTrue(report.get("bug"), report.get("bug").contains("BugReportTest#"));
	}

	@Test
	public void noDeletesTheFileAndPostsNothing() throws Exception {
		crashAndRestart().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !bugFile.exists());
		// The file can go before a post would land, so the short sleep lets a late post arrive
		// before the server is checked to be empty.
		Thread.sleep(200);
		assertTrue(server.reports().isEmpty());
	}
}
