/*
 * Robolectric tests for DaldeVelActivity, each built through open with an optional language extra.
 * A recursive walk of the window's views finds exactly one view by text or content description,
 * and opens checks that clicking it starts a view intent for a given URI. The tests cover which
 * language's texts appear, link intents, the toast when nothing can handle a link, and finishing
 * on back.
 */
package com.daldevel.colorreference.preview

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SupportPageTest {
    /**
     * setup drives the activity through create, start and resume; a null language adds no extra.
     */
    private fun open(language: String?): Activity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), DaldeVelActivity::class.java)
        language?.let { intent.putExtra("ail_language", it) }
        return Robolectric.buildActivity(DaldeVelActivity::class.java, intent).setup().get()
    }

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    /**
     * single fails on zero or several matches, so every find is also an assertion.
     */
    private fun Activity.find(text: String) = views(window.decorView).single { (it as? TextView)?.text == text || it.contentDescription == text }

    private fun Activity.opens(label: String, url: String) {
        find(label).performClick()
        val started = shadowOf(this).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action); assertEquals(url, started.dataString)
    }

    /**
     * The device is Japanese while the extra asks for Korean, so the Korean texts must win.
     */
    @Test @Config(qualifiers = "ja")
    fun extraOrDeviceLanguagePicksTextsLinksOpenAndBackFinishes() {
        val page = open("ko")
        page.find("Brightfield Color Studio · 1.0")
        page.opens("공식 사이트 열기 ↗", "https://brightfield.example")
        page.opens("이메일 문의 ↗", "mailto:hello@brightfield.example")
        page.opens("PayPal 서버 운영비 후원 QR 코드", "https://www.paypal.com/ncp/payment/YOUR_PAYMENT_LINK_ID")
        page.opens("PayPal로 후원하기 ↗", "https://www.paypal.com/ncp/payment/YOUR_PAYMENT_LINK_ID")
        page.opens("후원 안내 페이지 ↗", "https://brightfield.example/support/")
        // From here Robolectric starts only intents some activity resolves, so a link click starts
        // nothing and shows the toast.
        shadowOf(page.application).checkActivities(true) // no app handles the links now
        page.find("이메일 문의 ↗").performClick()
        assertNull(shadowOf(page).nextStartedActivity)
        assertEquals("링크를 열 수 있는 앱이 없습니다.", ShadowToast.getTextOfLatestToast())
        page.find("← 돌아가기").performClick()
        assertTrue(page.isFinishing)
        // A missing or an empty extra both fall back to the device language.
        for (device in listOf(open(null), open(""))) device.find("すべてのツールを、誰にでも無料で。")
    }

    @Test fun languageTagsPickTheirTexts() {
        val traditional = "所有工具，人人免費。"; val simplified = "所有工具，人人免费。"; val english = "Every Tool. Free for Everyone."
        // JA matches despite its case, zh-Hant, zh-TW and zh-HK get traditional text, bare zh
        // simplified, and it gets English.
        mapOf("ko-KR" to "모든 도구를. 누구에게나 무료로.", "JA" to "すべてのツールを、誰にでも無料で。",
            "zh-TW" to traditional, "zh-Hant" to traditional, "zh-HK" to traditional, "zh-CN" to simplified, "zh" to simplified,
            "es-MX" to "Todas las herramientas, gratis para todos.", "pt-BR" to "Todas as ferramentas, grátis para todos.",
            "fr-CA" to "Tous les outils, gratuits pour tous.", "de" to "Alle Werkzeuge. Für alle kostenlos.",
            "id" to "Semua alat. Gratis untuk semua.", "it" to english, "en-GB" to english,
        ).forEach { (tag, headline) -> open(tag).find(headline) }
    }
}
