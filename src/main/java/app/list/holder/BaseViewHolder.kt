/*
 * A holder for adapter-backed views that finds its own data. It gets its parent's adapter through
 * reflection, then reads that adapter's items at the position stored by getView.
 */
package app.list.holder

import android.view.View
import android.view.ViewGroup
import app.ui.list.adapter.BaseDataAdapter

open class BaseViewHolder(val itemView:View) {
    var position:Int = -1
    //提供parent
    var parent:ViewGroup?=null
        set(value) {
            field=value
        }

    fun getItem():Any?{
        var item: Any? =null
        var adapter = findAdapter()
        if(adapter!=null){
            if(adapter.items!=null &&position<adapter.items!!.size)
                item=adapter.items!!.get(position)
        }
        return item
    }

    /**
     * Calls a public getAdapter on the parent by reflection. Any exception, such as a missing
     * method, a null parent result or a failed cast, leaves the result null.
     */
    fun findAdapter():BaseDataAdapter<*,*>?{
        var adapter: BaseDataAdapter<*,*>? =null;
        try {
            var method = parent?.javaClass?.getMethod("getAdapter")
            adapter = method?.invoke(parent) as BaseDataAdapter<*, *>
        }catch (e:Exception){
        }
        return adapter
    }
}
