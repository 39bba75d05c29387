package com.evrovan.scannersdk.core.session.bluetooth.connect.ble

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import android.util.Log

import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig

import java.util.UUID

// Service for managing connection and data communication with a GATT server hosted on a
// given Bluetooth LE device.
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
internal class BluetoothLeService(
        private val context: Context,
        private val mBluetoothDeviceAddress: String?,
        internal var mLeServiceListener: BluetoothLeServiceListener
) {
    private var mBluetoothManager: BluetoothManager? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var mBluetoothGatt: BluetoothGatt? = null
    private var mConnectionState = STATE_DISCONNECTED

    // This Uart service include a service.
    private var writeNotifyGattService: BluetoothGattService? = null // Send data to UART
    private var readNotifyGattService: BluetoothGattService? = null // Read data from UART

    // Send and read a instance characteristic in the UART service.
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    private var readCharacteristic: BluetoothGattCharacteristic? = null

    // Implements callback methods for GATT events that the app cares about.
    private val mGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The listener hears about the connection before the state field is updated and
                // before discovery starts. Writes made from onConnected find no
                // writeCharacteristic yet and are dropped by sendData.
                mLeServiceListener.onConnected()
                mConnectionState = STATE_CONNECTED

                // The handle can be null here if close() ran while the connect was pending. The
                // discovery result arrives in onServicesDiscovered. A local copy lets the null
                // check and the discovery call use the same reference.
                val mBluetoothGatt = mBluetoothGatt
                if (mBluetoothGatt != null) {
                    // Attempts to discover services after successful connection.
                    Log.d(TAG, "Attempting to start service discovery:" + mBluetoothGatt.discoverServices())
                    if (SdkReceiveConfig.logDataTransaction) {
                        SdkContext.logger?.logDataTransaction("BLE:Connected to GATT server.")
                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnectionState = STATE_DISCONNECTED
                if (SdkReceiveConfig.logDataTransaction) {
                    SdkContext.logger?.logDataTransaction("BLE:Disconnected to GATT server.")
                }
                mLeServiceListener.onDisconnected()

                // The link is already down, so close(false) releases the GATT handle without a
                // second disconnect. It also nulls mBluetoothGatt, so later read, write and
                // notification calls only log "not initialized".
                close(false)
            }
        }

        // 按以下顺序进行操作：
        // 1.通过前面设置writeNotifyGattService值为数据传输通道service
        // 2.通过前面设置writeCharacteristic为数据传输通道charateristic
        // 3.连接成功后
        // 3.1配置accept的charateristic
        // 3.2配置write配置描述符
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 获取写入数据的service
                writeNotifyGattService = getSupportedGattServices(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))
                // 获取写入数据的characteristic
                writeCharacteristic = writeNotifyGattService?.getCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"))

                readNotifyGattService = getSupportedGattServices(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))
                readCharacteristic = readNotifyGattService?.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"))
                // Only the read characteristic gets notifications. Incoming data then arrives
                // through onCharacteristicChanged, not through polling reads. A device without the
                // UART service or its read characteristic is reported and the link closed.
                if (readCharacteristic == null) {
                    mLeServiceListener.onConnectFailed("LE UART service not found!")
                    close(true)
                } else
                    setCharacteristicNotification(readCharacteristic!!, true)
            } else {
                Log.w(TAG, "onServicesDiscovered received: $status")
                // Without its services the link is of no use, so it is reported and closed.
                mLeServiceListener.onConnectFailed("LE service discovery failed: $status")
                close(true)
            }
            // Logged on both success and failure, with the raw GATT status.
            if (SdkReceiveConfig.logDataTransaction) {
                SdkContext.logger?.logDataTransaction("BLE:onServicesDiscovered received: $status")
            }
        }

        override fun onCharacteristicRead(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
                status: Int
        ) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                processReceivedData(characteristic)
            }
        }

        override fun onCharacteristicChanged(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic
        ) {
            processReceivedData(characteristic)
        }
    }

    // Disconnects an existing connection or cancel a pending connection. The disconnection result
    // is reported asynchronously.
    private fun disconnect() {
        // A local copy lets the null check and the disconnect call use the same reference.
        val mBluetoothGatt = mBluetoothGatt
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized")
        } else {
            // Completion arrives later as STATE_DISCONNECTED in onConnectionStateChange, which
            // then calls close(false).
            mBluetoothGatt.disconnect()
        }
        Log.e("BLE_DEBUG", "Disconnect GATT")
    }

    // Initializes a reference to the local Bluetooth adapter.
    //
    // return Return true if the initialization is successful.
    private fun initialize(): Boolean {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            if (mBluetoothManager == null) {
                mLeServiceListener.onConnectFailed("[GS]Unable to initialize BluetoothManager.")
                return false
            }
        }

        // The adapter is null on hardware without Bluetooth.
        mBluetoothAdapter = mBluetoothManager!!.adapter
        // 获取BluetoothAdapter
        if (mBluetoothAdapter == null) {
            mLeServiceListener.onConnectFailed("[GS]Unable to obtain a BluetoothAdapter.")
            return false
        }
        return true
    }

    /**
     * Shares the instance lock with sendData, so handing received bytes to the listener and
     * sending a command never run at the same time.
     */
    @Synchronized
    private fun processReceivedData(characteristic: BluetoothGattCharacteristic) {
        val value = characteristic.value
        // A null or empty payload produces no listener calls. Otherwise each byte is delivered
        // separately, in order.
        if (value != null && value.isNotEmpty()) {
            for (b in value) {
                mLeServiceListener.onDataReceived(b)
            }
        }
    }

    /**
     * close(true) requests a disconnect before releasing the handle. mBluetoothAdapter is kept, so
     * connect() can be called again without initialize().
     */
    fun close(disconnect: Boolean) {
        Log.e("BLE_DEBUG", "Close GATT")
        if (disconnect) {
            disconnect()
        }
        if (mBluetoothGatt != null) {
            try {
                mBluetoothGatt!!.close()
            } catch (e: Exception) {
                Log.e(TAG, "Close GATT failed:" + e.message)
                e.printStackTrace()
            }
        }
        // Cleared even when close() threw, so the instance never keeps a handle that was already
        // closed.
        mBluetoothGatt = null
    }

    // Connects to the GATT server hosted on the Bluetooth LE device.
    //
    // return Return true if the connection is initiated successfully. The connection result
    // is reported asynchronously through the
    // `BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)`
    // callback.
    fun connect(): Boolean {
        // Requires initialize() to have set the adapter, which start() guarantees. A null address
        // fails here and is reported instead of reaching getRemoteDevice.
        if (mBluetoothAdapter == null || mBluetoothDeviceAddress == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.")
            mLeServiceListener.onConnectFailed("[GS]BluetoothAdapter not initialized or unspecified address.")
            return false
        }
        try {
            // A malformed address makes getRemoteDevice throw IllegalArgumentException. The catch
            // below reports it through onConnectFailed.
            val device = mBluetoothAdapter!!.getRemoteDevice(
                mBluetoothDeviceAddress
            )

            if (device == null) {
                Log.w(TAG, "Device not found. Unable to connect.")
                mLeServiceListener.onConnectFailed("[GS]Device not found.  Unable to connect.")
                return false
            }

            // autoConnect is false, so this is a single direct attempt. The outcome is delivered
            // to mGattCallback.
            mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
            Log.d(TAG, "Trying to create a new connection.")
            Log.d("BLE_DEBUG", "Connect GATT")
            mConnectionState = STATE_CONNECTING
            return true
        } catch (e:Exception) {
            Log.e(TAG, "Connect to BluetoothLE failed:" + e.message)
            mLeServiceListener.onConnectFailed("[GS]Connect to BluetoothLE failed:" + e.message)
            e.printStackTrace()
        }

        return false
    }

    // Retrieves a list of supported GATT services on the connected device. This should be
    // invoked only after `BluetoothGatt#discoverServices()` completes successfully.
    //
    // return A `List` of supported services.
    fun getSupportedGattServices(): List<BluetoothGattService>? {
        return if (mBluetoothGatt == null) {
            null
        } else mBluetoothGatt!!.services
    }

    // Return a BluetoothGattService according to the UUID.
    fun getSupportedGattServices(uuid: UUID): BluetoothGattService? {
        // Returns null both when there is no connection and when the device does not expose the
        // UUID.
        return if (mBluetoothGatt == null) null else mBluetoothGatt!!.getService(uuid)
    }

    // Request a read on a given `BluetoothGattCharacteristic`. The read result is reported
    // asynchronously through the `BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt,
    // android.bluetooth.BluetoothGattCharacteristic, int)` callback.
    //
    // param characteristic The characteristic to read from.
    fun readCharacteristic(characteristic: BluetoothGattCharacteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized")
            if (SdkReceiveConfig.logDataTransaction) {
                SdkContext.logger?.logDataTransaction("BLE:BluetoothAdapter not initialized")
            }
            return
        }
        mBluetoothGatt!!.readCharacteristic(characteristic)
    }

    // Enables or disables notification on a give characteristic.
    //
    // param characteristic Characteristic to act on.
    // param enabled If true, enable notification.
    fun setCharacteristicNotification(characteristic: BluetoothGattCharacteristic, enabled: Boolean) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized")
            if (SdkReceiveConfig.logDataTransaction) {
                SdkContext.logger?.logDataTransaction("BLE:BluetoothAdapter not initialized")
            }
            return
        }
        // A failure here happens after the link is already up, yet it is still reported as
        // onConnectFailed. The connection is then torn down with close(true).
        if (!mBluetoothGatt!!.setCharacteristicNotification(characteristic, enabled)) {
            // When set the notification of a characteristic failed, close the connection
            Log.e(TAG, "Config LE Notification failed!")
            mLeServiceListener.onConnectFailed("Config LE Notification failed!")
            close(true)
            return
        }

        // Enable notifications through the client characteristic configuration descriptor.
        val descriptor =
                characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID)
        if (descriptor != null) {
            // setCharacteristicNotification only enables delivery on the phone side. Writing
            // ENABLE_NOTIFICATION_VALUE to the 0x2902 descriptor asks the peripheral to actually
            // send notifications. When the descriptor is absent, only the local flag is set.
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            mBluetoothGatt!!.writeDescriptor(descriptor)
        }
    }

    // Send the command to BLE device.
    @Synchronized
    fun sendData(data: ByteArray) {
        if (writeCharacteristic == null) {
            Log.e(TAG, "sendCommand Command [" + String(data) + "] failed, LE characteristic is null")
            return
        }

        writeCharacteristic!!.setValue(0, BluetoothGattCharacteristic.FORMAT_UINT8, 0)

        // The write sends exactly the bytes of data, whatever value was set on the characteristic
        // before.
        writeCharacteristic!!.value = data
        writeCharacteristic(writeCharacteristic!!)
        Log.d(TAG, "sendCommand Command [" + String(data) + "]")
    }

    // Write to a given `BluetoothGattCharacteristic`. The write result is reported
    // asynchronously through the `BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt,
    // android.bluetooth.BluetoothGattCharacteristic, int)` callback.
    //
    // param characteristic The characteristic to write to.
    fun writeCharacteristic(characteristic: BluetoothGattCharacteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized")
            if (SdkReceiveConfig.logDataTransaction) {
                SdkContext.logger?.logDataTransaction("BLE:BluetoothAdapter not initialized")
            }
            return
        }
        mBluetoothGatt!!.writeCharacteristic(characteristic)
    }

    /**
     * Both initialize() and connect() report their own failures through onConnectFailed.
     * close(false) then only releases whatever handle exists.
     */
    fun start() {
        if (!initialize()) {
            return
        }
        Log.d(TAG, "LE_Connect:Connect to LE device")
        if (!connect()) {
            close(false)
        }
    }

    companion object {
        internal const val TAG = "BluetoothLeService"
        private const val STATE_DISCONNECTED = 0
        private const val STATE_CONNECTING = 1
        private const val STATE_CONNECTED = 2
        /**
         * This is the standard Client Characteristic Configuration descriptor UUID.
         */
        private val CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID =
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
