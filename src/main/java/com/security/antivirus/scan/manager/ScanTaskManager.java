package com.security.antivirus.scan.manager;

import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.engine.storage.model.entity.ThreatItem;
import com.security.antivirus.scan.manager.notification.NotificationHelper;
import com.security.antivirus.scan.model.entity.ActionResult;
import com.security.antivirus.scan.event.WifiDisconnectedEvent;
import com.security.antivirus.scan.event.TextHolder;
import com.security.antivirus.scan.task2.ScanTaskQueue;
import com.security.antivirus.scan.task2.TimedAction.Listener;
import com.security.antivirus.scan.util.NetworkUtils;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.ToastUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanTaskManager {
	private static volatile ScanTaskManager instance = null;
	private ArrayList<ThreatItem> foundItems = new ArrayList<ThreatItem>();
	private AtomicBoolean scanning = new AtomicBoolean(false);
	private ScanTaskQueue scanner;
	private String packageName = "";
	private String message = "";
	private boolean showNotify = true;
	private boolean isSafe = true;
	private String extra;
	
	public ScanTaskManager(){
		EventBus.getDefault().register(this);
	}

	public static ScanTaskManager getInstance() {
		if (instance == null) {
			synchronized (PassiveScanScheduler.class) {
				if (instance == null) {
					instance = new ScanTaskManager();
				}
			}
		}
		return instance;
	}
	@Override
	protected void finalize() throws Throwable {
		EventBus.getDefault().unregister(this);
		super.finalize();
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(WifiDisconnectedEvent event) {
		if(!NetworkUtils.isWifiConnected(ApplicationEx.getInstance())){
		    NotificationHelper.getInstance().sendWifiCheckNotification();
		}
	}

	public void startScan(String packageName,String message,String extra) {
		if(StringUtils.isNullOrEmpty(packageName)){
			return;
		}
		if(scanning.get()) {
			if (scanner != null){
				scanner.release();
			}
		}
		this.packageName = packageName;
		this.message = StringUtils.isNullOrEmpty(message) ? ResourceHelper.getStringById(R.string.d42) : message;
		this.extra = extra;
		ToastUtils.showToast(String.format(ResourceHelper.getStringById(R.string.d43), this.message), Toast.LENGTH_LONG);
		foundItems.clear();
		isSafe = true;
		Listener listener = new Listener() {

			@Override
			public void onStarted(ActionResult result) {
			}

			@Override
			public void onRunning(ActionResult result) {
			}


			@Override
			public void onFinished(ActionResult result) {
				ArrayList<ActionResult> resultList = new ArrayList<ActionResult>();
				resultList.add(result);
				scanner.reportResults(resultList);
				isSafe = result.isSafe;
				if (scanner.isFinished() || !result.isSafe) {
					scanning.set(false);
					notifyFinished();
				} else {
					scanner.runNext();
				}
			}

			@Override
			public void onCancelled(ActionResult result) {
				ArrayList<ActionResult> resultList = new ArrayList<ActionResult>();
				resultList.add(result);
				scanner.reportResults(resultList);
				if (scanner.isFinished()) {
					scanning.set(false);
					notifyFinished();
				} else {
					scanner.runNext();
				}
				scanning.set(false);
			}
		};
		scanner = new ScanTaskQueue(listener, 4);
		scanner.reset();
		scanner.postNow();
		scanning.set(true);
	}
	private void notifyFinished() {
		saveResult();
        EventBus.getDefault().post(new TextHolder(packageName));
	}
	private void saveResult() {
		NotificationHelper.getInstance().sendWifiScannedResultNotification(message, packageName, extra, isSafe);
	}
}
