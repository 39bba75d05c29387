/*
 * A Bluetooth-named subclass of BaseCommController that adds no members of its own.
 */
package com.evrovan.scannersdk.core.session.bluetooth.connect

import android.content.Context

import com.evrovan.scannersdk.core.basic.connect.BaseCommController

class BluetoothCommController(mContext: Context) : BaseCommController(mContext)
