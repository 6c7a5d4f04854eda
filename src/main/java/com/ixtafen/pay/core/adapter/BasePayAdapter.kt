/*
 * Defines the contract of one payment method and finds the bundled ones by reflection. Each
 * adapter receives the shared OnPayListener at construction and reports through it. create
 * instantiates the known adapter classes in a fixed order and leaves out any that are absent from
 * the build, so the list can hold fewer than two adapters or none.
 */
package com.ixtafen.pay.core.adapter

import android.app.Activity
import androidx.annotation.DrawableRes
import com.ixtafen.pay.core.info.ProductInfo
import com.ixtafen.pay.core.listener.OnPayListener

/**
 * 一种支付方式。结果经[onPayListener]回调：成功state为1，失败为错误码。
 */
abstract class BasePayAdapter(protected val onPayListener: OnPayListener) {

    abstract fun onCreate(activity: Activity)

    abstract fun onDestroy(activity: Activity)

    abstract fun getTag(): String

    @DrawableRes
    abstract fun getIcon(): Int

    abstract fun getName(): String

    abstract fun pay(activity: Activity, productInfo: ProductInfo)

    /** 用户同意隐私政策后调用，需要时由支付方式覆写 */
    open fun onAgreePrivacy(activity: Activity) {}

    /** 查询未完成的订单，补单经onRePurchases回调，需要时由支付方式覆写 */
    open fun queryOrder() {}

    val tag: String @JvmName("tag") get() = getTag()
    val icon: Int @JvmName("icon") get() = getIcon()
    val name: String @JvmName("name") get() = getName()

    companion object {
        // 本SDK所带的支付方式，各包内同名的PayAdapter，按此顺序显示
        private val adapterClasses = arrayOf("com.ixtafen.pay.adapter.ali.PayAdapter", "com.ixtafen.pay.adapter.wechat.PayAdapter")

        @JvmStatic
        fun create(onPayListener: OnPayListener): List<BasePayAdapter> = adapterClasses.mapNotNull {
            try {
                // Each adapter class needs a public constructor that takes only an OnPayListener.
                // A missing or throwing constructor propagates out of create, since only
                // ClassNotFoundException is caught.
                Class.forName(it).getConstructor(OnPayListener::class.java).newInstance(onPayListener) as BasePayAdapter
            } catch (e: ClassNotFoundException) {
                null
            }
        }
    }
}
