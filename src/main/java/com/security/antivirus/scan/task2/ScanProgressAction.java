/*
 * Shows a progress phase that does no scan work. run goes straight through start, running and
 * finished, and finishAction holds onFinished back until the random delay has passed since start.
 */
package com.security.antivirus.scan.task2;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.model.entity.ActionResult;
import com.security.antivirus.scan.util.ResourceHelper;

public class ScanProgressAction extends AbstractScanAction {

    public ScanProgressAction(Listener listener) {
        super(listener);
        prepare();
    }

    @Override
    protected void prepare() {
        applyDefaults();
    }

    @Override
    protected void applyDefaults() {
        // Truncation before the multiply yields only 2000 or 3000 ms.
        this.delay = (long) (2.0 + Math.random() * 2) * 1000;
        this.timeout = 10000L;
        this.action = ActionType.ACTION_NONE;
    }

    @Override
    protected ActionResult createResult() {
        ActionResult result = new ActionResult();
        result.actionType = action;
        // STARTED and RUNNING map to one string, and FINISHED and CANCELLED map to the other.
        // STATE_NONE gets no desc.
        switch (state) {
            case STATE_STARTED:
            case STATE_RUNNING:
                result.desc = ResourceHelper.getStringById(R.string.a105);
                break;
            case STATE_FINISHED:
            case STATE_CANCELLED:
                result.desc = ResourceHelper.getStringById(R.string.a106);
                break;

        }
        return result;
    }

    @Override
    public void run() {
        start();
        markRunning();
        finishAction();
    }
}
