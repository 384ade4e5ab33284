package com.pridalio.android.gamebase.store

/**
 * What a failed product lookup at the game server says: the product list of the store.
 */
class ProductStoreInfo(val message: String)

/**
 * What a failed lookup of the products of one market item id says.
 */
class ProductListStoreInfo(val message: String)

/**
 * What a failed lookup of one product by its Gamebase product id says.
 */
class ErrorInfo(val message: String)
