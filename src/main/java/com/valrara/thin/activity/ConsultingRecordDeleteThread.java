/*
 * Deletes the file at oldVoicePath on its own thread. The result of delete is ignored, so a
 * missing file is skipped silently.
 */
package com.valrara.thin.activity;

import java.io.File;

class ConsultingRecordDeleteThread extends Thread {
		
		final ConsultingRecordActivity activity;
	
		ConsultingRecordDeleteThread(ConsultingRecordActivity activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void run() {
			File oldFile = new File(activity.oldVoicePath);
			oldFile.delete();
		}
	}
