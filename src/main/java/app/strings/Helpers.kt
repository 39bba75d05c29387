package app.strings

import android.content.Context
import android.content.SharedPreferences
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.util.Log
import com.renmemex.utils.Logger
import kotlinx.coroutines.channels.ReceiveChannel

public fun concatStrings(start: String, end: String) = start + end

/**
 * A null end becomes the text "null".
 */
public fun concatObject(start: String, end: Any?) = start + end

public fun concatThreeStrings(start: String, middle: String, end: String) = start + middle + end

public fun concatWithFragment(start: String, fragment: Fragment, end: String) = start + fragment + end

public fun newBuilder(start: String) = StringBuilder().append(start)

public fun buildIntString(start: String, middle: Int, end: String) = StringBuilder().append(start).append(middle).append(end)

public fun appendExceptionLabel(`object`: RecyclerView, builder: StringBuilder) = builder.append(`object`.exceptionLabel()).toString()

public fun logBuilder(start: StringBuilder, middle: Boolean, end: String) {
    // Mutates the caller's builder; "true" or "false" stays appended afterwards.
    start.append(middle)
    Logger.d(end, start.toString())
}

public fun logFragment(start: String, middle: Fragment, end: String) {
    Log.v(end, start + middle)
}

// The two Int parameters mark the finally block of the inlined caller.
public fun cancelChannel(start: Int, middle: ReceiveChannel<*>, end: Throwable, finish: Int) {
    middle.cancel(end)
}

public fun transformChar(start: CharSequence, middle: Int, end: (Char) -> Any?): Any? = end(start[middle])

/**
 * The resource default is read even when the key is stored, so a bad id throws either way.
 */
public fun Context.getBooleanPreference(id: Int, start: SharedPreferences, end: String) = start.getBoolean(end, this.resources.getBoolean(id))

/**
 * Replaces any value under end; the returned list is the stored one, so adding to it shows in the
 * map.
 */
public fun putNewListInMap(start: MutableMap<Any?, Any?>, end: Any?) = ArrayList<Any?>().also { start.put(end, it) }

public fun putNewListInLinkedMap(start: LinkedHashMap<Any?, Any?>, end: Any?) = ArrayList<Any?>().also { start.put(end, it) }

public fun concatIntAndString(start: String, middle: Int, end: String) = start + middle + end

public fun concatInt(start: String, end: Int) = start + end

/**
 * Names the view, its adapter, layout manager and context, for exception messages.
 */
fun RecyclerView.exceptionLabel() = " $this, adapter:$adapter, layout:$layoutManager, context:$context"
