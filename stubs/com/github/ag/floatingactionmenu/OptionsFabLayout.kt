// Stand-in for the floating action menu library (not served here): a main button and one mini button per
// item of the menu named by the layout's options_menu attribute; c() opens them when closed, closes them when open.
package com.github.ag.floatingactionmenu

import android.content.Context
import android.util.AttributeSet
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupMenu

class OptionsFabLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    interface d {
        fun a(fabItem: MenuItem)
    }

    private val mainFab = Button(context)
    private val miniFabs = ArrayList<Button>()
    private var listener: d? = null
    private var open = false

    init {
        orientation = VERTICAL
        val menu = PopupMenu(context, this).menu
        val menuRes = (0 until attrs.attributeCount).firstOrNull { attrs.getAttributeName(it) == "options_menu" }
        if (menuRes != null) MenuInflater(context).inflate(attrs.getAttributeResourceValue(menuRes, 0), menu)
        for (index in 0 until menu.size()) {
            val item = menu.getItem(index)
            val miniFab = Button(context)
            miniFab.text = item.title
            miniFab.visibility = View.GONE
            miniFab.setOnClickListener { listener?.a(item) }
            miniFabs.add(miniFab)
            addView(miniFab)
        }
        mainFab.text = "Options"
        addView(mainFab)
    }

    fun setMainFabOnClickListener(listener: View.OnClickListener) = mainFab.setOnClickListener(listener)

    fun setMiniFabSelectedListener(listener: d) {
        this.listener = listener
    }

    fun c() {
        open = !open
        miniFabs.forEach { it.visibility = if (open) View.VISIBLE else View.GONE }
    }
}
