/*
 * Builds the hint text shown for app locking, checks whether the lock screen can work on this
 * device, and supplies a comparator and a grouping type for lists of package names. The hint
 * depends on lock state read from LockCoverManager and, once apps are locked, on whether usage
 * access is granted. The comparator orders package names first by membership in a given list and
 * then by cached app label.
 */
package com.security.antivirus.scan.locker.settings;

import android.content.Context;
import android.os.Build;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.locker.cover.LockCoverManager;
import com.security.antivirus.scan.manager.InstalledAppsCache;
import com.security.antivirus.scan.manager.PermissionHelper;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.ResourceHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Lock screen related assistant tools
 */
public class LockerHelper {

    public enum UnlockMode {
        SET_PASSWORD,
        LOG_IN,
        CHANGE_PASSWORD,
        UN_LOCK_STATUS
    }


    /**
     *
     * @return String hint text
     */
    public static String getHintText(Context context) {
        // Stays empty when packages are locked and the lock screen can be used, since neither
        // branch below sets it in that case.
        String hintText = "";
        try {
            if (!LockCoverManager.getInstance().hasLockedPackages()) {
                int lockable = LockCoverManager.getInstance().getLockablePackageCount();
                if (lockable == 0) {
                    hintText = "";
                } else {
                    hintText = String.format(
                            ResourceHelper.getStringById(R.string.a2), lockable);
                }
            } else {
                if (LockCoverManager.getInstance().hasLockedPackages() && !canUseLockScreen(context)) {
                    List<String> lockedPackages = new ArrayList<>(LockCoverManager.getInstance().loadLockedPackages(false)
                    );

                    // Checked first because Random.nextInt throws for a bound of 0; nextInt(size)
                    // then picks an index from 0 to size - 1.
                    if (lockedPackages.isEmpty()) {
                        return "";
                    } else {
                        Random random = new Random();
                        int hintId  = random.nextInt(lockedPackages.size());

                        String pgn = lockedPackages.get(hintId);
                        hintText = String.format(
                                ResourceHelper.getStringById(R.string.a47),
                                PackageUtils.getAppLabel(pgn));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the lookups or the formatting yields an empty hint instead of
            // reaching the caller.
            return "";
        }
        return hintText;
    }

    /**
     * Whether the lock screen can be used; always true below Lollipop
     */
    public static boolean canUseLockScreen(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return PermissionHelper.isUsageAccessGranted(context, true);
        } else {
            return true;
        }
    }

    /**
     * Sorts package names: entries of the given list first, then by app label
     */
    public static class CellOrderComparator implements Comparator {

        /**
         * Holds a copy of the given list, so later changes to the caller's list do not affect
         * sorting; only membership is used, not position.
         */
        private ArrayList<String> order = new ArrayList<>();

        public CellOrderComparator(ArrayList<String> order) {
            this.order.addAll(order);
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // Casts both arguments to String, so comparing any other type throws
            // ClassCastException.
            return compareSortKeys((String) lhs, (String) rhs);
        }

        public int compareSortKeys(final String o1, final String o2) {
            boolean isO1InOrder = order.contains(o1);
            boolean isO2Inorder = order.contains(o2);

            // Example: o1 listed and o2 not gives -(1) = -1, so listed names sort first; the
            // reverse case gives 1.
            if (isO1InOrder != isO2Inorder) {
                return -(isO1InOrder ? 1 : -1);
            }


            // If the first lookup throws, both labels stay null; if the second throws, only label2
            // stays null.
            String label1 = null, label2 = null;
            try {
                label1 = InstalledAppsCache.getInstance().getAppLabel(o1);
                label2 = InstalledAppsCache.getInstance().getAppLabel(o2);
            } catch (Exception e) {}

            // Names that are both listed, or both unlisted, are ordered by label here. Null names
            // sort before non-null ones, and between two names a missing label sorts first, e.g.
            // null against "Notes" gives -1.
            if (o1 != null && o2 != null) {
                if(label1 != null && label2 != null) {
                    return label1.compareTo(label2);
                } else if (label1 == null && label2 == null){
                    return 0;
                } else if(label1 == null) {
                    return -1;
                } else if(label2 == null) {
                    return 1;
                }
            } else if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 == null) {
                return -1;
            } else if (o2 == null) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Grouping model class for the cell
     */
    public static class CellGroup {
        private ArrayList<String> cells = new ArrayList<>();
        public int groupId;

        /**
         * The group always starts with the one given cell, even if that cell is null.
         */
        public CellGroup(int groupId, String firstCell) {
            this.groupId = groupId;
            if(cells == null)
                cells = new ArrayList<>();

            cells.add(firstCell);
        }

        /**
         * Copies the given names, so the caller's list stays separate from the group.
         */
        public CellGroup(int groupId, ArrayList<String> cells) {
            this.groupId = groupId;
            this.cells.addAll(cells);
        }

        public String getCell(int index) {
            return cells.get(index);
        }

        public boolean isEmpty() {
            return cells == null || cells.isEmpty();
        }

        /**
         * Returns the live list, so changes made through it change the group and skip addCell's
         * duplicate check.
         */
        public ArrayList<String> getCells() {
            return cells;
        }

        public int size() {
            return cells != null ? cells.size() : 0;
        }

        /**
         * Ignores a value that is already present, so each name appears at most once when added
         * this way.
         */
        public void addCell(String cellValue) {

            if(cells == null)
                cells = new ArrayList<>();

            if(!cells.contains(cellValue))
                cells.add(cellValue);

        }

        /**
         * Removes only the first matching entry; a value that is absent leaves the group
         * unchanged.
         */
        public void removeCell(String cellValue) {
            if (cells != null && cells.contains(cellValue)) {
                cells.remove(cellValue);
            }
        }
    }
}
