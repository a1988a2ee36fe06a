package com.security.antivirus.scan.manager;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.data.dao.SecurityLogManager;
import com.security.antivirus.scan.event.NameFlag;
import com.security.antivirus.scan.event.PairInfo;
import com.security.antivirus.scan.event.TextToggle;
import com.security.antivirus.scan.data.model.SecurityLogModel;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.gen.SecurityLogModelDao;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.PermissionUtil;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.WifiUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Factories for security logs.
 */
public class SecurityLogFactory {

    /**
     * Logger's tag.
     */
    private static String logTag = "-security-log-";

    /**
     * An instance of factories for security logs.
     */
    private static SecurityLogFactory instance = null;

    /**
     * Get the factories instance or create a new one.
     *
     * @return Factories for security logs.
     */
    public static SecurityLogFactory getInstance() {
        synchronized (SecurityLogFactory.class) {
            if (null == instance) {
                instance = new SecurityLogFactory();
            }
        }

        return instance;
    }

    /**
     * Create a new factories for security logs.
     */
    private SecurityLogFactory() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void finalize() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Create and save a log of type 1024.
     */
    public void logWifiConnection() {
        createLog(1024).execute();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(TextToggle event) {
        if (!event.flag && !event.packageName.equals(ApplicationEx.getInstance().getPackageName())
                && !PackageUtils.isSystemApp(event.packageName)) {
            createLog(4096, event.packageName).execute();
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(NameFlag event) {
        if (!event.checked && !event.packageName.equals(ApplicationEx.getInstance().getPackageName())
                && !PackageUtils.isSystemApp(event.packageName)) {
            createLog(2048, event.packageName).execute();
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(PairInfo event) {
        if (!event.packageName.equals(ApplicationEx.getInstance().getPackageName())
                && !PackageUtils.isSystemApp(event.packageName)) {
            createLog(8192, event).execute();
        }
    }

    /**
     * Log of type 128. Before saving, every logged package name is handed to
     * the log manager and the record itself is not saved.
     */
    public static class CleanLog extends AbstractLog {

        /**
         * Create a new clean log.
         */
        public CleanLog() {
            record = SecurityLogModel.create(128);
        }

        public CleanLog setLevel(int level) {
            record.errorCode = level;
            return this;
        }

        @Override
        protected boolean isReady() {
            SecurityLogFactory.getInstance();
            List<String> packageNames = SecurityLogFactory.getPackageNames(true);
            for (String packageName : packageNames) {
                SecurityLogManager.getInstance().cleanPackage(packageName);
            }
            return false;
        }

        public CleanLog setTag(String tag) {
            record.addName(tag);
            return this;
        }

    }

    /**
     * Log of type 1024 holding the current network names.
     */
    public static class MonitorLog extends AbstractLog {

        /**
         * Create a new monitor log.
         */
        public MonitorLog() {
            SecurityLogModel create = SecurityLogModel.create(1024);
            String ssid = WifiUtils.getSsid();
            String bssid = WifiUtils.getBssid();
            boolean history = false;

            create.extra = ssid;
            create.title = bssid;
            create.payload = Boolean.toString(history);
            synchronized (create.ids) {
                create.ids.add(Long.valueOf(System.currentTimeMillis()));
            }
            create.boolText = Boolean.valueOf(WifiUtils.checkBssid(create.title)).toString();
            record = create;
        }

        @Override
        protected boolean shouldRun() {
            return !StringUtils.isEmpty(record.extra);
        }

        /**
         * A record for a network that was logged before is merged into the
         * old one instead of being saved again.
         */
        @Override
        protected boolean isReady() {
            final List<SecurityLogModel> history = SecurityLogManager.getInstance()
                    .getMonitorLogs();

            boolean allow = true;
            for (SecurityLogModel log : history) {

                if (StringUtils.isEmpty(log.extra)) {
                    DatabaseManager
                            .getInstance()
                            .getDaoSession()
                            .getSecurityLogModelDao()
                            .delete(record);
                    continue;
                }

                if (log.extra.equals(record.extra)) {
                    SecurityLogManager.getInstance().mergeMonitorLog(record, log);
                    allow = false;
                    break;
                }
            }

            return allow;
        }
    }

    /**
     * Log of types 1 and 16.
     */
    public static class ScanLog extends AbstractLog {

        /**
         * Create a new scan log.
         */
        public ScanLog() {
            record = SecurityLogModel.create(1);
        }

        public ScanLog setLevel(int level) {
            record.errorCode = level;
            return this;
        }

        @Override
        protected boolean isReady() {
            SecurityLogManager.getInstance().refresh();
            return true;
        }

        public ScanLog setTag(String tag) {
            record.addName(tag);
            return this;
        }
    }

    /**
     * Log of types 8 and 72.
     */
    public static class ActivityLog extends AbstractLog {

        /**
         * Create a new activity log.
         */
        public ActivityLog() {
            record = SecurityLogModel.create(8);
        }

        public ActivityLog setLevel(int level) {
            record.errorCode = level;
            return this;
        }

        public void setDetail(String details) {
            record.addName(details);
            record.boolText = Boolean.toString(false);
        }

        @Override
        protected boolean isReady() {
            SecurityLogManager.getInstance().refresh();
            return true;
        }
    }

    /**
     * Log of type 64.
     */
    public static class ServiceLog extends AbstractLog {

        @Override
        protected boolean isReady() {
            SecurityLogManager.getInstance().refresh();
            return true;
        }

        /**
         * Create a new service log.
         */
        public ServiceLog() {
            record = SecurityLogModel.create(64);
        }

        public ServiceLog setLevel(int level) {
            record.errorCode = level;
            return this;
        }

        public void setDetail(String string) {
            record.addName(string);
            record.boolText = Boolean.toString(false);
        }
    }

    /**
     * Log of type 32 for a package.
     */
    public static class NetworkLog extends AbstractLog {

        /**
         * Create a new network log.
         */
        public NetworkLog() {
            record = SecurityLogModel.create(32);
        }

        public void setPackageName(String packageName) {
            record.detail = packageName;
            record.resultText = PackageUtils.getAppName(record.detail);
            record.level = PackageUtils.getPackageLevel(ApplicationEx.getInstance(), record.detail);
            record.payload = Boolean.valueOf(true).toString();
        }

    }

    /**
     * Log of type 256 for a package.
     */
    public static class AppNameLog extends AbstractLog {

        /**
         * Create a new app name log.
         */
        public AppNameLog() {
            record = SecurityLogModel.create(256);
        }

        public AppNameLog setAppName(String appName) {
            record.detail = appName;
            record.resultText = PackageUtils.getAppName(record.detail);
            record.level = PackageUtils.getPackageLevel(ApplicationEx.getInstance(), record.detail);
            record.payload = Boolean.valueOf(true).toString();
            return this;
        }

        public void setSignature(String appSignature) {
            record.title = appSignature;
        }

    }

    /**
     * Log of type 4; it is only saved when its extra text is set.
     */
    public static class ProcessStartLog extends AbstractLog {

        /**
         * Create a new process start log.
         */
        public ProcessStartLog() {
            record = SecurityLogModel.create(4);
        }

        @Override
        protected boolean shouldRun() {
            return !StringUtils.isEmpty(record.extra);
        }

        public ProcessStartLog setPackage(String packageName) {
            record.extra = packageName;
            return this;
        }

        public ProcessStartLog setHash(String appSignature) {
            record.title = appSignature;
            return this;
        }

        public ProcessStartLog setFlag(Boolean isMuted) {
            record.boolText = isMuted.toString();
            return this;
        }
    }

    /**
     * Log of type 8192 for a changed package.
     */
    public static class PackageChangedLog extends AbstractLog {

        /**
         * Create a new log of a changed package.
         */
        public PackageChangedLog(String packageName, int count) {
            SecurityLogModel create = SecurityLogModel.create(8192);
            create.detail = packageName;
            create.resultText = PackageUtils.getAppName(create.detail);
            create.payload = Boolean.toString(false);
            create.boolText = Boolean.toString(false);
            create.level = PackageUtils.getPackageLevel(ApplicationEx.getInstance(), create.detail);
            create.count = count;
            record = create;
        }

        @Override
        protected boolean isReady() {
            record.count = SecurityLogManager
                    .getInstance()
                    .getCount(record.detail);

            final ArrayList<Integer> codes = PermissionUtil
                    .forPackage(record.detail)
                    .getCodes();

            record.setCodes(codes);

            return true;
        }
    }

    /**
     * Log of type 2048 for an added package.
     */
    public static class PackageAddedLog extends AbstractLog {

        /**
         * Create a new log of an added package.
         */
        public PackageAddedLog(String packageName) {
            record = SecurityLogModel.create(2048);
            record.detail = packageName;
            record.resultText = PackageUtils.getAppName(record.detail);
            record.payload = Boolean.toString(false);
            record.level = PackageUtils.getPackageLevel(ApplicationEx.getInstance(), record.detail);
            final ArrayList<Integer> auths = PermissionUtil
                    .forPackage(record.detail)
                    .getCodes();
            record.setCodes(auths);
        }

    }

    /**
     * Log of type 4096 for a removed package; it is handed to the log manager
     * instead of being saved.
     */
    public static class PackageRemovedLog extends AbstractLog {

        /**
         * Create a new log of a removed package.
         */
        public PackageRemovedLog(String packageName) {
            record = SecurityLogModel.create(4096);
            record.detail = packageName;
            record.resultText = PackageUtils.getAppName(record.detail);
            record.payload = Boolean.toString(false);
            record.boolText = Boolean.toString(false);
            record.level = PackageUtils.getPackageLevel(ApplicationEx.getInstance(), record.detail);
        }

        @Override
        protected boolean isReady() {

            SecurityLogManager.getInstance().addPackageRecord(
                    record.detail
                    , record.level
                    , 4096);

            return false;
        }
    }

    /**
     * Default log.
     */
    public static class UnknownLog extends AbstractLog {

        public UnknownLog() {
            record = SecurityLogModel.create(-1);

        }

    }

    /**
     * Get the package names of the logs returned by the log manager.
     */
    public static ArrayList<String> getPackageNames(boolean all) {
        ArrayList<String> packageNames = new ArrayList<String>();

        List<SecurityLogModel> scanLogs = SecurityLogManager
                .getInstance()
                .getUnprocessedLogs(all);

        for(SecurityLogModel scanLog : scanLogs) {
            packageNames.add(scanLog.detail);
        }
        return packageNames;
    }

    /**
     * Create a new log for the given type.
     *
     * @param type
     *            - the log type should be created.
     * @return Log instance of the matching class.
     */
    public static AbstractLog createLog(int type) {

        AbstractLog instance = null;

        switch (type) {
            case 1:
            case 16:
                instance = new ScanLog();
                break;
            case 4:
                instance = new ProcessStartLog();
                break;
            case 8:
            case 72:
                instance = new ActivityLog();
                break;
            case 32:
                instance = new NetworkLog();
                break;
            case 64:
                instance = new ServiceLog();
                break;
            case 128:
                instance = new CleanLog();
                break;
            case 256:
                instance = new AppNameLog();
                break;
            case 1024:
                instance = new MonitorLog();
                break;
            default:
                instance = new UnknownLog();
                break;
        }

        return instance;
    }

    /**
     * Create a new log for the given type and package.
     *
     * @param type
     *            - the log type should be created.
     * @return Log instance of the matching class.
     */
    public static AbstractLog createLog(int type, String detail) {

        AbstractLog instance = null;

        switch (type) {
            case 2048:
                instance = new PackageAddedLog(detail);
                break;
            case 4096:
                instance = new PackageRemovedLog(detail);
                break;
            default:
                instance = new UnknownLog();
                break;
        }
        return instance;
    }

    /**
     * Create a new log for the given type and event.
     *
     * @param type
     *            - the log type should be created.
     * @return Log instance of the matching class.
     */
    public static AbstractLog createLog(int type, PairInfo pair) {

        AbstractLog instance = null;

        switch (type) {
            case 8192:
                instance = new PackageChangedLog(pair.packageName, pair.count);
                break;
            default:
                instance = new UnknownLog();
                break;
        }
        return instance;
    }

    /**
     * A base of log for security reports.
     */
    public static abstract class AbstractLog {

        /**
         * Log record.
         */
        protected SecurityLogModel record;

        /**
         * Get the log instance of this object.
         *
         * @param <T>
         *            - instance of the child class type.
         * @return This object instance.
         */
        @SuppressWarnings("unchecked")
        public <T extends AbstractLog> T self() {
            return (T) this;
        }

        /**
         * Execute log process.
         *
         * @return True if log process should be executed.
         */
        public boolean execute() {
            boolean shouldRun = shouldRun();
            if (shouldRun) {
                saveRecord();
            }
            return shouldRun;
        }

        /**
         * Validate if the log record should be saved.
         *
         * @return True if record should be saved.
         */
        protected boolean isReady() {
            return true;
        }

        /**
         * Validate content of record.
         *
         * @return True if record contents are available.
         */
        protected boolean shouldRun() {
            return true;
        }

        private void saveRecord() {
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (null == record) {
                        return;
                    }

                    if (!isReady()) {
                        return;
                    }

                    record.pack();

                    try {
                        SecurityLogModelDao dao = DatabaseManager.getInstance().getDaoSession().getSecurityLogModelDao();
                        SecurityLogModel scanLog = dao.queryBuilder()
                                .where(SecurityLogModelDao.Properties.Timestamp.eq(
                                        record.timestamp))
                                .unique();

                        // a new log indicate there's no log with the timestamp
                        if (null == scanLog) {
                            dao.insert(record);
                            return;
                        }

                        // update original log if such log already exists.
                        dao.update(record);
                    } catch (Exception e) {
                    }
                }
            });
        }

        public AbstractLog updateDuration() {
            if (null != record) {
                record.elapsed = System.currentTimeMillis() - record.timestamp;
            }
            return this;
        }

        /**
         * Get type of security log.
         *
         * @return Type of security log.
         */
        public int getLevel() {
            return null == record ? -1 : record.type;
        }

        /**
         * Get debug message of log record.
         *
         * @return Debug message of log record.
         */
        @Override
        public String toString() {
            return null == record ? "null" : record.toString();
        }
    }

}
