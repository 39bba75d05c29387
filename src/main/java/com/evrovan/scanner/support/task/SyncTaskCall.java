/*
 * Contract for a task started synchronously with an Android Context.
 */
package com.evrovan.scanner.support.task;

import android.content.Context;

public interface SyncTaskCall {
    void start(Context context);
}
