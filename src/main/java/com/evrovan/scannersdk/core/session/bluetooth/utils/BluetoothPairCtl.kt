/*
 * Pairs one Bluetooth device by address and reports the outcome to a BluetoothPairListener.
 * tryPairDevice registers a receiver for pairing requests and bond-state changes. It then either
 * finishes at once (LE device, already bonded, refused bond request, exception) or starts bonding
 * and waits. The receiver ignores other devices, answers PIN requests with the stored PIN and
 * turns bond transitions into a result. Each result goes through onPairDone, which cancels
 * discovery, unregisters the receiver and calls either onPairSuccess or onFailure.
 */
package com.evrovan.scannersdk.core.session.bluetooth.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import cn.nortaro.applibrary.common.utils.SdkUtils
import cn.nortaro.fms.support.utils.SdkLogUtils

import com.evrovan.scannersdk.core.basic.interfaces.BluetoothPairListener
import com.evrovan.scannersdk.support.utils.ResourceUtils

class BluetoothPairCtl(var mContext:Context, var mPairListener: BluetoothPairListener) {
    /**
     * Address passed to the latest tryPairDevice call.
     */
    var mDeviceAddress: String = ""
    var mBluetoothAdapter: BluetoothAdapter? =
            BluetoothAdapter.getDefaultAdapter()
    /**
     * Snapshot of bonded devices taken when pairing starts, used only to decide whether bonding is
     * needed.
     */
    private var mPairedDevices: Set<BluetoothDevice>? = null
    var selectedDevice: BluetoothDevice? = null
    var shouldPair: Boolean = false
    /**
     * PIN given to tryPairDevice; when blank, the receiver sends none.
     */
    var mPairingPin: String = ""
    private val mPairReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action: String? = intent.action
            // BluetoothDevice equality compares addresses, so the device from the intent matches
            // the one built by getRemoteDevice.
            if (selectedDevice != intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE))
            {
                return
            }
    
            if (BluetoothDevice.ACTION_PAIRING_REQUEST == intent.action) {
                // The listener is told first, and the stored PIN is sent only if it is not blank.
                val type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -1)
                // Other pairing variants, such as passkey confirmation, get no handling here.
                if (type == BluetoothDevice.PAIRING_VARIANT_PIN) {
                    SdkLogUtils.d("Request Pin")
                    mPairListener.onRequestPin()
                    if (mPairingPin.isNotBlank()) {
                        BluetoothUtils.setPin(selectedDevice!!, mPairingPin)
                    }
                }
            }
            else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
                // A missing extra reads as Int.MIN_VALUE, which matches no bond state, so that
                // broadcast is ignored.
                val state = intent.getIntExtra(
                    BluetoothDevice.EXTRA_BOND_STATE,
                    Int.MIN_VALUE
                )
                val prev = intent.getIntExtra(
                    BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                    Int.MIN_VALUE
                )
                SdkLogUtils.d("State changed from $prev to $state")
                
                // Only bonding to bonded counts as success and bonding to none (refused or failed)
                // as failure. Every other transition is ignored.
                if (state == BluetoothDevice.BOND_BONDED && prev == BluetoothDevice.BOND_BONDING) //pair ok
                {
                    onPairDone(true, false)
                }
                else if (state == BluetoothDevice.BOND_NONE && prev == BluetoothDevice.BOND_BONDING) //pair fail
                {
                    onPairDone(false, false, ResourceUtils.getString(mContext, "gs_bluetooth_pairing_failed"))
                }
            }
        }
    }
    /**
     * An exception from cancelling discovery is printed and swallowed, so the receiver is still
     * released and the listener still called. isBle reaches the listener only on success;
     * errorMessage only on failure.
     */
    fun onPairDone(success: Boolean, isBle: Boolean, errorMessage: String="") {
        try {
            mBluetoothAdapter?.cancelDiscovery()
        }
        catch(e: java.lang.Exception) {
            e.printStackTrace()
        }
        releaseRegister()
        if(success){
            mPairListener.onPairSuccess(isBle)
        }
        else{
            mPairListener.onFailure(errorMessage)
        }
        
    }
    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; it is
     * caught, so repeated calls only print a stack trace.
     */
    fun releaseRegister() {
        try {
            mContext.unregisterReceiver(mPairReceiver)
        }
        catch(e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Example: an already bonded classic device ends at once in onPairSuccess(false). An unbonded
     * one calls createBond, and the result comes later from a BONDING to BONDED or BONDING to NONE
     * broadcast.
     */
    fun tryPairDevice(address: String, pin:String="") {
        val filter = IntentFilter()
        // ACTION_PAIRING_REQUEST is public from KitKat, so older versions listen for bond changes
        // only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)
        }
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        // Registered before any early exit, so every path through onPairDone has a receiver to
        // unregister.
        mContext.registerReceiver(mPairReceiver, filter)
        mPairingPin = pin
        mPairedDevices = mBluetoothAdapter!!.bondedDevices
    
    
        //initialize selected device
        mDeviceAddress = address
        try {
            selectedDevice = mBluetoothAdapter!!.getRemoteDevice(mDeviceAddress)
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    && (selectedDevice!!.type == BluetoothDevice.DEVICE_TYPE_LE)
            ) {
                //BLE devices do not need to be paired
                onPairDone(true, true)
                return
            }
            
            //Check if we should do pairing
            shouldPair = true
            // The match is by address string, so a device already bonded under that address skips
            // createBond.
            for (device in mPairedDevices!!) {
                if (device.address == mDeviceAddress) {
                    shouldPair = false
                    break
                }
            }
            if (selectedDevice == null) {
                onPairDone(
                    false,
                    false,
                    "Device with address $mDeviceAddress not found"
                )
            }
            
            if (shouldPair == true) {
                //Start Pairing
                SdkLogUtils.d("Create Bond")
                // The outcome arrives later through the bond-state broadcast; a request refused at
                // once gets no broadcast and fails here.
                if (!BluetoothUtils.createBond(selectedDevice!!))
                    onPairDone(false, false, ResourceUtils.getString(mContext, "gs_bluetooth_pairing_failed"))
            } else {
                onPairDone(true, false)
            }
        }
        catch(e: Exception) {
            e.printStackTrace()
            onPairDone(
                false,
                false,
                SdkUtils.getErrorMessage(e)
            )
        }



    }
    
}
