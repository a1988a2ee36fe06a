package com.security.antivirus.scan.engine.storage.model.entity;

/**
 * A cloud verdict kept in SCAN_CACHE2, keyed by the scanned app's identity (the target's package
 * name: no APK md5 is computed), so a later scan can skip the cloud.
 */
public class ScanCache2 {
    public Long id;
    public String key;
    public String packageName;
    public int score;
    public String problem;
    public long timeCreate;

    public ScanCache2(Long id, String key, String packageName, int score, String problem, long timeCreate) {
        this.id = id;
        this.key = key;
        this.packageName = packageName;
        this.score = score;
        this.problem = problem;
        this.timeCreate = timeCreate;
    }

    public static ScanCache2 create(String packageName, String md5, int score, String virusName) {
        return new ScanCache2(null, md5, packageName, score, virusName, System.currentTimeMillis());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getScore() {
        return score;
    }

    public String getProblem() {
        return problem;
    }

    public long getTimeCreate() {
        return timeCreate;
    }
}
