/*
 * Provides a debug preference screen whose entries either write a diagnostic dump to a file under
 * PathConfig.logDir or show build and traffic details in a dialog. A click on a dump entry creates
 * a DumpTask. The task shows a progress dialog, runs one dump off the main thread according to its
 * type, then dismisses the dialog and offers to open the output file in a viewer. The task reaches
 * the activity only through a weak reference, so a task that finishes after its activity is gone
 * skips the prompt. The tracing preference flips the static PathConfig.enabled flag.
 */
package com.valrara.thin.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.valrara.thin.R;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.DataProvider;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.FileUtil;
import com.valrara.thin.util.ShellUtils;
import com.valrara.thin.util.os.AsyncTask;
import com.valrara.thin.util.os.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DiagnosisActivity extends BasePreferenceActivity {

	@Override
	protected int getPreferencesResId() {
		// Stores the resource id in the inherited preferencesResId field as well as returning it.
		return preferencesResId = R.xml.preference_diagnosis;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the layout holding empty_view is expected to be in place;
		// the empty view is hidden on this screen.
		findViewById(R.id.empty_view).setVisibility(View.GONE);
	}

	@Override
	protected void onPreferenceChanged(SharedPreferences prefs, String key) {
		if (TextUtils.equals(key, "pref_enable_tracing")) {
			// Each change to this key inverts the static flag; the new preference value itself is
			// not read.
			PathConfig.enabled = !PathConfig.enabled;
		}
	}

	@Override
	protected String getActivityTitle() {
		return "调试";
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Each dump key starts its own task and returns true to mark the click handled; keys not
		// matched here fall through to the base class.
		String key = preference.getKey();
		if ("key_pref_dump_log".equals(key)) {
			new DumpTask(this, DumpTask.DUMP_LOGCAT).execute();
			return true;
		} 
		else if ("key_pref_dump_batterystats".equals(key)) {
			new DumpTask(this, DumpTask.DUMP_BATTERYSTATS).execute();
			return true;
		}
		else if ("key_pref_dump_lastanr".equals(key)) {
			new DumpTask(this, DumpTask.DUMP_LAST_ANR).execute();
			return true;
		}
		else if ("key_pref_dump_database".equals(key)) {
			new DumpTask(this, DumpTask.DUMP_DATABASE).execute();
			return true;
		}
		else if ("key_pref_version_info".equals(key)) {
			// Stays empty when the package has no meta-data bundle, because the null bundle throws
			// inside the try; a bundle without the key yields null instead.
			String appKey = "";
			try {
				PackageManager pm = getPackageManager();
				ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = appInfo.metaData;
				appKey = bundle.getString("RONG_CLOUD_APP_KEY");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			String appTrafficSum="";
			try {
				// Looks up the uid of the package by its fixed name to read per-uid traffic
				// counters; if the lookup fails, appTrafficSum stays empty.
				android.content.pm.ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo("com.valrara.thin", android.content.pm.PackageManager.GET_ACTIVITIES);
				long recv = TrafficStats.getUidRxBytes(applicationInfo.uid);
				long send = TrafficStats.getUidTxBytes(applicationInfo.uid);

				// Received plus sent bytes, divided by 1024 twice: 1,048,576 bytes
				// in total gives 1.0.
				float actualTraffic = (recv + send) / 1024.0F / 1024.0F;
				// Only positive totals go through CommonUtils.roundOneDecimal; a zero total is
				// printed raw as "0.0 MB", and so is the negative total that results when
				// TrafficStats reports UNSUPPORTED (-1) per counter.
				appTrafficSum =actualTraffic > 0? CommonUtils.roundOneDecimal(actualTraffic)+" MB" : actualTraffic+" MB";
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
				dialog.cancel();
			};
			// The dialog's single listener only cancels it; the channel, server label and build
			// stamp are literals.
			DialogUtils.showConfirmDialog(this, "提示", "渠道号：1"
					+ "\n融云key：" + appKey
					+ "\n服务器：正式服" + "\n流量：" + appTrafficSum + "\n编译时间："
					+ "202106211705", getString(R.string.dialog_ok), null, onClickListener);
			return true;
		} else {
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
	}

	/**
	 * The type constant picks both the output file prefix and the dump routine; any other value
	 * leaves outputPath null and makes doInBackground return false.
	 */
	static private final class DumpTask extends AsyncTask<Void, Void, Boolean> {

		static final int DUMP_LOGCAT = 1;
		static final int DUMP_BATTERYSTATS = 2;
		static final int DUMP_LAST_ANR = 3;
		static final int DUMP_DATABASE = 4;

		/**
		 * Weak so that a pending or running task does not keep a finished activity alive; every
		 * read of it can yield null.
		 */
		private final WeakReference<Activity> activityRef;
		private final int dumpType;
		private String outputPath;

		public DumpTask(Activity activity, int dumpType) {
			this.dumpType = dumpType;
			activityRef = new WeakReference<Activity>(activity);
			// %1$s is filled with the dump name, giving logDir + "logcat-" + hour stamp + ".txt";
			// two dumps of one type within the same clock hour share a path, and the later shell
			// redirect overwrites the earlier file.
			String fileName = PathConfig.logDir + "%1$s-"
					+ new SimpleDateFormat("yyyyMMddHH").format(Calendar.getInstance().getTime()) + ".txt";
			switch (this.dumpType) {
			case DUMP_LOGCAT:
				this.outputPath = String.format(fileName, "logcat");
				break;
			case DUMP_BATTERYSTATS:
				this.outputPath = String.format(fileName, "batterystats");
				break;
			case DUMP_LAST_ANR:
				this.outputPath = String.format(fileName, "lastanr");
				break;
			case DUMP_DATABASE:
				this.outputPath = String.format(fileName, "database");
				break;
			default:
				break;
			}
		}
		private boolean dumpLogcat() {
			Context context = activityRef.get();
			if (context == null) {
				return false;
			}
			// True when READ_LOGS is granted to the package; it is negated for the root argument
			// below.
			final boolean withRoot = context.getPackageManager().checkPermission(
			        Manifest.permission.READ_LOGS, "com.valrara.thin") == PackageManager.PERMISSION_GRANTED;
			// Without READ_LOGS the command is run through the privileged shell
			return ShellUtils.execCommandWithOptions("logcat -v threadtime -d *:V -b main -b system > " + outputPath,
					!withRoot, false).result == 0;
		}
		private boolean dumpBatteryStats() {
			// Always run through the privileged shell; a zero exit status counts as success.
			return ShellUtils.execCommand("dumpsys batterystats > " + outputPath, true).result == 0;
		}
		private boolean dumpLastAnr() {
			// Zips the ANR trace directory next to the text file, with .zip in place of the .txt
			// extension; the zip's outcome does not affect the returned result.
			FileUtils.zipDirectory("/data/anr", FileUtils.removeExtension(outputPath)+".zip");

			return ShellUtils.execCommand("dumpsys window lastanr > " + this.outputPath, true).result == 0;
		}

		private boolean dumpDatabase() {
		    try {
		        // If the weak reference has been cleared, this throws, the outer handler catches
		        // it, and the method returns false.
		        ContentResolver crResolver = activityRef.get().getContentResolver();
		        ArrayList<String> array = new ArrayList<>();
		    
		        // A query failure on one URI is logged and the loop moves on to the next, so one
		        // bad table does not stop the dump.
		        for (Uri uri : DataProvider.notifyUris) {
		            Cursor c = null;
		            try {
		                c = crResolver.query(uri, null, null, null, null);
		                if (c != null && c.getCount() > 0) {
		                    int colCount = c.getColumnCount();
		                    while (c.moveToNext()) {
		                        StringBuilder b = new StringBuilder();
		                        for (int i = 0; i < colCount; i++) {
		                           // Each row becomes one line: the URI's path segments printed as
		                           // a list, then space-separated column=value pairs, e.g. "table
		                           // name=[t], data: _id=1 v=2".
		                           b.append(" " + c.getColumnName(i) + "=" + c.getString(i));
		                        }
		                        array.add("table name=" + uri.getPathSegments() + ", data:" + b.toString());
		                    }
		                }
		            } catch (Exception e) {
		                e.printStackTrace();
		            } finally { 
		                if (c != null) {
		                    c.close();
		                }
		            }
		        }
		        // When no rows are found, no file is written, yet the method still returns true.
		        if (array.size() > 0) {
		            FileUtil.writeLines(outputPath, array);
		        }
		        return true;
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    return false; 
		}
		

		@Override
		protected void onTaskCancelled() {
			// A cancelled task still clears the shared progress dialog.
			RequestHelper.dismissProgressDialog();
		}
		@Override
		protected void onPreExecute() {
			try 
			{
				// A null activity or a failed show is ignored, so the dump still runs.
				RequestHelper.showProgressDialog(activityRef.get());
			} 
			catch (Exception e) 
			{
			}
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// Types not matched by the switch return false without doing anything.
			boolean flag = false;

			switch (this.dumpType) {
			case DUMP_LOGCAT:
				flag = dumpLogcat();
				break;
			case DUMP_BATTERYSTATS:
				flag = dumpBatteryStats();
				break;
			case DUMP_LAST_ANR:
				flag = dumpLastAnr();
				break;
			case DUMP_DATABASE:
				flag = dumpDatabase();
				break;
			default:
				break;
			}
			
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissed before the activity check, so the progress dialog is cleared even when the
			// activity is gone.
			RequestHelper.dismissProgressDialog();

			Activity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			// The result flag is not checked; the prompt appears whatever the dump returned.
			DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
				dialog.cancel();
				if (which == DialogInterface.BUTTON_POSITIVE) {
					try {
						Intent openFile = new Intent();
						// Opens the dump as plain text through a file Uri; if startActivity
						// throws, for example because no viewer takes it, a toast reports the
						// failure.
						openFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						openFile.setAction(Intent.ACTION_VIEW);
						openFile.setDataAndType(Uri.fromFile(new File(outputPath)), "text/plain");
						activityRef.get().startActivity(openFile);
					} catch (Exception e) {
						Toast.makeText(activityRef.get(), "打开失败", Toast.LENGTH_LONG).show();
					}
				}
				
			};
			DialogUtils.showConfirmDialog(activity, "提示", "是否打开文件？", "是", "否", onClickListener);
		}
	}
}
