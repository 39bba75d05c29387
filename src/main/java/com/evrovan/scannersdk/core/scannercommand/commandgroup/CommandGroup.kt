/*
 * Builds scanner command objects, each constructed with the shared Context, either appended as a
 * whole group to commandList or created one at a time by id. The constructor fixes the group type.
 * addAllCommands reads the current scanner model, may add the two Bluetooth-name commands, and
 * then calls one of three private group builders. Every builder goes through a per-command getter
 * that creates a new instance and appends it to commandList only when its flag is true. getCommand
 * calls the same getters with false, so it never changes the list, and since nothing clears the
 * list, the sequence of calls decides what it holds.
 */
package com.evrovan.scannersdk.core.scannercommand.commandgroup

import android.content.Context

import com.evrovan.scannersdk.core.basic.ScannerModel
import com.evrovan.scannersdk.core.basic.consts.SdkConstants
import com.evrovan.scannersdk.core.basic.consts.SdkScannerCommandId
import com.evrovan.scannersdk.core.basic.data.ScannerModelData
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.BluetoothNameHID
import com.evrovan.scannersdk.core.scannercommand.command.config.BluetoothNameSPP
import com.evrovan.scannersdk.core.scannercommand.command.config.PostambleCharacter
import com.evrovan.scannersdk.core.scannercommand.command.config.PreambleCharacter
import com.evrovan.scannersdk.core.scannercommand.command.config.aCode.Codabar
import com.evrovan.scannersdk.core.scannercommand.command.config.aCode.Code128
import com.evrovan.scannersdk.core.scannercommand.command.config.aCode.Code39
import com.evrovan.scannersdk.core.scannercommand.command.config.aCode.Interleaved2of5
import com.evrovan.scannersdk.core.scannercommand.command.config.aCode.UPCEAN
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.Buzzer
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.DecodesBeforeOutput
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.LED
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.NoDecodeTimeOut
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.NoReadOutput
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.OutputMode
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.SleepTime
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.TTR
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.TriggerMode
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.UploadBattery
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.UsbSleepTime
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.Volume
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendChargeFast
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendChargeNormal
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendCloseRead
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendCloseSleep
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendDefaultSetting
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendOpenRead
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendStartScanner
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendStopScanner
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendWakeUp
import com.evrovan.scannersdk.core.scannercommand.command.read.ReadBattery
import com.evrovan.scannersdk.core.scannercommand.command.read.ReadChargeState
import com.evrovan.scannersdk.core.scannercommand.command.read.ReadDeviceInfo
import com.evrovan.scannersdk.core.scannercommand.command.read.ReadUploadBattery
import com.evrovan.scannersdk.core.scannercommand.command.read.ReadUsbSleep
import com.evrovan.scannersdk.core.scannercommand.command.read.ReadVersion
import com.evrovan.scannersdk.core.scannercommand.command.read.SendArithmetic
import com.evrovan.scannersdk.core.scannercommand.command.read.SendCompleteFirmwareUpgrade
import com.evrovan.scannersdk.core.scannercommand.command.read.SendScannerID
import com.evrovan.scannersdk.core.scannercommand.command.read.SendStartFirmwareUpgrade

/**
 * One instance serves one command type. Because mCommandType cannot change after construction,
 * separate instances are needed to hold different groups side by side.
 */
public class CommandGroup {

    /**
     * Only the getters called with adToList true add to this list, in call order. Nothing in this
     * class removes entries, so a second addAllCommands call appends another full set after the
     * first one.
     */
    public var commandList: ArrayList<ScannerCommand> = ArrayList()

    @JvmField
    public val mContext: Context

    @JvmField
    public val mCommandType: Int

    /**
     * The constructor only stores its arguments and leaves commandList empty. Callers must call
     * addAllCommands to fill it.
     */
    public constructor(context: Context, commandType: Int) {
        mContext = context
        this.mCommandType = commandType
    }

    /**
     * Appends twelve configuration commands in the order written. For models that received the
     * Bluetooth-name pair first, those two stay ahead of these, giving fourteen entries.
     * Symbology, USB sleep time and upload-battery settings are not in this group.
     */
    private fun addConfigCommands() {
        getCmdPreambleCharacter(true)
        getCmdPostambleCharacter(true)
        getCmdTriggerMode(true)
        getCmdTTR(true)
        getCmdNoDecodeTimeOut(true)
        getCmdNoReadOutput(true)
        getCmdDecodesBeforeOutput(true)
        getCmdBuzzer(true)
        getCmdLED(true)
        getCmdOutputMode(true)
        getCmdSleepTime(true)
        getCmdSetVolume(true)
    }

    /**
     * Functional group, in list order.
     */
    private fun addFunctionalCommands() {
        // Nine entries in call order. If the list was empty, the start-scan command lands at index
        // 0 and wake-up at index 8.
        getCmdSendStartScan(true)
        getCmdSendStopScan(true)
        getCmdSendCloseSleep(true)
        getCmdSendOpenRead(true)
        getCmdSendCloseRead(true)
        getCmdSendDefaultSetting(true)
        getCmdSendChargeFast(true)
        getCmdSendChargeNormal(true)
        getCmdSendWakeup(true)
    }

    /**
     * Appends five read commands. USB sleep, upload battery, device info and both firmware-upgrade
     * commands are left out and can only be obtained through getCommand.
     */
    private fun addReadCommands() {
        getCmdArithmetic(true)
        getCmdScanerID(true)
        getCmdReadBattery(true)
        getCmdReadVersion(true)
        getCmdReadCharge(true)
    }

    /**
     * This is the only place where commandList grows. There is no duplicate check, so the same
     * command class appears twice if its getter runs twice with true.
     */
    private fun addScannerCommand(command: ScannerCommand) {
        commandList.add(command)
    }

    /**
     * Every getter below follows this pattern: construct a new command with mContext, append it
     * when adToList is true, and return it either way. The group builders ignore the returned
     * value, while getCommand passes false and uses only the returned value.
     */
    private fun getCmdArithmetic(adToList: Boolean): ScannerCommand {
        var command = SendArithmetic(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    /**
     * The config group appends this command, and getCommand returns it for SetBuzzer.
     */
    private fun getCmdBuzzer(adToList: Boolean): ScannerCommand {
        var command = Buzzer(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    /**
     * No code in this class calls this getter with true. The five symbology getters for Codabar,
     * Code128, Code39, Interleaved2of5 and UPCEAN serve only getCommand.
     */
    private fun getCmdCodabar(adToList: Boolean): ScannerCommand {
        var command = Codabar(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdCode128(adToList: Boolean): ScannerCommand {
        var command = Code128(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdCode39(adToList: Boolean): ScannerCommand {
        var command = Code39(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    /**
     * The config group appends this command seventh, after the no-read output command.
     */
    private fun getCmdDecodesBeforeOutput(adToList: Boolean): ScannerCommand {
        var command = DecodesBeforeOutput(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    /**
     * Called with true only from addAllCommands, for the model set that includes M100, and only
     * when the type is config.
     */
    private fun getCmdHIDBluetoothName(adToList: Boolean): ScannerCommand {
        var command = BluetoothNameHID(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdInterleaved2of5(adToList: Boolean): ScannerCommand {
        var command = Interleaved2of5(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdLED(adToList: Boolean): ScannerCommand {
        var command = LED(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdNoDecodeTimeOut(adToList: Boolean): ScannerCommand {
        var command = NoDecodeTimeOut(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdNoReadOutput(adToList: Boolean): ScannerCommand {
        var command = NoReadOutput(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdOutputMode(adToList: Boolean): ScannerCommand {
        var command = OutputMode(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdPostambleCharacter(adToList: Boolean): ScannerCommand {
        var command = PostambleCharacter(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdPreambleCharacter(adToList: Boolean): ScannerCommand {
        var command = PreambleCharacter(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdReadBattery(adToList: Boolean): ScannerCommand {
        var command = ReadBattery(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdReadCharge(adToList: Boolean): ScannerCommand {
        var command = ReadChargeState(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    /**
     * Reachable only through the GetDeviceInfo id, so no group list ever contains a device-info
     * command.
     */
    private fun getCmdReadDeviceInfo(adToList: Boolean): ScannerCommand {
        var command = ReadDeviceInfo(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdReadUploadBattery(adToList: Boolean): ScannerCommand {
        var command = ReadUploadBattery(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    /**
     * Like the upload-battery read getter below it, this getter serves only getCommand and is not
     * part of the read group.
     */
    private fun getCmdReadUsbSleep(adToList: Boolean): ScannerCommand {
        var command = ReadUsbSleep(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdReadVersion(adToList: Boolean): ScannerCommand {
        var command = ReadVersion(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    /**
     * addAllCommands adds this command just before the HID command. For those models, the SPP name
     * sits at index 0 and the HID name at index 1.
     */
    private fun getCmdSPPBluetoothName(adToList: Boolean): ScannerCommand {
        var command = BluetoothNameSPP(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    /**
     * Appended second in the read group, after the SendArithmetic command, and returned for
     * GetScanerID.
     */
    private fun getCmdScanerID(adToList: Boolean): ScannerCommand {
        var command = SendScannerID(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    /**
     * The functional group appends this command first, and getCommand returns it for F_StartScan.
     */
    private fun getCmdSendStartScan(adToList: Boolean): ScannerCommand {
        var command = SendStartScanner(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdSendChargeFast(adToList: Boolean): ScannerCommand {
        var command = SendChargeFast(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdSendChargeNormal(adToList: Boolean): ScannerCommand {
        var command = SendChargeNormal(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdSendCloseRead(adToList: Boolean): ScannerCommand {
        var command = SendCloseRead(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdSendCloseSleep(adToList: Boolean): ScannerCommand {
        var command = SendCloseSleep(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    /**
     * Both firmware-upgrade getters are reached only from getCommand, always with false, so they
     * never touch commandList.
     */
    private fun getCmdSendCompleteFirmwareUpgrade(adToList: Boolean): ScannerCommand {
        var command = SendCompleteFirmwareUpgrade(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdSendDefaultSetting(adToList: Boolean): ScannerCommand {
        var command = SendDefaultSetting(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdSendOpenRead(adToList: Boolean): ScannerCommand {
        var command = SendOpenRead(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdSendStartFirmwareUpgrade(adToList: Boolean): ScannerCommand {
        var command = SendStartFirmwareUpgrade(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }
    private fun getCmdSendStopScan(adToList: Boolean): ScannerCommand {
        var command = SendStopScanner(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdSendWakeup(adToList: Boolean): ScannerCommand {
        var command = SendWakeUp(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    /**
     * Appended last in the config group, and returned for SetVolume.
     */
    private fun getCmdSetVolume(adToList: Boolean): ScannerCommand {
        var command = Volume(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdSleepTime(adToList: Boolean): ScannerCommand {
        var command = SleepTime(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdTTR(adToList: Boolean): ScannerCommand {
        var command = TTR(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdTriggerMode(adToList: Boolean): ScannerCommand {
        var command = TriggerMode(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdUPCEAN(adToList: Boolean): ScannerCommand {
        var command = UPCEAN(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    /**
     * Like the USB sleep-time getter below it, only getCommand reaches this getter. Neither
     * command is part of the config group.
     */
    private fun getCmdUploadBattery(adToList: Boolean): ScannerCommand {
        var command = UploadBattery(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    private fun getCmdUsbSleepTime(adToList: Boolean): ScannerCommand {
        var command = UsbSleepTime(mContext)
        if (adToList) {
            this.addScannerCommand(command)
        }
        return command
    }

    /**
     * Works in two steps. First, a model check may append the SPP and HID Bluetooth-name commands.
     * Then a dispatch on mCommandType appends one group. For example, the config type with a model
     * matching M500 gives 14 entries, config with R1300 gives 12, and the read type with M500
     * gives 5, because the Bluetooth pair needs both the model match and the config type.
     */
    public fun addAllCommands() {
        // The model chosen in ModelSelectDialog, by its name
        val model = ScannerModelData.AllModel[ScannerModelData.getModel(mContext)]
        // Only this model set gets the two Bluetooth-name commands. The inner type check keeps
        // them out of the functional and read lists.
        if (model.contains(ScannerModel.M100) || model.contains(ScannerModel.M300)
            || model.contains(ScannerModel.M300Pro) || model.contains(ScannerModel.M500)) {
            if (mCommandType == SdkConstants.SCANNER_COMMAND_TYPE_CONFIG) {
                getCmdSPPBluetoothName(true)
                getCmdHIDBluetoothName(true)
            }
        }
        else if (model.contains(ScannerModel.R1000) || model.contains(ScannerModel.R1000U)
            || model.contains(ScannerModel.R1001) || model.contains(ScannerModel.R1300)
            || model.contains(ScannerModel.R1300U) || model.contains(ScannerModel.X3)
            || model.contains(ScannerModel.X5)) {
            // these models get no extra commands
        }

        // Runs for every model, including models that match neither branch above. An unknown type
        // throws here, and because the Bluetooth pair is added only for the config type, nothing
        // has been appended before the throw.
        when (mCommandType) {
            SdkConstants.SCANNER_COMMAND_TYPE_CONFIG -> addConfigCommands()
            SdkConstants.SCANNER_COMMAND_TYPE_FUNCTION -> addFunctionalCommands()
            SdkConstants.SCANNER_COMMAND_TYPE_READ -> addReadCommands()
            else -> {
                // A plain Exception, which Kotlin does not force callers to catch. The message
                // carries the bad type value.
                throw Exception("Invalid Command Type ${mCommandType}")
            }
        }
    }

    /**
     * Returns a new, unlisted instance on every call, so two calls with the same id give two
     * distinct objects and commandList stays as it was. This method covers more commands than the
     * groups do: symbology, USB sleep, upload battery, device info and firmware upgrade are
     * available only here.
     */
    public fun getCommand(commandId: Int): ScannerCommand {
        // Ids are grouped by range: 11–19 functional, 101–121 read and firmware upgrade, 1001–1016
        // configuration, and 1100–1104 barcode symbology settings.
        return when(commandId) {
            // Each functional id maps to the same getter that addFunctionalCommands uses, but with
            // false, so looking up by id never duplicates a list entry.
            SdkScannerCommandId.F_StartScan -> getCmdSendStartScan(false)
            SdkScannerCommandId.F_CloseHibernate -> getCmdSendCloseSleep(false)
            SdkScannerCommandId.F_CloseRead -> getCmdSendCloseRead(false)
            SdkScannerCommandId.F_OpenRead -> getCmdSendOpenRead(false)
            SdkScannerCommandId.F_DefaultSetting -> getCmdSendDefaultSetting(false)
            SdkScannerCommandId.F_ChargeFast -> getCmdSendChargeFast(false)
            SdkScannerCommandId.F_ChargeNormal -> getCmdSendChargeNormal(false)
            SdkScannerCommandId.F_StopScan -> getCmdSendStopScan(false)
            SdkScannerCommandId.F_WakeUp -> getCmdSendWakeup(false)

            // The id names here differ from the class names. GetCipher yields a SendArithmetic
            // command, and GetScanerID yields a SendScannerID command.
            SdkScannerCommandId.GetCipher -> getCmdArithmetic(false)
            SdkScannerCommandId.GetScanerID -> getCmdScanerID(false)
            SdkScannerCommandId.GetBattery -> getCmdReadBattery(false)
            SdkScannerCommandId.GetVersion -> getCmdReadVersion(false)
            SdkScannerCommandId.GetCharge -> getCmdReadCharge(false)
            SdkScannerCommandId.GetUsbSleep -> getCmdReadUsbSleep(false)
            SdkScannerCommandId.GetUploadBattery -> getCmdReadUploadBattery(false)

            // The firmware-upgrade ids resolve to classes imported from the read package, next to
            // the device-info read.
            SdkScannerCommandId.F_StartFirmwareUpgrade -> getCmdSendStartFirmwareUpgrade(false)
            SdkScannerCommandId.F_CompletedFirmwareUpgrade -> getCmdSendCompleteFirmwareUpgrade(false)
            SdkScannerCommandId.GetDeviceInfo -> getCmdReadDeviceInfo(false)

            // The configuration ids follow. SetSPPBluetoothName and SetHIDBluetoothName return
            // their commands for any model, unlike addAllCommands, which checks the model.
            SdkScannerCommandId.SetSleepTime -> getCmdSleepTime(false)
            SdkScannerCommandId.SetSPPBluetoothName -> getCmdSPPBluetoothName(false)
            SdkScannerCommandId.SetHIDBluetoothName -> getCmdHIDBluetoothName(false)
            SdkScannerCommandId.SetPostambleCharacter -> getCmdPostambleCharacter(false)
            SdkScannerCommandId.SetPreambleCharacter -> getCmdPreambleCharacter(false)
            SdkScannerCommandId.SetOutputMode -> getCmdOutputMode(false)
            SdkScannerCommandId.SetLED -> getCmdLED(false)
            SdkScannerCommandId.SetBuzzer -> getCmdBuzzer(false)
            SdkScannerCommandId.SetNoReadOutput -> getCmdNoReadOutput(false)
            SdkScannerCommandId.SetTriggerMode -> getCmdTriggerMode(false)
            SdkScannerCommandId.SetNoDecodeTimeOut -> getCmdNoDecodeTimeOut(false)
            SdkScannerCommandId.SetTTR -> getCmdTTR(false)
            SdkScannerCommandId.SetDecodesBeforeOutput -> {
                val command = getCmdDecodesBeforeOutput(false)
                getCmdSetVolume(false)
                command
            }
            SdkScannerCommandId.SetVolume -> getCmdSetVolume(false)
            // Unlike most configuration ids above, USB sleep time and upload battery have no
            // counterpart in addConfigCommands.
            SdkScannerCommandId.SetUSBSleepTime -> getCmdUsbSleepTime(false)
            SdkScannerCommandId.SetUploadBattery -> getCmdUploadBattery(false)

            // After these five, any id not listed, such as 0 or a negative number, falls to the
            // else branch and throws a plain Exception instead of returning null.
            SdkScannerCommandId.Code39 -> getCmdCode39(false)
            SdkScannerCommandId.Code128 -> getCmdCode128(false)
            SdkScannerCommandId.Codabar -> getCmdCodabar(false)
            SdkScannerCommandId.Interleaved2of5 -> getCmdInterleaved2of5(false)
            SdkScannerCommandId.UPCEAN -> getCmdUPCEAN(false)

            else -> throw Exception("Invalid scanner command Id $commandId")
        }
    }
}
