/*
 * Wraps an AsyncTask: work runs on a pool thread and its result goes to the completion on the main
 * thread. When a message id is given, a progress dialog that can't be cancelled is shown first and
 * dismissed before the completion runs, so the context must be able to show a dialog. A null
 * completion just discards the result.
 */
package com.evrovan.scanner.support.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Runs work off the main thread, beside other tasks, then hands its result to a completion on the
 * main thread. With a message id, a progress dialog shows the message while the work runs.
 */
public class AsTask<T> {
    private final Context context;
    private final Function1<Context, T> work;
    private final Function2<Context, T, Unit> completion;
    /**
     * Null means no progress dialog.
     */
    private final Integer progressMessageId;

    public AsTask(Context context, Function1<Context, T> work, Function2<Context, T, Unit> completion,
                  Integer progressMessageId) {
        this.context = context;
        this.work = work;
        this.completion = completion;
        this.progressMessageId = progressMessageId;
    }

    public void go() {
        final ProgressDialog progressDialog;
        if (progressMessageId != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(progressMessageId));
            // Can't be cancelled, so it stays until the work returns.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            progressDialog = null;
        }
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... params) {
                return work.invoke(context);
            }

            @Override
            protected void onPostExecute(T result) {
                // Checked because the dialog may already have been dismissed or its window closed.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The completion gets the same context the work ran with.
                if (completion != null) {
                    completion.invoke(context, result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
