package com.evrovan.scannersdk.support.utils

import java.util.concurrent.ArrayBlockingQueue

class WorkQueue(doWorkCall: UserWorkEventHandler):Object() {
    internal val queueSize = 300
    @JvmField
    val list: ArrayBlockingQueue<Any>
    @JvmField
    @Volatile
    var IsWorking = false
    @JvmField
    val doWorkCall: UserWorkEventHandler

    init {
        list = ArrayBlockingQueue<Any>(queueSize)
        this.doWorkCall = doWorkCall
    }

    // return list is Empty or not
    fun QueueEmpty(): Boolean {
        return list.isEmpty()
    }

    fun QueueLength(): Int {
        return list.size
    }

    fun clear() {
        list.clear()
    }

    // Queue func.
    @Throws(InterruptedException::class)
    fun deQueue(): Any? {
        // Returns null instead of blocking when the queue is empty.
        var ret: Any? = null
        if (!list.isEmpty()) {
            ret = list.take()
        }
        return ret
    }

    @Throws(InterruptedException::class)
    fun enQueue(o: Any) {
        // put blocks while 300 items are waiting, until the worker takes one.
        list.put(o)
        startWorker()
    }

    // A worker thread starts only when none is draining; later items join the running drain.
    private fun startWorker() {
        if (!IsWorking) {
            IsWorking = true
            val t = Thread(Runnable { doWork() })
            t.start()
        }
    }

    // drains the queue, handing each item to the user handler
    @Synchronized
    private fun doWork() {
        try {
            while (true) {
                if (list.size <= 0) break
                val o = deQueue()
                doWorkCall.doWork(o!!)
            }
        }
        catch (e:Exception){
                e.printStackTrace()
        }finally {
            // Reset even when the handler throws. An item queued after the drain's last check found
            // IsWorking still set and started no worker, so one starts here for any items left.
            IsWorking = false
            if (!list.isEmpty()) startWorker()
        }

    }
}
