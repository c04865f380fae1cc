/*
 * Shows a clinic report form in a WebView, fills in its patient and sender fields, and on the
 * select button reads the form back and posts it to the share-PDF service along with the chosen
 * image ids. onCreate builds JavaScript setter scripts from the launching intent's extras and the
 * stored doctor login, and MyBrowser runs them when a page finishes loading. The select button
 * turns the same *Js fields into getter scripts and queries a fixed set of inputs, selects and
 * checkboxes with evaluateJavascript; each answer is stored in a field. The answer for birth_edc
 * calls sharePdfApi, which builds the request from those fields. When the reply has status "1",
 * the activity opens PdfViewActivity with the returned PDF path and finishes.
 */
package com.jalnonia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.jalnonia.app.Config.Config;
import com.jalnonia.app.R;
import com.jalnonia.app.model.DoctorLoginOutput;
import com.jalnonia.app.model.SharePdfOutput;
import com.jalnonia.app.utils.GeneralFunction;
import com.jalnonia.app.utils.Prefs;
import com.jalnonia.app.webservices.RestClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The form state lives in the activity's fields: asynchronous WebView callbacks write it, and
 * sharePdfApi reads it later, so nothing is passed between them as arguments.
 */
public class Webview_activity extends AppCompatActivity {
    /**
     * Filled only by getElementsById callbacks and never cleared in this class, so it grows by one
     * entry per id on each call.
     */
    ArrayList<String> results;
    WebView wv1;
    /**
     * Fields ending in Js hold JavaScript text, first as setter scripts and after a select press
     * as getter scripts; the matching plain fields hold the decoded answers; the *_txt fields hold
     * the labels sent to the server. The "no" initializers are overwritten with "" in onCreate, so
     * a radio pair with neither box ticked is sent as "".
     */
    String name,
            nameJs,
            dr_emailJs,
            dr_nameJs,
            dr_email,
            dr_name,
            patient_email,
            emailJs,
            phone,
            phoneJs,
            txtNumber,
            txtNumberJs,
            gender,
            genderJs,
            smoker_no,
            smoker_yes,
            url,
            ptnJs,
            abJs,
            edcJs,
            birth_edcJs,
            papa_colJs,
            pyesJs,
            pnoJs,
            ptn, ab, edc, birth_edc,
            high_grade, post_yes, post_no, colposcoped, papa_col, pno, pyes,
            shiny,
            dull,
            verbal_permit,
            raised,
            flat,
            peeling,
            test_pap,
            test_dnd,
            test_oblig,
            awe_indis,
            awe_sharp,
            awe_boder,
            pun_fine,
            pun_coarse,
            mosaic_fine,
            mosaic_coarse,
            insp_normal,
            low_grade,
            uptake_select,
            margin_select,
            Vessels_select,
            Lesion_select,
            test_resultJs,
            test_result,
            test_note,
            test_noteJs,
            iodine_select,
            test_urt,
            vul_insp,
            email,
            lug_otherJs,
            lug_other,
            ds_nameJs,
            ds_contactJs,
            impre_other,
            impre_otherJs,
            smoker_historyJs,
            smoker_history,
            smoker_txt = "no",
            pregnent_txt = "no",
            pm_txt = "no",
            verbal_txt = "",
            ae_txt = "",
            awe_txt = "",
            pun_txt = "",
            mos_txt = "",
            vulva_txt = "",
            imp_txt = "",
            tdt_txt = "",
            number;
    RelativeLayout select_btn;
    TextView upload_sign_txt, title_txt;
    ImageView upload_sign_img;
    ArrayList<CheckBox> checkboxes;
    RelativeLayout back_lay;
    /**
     * Read from Prefs in onCreate; its userDetail supplies the sender name and contact for both
     * the page and the request.
     */
    DoctorLoginOutput doctorLoginOutput;
    /**
     * Put after every image id in sharePdfApi; the trailing one is then cut off.
     */
    private static final String SEPARATOR = ",";

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String jsString(Object value) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. For example, O'Neil becomes O\'Neil. A null argument becomes the text
        // "null" through String.valueOf.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    // evaluateJavascript answers with a JSON literal: "\"Meera\"" is Meera, and "null" is null
    private static String jsValue(String json) {
        // Gson turns the JSON string literal back into Java text, undoing the quoting and escapes
        // that evaluateJavascript adds.
        return new Gson().fromJson(json, String.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_activity);
        doctorLoginOutput = Prefs.with(this).getObject("data", DoctorLoginOutput.class);
        // Starts every report label as "", so a group with nothing ticked is sent as an empty
        // value.
        pregnent_txt = smoker_txt = pm_txt = verbal_txt = awe_txt = imp_txt = tdt_txt = vulva_txt = mos_txt = pun_txt = ae_txt = "";
        wv1 = findViewById(R.id.calculator_web_view);
        title_txt = findViewById(R.id.title_txt);
        title_txt.setText("");
        results = new ArrayList<>();
        back_lay = findViewById(R.id.back_lay);
        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the patient name read from the page before the activity closes.
                name = "";
                finish();
            }
        });
        select_btn = findViewById(R.id.select_btn);
        select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each share reads the ticked boxes afresh.
                pregnent_txt = smoker_txt = pm_txt = verbal_txt = awe_txt = imp_txt = tdt_txt = vulva_txt = mos_txt = pun_txt = ae_txt = "";
                // These assignments replace the setter scripts from onCreate, so the same fields
                // now read values instead of writing them. Any later onPageFinished or
                // getWebViewValues call runs these getters. In evaluateJavascript the
                // "javascript:" prefix parses as a JavaScript statement label, so the expression
                // after it runs and its value is returned.
                nameJs = "javascript:document.getElementById('name').value";
                phoneJs = "javascript:document.getElementById('phone').value";
                emailJs = "javascript:document.getElementById('email').value";
                genderJs = "javascript:document.getElementById('gender').value";
                ptnJs = "javascript:document.getElementById('ptn').value";
                txtNumberJs = "javascript:document.getElementById('txtNumber').value";
                abJs = "javascript:document.getElementById('ab').value";
                edcJs = "javascript:document.getElementById('edc').value";
                birth_edcJs = "javascript:document.getElementById('birth_edc').value";
                smoker_historyJs = "javascript:document.getElementById('smoker_history').value";
                // evaluateJavascript returns at once; the callback runs later on the main thread
                // with the result encoded as JSON, which is why the text answers go through
                // jsValue.
                wv1.evaluateJavascript(smoker_historyJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        smoker_history = jsValue(s);
                    }
                });
                papa_colJs = "javascript:document.getElementById('papa_col').value";
                wv1.evaluateJavascript(papa_colJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        papa_col = jsValue(s);
                    }
                });
                lug_otherJs = "javascript:document.getElementById('lug_other').value";
                wv1.evaluateJavascript(lug_otherJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        lug_other = jsValue(s);
                    }
                });

                impre_otherJs = "javascript:document.getElementById('impre_other').value";
                wv1.evaluateJavascript(impre_otherJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        impre_other = jsValue(s);
                    }
                });

                test_resultJs = "javascript:document.getElementById('test_result').value";
                wv1.evaluateJavascript(test_resultJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        test_result = jsValue(s);
                    }
                });

                test_noteJs = "javascript:document.getElementById('test_note').value";
                wv1.evaluateJavascript(test_noteJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        test_note = jsValue(s);
                    }
                });

                dr_nameJs = "javascript:document.getElementById('dr_name').value";
                wv1.evaluateJavascript(dr_nameJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        dr_name = jsValue(s);
                    }
                });
                dr_emailJs = "javascript:document.getElementById('dr_email').value";
                wv1.evaluateJavascript(dr_emailJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        dr_email = jsValue(s);
                    }
                });

                // The select lookups pass their scripts inline and keep no *Js field, so
                // onPageFinished never runs them.
                wv1.evaluateJavascript("javascript:document.getElementById('uptake_select').value", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        uptake_select = jsValue(s);
                    }
                });

                wv1.evaluateJavascript("javascript:document.getElementById('margin_select').value", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        margin_select = jsValue(s);
                    }
                });

                wv1.evaluateJavascript("javascript:document.getElementById('Vessels_select').value", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Vessels_select = jsValue(s);
                    }
                });

                wv1.evaluateJavascript("javascript:document.getElementById('Lesion_select').value", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Lesion_select = jsValue(s);
                    }
                });

                wv1.evaluateJavascript("javascript:document.getElementById('iodine_select').value", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        iodine_select = jsValue(s);
                    }
                });

                // A .checked lookup answers with the bare JSON text true or false, so it is
                // compared as text without jsValue. pyes and pno both write pregnent_txt, so when
                // both are true the later answer, pno, decides.
                pyesJs = "javascript:document.getElementById('pyes').checked";
                wv1.evaluateJavascript(pyesJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        pyes = s;
                        if (s.equalsIgnoreCase("true")) {
                            pregnent_txt = "yes";
                        }
                    }
                });

                pnoJs = "javascript:document.getElementById('pno').checked";
                wv1.evaluateJavascript(pnoJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        pno = s;
                        if (s.equalsIgnoreCase("true")) {
                            pregnent_txt = "no";
                        }
                    }
                });

                // Same pattern as the pregnancy pair: post_no is queried after post_yes, so it
                // wins if both are ticked.
                wv1.evaluateJavascript("javascript:document.getElementById('post_yes').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        post_yes = s;
                        if (s.equalsIgnoreCase("true")) {
                            pm_txt = "yes";
                        }
                    }
                });

                wv1.evaluateJavascript("javascript:document.getElementById('post_no').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        post_no = s;
                        if (s.equalsIgnoreCase("true")) {
                            pm_txt = "no";
                        }
                    }
                });


                // smoker_no is queried after smoker_yes, so smoker_txt is "no" if both are ticked,
                // and "" if neither is.
                wv1.evaluateJavascript("javascript:document.getElementById('smoker_yes').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        smoker_yes = s;
                        if (s.equalsIgnoreCase("true")) {
                            smoker_txt = "yes";
                        }
                    }
                });

                wv1.evaluateJavascript("javascript:document.getElementById('smoker_no').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        smoker_no = s;
                        if (s.equalsIgnoreCase("true")) {
                            smoker_txt = "no";
                        }
                    }
                });

                // Five checkboxes share ae_txt: shiny, dull, peeling, flat and raised, queried in
                // that order. Only a true answer writes, so when several are ticked the last one
                // queried wins. For example, with shiny and flat ticked, ae_txt ends as "Flat".
                wv1.evaluateJavascript("javascript:document.getElementById('shiny').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        shiny = s;
                        if (s.equalsIgnoreCase("true")) {
                            ae_txt = "Shiny";
                        }
                    }
                });

                wv1.evaluateJavascript("javascript:document.getElementById('dull').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        dull = s;
                        if (s.equalsIgnoreCase("true")) {
                            ae_txt = "Dull";
                        }
                    }
                });

                // Unlike the other groups, this one also writes on false. The label is therefore
                // "" whenever the box is unticked.
                wv1.evaluateJavascript("javascript:document.getElementById('verbal_permit').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        verbal_permit = s;
                        if (s.equalsIgnoreCase("true")) {
                            verbal_txt = "Verbal Permit obtained from patient";
                        } else {
                            verbal_txt = "";
                        }
                    }
                });

                wv1.evaluateJavascript("javascript:document.getElementById('peeling').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        peeling = s;
                        if (s.equalsIgnoreCase("true")) {
                            ae_txt = "Peeling";
                        }
                    }
                });

                wv1.evaluateJavascript("javascript:document.getElementById('flat').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        flat = s;
                        if (s.equalsIgnoreCase("true")) {
                            ae_txt = "Flat";
                        }
                    }
                });

                wv1.evaluateJavascript("javascript:document.getElementById('raised').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        raised = s;
                        if (s.equalsIgnoreCase("true")) {
                            ae_txt = "Raised";
                        }
                    }
                });

                // The border group works the same way: of indis, sharp and boder, the last ticked
                // one in query order sets awe_txt.
                wv1.evaluateJavascript("javascript:document.getElementById('awe_indis').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        awe_indis = s;
                        if (s.equalsIgnoreCase("true")) {
                            awe_txt = "Indistinct";
                        }
                    }
                });

                wv1.evaluateJavascript("javascript:document.getElementById('awe_sharp').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        awe_sharp = s;
                        if (s.equalsIgnoreCase("true")) {
                            awe_txt = "Sharp";
                        }
                    }
                });

                wv1.evaluateJavascript("javascript:document.getElementById('awe_boder').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        awe_boder = s;
                        if (s.equalsIgnoreCase("true")) {
                            awe_txt = "Border w/I border";
                        }
                    }
                });

                // Fine is queried before coarse, so pun_txt is "Coarse" when both are ticked.
                wv1.evaluateJavascript("javascript:document.getElementById('pun_fine').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        pun_fine = s;
                        if (s.equalsIgnoreCase("true")) {
                            pun_txt = "Fine";
                        }
                    }
                });
                wv1.evaluateJavascript("javascript:document.getElementById('pun_coarse').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        pun_coarse = s;
                        if (s.equalsIgnoreCase("true")) {
                            pun_txt = "Coarse";
                        }
                    }
                });
                // The same last-wins rule fills mos_txt from the two mosaic boxes.
                wv1.evaluateJavascript("javascript:document.getElementById('mosaic_fine').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        mosaic_fine = s;
                        if (s.equalsIgnoreCase("true")) {
                            mos_txt = "Fine";
                        }
                    }
                });
                wv1.evaluateJavascript("javascript:document.getElementById('mosaic_coarse').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        mosaic_coarse = s;
                        if (s.equalsIgnoreCase("true")) {
                            mos_txt = "Coarse";
                        }
                    }
                });
                // Colposcoped is queried after inspected, so it takes vulva_txt when both are
                // ticked.
                wv1.evaluateJavascript("javascript:document.getElementById('vul_insp').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        vul_insp = s;
                        if (s.equalsIgnoreCase("true")) {
                            vulva_txt = "Inspected";
                        }
                    }
                });
                wv1.evaluateJavascript("javascript:document.getElementById('colposcoped').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        colposcoped = s;
                        if (s.equalsIgnoreCase("true")) {
                            vulva_txt = "Colposcoped";
                        }
                    }
                });
                // Of normal, low grade and high grade, the last ticked one in that order sets
                // imp_txt.
                wv1.evaluateJavascript("javascript:document.getElementById('insp_normal').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        insp_normal = s;
                        if (s.equalsIgnoreCase("true")) {
                            imp_txt = "Normal";
                        }
                    }
                });
                wv1.evaluateJavascript("javascript:document.getElementById('low_grade').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        low_grade = s;
                        if (s.equalsIgnoreCase("true")) {
                            imp_txt = "Low Grade";
                        }
                    }
                });
                wv1.evaluateJavascript("javascript:document.getElementById('high_grade').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        high_grade = s;
                        if (s.equalsIgnoreCase("true")) {
                            imp_txt = "High Grade";
                        }
                    }
                });
                // Four test boxes share tdt_txt, so only one test name is sent. With pap and urt
                // both ticked, tdt_txt ends as "UPT".
                wv1.evaluateJavascript("javascript:document.getElementById('test_pap').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        test_pap = s;
                        if (s.equalsIgnoreCase("true")) {
                            tdt_txt = "Pap";
                        }
                    }
                });
                wv1.evaluateJavascript("javascript:document.getElementById('test_dnd').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        test_dnd = s;
                        if (s.equalsIgnoreCase("true")) {
                            tdt_txt = "HPV-DNA";
                        }
                    }
                });
                wv1.evaluateJavascript("javascript:document.getElementById('test_oblig').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        test_oblig = s;
                        if (s.equalsIgnoreCase("true")) {
                            tdt_txt = "Oblig.";
                        }
                    }
                });
                wv1.evaluateJavascript("javascript:document.getElementById('test_urt').checked", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        test_urt = s;
                        if (s.equalsIgnoreCase("true")) {
                            tdt_txt = "UPT";
                        }
                    }
                });

                // These reuse the getter scripts assigned at the top of this handler. The page's
                // email field lands in patient_email, not in email.
                wv1.evaluateJavascript(nameJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        name = jsValue(s);
                    }
                });
                wv1.evaluateJavascript(phoneJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        phone = jsValue(s);
                    }
                });
                wv1.evaluateJavascript(emailJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        patient_email = jsValue(s);
                    }
                });
                wv1.evaluateJavascript(genderJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        gender = jsValue(s);
                    }
                });
                wv1.evaluateJavascript(ptnJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        ptn = jsValue(s);
                    }
                });
                wv1.evaluateJavascript(txtNumberJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        txtNumber = jsValue(s);
                    }
                });
                wv1.evaluateJavascript(abJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        ab = jsValue(s);
                    }
                });
                wv1.evaluateJavascript(edcJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        edc = jsValue(s);
                    }
                });
                // Every field sharePdfApi reads must be requested above this lookup; a lookup
                // added after it would still be unset or stale when the request is built.
                wv1.evaluateJavascript(birth_edcJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        birth_edc = jsValue(s);
                        // The last answer: the ones asked before it have all arrived.
                        sharePdfApi();
                    }
                });
            }
        });
        // Building MyBrowser shows the progress indicator at once; the indicator stays up until
        // the first onPageFinished.
        wv1.setWebViewClient(new MyBrowser(Webview_activity.this));

        // The form page is served by the configured host; Config.getHost() supplies the scheme and
        // host, and this adds only the path.
        url = Config.getHost() + "/~clinic/cyo/show_pdf";
        // Each value passes through jsString before being placed between single quotes, so a quote
        // or line break in the data cannot end the script's string early.
        phoneJs = "javascript:document.getElementById('phone').value='" + jsString(getIntent().getStringExtra("mobile")) + "'";
        emailJs = "javascript:document.getElementById('email').value='" + jsString(getIntent().getStringExtra("patient_email")) + "'";
        // The first page load always puts F in gender; onPageFinished later rebuilds this script
        // from the intent's gender extra.
        genderJs = "javascript:document.getElementById('gender').value='F'";
        // The first and last names are joined before escaping. A missing extra appears as the word
        // null in the joined name.
        nameJs = "javascript: document.getElementById('name').value='" + jsString(getIntent().getStringExtra("fname") + " " + getIntent().getStringExtra("lname")) + "'";
        txtNumberJs = "javascript:document.getElementById('txtNumber').value='" + jsString(getIntent().getStringExtra("age")) + "'";
        ds_nameJs = "javascript: document.getElementById('ds_name').value='" + jsString(doctorLoginOutput.userDetail.firstname + " " + doctorLoginOutput.userDetail.lastname) + "'";
        ds_contactJs = "javascript: document.getElementById('ds_contact').value='" + jsString(doctorLoginOutput.userDetail.phonenumber) + "'";


        // These settings are applied before loadUrl, so they already hold for the first page.
        wv1.getSettings().setLoadsImagesAutomatically(true);
        wv1.getSettings().setJavaScriptEnabled(true);
        wv1.getSettings().setDomStorageEnabled(true);


        // Exposed to page scripts as window.injection. The @JavascriptInterface annotation makes
        // reportCheckboxState callable from the page, but its body does nothing with the id or
        // state it receives.
        Object injectedObject = new Object() {
            @JavascriptInterface
            public void reportCheckboxState(String id, boolean isChecked) {
            }
        };
        wv1.addJavascriptInterface(injectedObject, "injection");

        // Scroll bars draw over the content instead of taking space from the page width.
        wv1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv1.loadUrl(url);
    }


    /**
     * Ids are split on single spaces, so a double space yields an empty id, whose lookup answers
     * with null. The callbacks run after this method returns, so the list returned and logged
     * holds only answers from earlier calls. Each answer is raw JSON and is not passed through
     * jsValue.
     */
    public ArrayList<String> getElementsById(String ids) {
        String[] idArray = ids.split(" ");
        for (int i = 0; i < idArray.length; i++) {
            String jsCode = "javascript:document.getElementById('" + idArray[i] + "').value";

            wv1.evaluateJavascript(jsCode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    results.add(s);
                }
            });
        }
        Log.e("list", "" + results);
        return results;
    }

    /**
     * Runs a value lookup for each space-separated id and throws the answers away; the lookups are
     * its only effect.
     */
    public void getElementsByIdDummy(WebView webView, String ids) {

        String[] idArray = ids.split(" ");
        for (int i = 0; i < idArray.length; i++) {
            String jsCode = "javascript:document.getElementById('" + idArray[i] + "').value";

            webView.evaluateJavascript(jsCode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    /**
     * Reformats a date string from old_format to new_format with English month and day names. If
     * parsing fails, the stack trace is printed and "" is returned instead of throwing. parse
     * reads from the start of the text and accepts input that merely begins with a match.
     */
    public String getMyDateFormat(String my_date, String old_format, String new_format) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(old_format, Locale.ENGLISH);
        Date date = null;
        try {
            date = inputFormat.parse(my_date);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat(new_format, Locale.ENGLISH);
        if (date == null) {
            return "";
        } else {
            return outputFormat.format(date);
        }
    }

    /**
     * Keeps navigation inside this WebView and fills the form's fields whenever a page finishes
     * loading.
     */
    private class MyBrowser extends WebViewClient {
        Context context;

        public MyBrowser(Context context) {
            this.context = context;
            GeneralFunction.showProgress(context);
        }

        /**
         * Every link is loaded in this same WebView, and returning true tells the WebView that the
         * URL has been handled.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        /**
         * Runs on every finished page load, not just the first, so the fields are refilled after
         * any navigation with whatever scripts the *Js fields hold at that moment.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The callbacks are empty because only the assignment's effect on the page is needed.
            // ds_nameJs and ds_contactJs are never reassigned, so the sender fields are filled on
            // every load.
            view.evaluateJavascript(ds_nameJs, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
            view.evaluateJavascript(ds_contactJs, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
            view.evaluateJavascript(txtNumberJs, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
            view.evaluateJavascript(nameJs, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
            view.evaluateJavascript(genderJs, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
            view.evaluateJavascript(emailJs, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
            view.evaluateJavascript(phoneJs, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });


            // The rebuilt scripts match the onCreate ones except that gender now comes from the
            // intent. They take effect only at a later page finish or a getWebViewValues call, and
            // only if a select press has not replaced them with getters first.
            phoneJs = "javascript:document.getElementById('phone').value='" + jsString(getIntent().getStringExtra("mobile")) + "'";
            emailJs = "javascript:document.getElementById('email').value='" + jsString(getIntent().getStringExtra("patient_email")) + "'";

            genderJs = "javascript:document.getElementById('gender').value='" + jsString(getIntent().getStringExtra("gender")) + "'";


            nameJs = "javascript: document.getElementById('name').value='" + jsString(getIntent().getStringExtra("fname") + " " + getIntent().getStringExtra("lname")) + "'";
            txtNumberJs = "javascript:document.getElementById('txtNumber').value='" + jsString(getIntent().getStringExtra("age")) + "'";

            // The id list is one string split on spaces, so the two string parts must keep the
            // space before ds_name. pyes and pno are checkboxes, and their value lookup does not
            // reflect whether they are checked.
            getElementsByIdDummy(view, "name phone email txtNumber gender ptn ab pyes pno edc birth_edc smoker_history papa_col lug_other impre_other test_result test_note dr_name dr_email " +
                    "ds_name ds_contact");

            // Dismissed on every finish, but shown only once, in the MyBrowser constructor.
            GeneralFunction.dismissProgress();
        }
    }

    /**
     * Does nothing beyond the superclass; the form state lives only in fields and the page.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Reads name and phone with whatever scripts nameJs and phoneJs hold. Before a select press
     * these are setter scripts, and evaluating an assignment returns the assigned string, so the
     * intent values come back; after a press, the page's current values come back.
     */
    private void getWebViewValues() {
        wv1.evaluateJavascript(nameJs, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                name = jsValue(s);
            }
        });
        wv1.evaluateJavascript(phoneJs, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                phone = jsValue(s);
            }
        });
    }

    /**
     * Expects every callback from the select press to have stored its field, because the map below
     * reads them directly.
     */
    private void sharePdfApi() {

        StringBuilder stringBuilder = new StringBuilder();

        // Joins the image ids chosen on ScreenImagesActivity. For example, ids 12 and 15 build
        // "12,15,", and cutting the last character gives "12,15".
        for (String s : ScreenImagesActivity.image_ids) {
            stringBuilder.append(s);
            stringBuilder.append(SEPARATOR);
        }
        String newText = stringBuilder.toString();
        System.out.println(newText);
        // Needs at least one image id: with none, newText is empty and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        String image_ids = newText.substring(0, newText.length() - 1);
        Log.e("list", "" + image_ids);

        // Text fields whose lookup answered null are put into the map as null values. The raw
        // HashMap lets every entry be passed to apiSharePdf as it stands.
        HashMap map = new HashMap<>();
        map.put("user_id", String.valueOf(doctorLoginOutput.userDetail.userId));
        map.put("user_type", "2");
        // The email extra is separate from the patient email read off the page, which goes under
        // patient_email_id.
        map.put("email", getIntent().getStringExtra("email"));
        map.put("image_ids", image_ids);
        map.put("patient_name", name);
        map.put("patient_phone", phone);
        map.put("patient_email_id", patient_email);
        map.put("patient_age", txtNumber);
        map.put("g", gender);
        map.put("p", ptn);
        map.put("ab", ab);
        // These keys carry the checkbox labels built in the select callbacks instead of the raw
        // "true"/"false" answers.
        map.put("pregnent", pregnent_txt);
        map.put("edc", edc);
        map.put("lmp", birth_edc);
        map.put("post_menopausal", pm_txt);
        map.put("smoker", smoker_txt);
        map.put("smoking_history", smoker_history);
        map.put("significant_history", papa_col);
        map.put("verbal_permit_patient", verbal_txt);
        map.put("acetowhite_epithelium", ae_txt);
        map.put("awe_border", awe_txt);
        map.put("punctation", pun_txt);
        map.put("mosaic", mos_txt);
        map.put("lugol_other", lug_other);
        map.put("vulva", vulva_txt);
        map.put("impression", imp_txt);
        map.put("other", impre_other);
        map.put("uptake_acetic_acid", uptake_select);
        map.put("margins_surface", margin_select);
        map.put("vessels", Vessels_select);
        map.put("lesion_size", Lesion_select);
        map.put("iodine_staining", iodine_select);
        map.put("tests_done_today", tdt_txt);
        map.put("results", test_result);
        map.put("note", test_note);
        map.put("doctor_receiver_name", dr_name);
        map.put("doctor_receiver_emailid", dr_email);

        // The sender details come from the stored login rather than from the page's ds_name and
        // ds_contact fields, even though those fields were filled with the same values.
        map.put("doctor_sender_name", doctorLoginOutput.userDetail.firstname + " " + doctorLoginOutput.userDetail.lastname);
        map.put("doctor_sender_contact_detail", doctorLoginOutput.userDetail.phonenumber);

        Log.e("share patient params", "" + map.keySet());
        // The indicator is dismissed in both onResponse and onFailure, so every outcome clears it.
        GeneralFunction.showProgress(Webview_activity.this);
        // enqueue sends the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, so the Toasts and startActivity calls here run on the UI
        // thread.
        RestClient.getModalApiService().apiSharePdf(map).enqueue(new retrofit2.Callback<SharePdfOutput>() {
            @Override
            public void onResponse(Call<SharePdfOutput> call, Response<SharePdfOutput> response) {
                GeneralFunction.dismissProgress();
                if (response.isSuccessful()) {
                    Log.e("share res", "" + new Gson().toJson(response.body()));
                    // A successful HTTP reply can still report failure in its body. Only status
                    // "1" counts as success, and any other status shows the server's message.
                    if (response.body().status.equalsIgnoreCase("1")) {
                        Intent intent = new Intent(Webview_activity.this, PdfViewActivity.class);
                        // The viewer receives the PDF path and name from the reply, the patient
                        // and sender names, and the same email extra and user type used in the
                        // request.
                        intent.putExtra("url", response.body().pdfPath);
                        intent.putExtra("email", getIntent().getStringExtra("email"));
                        intent.putExtra("fname", getIntent().getStringExtra("fname"));
                        intent.putExtra("lname", getIntent().getStringExtra("lname"));
                        intent.putExtra("dname", doctorLoginOutput.userDetail.firstname + " " + doctorLoginOutput.userDetail.lastname);
                        intent.putExtra("pdf_name", response.body().pdfName);
                        intent.putExtra("user_type", "2");
                        startActivity(intent);
                        // Finishing removes the form from the back stack, so going back from the
                        // PDF view does not return to it.
                        finish();
                    } else {
                        Toast.makeText(Webview_activity.this, "" + response.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-2xx replies get a generic message because their body is not parsed here.
                    Toast.makeText(Webview_activity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<SharePdfOutput> call, Throwable t) {
                // Network or conversion failures arrive here, and the user gets the same generic
                // message as a non-2xx reply.
                GeneralFunction.dismissProgress();
                Toast.makeText(Webview_activity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
