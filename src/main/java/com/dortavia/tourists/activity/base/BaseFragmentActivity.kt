/*
 * Keeps a stack of fragments shown in one container and drives it from two LiveData streams of a
 * view model that the subclass creates. initView adds the bottom fragment from createMainFragment.
 * After that, each value on putLiveData shows a fragment for a type code, reusing one cached
 * instance per type, and each value on popLiveData removes the top fragment and shows the one
 * beneath. The stack and the type cache are shared by these handlers, and subclasses hook in
 * through the open callbacks and the type-to-fragment factory.
 */
package com.dortavia.tourists.activity.base

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.dortavia.tourists.R
import com.dortavia.tourists.vm.BaseFragmentActivityVM
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Stack

abstract class BaseFragmentActivity<T : BaseFragmentActivityVM> : BaseActivity() {
    // 负责管理主界面的fragment栈,栈底为createMainFragment创建的fragment
    private val fragmentStackMain: Stack<Fragment> by lazy { Stack<Fragment>() }

    // 由createActivityVM创建的ActivityVM,懒加载并缓存
    val activityVM: T by lazy { createActivityVM() }

    // 按类型缓存fragment,避免重复创建
    private val recyclerFragmentMap: LinkedHashMap<Int, Fragment> by lazy { LinkedHashMap() }

    override fun initView() {
        super.initView()
        initFragment()
    }

    private fun initFragment() {
        // If createMainFragment returns null, nothing is pushed and the stack starts empty, so the
        // first pushed fragment becomes the bottom that popToHomeFragment keeps.
        createMainFragment()?.let { fragment ->
            fragmentStackMain.push(fragment)
            supportFragmentManager.beginTransaction().apply {
                add(getFragmentContainerId(), fragment)
                commitAllowingStateLoss()
            }
        }
    }

    override fun initObserver() {
        super.initObserver()
        activityVM.putLiveData.observe(this, object : Observer<Int> {
            override fun onChanged(type: Int) {
                // The push and pop handlers lock the same stack; onAddFragment runs after the lock
                // is released.
                synchronized(fragmentStackMain) {
                    pushFragment(type, fragmentStackMain)
                }
                onAddFragment(type)
            }
        })
        activityVM.popLiveData.observe(this, object : Observer<BaseFragmentActivityVM.PopType> {
            override fun onChanged(type: BaseFragmentActivityVM.PopType) {
                synchronized(fragmentStackMain) {
                    // A pop event on an empty stack is ignored.
                    if (fragmentStackMain.isEmpty()) return
                    val fragment = fragmentStackMain.pop()
                    // 查找被pop的fragment对应的类型
                    val fragmentType = recyclerFragmentMap.filterValues {
                        it == fragment
                    }.keys.firstOrNull()
                    val backFragment = if (fragmentStackMain.isNotEmpty()) {
                        fragmentStackMain.peek()
                    } else null
                    popFragment(fragment, backFragment, isAnimateForFragment(fragmentType))
                    if (fragmentType != null) {
                        // Only MAIN_RELEASE drops the cached instance, so the next push of that
                        // type builds a new fragment; otherwise the removed instance is reused by
                        // a later push.
                        if (type == BaseFragmentActivityVM.PopType.MAIN_RELEASE) {
                            recyclerFragmentMap.remove(fragmentType)
                        }
                        onPopFragment(fragmentType)
                    }
                }
            }
        })
    }

    private fun pushFragment(type: Int, stack: Stack<Fragment>) {
        // A null from getMainFragmentByType is not cached, and the push does nothing.
        val fragment = recyclerFragmentMap[type] ?: getMainFragmentByType(type)?.let {
            recyclerFragmentMap[type] = it
            it
        }
        if (fragment != null) {
            // The fragment to hide is the current top, read before the new fragment is pushed.
            val hideFragment = if (needHideBackFragment(type)) {
                if (stack.isNotEmpty()) {
                    stack.peek()
                } else null
            } else {
                null
            }
            addFragment(hideFragment, fragment, isAnimateForFragment(type))
            // Pushing a fragment already in the stack swaps it with the top rather than shifting
            // the others: [A,B,C] pushing A gives [C,B,A].
            if (!stack.contains(fragment)) {
                stack.push(fragment)
            } else {
                val index = stack.indexOf(fragment)
                if (index >= 0) {
                    Collections.swap(stack, index, stack.size - 1)
                }
            }
        }
    }

    protected open fun onAddFragment(type: Int) {
    }

    /**
     * popFragment时调用
     */
    protected open fun onPopFragment(type: Int) {
    }

    /**
     * The animation order is the reverse of addFragment's, so a pop slides the opposite way.
     */
    private fun popFragment(pop: Fragment, peek: Fragment?, animateForFragment: Boolean) {
        supportFragmentManager.beginTransaction().run {
            if (animateForFragment) {
                setCustomAnimations(
                    R.anim.slide_bottom_in,
                    R.anim.slide_top_out,
                    R.anim.slide_top_in,
                    R.anim.slide_bottom_out
                )
            }
            remove(pop)
            if (peek != null) {
                show(peek)
            }
            commitAllowingStateLoss()
        }
    }

    /**
     * pop掉栈底之上的所有fragment,只保留并显示栈底的fragment
     */
    protected fun popToHomeFragment() {
        if (fragmentStackMain.size <= 1) return
        // All removals share one transaction, so intermediate fragments are never shown. The cache
        // is left alone and onPopFragment is not called, so later pushes reuse these instances.
        val transaction = supportFragmentManager.beginTransaction()
        while (fragmentStackMain.size > 1) {
            transaction.remove(fragmentStackMain.pop())
        }
        transaction.show(fragmentStackMain.peek())
        transaction.commitAllowingStateLoss()
    }

    private fun addFragment(
        hideFragment: Fragment?, newFragment: Fragment, animateForFragment: Boolean
    ) {
        supportFragmentManager.beginTransaction().run {
            if (animateForFragment) {
                setCustomAnimations(
                    R.anim.slide_top_in,
                    R.anim.slide_bottom_out,
                    R.anim.slide_bottom_in,
                    R.anim.slide_top_out
                )
            }
            if (hideFragment != null) {
                hide(hideFragment)
            }
            // A cached fragment that is still added, for example hidden by a later push, is shown
            // rather than added again.
            if (newFragment.isAdded) {
                show(newFragment)
            } else {
                add(getFragmentContainerId(), newFragment)
            }
            commitAllowingStateLoss()
        }
    }

    /**
     * @return 目标fragment类型加入fragmentStack的同时，是否需要覆盖遮住底部的fragment
     */
    protected open fun needHideBackFragment(type: Int): Boolean {
        return true
    }

    abstract fun getFragmentContainerId(): Int

    /**
     * 屏幕最底下的界面
     */
    abstract fun createMainFragment(): BaseFragment?

    /**
     * 根据类型获取要push的fragment
     */
    protected open fun getMainFragmentByType(type: Int): Fragment? {
        return null
    }

    /**
     * type is null when a popped fragment was not found in the cache.
     */
    protected open fun isAnimateForFragment(type: Int?): Boolean {
        return true
    }

    /**
     * 顶部的fragment
     * @return 无则返回null
     */
    protected fun getPeekFragment(): Fragment? {
        return if (fragmentStackMain.isNotEmpty()) {
            fragmentStackMain.peek()
        } else {
            null
        }
    }

    /**
     * 创建ActivityVM
     */
    abstract fun createActivityVM(): T
}
