/*
 * Drives the date plugin the way page script would. Each test launches StartActivity as a later
 * launch, then looks the plugin up by name in the web view's plugin manager. It calls execute with
 * a callback that collects every PluginResult it is sent. Opening a date shows a DatePickerDialog
 * whose picker the tests read back. Pressing its positive button and idling the main looper turns
 * the chosen date into a JSON result.
 */
package org.solsabex.guahao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DatePickerPluginTest {

	private CordovaWebView webView;
	private CordovaPlugin plugin;
	private final List<PluginResult> results = new ArrayList<PluginResult>();
	private CallbackContext callback;

	@Before
	public void findThePluginByName() {
		// Must come before launch, so that the launch below takes the later-launch path that loads
		// the page, as laterLaunchesLoadThePage shows.
		StartActivityTest.markLaunchedBefore();
		// View id 100 is the page's web view; the cast to Cordova's interface gives access to its
		// plugin manager.
		webView = (CordovaWebView) StartActivityTest.launch().get().findViewById(100);
		plugin = webView.pluginManager.getPlugin("DatePickerPlugin");
		// The callback id is only a label here; overriding sendPluginResult keeps each result in
		// order instead of passing it to the web view.
		callback = new CallbackContext("DatePickerPlugin1", webView) {
			@Override
			public void sendPluginResult(PluginResult pluginResult) {
				results.add(pluginResult);
			}
		};
	}

	/**
	 * Runs the date action with one string argument and returns the picker of the latest dialog; a
	 * cast failure or null here means no DatePickerDialog was shown.
	 */
	private DatePicker open(String message) throws Exception {
		plugin.execute("date", new JSONArray().put(message), callback);
		return ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
	}

	@Test
	public void dateSetInTheDialogIsReturned() throws Exception {
		DatePicker picker = open("2015-03-08");
		assertEquals(2015, picker.getYear());
		assertEquals(Calendar.MARCH, picker.getMonth());
		assertEquals(8, picker.getDayOfMonth());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the click posted to the main looper before the result list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
		// Month and day come back as zero-padded text while the year stays a number, so March 8
		// gives "03" and "08".
		assertEquals("{\"year\":2015,\"month\":\"03\",\"day\":\"08\"}", results.get(0).getMessage());

		Calendar today = Calendar.getInstance();
		// An empty string falls back to today's date.
		picker = open("");
		assertEquals(today.get(Calendar.YEAR), picker.getYear());
		assertEquals(today.get(Calendar.MONTH), picker.getMonth());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
	}

	@Test
	public void otherActionsAndShortDatesOpenNoDialog() throws Exception {
		// Any action other than date is declined with false.
		assertFalse(plugin.execute("time", new JSONArray().put("2015-03-08"), callback));
		try {
			// "2015-3" has six characters, too few to cut a day out of, so it throws before any
			// dialog opens, as the null check below confirms.
			plugin.execute("date", new JSONArray().put("2015-3"), callback);
			fail();
		} catch (StringIndexOutOfBoundsException expected) {
		}
		assertNull(ShadowDialog.getLatestDialog());
	}
}
