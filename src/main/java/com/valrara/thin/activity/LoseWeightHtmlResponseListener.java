/*
 * Turns the agreement HTML into two versions and shows one of them in the WebView. The raw page
 * goes to agreementTitle. agreementContent adds a send button that calls window.sendObj.send(),
 * plus setBtnEnable and setBtnUnable scripts that recolor it.
 */
package com.valrara.thin.activity;

import com.android.volley.Response;

class LoseWeightHtmlResponseListener
        implements Response.Listener<String> {
    final LoseWeightAgreementActivity activity;

    LoseWeightHtmlResponseListener(LoseWeightAgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String html) {
        // Stores the page exactly as received.
        this.activity.agreementTitle = html;
        // append a send button and the scripts that toggle it
        this.activity.agreementContent = html.replace("</body>", "").replace("</html>", "<div id=\"send\" style=\"width:200px;text-align:center;vertical-align:middle;margin:20px auto;padding:10px;background-color:#bbbbbb;border-radius:5px;font-size:15px;color:#FFFFFF\" onclick=\"window.sendObj.send()\">发送</div><script language=\"javascript\" type=\"text/javascript\">function setBtnEnable(){ document.getElementById(\"send\").style.backgroundColor=\"#16A18A\";}function setBtnUnable(){document.getElementById(\"send\").style.backgroundColor=\"#bbbbbb\";}</script></body></html>");
        // Sign status 4 shows the raw page without the button; every other status shows the page
        // with the button. A page lacking "</html>" gets no button at all.
        this.activity.webView.loadDataWithBaseURL(null, this.activity.signStatus == 4 ? this.activity.agreementTitle : this.activity.agreementContent, "text/html", "UTF-8", null);
    }
}
