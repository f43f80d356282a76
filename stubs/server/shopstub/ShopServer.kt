package shopstub

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/**
 * A stand-in for the shop's API server, for the tests and the README's start: the OpenCart-style
 * API the app calls ("index.php?route=api/<route>"), working on an in-memory shop seeded from
 * stubs/shop.json (or the file named by the system property `shopstub.data`). It also serves the
 * image URLs it hands out (/image/<name>.png, a small solid-colour PNG) and uploaded licences.
 * Listens on 127.0.0.1 only.
 */
class ShopServer private constructor(private val http: HttpServer) {

    companion object {
        const val DEMO_EMAIL = "demo@supplyapply.test"
        const val DEMO_PASSWORD = "demo1234"
        const val DEMO_CUSTOMER_ID = "1"
        const val UNLICENSED_EMAIL = "new@supplyapply.test"
        const val UNLICENSED_PASSWORD = "new12345"

        /** Starts a server on [port] of 127.0.0.1 (0 = a free port). */
        fun start(port: Int = 0): ShopServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val server = ShopServer(http)
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }

        private fun dataFile(): File {
            val local = File("stubs/shop.json")
            if (local.isFile) return local
            val named = System.getProperty("shopstub.data")?.let { File(it) }
            return named?.takeIf { it.isFile } ?: error("shop data not found: stubs/shop.json or -Dshopstub.data")
        }
    }

    // The seed's shape (stubs/shop.json; keys are these names in snake_case).
    private class Value(val productOptionValueId: String, val optionValueId: String, val name: String, val price: String)
    private class Opt(val productOptionId: String, val values: List<Value>)
    private class Product(
        val productId: String, val name: String, val model: String, val categoryId: String, val image: String,
        val images: List<String>, val stock: String, val quantity: String, val minimum: String, val price: String,
        val rating: Int, val reviews: String, val dateAdded: String, val description: String, val option: Opt?,
        val similar: List<String>
    )
    private class Category(val categoryId: String, val parentId: String, val name: String, val image: String, val backgroundColor: String)
    private class Customer(
        val customerId: String, val email: String, val password: String, val name: String, val phone: String,
        val address: String, val license: String?, val notification: Boolean, val newsletter: Boolean, val wishlist: List<String>?
    )
    private class Deal(val productId: String, val special: String, val countDown: String)
    private class Seed(val customers: List<Customer>, val categories: List<Category>, val products: List<Product>, val deals: List<Deal>)

    private class Fail(message: String, val code: Int = 200) : Exception(message)

    private val seedGson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private lateinit var seed: Seed
    private val carts = HashMap<String, LinkedHashMap<String, Int>>()   // customer -> "productId:optionValueId" -> qty
    private val wishlists = HashMap<String, LinkedHashSet<String>>()
    private val licences = HashMap<String, String>()                    // customer -> licence URL
    private val licenceFiles = HashMap<String, ByteArray>()            // served at /license/<name>
    private val loggedOut = ArrayList<String>()
    private var logins = 0

    init { reset() }

    val port: Int get() = http.address.port
    private val base: String get() = "http://127.0.0.1:$port"
    fun endpoint() = "$base/index.php?route=api/"
    fun stop() = http.stop(0)

    /** Back to the seed data: carts emptied, wishlists and licences as seeded, no logouts. */
    @Synchronized
    fun reset() {
        seed = seedGson.fromJson(dataFile().readText(), Seed::class.java)
        carts.clear(); wishlists.clear(); licences.clear(); licenceFiles.clear(); loggedOut.clear()
        for (c in seed.customers) {
            wishlists[c.customerId] = LinkedHashSet(c.wishlist ?: emptyList())
            if (!c.license.isNullOrEmpty()) licences[c.customerId] = img(c.license)
        }
    }

    // Inspection for tests.
    @Synchronized fun cartQuantity(customerId: String): Int = carts[customerId]?.values?.sum() ?: 0
    @Synchronized fun cartLines(customerId: String): List<String> = carts[customerId]?.map { "${it.key}:${it.value}" } ?: emptyList()
    @Synchronized fun wishlist(customerId: String): Set<String> = wishlists[customerId]?.toSet() ?: emptySet()
    @Synchronized fun license(customerId: String): String? = licences[customerId]
    @Synchronized fun loggedOut(): List<String> = loggedOut.toList()

    @Synchronized
    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            when {
                path.startsWith("/image/") -> send(ex, 200, "image/png", png(colour(path.removePrefix("/image/").removeSuffix(".png"))))
                path.startsWith("/license/") -> {
                    val name = path.removePrefix("/license/")
                    val bytes = licenceFiles[name] ?: return send(ex, 404, "text/plain", "not found".toByteArray())
                    send(ex, 200, mime(name), bytes)
                }
                else -> {
                    val query = form(ex.requestURI.rawQuery ?: "")
                    val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
                    val body = ex.requestBody.readBytes()
                    val files = if (type.startsWith("multipart/")) multipart(body, type) else emptyMap()
                    val params = query + (if (files.isEmpty()) form(String(body, Charsets.UTF_8))
                        else files.filterKeys { it != "file" }.mapValues { String(it.value, Charsets.UTF_8) })
                    val (code, answer) = try {
                        200 to route(query["route"]?.removePrefix("api/"), params, files)
                    } catch (f: Fail) {
                        f.code to mapOf("success" to false, "message" to f.message)
                    }
                    send(ex, code, "application/json; charset=utf-8", gson.toJson(answer).toByteArray())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, "text/plain", e.toString().toByteArray())
        }
    }

    private fun route(route: String?, p: Map<String, String>, files: Map<String, ByteArray>): Map<String, Any?> = when (route) {
        "customer/login" -> {
            val email = need(p, "email")
            val password = need(p, "password")
            val c = seed.customers.find { it.email.equals(email, true) && it.password == password }
                ?: fail("Warning: No match for E-Mail Address and/or Password.")
            ok("You are signed in", "data" to mapOf("customer_id" to c.customerId,
                "cookie_id" to "cookie-${c.customerId}-${++logins}", "license" to (licences[c.customerId] ?: "")))
        }
        "customer/logout" -> {
            customer(need(p, "customer_id"))
            loggedOut += need(p, "device_token")
            ok("You have been signed out")
        }
        "cart/cartcount" -> ok("", "count" to cartQuantity(customer(need(p, "user_id")).customerId))
        "cart/add" -> addToCart(p)
        "cart/index" -> cartIndex(customer(need(p, "customer_id")).customerId)
        "wishlist/add" -> {
            val list = wishlists.getValue(customer(need(p, "customer_id")).customerId)
            val pr = product(need(p, "product_id"))
            if (list.add(pr.productId)) ok("Product added to wishlist")
            else { list.remove(pr.productId); fail("Product removed from wishlist") }
        }
        "wishlist/index" -> {
            val cid = customer(need(p, "customer_id")).customerId
            val list = wishlists.getValue(cid).map { listing(product(it), cid) }
            if (list.isEmpty()) fail("Your wishlist is empty!")
            ok("", "data" to list)
        }
        "wishlist/remove" -> {
            val cid = customer(need(p, "customer_id")).customerId
            if (!wishlists.getValue(cid).remove(product(need(p, "product_id")).productId)) fail("Product is not in your wishlist")
            ok("Product removed from wishlist")
        }
        "product" -> ok("", "data" to detail(product(need(p, "product_id")), p["customer_id"]))
        "account" -> {
            val c = customer(need(p, "customer_id"))
            ok("", "account_info" to mapOf("name" to c.name, "email" to c.email, "phone" to c.phone, "password" to "",
                "license" to (licences[c.customerId] ?: ""), "address" to mapOf("address" to c.address)),
                "preferences" to mapOf("notification" to c.notification, "newsletter" to c.newsletter))
        }
        "category" -> ok("", "data" to seed.categories.filter { it.parentId == "0" }.map(::category))
        "category/sub" -> {
            val id = need(p, "category_id")
            val subs = seed.categories.filter { it.parentId == id }
            if (subs.isEmpty()) fail(if (seed.categories.none { it.categoryId == id }) "Category not found" else "No sub-categories")
            ok("", "data" to subs.map(::category))
        }
        "category/products" -> {
            val id = need(p, "category_id")
            if (seed.categories.none { it.categoryId == id }) fail("Category not found")
            val inside = seed.categories.filter { it.parentId == id }.map { it.categoryId } + id
            val list = seed.products.filter { it.categoryId in inside }
            if (list.isEmpty()) fail("No products in this category")
            ok("", "products" to list.map { listing(it, p["customer_id"]) })
        }
        "product/deals" -> ok("", "products" to seed.deals.map { d ->
            listing(product(d.productId), p["customer_id"]) + mapOf("special" to d.special, "count_down" to d.countDown)
        })
        "product/search" -> {
            val text = need(p, "search").trim()
            val found = seed.products.filter { it.name.contains(text, true) || it.model.contains(text, true) }
            if (found.isEmpty()) fail("No product matches your search")
            ok("", "products" to found.map { listing(it, p["customer_id"]) })
        }
        "customer/license" -> {
            val cid = customer(need(p, "customer_id")).customerId
            val bytes = files["file"]?.takeIf { it.isNotEmpty() } ?: fail("Missing parameter: file")
            val name = "license-$cid" + (p["license_format"] ?: "").filter { it.isLetterOrDigit() || it == '.' }
            licenceFiles[name] = bytes
            licences[cid] = "$base/license/$name"
            ok("Your licence has been uploaded", "license_url" to licences[cid])
        }
        else -> throw Fail("Unknown route: $route", 404)
    }

    private fun addToCart(p: Map<String, String>): Map<String, Any?> {
        val cid = customer(need(p, "customer_id")).customerId
        val pr = product(need(p, "product_id"))
        val qty = need(p, "quantity").toIntOrNull()?.takeIf { it > 0 } ?: fail("Quantity must be a whole number above 0")
        // option[<product_option_id>]=<value id>, or option_id/option_value_id (wishlist screen); empty ones don't count
        val chosen = p.entries.firstOrNull { it.key.startsWith("option[") && it.key != "option[]" && it.value.isNotEmpty() }
            ?.let { it.key.removeSurrounding("option[", "]") to it.value }
            ?: p["option_id"]?.takeIf { it.isNotEmpty() }?.let { it to (p["option_value_id"] ?: "") }
        val opt = pr.option
        val valueId = when {
            opt == null -> if (chosen == null) "" else fail("${pr.name} has no options")
            chosen == null -> fail("Please choose By Piece or By Case for ${pr.name}")
            chosen.first != opt.productOptionId || opt.values.none { it.productOptionValueId == chosen.second } ->
                fail("Unknown option for ${pr.name}")
            else -> chosen.second
        }
        val cart = carts.getOrPut(cid) { LinkedHashMap() }
        cart["${pr.productId}:$valueId"] = (cart["${pr.productId}:$valueId"] ?: 0) + qty
        return ok("Success: You have added ${pr.name} to your shopping cart!")
    }

    private fun cartIndex(cid: String): Map<String, Any?> {
        val cart = carts[cid]
        if (cart.isNullOrEmpty()) fail("Your shopping cart is empty!")
        var sum = BigDecimal.ZERO
        val rows = cart.map { (key, qty) ->
            val pr = product(key.substringBefore(':'))
            val value = pr.option?.values?.find { it.productOptionValueId == key.substringAfter(':') }
            val price = BigDecimal(value?.price ?: pr.price)
            val total = price * BigDecimal(qty)
            sum += total
            mapOf("product_id" to pr.productId, "name" to pr.name, "thumb" to img(pr.image), "option" to (value?.name ?: ""),
                "quantity" to qty.toString(), "price" to money(price), "total" to money(total))
        }
        return ok("", "products" to rows,
            "totals" to listOf(mapOf("title" to "Sub-Total", "text" to money(sum)), mapOf("title" to "Total", "text" to money(sum))))
    }

    // JSON shapes the app's models read.
    private fun options(o: Opt) = mapOf("product_option_id" to o.productOptionId, "product_option_value" to o.values.map {
        mapOf("product_option_value_id" to it.productOptionValueId, "option_value_id" to it.optionValueId, "name" to it.name,
            "image" to "", "big-image" to "", "price" to it.price, "price_prefix" to "")
    })

    /** SProduct / WishListModel (and the base of a deal). */
    private fun listing(pr: Product, cid: String?) = mapOf("product_id" to pr.productId, "thumb" to img(pr.image),
        "orig_image" to img(pr.image), "name" to pr.name, "model" to pr.model, "model_no." to pr.model,
        "stock_status" to pr.stock, "options" to listOfNotNull(pr.option).map(::options),
        "options_available" to (pr.option != null), "wishlist" to wished(cid, pr.productId),
        "price" to pr.price, "minimum" to pr.minimum)

    private fun wished(cid: String?, pid: String) = cid != null && wishlists[cid]?.contains(pid) == true
    private fun isDeal(pr: Product) = seed.deals.any { it.productId == pr.productId }

    /** ProductDescModel; options is one object (empty for a product without options). */
    private fun detail(pr: Product, cid: String?) = mapOf("product_id" to pr.productId, "name" to pr.name,
        "quantity" to pr.quantity, "minimum" to pr.minimum, "model" to pr.model, "points" to "0",
        "date_added" to pr.dateAdded, "date_modified" to pr.dateAdded, "reviews" to pr.reviews, "rating" to pr.rating,
        "description" to pr.description, "stock" to pr.stock,
        "images" to pr.images.map { mapOf("thumb" to img(it), "popup" to img("$it-popup")) },
        "price" to pr.price, "special" to isDeal(pr), "tax" to false,
        "options" to (pr.option?.let(::options) ?: mapOf("product_option_id" to "", "product_option_value" to emptyList<Any>())),
        "options_available" to (pr.option != null), "configurable" to false,
        "on_wish_list" to wished(cid, pr.productId),
        "recent_viewed" to emptyList<Any>(), "best_seller" to emptyList<Any>(),
        "similar_products" to pr.similar.map { id -> product(id).let {
            mapOf("product_id" to it.productId, "thumb" to img(it.image), "name" to it.name, "price" to it.price,
                "special" to isDeal(it), "tax" to false, "minimum" to it.minimum, "rating" to it.rating)
        } })

    private fun category(c: Category) =
        mapOf("category_id" to c.categoryId, "name" to c.name, "thumb" to img(c.image), "background_color" to c.backgroundColor)

    // Helpers.
    private fun fail(message: String): Nothing = throw Fail(message)
    private fun need(p: Map<String, String>, name: String) = p[name]?.takeIf { it.isNotBlank() } ?: fail("Missing parameter: $name")
    private fun customer(id: String) = seed.customers.find { it.customerId == id } ?: fail("Unknown customer: $id")
    private fun product(id: String) = seed.products.find { it.productId == id } ?: fail("Product not found: $id")
    private fun ok(message: String, vararg more: Pair<String, Any?>) = mapOf("success" to true, "message" to message) + more
    private fun money(v: BigDecimal) = "CDN$" + v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString()
    private fun img(name: String) = "$base/image/$name.png"
    private fun mime(name: String) = when (name.substringAfterLast('.').lowercase()) {
        "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "pdf" -> "application/pdf"; else -> "application/octet-stream"
    }

    private fun form(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    /** A multipart/form-data body's parts by name (bytes kept as sent). */
    private fun multipart(body: ByteArray, type: String): Map<String, ByteArray> {
        val boundary = "--" + type.substringAfter("boundary=").substringBefore(';').trim('"', ' ')
        return String(body, Charsets.ISO_8859_1).split(boundary).mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }.toMap()
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** A category's image takes its background colour; other names a colour of their own. */
    private fun colour(name: String): Int {
        seed.categories.find { it.image == name }?.let { return Integer.parseInt(it.backgroundColor.removePrefix("#"), 16) }
        val h = name.hashCode()
        return ((0x40 + (h and 0x7f)) shl 16) or ((0x40 + (h shr 8 and 0x7f)) shl 8) or (0x40 + (h shr 16 and 0x7f))
    }

    /** A 64x64 PNG of one colour. */
    private fun png(rgb: Int, size: Int = 64): ByteArray {
        val row = ByteArray(1 + size * 3)
        for (x in 0 until size) { row[1 + 3 * x] = (rgb shr 16).toByte(); row[2 + 3 * x] = (rgb shr 8).toByte(); row[3 + 3 * x] = rgb.toByte() }
        val pixels = ByteArrayOutputStream()
        DeflaterOutputStream(pixels).use { z -> repeat(size) { z.write(row) } }
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        fun chunk(kind: String, content: ByteArray) {
            val typed = kind.toByteArray() + content
            data.writeInt(content.size); data.write(typed)
            data.writeInt(CRC32().apply { update(typed) }.value.toInt())
        }
        data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", pixels.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }
}

/** Runs the stand-in server: port from args[0] (default 8080); prints the API endpoint. */
fun main(args: Array<String>) {
    val server = ShopServer.start(args.getOrNull(0)?.toInt() ?: 8080)
    println(server.endpoint())
}
