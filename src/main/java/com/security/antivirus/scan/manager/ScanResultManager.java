package com.security.antivirus.scan.manager;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.engine.storage.model.entity.ThreatItem;
import com.security.antivirus.scan.manager.notification.NotificationHelper;
import com.security.antivirus.scan.model.entity.ActionResult;
import com.security.antivirus.scan.task2.ScanTaskQueue;
import com.security.antivirus.scan.task2.TimedAction.Listener;
import com.security.antivirus.scan.util.ToastUtils;

import java.util.List;

public class ScanResultManager {
	private static volatile ScanResultManager instance = null;
	private ScanTaskQueue scanner;
	private String tag = ScanResultManager.class.getSimpleName();

	public static ScanResultManager getInstance() {
		if (instance == null) {
			synchronized (ScanResultManager.class) {
				if (instance == null) {
					instance = new ScanResultManager();
				}
			}
		}
		return instance;
	}

	private ScanResultManager() {
	}

	public void startScan(final String target) {
		if (scanner != null) {
			scanner.release();
			scanner = null;
		}
		scanner = createScanner(32, target);
		scanner.setTarget(target);
		scanner.reset();
		scanner.postNow();
	}

	private ScanTaskQueue createScanner(int interval, final String target) {
		Listener listener = new Listener() {
			@Override
			public void onStarted(ActionResult result) {
				ToastUtils.showSingletonToast(R.string.d15);
			}

			@Override
			public void onRunning(ActionResult result) {
			}

			@Override
			public void onFinished(ActionResult result) {
				handleResult(result, target);
				scanner = null;
			}

			@Override
			public void onCancelled(ActionResult result) {
				handleResult(result, target);
			}

		};
		return new ScanTaskQueue(listener, interval);
	}

	private void handleResult(ActionResult result,
			final String target) {

		NotificationHelper.getInstance()
				.sendApkInstallResultNotification(result, target);
		try {
			if (result.data != null) {
				@SuppressWarnings("unchecked")
				List<ThreatItem> threatItems = (List<ThreatItem>) result.data;
				if (threatItems.size() > 0) {
					for (ThreatItem item : threatItems) {
						item.isNewInstall = true;
						SecurityStatusManager.getInstance().addApp(item);
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
