/*
 * Base RecyclerView adapter that loads its items on the executor, applies them on the handler, and
 * can show an empty view. Attaching to a KTViewRecycler looks up emptyViewId in the recycler's
 * parent. It then starts a load if no items are set, or otherwise just notifies.
 */
package app.ui.list.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle.AppContext
import com.quamevel.kutogroup.view.list.KTViewRecycler

abstract class BaseRecyclerAdapter<T : RecyclerView.ViewHolder?, B> : RecyclerView.Adapter<T>() {
    @Volatile
    var loading: Boolean = false
    var recycler: KTViewRecycler? = null

    @JvmField var items: ArrayList<B>? = null
    var emptyView: View? = null
        private set
    var emptyViewId: Int = 0

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Attaching this adapter to any other RecyclerView type throws ClassCastException.
        this.recycler = recyclerView as KTViewRecycler
        // Only ids above 0 are looked up.
        if (emptyViewId > 0) {
            emptyView = (recycler!!.parent as View).findViewById(emptyViewId)
        }
        this.refresh(items == null)
    }

    open fun refresh(reload: Boolean) {
        if (reload) {
            if (loading) {
                return
            }
            loading = true
            AppContext.getExecutor().execute(Runnable {
                val list = createLoader().invoke()
                AppContext.getHandler().post(Runnable {
                    // If loading was cleared before this post runs, the loaded list is dropped.
                    if (loading) {
                        this.loading = false
                        items = list
                        this.refresh(false)
                        this.loading = false
                    }
                })
            })
        } else {
            super.notifyDataSetChanged()
            // Example: with 0 items the empty view becomes VISIBLE and the recycler GONE. With 3
            // items it is the other way round. Nothing changes when no empty view was found.
            if (emptyView != null) {
                if (itemCount == 0) {
                    emptyView!!.visibility = View.VISIBLE
                    if (recycler != null) {
                        recycler!!.visibility = View.GONE
                    }
                } else {
                    emptyView!!.visibility = View.GONE
                    if (recycler != null) {
                        recycler!!.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    abstract fun createLoader(): () -> ArrayList<B>

    override fun getItemCount(): Int {
        if (items == null) return 0
        return items!!.size
    }
}
