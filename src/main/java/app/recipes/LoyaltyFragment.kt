/*
 * Drives a loyalty screen that switches between three panels: activate, OTP entry, and points
 * balance with a deactivate option. The panel shown depends on server replies. Every request goes
 * through one OkHttp client, built in onCreate, that attaches the stored token and 30-second
 * timeouts. Each call shows the shared progress dialog before it is enqueued and dismisses it on
 * the UI thread when the reply arrives. Activation sends the phone number, then verifies the OTP,
 * then refetches the status; deactivation sends a request, then verifies the OTP, then does the
 * same refetch. The deactivating flag is set when the OTP panel opens and decides which verify
 * call and which back action the shared OTP panel uses, and errors from any call reach the user
 * through showAlert.
 */
package app.recipes

import JavaClasses.Constants
import JavaClasses.ProgressDialogHelper
import JavaClasses.ScrollEdgeCheck
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.soltelio.choithramsnew.R
import com.soltelio.choithramsnew.ViewPager_Activity
import com.hbb20.CountryCodePicker
import java.io.IOException
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Hosts the loyalty layout and also acts as a ScrollEdgeCheck, whose isAtEdge serves as the back
 * action for the menu button and for a failed status load.
 */
class LoyaltyFragment : Fragment(R.layout.fragment_loyalty), ScrollEdgeCheck {

    /**
     * Replaced in onCreate by the configured client, so every call made after onCreate carries the
     * token header and the timeouts.
     */
    private lateinit var client: OkHttpClient
    /**
     * Read by the interceptor on every request, so a token saved after onCreate is still picked
     * up; a missing TOKEN entry gives the header value Token 0.
     */
    private lateinit var prefs: SharedPreferences
    /**
     * True while the OTP panel serves deactivation; only showOtpLayout sets it, and the OTP
     * proceed and change buttons read it to choose their action.
     */
    private var deactivating = false
    /**
     * Prefix joined directly to the typed number with no separator, e.g. +971 and 501234567 give
     * +971501234567; replaced whenever the picker's country changes.
     */
    private var countryCode = "+971"
    /**
     * One dialog helper shared by all calls: shown before each request is enqueued and dismissed
     * in each callback branch that reaches the UI thread.
     */
    private val progressDialog = ProgressDialogHelper()
    /**
     * Media type for the JSON bodies of the three POST calls: both OTP verifications and the
     * activation request.
     */
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! throws if the fragment is not attached; prefs must be set here because the
        // interceptor below reads it on every request.
        prefs = activity!!.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
        client = OkHttpClient()
        val builder = OkHttpClient.Builder()
        // Adds the stored auth token to every request
        builder.addInterceptor(object : Interceptor {
            // Rebuilds each outgoing request with its original method and body and adds the
            // Authorization header, with the token read from prefs at send time rather than at
            // build time.
            override fun intercept(chain: Interceptor.Chain): Response {
                val original = chain.request()
                val request = original.newBuilder().apply {
                    method(original.method, original.body)
                    header("Authorization", "Token ${prefs.getString("TOKEN", "0")}")
                }.build()
                return chain.proceed(request)
            }
        })
        builder.build()
        // The timeouts are set on the builder before the final build, so the client assigned below
        // gets the 30-second connect, read and write limits.
        builder.connectTimeout(30, TimeUnit.SECONDS)
        builder.readTimeout(30, TimeUnit.SECONDS)
        builder.writeTimeout(30, TimeUnit.SECONDS)
        client = builder.build()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<AppCompatImageView>(R.id.img_menu).setOnClickListener {
            // The menu button works as back: isAtEdge pops the fragment back stack when it has
            // entries.
            isAtEdge()
        }

        view.findViewById<Button>(R.id.mb_activate_loyaltyFragment).setOnClickListener {
            val phoneNumber = view.findViewById<androidx.appcompat.widget.AppCompatEditText>(
                R.id.et_phone_loyaltyFragment
            )
            // An empty field sends nothing; otherwise the request carries the country code
            // followed by the raw text, with no other check on the digits.
            if (!phoneNumber.text.isNullOrEmpty()) {
                sendActivationRequest(countryCode + phoneNumber.text)
            }
        }

        view.findViewById<AppCompatTextView>(R.id.tv_resend_otp_loyaltyFragment).setOnClickListener {
            resendOtp()
        }

        // The OTP panel's secondary button returns to the panel the current flow started from.
        view.findViewById<AppCompatTextView>(R.id.mb_otp_change_loyaltyFragment).setOnClickListener {
            if (deactivating) {
                // Null amounts leave the existing balance text untouched and only switch the
                // panels back.
                showPointsBalance(null, null)
            } else {
                showActivateLayout()
            }
        }

        view.findViewById<Button>(R.id.mb_otp_proceed_loyaltyFragment).setOnClickListener {
            val otp = view.findViewById<androidx.appcompat.widget.AppCompatEditText>(
                R.id.et_otp_loyaltyFragment
            )
            // An empty OTP is ignored; the deactivating flag picks which verify endpoint receives
            // it.
            if (!otp.text.isNullOrEmpty()) {
                if (deactivating) verifyDeactivationOtp(otp.text.toString())
                else verifyActivationOtp(otp.text.toString())
            }
        }

        view.findViewById<AppCompatTextView>(R.id.mb_deactivate_loyaltyFragment).setOnClickListener {
            requestDeactivation()
        }

        // Keeps countryCode in step with the picker, so later activation requests and the OTP
        // message use the chosen code.
        view.findViewById<CountryCodePicker>(R.id.ccp_country_loyaltyFragment)
            .setOnCountryChangeListener {
                val ccp = view.findViewById<CountryCodePicker>(R.id.ccp_country_loyaltyFragment)
                countryCode = ccp.selectedCountryCodeWithPlus
            }

        // Loads the status each time the view is created, so the first panel shown follows the
        // server's is_active flag.
        fetchLoyaltyStatus()
    }

    /**
     * Posts the OTP as a JSON object with a single otp field; on 200 or 201 the status is
     * refetched, which shows the balance panel once the account reports is_active true.
     */
    private fun verifyActivationOtp(otp: String) {
        progressDialog.showProgressWithMessage(activity, "")
        val postdata = JSONObject()
        postdata.put("otp", otp)
        val formBody = RequestBody.create(jsonMediaType, postdata.toString())
        val request = Request.Builder()
            .url(Constants.ActivateLoyaltyOtp)
            .post(formBody)
            .header("Accept", "application/json")
            .header("Content-Type", "application/json")
            .build()

        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body and closes it, so the body is read once, here,
                // before both branches.
                val body = response.body!!.string()
                // Only 200 and 201 count as success; any other code, including other 2xx codes,
                // takes the error branch.
                if (response.code != 200 && response.code != 201) {
                    // OkHttp callbacks run off the main thread, so UI work is posted to the
                    // activity; if the fragment has been detached, activity is null and nothing in
                    // the block runs, not even the dialog dismissal.
                    activity?.runOnUiThread {
                        progressDialog.getDialog().dismiss()
                        // Strip brackets and braces from the error body before showing it
                        val clean = body.replace(Regex("[\\[\\](){}]"), "")
                        showAlert(clean)
                    }
                } else {
                    activity?.runOnUiThread {
                        progressDialog.getDialog().dismiss()
                        fetchLoyaltyStatus()
                    }
                }
            }

            // A null exception message becomes empty, which showAlert drops, so then only the
            // dialog is dismissed.
            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread {
                    progressDialog.getDialog().dismiss()
                    showAlert(e.message ?: "")
                }
            }
        })
    }

    /**
     * Starts deactivation with a request that has no body; on success the OTP panel opens in
     * deactivation mode, so the next OTP goes to verifyDeactivationOtp.
     */
    private fun requestDeactivation() {
        progressDialog.showProgressWithMessage(activity, "")
        val request = Request.Builder()
            .url(Constants.DeactivateLoyalty)
            .header("Accept", "application/json")
            .header("Content-Type", "application/json")
            .build()

        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val body = response.body!!.string()
                if (response.code != 200 && response.code != 201) {
                    activity?.runOnUiThread {
                        progressDialog.getDialog().dismiss()
                        val clean = body.replace(Regex("[\\[\\](){}]"), "")
                        showAlert(clean)
                    }
                } else {
                    activity?.runOnUiThread {
                        showOtpLayout(deactivate = true)
                        progressDialog.getDialog().dismiss()
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread {
                    progressDialog.getDialog().dismiss()
                    showAlert(e.message ?: "")
                }
            }
        })
    }

    /**
     * Same body and reply handling as verifyActivationOtp but sent to the deactivation endpoint;
     * the refetch on success shows the activate panel once is_active is false.
     */
    private fun verifyDeactivationOtp(otp: String) {
        progressDialog.showProgressWithMessage(activity, "")
        val postdata = JSONObject()
        postdata.put("otp", otp)
        val formBody = RequestBody.create(jsonMediaType, postdata.toString())
        val request = Request.Builder()
            .url(Constants.DeactivateLoyaltyOtp)
            .post(formBody)
            .header("Accept", "application/json")
            .header("Content-Type", "application/json")
            .build()

        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val body = response.body!!.string()
                if (response.code != 200 && response.code != 201) {
                    activity?.runOnUiThread {
                        progressDialog.getDialog().dismiss()
                        val clean = body.replace(Regex("[\\[\\](){}]"), "")
                        showAlert(clean)
                    }
                } else {
                    activity?.runOnUiThread {
                        progressDialog.getDialog().dismiss()
                        fetchLoyaltyStatus()
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread {
                    progressDialog.getDialog().dismiss()
                    showAlert(e.message ?: "")
                }
            }
        })
    }

    /**
     * Fetches the loyalty status and picks the panel: is_active true shows points and value, false
     * shows the activate panel.
     */
    private fun fetchLoyaltyStatus() {
        progressDialog.showProgressWithMessage(activity, "")
        val request = Request.Builder()
            .url(Constants.GetLoyalty)
            .header("Accept", "application/json")
            .header("Content-Type", "application/json")
            .build()
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val body = response.body!!.string()
                if (response.code != 200 && response.code != 201) {
                    activity?.runOnUiThread {
                        progressDialog.getDialog().dismiss()
                        // A failed status load also pops the back stack through isAtEdge before
                        // the alert is shown.
                        isAtEdge()
                        val clean = body.replace(Regex("[\\[\\](){}]"), "")
                        showAlert(clean)
                    }
                } else {
                    activity?.runOnUiThread {
                        // getBoolean and getDouble throw JSONException when a key is missing or
                        // not convertible, so the reply must carry is_active and, when active,
                        // points and value.
                        val json = JSONObject(body)
                        if (json.getBoolean("is_active")) {
                            showPointsBalance(
                                json.getDouble("points"),
                                json.getDouble("value")
                            )
                        } else {
                            showActivateLayout()
                        }
                        progressDialog.getDialog().dismiss()
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread {
                    progressDialog.getDialog().dismiss()
                    isAtEdge()
                    showAlert(e.message ?: "")
                }
            }
        })
    }

    /**
     * Shows only the activate panel and resets the header title; this is the state for an inactive
     * account or a user changing the number.
     */
    private fun showActivateLayout() {
        requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(
            R.id.cl_otp_loyaltyFragment
        ).visibility = View.GONE
        requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(
            R.id.cl_activate_loyaltyFragment
        ).visibility = View.VISIBLE
        requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(
            R.id.cl_deactivate_loyaltyFragment
        ).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_header_title_loyaltyFragment)
            .text = "Loyalty"
    }

    /**
     * Always switches to the balance panel, but rebuilds the text only when both amounts are
     * non-null.
     */
    private fun showPointsBalance(points: Double?, value: Double?) {
        points?.let { pt ->
            value?.let { bd ->
                val df = DecimalFormat("#,##0.00")
                val fullText = "You have ${df.format(pt)} BOUNZ in your account, " +
                        "equivalent to ${df.format(bd)} AED."
                // With 10 points the text starts "You have 10.00 BOUNZ", so the index is 15 and
                // the span covers the five letters from 15 to 20; formatted numbers hold no
                // letters, so the first match is the word itself.
                val bouncIndex = fullText.indexOf("BOUNZ")
                val spannable = SpannableString(fullText)
                val color = Color.parseColor("#FFA500")
                spannable.setSpan(
                    ForegroundColorSpan(color),
                    bouncIndex,
                    bouncIndex + 5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                requireView().findViewById<AppCompatTextView>(
                    R.id.tv_points_loyaltyFragment
                ).text = spannable
            }
        }
        requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(
            R.id.cl_otp_loyaltyFragment
        ).visibility = View.GONE
        requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(
            R.id.cl_activate_loyaltyFragment
        ).visibility = View.GONE
        requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(
            R.id.cl_deactivate_loyaltyFragment
        ).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_header_title_loyaltyFragment)
            .text = "Loyalty"
    }

    /**
     * Shows only the OTP panel in the given mode, stores the mode in deactivating, clears any
     * earlier OTP, and sets the title, message and secondary-button label to match the mode.
     */
    private fun showOtpLayout(deactivate: Boolean) {
        deactivating = deactivate
        requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(
            R.id.cl_otp_loyaltyFragment
        ).visibility = View.VISIBLE
        requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(
            R.id.cl_activate_loyaltyFragment
        ).visibility = View.GONE
        requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(
            R.id.cl_deactivate_loyaltyFragment
        ).visibility = View.GONE
        requireView().findViewById<androidx.appcompat.widget.AppCompatEditText>(
            R.id.et_otp_loyaltyFragment
        ).setText("")
        requireView().findViewById<TextView>(R.id.tv_header_title_loyaltyFragment)
            .text = if (deactivate) "Deactivate Loyalty" else "Activate Loyalty"
        val msg = requireView()
            .findViewById<AppCompatTextView>(R.id.tv_message_otp_loyaltyFragment)
        // In activation mode the number is rebuilt from countryCode and the phone field as they
        // are now, the same way the activate button built it.
        msg.text = if (!deactivate) {
            val etNumber = requireView()
                .findViewById<androidx.appcompat.widget.AppCompatEditText>(
                    R.id.et_phone_loyaltyFragment
                )
            "Please enter the OTP sent to your phone number $countryCode${etNumber.text}"
        } else {
            "Please enter the OTP sent to your linked phone number"
        }
        requireView().findViewById<AppCompatTextView>(R.id.mb_otp_change_loyaltyFragment)
            .text = if (deactivate) "Loyalty" else "Change Number"
    }

    /**
     * Asks for a new OTP; any HTTP reply, error codes included, only closes the response and
     * dismisses the dialog, and only a network failure shows an alert.
     */
    private fun resendOtp() {
        progressDialog.showProgressWithMessage(activity, "")
        val request = Request.Builder()
            .url(Constants.ResendOtpLoyalty)
            .header("Accept", "application/json")
            .header("Content-Type", "application/json")
            .build()
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // The body is never read, so closing the response here releases its connection.
                response.close()
                activity?.runOnUiThread {
                    progressDialog.getDialog().dismiss()
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread {
                    progressDialog.getDialog().dismiss()
                    showAlert(e.message ?: "")
                }
            }
        })
    }

    /**
     * Drops empty messages; otherwise fills the pager activity's shared banner and slides it up,
     * and AlertHideRunnable hides it two seconds later. The fragment must be hosted by
     * ViewPager_Activity.
     */
    private fun showAlert(message: String) {
        if (message.isEmpty()) return
        val pagerActivity = activity as ViewPager_Activity
        val anim = android.view.animation.AnimationUtils.loadAnimation(
            pagerActivity,
            R.anim.slide_up
        )
        ViewPager_Activity.alertLayout.startAnimation(anim)
        ViewPager_Activity.alertSubText.text = message
        ViewPager_Activity.alertLayout.visibility = View.VISIBLE
        // Handler() binds to the calling thread's looper, which is the UI thread here because
        // every caller runs inside runOnUiThread.
        Handler().postDelayed(AlertHideRunnable(pagerActivity), 2000)
    }

    /**
     * Posts the full number as phone_number; on 200 or 201 the OTP panel opens in activation mode,
     * and on an error code the cleaned body is shown while the activate panel stays.
     */
    private fun sendActivationRequest(phone: String) {
        progressDialog.showProgressWithMessage(activity, "")
        val postdata = JSONObject()
        postdata.put("phone_number", phone)
        val formBody = RequestBody.create(jsonMediaType, postdata.toString())
        val request = Request.Builder()
            .url(Constants.ActivateLoyalty)
            .post(formBody)
            .header("Accept", "application/json")
            .header("Content-Type", "application/json")
            .build()

        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val body = response.body!!.string()
                if (response.code != 200 && response.code != 201) {
                    activity?.runOnUiThread {
                        progressDialog.getDialog().dismiss()
                        val clean = body.replace(Regex("[\\[\\](){}]"), "")
                        showAlert(clean)
                    }
                } else {
                    activity?.runOnUiThread {
                        showOtpLayout(deactivate = false)
                        progressDialog.getDialog().dismiss()
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread {
                    progressDialog.getDialog().dismiss()
                    showAlert(e.message ?: "")
                }
            }
        })
    }

    /**
     * Pops the back stack only when the back stack has entries, and always returns true.
     */
    override fun isAtEdge(): Boolean {
        val fm = requireFragmentManager()
        // With an empty back stack nothing is popped and the fragment stays in place.
        if (fm.backStackEntryCount > 0) requireFragmentManager().popBackStack()
        return true
    }
}
