/*
 * Dispatches scanner commands by numeric ID and collects their responses. sendCommand resets the
 * shared feedback state and cancels any pending timeout. It then routes IDs 0–9 to a list dialog
 * and the other ranges to CommandSender. startCommandListeners installs a read or config listener
 * on the session's data process unit and arms a 3-second timeout. Received chunks pass through
 * myHandler, which accumulates them until a terminator and then reports the response or opens a
 * config dialog. stopCommandListeners detaches both listeners and sends SendOpenRead.Command.
 */
package com.evrovan.scannersdk.core.scannercommand.commandcontrol

import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.consts.SdkConstants
import com.evrovan.scannersdk.core.basic.interfaces.IConnectSession
import com.evrovan.scannersdk.core.basic.interfaces.dataprocess.OnConfigDataListener
import com.evrovan.scannersdk.core.basic.interfaces.dataprocess.OnReadDataListener
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendOpenRead
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.sender.CommandListSender
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.sender.CommandSender
import com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog.ConfigDialog
import com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog.DialogOK
import com.evrovan.scannersdk.support.utils.ResourceUtils
import com.evrovan.scannersdk.support.utils.SDKUIUtils

import java.util.Timer
import java.util.TimerTask

/**
 * Command Controller
 */
class CommandController(private val mConnectSession: IConnectSession) {
    /**
     * Created only when SdkContext.isShowCommandSendingMask is set, and cancelled by
     * stopCommandListeners.
     */
    private var mCommandProgressDialog: ProgressDialog? = null

    /**
     * Whether the response of the current command has been received completely.
     */
    var mIsCommandFinish = false
    /**
     * One timeout timer per command. It is nulled after cancel because a cancelled java.util.Timer
     * throws IllegalStateException if it is scheduled again.
     */
    private var commandTimer: Timer? = null

    /**
     * Message codes that tell myHandler which listener produced a chunk.
     */
    private val COMMAND_LISTENING_MODE_READ = 10
    private val COMMAND_LISTENING_MODE_CONFIG = 20

    private val TAG = "GS-CommandController"
    /**
     * Holds the last chunk received. It stays empty until some chunk arrives after sendCommand
     * resets it, and the timeout check reads it.
     */
    var mCommandFeedback = ""

    /**
     * Send the command
     * 0~9 is an item in the commandList, so if 0~9,
     * the command list dialog is shown.
     * 11~100, 101~1000 and 1001~10000 are sent through CommandSender.
     * If commandId is not 0~9, listName is useless.
     */
    fun sendCommand(context: Context, commandId: Int, listName: String = "", isShowCommand: Boolean = false) {
        // Reset before every send so that a new command never inherits the previous command's
        // completion state.
        mCommandFeedback = ""
        mIsCommandFinish = false
        if (commandTimer != null) {//Cancel the previous timeout timer
            commandTimer!!.cancel()
            commandTimer = null
        }
        // For example, commandId 3 opens the list dialog, with 3 passed on as the list's command
        // type.
        if (0 <= commandId && 9 >= commandId) {//If 0~9
            showCommandList(context, commandId, listName, isShowCommand)
        } else {
            // Stays -1 for IDs with no matching range, such as 10, negative IDs, or values above
            // 10000; CommandSender still receives it. For example, 150 maps to READ and 2000 maps
            // to CONFIG.
            var commandType = -1
            if (11 <= commandId && 100 >= commandId) {
                commandType = SdkConstants.SCANNER_COMMAND_TYPE_FUNCTION
            } else if (101 <= commandId && 1000 >= commandId) {
                commandType = SdkConstants.SCANNER_COMMAND_TYPE_READ
            } else if (1001 <= commandId && 10000 >= commandId) {
                commandType = SdkConstants.SCANNER_COMMAND_TYPE_CONFIG
            }
            val commandSender = CommandSender(context, this, commandType)
            commandSender.connectSession = mConnectSession
            commandSender.sendCommand(commandId)
        }
    }

    /**
     * @param context        context
     * @param commandType    command Type
     * @param listName       just : commandList
     * @param isShowCommand  Whether to display the command content
     */
    private fun showCommandList(context: Context, commandType: Int, listName: String, isShowCommand: Boolean) {
        // commandType here is the 0–9 ID passed in from sendCommand.
        val commandListSender = CommandListSender(context, this, commandType)
        commandListSender.connectSession = mConnectSession
        commandListSender.listName = listName
        commandListSender.isShowCommand = isShowCommand
        commandListSender.showListDialog()
    }

    /**
     * To show command process Dialog
     *
     * @param context
     */
    private fun showCommandProcessDialog(context: Context) {
        // Each call replaces the reference without dismissing a dialog that an earlier call may
        // have shown.
        mCommandProgressDialog = ProgressDialog(context)
        mCommandProgressDialog?.setMessage(ResourceUtils.getString(context, "gs_reading_scanner"))
        // The window type is set before show() so the window is added with that type.
        val window = mCommandProgressDialog?.window!!
        window.setType(SDKUIUtils.getDialogType())
        mCommandProgressDialog?.show()
    }

    /**
     * To open the read listening or config listening
     */
    fun startCommandListeners(context: Context, command: ScannerCommand, commandType: Int) {
        if (SdkContext.isShowCommandSendingMask) {
            showCommandProcessDialog(context)
        }
        // Command types other than CONFIG and READ install no listener, but the timeout timer is
        // still started for them.
        when (commandType) {
            SdkConstants.SCANNER_COMMAND_TYPE_CONFIG -> {
                // Handler() binds to the Looper of the constructing thread, so this method must
                // run on a thread that has a Looper. Listener callbacks are forwarded as messages
                // and handled on that thread.
                val mc = myHandler(context, command)
                mConnectSession.commController.dataProcessUnit.onConfigListener = object : OnConfigDataListener {
                    override fun ConfigData(value: String) {
                        // Recorded on the listener's thread, so the timeout check sees the data
                        // even before the message is handled.
                        mCommandFeedback = value
                        val msg = mc.obtainMessage(COMMAND_LISTENING_MODE_CONFIG, value)
                        msg.sendToTarget()
                    }
                }
            }
            SdkConstants.SCANNER_COMMAND_TYPE_READ -> {
                val mc = myHandler(context, command)
                mConnectSession.commController.dataProcessUnit.onReadListener = object : OnReadDataListener {
                    override fun Read(value: String) {
                        mCommandFeedback = value
                        val msg = mc.obtainMessage(COMMAND_LISTENING_MODE_READ, value)
                        msg.sendToTarget()
                    }
                }
            }
        }
        startCommandCheckTimer(context)
    }

    /**
     * the listener of check Command Response Timer
     */
    private fun startCommandCheckTimer(context: Context) {
        // Usually null here because sendCommand clears it, so each command normally gets a fresh
        // Timer.
        if (commandTimer == null) {
            commandTimer = Timer()
        }
        commandTimer!!.schedule(object : TimerTask() {
            override fun run() {
                //If no response of the Command
                if (mCommandFeedback == "" || !mIsCommandFinish) {
                    mConnectSession.commController.onCommandNoResponse("")
                    if (SdkContext.isShowCommandNoResponseMsg) {
                        // The dialog is shown on the main thread; the Timer's thread has no
                        // Looper and must not be held by one.
                        Handler(Looper.getMainLooper()).post {
                            DialogOK(context, ResourceUtils.getString(context, "gs_read_command_response_timeout"), null).show()
                        }
                        stopCommandListeners()
                    } else {
                        stopCommandListeners()
                    }
                }
            }
        }, 3000L)
    }

    /**
     * To stop the command read listener and config listener
     */
    fun stopCommandListeners() {
        // Both listeners are cleared regardless of which one was installed.
        mConnectSession.commController.dataProcessUnit.onConfigListener = null
        mConnectSession.commController.dataProcessUnit.onReadListener = null
        // Sent on every stop, whether the command finished or timed out.
        mConnectSession.sendData(SendOpenRead.Command)

        //Cancel the processDialog
        if (mCommandProgressDialog != null) {
            if (mCommandProgressDialog!!.isShowing) {
                mCommandProgressDialog!!.cancel()
            }
        }
    }

    inner class myHandler(val myContext: Context, private val command: ScannerCommand) : Handler() {
        /**
         * Makes sure a response is reported only once when a terminator is split across chunks.
         * For example, with a "\r" chunk followed by a "\n" chunk, the first reports and the
         * second only sets flags.
         */
        var isStopFlagReceived = false
        private val mStringBuilder = StringBuilder()
        /**
         * A separate one-shot timer that stops the listeners 200 ms later, then cancels itself so
         * its thread ends.
         */
        private fun endTimer() {
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    isStopFlagReceived = false
                    stopCommandListeners()
                    timer.cancel()
                }
            }, 200L)
        }

        override fun handleMessage(msg: Message) {
            // This local shadows the constructor's command property, which is why the property is
            // reached through this.command below.
            val command = msg.what
            val value = msg.obj.toString()
            //If in Read mode
            if (command == COMMAND_LISTENING_MODE_READ) {
                // Only the first character is checked, so a chunk like "OK\r" is appended whole
                // and does not end the response.
                if (value[0] == '\n' || value[0] == '\r') {
                    Log.d(TAG, "sendCommand sendCommand data-1")
                    if (!isStopFlagReceived) {
                        // The accumulated text gets "\r\n" appended. For example, the chunks "A",
                        // "B", "\r" produce "AB\r\n".
                        mConnectSession.commController.onCommandResponse(this.command.displayName, mStringBuilder.toString() + "\r\n")
                        stopCommandListeners()
                    }
                    isStopFlagReceived = true
                    mIsCommandFinish = true
                } else {
                    Log.d(TAG, "Received data：" + value + " Char:" + value[0].code)
                    mStringBuilder.append(value)
                }
            }//If in config mode
            else if (command == COMMAND_LISTENING_MODE_CONFIG) {
                // Only a chunk that equals "}" ends the config response, and the brace itself is
                // not appended to the builder.
                if (value == "}") {
                    isStopFlagReceived = true
                    mIsCommandFinish = true
                    // Requires that config listening is only started for ScannerConfigCommand
                    // instances; any other command throws ClassCastException here.
                    val configCommand = this.command as ScannerConfigCommand
                    configCommand.configCommandInputs(mStringBuilder.toString())
                    val dialog = ConfigDialog(myContext, mConnectSession, this.command)
                    dialog.show()
                    // The listeners stay attached for 200 ms so trailing chunks still reach this
                    // handler.
                    endTimer()
                } else {
                    mStringBuilder.append(value)
                    // A "\n" chunk after "}" stops the listeners immediately; endTimer still stops
                    // them again when it fires.
                    if (isStopFlagReceived) {
                        if (value == "\n") {
                            isStopFlagReceived = false
                            stopCommandListeners()
                        }
                    }
                }
            }
        }
    }
}
