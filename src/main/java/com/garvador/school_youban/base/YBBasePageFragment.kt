package com.garvador.school_youban.base

/**
 * A page of a FragmentPagerAdapter (BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT): initView() runs when
 * the view exists, initData() once, on the first onResume (when the page is first shown).
 */
abstract class YBBasePageFragment : YBBaseFragment() {
    private var dataLoaded = false

    override fun onViewReady() = initView()

    override fun onResume() {
        super.onResume()
        if (!dataLoaded) {
            dataLoaded = true
            initData()
        }
    }
}
