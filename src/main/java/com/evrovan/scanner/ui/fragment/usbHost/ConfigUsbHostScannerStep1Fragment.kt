/*
 * Lets the user set how a USB host scanner is triggered and how its floating scan button looks,
 * then connect to that scanner. On inflation it binds the views, copies the stored
 * UsbHostReferences values into them, attaches listeners and binds FloatingScanButtonService
 * through a fresh connection. Alpha and background changes go to the bound service at once, while
 * font size only changes a preview until settings are saved. Switching the trigger method saves
 * every setting and rebinds the service. The next-step button saves, unbinds and asks
 * KeyboardScannerManager to connect, and mServiceIsOn then keeps onDestroy from unbinding again.
 */
package com.evrovan.scanner.ui.fragment.usbHost

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.evrovan.scanner.R
import com.evrovan.scanner.base.ScannerContext
import com.evrovan.scanner.keyboard.manager.KeyboardScannerManager
import com.evrovan.scanner.support.Utils.AppUtils
import com.evrovan.scanner.support.Utils.MessageBox
import com.evrovan.scanner.ui.fragment.basic.BaseConfigFragment
import com.evrovan.scannersdk.core.pref.UsbHostReferences
import com.evrovan.scannersdk.core.session.usbhost.basic.UsbHostConsts
import com.evrovan.scannersdk.core.session.usbhost.connect.UsbHostConnectSession
import com.evrovan.scannersdk.core.session.usbhost.service.FloatingScanButtonService
import com.evrovan.scannersdk.core.session.usbhost.service.FloatingScanButtonServiceConnection
import com.evrovan.scannersdk.support.kotlinext.ifNullOrBlank

/**
 * Serves as the checked-change listener for the three background radio buttons, so
 * onCheckedChanged below handles all of them.
 */
class ConfigUsbHostScannerStep1Fragment : BaseConfigFragment(),
    CompoundButton.OnCheckedChangeListener {
    private var floatingScanButtonService: FloatingScanButtonService? = null

    /**
     * Set to true once the next step is taken; onDestroy unbinds the service only while this is
     * false.
     */
    protected var mServiceIsOn = false
    /**
     * Replaced on every saveAndRestartService call and null before the first one, so
     * getFloatingScanButtonService returns null until then.
     */
    private var mFloatingScanButtonServiceConnection: FloatingScanButtonServiceConnection? = null

    /**
     * Base added to the font seek bar progress for the preview text, so progress 6 shows the
     * sample at 16 sp.
     */
    private val TEXT_SIZE = 10

    private lateinit var mEdtTime: EditText
    private lateinit var mEdtVibrateTime: EditText
    private lateinit var mCkbVibrate: CheckBox
    private lateinit var mCkbTouch: CheckBox
    private lateinit var mRadioGroupTriggerMethods: RadioGroup
    private lateinit var mRadioTriggerByGravity: RadioButton
    private lateinit var mRadioTriggerByButton: RadioButton
    private lateinit var mSeekBar: SeekBar
    private lateinit var mSeekBarFont: SeekBar
    private lateinit var mTvFont: TextView
    private lateinit var mTvData: TextView
    private lateinit var mRbtn1: RadioButton
    private lateinit var mRbtn2: RadioButton
    private lateinit var mRbtn3: RadioButton
    private lateinit var mBtnHide: Button
    private lateinit var mBtnShow: Button
    private lateinit var mBtnNextStep: TextView
    private lateinit var mLayTriggerButtonSettings: View

    override val layoutId: Int get() {
        return R.layout.gs_ft_usb_host_settings
    }

    /**
     * 根据资源ID查找控件
     */
    private fun bindViews() {
        // Each !! throws if the inflated layout lacks that id, so every view here must exist in
        // gs_ft_usb_host_settings.
        mCkbVibrate = findViewById(R.id.ckbVibrate)!! as CheckBox
        mCkbTouch = findViewById(R.id.ckbtouch)!! as CheckBox
        mEdtVibrateTime = findViewById(R.id.edtVibrateTime)!! as EditText
        mEdtTime = findViewById(R.id.edtTime)!! as EditText
        mBtnNextStep = findViewById(R.id.btnNextStep)!! as TextView
        mBtnShow = findViewById(R.id.btn_show)!! as Button
        mBtnHide = findViewById(R.id.btn_hide)!! as Button
        mSeekBar = findViewById(R.id.seekBar)!! as SeekBar
        mSeekBarFont = findViewById(R.id.seekBarFont)!! as SeekBar
        mTvFont = findViewById(R.id.tvFont)!! as TextView
        mRbtn1 = findViewById(R.id.radio0)!! as RadioButton
        mRbtn2 = findViewById(R.id.radio1)!! as RadioButton
        mRbtn3 = findViewById(R.id.radio2)!! as RadioButton
        mTvData = findViewById(R.id.tvData)!! as TextView

        mRadioGroupTriggerMethods = findViewById(R.id.radioTriggerMethods)!! as RadioGroup
        mRadioTriggerByGravity = findViewById(R.id.radioTriggerByGravity)!! as RadioButton
        mRadioTriggerByButton = findViewById(R.id.radioTriggerByButton)!! as RadioButton

        mLayTriggerButtonSettings = findViewById(R.id.layTriggerButtonSettings)!!
        // Hidden until readSettings picks the trigger method; only button triggering shows these
        // settings.
        mLayTriggerButtonSettings.visibility = View.GONE
    }

    /**
     * 读取配置信息
     */
    private fun readSettings() {
        // 2 = 按钮触发
        if (UsbHostReferences.triggerMethod == UsbHostConsts.USB_HOST_TRIGGER_METHOD_BUTTON) {
            mRadioTriggerByButton.isChecked = true
            mLayTriggerButtonSettings.visibility = View.VISIBLE
        } else {
            mRadioTriggerByGravity.isChecked = true
            mLayTriggerButtonSettings.visibility = View.GONE
        }

        mCkbVibrate.isChecked = UsbHostReferences.isVibrate
        // Alpha and text size are stored as raw seek bar progress, so the same numbers go back
        // into the bars and are saved from them unchanged.
        mSeekBar.progress = UsbHostReferences.triggerButtonAlpha
        mSeekBarFont.progress = UsbHostReferences.triggerButtonTextSize
        mTvFont.textSize = (TEXT_SIZE + UsbHostReferences.triggerButtonTextSize).toFloat()
        mEdtVibrateTime.setText(UsbHostReferences.vibrateTime.toString())
        // Stored backgrounds are 1 to 3, matching onCheckedChanged; any other value leaves all
        // three unchecked. These run before setListeners, so they do not call onCheckedChanged.
        when (UsbHostReferences.triggerButtonBackground) {
            1 -> mRbtn1.isChecked = true
            2 -> mRbtn2.isChecked = true
            3 -> mRbtn3.isChecked = true
        }
    }

    /**
     * 保存设置后，重启「浮窗服务」
     */
    private fun saveAndRestartService() {
        // Saving first lets the show or hide call reach the service held by the old connection.
        saveSettings()

        // 解绑服务
        if (mFloatingScanButtonServiceConnection != null) {
            // The old connection is unbound before its reference is replaced. Once replaced, it
            // could no longer be unbound. Next step may have unbound it already, which throws.
            try {
                context.unbindService(mFloatingScanButtonServiceConnection!!)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        // 重新绑定服务，从而重启服务
        mFloatingScanButtonServiceConnection = FloatingScanButtonServiceConnection()
        // Android binds asynchronously, so the new connection may have no service yet when this
        // returns, and getFloatingScanButtonService may give null meanwhile.
        context.bindService(
            Intent(context, FloatingScanButtonService::class.java),
            mFloatingScanButtonServiceConnection!!, Context.BIND_AUTO_CREATE
        )
    }

    private fun saveSettings() {
        // 配置按钮触发，显示按钮
        if (mRadioTriggerByButton.isChecked) {
            UsbHostReferences.triggerMethod = UsbHostConsts.USB_HOST_TRIGGER_METHOD_BUTTON
            // With no connected service the window is left as it is, but the trigger method is
            // still stored.
            getFloatingScanButtonService()?.showFloatWindow()
        }

        // 重力触发，隐藏按钮
        if (mRadioTriggerByGravity.isChecked) {
            UsbHostReferences.triggerMethod = UsbHostConsts.USB_HOST_TRIGGER_METHOD_GRAVITY
            getFloatingScanButtonService()?.hideFloatWindow()
        }

        UsbHostReferences.isVibrate = mCkbVibrate.isChecked
        UsbHostReferences.triggerButtonAlpha = mSeekBar.progress
        UsbHostReferences.triggerButtonTextSize = mSeekBarFont.progress
        // Blank text falls back to 50, so an emptied field stores 50; text that is not a whole
        // number makes toLong throw.
        UsbHostReferences.vibrateTime =
            mEdtVibrateTime.text.toString().ifNullOrBlank("50").toLong()
    }

    /**
     * 设置监听器
     */
    private fun setListeners() {
        // STEP 1 按钮侦听器
        mBtnNextStep.setOnClickListener {
            saveSettings()
            // Marked before unbinding so onDestroy will not unbind this connection a second time.
            mServiceIsOn = true

            try {
                // A null connection makes !! throw inside the try, so it is caught and printed
                // like a failed unbind.
                context.unbindService(mFloatingScanButtonServiceConnection!!)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // On success the button shows done and is disabled, and the host switches to Home when
            // a listener is set. On failure the error message is shown and the button stays
            // enabled for another try.
            val result = KeyboardScannerManager.instance!!.connectToScanner(ScannerContext.SCANNER_TYPE_USB_HOST)
            if (result.isSuccess) {
                mBtnNextStep.setText(R.string.done)
                mBtnNextStep.isEnabled = false
                if (null != mListener) {
                    mListener!!.onSwitchConfigFragment("Home")
                }
            } else {
                MessageBox.showWarningMessage(context, result.errorMessage)
            }
        }

        // 透明度事件
        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
            // Alpha is only applied to the running button here; it is stored when settings are
            // next saved.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (getFloatingScanButtonService() != null) {
                    getFloatingScanButtonService()?.setAlpha(progress)
                }
            }
        })

        // 字体大小事件
        mSeekBarFont.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only the preview text changes here; the value is stored when settings are next
                // saved.
                mTvFont.textSize = (progress + TEXT_SIZE).toFloat()
            }
        })

        // 按钮背景选择监听
        mRbtn1.setOnCheckedChangeListener(this)
        mRbtn2.setOnCheckedChangeListener(this)
        mRbtn3.setOnCheckedChangeListener(this)

        // 触发方式
        mRadioGroupTriggerMethods.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.radioTriggerByButton) {
                // Rechecks the chosen button and shows the button settings only for button
                // triggering.
                mRadioTriggerByButton.isChecked = true
                mLayTriggerButtonSettings.visibility = View.VISIBLE
            } else {
                mRadioTriggerByGravity.isChecked = true
                mLayTriggerButtonSettings.visibility = View.GONE
            }

            // Each trigger change saves every setting, not just the method, and then rebinds the
            // service.
            saveAndRestartService()
        }

        // Relies on mActivity, which onLayoutInflated sets before calling setListeners.
        setScreen()
    }

    /**
     * 设置屏幕
     */
    private fun setScreen() {
        mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
    }

    override fun onLayoutInflated(inflater: LayoutInflater, bundle: Bundle?) {
        mActivity = this.activity
        if (KeyboardScannerManager.instance!!
                .connectingSession is UsbHostConnectSession
        ) {
            // Only evaluated when the manager's current session is a USB host session; otherwise
            // mServiceIsOn keeps its previous value.
            mServiceIsOn = getFloatingScanButtonService() != null
        }
        // Views must be bound first. The stored values go into them before the listeners are
        // attached, or the trigger radio's listener would save the unset views over them.
        bindViews()
        readSettings()
        setListeners()
        // Binding comes last, after the views hold the stored values, so the save inside writes
        // back what was just read.
        saveAndRestartService()
    }

    fun getFloatingScanButtonService(): FloatingScanButtonService? {
        // Null while no connection object exists; otherwise whatever service that connection
        // currently holds.
        return mFloatingScanButtonServiceConnection?.service
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Reads which button is checked instead of using buttonView, so several calls for one
        // change apply the same background. With no connected service nothing is applied or
        // stored.
        if (null != getFloatingScanButtonService()) {
            if (mRbtn1.isChecked) {
                getFloatingScanButtonService()?.setBtnBg(1)
                UsbHostReferences.triggerButtonBackground = 1
            } else if (mRbtn2.isChecked) {
                getFloatingScanButtonService()?.setBtnBg(2)
                UsbHostReferences.triggerButtonBackground = 2
            } else if (mRbtn3.isChecked) {
                getFloatingScanButtonService()?.setBtnBg(3)
                UsbHostReferences.triggerButtonBackground = 3
            }
        }
    }

    /**
     * 销毁
     * 未进入下一步时，解绑[浮窗服务]
     */
    override fun onDestroy() {
        // Leaves the binding in place once the next step has run; a failing unbind, such as one
        // already undone, is caught and printed.
        if (!mServiceIsOn && mFloatingScanButtonServiceConnection != null) {
            try {
                context.unbindService(mFloatingScanButtonServiceConnection!!)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        super.onDestroy()
    }

    override fun onStart() {
        // The title is set before super.onStart runs.
        AppUtils.setActivityTitle(this, getString(R.string.menu_usb_host))
        super.onStart()
    }

    fun setFloatingScanButtonService(floatingScanButtonService: FloatingScanButtonService?) {
        this.floatingScanButtonService = floatingScanButtonService
    }
}
