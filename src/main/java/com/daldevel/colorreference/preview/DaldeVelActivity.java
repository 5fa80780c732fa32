/*
 * Builds an about-and-support screen entirely in code. onCreate picks a language tag and words
 * turns it into a twelve-entry string table stored in copy. The helper methods then append styled
 * text, images and link buttons to one vertical LinearLayout inside a ScrollView. Buttons and the
 * QR image pass their address to open, which starts a view intent and shows a toast when nothing
 * can handle it. The copy array and the content layout are shared state, and onCreate assigns both
 * before any helper that reads them runs.
 */
package com.daldevel.colorreference.preview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public final class DaldeVelActivity extends Activity {
  /**
   * Vertical column that every added view goes into. link appends to it, so onCreate must assign
   * it before link is called.
   */
  private LinearLayout content;
  /**
   * Localized strings indexed by position: 0 back, 1 title, 2 intro, 3 and 4 link labels, 5 and 6
   * support heading and text, 7 the no-app message, 8 the QR description, 9 and 10 more link
   * labels, 11 the closing note. Every array returned by words has these twelve entries in this
   * order.
   */
  private String[] copy;
  /**
   * Shared palette: ink for headings and the back button text, muted for secondary text, orange
   * for link button backgrounds.
   */
  private final int ink = Color.rgb(20, 32, 52);
  private final int muted = Color.rgb(92, 107, 125);
  private final int orange = Color.rgb(255, 79, 15);

  /**
   * Converts density-independent pixels to whole pixels by scaling with the display density and
   * rounding. For example, at density 2.75, dp(7) is 19.25, which rounds to 19.
   */
  private int dp(float value) {
    return Math.round(value * getResources().getDisplayMetrics().density);
  }

  /**
   * Creates a text view without adding it; callers add it to content. setTextSize treats the size
   * as scaled pixels. The 4 dp of extra line spacing and 7 dp top and bottom padding give each
   * block its own vertical gap.
   */
  private TextView text(String value, int size, int color, boolean bold) {
    TextView view = new TextView(this);
    view.setText(value);
    view.setTextSize(size);
    view.setTextColor(color);
    view.setLineSpacing(dp(4), 1f);
    // Passing a null typeface with BOLD applies bold to the default font family.
    if (bold) view.setTypeface(null, Typeface.BOLD);
    view.setPadding(0, dp(7), 0, dp(7));
    return view;
  }

  /**
   * Returns a new filled shape on each call, so each view gets its own drawable. The radius is
   * given in dp and converted here.
   */
  private GradientDrawable background(int color, int radius) {
    GradientDrawable shape = new GradientDrawable();
    shape.setColor(color);
    shape.setCornerRadius(dp(radius));
    return shape;
  }

  /**
   * Appends a full-width orange button to content and binds its click to open with the given
   * address. Buttons appear on screen in the order onCreate calls this.
   */
  private void link(String label, String url) {
    Button button = new Button(this);
    button.setText(label);
    button.setAllCaps(false);
    button.setTextColor(Color.WHITE);
    button.setTextSize(15);
    button.setMinHeight(dp(52));
    button.setBackground(background(orange, 14));
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, dp(54));
    params.setMargins(0, dp(8), 0, dp(5));
    content.addView(button, params);
    // The lambda captures the address, so each button opens the address it was created with.
    button.setOnClickListener(v -> open(url));
  }

  /**
   * Hands the address to whatever app claims ACTION_VIEW for it: web addresses go to a browser,
   * the mailto address to a mail app.
   */
  private void open(String url) {
    try {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (ActivityNotFoundException error) {
      Toast.makeText(this, copy[7], Toast.LENGTH_LONG).show();
    }
  }

  @Override public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // A language passed in the launching intent under ail_language takes priority. A missing or
    // empty value falls back to the first locale of the current configuration, given as a BCP 47
    // tag such as en-US.
    String language = getIntent().getStringExtra("ail_language");
    if (language == null || language.isEmpty()) language = getResources()
        .getConfiguration().getLocales().get(0).toLanguageTag();
    // copy must be filled before any view is built, because the back button, texts, link labels
    // and the toast in open all index into it.
    copy = words(language);
    // Bars use the same light color as the scroll background. The light flags switch system icons
    // to a dark tint so they stay visible on that background.
    getWindow().setStatusBarColor(Color.rgb(248, 250, 252));
    getWindow().setNavigationBarColor(Color.rgb(248, 250, 252));
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    ScrollView scroll = new ScrollView(this);
    scroll.setBackgroundColor(Color.rgb(248, 250, 252));
    // Stretches the content column to at least the viewport height when it is shorter than the
    // screen.
    scroll.setFillViewport(true);
    content = new LinearLayout(this);
    content.setOrientation(LinearLayout.VERTICAL);
    content.setPadding(dp(24), dp(18), dp(24), dp(32));
    scroll.addView(content);
    setContentView(scroll);
    // Keeps scrolling content from drawing into the padded inset area set by the listener below.
    scroll.setClipToPadding(true);
    // Pads the scroll view by the top and bottom system bar insets each time insets are applied,
    // so the first and last rows are not hidden under the status or navigation bar. Returning the
    // insets unchanged lets them continue to child views.
    scroll.setOnApplyWindowInsetsListener((view, insets) -> {
      scroll.setPadding(0, insets.getSystemWindowInsetTop(),
          0, insets.getSystemWindowInsetBottom());
      return insets;
    });
    // Asks the system to dispatch insets again, so the listener just attached runs without waiting
    // for the next layout change.
    scroll.requestApplyInsets();

    Button back = new Button(this);
    back.setAllCaps(false);
    back.setText(copy[0]);
    back.setTextColor(ink);
    back.setBackground(background(Color.WHITE, 12));
    content.addView(back, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
    // Closes this activity and returns to the screen that started it.
    back.setOnClickListener(v -> finish());

    ImageView brand = new ImageView(this);
    brand.setImageResource(R.drawable.ail_brand_mark);
    brand.setContentDescription("BRIGHTFIELD LABS");
    brand.setScaleType(ImageView.ScaleType.FIT_START);
    LinearLayout.LayoutParams brandParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, dp(88));
    brandParams.setMargins(0, dp(28), 0, dp(16));
    content.addView(brand, brandParams);

    content.addView(text("BRIGHTFIELD LABS", 27, ink, true));
    content.addView(text(copy[1], 20, ink, true));
    content.addView(text(copy[2], 15, muted, false));
    // If the package lookup throws, version stays empty and the label ends right after the
    // separator.
    String version = "";
    try {
      version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (Exception ignored) {}
    content.addView(text("Brightfield Color Studio · " + version, 12, muted, false));

    link(copy[3], "https://brightfield.example");
    link(copy[4], "mailto:hello@brightfield.example");
    content.addView(text("hello@brightfield.example", 13, muted, false));

    content.addView(text(copy[5], 21, ink, true));
    content.addView(text(copy[6], 15, muted, false));
    ImageView qr = new ImageView(this);
    qr.setImageResource(R.drawable.ail_paypal_qr);
    qr.setContentDescription(copy[8]);
    // FIT_CENTER with adjustViewBounds keeps the QR image's aspect ratio inside the 290 dp tall
    // box. The white background fills any space left around it.
    qr.setScaleType(ImageView.ScaleType.FIT_CENTER);
    qr.setAdjustViewBounds(true);
    qr.setBackgroundColor(Color.WHITE);
    LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, dp(290));
    qrParams.setMargins(0, dp(12), 0, dp(12));
    content.addView(qr, qrParams);
    // Tapping the QR image opens the same payment address as the button added just below it.
    qr.setOnClickListener(v -> open("https://www.paypal.com/ncp/payment/YOUR_PAYMENT_LINK_ID"));
    link(copy[9], "https://www.paypal.com/ncp/payment/YOUR_PAYMENT_LINK_ID");
    link(copy[10], "https://brightfield.example/support/");
    // The closing note is added last, so it sits at the bottom of the scrolling column.
    content.addView(text(copy[11], 12, muted, false));
  }

  private String[] words(String language) {
    // Lower-cases with Locale.ROOT so matching does not depend on the device locale's case rules.
    // Each check is a prefix test, so ko-KR or de-AT match by their leading language code.
    language = language.toLowerCase(Locale.ROOT);
    if (language.startsWith("ko")) return new String[] {
        "← 돌아가기",
        "모든 도구를. 누구에게나 무료로.",
        "대한민국의 독립 개발자가 만드는 실용적인 도구입니다. "
            + "광고 없이, 가입 없이, 유료 잠금 없이. 후원 여부와 관계없이 모든 기능은 무료입니다.",
        "공식 사이트 열기 ↗",
        "이메일 문의 ↗",
        "자발적인 후원",
        "서버 운영, 유지보수와 다음 도구 개발을 응원할 수 있습니다. "
            + "후원으로 전용 기능이나 우선 대우가 제공되지는 않습니다.",
        "링크를 열 수 있는 앱이 없습니다.",
        "PayPal 서버 운영비 후원 QR 코드",
        "PayPal로 후원하기 ↗",
        "후원 안내 페이지 ↗",
        "QR은 기기에 포함되어 오프라인에서도 표시됩니다. "
            + "링크는 외부 앱에서 열리며 인터넷이 필요합니다. 결제 금액과 조건은 PayPal에서 직접 확인하세요." };
    if (language.startsWith("ja")) return new String[] {
        "← 戻る",
        "すべてのツールを、誰にでも無料で。",
        "韓国の個人開発者が作る実用的なツールです。広告・アカウント・有料機能ロックなし。"
            + "支援の有無にかかわらず全機能は無料です。",
        "公式サイト ↗",
        "メールで問い合わせ ↗",
        "任意の支援",
        "サーバー運用、保守、次のツール開発を応援できます。"
            + "支援者専用の機能や優先対応はありません。",
        "リンクを開けるアプリがありません。",
        "PayPal 支援 QR コード",
        "PayPalで支援 ↗",
        "支援のご案内 ↗",
        "QRは端末内に保存されています。リンクは外部アプリで開き、通信が必要です。"
            + "金額と条件はPayPalでご確認ください。" };
    if (language.startsWith("zh")) {
      // Traditional Chinese for Taiwan, Hong Kong and Hant tags
      if (language.contains("tw") || language.contains("hant") || language.contains("hk")) {
        // Matching uses contains on the whole lower-cased tag. For example, zh-Hant-TW becomes
        // zh-hant-tw and matches on hant.
        return new String[] {
            "← 返回",
            "所有工具，人人免費。",
            "由韓國獨立開發者打造的實用工具。無廣告、免註冊、無付費功能鎖。無論是否支持，所有功能均免費。",
            "官方網站 ↗",
            "電子郵件聯絡 ↗",
            "自願支持",
            "支持伺服器運作、維護與新工具開發。不提供支持者專屬功能或優先待遇。",
            "沒有可開啟連結的應用程式。",
            "PayPal 支持 QR 碼",
            "透過 PayPal 支持 ↗",
            "支持說明 ↗",
            "QR 碼保存在裝置中。連結透過外部應用程式開啟並需要網路。請在 PayPal 確認金額與條件。" };
      }
      // Any other Chinese tag, such as zh-cn or zh-hans-cn, gets this Simplified set.
      return new String[] {
          "← 返回",
          "所有工具，人人免费。",
          "由韩国独立开发者打造的实用工具。无广告、免注册、无付费功能锁。无论是否支持，所有功能均免费。",
          "官方网站 ↗",
          "电子邮件联系 ↗",
          "自愿支持",
          "支持服务器运行、维护与新工具开发。不提供支持者专属功能或优先待遇。",
          "没有可打开链接的应用。",
          "PayPal 支持二维码",
          "通过 PayPal 支持 ↗",
          "支持说明 ↗",
          "二维码保存在设备中。链接通过外部应用打开并需要网络。请在 PayPal 确认金额与条件。" };
    }
    if (language.startsWith("es")) return new String[] {
        "← Volver",
        "Todas las herramientas, gratis para todos.",
        "Herramientas prácticas de un desarrollador independiente de Corea del Sur. "
            + "Sin anuncios, cuentas ni funciones de pago. Todas las funciones son gratis, con o sin aportación.",
        "Sitio oficial ↗",
        "Contacto por correo ↗",
        "Apoyo voluntario",
        "Ayuda con servidores, mantenimiento y nuevas herramientas. "
            + "No ofrece funciones exclusivas ni trato preferente.",
        "No hay una aplicación para abrir el enlace.",
        "Código QR de apoyo por PayPal",
        "Apoyar con PayPal ↗",
        "Información sobre apoyo ↗",
        "El QR se incluye en el dispositivo. Los enlaces se abren en otra aplicación "
            + "y requieren internet. Revisa el importe y las condiciones en PayPal." };
    if (language.startsWith("pt")) return new String[] {
        "← Voltar",
        "Todas as ferramentas, grátis para todos.",
        "Ferramentas práticas de um desenvolvedor independente da Coreia do Sul. "
            + "Sem anúncios, contas ou funções pagas. Todas as funções são grátis, com ou sem apoio.",
        "Site oficial ↗",
        "Contato por e-mail ↗",
        "Apoio voluntário",
        "Ajude com servidores, manutenção e novas ferramentas. "
            + "Não há funções exclusivas nem atendimento prioritário.",
        "Nenhum aplicativo pode abrir o link.",
        "QR de apoio pelo PayPal",
        "Apoiar pelo PayPal ↗",
        "Informações de apoio ↗",
        "O QR está incluído no dispositivo. Links abrem em outro aplicativo e precisam de internet. "
            + "Confira o valor e as condições no PayPal." };
    if (language.startsWith("fr")) return new String[] {
        "← Retour",
        "Tous les outils, gratuits pour tous.",
        "Des outils pratiques créés par un développeur indépendant en Corée du Sud. "
            + "Sans publicité, compte ni fonctions payantes. Toutes les fonctions restent gratuites, avec ou sans soutien.",
        "Site officiel ↗",
        "Contact par e-mail ↗",
        "Soutien volontaire",
        "Soutenez les serveurs, la maintenance et les prochains outils. "
            + "Aucun avantage exclusif ni traitement prioritaire.",
        "Aucune application ne peut ouvrir ce lien.",
        "QR de soutien PayPal",
        "Soutenir via PayPal ↗",
        "Informations de soutien ↗",
        "Le QR est inclus sur l’appareil. Les liens s’ouvrent dans une application externe avec internet. "
            + "Vérifiez le montant et les conditions sur PayPal." };
    if (language.startsWith("de")) return new String[] {
        "← Zurück",
        "Alle Werkzeuge. Für alle kostenlos.",
        "Praktische Werkzeuge eines unabhängigen Entwicklers aus Südkorea. "
            + "Ohne Werbung, Konto oder Bezahlschranken. Alle Funktionen bleiben mit oder ohne Unterstützung kostenlos.",
        "Offizielle Website ↗",
        "Kontakt per E-Mail ↗",
        "Freiwillige Unterstützung",
        "Unterstütze Server, Wartung und neue Werkzeuge. "
            + "Keine exklusiven Funktionen oder bevorzugte Behandlung.",
        "Keine App kann diesen Link öffnen.",
        "PayPal-Unterstützungs-QR",
        "Mit PayPal unterstützen ↗",
        "Informationen zur Unterstützung ↗",
        "Der QR ist auf dem Gerät enthalten. Links öffnen extern und benötigen Internet. "
            + "Betrag und Bedingungen bitte bei PayPal prüfen." };
    if (language.startsWith("id")) return new String[] {
        "← Kembali",
        "Semua alat. Gratis untuk semua.",
        "Alat praktis dari pengembang independen di Korea Selatan. "
            + "Tanpa iklan, akun, atau fitur berbayar. Semua fitur tetap gratis, dengan atau tanpa dukungan.",
        "Situs resmi ↗",
        "Hubungi lewat email ↗",
        "Dukungan sukarela",
        "Bantu biaya server, pemeliharaan, dan alat berikutnya. "
            + "Tidak ada fitur eksklusif atau layanan prioritas.",
        "Tidak ada aplikasi untuk membuka tautan.",
        "QR dukungan PayPal",
        "Dukung melalui PayPal ↗",
        "Informasi dukungan ↗",
        "QR tersimpan di perangkat. Tautan dibuka di aplikasi lain dan memerlukan internet. "
            + "Periksa jumlah dan ketentuan di PayPal." };
    // Any tag not matched above, including en-US or an unsupported language, gets this English
    // set.
    return new String[] {
        "← Back",
        "Every Tool. Free for Everyone.",
        "Practical tools by an independent developer in South Korea. "
            + "No Ads. No Accounts. No Paywalls. All features remain free, with or without support.",
        "Visit the official website ↗",
        "Contact by email ↗",
        "Entirely optional support",
        "Help with server costs, maintenance and the next useful tool. "
            + "Contributions never unlock features or buy preferential treatment.",
        "No app is available to open this link.",
        "PayPal server cost support QR code",
        "Support via PayPal ↗",
        "Support information ↗",
        "The QR is bundled and displays offline. Links open in an external app and require internet. "
            + "Review the amount and terms directly on PayPal." };
  }
}
