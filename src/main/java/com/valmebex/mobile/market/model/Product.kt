/*
 * Holds one market product as Gson reads it from JSON. Each @SerializedName names the JSON key
 * that fills a property, and some keys differ from the property names: "title" fills eventTitle,
 * "cloudImages" fills images, "options" fills optionsGroups and "trackable" fills
 * isQuantityTrackable. Most properties are var, so they can be changed after parsing, while
 * totalPrice and localizedUnitType are val.
 */
package com.valmebex.mobile.market.model

import java.math.BigDecimal
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Gson
 * can use it and keep these defaults for keys missing from the JSON, so minOrderQuantity stays 1
 * and nullable fields stay null. The quantity property has no annotation, so Gson reads it from
 * the key "quantity". The variants and outOfStockVariants maps are keyed by string.
 */
data class Product(

    @SerializedName("id")
    var id: Long = 0,

    @SerializedName("productId")
    var productId: Long? = null,

    @SerializedName("title")
    var eventTitle: String? = null,

    @SerializedName("name")
    var name: String? = null,

    @SerializedName("description")
    var description: String? = null,

    @SerializedName("shippingPolicy")
    var shippingPolicy: String? = null,

    @SerializedName("isSale")
    var isSale: Boolean = false,

    @SerializedName("bonusRate")
    var bonusRate: Double = 0.0,

    @SerializedName("cloudImages")
    var images: List<String>? = null,

    @SerializedName("primaryImageUrl")
    var primaryImageUrl: String? = null,

    @SerializedName("price")
    var price: Int = 0,

    @SerializedName("totalPrice")
    val totalPrice: BigDecimal? = null,

    @SerializedName("unitType")
    var unitType: String? = null,

    @SerializedName("localizedUnitType")
    val localizedUnitType: String? = null,

    @SerializedName("status")
    var status: String? = null,

    @SerializedName("stockStatus")
    var stockStatus: String? = null,

    @SerializedName("salePrice")
    var salePrice: Int = 0,

    @SerializedName("salePercent")
    var salePercent: Double = 0.0,

    @SerializedName("unit")
    var unit: BigDecimal? = null,

    var quantity: Int = 0,

    @SerializedName("isCombined")
    var isCombined: Boolean = false,

    @SerializedName("sellerId")
    var sellerId: Long = 0,

    @SerializedName("options")
    var optionsGroups: List<ProductOptionsGroup>? = null,

    @SerializedName("variants")
    var variants: Map<String, ProductVariant>? = null,

    @SerializedName("defaultVariant")
    var defaultVariant: ProductVariant? = null,

    @SerializedName("selectedVariant")
    var selectedVariant: ProductVariant? = null,

    @SerializedName("minOrderQuantity")
    var minOrderQuantity: Int = 1,

    @SerializedName("inventoryQuantity")
    var inventoryQuantity: Int? = null,

    @SerializedName("trackable")
    var isQuantityTrackable: Boolean? = null,

    @SerializedName("waivedShippingQuantity")
    var waivedShippingQuantity: Int? = null,

    @SerializedName("isHalalCertified")
    var isHalalCertified: Boolean = false,

    @SerializedName("outOfStockVariants")
    var outOfStockVariants: Map<String, ProductVariant>? = null,

    @SerializedName("ignoreVariantPrice")
    var ignoreVariantPrice: Boolean? = null,
)
