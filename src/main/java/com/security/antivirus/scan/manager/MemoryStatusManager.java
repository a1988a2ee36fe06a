package com.security.antivirus.scan.manager;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.event.ChainedCounter;
import com.security.antivirus.scan.event.TimeHolder;
import com.security.antivirus.scan.util.PowerUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemoryStatusManager {
	private static volatile MemoryStatusManager instance;
	private static double totalRam = 0;
	private int extraLevel, extraCount, percent;
	private double usedMemory;

	private MemoryStatusManager() {
		totalRam = PowerUtils
				.getBatteryCapacity(ApplicationEx.getInstance().getApplicationContext());
		EventBus.getDefault().register(this);
	}

	public static MemoryStatusManager getInstance() {
		if (instance == null) {
			synchronized (MemoryStatusManager.class) {
				if (instance == null) {
					instance = new MemoryStatusManager();
				}
			}
		}
		return instance;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault()
					.unregister(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onMessageEvent(ChainedCounter event) {
		percent = event.getLevel();
		usedMemory = Double.valueOf(percent * totalRam / 100).intValue();
		extraLevel = event.rowIndex;
		extraCount = event.spanCount;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TimeHolder event) {

	}

	public static int getPercent() {

		return getInstance().percent;
	}

}
