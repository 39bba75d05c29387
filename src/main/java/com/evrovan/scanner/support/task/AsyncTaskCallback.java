/*
 * Callback that receives a task's CallResult and supplies its Context.
 */
package com.evrovan.scanner.support.task;

import android.content.Context;

public interface AsyncTaskCallback {
    void hasFinished(CallResult result);
    Context getContext();
}
