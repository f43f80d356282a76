/*
 * Hosts the app's navigation graph under a toolbar and a bottom navigation bar, and lets fragments
 * change the title, status bar colour and bar visibility through the overridden interface methods.
 * The activity-scoped HomeBadgeModel carries two LiveData values. The title is written by the
 * destination listener and updateTitle, then observed into the fragment_name text view. The cart
 * count is written by the CartCounter network call, then observed into the cart badge. A
 * connectivity receiver is registered in onResume and unregistered in onPause, and shows a
 * persistent snackbar while offline.
 */
package com.dravitec.supplyapply

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.provider.Settings
import android.util.TypedValue
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.onNavDestinationSelected
import androidx.navigation.ui.setupWithNavController
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.ConnectionAbhikr
import com.dravitec.supplyapply.stuff.HomeBadgeModel
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import org.json.JSONException
import org.json.JSONObject

class Home : AppCompatActivity(), ToolbarTitleListener, DynamicToolbar {
    /**
     * Also used as the Volley request tag, so onDestroy can cancel exactly the requests this
     * activity queued.
     */
    private val TAG = Home::class.java.simpleName
    private var toolbar: Toolbar? = null
    private var actionBar: ActionBar? = null
    /**
     * Assigned only when AbhiWayNaviagtion finds the nav host fragment; onSupportNavigateUp reads
     * it, so it fails with an uninitialized-property error if that lookup ever returned null.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var badgemodel: HomeBadgeModel
    /**
     * Runs for every Wi-Fi state change or connectivity broadcast but acts only when
     * ConnectionAbhikr reports no connection, building a new indefinite snackbar each time; going
     * back online does not dismiss an already shown one.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!ConnectionAbhikr.isConnectingToInternet()) {
                val snackbar = Snackbar
                    .make(findViewById<CoordinatorLayout>(R.id.homecontainer), "Internet Not Available", Snackbar.LENGTH_INDEFINITE)
                // The action first shows a toast, then opens the system wireless settings screen.
                snackbar.setAction("Enable Now") {
                    Toast.makeText(this@Home, "Enabled wifi | Mobile Data ! click back", Toast.LENGTH_SHORT).show()
                    // If no activity can handle the settings intent, startActivity throws and a
                    // long snackbar carrying the exception message is shown instead.
                    try {
                        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
                        startActivity(intent)

                    } catch (e: Exception) {
                        Snackbar.make(
                            findViewById<View>(android.R.id.content),
                            "Enable wifi or mobile data to proceed further" + e.message,
                            Snackbar.LENGTH_LONG
                        )
                            .show()
                    }
                }.setAnchorView(findViewById<BottomNavigationView>(R.id.bottom_navigation)).setActionTextColor(ContextCompat.getColor(applicationContext,android.R.color.holo_green_light))

                // The snackbar's default colours are replaced: the background with the card colour
                // and the message text, found by Material's snackbar_text id, with the on-primary
                // colour.
                val sbView = snackbar.view
                sbView.setBackgroundColor(ContextCompat.getColor(applicationContext,R.color.colorcardbackground))
                val textView =
                    sbView.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
                textView.setTextColor(ContextCompat.getColor(applicationContext,R.color.colorOnPrimarysp))
                snackbar.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homesp)
        toolbar = findViewById(R.id.toolbarhomesp)
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        // The built-in title is hidden because titles are shown in the fragment_name text view by
        // the observer set up in AbhiWayNaviagtion.
        actionBar!!.setDisplayShowTitleEnabled(false)

        // Scoped to this activity, so the title and cart count survive configuration changes.
        badgemodel = ViewModelProvider(this).get(HomeBadgeModel::class.java)
// On a fresh start navigation is wired here; on recreation onRestoreInstanceState does it instead,
// so the listeners and observers are attached once per activity instance either way.
if(savedInstanceState==null){
    AbhiWayNaviagtion()
}
        // Forces every bottom navigation icon to 48 dp square, e.g. 96 px at density 2.0; a failed
        // cast or missing icon view is caught and the icons keep their default size.
        try {
            val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation)
            val menuView = bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
            val counts: Int = menuView.childCount
            for (i in 0 until counts) {
                val itemView = menuView.getChildAt(i)
                val iconView = itemView.findViewById<View>(com.google.android.material.R.id.icon)
                val layoutParams = iconView.layoutParams
                val displayMetrics = resources.displayMetrics
                // set your height here
                layoutParams.height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 48f, displayMetrics
                ).toInt()
                // set your width here
                layoutParams.width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 48f, displayMetrics
                ).toInt()
                iconView.layoutParams = layoutParams

            }

        } catch (e: Exception) {

            e.localizedMessage
        }
        // Closes the activity, running any shared-element return transition first.
        findViewById<AppCompatImageView>(R.id.dravitec_homea).setOnClickListener {
supportFinishAfterTransition()
        }
    }


    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        AbhiWayNaviagtion()
    }

    /**
     * Links the nav controller to the action bar and bottom bar, then attaches the title and badge
     * observers; if the host fragment is absent nothing is set up.
     */
    private fun AbhiWayNaviagtion() {
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?)
            ?.navController
        if (null != navController) {

            // Passing only the graph makes its start destination the single top-level destination,
            // and there is no drawer.
            appBarConfiguration = AppBarConfiguration(navController.graph, null)

            setupActionBar(navController, appBarConfiguration)
            val navView: BottomNavigationView = findViewById(R.id.bottom_navigation)
            // A null tint list keeps each menu icon's own colours instead of tinting them by
            // selection state.
            navView.itemIconTintList = null
            navView.setupWithNavController(navController)
            navController.addOnDestinationChangedListener { _, destination, _ ->
                badgemodel._abhiTitle.value = destination.label as String?

                val destinationName =
                    try {
                        resources.getResourceName(destination.id)
                    } catch (e: Resources.NotFoundException) {
                        destination.id.toString()
                    }
                Log.d(
                    "NavigationActivity",
                    "Navigated to $destinationName and title ${destination.label}"
                )

                // The home image is hidden only when the title is not "Store" and the destination
                // is not nav_home. For example, a destination labelled "Cart" hides it, while
                // nav_home or any destination labelled "Store" shows it.
                if(badgemodel._abhiTitle.value!="Store" && destination.id!=R.id.nav_home){

                    findViewById<AppCompatImageView>(R.id.dravitec_homea).visibility=View.GONE

                }else{
                    findViewById<AppCompatImageView>(R.id.dravitec_homea).visibility=View.VISIBLE
                }
            }
            // Replaces the selection listener installed by setupWithNavController. The listed ids
            // navigate and return whether navigation happened, and any other id returns false so
            // that item is not selected.
            navView.setOnNavigationItemSelectedListener { item: MenuItem ->
                when(item.itemId){
                    R.id.nav_cart->{
                        NavigationUI.onNavDestinationSelected(
                            item,
                            navController)

            }
                    R.id.nav_orders,R.id.nav_compose,R.id.nav_products,R.id.nav_home->{
                        NavigationUI.onNavDestinationSelected(
                            item,navController)
                    }
                    else -> false
            }

            }
            badgemodel.abhiTitle.observe(this@Home, { title ->
                findViewById<AppCompatTextView>(R.id.fragment_name).text = title.toString()
            })
            // A count above zero shows a numbered badge in the primary colour, e.g. a server count
            // of 3 shows "3"; zero, which a failed success flag produces, removes the badge.
            badgemodel.cartcount.observe(this@Home,{
                    cartnumber ->
                if (cartnumber>0){
                    val badge: BadgeDrawable = navView.getOrCreateBadge(R.id.nav_cart)
                    badge.isVisible = true
                    badge.number=cartnumber ?:0
                    badge.backgroundColor=ContextCompat.getColor(applicationContext,R.color.colorPrimarysp)
                }  else{
                    navView.removeBadge(R.id.nav_cart)
                }
            })
        }
    }

    private fun setupActionBar(navController: NavController, appBarConfig: AppBarConfiguration) {
        // Set up ActionBar
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfig)
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        // Pops toward the start destination using the same configuration; falls back to the
        // default behaviour when there is nothing to navigate up to.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    // Inflate the menu; this adds items to the action bar if it is present.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Menu items whose ids match graph destinations navigate there; others go to default
        // handling.
        val navController = this@Home.findNavController(R.id.nav_host_fragment)

        // Let the menu item handle the event:
        return item.onNavDestinationSelected(navController) || super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The register call here pairs with the unregister in onPause; without that pairing the
        // receiver would either leak or unregistering would throw.
        registerInternetCheckReceiver()
        try {
            // Refreshed on every resume so the badge reflects cart changes made while the activity
            // was not in front.
            CartCounter()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun registerInternetCheckReceiver() {

        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.wifi.STATE_CHANGE")
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(broadcastReceiver, intentFilter)
    }

    /**
     * Short snackbar above the bottom bar; its Dismiss action has no listener and only closes the
     * snackbar.
     */
    private fun showSnackbar(text: CharSequence) {
        Snackbar.make(findViewById<CoordinatorLayout>(R.id.homecontainer), text, Snackbar.LENGTH_SHORT)
            .setAction("Dismiss", null).setAnchorView(findViewById<BottomNavigationView>(R.id.bottom_navigation)).show()
    }
    /**
     * Runs only when a user id is stored and posts it to cart/cartcount. A successful JSON
     * response sets the count, success false sets 0, malformed JSON leaves the count unchanged and
     * network errors are only printed.
     */
    fun CartCounter() {
        if (SupplyApplyPref.GETUSERID()!=null) {

        val id=SupplyApplyPref.GETUSERID()

            val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, Config.END_POINTS+"cart/cartcount", Response.Listener { response ->
                try {
                    val jsonObject = JSONObject(response)
                    val success = jsonObject.getBoolean("success")
                    if (success) {

                        badgemodel._cartcount.value = jsonObject.getInt("count")

                    }else{
                        badgemodel._cartcount.value=0
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error -> error.printStackTrace() }) {
                // Sends the current user's id with the count request
                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    params["user_id"] = id
                    return params
                }
            }
            // 9000 ms timeout with one retry; a multiplier of 1.0 doubles the timeout for that
            // retry to 18000 ms, so the worst case is about 27 seconds.
            stringRequest.retryPolicy = DefaultRetryPolicy(9000, 1, 1.0f)
            SupplyApply.instance!!.addToRequestQueue(stringRequest, TAG)
        }
    }

    /**
     * Does nothing below API 21. With type true and a non-empty string, the status bar takes the
     * parsed colour and the action bar gets bg_actionbar. With type true and an empty string, the
     * status bar takes windowBackgroundSp and the action bar gets bg_toolbar. With type false,
     * both take windowBackgroundSp.
     */
    override fun updateStatusBarColor(abhi: String, type: Boolean) {// Color must be in hexadecimal fromat
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // statusBarColor only takes effect once translucency is cleared and the window draws
            // the system bar backgrounds.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (type) {
                if (abhi.isNotEmpty()) {
                    val color=getColor(abhi)
                    window.statusBarColor = color


                        val drawable: Drawable? = AppCompatResources.getDrawable(this, R.drawable.bg_actionbar)

                        val wrappedDrawable: Drawable? = DrawableCompat.wrap(drawable!!)

                        DrawableCompat.setTint(wrappedDrawable!!,color)
                        if (null != actionBar) {
                            actionBar?.setBackgroundDrawable(
                                ContextCompat.getDrawable(
                                    this@Home,
                                    R.drawable.bg_actionbar
                                )
                            )
                        }


                } else {
                    window.statusBarColor = ContextCompat.getColor(this, R.color.windowBackgroundSp)
                    if (null != actionBar) {
                        actionBar!!.setBackgroundDrawable(
                            ContextCompat.getDrawable(
                                this,
                                R.drawable.bg_toolbar
                            )
                        )


                    }
                }


            } else {
                window.statusBarColor = ContextCompat.getColor(this, R.color.windowBackgroundSp)
                if (null != actionBar) {
                    actionBar!!.setBackgroundDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.color.windowBackgroundSp
                        )
                    )
                }
            }
        }

    }


    /**
     * Accepts #RRGGBB, #AARRGGBB or the colour names Color.parseColor knows; any other string
     * returns -1, which as ARGB is opaque white, so a bad value turns the status bar white.
     */
    fun getColor(color: String): Int {

        return try {
            Color.parseColor(color)
        } catch (e: Exception) {
            -1

        }
    }
    /**
     * Visibility switches at once while a 300 ms slide runs, down by the bar's height to hide it
     * and back to zero to show it.
     */
    override fun hideBottomNavigationView(status: Boolean) {
        if (status) {
            findViewById<BottomNavigationView>(R.id.bottom_navigation).clearAnimation()
            findViewById<BottomNavigationView>(R.id.bottom_navigation).animate()
                .translationY(findViewById<BottomNavigationView>(R.id.bottom_navigation).height.toFloat()).setDuration(300)
            findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility=View.GONE
        } else {
            findViewById<BottomNavigationView>(R.id.bottom_navigation).clearAnimation()
            findViewById<BottomNavigationView>(R.id.bottom_navigation).animate().translationY(0.toFloat())
                .setDuration(300)
            findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility=View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(broadcastReceiver)
    }

    override fun updateTitle(title: String) {
        if (title.isNotEmpty()){
            // An empty title falls back to the app name so the title view is never blank.
            badgemodel._abhiTitle.value =title
        }else{
            badgemodel._abhiTitle.value =getString(R.string.app_name)
        }
    }


    override fun onDestroy() {
        // Cancels everything queued under TAG, including an in-flight cart count, so its callback
        // does not update the badge model after the activity is gone.
        SupplyApply.instance!!.cancelPendingRequests(TAG)
        SupplyApply.instance!!.requestQueue!!.cancelAll(TAG)
        super.onDestroy()
    }
}
