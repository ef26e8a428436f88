package com.quamevel.kutogroup.bean

import androidx.annotation.Keep

// App 列表
@Keep
data class KTGroupItem(
    val name: String,
    val desc: String,
    val pkgName: String,
    val banner: String,
)
