/*
 * Builds the send-command dialog: one labelled input widget for each entry of the command's
 * sendConfig, stacked in a scrolling vertical layout. setupBuilder creates each widget through
 * configUI and appends it to mUIList in the same order as sendConfig. Pressing submit runs
 * sendCommand, which writes each widget's content back into its config entry by index and then
 * sends the command text over the connection session. Cancel closes the dialog and sends nothing.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.evrovan.scannersdk.core.basic.interfaces.IConnectSession
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.IInputBase
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.IInputChoose
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseChooseUI
import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseUI
import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseUIConstant
import com.evrovan.scannersdk.core.scannercommand.layout.ui.IBaseUI
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyMultipleChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyMultipleSingleChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MySingleChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MySpinner
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyToggleButton
import com.evrovan.scannersdk.support.utils.ResourceUtils

/**
 * 描述：发送命令弹出框
 */
internal class ConfigDialog(context: Context,
                            private val mConnectionSession: IConnectSession,
                            private val mCommand: ScannerCommand) : BaseDialog(context) {

    /**
     * Kotlin runs property initializers and init blocks top to bottom, so this list is already
     * created when initDialog runs in the block below.
     */
    private val mUIList = ArrayList<IBaseUI>()

    init {
        initDialog()
    }


    /**
     * 显示可配置参数界面
     */
    private fun configUI(config: IInputBase): IBaseUI {
        // The widget class follows the config's input UI constant. Any other constant gives null,
        // and the !! on baseUI then throws, so every config must use one of these six types.
        val baseUI: BaseUI? = when (config.getInputUI()) {
            BaseUIConstant.toggleButton -> MyToggleButton(mContext)
            BaseUIConstant.spinner -> MySpinner(mContext)
            BaseUIConstant.editText -> {
                val inputEditText = config as? InputEditText
                MyEditText(mContext).apply {
                    // An edit-text config must be an InputEditText with both a key listener and a
                    // text watcher; a missing one makes a !! here throw.
                    setEnterType(inputEditText!!.keyListener!!, inputEditText.textWatcher!!)
                }
            }
            BaseUIConstant.multipleChoice -> MyMultipleChoice(mContext)
            BaseUIConstant.singleChoice -> MySingleChoice(mContext)
            BaseUIConstant.multipleSingleChoice -> MyMultipleSingleChoice(mContext)
            else -> null
        }
        baseUI!!.setDefaultSendContent(config.getSendContent())
        baseUI.setDefaultShowContent(config.getShowContent())

        // Choice data is loaded only when the widget is a choose UI and the config also supplies
        // choices; otherwise the widget keeps only its default content.
        if (baseUI is BaseChooseUI && config is IInputChoose) {
            baseUI.setDefaultChooseData(config.showArrayList())
        }
        baseUI.show()
        return baseUI
    }


    private fun sendCommand(command: ScannerCommand) {
        // Widget i holds the value for sendConfig[i] because setupBuilder added them in that order.
        for (i in 0 until mUIList.size) {
            command.sendConfig[i].sendContent(mUIList[i].getContent())
        }
        mConnectionSession.sendData(command.commandText)
    }

    override fun setupBuilder(builder: AlertDialog.Builder) {
        builder.setIcon(android.R.drawable.ic_dialog_info)
        builder.setTitle(mCommand.displayName)
        val scrollView = ScrollView(mContext)
        val linearLayout = LinearLayout(mContext)
        linearLayout.orientation = LinearLayout.VERTICAL
        scrollView.addView(linearLayout)
        // Each entry adds its description label, then its widget, and appends the widget to
        // mUIList in the same pass, so the layout, mUIList and sendConfig share one order.
        for (config in mCommand.sendConfig) {
            val textView = TextView(mContext)
            textView.text = config.getConfigDescription()
            val baseUI = configUI(config)
            linearLayout.addView(textView)
            linearLayout.addView(baseUI.getView())
            mUIList.add(baseUI)
        }
        builder.setView(scrollView)
        // Submit sends first and cancels the dialog afterwards, so a throw during sending leaves
        // the dialog open.
        builder.setPositiveButton(ResourceUtils.getString(mContext, "gs_submit")) { dialog, _ ->
            sendCommand(mCommand)
            dialog.cancel()
        }
        builder.setNegativeButton(ResourceUtils.getString(mContext, "gs_cancel")) { dialog, _ -> dialog.cancel() }
    }
}
