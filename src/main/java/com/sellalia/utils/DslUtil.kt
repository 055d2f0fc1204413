/*
 * Fills a TextView with a privacy consent sentence whose bracketed titles are colored links
 * without underline, because onClick is called with its default of false. Both methods go through
 * TextView.buildSpannableString. One links two titles to in-app pages through
 * PageUtils.openUrlPage, and the other links one title to the browser through
 * PageUtils.openUrlToBrowser.
 */
package com.sellalia.utils

import android.content.Context
import android.widget.TextView
import com.sellalia.R

object DslUtil {

    @JvmStatic
    fun privacySetSpanLZ(
        context: Context, textView: TextView, text: String, text1: String, text2: String,
        privacyTitle: String, privacyUrl: String, yhxyTitle: String, yhxyUrl: String
    ) {

        val resources = context.resources

        // Resolved once and shared by both linked titles.
        val color = resources.getColor(R.color.beak_text_blue)

        // Segments join in this order: text, privacy title, text1, agreement title, text2; only
        // the two titles get spans.
        textView.buildSpannableString {
            addText(text)
            addText("《隐私政策》") {
                setColor(color)
                onClick {
                    PageUtils.openUrlPage(context, privacyTitle, privacyUrl, false)
                }
            }
            addText(text1)
            addText("《用户协议》") {
                setColor(color)
                onClick {
                    PageUtils.openUrlPage(context, yhxyTitle, yhxyUrl, false)
                }
            }
            addText(text2)
        }
    }

    @JvmStatic
    fun privacySetSpanPA(
        context: Context, textView: TextView, text: String, text1: String,
        privacyTitle: String, privacyUrl: String
    ) {

        textView.buildSpannableString {
            addText(text)
            addText("《示例隐私政策协议》") {
                setColor(context.resources.getColor(R.color.beak_text_blue))
                onClick {
                    PageUtils.openUrlToBrowser(context, privacyUrl)
                }
            }
            addText(text1)
        }
    }

}
