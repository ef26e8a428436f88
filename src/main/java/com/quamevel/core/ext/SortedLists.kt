package com.quamevel.core.ext

import androidx.recyclerview.widget.SortedList

/** The items of the sorted list, in order, as a new list. */
fun <T> SortedList<T>.toList(): List<T> = (0 until size()).map { get(it) }
