/*
 * Handles the "date" action from JavaScript by showing a native date picker and sending the chosen
 * date back. execute reads an optional string argument and passes it to datePicker. datePicker
 * parses the string by fixed character positions, or takes today's date when it is empty. It then
 * posts a Runnable that builds and shows a DatePickerDialog on the activity's UI thread. When the
 * user sets a date, the listener sends an OK result holding year, month and day through the same
 * CallbackContext.
 */
package org.solsabex.guahao;

import android.app.DatePickerDialog;
import android.util.Log;
import android.widget.DatePicker;

import java.util.Calendar;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that shows a native date picker and returns the chosen date.
 */
public class DatePickerPlugin extends CordovaPlugin {
	/*
	 * 选择日期
	 */
	private static final String ACTION_DATE = "date";

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		// Stays false for any action other than "date", which tells Cordova the action is not
		// handled here.
		boolean isValidAction = false;
		if (action.equals(ACTION_DATE)) {
			isValidAction = true;
			// A JSON null, like "", opens the picker on today's date.
			String message = args.isNull(0) ? "" : args.getString(0);
			datePicker(message, callbackContext);
		}

		return isValidAction;
	}

	/*
	 * 选择日期
	 */
	public synchronized void datePicker(final String message,
			final CallbackContext callbackContext) {

		// The dialog must be created and shown on the UI thread

		Log.d("TestPlugin echo message", message);

		final int mYear;
		final int mMonth;
		final int mDay;
		if (message == null || "".equals(message)) {
			final Calendar c = Calendar.getInstance();
			// 当前系统时间
			mYear = c.get(Calendar.YEAR);// 获取当前年份
			mMonth = c.get(Calendar.MONTH);// 获取当前月份
			mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		} else {
			// Characters 0–3, 5–6 and 8–9 hold year, month and day, so separators are skipped by
			// position. A string shorter than 10 characters or with non-digits there throws before
			// any dialog is posted.
			mYear = Integer.parseInt(message.substring(0, 4));
			// Calendar months start at 0, as the dialog expects: characters "03" give month 2.
			mMonth = Integer.parseInt(message.substring(5, 7)) - 1;
			mDay = Integer.parseInt(message.substring(8, 10));
		}

		Runnable r = new Runnable() {
			public void run() {
				// 新建DatePickerDialog对象，然后设计他的事件监听
				final DatePickerDialog datePickerDialog = new DatePickerDialog(
						cordova.getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							// 重写onDateSet()方法，设置日期并格式化日期
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								JSONObject userChoice = new JSONObject();
								try {
									userChoice.put("year", year);
									// monthOfYear is zero-based, so 2 becomes 3 and is stored as
									// the string "03", while 11 becomes 12 and stays an int; the
									// field mixes the two types.
									userChoice.put("month", monthOfYear + 1 > 9 ? monthOfYear + 1 : "0" + (monthOfYear + 1));
									// Same padding for the day: 7 is stored as "07", 15 as the int
									// 15.
									userChoice.put("day", dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth);
								} catch (JSONException jsonEx) {
									Log.e("showDatePicker",
											"Got JSON Exception "
													+ jsonEx.getMessage());
									callbackContext
											.sendPluginResult(new PluginResult(
													PluginResult.Status.JSON_EXCEPTION));
									callbackContext
											.error("Expectedone non-empty string argument.");
								}

								callbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, userChoice));
								callbackContext.success(message);// 调用success，使JS能成功接收数据
							}
						}, mYear, mMonth, mDay);
				datePickerDialog.show();
			}

		};

		// Parsing has already run on the calling thread; only creating and showing the dialog
		// waits for the UI thread.
		this.cordova.getActivity().runOnUiThread(r);

	}

}
