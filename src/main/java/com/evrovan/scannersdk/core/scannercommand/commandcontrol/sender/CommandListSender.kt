/*
 * Shows a single-choice dialog that lists the commands of the inherited command group and sends
 * the one the user picks. showListDialog loads every command into mCommandGroup, then
 * buildSelectDialog fills an anonymous BaseDialog with each command's display name, adding the
 * command text when isShowCommand is set. A pick starts SendCommandTask, which sends a wake-up on
 * a background thread and waits 200 ms. It then passes the command to sendScannerCommand on the
 * main thread, so connectSession must be set before the user chooses.
 */
package com.evrovan.scannersdk.core.scannercommand.commandcontrol.sender

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendWakeUp
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.CommandController
import com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog.BaseDialog

/**
 * 在获取配置命令时弹出对话框，配置选择。
 */
class CommandListSender(context: Context, commandController: CommandController, commandType: Int) :
    CommandSender(context, commandController, commandType) {

    /**
     * Title passed to the dialog builder.
     */
    var listName: String? = null

    var isShowCommand = false // 是否显示命令文本内容，默认为 false

    /**
     * 显示命令列表对话框。
     *
     */
    fun showListDialog() {
        val commandGroup = mCommandGroup!!
        // Must run before buildSelectDialog, which reads commandList to build the items.
        commandGroup.addAllCommands()


        buildSelectDialog()
    }

    /**
     * Builds a select dialog for sending commands.
     * The dialog shows a list of commands to choose from.
     * When a command is selected, it is sent as a scanner command.
     */
    private fun buildSelectDialog() {
        object : BaseDialog(mContext) {
            override fun setupBuilder(builder: AlertDialog.Builder) {
                // Each item index equals its commandList index, so the clicked `which` maps
                // straight back to the command.
                val items = arrayOfNulls<CharSequence>(mCommandGroup!!.commandList.size)
                for (i in 0 until mCommandGroup!!.commandList.size) {
                    items[i] = mCommandGroup!!.commandList[i].displayName
                    // The text is appended with no separator, so a name "Beep" with text "ABC"
                    // shows as "BeepABC".
                    if (isShowCommand) {
                        items[i] =
                            (items[i].toString() + mCommandGroup!!.commandList[i].commandText)
                    }
                }
                builder.setTitle(listName)
                // Passing -1 leaves no item preselected.
                builder.setSingleChoiceItems(
                    items,
                    -1
                ) { dialog: DialogInterface, which: Int ->
                    SendCommandTask().execute(
                        mCommandGroup!!.commandList[which]
                    )
                    // The dialog closes after a single pick.
                    dialog.cancel()
                }
            }
        }.also {
            it.initDialog()
            it.show()
        }
    }

    // 异步任务，用于发送命令
    @SuppressLint("StaticFieldLeak")
    inner class SendCommandTask : AsyncTask<ScannerCommand, Any, ScannerCommand>() {
        override fun doInBackground(vararg params: ScannerCommand): ScannerCommand {
            // The wake-up goes first, then a 200 ms pause, before the chosen command is sent in
            // onPostExecute.
            connectSession!!.sendData(SendWakeUp.Command)
            Thread.sleep(200)
            return params[0]
        }

        override fun onPostExecute(command: ScannerCommand) {
            // This runs on the main thread once the background wake-up and delay have finished.
            sendScannerCommand(command)
        }
    }
}
