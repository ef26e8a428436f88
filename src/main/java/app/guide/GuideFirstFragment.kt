/*
 * Shows one page of a guide flow, selected by the "index" argument. A negative index gives a
 * welcome page with a close button and a tap hint. An index below the tip count gives a tip text
 * with its icon. A larger index gives a closing warning with a finish button. Taps on the page go
 * to GuideClickListener, which reads index and the tap hint's visibility to open the next page,
 * while the close and finish controls end the activity.
 */
package app.guide

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.device.ResourceUtils
import app.ui.base.BaseFragment
import com.quamevel.vpn.R
import com.squareup.picasso.Picasso

class GuideFirstFragment : BaseFragment() {

    // -1 when no "index" argument is given: the welcome page is shown
    private val indexLazy = lazy {
        arguments?.getInt("index", -1) ?: -1
    }

    override fun getLayoutId(): Int = R.layout.dialog_guide_page

    override fun getPageName(): String = ("KTFragmentGuideFirst")

    override fun initViews(rootView: View) {
        rootView.setOnClickListener(
            GuideClickListener(
                GuideClickListener.ACTION_CLICK_INFO,
                this
            )
        )

        // On the welcome page the tap hint shows at once, so the first tap opens index 0, since
        // the listener asks for index + 1.
        if (index < 0) {
            requireView()
                .findViewById<ImageView>(R.id.iv_guide_close).visibility = View.VISIBLE

            requireView()
                .findViewById<ImageView>(R.id.iv_guide_click).visibility = View.VISIBLE

            requireView()
                .findViewById<TextView>(R.id.tv_guide_title).text = welcomeText

            requireView()
                .findViewById<ImageView>(R.id.iv_guide_close)
                .setOnClickListener(
                    GuideClickListener(
                        GuideClickListener.ACTION_CLOSE_GUIDE,
                        this
                    )
                )

        } else {
            requireView()
                .findViewById<ImageView>(R.id.iv_guide_close).visibility = View.GONE

            requireView()
                .findViewById<ImageView>(R.id.iv_guide_click).visibility = View.GONE

            // Past the last tip, for example index 7 after a tap on index 6, the warning page is
            // shown. Its tap hint stays GONE, so root taps no longer advance, and only the finish
            // button closes the guide.
            if (index >= guideTexts.size) {
                requireView()
                    .findViewById<TextView>(R.id.tv_guide_title).text = warningText

                requireView()
                    .findViewById<TextView>(R.id.tv_guide_finish).visibility = View.VISIBLE

                requireView()
                    .findViewById<TextView>(R.id.tv_guide_finish).setOnClickListener(
                        GuideClickListener(
                            GuideClickListener.ACTION_CLOSE_GUIDE,
                            this
                        )
                    )

            } else {
                requireView()
                    .findViewById<TextView>(R.id.tv_guide_title).text = guideTexts[index]

                requireView()
                    .findViewById<ImageView>(R.id.iv_guide_icon).visibility = View.VISIBLE

                val iconView = requireView().findViewById<ImageView>(R.id.iv_guide_icon)
                // guideIcons runs parallel to guideTexts and has the same length, so the bound
                // checked above also keeps this lookup in range.
                val resId = guideIcons[index]
                val resources = ResourceUtils.resources
                // android.resource://<package>/<type>/<entry> uri of the drawable
                val uri = Uri.parse(
                    "android.resource://" + resources.getResourcePackageName(resId) + "/" +
                            resources.getResourceTypeName(resId) + "/" +
                            resources.getResourceEntryName(resId)
                )
                Picasso.with(iconView.context).load(uri).fit().centerInside().into(iconView)

                // The tap hint appears three seconds later, which holds off advancing until then.
                // view is read null-safely because the fragment's view may already be gone when
                // the delayed action runs.
                rootView.postDelayed({
                    view?.findViewById<ImageView>(R.id.iv_guide_click)
                        ?.visibility = View.VISIBLE
                }, 3000L)
            }

        }

    }

    override fun onViewDestroyed() {
    }

    /**
     * Read from the arguments on first access and then cached for the lifetime of this fragment
     * instance.
     */
    val index: Int by indexLazy

    companion object {

        private var welcomeText = "欢迎使用星桥VPN\n如果您是第一次使用，请一定看完接下来的介绍"

        private var warningText =
            "我们并不能100%确保VPN一直稳定可用，偶尔也会有服务器因为各种各样的原因无法连接，请大家给与理解和支持，一般服务器无法连接后在2个工作日之内会恢复\n\n" +
                    "另外提醒，VPN仅用于学习、娱乐和社交行为，请勿用于违法犯罪等相关活动"

        /**
         * The length of this array sets how many tip pages come before the warning page.
         */
        private val guideTexts = arrayOf(
            "首页中的服务器，无需注册登录，点开即用，承诺永久免费，无流量限制，无时长限制",
            "各地的网络环境比较复杂，智能选择时服务器状态有一定延时，可能随机到不可用的服务器，因此此时要手动切换服务器，不要过分依赖智能选择",
            "带UDP标识的均有加速效果，高峰时期也能保持不卡顿但是部分地区不太稳定（运营商限制），如果您的VPN出现时断时续，请手动切换不带UDP的节点。\n" +
                    "备注：加速器列表中的所有服务器均为UDP协议",
            "带CDN标识的节点会通过境外骨干网络中转，防封效果明显，只是连接后10-20秒内会比较慢，需要等待一段时间，稳定后速度也是比较可观的，推荐使用",
            "选择服务器时建议在首页多待一段时间，等延时值稳定后更容易选择到合适的服务器",
            "VIP服务器的优势是人少，高峰时间拥堵的几率会大大降低，普通用户注册登录后能免费领取1天VIP，建议尝试使用效果后再行购买，以免出现不必要的纠纷和退款。",
            "为了防止用户滥用，免费用户在手机黑屏10分钟后将会自动关闭，付费用户可在应用设置中打开“熄屏后保持连接”的选项"
        )

        private val guideIcons = arrayOf(
            R.drawable.ic_guide_1,
            R.drawable.ic_guide_2,
            R.drawable.ic_guide_3,
            R.drawable.ic_guide_7,
            R.drawable.ic_guide_4,
            R.drawable.ic_guide_5,
            R.drawable.ic_guide_6
        )
    }

}
