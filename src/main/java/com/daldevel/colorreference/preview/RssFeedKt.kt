/*
 * Two built-in feed sources, exposed under the RssFeedKt JVM class name.
 */
@file:JvmName("RssFeedKt")

package com.daldevel.colorreference.preview

val defaultFeeds = listOf(FeedSource("Design Milk", "https://design-milk.com/feed/", "Product Design"), FeedSource("Dezeen", "https://www.dezeen.com/feed/", "Architecture"))
