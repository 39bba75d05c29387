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

public fun appendExceptionLabel(recyclerView: RecyclerView, builder: StringBuilder) = builder.append(recyclerView.exceptionLabel()).toString()

public fun logBuilder(builder: StringBuilder, value: Boolean, tag: String) {
    // Mutates the caller's builder; "true" or "false" stays appended afterwards.
    builder.append(value)
    Logger.d(tag, builder.toString())
}

public fun logFragment(message: String, fragment: Fragment, tag: String) {
    Log.v(tag, message + fragment)
}

// The two Int parameters mark the finally block of the inlined caller.
public fun cancelChannel(start: Int, channel: ReceiveChannel<*>, cause: Throwable, finish: Int) {
    channel.cancel(cause)
}

public fun transformChar(text: CharSequence, index: Int, transform: (Char) -> Any?): Any? = transform(text[index])

/**
 * The resource default is read even when the key is stored, so a bad id throws either way.
 */
public fun Context.getBooleanPreference(id: Int, preferences: SharedPreferences, key: String) = preferences.getBoolean(key, this.resources.getBoolean(id))

/**
 * Replaces any value under key; the returned list is the stored one, so adding to it shows in the
 * map.
 */
public fun putNewListInMap(map: MutableMap<Any?, Any?>, key: Any?) = ArrayList<Any?>().also { map.put(key, it) }

public fun putNewListInLinkedMap(map: LinkedHashMap<Any?, Any?>, key: Any?) = ArrayList<Any?>().also { map.put(key, it) }

public fun concatIntAndString(start: String, middle: Int, end: String) = start + middle + end

public fun concatInt(start: String, end: Int) = start + end

/**
 * Names the view, its adapter, layout manager and context, for exception messages.
 */
fun RecyclerView.exceptionLabel() = " $this, adapter:$adapter, layout:$layoutManager, context:$context"
