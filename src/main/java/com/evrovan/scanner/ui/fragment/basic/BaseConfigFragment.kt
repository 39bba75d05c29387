/*
 * Base class for configuration screens. A subclass supplies layoutId, and onCreateView inflates it
 * with match-parent params. It then runs InjectUtility on the root view and calls the
 * onLayoutInflated hook, in that order. The host activity must implement
 * OnFragmentInteractionListener, which subclasses use to switch screens by name. The listener is
 * cleared on detach.
 */
package com.evrovan.scanner.ui.fragment.basic

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrovan.scanner.support.inject.InjectUtility

abstract class BaseConfigFragment : Fragment() {
    var mListener: OnFragmentInteractionListener? = null
    open fun findViewById(viewId: Int): View? {
        // Returns null before inflation or when the id is absent.
        return rootView?.findViewById(viewId)
    }

    /**
     * Stays null until onCreateView inflates a layout, and is never set when layoutId is zero or
     * negative.
     */
    internal var rootView: ViewGroup? = null
    lateinit var mActivity: Activity

    /**
     * Both parameters are unused. Injection runs on this fragment with rootView before
     * onLayoutInflated, so the hook runs after it.
     */
    internal fun _layoutInit(inflater: LayoutInflater, savedInstanceSate: Bundle?) {
        InjectUtility.initInjectedView(this, rootView)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            // If context is null, the !! throws a NullPointerException instead of this message.
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    open fun onLayoutInflated(inflater: LayoutInflater, bundle: Bundle?) {
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mActivity = getActivity()
        // For a layoutId of 0 or below, the superclass view is returned and onLayoutInflated is
        // never called.
        if (layoutId > 0) {
            // Inflated with a null parent, so the XML root's layout params are dropped; the next
            // line sets match-parent explicitly.
            rootView = inflater!!.inflate(layoutId, null) as ViewGroup
            rootView!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            _layoutInit(inflater, savedInstanceState)
            onLayoutInflated(inflater, savedInstanceState)
            return rootView
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, any mListener!! call in a subclass throws a NullPointerException.
        mListener = null
    }

    abstract val layoutId: Int

    interface OnFragmentInteractionListener {
        fun onSwitchConfigFragment(fragmentName: String)
    }
}
