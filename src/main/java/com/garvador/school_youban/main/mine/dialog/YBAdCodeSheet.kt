package com.garvador.school_youban.main.mine.dialog

import androidx.appcompat.app.AppCompatActivity

// SKELETON: to be written by its issue.
class YBAdCodeSheet(activity: AppCompatActivity) {
    class Region(val name: String?)
    fun setComplete(block: (Region, Region, Region) -> Unit) {}
    fun show() {}
}
