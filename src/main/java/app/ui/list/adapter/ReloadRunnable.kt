/*
 * Runs on the handler with a newly loaded list. It installs the list, clears the hidden selected
 * row and the loading flag so refresh(true) can run again, and then notifies.
 */
package app.ui.list.adapter

import app.list.holder.BaseViewHolder

class ReloadRunnable<T : BaseViewHolder, B>(adapter: BaseDataAdapter<T, B>, list: ArrayList<B>) : Runnable {

    val adapter: BaseDataAdapter<T, B> = adapter
    val list: ArrayList<B> = list

    override fun run() {
        adapter.setItems(list)
        adapter.selectedPosition = -1
        adapter.isLoading = false
        adapter.refresh(false)
    }

}
