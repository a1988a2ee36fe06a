/*
 * Scan action that reports how many targets were gathered and, in states 3 and 4, also the safety
 * verdict and threat list. The constructor stores the scan type as flags, then runs prepare(),
 * which applies the defaults and collects packages. The description is one of two strings, chosen
 * by whether flag 8 is set in the scan flags.
 */
package com.security.antivirus.scan.task2;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.model.entity.ActionResult;
import com.security.antivirus.scan.util.BitUtils;
import com.security.antivirus.scan.util.ResourceHelper;

public class RiskCountTask extends AbstractScanAction {

    public RiskCountTask(TimedAction.Listener listener, int type) {
        super(listener);
        // Flags are stored before prepare() runs, so the later flag check in createResult reads
        // the type given here.
        setScanFlags(type);
        prepare();
    }

    @Override
    protected void prepare() {
        applyDefaults();
        collectPackages();
    }

    @Override
    protected ActionResult createResult() {
        ActionResult result = new ActionResult();
        // The count is filled in every state and reflects whatever fileInfos holds at the moment
        // of the call.
        result.countOfAppScanned = fileInfos.size();
        switch (state) {
            case 1:
            case 2:
                result.desc = ResourceHelper.getStringById(BitUtils.hasFlag(scanFlags, 8) ? R.string.a94 : R.string.a107);
                break;
            // States 3 and 4 also attach the safe verdict and the threats list; states 1 and 2
            // leave them at the ActionResult defaults, and any other state yields only the count.
            case 3:
                result.desc = ResourceHelper.getStringById(BitUtils.hasFlag(scanFlags, 8) ? R.string.a94 : R.string.a107);
                result.isSafe = safe;
                result.data = threats;
                break;
            case 4:
                result.desc = ResourceHelper.getStringById(BitUtils.hasFlag(scanFlags, 8) ? R.string.a94 : R.string.a107);
                result.isSafe = safe;
                result.data = threats;
                break;
        }
        return result;
    }
}
