/*
 * Static helpers that show user feedback: alert dialogs for information, warnings, permission
 * requests, menus and list choices, plus toasts, a status-bar notification and a short asset
 * sound. Int-message overloads resolve the string and delegate to the String or CharSequence
 * variant, which builds the dialog. Dialog callbacks run on the OK or item click after the dialog
 * is dismissed, and null callbacks are skipped. Failures in the notification and sound helpers are
 * caught and printed, not thrown.
 */
package com.evrovan.scanner.support.Utils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.evrovan.scanner.R;
import com.evrovan.scanner.support.task.AsyncTaskCallback;
import com.evrovan.scanner.support.task.CallResult;
import com.evrovan.scanner.support.task.SyncTaskCall;

public class MessageBox {
    /**
     * Shows a dialog whose only button opens the system overlay-permission screen for packageName;
     * the button click dismisses it, but back and outside taps do not. The dialog is returned to
     * the caller.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static AlertDialog showPermissionDialog(final Context context, final String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.permission_dialog_title).
                setMessage(R.string.permission_dialog_message).
                setPositiveButton(R.string.action_grant_permission, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // If no activity handles the settings intent, the failure is shown as a
                        // warning dialog instead of crashing.
                        try {
                            context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + packageName)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            showWarningMessage(context, e.getMessage());
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        // Applied after show(), and it still takes effect on the visible dialog.
        dialog.setCancelable(false);
        return dialog;
    }


    /**
     * Base of the info overloads; each other variant resolves its text and passes it here.
     */
    public static void showInfoMessage(Context context, String message, SyncTaskCall callback) {
        new AlertDialog.Builder(context).setIcon(R.drawable.ic_information).setTitle("INFORMATION").
                setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The callback receives the same context that showed the dialog, and starts only
                // after dismissal.
                if (callback != null)
                    callback.start(context);

            }
        }).create().show();
    }

    public static void showInfoMessage(Context context, int messageId, SyncTaskCall callback) {
        final String message = context.getString(messageId);
        showInfoMessage(context, message, callback);

    }

    public static void showInfoMessage(Context context, int messageId) {
        showInfoMessage(context, messageId, null);
    }

    public static void showInfoMessage(Context context, String message) {
        showInfoMessage(context, message, null);
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToastMessage(Context context, int messageId) {
        final String message = context.getString(messageId);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Items are the menu strings; itemListener gets the tapped index as which.
     */
    public static void showMenuDialog(Context context, View anchor, String[] menus,
                                      DialogInterface.OnClickListener itemListener) {
        new AlertDialog.Builder(context).setItems(menus, itemListener).show();
    }


    public static void showNotification(Context context, String title, String text) {
        try {
            int color = ContextCompat.getColor(context, R.color.default_main_color);
            if (title == null) {
                title = context.getString(R.string.main_app_name);
            }
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService
                    (Context.NOTIFICATION_SERVICE);
            android.app.Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and above the channel is created on every call, and recreating an
                // existing channel id does not duplicate it. Only this branch marks the
                // notification ongoing and colorized; the pre-O branch builds a dismissible one.
                String channelId = "renmemex_channel_01";
                String channelName = context.getString(R.string.main_app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                mNotificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, importance));
                android.app.Notification.Builder builder = new android.app.Notification.Builder(context,
                        channelId).
                        setOngoing(true).
                        setSmallIcon(R.drawable.ic_notification).
                        setColor(color).
                        setColorized(true).
                        setContentTitle(title).
                        setContentText(text);
                notification = builder.build();
            } else {
                NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(context);
                builder.setSmallIcon(R.drawable.ic_notification);
                builder.setColor(ContextCompat.getColor(context, R.color.default_main_color));
                builder.setContentTitle(title);
                builder.setContentText(text);
                notification = builder.build();
            }
            // A fixed tag and id 1 mean each call replaces the previous notification instead of
            // adding another.
            mNotificationManager.notify(String.valueOf(R.drawable.ic_notification), 1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showWarningMessage(Context context, int messageId, SyncTaskCall callback) {
        final String message = context.getString(messageId);
        showWarningMessage(context, message, callback);
    }

    public static void showWarningMessage(Context context, int messageId) {
        showWarningMessage(context, context.getString(messageId), null);
    }

    public static void showWarningMessage(Context context, CharSequence message) {
        showWarningMessage(context, message, null);
    }

    /**
     * Base of the warning overloads; the other three variants end here, with a null callback
     * unless one is given.
     */
    public static void showWarningMessage(Context context, CharSequence message, SyncTaskCall callback) {
        new AlertDialog.Builder(context).setIcon(R.drawable.ic_warning).setTitle("WARNING").
                setMessage(message).
                setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null)
                            callback.start(context);
                    }
                }).
                create().show();
    }



    /**
     * On tap the dialog closes and the callback gets a successful CallResult holding the tapped
     * string; for example, items {"A","B"} and a tap on the second row give result "B".
     */
    public static void showListBox(Context context, String title, final String[] items, final AsyncTaskCallback callback) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    CallResult callResult = new CallResult();
                    callResult.setSuccess(true);
                    callResult.setResult(items[which]);
                    callback.hasFinished(callResult);
                }
            }
        };
        new AlertDialog.Builder(context).setIcon(R.drawable.ic_information).setTitle(title).
                setItems(items, clickListener).create().show();
    }

    public static void playAssetSound(final Context context, String fileName) {
        try {
            // fileName is relative to the assets/sounds folder; openFd needs an uncompressed
            // asset, otherwise it throws and the sound is skipped.
            AssetFileDescriptor afd = context.getAssets().openFd("sounds/" + fileName);
            final MediaPlayer player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The player holds its own reference after setDataSource, so the asset descriptor can
            // be closed before prepare.
            afd.close();
            player.prepare();
            player.start();
            // Releases the player when playback ends, so each call frees its own MediaPlayer.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    player.release();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
