/*
 * Session lifecycle callbacks, both optional: the session is ready, or its start timed out.
 */
package com.evrovan.scannersdk.core.basic.interfaces

interface SessionListener {
    /**
     * 会话准备好使用
     * @param session 会话
     */
    fun onSessionReady(session: IConnectSession){}
    fun onSessionStartTimeOut(session: IConnectSession){}
}
