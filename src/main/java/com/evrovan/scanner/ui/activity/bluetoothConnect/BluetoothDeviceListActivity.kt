/*
 * Runs a Bluetooth device search and returns the device the user picks to the activity that
 * started it. onCreate binds the views, and onPostCreate checks the coarse-location permission.
 * Once that permission is granted or not needed, initBluetoothDeviceScanning registers a receiver
 * and starts discovery. The receiver appends each accepted device and its display name to two
 * parallel lists, which DeviceListAdapter reads by position. Tapping a row cancels discovery and
 * finishes with RESULT_OK and the device address, while mScanning keeps the scan button, progress
 * bar and title in step with discovery.
 */
package com.evrovan.scanner.ui.activity.bluetoothConnect

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.evrovan.scanner.R
import com.evrovan.scanner.base.ScannerContext
import com.evrovan.scanner.support.Utils.AppUtils
import com.evrovan.scanner.support.Utils.MessageBox
import com.evrovan.scannersdk.support.kotlinext.ifNullOrEmpty

class BluetoothDeviceListActivity : AppCompatActivity() {

    /**
     * deviceList and deviceNameList are parallel: the name at index i belongs to the device at
     * index i, and the adapter and click listener index both lists by the same position, so
     * entries must be added and cleared in pairs.
     */
    private val deviceList = ArrayList<BluetoothDevice>()
    private val deviceNameList = ArrayList<String>()
    /**
     * Assigned only in initBluetoothDeviceScanning; the !! uses in doDiscovery, stopDiscovery and
     * the click listener rely on that method having run first.
     */
    private var mBluetoothAdapter: BluetoothAdapter? = null
            /**
             * listView and progressBar are set in onCreate and listAdapter in
             * initBluetoothDeviceScanning; mReceiver calls listAdapter, which is safe because the
             * receiver is registered only after the adapter is assigned.
             */
            internal lateinit var listAdapter: DeviceListAdapter; internal lateinit var listView: ListView; internal lateinit var progressBar: ProgressBar
    private var scanButton: TextView? = null
    /**
     * True from doDiscovery until stopDiscovery runs or the discovery-finished broadcast arrives;
     * the scan button chooses start or stop from it.
     */
    private var mScanning = false
    private var mToolbar: Toolbar? = null
    // Set once mReceiver has been registered, so it is only unregistered then
    private var receiverRegistered = false

    @SuppressLint("NewApi")
    private fun initBluetoothDeviceScanning() {
        title = getString(R.string.bluetooth_devices)
        // Makes a back or home exit report RESULT_CANCELED; only the item click listener replaces
        // it with RESULT_OK.
        setResult(AppCompatActivity.RESULT_CANCELED)
        scanButton!!.setOnClickListener {
            if (mScanning) {
                stopDiscovery()
            } else {
                // A fresh scan starts from empty lists, so devices seen in an earlier scan can be
                // found and added again.
                initDeviceList()
                doDiscovery()
            }
        }

        listAdapter = DeviceListAdapter(this)
        listView.adapter = listAdapter
        listView.onItemClickListener = mDeviceClickListener

        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        // Registration happens only here, which is why receiverRegistered exists: onDestroy can
        // run without this method ever having been called, for example after the permission was
        // denied.
        this.registerReceiver(mReceiver, filter)
        receiverRegistered = true
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        initDeviceList()
        doDiscovery()
    }

    private fun initDeviceList() {
        deviceList.clear()
        deviceNameList.clear()
    }

    /**
     * On API 23 and above without coarse location, the method asks for the permission and leaves
     * setup to onRequestPermissionsResult; otherwise it starts scanning right away.
     */
    private fun mayRequestLocation() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                                                  android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat
                        .shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(this, R.string.ble_need, Toast.LENGTH_LONG).show()
                }
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION),
                                                  REQUEST_COARSE_LOCATION)
                // Scanning is not started here; it begins from onRequestPermissionsResult only if
                // the user grants the permission.
                return
            } else {
                initBluetoothDeviceScanning()
            }
        } else {
            initBluetoothDeviceScanning()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup the window
        setContentView(R.layout.device_list)
        // If the layout has no toolbar, the title is still set later through the activity title
        // property.
        mToolbar = findViewById(R.id.toolbar) as Toolbar
        if (mToolbar != null) {
            setSupportActionBar(mToolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setTitle(R.string.bluetooth_devices)
        }
        // Initialize the progress bar
        progressBar = findViewById(R.id.progressBar) as ProgressBar
        scanButton = findViewById(R.id.button_scan) as TextView
        // Find the ListView for discovered devices
        listView = findViewById(R.id.list_devices) as ListView
    }


    /**
     * Handles both actions registered in initBluetoothDeviceScanning: ACTION_FOUND may add a row,
     * and ACTION_DISCOVERY_FINISHED resets the scanning UI.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (BluetoothDevice.ACTION_FOUND == action) {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)!!
                // Discovery can report a device more than once; it is listed once.
                if (deviceList.contains(device)) return
                // The name is taken from the broadcast extra, then from device.name, then from the
                // adapter's remote device for the same address, and finally falls back to "No
                // Name". For example, if the extra is null, device.name is blank and the remote
                // device is named "GS-A1", the row shows "GS-A1".
                var deviceName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME)
                if (deviceName.isNullOrBlank()) {
                    deviceName = device.name
                    if (deviceName.isNullOrBlank()) {
                        deviceName = mBluetoothAdapter?.getRemoteDevice(device.address)?.name ?: deviceName
                    }
                }
                deviceName = deviceName.ifNullOrEmpty("No Name")

                // Only three major classes are kept: MISC devices whose name starts with "GS-",
                // and PERIPHERAL or UNCATEGORIZED devices with any name. A MISC device named
                // "Speaker" or any device of another major class is dropped. The name is added
                // only when the device is, so the two lists stay aligned.
                if (device.bluetoothClass.majorDeviceClass == BluetoothClass.Device.Major.MISC && deviceName.startsWith("GS-")) {
                    if (deviceList.add(device)) deviceNameList.add(deviceName)
                } else if (device.bluetoothClass.majorDeviceClass == BluetoothClass.Device.Major.PERIPHERAL) {
                    if (deviceList.add(device)) deviceNameList.add(deviceName)
                } else if (device.bluetoothClass.majorDeviceClass == BluetoothClass.Device.Major.UNCATEGORIZED) {
                    if (deviceList.add(device)) deviceNameList.add(deviceName)
                }

                // Runs even when the device was filtered out, which simply redraws the unchanged
                // list.
                listAdapter.notifyDataSetChanged()
            } else if (android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
                // When discovery is finished, change the Activity title
                title = this@BluetoothDeviceListActivity.intent.getStringExtra("select_device") ?: getString(R.string.B_Select)
                mScanning = false
                scanButton!!.setText(R.string.start_scan)
                progressBar.visibility = View.GONE
            }
        }
    }
    // The on-click listener for all devices in the ListViews
    private val mDeviceClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        // Cancel discovery because it's costly and we're about to connect
        val device = deviceList[position]
        if (mBluetoothAdapter!!.isDiscovering) {
            mBluetoothAdapter!!.cancelDiscovery()
        }

        // Create the result Intent and include the MAC address
        val intent = Intent(ScannerContext.ACTION_CONNECT_BLUETOOTH)
        // The receiver of this result reads the chosen device's MAC address under the "Address"
        // key.
        intent.putExtra("Address", device.address)
        // Set result and finish this Activity
        setResult(AppCompatActivity.RESULT_OK, intent)
        finish()
    }

    /**
     * Every menu item is reported as handled; only home acts, closing the screen with the result
     * set earlier, which is cancelled unless a device was picked.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }

        }
        return true
    }

    /**
     * The permission check runs here, after onCreate has bound listView, progressBar and
     * scanButton, because initBluetoothDeviceScanning uses all three.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mayRequestLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Discovery belongs to the shared adapter and would keep running after this screen closes,
        // so it is cancelled here.
        mBluetoothAdapter?.cancelDiscovery()
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so the flag guards the call.
        if (receiverRegistered) this.unregisterReceiver(mReceiver)
        finish()
    }

    /**
     * Start device discover with the BluetoothAdapter
     */
    @SuppressLint("NewApi")
    private fun doDiscovery() {
        // D is a compile-time-style debug switch from the companion object that controls this log
        // line.
        if (D) Log.d(TAG, "doDiscovery()")
        // Indicate scanning in the title
        progressBar.visibility = View.VISIBLE
        mScanning = true
        // The caller can supply its own scanning title through the "scanning" extra.
        title = intent.getStringExtra("scanning") ?: "Scanning for devices..."
        scanButton!!.setText(R.string.stop_scan)
        // If we're already discovering, stop it
        if(mBluetoothAdapter!!.isDiscovering){
            // Any discovery already running is cancelled first, so the startDiscovery call below
            // begins a new search.
            mBluetoothAdapter!!.cancelDiscovery()
        }
        // Request discover from BluetoothAdapter; with Bluetooth off it never starts, and no
        // finished broadcast would reset the scanning state.
        if (!mBluetoothAdapter!!.startDiscovery()) stopDiscovery()
    }

    /**
     * Resets the UI the same way the discovery-finished branch of mReceiver does; if that
     * broadcast also arrives after a cancel, repeating the reset changes nothing.
     */
    @SuppressLint("NewApi")
    private fun stopDiscovery() {
        if (mBluetoothAdapter!!.isDiscovering) {
            mBluetoothAdapter!!.cancelDiscovery()
        }
        mScanning = false
        scanButton!!.setText(R.string.start_scan)
        progressBar.visibility = View.GONE
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        // If the permission is denied, no scanning is ever set up.
        if (requestCode == REQUEST_COARSE_LOCATION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The mScanning check keeps setup from running, and registering mReceiver again, while
            // a scan is already in progress.
            if (!mScanning) initBluetoothDeviceScanning()
        }
    }


    /**
     * Draws rows straight from the activity's deviceList and deviceNameList, so its count and
     * order follow whatever mReceiver has added.
     */
    internal inner class DeviceListAdapter(context: Context) : BaseAdapter() {

        override fun getItem(position: Int): Any {
            return deviceList[position]
        }

        inner class ViewHolder {
            var deviceName: TextView? = null
            var deviceAddress: TextView? = null
            var deviceStatus: ImageView? = null
            var deviceIcon: ImageView? = null
        }

        private val mInflater: LayoutInflater
        private val listViewResourceId: Int

        init {
            listViewResourceId = R.layout.device_name
            mInflater = LayoutInflater.from(context)
        }

        override fun getCount(): Int {
            return deviceList.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a
         * row is first inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            try {
                val device = deviceList[position]
                val deviceName = deviceNameList[position]
                // Get a custom view
                val viewHolder: ViewHolder?
                if (convertView == null) {
                    viewHolder = ViewHolder()
                    convertView = mInflater.inflate(listViewResourceId, null)
                    viewHolder.deviceIcon = convertView!!.findViewById<ImageView>(R.id.image_device_icon)
                    // Get the device name text view
                    viewHolder.deviceName = convertView.findViewById<TextView>(android.R.id.text1)
                    // Get address text view
                    viewHolder.deviceAddress = convertView.findViewById<TextView>(android.R.id.text2)
                    viewHolder.deviceStatus = convertView.findViewById<ImageView>(R.id.img_device_status)
                    convertView.tag = viewHolder
                } else {
                    viewHolder = convertView.tag as ViewHolder
                }
                // DEVICE_TYPE_LE can only be checked on API 18 and above. LE devices get the LE
                // status icon and a "(LE)" suffix, so "GS-1" is shown as "GS-1(LE)", while classic
                // devices show the paired icon or no status at all.
                val isLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && device.type == BluetoothDevice.DEVICE_TYPE_LE
                if (isLE) {
                    // Every path sets the status image's visibility, LE here and classic further
                    // down, so a recycled row never keeps the previous row's state.
                    viewHolder.deviceStatus!!.visibility = View.VISIBLE
                    viewHolder.deviceStatus!!.setImageResource(R.drawable.ic_bluetooth_le)
                }
                // Load name text view
                if (isLE) viewHolder.deviceName!!.text = deviceName + "(LE)"
                else viewHolder.deviceName!!.text = deviceName
                viewHolder.deviceAddress!!.text = device.address
                // Set list view item icon
                if (deviceName.indexOf("GS-BarcodeScanner") > -1 || deviceName.indexOf("Evrovan SPP Barcode Scanner") > -1) {
                    viewHolder.deviceIcon!!.setImageResource(R.drawable.ic_scanner)
                } else {
                    viewHolder.deviceIcon!!.setImageResource(R.drawable.ic_bluetooth)
                }
                // Show the paired status for classic devices
                if (!isLE) {
                    if (device.bondState == BluetoothDevice.BOND_BONDED) {
                        viewHolder.deviceStatus!!.visibility = View.VISIBLE
                        viewHolder.deviceStatus!!.setImageResource(R.drawable.ic_bluetooth_status_paired)
                    } else {
                        viewHolder.deviceStatus!!.visibility = View.GONE
                    }
                }
            }catch (ex:Exception){
                // Any failure while binding is logged and shown as a warning, and the row is
                // returned as it stands, which can be null if inflation failed.
                ex.printStackTrace()
                AppUtils.logError("DeviceListAdapter-getView", ex)
                if(convertView != null)MessageBox.showWarningMessage(convertView.context, ex.message)
            }

            return convertView
        }
    }


    companion object {
        private var TAG = "BluetoothSPP"
        private var D = true
        /**
         * Request code that onRequestPermissionsResult compares against to recognise its own
         * permission reply.
         */
        const val REQUEST_COARSE_LOCATION = 0
    }
}
