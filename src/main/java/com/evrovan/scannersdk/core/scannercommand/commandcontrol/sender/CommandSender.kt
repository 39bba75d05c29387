/*
 * Sends scanner commands over connectSession. For config and read commands, it first turns reading
 * off and starts listeners on the CommandController. The constructor builds a CommandGroup for the
 * given command type, and sendCommand looks commands up in it by id. The command class decides the
 * text that is sent: config commands send configCommend instead of commandText. connectSession
 * starts as null and must be assigned before any send, because every send path dereferences it
 * with !!.
 */
package com.evrovan.scannersdk.core.scannercommand.commandcontrol.sender

import android.content.Context

import com.evrovan.scannersdk.core.basic.consts.SdkConstants
import com.evrovan.scannersdk.core.basic.interfaces.IConnectSession
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerReadCommand
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendCloseRead
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendOpenRead
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.CommandController
import com.evrovan.scannersdk.core.scannercommand.commandgroup.CommandGroup

/**
 * 管理命令的发送，统一管理命令的发送生命周期。
 */
open class CommandSender(
    // 上下文
    @JvmField var mContext: Context,
    // 命令控制器，用于启动命令监听
    @JvmField var mCommandController: CommandController,
    commandType: Int
) {
    /**
     * Null until a caller assigns it.
     */
    var connectSession: IConnectSession? = null

    // 命令组
    @JvmField
    var mCommandGroup: CommandGroup? = null

    init {
        // Ensures mCommandGroup is non-null after construction, which subclasses rely on through
        // !!.
        setCommandGroup(commandType)
    }

    private fun setCommandGroup(commandType: Int) {
        mCommandGroup = CommandGroup(mContext, commandType)
    }


    /**
     * 发送扫描仪命令。
     *
     * @param command 需要发送的扫描仪命令。
     */
    fun sendScannerCommand(command: ScannerCommand?) {
        // A null command sends nothing and returns silently.
        if (command == null) return
        var sendText = command.commandText

        // The order is close reading, start listeners, then send, so listeners are registered
        // before the scanner can reply.
        if (command is ScannerConfigCommand) {
            // 配置类命令
            // 程序处于读码状态，先关闭读码
            sendCloseReadCommand() //close read
            mCommandController.startCommandListeners(
                mContext,
                command,
                SdkConstants.SCANNER_COMMAND_TYPE_CONFIG
            ) //starting listening
            // Config commands send configCommend rather than commandText, and this throws if
            // configCommend is null.
            sendText = command.configCommend!!
        } else if (command is ScannerReadCommand) {
            // 读码
            // 程序处于读码状态，先关闭读码
            sendCloseReadCommand() //close read
            mCommandController.startCommandListeners(
                mContext,
                command,
                SdkConstants.SCANNER_COMMAND_TYPE_READ
            ) //starting listening
        }


        // Commands that are neither config nor read commands are sent here unchanged as
        // commandText.
        connectSession!!.sendData(sendText)
    }

    // 方法，关闭读码命令
    fun sendCloseReadCommand() {
        // Sends open-read, waits 200 ms, sends close-read, then waits 50 ms, so the calling thread
        // is blocked for about 250 ms.
        connectSession!!.sendData(SendOpenRead.Command)

        try {
            Thread.sleep(200)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        connectSession!!.sendData(SendCloseRead.Command)

        try {
            Thread.sleep(50)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    // 根据命令 ID 从命令组取出命令并发送
    fun sendCommand(commandId: Int) {
        // A null group or a null result from getCommand leads to nothing being sent.
        sendScannerCommand(mCommandGroup?.getCommand(commandId))
    }
}
