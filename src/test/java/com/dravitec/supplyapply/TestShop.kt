package com.dravitec.supplyapply

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import shopstub.ShopServer

/**
 * What the tests share: the stub shop server (started once), a signed-in customer and a wait
 * that runs the main looper while Volley's answers come back.
 */
object TestShop {
    val server: ShopServer by lazy { ShopServer.start(0) }

    fun reset() {
        server.reset()
        Config.END_POINTS = server.endpoint()
        Config.custid = null
        Config.mColorBar = ""
        SupplyApplyPref.SHAREDPREF_Clear()
    }

    fun signIn() {
        SupplyApplyPref.PUTUSERID(ShopServer.DEMO_CUSTOMER_ID)
        SupplyApplyPref.PUTJSONCOOKIEE("test-cookie")
    }

    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Sends a form POST to the stub server directly, as another device of the customer would. */
    fun post(route: String, params: Map<String, String>): String {
        val connection = java.net.URL(Config.END_POINTS + route).openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        val body = params.entries.joinToString("&") { java.net.URLEncoder.encode(it.key, "UTF-8") + "=" + java.net.URLEncoder.encode(it.value, "UTF-8") }
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    fun startHome(): Home {
        signIn()
        return Robolectric.buildActivity(Home::class.java).setup().get()
    }

    fun nav(home: Home) = (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    fun text(home: Home, id: Int) = text(home.window.decorView, id)

    fun click(view: View, vararg ids: Int) = ids.forEach { view.findViewById<View>(it).performClick() }

    fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    /** Binds [row] to the item at [position], as the list does when it recycles a row. */
    @Suppress("UNCHECKED_CAST")
    fun rebind(list: RecyclerView, row: View, position: Int) =
        (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(list.getChildViewHolder(row), position)

    /** Opens [destination] and goes back before the server may answer; returns the left screen's view. */
    fun openAndLeave(home: Home, destination: Int, args: Bundle? = null): View = synchronized(server) {
        val root = navigate(home, destination, args).requireView()
        nav(home).popBackStack()
        shadowOf(Looper.getMainLooper()).idle()
        root
    }

    fun navigate(home: Home, destination: Int, args: Bundle? = null): Fragment {
        nav(home).navigate(destination, args)
        shadowOf(Looper.getMainLooper()).idle()
        return home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!
    }
}
