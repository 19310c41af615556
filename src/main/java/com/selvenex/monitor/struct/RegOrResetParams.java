/*
 * Carries a register-or-reset flag, a step index and text content.
 */
package com.selvenex.monitor.struct;

/** 注册或者重置 */
public class RegOrResetParams {
    public boolean mRegOper = false;
    public int mStepIdx = 0;
    public String mstrContent = "";

    /**
     * The no-argument form starts a registration at step 1 with empty content.
     */
    public RegOrResetParams() {
        mRegOper = true;
        mStepIdx = 1;
        mstrContent = "";
    }

    public RegOrResetParams(boolean regOperType, int stepIdx, String content) {
        mRegOper = regOperType;
        mStepIdx = stepIdx;
        mstrContent = content;
    }
}
