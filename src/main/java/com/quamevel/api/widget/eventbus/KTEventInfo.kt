/*
 * Event payload carrying an integer code, an optional note and any attached object.
 */
package com.quamevel.api.widget.eventbus

import androidx.annotation.Keep

@Keep
data class KTEventInfo(
    var code: Int,        //标识码
    var msg: String?,    //备注，可null
    var obj: Any?         //待发送的对象，如要传多个对象，可封装成类
)
