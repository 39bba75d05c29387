/*
 * Turns accelerometer readings into scan callbacks by registering itself with the sensor service
 * as soon as it is built. Each event passes two time gates before it is checked: it must come at
 * least 2000 ms after the last trigger and at least 50 ms after the last checked event. The
 * listener fires when the z reading lies strictly between -7 and 7. Calling stop unregisters the
 * helper from the sensor service.
 */
package com.evrovan.scannersdk.core.session.usbhost.service

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log

class SensorManagerHelper(private val context: Context) : SensorEventListener {
    private var sensorManager: SensorManager? = null
    private var sensor: Sensor? = null
    private var onScanListener: OnScanListener? = null

    //上次检测的时间
    private var lastUpdateTime: Long = 0

    //上次摇一摇的时间
    private var lastTriggerTime: Long = 0

    //上次检测时，加速度在x y z轴上的分量
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f

    //平面旋转角度
    private var xy_angle = 0f

    //空间角度
    private var xz_angle = 0f
    private var zy_angle = 0f

    /**
     * Registration starts here, so no separate start call is needed after construction.
     */
    init {
        start()
    }

    interface OnScanListener {
        fun onScan()
    }

    fun setOnScanListener(listener: OnScanListener) {
        onScanListener = listener
    }

    // 动作触发
    override fun onSensorChanged(event: SensorEvent) {
        // Locking on the helper keeps each event's timestamp checks and updates from interleaving
        // with another event's.
        synchronized(this) {
            val thisTime = System.currentTimeMillis()
            // 两次检测的时间间隔
            var timeInterval = thisTime - lastUpdateTime
            // 每隔两秒钟才能触发一次
            if (thisTime - lastTriggerTime < 2000) {
                return
            }
            // Example: if the last checked event came at t=1000, an event at t=1030 is dropped and
            // one at t=1050 goes on to the check.
            if (timeInterval < UPTATE_INTERVAL_TIME) {
                return
            }
            lastUpdateTime = thisTime
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]
            Log.d("yyy", y.toString())
            Log.d("zzz", z.toString())

            // Example: z = 9.8 (device lying flat) gives no scan, while z = 3 (device tilted
            // upright) triggers one.
            if (z < 7 && z > -7) {
                lastX = x
                lastY = y
                lastZ = z
                // This timestamp starts the 2000 ms quiet period that the first check enforces.
                lastTriggerTime = System.currentTimeMillis()
                onScanListener!!.onScan()
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    fun start() {
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        if (sensorManager != null) {
            //获得加速度传感器（TYPE_ACCELEROMETER是加速传感器）
            sensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        }
        // If the device has no accelerometer, sensor stays null, nothing is registered and no scan
        // ever fires.
        if (sensor != null) {
            //SENSOR_DELAY_UI 适合用户界面的延迟
            sensorManager!!.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
        }
    }

    fun stop() {
        sensorManager!!.unregisterListener(this)
    }

    companion object {
        const val SPEED_SHRESHOLD = 5000

        //两次检测的时间间隔
        private var UPTATE_INTERVAL_TIME = 50
    }
}
