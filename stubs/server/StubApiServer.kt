// Stand-in for the market API server, which can't be had here: serves MarketApi and ApiService from market-data.json.
package server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.HttpUrl
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * A small working market API server on 127.0.0.1, answering every endpoint of `app.data.MarketApi`
 * and `api.ApiService` from its data (server/market-data.json on the classpath) and what it is sent:
 * login checks the users and hands out a token, the other calls (config aside) need
 * `Authorization: Token <token>`, carts are priced from the catalogue, orders are stored and change
 * state, pages start at 0 and an empty page ends paging.
 *
 * It listens on the port of the `valmebex.api.url` system property, the URL that
 * `UserPreferences.apiBaseUrl` hands to the app (start() sets it to http://127.0.0.1:18157/api/v1/
 * when unset); pom.xml sets it for the tests.
 * - Tests: `@get:Rule val server = testing.TestServer()` calls start() (once per JVM) and reset()
 *   (data and sessions restored) before each test; `testing.logIn()` logs a user in. A test may change
 *   [data] (e.g. `config.minimumVersion`) after the reset.
 * - The README's start command (`mvn -q test -Dtest=StartApp`) calls start() before the host creates the app.
 *
 * Users (username / password): agent / agent123 (ROLE_AGENT with balance), partner / partner123
 * (ROLE_PARTNER, customer).
 */
object StubApiServer {

    private const val URL_PROPERTY = "valmebex.api.url"
    private const val PAGE_SIZE = 5
    private val PIXEL = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC")
    private val gson = Gson()
    private val dates = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
    private var server: HttpServer? = null
    private val sessions = HashMap<String, JsonObject>()

    /** The server's live data: users, categories, products, sellers, news, orders, deposits. */
    lateinit var data: JsonObject
        private set

    /** The API base URL the server answers on. */
    val url: String
        get() = System.getProperty(URL_PROPERTY)
            ?: "http://127.0.0.1:18157/api/v1/".also { System.setProperty(URL_PROPERTY, it) }

    /** Starts the server once; later calls do nothing. */
    @Synchronized
    fun start() {
        if (server != null) return
        reset()
        server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), HttpUrl.get(url).port()), 0).apply {
            createContext("/", ::serve)
            start()
        }
    }

    /** Restores the data file's state and forgets every login. */
    @Synchronized
    fun reset() {
        data = javaClass.getResourceAsStream("market-data.json")!!.reader().use { JsonParser().parse(it).asJsonObject }
        sessions.clear()
    }

    private class Reply(val code: Int, val body: ByteArray, val type: String = "application/json; charset=utf-8")

    private fun serve(exchange: HttpExchange) = exchange.use {
        val reply = synchronized(this) {
            try {
                route(it.requestMethod, HttpUrl.get(url).resolve(it.requestURI.toString())!!,
                    it.requestHeaders.getFirst("Authorization"), it.requestBody.readBytes().toString(Charsets.UTF_8))
            } catch (e: RuntimeException) {
                fail(400, "Bad request: $e")
            }
        }
        it.responseHeaders.add("Content-Type", reply.type)
        it.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        it.responseBody.write(reply.body)
    }

    private fun route(method: String, requestUrl: HttpUrl, authorization: String?, text: String): Reply {
        val path = requestUrl.encodedPath()
        val segments = path.removePrefix(HttpUrl.get(url).encodedPath()).split('/').filter { it.isNotEmpty() }
        val id = segments.firstOrNull { s -> s.all { it.isDigit() } }?.toLong() ?: 0
        val route = "$method " + segments.joinToString("/") { s -> if (s.all { it.isDigit() }) "{id}" else s }
        val page = requestUrl.queryParameter("page")?.toInt() ?: 0
        when {
            path.startsWith("/images/") -> return Reply(200, PIXEL, "image/png")
            path == "/api/login" && method == "POST" -> return login(form(text))
            route == "GET config" -> return ok(obj("android_version_code" to data["config"]["minimumVersion"]))
        }
        val token = authorization?.removePrefix("Token ")
        val user = sessions[token] ?: return fail(401, "Authentication required")
        val body = { JsonParser().parse(text).asJsonObject }
        val order = if (route.contains("orders/{id}")) order(user, id) ?: return fail(404, "Order not found") else null
        return when (route) {
            "GET profile" -> ok(user.deepCopy().apply { remove("username"); remove("password") })
            "GET news" -> ok(page(list("news").sortedByDescending { it["pubDate"].asString }, page))
            "GET news/{id}" -> news(id)
            "GET categories" -> ok(data["categories"])
            "GET categories/{id}/products" -> ok(obj("products" to page(catalogue(id), page).map(::product)))
            "GET products/{id}" -> find("products", id)?.let { ok(product(it)) } ?: fail(404, "Product not found")
            "GET search/products" -> ok(obj("products" to search(requestUrl.queryParameter("query"), requestUrl.queryParameter("barcode"))))
            "POST products/cart" -> ok(price(body()["shoppingCart"].asJsonArray))
            "POST order/products" -> createOrder(user, body())
            "PUT order/products" -> body().let { b -> updateOrder(user, b["orderId"].asLong, b["shoppingCart"].asJsonArray) }
            "GET order/histories" -> ok(page(orders(user), page).map(::historyItem))
            "GET partners/deposit" -> ok(page(list("deposits").filter { it["userId"] == user["id"] }
                .sortedByDescending { it["createdDate"].asString }, page)
                .map { d -> d.deepCopy().apply { remove("userId"); addProperty("type", "DEPOSIT") } })
            "GET orders/shipping-addresses" -> ok(obj("addresses" to addresses(user, requestUrl.queryParameter("phone").orEmpty())))
            "GET orders/{id}" -> ok(orderDetails(order!!))
            "POST orders/{id}/pay" -> pay(user, order!!)
            "POST orders/{id}/cancel" -> cancel(user, order!!)
            "PUT orders/{id}/change-address" -> changeAddress(order!!, form(text)["address"])
            "GET orders/{id}/delivery" -> ok(delivery(order!!))
            else -> fail(404, "No such endpoint: $route")
        }
    }

    private fun login(form: Map<String, String>): Reply {
        val username = form["username"].orEmpty()
        val password = form["password"].orEmpty()
        if (username.isBlank() || password.isBlank()) return fail(400, "Username and password are required")
        val user = list("users").firstOrNull { it["username"].asString == username && it["password"].asString == password }
            ?: return fail(401, "Wrong username or password")
        val token = UUID.randomUUID().toString()
        sessions[token] = user
        return ok(obj("token" to token))
    }

    private fun news(id: Long): Reply {
        val news = find("news", id) ?: return fail(404, "News not found")
        news.addProperty("viewsCount", news["viewsCount"].asInt + 1)
        // the details' description is the HTML page the app shows
        return ok(news.deepCopy().apply { addProperty("description", "<h1>${news["title"].asString}</h1><p>${news["description"].asString}</p>") })
    }

    /** Products of a category or of any of its sub-categories. */
    private fun catalogue(categoryId: Long): List<JsonObject> {
        val category = list("categories").firstOrNull { it["id"].asLong == categoryId }
        val ids = listOf(categoryId) + (category?.get("subCategories")?.asJsonArray ?: JsonArray()).map { it["id"].asLong }
        return list("products").filter { it["categoryId"].asLong in ids }
    }

    private fun search(query: String?, barcode: String?): List<JsonObject> = list("products").filter {
        if (barcode != null) it["barcode"]?.asString == barcode
        else !query.isNullOrBlank() && (it["name"].asString + " " + it["description"].asString).contains(query.trim(), true)
    }.map(::product)

    /** A catalogue product as the app reads it: variants split by stock, options filled, images absolute. */
    private fun product(source: JsonObject): JsonObject {
        val product = source.deepCopy()
        product.remove("barcode")
        product.add("cloudImages", JsonArray().apply {
            (source["cloudImages"]?.asJsonArray ?: JsonArray()).forEach { add(HttpUrl.get(url).resolve(it.asString).toString()) }
        })
        val variants = JsonObject()
        val outOfStock = JsonObject()
        source["variants"]?.asJsonObject?.entrySet()?.forEach { (key, v) ->
            (if (v["stock"].asInt > 0) variants else outOfStock).add(key, variant(source, key))
        }
        product.add("variants", variants)
        product.add("outOfStockVariants", outOfStock)
        variants.entrySet().firstOrNull()?.let { product.add("defaultVariant", it.value) }
        val stocked = !source.flag("trackable") || source["inventoryQuantity"].asInt >= source["minOrderQuantity"].asInt
        product.addProperty("stockStatus", if (stocked) "IN_STOCK" else "OUT_OF_STOCK")
        return product
    }

    /** The variant under key "12-7": each option group with the option of that id as its value. */
    private fun variant(product: JsonObject, key: String): JsonObject {
        val ids = key.split('-')
        val variant = product["variants"][key].asJsonObject.deepCopy()
        variant.remove("stock")
        variant.add("options", JsonArray().apply {
            product["options"].asJsonArray.forEachIndexed { i, g ->
                add(g.asJsonObject.deepCopy().apply { add("value", remove("values").asJsonArray.first { it["id"].asString == ids[i] }) })
            }
        })
        return variant
    }

    /** Prices cart lines (productId, variantId, quantity) from the catalogue, grouped by seller. */
    private fun price(lines: JsonArray): JsonObject {
        val sellers = LinkedHashMap<Long, MutableList<JsonObject>>()
        for (line in lines) {
            val source = find("products", line["productId"].asLong) ?: continue
            val quantity = line["quantity"].asInt
            val product = product(source)
            val key = source["variants"]?.asJsonObject?.entrySet()?.firstOrNull { it.value["id"] == line["variantId"] }?.key
            val stock = if (key != null) source["variants"][key]["stock"].asInt else source["inventoryQuantity"]?.asInt ?: 0
            var unitPrice = source["price"].asLong
            if (key != null) {
                product.add("selectedVariant", variant(source, key))
                val amount = source["variants"][key].asJsonObject["amount"]?.asLong ?: 0
                if (amount > 0 && !source.flag("ignoreVariantPrice")) unitPrice = amount
                product.addProperty("price", unitPrice)
                product.addProperty("inventoryQuantity", stock)
            }
            if (source.flag("isSale")) unitPrice = source["salePrice"].asLong
            if (source.flag("trackable") && (stock < quantity || stock < source["minOrderQuantity"].asInt)) {
                product.addProperty("stockStatus", "OUT_OF_STOCK")
            }
            product.addProperty("productId", source["id"].asLong)
            product.addProperty("quantity", quantity)
            product.addProperty("totalPrice", unitPrice * quantity)
            sellers.getOrPut(source["sellerId"].asLong) { mutableListOf() }.add(product)
        }
        var productsTotal = 0L
        var shippingTotal = 0L
        val groups = sellers.map { (sellerId, products) ->
            val sum = products.filter { it["stockStatus"].asString != "OUT_OF_STOCK" }.sumOf { it["totalPrice"].asLong }
            val fee = if (sum > 0) find("sellers", sellerId)?.get("shippingFee")?.asLong ?: 0 else 0
            productsTotal += sum
            shippingTotal += fee
            obj("sellerId" to sellerId, "totalShippingFee" to fee, "count" to products.size, "products" to products)
        }
        return obj("totalProductPrice" to productsTotal, "totalShippingFee" to shippingTotal,
            "totalAmount" to productsTotal + shippingTotal, "sellers" to groups)
    }

    /** Offline-market orders are paid from the balance at once; the others wait for payment. */
    private fun createOrder(user: JsonObject, body: JsonObject): Reply {
        val lines = inStock(body["shoppingCart"].asJsonArray) ?: return fail(400, "The cart is empty")
        val offline = body.flag("isOfflineMarket")
        var status = "WAITING_FOR_PAYMENT"
        if (offline) {
            if (!withdraw(user, price(lines)["totalAmount"].asLong)) return ok(result("INSUFFICIENT_BALANCE", user))
            status = "PAID"
        }
        val order = obj("id" to list("orders").maxOf { it["id"].asLong } + 1, "userId" to user["id"],
            "createdDate" to dates.format(Date()), "status" to status, "shippingStatus" to "PREPARING",
            "isOfflineMarket" to offline, "products" to lines, "phone" to user["phone"], "address" to user["address"],
            "fullName" to "${user["firstName"].asString} ${user["lastName"].asString}")
        // the checkout form's contact replaces the user's own
        listOf("fullName", "phone", "address", "comment").forEach { body[it]?.let { v -> order.add(it, v) } }
        data["orders"].asJsonArray.add(order)
        return ok(result("SUCCESS", user))
    }

    private fun updateOrder(user: JsonObject, orderId: Long, cart: JsonArray): Reply {
        val order = order(user, orderId) ?: return fail(404, "Order not found")
        if (order["status"].asString != "WAITING_FOR_PAYMENT") return fail(400, "The order can't be changed")
        order.add("products", inStock(cart) ?: return fail(400, "The cart is empty"))
        return ok(result("SUCCESS", user))
    }

    private fun pay(user: JsonObject, order: JsonObject): Reply {
        if (order["status"].asString != "WAITING_FOR_PAYMENT") return fail(400, "The order can't be paid")
        if (!withdraw(user, total(order))) return fail(400, "Insufficient balance")
        order.addProperty("status", "PAID")
        return done
    }

    private fun cancel(user: JsonObject, order: JsonObject): Reply {
        when (order["status"].asString) {
            "PAID" -> withdraw(user, -total(order))
            "WAITING_FOR_PAYMENT" -> Unit
            else -> return fail(400, "The order can't be canceled")
        }
        order.addProperty("status", "CANCELED")
        return done
    }

    private fun changeAddress(order: JsonObject, address: String?): Reply {
        if (address.isNullOrBlank()) return fail(400, "The address is required")
        if (order["status"].asString != "WAITING_FOR_PAYMENT") return fail(400, "The address can't be changed")
        order.addProperty("address", address)
        return done
    }

    private fun withdraw(user: JsonObject, amount: Long): Boolean {
        val balance = user["balance"].asLong
        if (balance < amount) return false
        user.addProperty("balance", balance - amount)
        return true
    }

    /** The lines whose products are in stock, or null when none is. */
    private fun inStock(cart: JsonArray): JsonArray? = JsonArray().apply {
        cart.filter { price(JsonArray().apply { add(it) })["totalProductPrice"].asLong > 0 }.forEach(::add)
    }.takeIf { it.size() > 0 }

    private fun total(order: JsonObject) = price(order["products"].asJsonArray)["totalAmount"].asLong

    private fun orders(user: JsonObject) =
        list("orders").filter { it["userId"] == user["id"] }.sortedByDescending { it["createdDate"].asString }

    private fun order(user: JsonObject, id: Long) = orders(user).firstOrNull { it["id"].asLong == id }

    private fun historyItem(order: JsonObject): JsonObject {
        val prices = price(order["products"].asJsonArray)
        return obj("id" to order["id"], "createdDate" to order["createdDate"], "phone" to order["phone"],
            "status" to order["status"], "localizedStatus" to statusName(order["status"]),
            "totalPrice" to prices["totalAmount"], "totalShippingFee" to prices["totalShippingFee"],
            "isOfflineMarket" to order["isOfflineMarket"], "type" to "ORDER")
    }

    private fun orderDetails(order: JsonObject): JsonObject {
        val prices = price(order["products"].asJsonArray)
        val details = order.deepCopy()
        details.add("localizedStatus", statusName(order["status"]))
        details.add("localizedShippingStatus", statusName(order["shippingStatus"]))
        details.add("products", JsonArray().apply { prices["sellers"].asJsonArray.forEach { addAll(it["products"].asJsonArray) } })
        details.add("totalPrice", prices["totalAmount"])
        details.add("totalShippingFee", prices["totalShippingFee"])
        details.remove("delivery")
        return details
    }

    private fun delivery(order: JsonObject): JsonObject {
        val delivery = order["delivery"]?.asJsonObject?.deepCopy() ?: obj("trackingDetails" to JsonArray())
        delivery.add("id", order["id"])
        delivery.add("status", statusName(order["shippingStatus"]))
        return delivery
    }

    private fun addresses(user: JsonObject, phone: String): List<String> {
        val digits = phone.filter { it.isDigit() }
        return orders(user).filter { it["phone"]?.asString.orEmpty().filter { c -> c.isDigit() } == digits }
            .mapNotNull { it["address"]?.asString }.distinct()
    }

    private fun result(status: String, user: JsonObject) = obj("status" to status, "balance" to user["balance"])

    private fun statusName(status: JsonElement?) = status?.let { data.getAsJsonObject("statusNames")[it.asString] }

    private fun form(text: String): Map<String, String> =
        text.split('&').filter { it.contains('=') }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun list(name: String) = data[name].asJsonArray.map { it.asJsonObject }

    private fun find(name: String, id: Long) = list(name).firstOrNull { it["id"].asLong == id }

    private fun <T> page(items: List<T>, page: Int) = items.drop(page * PAGE_SIZE).take(PAGE_SIZE)

    private fun JsonObject.flag(name: String) = get(name)?.asBoolean == true

    private operator fun JsonElement.get(name: String): JsonElement = asJsonObject[name]

    private fun obj(vararg pairs: Pair<String, Any?>) = gson.toJsonTree(mapOf(*pairs)).asJsonObject

    private fun ok(body: Any?, code: Int = 200) = Reply(code, gson.toJson(body).toByteArray())

    private fun fail(code: Int, message: String) = ok(obj("message" to message), code)

    private val done = Reply(200, ByteArray(0))
}
